package zml.lib.classification.maxentropy;

import java.text.BreakIterator;
import java.util.Arrays;
import java.util.stream.Collectors;

/**
 * Builds binary bag-of-words matrices; uniqueWords stays null until trainSparseMatrix has run.
 */
public class SparseMatrix {
	public String[] uniqueWords = null;

	/**
	 * Converts input data to sparse matrix. Assigns 1 to those unique words where
	 * corresponds one exists in the list of sentence array and 0 otherwise. Here an
	 * one-dimensional sentence or word array should be converted to
	 * two-dimensional.
	 * 
	 * @param text String text
	 * @return int[][] sparse matrix
	 */
	public int[][] trainSparseMatrix(String[][] text) {
		this.uniqueWords = findUniqueWords(text);
		return querySparseMatrix(text, uniqueWords);
	}

	private String[] findUniqueWords(String[][] reviews) {
		String allText = Arrays.stream(reviews).flatMap(Arrays::stream).collect(Collectors.joining(" "));
		// Lowercasing and stripping everything but letters and whitespace means "Don't" becomes
		// "dont"; processText normalises its tokens the same way.
		allText = allText.toLowerCase().replaceAll("[^a-z\\s]", "");
		// Leading whitespace yields an empty first token, which distinct() keeps as a vocabulary
		// entry.
		String[] words = allText.split("\\s+");
		return Arrays.stream(words).distinct().toArray(String[]::new);
	}

	/**
	 * matches the given unique words in each row of the input array
	 * 
	 * @param inputArray  sentence array
	 * @param uniqueWords
	 * @return int[][]
	 */
	public int[][] querySparseMatrix(String[][] inputArray, String[] uniqueWords) {

		int[][] matrix = new int[inputArray.length][];

		for (int eachRow = 0; eachRow < inputArray.length; eachRow++) {
			// Each row has one column per vocabulary word; repeats still mark 1, never a count.
			int[] converted = new int[uniqueWords.length];
			this.processText(String.join(" ", inputArray[eachRow]), uniqueWords, converted);
			matrix[eachRow] = converted;
		}

		return matrix;
	}

	private void processText(String review, String[] unique, int[] converted) {
		// Word boundaries here differ from the regex split used to build the vocabulary, so
		// punctuation and spaces come out as tokens that simply fail to match.
		BreakIterator wordIterator = BreakIterator.getWordInstance();
		wordIterator.setText(review.toLowerCase());
		int start = wordIterator.first();
		while (start != BreakIterator.DONE) {
			int end = wordIterator.next();
			if (end == BreakIterator.DONE)
				break;

			// Substring is taken from the original-case text, using offsets computed on the
			// lowercased copy, then normalised as the vocabulary was for lookup.
			String word = review.substring(start, end);
			// Linear search per token, so cost grows with vocabulary size times text length.
			int index = Arrays.asList(unique).indexOf((word.toLowerCase().replaceAll("[^a-z\\s]", "")));
			if (index != -1) {
				converted[index] = 1;
			}
			start = end;
		}

	}
}
