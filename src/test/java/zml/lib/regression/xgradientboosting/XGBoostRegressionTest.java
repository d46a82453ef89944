/*
 * Tests XGBoost regression on float data. A params helper fixes depth, seed, verbosity and thread
 * count. The model's version counts boosting rounds: it starts at the round count given to
 * createModel and grows by one with each update, whether the update uses a custom objective or
 * labels. Other tests check that settings reach the booster, that each parameter setter rejects
 * bad values with its own error code, and that bad input raises the expected InputDataException
 * code.
 */
package zml.lib.regression.xgradientboosting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;
import static zml.lib.regression.RegressionData.QUERY;
import static zml.lib.regression.RegressionData.assertInput;
import static zml.lib.regression.RegressionData.assertRelation;
import static zml.lib.regression.RegressionData.features;
import static zml.lib.regression.RegressionData.target;
import static zml.lib.regression.RegressionData.toFloat;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import ml.dmlc.xgboost4j.java.IObjective;
import zml.lib.exception.ParameterException;
import zml.lib.exception.ZMLException;

class XGBoostRegressionTest {

	static XGBoostRegressionParams params() throws ZMLException {
		XGBoostRegressionParams params = new XGBoostRegressionParams().setMaxDepth(4).setSeed(1).setVerbosity(0);
		// setNThread is called as a separate statement rather than chained. One thread and seed 1
		// make the booster repeat its results from run to run.
		params.setNThread(1);
		return params;
	}

	/**
	 * predict returns one single-element float row per input row. The first element of each row is
	 * copied out, so [[1.5f], [2f]] becomes [1.5, 2.0].
	 */
	static double[] column(float[][] predictions) {
		double[] column = new double[predictions.length];
		for (int i = 0; i < predictions.length; i++)
			column[i] = predictions[i][0];
		return column;
	}

	@Test
	void boosterRecoversTheRelationAndUpdates() throws Exception {
		double[][] x = features(200, 1);
		double[] y = target(x, 0.1, 2);
		// toFloat converts a matrix, so the target is wrapped as a one-row matrix and row 0 is
		// taken back as the label vector.
		float[] labels = toFloat(new double[][] { y })[0];
		float[][] data = toFloat(x);
		XGBoostRegressionModel model = new XGBoostRegressionImpl().createModel(data, labels, params(), 100);
		// A model created with 100 rounds reports version 100.
		assertEquals(100, model.getVersion());
		// This R² is measured on the training rows themselves, so the bound of 0.999 is tight.
		assertTrue(model.calculateR2Score(y, model.predict(data)) > 0.999);
		double[] predictions = column(model.predict(toFloat(QUERY)));
		assertRelation(predictions, 1.0);
		double[] explained = model.regressionPrediction(QUERY);
		for (int i = 0; i < QUERY.length; i++) {
			// Exact equality means regressionPrediction yields the same float values, widened to
			// double, that predict gives.
			assertEquals(predictions[i], explained[i]);
			assertEquals(predictions[i], model.regressionPrediction(QUERY[i]));
		}
		// One labelled matrix is named "check", and the text returned must contain that name
		// followed by "-rmse:".
		String eval = model.evalSet(new DMatrixImpl[] { new DMatrixImpl(data).setLabels(labels) }, new String[] { "check" }, 0);
		assertTrue(eval.contains("check-rmse:"), eval);
		// Everything after the first colon is parsed as a single number, so the returned text must
		// hold exactly one metric value. That RMSE must be under 0.2.
		assertTrue(Double.parseDouble(eval.substring(eval.indexOf(':') + 1).trim()) < 0.2, eval);
		// One more round with the squared error gradient (prediction - label, hessian 1).
		IObjective squaredError = (margins, matrix) -> {
			float[] gradient = new float[margins.length];
			float[] hessian = new float[margins.length];
			for (int i = 0; i < margins.length; i++) {
				// Row i of margins lines up with labels[i], which the lambda captures from the
				// test. Only the first margin column is used.
				gradient[i] = margins[i][0] - labels[i];
				hessian[i] = 1;
			}
			return List.of(gradient, hessian);
		};
		// The custom objective adds one round, so the version moves from 100 to 101.
		model.update(data, squaredError);
		assertEquals(101, model.getVersion());
		double[] boosted = column(model.predict(toFloat(QUERY)));
		assertRelation(boosted, 1.0);
		// The current version, 101, is passed in. Afterwards the version is 102, and the
		// predictions must differ from the previous round's.
		model.update(data, labels, 101);
		assertEquals(102, model.getVersion());
		double[] updated = column(model.predict(toFloat(QUERY)));
		assertFalse(Arrays.equals(boosted, updated));
		assertRelation(updated, 1.0);
	}

