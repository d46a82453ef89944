/*
 * Tests textSimilarityScore under each Measure value. Distances count edits or dissimilarity,
 * while similarities are 1 for equal strings and 0 for strings with no common character. A null
 * argument raises InputDataException.
 */
package zml.lib.measures.similarity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.measures.similarity.TextAnalytics.Measure;

class TextAnalyticsTest {

	@Test
	void measuresHaveTheMeaningsTheirCallersExpect() throws Exception {
		TextAnalytics text = new TextAnalytics();
		// Inserting r into cat gives cart, a single edit.
		assertEquals(1.0, text.textSimilarityScore("cat", "cart", Measure.LEVENSHTEIN_DISTANCE));
		// No character matches, so the distance is three substitutions.
		assertEquals(3.0, text.textSimilarityScore("abc", "xyz", Measure.LEVENSHTEIN_DISTANCE));
		double similarity = text.textSimilarityScore("cat", "cart", Measure.JARO_WINKLER_SIMILARITY);
		assertEquals(1.0, text.textSimilarityScore("dog", "dog", Measure.JARO_WINKLER_SIMILARITY));
		assertEquals(0.0, text.textSimilarityScore("abc", "xyz", Measure.JARO_WINKLER_SIMILARITY));
		// The distance is one minus the similarity computed above, within rounding.
		assertEquals(1.0 - similarity, text.textSimilarityScore("cat", "cart", Measure.JARO_WINKLER_DISTANCE), 1e-12);
		// {c,a,t} shares 3 of the 4 characters in {c,a,r,t}.
		assertEquals(0.75, text.textSimilarityScore("cat", "cart", Measure.JACCARD_SIMILARITY));
		assertEquals(0.0, text.textSimilarityScore("abc", "xyz", Measure.JACCARD_SIMILARITY));
	}

	@Test
	void nullTextIsInputDataException() {
		TextAnalytics text = new TextAnalytics();
		// A null in either position raises InputDataException, whichever measure is requested.
		assertThrows(InputDataException.class, () -> text.textSimilarityScore(null, "a", Measure.JACCARD_SIMILARITY));
		assertThrows(InputDataException.class, () -> text.textSimilarityScore("a", null, Measure.LEVENSHTEIN_DISTANCE));
	}
}
