/*
 * Tests adaptive boosting on forty rows where feature 0 alone separates the two classes, training
 * ten trees of depth at most 3 with node size 2. One trained model is checked through each
 * prediction path: int and double rows, single rows, posteriori output, batch probabilities,
 * staged testing and trimming. All of these must agree on the four query rows. Null, empty and
 * mis-sized input is checked against its error codes.
 */
package zml.lib.classification.adaptiveboosting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InputDataException.InputDataExceptions;

class AdaptiveBoostingTest {

	// Class 1 when feature 0 is 6..10, class 0 when it is 0..4; features 1 and 2 are noise.
	private static int[][] x = new int[40][3];
	private static int[] y = new int[40];
	static {
		Random random = new Random(1);
		for (int i = 0; i < y.length; i++) {
			// Classes alternate, twenty rows each; class 1 shifts feature 0 up by 6, leaving a gap
			// at 5.
			y[i] = i % 2;
			x[i] = new int[] { y[i] * 6 + random.nextInt(5), random.nextInt(10), random.nextInt(3) };
		}
	}

	/**
	 * Feature 0 of each query lies inside one class's range, giving classes 0, 1, 0, 1.
	 */
	private static final int[][] QUERY = { { 1, 5, 1 }, { 9, 5, 1 }, { 3, 0, 2 }, { 7, 9, 0 } };
	private static final int[] EXPECTED = { 0, 1, 0, 1 };

	private AdaptiveBoostingModel train() throws InputDataException {
		return new AdaptiveBoostingImpl().setNTrees(10).setMaxDepth(3).setNodeSize(2).createModel(x, y);
	}

	@Test
	void learnsClassesAndPredictsThroughEveryPath() throws Exception {
		AdaptiveBoostingModel model = train();
		// Feature 0 separates the training rows, so the training score is 1.0.
		assertEquals(1.0, model.getScore());
		assertArrayEquals(EXPECTED, model.predict(QUERY));
		assertEquals(1, model.predict(QUERY[1]));

		// one posteriori entry per class, with the predicted class the most probable
		double[] posteriori = new double[2];
		// The array is filled in place with one probability per class.
		assertEquals(1, model.predict(QUERY[1], posteriori));
		assertTrue(posteriori[1] > posteriori[0]);
		// a batch predicted all class 1 gives each row the probability of class 1
		assertTrue(model.getPredictionProbability(new double[][] { { 9, 5, 1 }, { 7, 9, 0 } })[0] > 0.5);

		// test gives one row of predictions per number of trees used
		int[][] staged = model.test(QUERY, "target");
		assertEquals(10, staged.length);
		// The last stage uses all ten trees.
		assertArrayEquals(EXPECTED, staged[9]);

		// After trimming to four trees, the model still predicts every query row right.
		model.trim(4);
		assertEquals(4, model.getSize());
		assertArrayEquals(EXPECTED, model.predict(QUERY));

		// The same query rows given as doubles must predict as the int rows do.
		double[][] features = { { 1, 5, 1 }, { 9, 5, 1 }, { 3, 0, 2 }, { 7, 9, 0 } };
		assertArrayEquals(model.predict(QUERY), model.classificationPrediction(features));
		assertEquals(model.predict(QUERY[3]), model.classificationPrediction(features[3]));
	}

	@Test
	void rejectsBadInput() throws Exception {
		// Null features are rejected as invalid at training.
		InputDataException e = assertThrows(InputDataException.class, () -> new AdaptiveBoostingImpl().createModel(null, y));
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(), e.getErrorCode());

		AdaptiveBoostingModel model = train();
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> model.predict((int[][]) null)).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> model.predict(new int[0])).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> model.test(new int[0][], "target")).getErrorCode());
		// posteriori sized to the feature count instead of the class count
		assertEquals(2311, assertThrows(ABException.class, () -> model.predict(QUERY[0], new double[3])).getErrorCode());
		// Four query rows against two labels are rejected with the same code.
		assertEquals(2311, assertThrows(ABException.class, () -> model.update(QUERY, new int[] { 0, 1 })).getErrorCode());
	}
}
