/*
 * Trains logistic regression on generated data, once binomially with AIC and online updates, and
 * once with three classes. The data helper both returns the features and writes the labels into
 * the caller's array, so every test builds its labels through it. The last test checks that null,
 * empty or mismatched input raises InputDataException or LRException.
 */
package zml.lib.classification.logisticregression;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InputDataException.InputDataExceptions;

class LogisticRegressionTest {

	// Class k has feature 0 near 4k and feature 2 near -4k; feature 1 is noise.
	private static double[][] data(int classes, int[] labels) {
		// Reseeding on each call makes any two calls with the same length and class count return
		// identical rows.
		Random random = new Random(1);
		double[][] x = new double[labels.length][];
		for (int i = 0; i < labels.length; i++) {
			// Labels are written into the caller's array, whose length sets the row count; i %
			// classes cycles through the classes evenly.
			labels[i] = i % classes;
			// Worked example: a label-2 row is about (8, noise, -8), so the two informative
			// features move in opposite directions.
			x[i] = new double[] { labels[i] * 4 + random.nextGaussian(), random.nextGaussian(),
					-labels[i] * 4 + random.nextGaussian() };
		}
		return x;
	}

	/**
	 * Query k is the centre of class k; the binomial test uses only the first two rows for its
	 * batch check.
	 */
	private static final double[][] QUERY = { { 0, 0, 0 }, { 4, 0, -4 }, { 8, 0, -8 } };

	@Test
	void binomialPredictsUpdatesAndReportsAic() throws Exception {
		int[] y = new int[60];
		double[][] x = data(2, y);
		LogisticRegressionModel model = new LogisticRegressionImpl().createModel(x, y);
		assertEquals(1.0, model.getScore());
		assertArrayEquals(new int[] { 0, 1 }, model.predict(new double[][] { QUERY[0], QUERY[1] }));

		double[] posteriori = new double[2];
		assertEquals(1, model.predict(QUERY[1], posteriori));
		// A point at the class-1 centre should be almost certain.
		assertTrue(posteriori[1] > 0.99);
		// the hand-computed probability reads the intercept from the last coefficient
		assertEquals(posteriori[1], model.getPredictionProbability(new double[][] { QUERY[1] })[0], 1e-9);

		// AIC = -2 log-likelihood + 2 (3 weights + intercept)
		assertEquals(-2 * model.getLogLikelihood() + 8, model.AIC(), 1e-9);

		// repeated updates pull a class-0 point towards class 1
		double[] point = { 1, 0, -1 };
		// The same posteriori array is reused, so the value before the updates is copied into
		// before.
		model.predict(point, posteriori);
		double before = posteriori[1];
		// Twenty single-row updates, each labelled 1, so the shift is large enough to observe.
		for (int i = 0; i < 20; i++)
			model.update(new double[][] { point }, new int[] { 1 });
		model.predict(point, posteriori);
		assertTrue(posteriori[1] > before);

		assertArrayEquals(model.predict(QUERY), model.classificationPrediction(QUERY));
		assertEquals(model.predict(QUERY[1]), model.classificationPrediction(QUERY[1]));
	}

	@Test
	void multinomialPredictsThreeClasses() throws Exception {
		int[] y = new int[60];
		// Java evaluates data(3, y) before createModel runs, so y is already filled when the model
		// reads it.
		LogisticRegressionModel model = new LogisticRegressionImpl().createModel(data(3, y), y);
		assertArrayEquals(new int[] { 0, 1, 2 }, model.predict(QUERY));
		double[] posteriori = new double[3];
		assertEquals(2, model.predict(QUERY[2], posteriori));
		assertTrue(posteriori[2] > 0.9);
		// The single-row update overload takes one label as an int.
		model.update(QUERY[2], 2);
		assertEquals(2, model.classificationPrediction(QUERY[2]));
	}

	@Test
	void rejectsBadInput() throws Exception {
		int[] y = new int[60];
		double[][] x = data(2, y);
		LogisticRegressionImpl impl = new LogisticRegressionImpl();
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> impl.createModel(x, null)).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> impl.createModel(new double[0][], y)).getErrorCode());
		// Two labels for 60 rows are rejected with the model's own code.
		assertEquals(2300, assertThrows(LRException.class, () -> impl.createModel(x, new int[] { 0, 1 })).getErrorCode());

		LogisticRegressionModel model = impl.createModel(x, y);
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> model.predict((double[]) null)).getErrorCode());
		// A binary model needs a posteriori buffer of length 2, so length 3 is rejected.
		assertEquals(2300, assertThrows(LRException.class, () -> model.predict(QUERY[0], new double[3])).getErrorCode());
		// Three queries but only two posteriori rows.
		assertEquals(2300,
				assertThrows(LRException.class, () -> model.predict(QUERY, new double[2][2])).getErrorCode());
		assertEquals(2300, assertThrows(LRException.class, () -> model.update(QUERY, new int[] { 1 })).getErrorCode());
	}
}
