/*
 * Tests RidgeRegressionModel, which is fitted directly with fit instead of through a factory. It
 * checks recovered coefficients and intercept, agreement between predictions, and that refitting
 * the same instance on fewer rows gives the same result as a fresh model. It also checks shrinkage
 * under a large lambda, and the input error codes of fit, setWeights, predict and update.
 */
package zml.lib.regression.ridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;
import static zml.lib.regression.RegressionData.QUERY;
import static zml.lib.regression.RegressionData.assertInput;
import static zml.lib.regression.RegressionData.assertRelation;
import static zml.lib.regression.RegressionData.features;
import static zml.lib.regression.RegressionData.target;

import org.junit.jupiter.api.Test;

class RidgeRegressionModelTest {

	@Test
	void ridgeRecoversTheRelation() throws Exception {
		double[][] x = features(100, 1);
		RidgeRegressionModel model = new RidgeRegressionModel().fit(x, target(x, 0.1, 2));
		// The bounds are looser than Lasso's: within 0.05 on the coefficients and within 0.3 on
		// the intercept.
		assertArrayEquals(new double[] { 3, -2 }, model.getCoefficients(), 0.05);
		assertEquals(1, model.getIntercept(), 0.3);
		double[] predictions = model.predict(QUERY);
		assertRelation(predictions, 0.3);
		assertEquals(predictions[1], model.predict(QUERY[1]), 1e-9);
		assertArrayEquals(predictions, model.regressionPrediction(QUERY));
		assertEquals(predictions[2], model.regressionPrediction(QUERY[2]), 1e-9);
		// A second fit on fewer rows gets default weights of its own length, as a new model would.
		double[][] fewer = features(50, 3);
		double[] y = target(fewer, 0.1, 4);
		// The coefficients are compared exactly, so nothing left over from the 100-row fit may
		// affect the 50-row refit.
		assertArrayEquals(new RidgeRegressionModel().fit(fewer, y).getCoefficients(), model.fit(fewer, y).getCoefficients());
	}

	@Test
	void largerLambdasShrinkTheCoefficients() throws Exception {
		double[][] x = features(100, 1);
		// The single lambda of 1e5 is passed as a one-element array.
		double[] slopes = new RidgeRegressionModel().setLambdas(new double[] { 1e5 }).fit(x, target(x, 0.1, 2))
				.getCoefficients();
		// Both slopes must shrink below 1 in magnitude, from about 3 and -2. They are not required
		// to reach zero.
		assertTrue(Math.abs(slopes[0]) < 1 && Math.abs(slopes[1]) < 1);
	}

	@Test
	void inputChecksNameTheFault() throws Exception {
		double[][] x = features(20, 1);
		double[] y = target(x, 0.1, 2);
		RidgeRegressionModel model = new RidgeRegressionModel();
		assertInput(INPUT_DATA_INVALID, () -> model.fit(x, null));
		assertInput(INPUT_DATA_INSUFFICIENT, () -> model.fit(new double[0][], y));
		// setWeights checks its first two arrays: null is INVALID, both empty is INSUFFICIENT, and
		// lengths 2 and 1 are INCOMPATIBLE.
		assertInput(INPUT_DATA_INVALID, () -> model.setWeights(null, new int[] { 1 }, 20));
		assertInput(INPUT_DATA_INSUFFICIENT, () -> model.setWeights(new double[0], new int[0], 20));
		assertInput(INPUT_DATA_INCOMPATIBLE, () -> model.setWeights(new double[] { 1, 2 }, new int[] { 1 }, 20));
		// The model is fitted here because the predict and update checks below run on a fitted
		// model.
		model.fit(x, y);
		assertInput(INPUT_DATA_INVALID, () -> model.predict((double[][]) null));
		assertInput(INPUT_DATA_INSUFFICIENT, () -> model.predict(new double[0]));
		// The single-row form of update with a null row and the matrix form with a null target are
		// both INVALID.
		assertInput(INPUT_DATA_INVALID, () -> model.update(null, 1));
		assertInput(INPUT_DATA_INVALID, () -> model.update(x, null));
		assertInput(INPUT_DATA_INSUFFICIENT, () -> model.update(new double[0][], y));
		assertInput(INPUT_DATA_INCOMPATIBLE, () -> model.update(x, new double[19]));
	}
}