	@Test
	void paramsReachTheBooster() throws Exception {
		double[][] x = features(50, 1);
		float[] labels = toFloat(new double[][] { target(x, 0.1, 2) })[0];
		// A learning rate of 0 leaves every prediction at the base score.
		XGBoostRegressionModel model = new XGBoostRegressionImpl().createModel(toFloat(x), labels, params().setETA(0).setBaseScore(5), 5);
		for (float[] prediction : model.predict(toFloat(QUERY)))
			assertEquals(5, prediction[0], 1e-6);
	}

	/**
	 * assertParameter checks for a ParameterException and assertXGBoost for an
	 * XGBoostRegressionException, and each compares the numeric code the exception carries.
	 */
	static void assertParameter(int code, Executable call) {
		assertEquals(code, assertThrows(ParameterException.class, call).getErrorCode());
	}

	static void assertXGBoost(int code, Executable call) {
		assertEquals(code, assertThrows(XGBoostRegressionException.class, call).getErrorCode());
	}

	@Test
	void parameterRangesAreChecked() throws Exception {
		XGBoostRegressionParams params = new XGBoostRegressionParams();
		// Plain out-of-range values are reported as ParameterException. Rejected objective, eval
		// metric and seed strings are reported as XGBoostRegressionException.
		assertParameter(2065, () -> params.setBooster("forest"));
		assertParameter(2066, () -> params.setVerbosity(4));
		assertParameter(2068, () -> params.setETA(1.5));
		assertParameter(2069, () -> params.setGamma(-1));
		assertParameter(2070, () -> params.setMaxDepth(-1));
		assertParameter(2073, () -> params.setSubsample(0));
		assertParameter(2075, () -> params.setColSampleByTree(1.5));
		assertParameter(2078, () -> params.setTreeMethod("greedy"));
		assertXGBoost(2113, () -> params.setObjective("reg:linear"));
		assertXGBoost(2115, () -> params.setEvalMetric("auc"));
		assertXGBoost(2116, () -> params.setSeed("1.5"));
		// Booster-specific and objective-specific settings need their booster or objective first.
		assertXGBoost(2104, () -> params.setBooster("gbtree").setRateDrop(0.1));
		// Before any objective is set, a Tweedie variance power is rejected with 2120.
		assertXGBoost(2120, () -> params.setTweedieVariancePower(1.5));
		assertXGBoost(2083, () -> params.setTreeMethod("exact").setGrowPolicy("lossguide"));
		// Once the Tweedie objective is set, the power is range-checked instead: 2.0 fails with
		// 2119, while 1.5 is stored and read back.
		params.setObjective("reg:tweedie");
		assertParameter(2119, () -> params.setTweedieVariancePower(2.0));
		assertEquals(1.5, params.setTweedieVariancePower(1.5).getTweedieVariancePower());
		// The map must hold the key "eta" with a Double value equal to 0.3, since assertEquals
		// compares it with the boxed 0.3.
		assertEquals(0.3, params.setETA(0.3).getMap().get("eta"));
	}

	@Test
	void inputChecksNameTheFault() throws Exception {
		XGBoostRegressionImpl impl = new XGBoostRegressionImpl();
		float[][] data = toFloat(features(10, 1));
		// The labels are ten zeros, the same length as the ten data rows.
		float[] labels = new float[10];
		assertInput(INPUT_DATA_INVALID, () -> impl.createModel(null, labels, params(), 2));
		assertInput(INPUT_DATA_INVALID, () -> impl.createModel(data, labels, null, 2));
		assertInput(INPUT_DATA_INSUFFICIENT, () -> impl.createModel(data, new float[0], params(), 2));
		assertInput(INPUT_DATA_INVALID, () -> new DMatrixImpl(null));
		// Rows of different lengths, two values and one, are rejected with code 2014 when the
		// matrix is built.
		assertXGBoost(2014, () -> new DMatrixImpl(new float[][] { { 1, 2 }, { 3 } }));
		assertInput(INPUT_DATA_INSUFFICIENT, () -> new DMatrixImpl(data).setLabels(new float[0]));
		XGBoostRegressionModel model = impl.createModel(data, labels, params(), 2);
		assertInput(INPUT_DATA_INVALID, () -> model.predict(null));
		assertInput(INPUT_DATA_INSUFFICIENT, () -> model.predict(new float[0][]));
		assertInput(INPUT_DATA_INVALID, () -> model.update(null, labels, 1));
		// An empty array of matrices is INSUFFICIENT, even though a name is supplied.
		assertInput(INPUT_DATA_INSUFFICIENT, () -> model.evalSet(new DMatrixImpl[0], new String[] { "a" }, 0));
	}
}
