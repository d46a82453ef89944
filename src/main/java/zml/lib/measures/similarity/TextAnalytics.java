package zml.lib.measures.similarity;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;

import org.apache.commons.text.similarity.JaccardSimilarity;
import org.apache.commons.text.similarity.JaroWinklerDistance;
import org.apache.commons.text.similarity.JaroWinklerSimilarity;
import org.apache.commons.text.similarity.LevenshteinDistance;

import zml.lib.exception.InputDataException;

/**
 * Scores two strings against each other by one of several similarity or distance measures,
 * computed by commons-text.
 */
public class TextAnalytics {

	/**
	 * JACCARD_SIMILARITY: shared characters over all characters, in [0, 1].
	 * JARO_WINKLER_SIMILARITY: in [0, 1], 1 for equal strings; JARO_WINKLER_DISTANCE is 1 minus it.
	 * LEVENSHTEIN_DISTANCE: the number of single-character edits between the strings.
	 */
	public enum Measure {
		JACCARD_SIMILARITY, JARO_WINKLER_DISTANCE, JARO_WINKLER_SIMILARITY, LEVENSHTEIN_DISTANCE
	}

	/**
	 * @throws InputDataException if either string is null
	 */
	public double textSimilarityScore(String first, String second, Measure measure) throws InputDataException {
		// Checked first, since the commons-text measures throw IllegalArgumentException on null
		// input.
		if (first == null || second == null)
			throw new InputDataException(INPUT_DATA_INVALID, "Texts to compare should not be null");
		switch (measure) {
		case JACCARD_SIMILARITY:
			return new JaccardSimilarity().apply(first, second);
		case JARO_WINKLER_DISTANCE:
			return new JaroWinklerDistance().apply(first, second);
		case JARO_WINKLER_SIMILARITY:
			return new JaroWinklerSimilarity().apply(first, second);
		// LEVENSHTEIN_DISTANCE lands here and gives a whole edit count, not bounded by 1: "kitten"
		// and "sitting" give 3. A null measure makes the switch throw NullPointerException.
		default:
			return LevenshteinDistance.getDefaultInstance().apply(first, second);
		}
	}
}
