/*
 * Supplies shared regression test data. features draws n rows of two uniform columns, target adds
 * seeded Gaussian noise to truth, and toFloat narrows rows for float-based models. assertRelation
 * checks predictions at QUERY against truth, and assertInput checks which kind of
 * InputDataException a call raises. Features and target use separate seeds, so a test can change
 * the noise without moving the points.
 */
package zml.lib.regression;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Random;

import org.junit.jupiter.api.function.Executable;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InputDataException.InputDataExceptions;

/**
 * Data from the relation y = 3 x1 - 2 x2 + 1, x uniform in [0, 10), with seeded noise.
 */
public class RegressionData {

	/** Query points inside the training range, away from its edges. */
	public static final double[][] QUERY = { { 2, 3 }, { 5, 5 }, { 8, 2 }, { 7, 8 } };

	public static double truth(double[] x) {
		// For example, {5, 5} gives 15 - 10 + 1 = 6.
		return 3 * x[0] - 2 * x[1] + 1;
	}

	public static double[][] features(int n, long seed) {
		// The same seed yields the same rows, which keeps tolerance-based assertions stable.
		Random random = new Random(seed);
		double[][] x = new double[n][2];
		for (double[] row : x) {
			row[0] = random.nextDouble() * 10;
			row[1] = random.nextDouble() * 10;
		}
		return x;
	}

	public static double[] target(double[][] x, double noise, long seed) {
		Random random = new Random(seed);
		double[] y = new double[x.length];
		for (int i = 0; i < x.length; i++)
			y[i] = truth(x[i]) + noise * random.nextGaussian();
		return y;
	}

	public static float[][] toFloat(double[][] x) {
		float[][] f = new float[x.length][];
		for (int i = 0; i < x.length; i++) {
			f[i] = new float[x[i].length];
			// The narrowing cast keeps about seven significant digits, well within the tolerances
			// the tests use.
			for (int j = 0; j < x[i].length; j++)
				f[i][j] = (float) x[i][j];
		}
		return f;
	}

	/** Asserts each query's prediction lies within tolerance of the relation. */
	public static void assertRelation(double[] predictions, double tolerance) {
		assertEquals(QUERY.length, predictions.length);
		for (int i = 0; i < QUERY.length; i++)
			assertEquals(truth(QUERY[i]), predictions[i], tolerance, "query " + i);
	}

	public static void assertInput(InputDataExceptions kind, Executable call) {
		InputDataException e = assertThrows(InputDataException.class, call);
		// The error code is the ordinal of the expected kind, and the exception message is shown
		// if the codes differ.
		assertEquals(kind.ordinal(), e.getErrorCode(), e.getMessage());
	}
}
