/*
 * Fits a linear discriminant model on three well-separated Gaussian blobs and checks its score,
 * predictions, posterioris and label-shifted probabilities, then checks that null, empty or
 * mismatched input raises InputDataException or LDAException. The shared x and y come from a
 * static block seeded with Random(1), so both tests fit identical data.
 */
package zml.lib.classification.lineardiscriminantanalysis;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InputDataException.InputDataExceptions;

class LinearDiscriminantAnalysisTest {

	// Three Gaussian blobs centred at (0,0), (5,0) and (0,5).
	private static double[][] x = new double[60][];
	private static int[] y = new int[60];
	static {
		// The fixed seed makes the blob noise, and so every fit and assertion, repeatable.
		Random random = new Random(1);
		for (int i = 0; i < y.length; i++) {
			y[i] = i % 3;
			// Worked example: row 1 has label 1, so it lands near (5, 0) with standard deviation
			// 0.5 per coordinate; the centres are 5 apart, ten standard deviations.
			x[i] = new double[] { (y[i] == 1 ? 5 : 0) + random.nextGaussian() * 0.5,
					(y[i] == 2 ? 5 : 0) + random.nextGaussian() * 0.5 };
		}
	}

	/**
	 * The queries are the blob centres themselves, in label order.
	 */
	private static final double[][] QUERY = { { 0, 0 }, { 5, 0 }, { 0, 5 } };
	private static final int[] EXPECTED = { 0, 1, 2 };

	@Test
	void separatesThreeGroups() throws Exception {
		LinearDiscriminantAnalysisModel model = new LinearDiscriminantAnalysisImpl().createModel(x, y);
		assertEquals(1.0, model.getScore());
		assertArrayEquals(EXPECTED, model.predict(QUERY));
		assertEquals(2, model.predict(QUERY[2]));

		// one posteriori entry per class (three here, for two features)
		double[] posteriori = new double[3];
		assertEquals(1, model.predict(QUERY[1], posteriori));
		assertTrue(posteriori[1] > posteriori[0] && posteriori[1] > posteriori[2]);
		// a batch of another size than the training set, which keeps its score
		double[][] batch = new double[3][3];
		// The batch overload fills one posteriori row per query, and its row 1 must equal the
		// single-row result.
		assertArrayEquals(EXPECTED, model.predict(QUERY, batch));
		assertEquals(posteriori[1], batch[1][1], 1e-9);
		// A batch prediction must leave the training score untouched.
		assertEquals(1.0, model.getScore());
		// labels 1..3: each probability is the posteriori entry at the label's position among the classes
		double[] probability = new LinearDiscriminantAnalysisImpl().createModel(x, Arrays.stream(y).map(label -> label + 1).toArray())
				.getPredictionProbability(QUERY);
		// Class index 2 is label 3 in the shifted model and label 2 in the original one, and the
		// test expects both to give the same value.
		assertEquals(batch[2][2], probability[2], 1e-9);

		assertArrayEquals(model.predict(QUERY), model.classificationPrediction(QUERY));
		assertEquals(model.predict(QUERY[0]), model.classificationPrediction(QUERY[0]));
	}

	@Test
	void rejectsBadInput() throws Exception {
		LinearDiscriminantAnalysisImpl impl = new LinearDiscriminantAnalysisImpl();
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> impl.createModel(null, y)).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> impl.createModel(new double[0][], y)).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> impl.setPriori(null)).getErrorCode());
		// Two labels for 60 rows are rejected with the model's own exception type and code.
		assertEquals(2309, assertThrows(LDAException.class, () -> impl.createModel(x, new int[] { 0, 1 })).getErrorCode());

		LinearDiscriminantAnalysisModel model = impl.createModel(x, y);
		// An empty feature row counts as insufficient data, not invalid data.
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> model.predict(new double[0])).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> model.predict(QUERY[0], null)).getErrorCode());
		// A buffer of length 2 cannot hold three class posterioris.
		assertEquals(2309, assertThrows(LDAException.class, () -> model.predict(QUERY[0], new double[2])).getErrorCode());
		// Three rows paired with one label must be rejected by update.
		assertEquals(2309, assertThrows(LDAException.class, () -> model.update(QUERY, new int[] { 0 })).getErrorCode());
	}
}
