/*
 * Tests gradient tree boost regression, built through GradientTreeBoostRegressionImpl by a shared
 * fit helper on 200 generated rows. The first test checks several things on one least-squares
 * model: holdout accuracy, agreement between predict and regressionPrediction, per-tree staged
 * output, trimming, and leave-one-out metrics. The second test fits quantile and Huber losses and
 * checks how their predictions are ordered. The last two tests check that bad input to createModel
 * and to the model's methods raises the expected InputDataException code.
 */
package zml.lib.regression.gradientboosting;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;
import static zml.lib.regression.RegressionData.QUERY;
import static zml.lib.regression.RegressionData.assertInput;
import static zml.lib.regression.RegressionData.features;
import static zml.lib.regression.RegressionData.target;

import java.util.Map;

import org.junit.jupiter.api.Test;

import smile.math.MathEx;

import zml.lib.regression.RegressionData;
import zml.lib.regression.gradientboosting.GradientTreeBoostRegressionParameters.LossFunction;

class GradientTreeBoostRegressionTest {

	/** Subsample 1 keeps the fit free of Smile's random draws. */
	static GradientTreeBoostRegressionModel fit(LossFunction loss, double noise, GradientTreeBoostRegressionParameters params) throws Exception {
		double[][] x = features(200, 1);
		// Loss and subsample are set on the params object the caller passes in, just before the
		// fit, so each call fits with the loss it was given.
		return new GradientTreeBoostRegressionImpl().createModel(x, target(x, noise, 2), params.setSubsample(1).setLossAlgo(loss));
	}

	@Test
	void leastSquaresBoostRecoversTheRelationAndTrims() throws Exception {
		GradientTreeBoostRegressionParameters params = new GradientTreeBoostRegressionParameters().setNTrees(300)
				.setMaxDepth(4).setMaxNodes(16).setShrinkage(0.1);
		GradientTreeBoostRegressionModel model = fit(LossFunction.LEASTSQUARES, 0.1, params);
		double[][] holdout = features(100, 3);
		double[] truth = target(holdout, 0, 0);
		// The holdout target is built with 0 as its second argument, while training used 0.1, so
		// R² is scored against the noise-free relation; it must exceed 0.97.
		assertTrue(model.getR2(truth, model.predict(holdout)) > 0.97);
		// The second argument of 2.0 is far looser than the 0.1 to 0.3 the linear-model tests pass
		// to assertRelation.
		double[] predictions = model.predict(QUERY);
		RegressionData.assertRelation(predictions, 2.0);
		// No delta is given, so predicting a single row must give exactly the same double as the
		// batch call does for that row.
		assertEquals(predictions[1], model.predict(QUERY[1]));
		assertArrayEquals(predictions, model.regressionPrediction(QUERY));
		assertEquals(predictions[2], model.regressionPrediction(QUERY[2]));
		// test gives the predictions after each tree; the last row is the full model's.
		double[][] staged = model.test(QUERY);
		// test returns one row per tree, so 300 trees give 300 rows, and the last row (index 299)
		// matches the full prediction.
		assertEquals(300, staged.length);
		assertArrayEquals(predictions, staged[299], 1e-9);
		// staged[49] is the output after 50 trees. trim(50) must return a model that predicts
		// exactly those values.
		assertArrayEquals(staged[49], model.trim(50).predict(QUERY), 1e-9);
		// The length is read on the original model after trim, so a length of 50 shows that trim
		// shortens this model itself.
		assertEquals(50, model.test(QUERY).length);
		// Leave-one-out refits Smile's default boost, which subsamples, on each fold.
		MathEx.setSeed(19);
		double[][] few = features(20, 5);
		// Only 20 rows are used, so the loop refits 20 times, and the r2 bound of 0.5 is loose.
		Map<String, Double> metrics = model.getMetrics(few, target(few, 0, 0));
		// The map is passed as the failure message, so a failing run prints every metric.
		assertTrue(metrics.get("r2") > 0.5 && metrics.get("mse") > 0, metrics.toString());
	}

	@Test
	void quantileLossFollowsTheGivenPercentile() throws Exception {
		GradientTreeBoostRegressionParameters params = new GradientTreeBoostRegressionParameters().setNTrees(100).setShrinkage(0.1);
		// The same params object is reused for all three fits, and each setter call sets the value
		// for the fit it feeds. The 3 as the second argument gives a wide spread for the
		// percentiles to separate.
		double[] high = fit(LossFunction.QUANTILE, 3, params.setQuantilePercentile(0.9)).predict(QUERY);
		double[] low = fit(LossFunction.QUANTILE, 3, params.setQuantilePercentile(0.1)).predict(QUERY);
		double[] huber = fit(LossFunction.HUBER, 3, params.setHuberResiduals(0.9)).predict(QUERY);
		for (int i = 0; i < QUERY.length; i++) {
			// At every query, the 0.9 percentile must lie more than 4 above the 0.1 percentile.
			assertTrue(high[i] > low[i] + 4, "query " + i);
			// The Huber fit must fall strictly between the two quantile fits at each query.
			assertTrue(huber[i] > low[i] && huber[i] < high[i], "query " + i);
		}
	}

	@Test
	void inputChecksNameTheFault() {
		GradientTreeBoostRegressionImpl impl = new GradientTreeBoostRegressionImpl();
		GradientTreeBoostRegressionParameters params = new GradientTreeBoostRegressionParameters();
		double[][] x = features(10, 1);
		double[] y = target(x, 0, 0);
		// A null feature matrix and a null params object both count as INVALID. Empty rows count
		// as INSUFFICIENT. Ten rows against nine targets count as INCOMPATIBLE.
		assertInput(INPUT_DATA_INVALID, () -> impl.createModel(null, y, params));
		assertInput(INPUT_DATA_INVALID, () -> impl.createModel(x, y, null));
		assertInput(INPUT_DATA_INSUFFICIENT, () -> impl.createModel(new double[0][], y, params));
		assertInput(INPUT_DATA_INCOMPATIBLE, () -> impl.createModel(x, new double[9], params));
	}

	@Test
	void predictionInputChecksNameTheFault() throws Exception {
		GradientTreeBoostRegressionModel model = fit(LossFunction.LEASTSQUARES, 0.1,
				new GradientTreeBoostRegressionParameters().setNTrees(5));
		// The casts pick the single-row or the batch overload of predict when the argument is
		// null.
		assertInput(INPUT_DATA_INVALID, () -> model.predict((double[]) null));
		assertInput(INPUT_DATA_INSUFFICIENT, () -> model.predict(new double[0]));
		assertInput(INPUT_DATA_INVALID, () -> model.predict((double[][]) null));
		assertInput(INPUT_DATA_INSUFFICIENT, () -> model.test(new double[0][]));
		// getR2 on two empty arrays is rejected as INSUFFICIENT.
		assertInput(INPUT_DATA_INSUFFICIENT, () -> model.getR2(new double[0], new double[0]));
	}
}
