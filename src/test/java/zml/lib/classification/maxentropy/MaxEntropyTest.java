/*
 * Trains a maximum-entropy text classifier on eight short reviews turned into sparse word-index
 * rows by SparseMatrix, then checks predictions, posterioris, online updates and the double-row
 * classificationPrediction path. The SparseMatrix instance keeps the vocabulary learned in
 * trainSparseMatrix, and queries are encoded against that same uniqueWords list so their indices
 * match the model's. The second test checks that null, empty or mismatched input raises
 * InputDataException or MEException.
 */
package zml.lib.classification.maxentropy;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InputDataException.InputDataExceptions;

class MaxEntropyTest {

	// Positive reviews (1) share "great", "loved", "wonderful"; negative ones (0) "terrible",
	// "hated", "awful", "boring".
	private static final String[][] TEXTS = { { "great movie, loved it" }, { "wonderful acting and great story" },
			{ "loved the music" }, { "a wonderful film" }, { "terrible plot, hated it" },
			{ "awful acting and boring story" }, { "hated the music" }, { "a boring film" } };
	/**
	 * Labels line up with TEXTS: the first four reviews are positive, the last four negative.
	 */
	private static final int[] LABELS = { 1, 1, 1, 1, 0, 0, 0, 0 };

	@Test
	void classifiesShortTextsFromTheSparseMatrix() throws Exception {
		SparseMatrix sparse = new SparseMatrix();
		// trainSparseMatrix must run first, since it fills sparse.uniqueWords for the queries
		// below.
		MaxEntropyModel model = new MaxEntropyImpl().createModel(sparse.trainSparseMatrix(TEXTS), LABELS);
		assertEquals(1.0, model.getScore());

		int[][] query = sparse.querySparseMatrix(
				new String[][] { { "great story" }, { "boring music" }, { "loved" }, { "hated" } }, sparse.uniqueWords);
		assertArrayEquals(new int[] { 1, 0, 1, 0 }, model.predict(query));
		// "boring music" shares only negative-review words.
		assertEquals(0, model.predict(query[1]));

		double[] posteriori = new double[2];
		assertEquals(1, model.predict(query[2], posteriori));
		assertTrue(posteriori[1] > posteriori[0]);

		// "plot" was seen only in a negative review; updates with it as positive raise class 1
		int[] plot = sparse.querySparseMatrix(new String[][] { { "plot" } }, sparse.uniqueWords)[0];
		model.predict(plot, posteriori);
		double before = posteriori[1];
		// Twenty updates, each labelling the "plot" row positive.
		for (int i = 0; i < 20; i++)
			model.update(new int[][] { plot }, new int[] { 1 });
		model.predict(plot, posteriori);
		assertTrue(posteriori[1] > before);

		// classificationPrediction takes double rows, so each int index row is widened element by
		// element.
		double[][] features = Arrays.stream(query).map(row -> Arrays.stream(row).asDoubleStream().toArray())
				.toArray(double[][]::new);
		assertArrayEquals(model.predict(query), model.classificationPrediction(features));
		assertEquals(model.predict(query[0]), model.classificationPrediction(features[0]));

		// a word with an apostrophe matches its vocabulary entry, stripped to letters ("dont")
		assertArrayEquals(new int[] { 1, 1 }, new SparseMatrix().trainSparseMatrix(new String[][] { { "Don't stop" } })[0]);
	}

	@Test
	void rejectsBadInput() throws Exception {
		// A fresh SparseMatrix gives the same training rows as the first test.
		int[][] x = new SparseMatrix().trainSparseMatrix(TEXTS);
		MaxEntropyImpl impl = new MaxEntropyImpl();
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> impl.createModel(null, LABELS)).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> impl.createModel(x, new int[0])).getErrorCode());
		// Two labels for eight rows are rejected with the model's own code.
		assertEquals(2307, assertThrows(MEException.class, () -> impl.createModel(x, new int[] { 0, 1 })).getErrorCode());

		MaxEntropyModel model = impl.createModel(x, LABELS);
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> model.predict(new int[0])).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> model.predict(x[0], null)).getErrorCode());
		// A two-class model needs a posteriori buffer of length 2.
		assertEquals(2307, assertThrows(MEException.class, () -> model.predict(x[0], new double[3])).getErrorCode());
		// Eight rows paired with one label must be rejected by update.
		assertEquals(2307, assertThrows(MEException.class, () -> model.update(x, new int[] { 1 })).getErrorCode());
	}
}
