/*
 * Fits support vector machines with linear, Gaussian and polynomial kernels on a two-class set
 * labelled -1 and 1, checking that each separates the queries and that classificationPrediction
 * agrees with predict. A three-class variant, built from the same rows, checks posterioris and
 * label-position probabilities. The last test covers input checks and SupportVectorParams rules: a
 * kernel must be chosen first, only its own parameter setter is accepted, and a kernel that needs
 * parameters cannot be used before they are set.
 */
package zml.lib.classification.supportvectormachine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Random;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InputDataException.InputDataExceptions;

class SupportVectorMachineTest {

	// Feature 0 is near -2 for class -1 and near 2 for class 1; features 1 and 2 are noise.
	private static double[][] x = new double[40][];
	private static int[] y = new int[40];
	static {
		// A fixed seed keeps the data, and so every kernel's fit, repeatable.
		Random random = new Random(1);
		for (int i = 0; i < y.length; i++) {
			// Labels alternate -1, 1, so the 40 rows are split evenly between the classes.
			y[i] = i % 2 == 0 ? -1 : 1;
			// Worked example: row 0 has label -1, so feature 0 is -2 plus noise with standard
			// deviation 0.5; only feature 0 separates the classes.
			x[i] = new double[] { y[i] * 2 + random.nextGaussian() * 0.5, random.nextGaussian(), random.nextGaussian() };
		}
	}

	/**
	 * The last two queries add noise-feature values of plus or minus 1, but feature 0 still keeps
	 * them on their class's side.
	 */
	private static final double[][] QUERY = { { -2, 0, 0 }, { 2, 0, 0 }, { -1.5, 1, -1 }, { 1.5, -1, 1 } };
	private static final int[] EXPECTED = { -1, 1, -1, 1 };

	@Test
	void linearAndGaussianKernelsSeparateTheClasses() throws Exception {
		// setKernel comes before the kernel-specific setter, which is checked against the kernel
		// already chosen.
		SupportVectorParams[] kernels = { new SupportVectorParams().setKernel("linear"),
				new SupportVectorParams().setKernel("gaussian").setGaussianKernelParams(2.0),
				new SupportVectorParams().setKernel("polynomial").setPolynomialKernelParams(2, 1.0, 1.0) };
		for (SupportVectorParams params : kernels) {
			SupportVectorModel model = new SupportVectorMachineImpl().createModel(x, y, params);
			// The third argument is the failure message, naming the kernel whose fit failed.
			assertEquals(1.0, model.getScore(), params.getKernel());
			assertArrayEquals(EXPECTED, model.predict(QUERY), params.getKernel());
			assertEquals(1, model.predict(QUERY[1]));
			assertArrayEquals(model.predict(QUERY), model.classificationPrediction(QUERY));
			assertEquals(model.predict(QUERY[0]), model.classificationPrediction(QUERY[0]));
		}

		// three classes labelled 1..3 along feature 1, on two features: one posteriori entry per
		// class, and each probability is the entry at the label's position among the classes
		int[] three = new int[x.length];
		double[][] x3 = new double[x.length][];
		for (int i = 0; i < x.length; i++) {
			// Worked example: row 2 gets label 3, and its feature 1 is shifted by 12, so the
			// labels sit in bands about 4 apart along feature 1.
			three[i] = i % 3 + 1;
			x3[i] = new double[] { x[i][0], x[i][1] + three[i] * 4 };
		}
		SupportVectorModel model = new SupportVectorMachineImpl().createModel(x3, three,
				new SupportVectorParams().setKernel("gaussian").setGaussianKernelParams(2.0));
		double[] posteriori = new double[3];
		// Feature 1 = 12 lies in the label-3 band, which is index 2 among the labels 1, 2, 3.
		assertEquals(3, model.predict(new double[] { 0, 12 }, posteriori));
		assertEquals(posteriori[2], model.getPredictionProbability(new double[][] { { 0, 12 } })[0], 1e-9);
	}

	@Test
	void rejectsBadInputAndKernelSettings() throws Exception {
		SupportVectorMachineImpl impl = new SupportVectorMachineImpl();
		SupportVectorParams linear = new SupportVectorParams().setKernel("linear");
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> impl.createModel(null, y, linear)).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> impl.createModel(x, new int[0], linear)).getErrorCode());
		// Two labels for 40 rows are rejected by createModel with this code.
		assertEquals(2304, assertThrows(SVMException.class, () -> impl.createModel(x, new int[] { 1, -1 }, linear)).getErrorCode());

		SupportVectorModel model = impl.createModel(x, y, linear);
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> model.predict((double[][]) null)).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> model.predict(new double[0])).getErrorCode());
		// A mismatched update fails with a different code from the one createModel uses.
		assertEquals(2306, assertThrows(SVMException.class, () -> model.update(QUERY, new int[] { 1 })).getErrorCode());

		// An unknown kernel name is rejected at setKernel, before any fit.
		assertEquals(2415, assertThrows(SVMException.class, () -> new SupportVectorParams().setKernel("cubic")).getErrorCode());
		assertEquals(2417, assertThrows(SVMException.class,
				() -> new SupportVectorParams().setKernel("linear").setGaussianKernelParams(1.0)).getErrorCode());
		assertEquals(2416, assertThrows(SVMException.class,
				() -> new SupportVectorParams().setKernel("gaussian").setPolynomialKernelParams(2, 1, 0)).getErrorCode());
		// a kernel that needs parameters cannot be used before they are set
		SupportVectorParams bare = new SupportVectorParams().setKernel("gaussian");
		// The same code applies when fitting with unset Gaussian parameters and when reading the
		// kernel of params that never had one set.
		assertEquals(2423, assertThrows(SVMException.class, () -> impl.createModel(x, y, bare)).getErrorCode());
		assertEquals(2423, assertThrows(SVMException.class, () -> new SupportVectorParams().getKernel()).getErrorCode());
	}
}
