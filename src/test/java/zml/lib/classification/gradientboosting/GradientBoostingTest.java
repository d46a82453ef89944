/*
 * Fits Smile's gradient-tree-boosting classifier through GradientBoostingImpl on a seeded
 * three-class set and drives one model through single, batch and posteriori prediction,
 * label-shifted probabilities, leave-one-out metrics, per-stage output, trimming and the
 * classificationPrediction aliases. A second test checks that bad data or parameters raise
 * InputDataException or GBException with set codes. Both tests share x and y, which the static
 * block fills once, so every fit sees the same rows.
 */
package zml.lib.classification.gradientboosting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

import smile.data.Tuple;
import smile.math.MathEx;
import zml.lib.exception.InputDataException;
import zml.lib.exception.InputDataException.InputDataExceptions;

class GradientBoostingTest {

	// Three classes set by the band feature 0 falls in (0..1, 3..4, 6..7); feature 1 is noise.
	private static double[][] x = new double[60][];
	private static int[] y = new int[60];
	static {
		// A fixed seed keeps the noise, and so every fit and assertion, repeatable.
		Random random = new Random(1);
		for (int i = 0; i < y.length; i++) {
			y[i] = i % 3;
			// Worked example: row 4 has label 1, so feature 0 is 3 plus a value in [0, 1), which
			// falls inside the 3..4 band; the bands sit 2 apart, so one split on feature 0
			// separates neighbours.
			x[i] = new double[] { y[i] * 3 + random.nextDouble(), random.nextDouble() };
		}
	}

	/**
	 * Each query lies mid-band on feature 0, so its expected class is just the band index.
	 */
	private static final double[][] QUERY = { { 0.5, 0.5 }, { 3.5, 0.5 }, { 6.5, 0.5 } };
	private static final int[] EXPECTED = { 0, 1, 2 };

	private static GradientBoostingParameters params() {
		// subSample 1.0 uses every row in each round; the staged-length and trim assertions below
		// rely on exactly 20 trees.
		return new GradientBoostingParameters().setNTrees(20).setSubSample(1.0).setNodesSize(2);
	}

	@Test
	void learnsThreeClassesAndPredictsThroughEveryPath() throws Exception {
		GradientBoostingModel model = new GradientBoostingImpl().createModel(x, y, params());
		// A score of 1.0 means every training row is classified correctly.
		assertEquals(1.0, model.getScore());
		assertArrayEquals(EXPECTED, model.predict(QUERY));
		assertEquals(2, model.predict(QUERY[2]));

		// one posteriori entry per class (three here, for two features)
		double[] posteriori = new double[3];
		assertEquals(1, model.predict(QUERY[1], posteriori));
		assertTrue(posteriori[1] > posteriori[0] && posteriori[1] > posteriori[2]);
		// labels 2..4: each probability is the posteriori entry at the label's position among the classes
		double[] probability = new GradientBoostingImpl().createModel(x, Arrays.stream(y).map(label -> label + 2).toArray(), params())
				.getPredictionProbability(QUERY);
		// Both fits see the same rows in the same order and differ only in label values, so the
		// test expects identical posterioris: label 3 sits at index 1 among 2, 3, 4.
		assertEquals(posteriori[1], probability[1], 1e-9);
		// Smile's GradientTreeBoost has no score of its own
		assertThrows(UnsupportedOperationException.class, () -> model.getScore(QUERY[0]));
		// leave-one-out on the first 21 rows and their labels
		MathEx.setSeed(1);
		assertTrue(model.getMetrics(Arrays.copyOf(x, 21), Arrays.copyOf(y, 21)).get("accuracy") > 0.9);

		// One prediction row per boosting stage, so 20 rows for 20 trees; the last row is the full
		// ensemble.
		int[][] staged = model.test(QUERY);
		assertEquals(20, staged.length);
		assertArrayEquals(EXPECTED, staged[19]);

		int size = model.getSize();
		// Keeping 10 of 20 trees must halve getSize and still classify the queries correctly.
		model.trimModel(10);
		assertEquals(size / 2, model.getSize());
		assertArrayEquals(EXPECTED, model.predict(QUERY));

		// The classificationPrediction overloads must agree with predict for both a batch and a
		// single row.
		assertArrayEquals(model.predict(QUERY), model.classificationPrediction(QUERY));
		assertEquals(model.predict(QUERY[0]), model.classificationPrediction(QUERY[0]));
	}

	@Test
	void rejectsBadInputAndParameters() throws Exception {
		GradientBoostingImpl impl = new GradientBoostingImpl();
		// Error codes are compared with the enum ordinal, which is what getErrorCode returns here.
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> impl.createModel(null, y, params())).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> impl.createModel(x, new int[0], params())).getErrorCode());
		// parameters are not checked when set; the fit rejects them and createModel reports invalid input
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(), assertThrows(InputDataException.class,
				() -> impl.createModel(x, y, params().setNTrees(0))).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(), assertThrows(InputDataException.class,
				() -> impl.createModel(x, y, params().setShrinkage(0))).getErrorCode());

		GradientBoostingModel model = impl.createModel(x, y, params());
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> model.predict(QUERY[0], null)).getErrorCode());
		// A posteriori buffer of length 2 for a three-class model is rejected.
		assertEquals(2306, assertThrows(GBException.class, () -> model.predict(QUERY[0], new double[2])).getErrorCode());
		// Tuple.of wraps a query row in the model's own schema, as update takes Smile tuples; one
		// row with two labels must fail with the same code.
		Tuple[] rows = { Tuple.of(QUERY[0], model.getSchema()) };
		assertEquals(2306, assertThrows(GBException.class, () -> model.update(rows, new int[] { 0, 1 })).getErrorCode());
	}
}
