/*
 * Tests SVM regression built by SVMRegressionImpl. It checks that a fit with eps 0.1 and soft
 * margin 10 follows the generated relation, and that single-row and batch predictions agree
 * through predict and through regressionPrediction. The second test checks the input error codes
 * of createModel, predict and update.
 */
package zml.lib.regression.supportvectormachine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;
import static zml.lib.regression.RegressionData.QUERY;
import static zml.lib.regression.RegressionData.assertInput;
import static zml.lib.regression.RegressionData.assertRelation;
import static zml.lib.regression.RegressionData.features;
import static zml.lib.regression.RegressionData.target;

import org.junit.jupiter.api.Test;

class SVMRegressionTest {

	@Test
	void svmRecoversTheRelation() throws Exception {
		double[][] x = features(100, 1);
		// The setters chain on the impl before createModel, so eps and soft margin apply to this
		// fit.
		SVMRegressionModel model = new SVMRegressionImpl().setEps(0.1).setSoftMargin(10).createModel(x, target(x, 0.1, 2));
		double[] predictions = model.predict(QUERY);
		// The 0.2 passed here sits between the 0.1 used for Lasso and the 0.3 used for ridge.
		assertRelation(predictions, 0.2);
		assertEquals(predictions[1], model.predict(QUERY[1]), 1e-9);
		assertArrayEquals(predictions, model.regressionPrediction(QUERY));
		assertEquals(predictions[2], model.regressionPrediction(QUERY[2]), 1e-9);
	}

	@Test
	void inputChecksNameTheFault() throws Exception {
		SVMRegressionImpl impl = new SVMRegressionImpl();
		double[][] x = features(20, 1);
		double[] y = target(x, 0.1, 2);
		assertInput(INPUT_DATA_INVALID, () -> impl.createModel(null, y));
		assertInput(INPUT_DATA_INSUFFICIENT, () -> impl.createModel(x, new double[0]));
		assertInput(INPUT_DATA_INCOMPATIBLE, () -> impl.createModel(x, new double[19]));
		// This model is built with the impl's default settings and is used only for the input
		// checks.
		SVMRegressionModel model = impl.createModel(x, y);
		assertInput(INPUT_DATA_INVALID, () -> model.predict((double[]) null));
		assertInput(INPUT_DATA_INSUFFICIENT, () -> model.predict(new double[0][]));
		// An empty single row is INSUFFICIENT. A null target array is INVALID. Twenty rows against
		// 19 targets are INCOMPATIBLE.
		assertInput(INPUT_DATA_INSUFFICIENT, () -> model.update(new double[0], 1));
		assertInput(INPUT_DATA_INVALID, () -> model.update(x, null));
		assertInput(INPUT_DATA_INCOMPATIBLE, () -> model.update(x, new double[19]));
	}
}
