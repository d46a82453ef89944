/*
 * Tests ModelExplanations on ridge, logistic and gradient-boosted regression models trained on
 * ExplanationData, where only the driver column moves the target. SHAP values, partial dependence,
 * individual explanations and sub-population metrics are checked against numbers the linear
 * relation predicts: a slope of 3 and a driver mean of 4.5. The ridge and logistic models are
 * trained once in train and shared by every test. Methods that return JSON text are read through
 * parseJson and object.
 */
package zml.lib.modelexplainability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zml.lib.modelexplainability.ExplanationData.object;
import static zml.lib.modelexplainability.ExplanationData.parseJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import zml.lib.classification.logisticregression.LogisticRegressionImpl;
import zml.lib.classification.logisticregression.LogisticRegressionModel;
import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.regression.gradientboosting.GradientTreeBoostRegressionImpl;
import zml.lib.regression.gradientboosting.GradientTreeBoostRegressionModel;
import zml.lib.regression.gradientboosting.GradientTreeBoostRegressionParameters;
import zml.lib.regression.ridge.RidgeRegressionModel;

class ModelExplanationsTest {

	/**
	 * These fields are static because the static BeforeAll method trains on them.
	 */
	private static final ExplanationData DATA = new ExplanationData();
	private static final ModelExplanations EXPLAIN = new ModelExplanations();
	private static RidgeRegressionModel ridge;
	private static LogisticRegressionModel logistic;

	@BeforeAll
	static void train() throws Exception {
		ridge = new RidgeRegressionModel().fit(DATA.x, DATA.y);
		logistic = new LogisticRegressionImpl().createModel(DATA.x, DATA.labels);
	}

	@Test
	void regressionShapRanksTheDrivingFeatureFirst() throws Exception {
		GradientTreeBoostRegressionModel boost = new GradientTreeBoostRegressionImpl().createModel(DATA.x, DATA.y,
				new GradientTreeBoostRegressionParameters().setNTrees(50).setShrinkage(0.3).setSubsample(1.0)
						.setLossAlgo(GradientTreeBoostRegressionParameters.LossFunction.LEASTSQUARES));
		// The result has one row per data row and one column per feature, indexed as
		// shap[row][feature] below.
		double[][] shap = EXPLAIN.shapImportance(boost, DATA.x, DATA.y);

		Map<String, Double> importance = EXPLAIN.getAbsoluteShapValues(shap, DATA.names);
		// The keys come back ordered by importance, so driver leads.
		assertEquals(List.of("driver", "noise"), new ArrayList<>(importance.keySet()));
		assertTrue(importance.get("driver") > 5 * importance.get("noise"), importance.toString());
		// driver 0 pulls the prediction below the average, driver 9 above it
		assertTrue(shap[0][0] < -10 && shap[9][0] > 10);

		Map<String, double[]> ranked = EXPLAIN.rankFeaturesUsingShapValues(importance, shap, DATA.names);
		assertEquals(List.of("driver", "noise"), new ArrayList<>(ranked.keySet()));
		// ranked maps each feature to its column of per-row SHAP values, in the same order as
		// importance.
		assertEquals(shap[9][1], ranked.get("noise")[9]);
	}

	@Test
	void classificationShapReadsTheLogisticCoefficients() throws Exception {
		double[][] shap = EXPLAIN.shapImportance(logistic, DATA.x, DATA.labels);
		// The last element is the intercept, so the coefficient of column c sits at index c.
		double[] coefficients = logistic.getCoefficientAndInterceptForBinomial();

		// linear SHAP: (value - column mean) * coefficient, the intercept (last) left out
		assertEquals((DATA.x[3][0] - 4.5) * coefficients[0], shap[3][0], 1e-9);
		assertEquals(List.of("driver", "noise"),
				new ArrayList<>(EXPLAIN.getAbsoluteShapValues(shap, DATA.names).keySet()));
	}

	@Test
	void partialDependenceFollowsTheDrivingFeature() throws Exception {
		// Both outputs parse to feature, then value as a string, then mean prediction. The
		// regression call takes y and the classification call does not.
		Map<String, Object> regression = object(
				parseJson(EXPLAIN.partialDependencePlots(ridge, DATA.names, new HashMap<>(), DATA.x, DATA.y)));
		Map<String, Object> classification = object(
				parseJson(EXPLAIN.partialDependencePlots(logistic, DATA.names, new HashMap<>(), DATA.x)));

		assertEquals(List.of("driver", "noise"), new ArrayList<>(classification.keySet()));
		for (int value = 1; value < 10; value++) {
			// Ridge fits a driver slope near 3, so each unit step raises the mean prediction by
			// about 3.
			assertEquals(3.0, mean(regression, value) - mean(regression, value - 1), 0.2);
			assertTrue(mean(classification, value) >= mean(classification, value - 1));
		}
		// Classification means are probabilities, near 0 at driver 0 and near 1 at driver 9.
		assertTrue(mean(classification, 0) < 0.05 && mean(classification, 9) > 0.95);
		// changing the noise barely moves the mean prediction
		for (Object pdp : object(regression, "noise").values())
			assertEquals(mean(regression, 4) + 1.5, (Double) pdp, 0.3);
		// Noise leaves the mean at the average prediction. For regression that is driver 4.5, the
		// value at 4 plus half of 3. For classification it is about 0.5, since half the labels are
		// 1.
		for (Object pdp : object(classification, "noise").values())
			assertEquals(0.5, (Double) pdp, 0.1);
	}

	@Test
	void individualExplanationsPutTheDrivingFeatureFirst() throws Exception {
		// Each result maps "Row" plus the index to that row's feature contributions, with features
		// ordered by size.
		Map<String, Map<String, Double>> regression = EXPLAIN.individualConditionalExplanations(ridge, DATA.names,
				DATA.x, true);
		Map<String, Map<String, Double>> classification = EXPLAIN.individualConditionalExplanations(logistic,
				DATA.names, DATA.x, false);

		assertEquals(ExplanationData.ROWS, regression.size());
		for (Map<String, Double> row : regression.values())
			assertEquals("driver", row.keySet().iterator().next());
		// own prediction minus the mean over every driver value: about 3 * (0 - 4.5) for row 0
		assertEquals(-13.5, regression.get("Row0").get("driver"), 0.5);
		assertEquals(13.5, regression.get("Row9").get("driver"), 0.5);
		// log of own probability over the mean probability: far below 0 for driver 0
		assertTrue(classification.get("Row0").get("driver") < -5);
		assertEquals("driver", classification.get("Row0").keySet().iterator().next());
	}

	@Test
	void regressionSubPopulationsReportTheirMetrics() throws Exception {
		// The encoding maps a feature to label-to-value pairs, so the driver groups are named
		// level0 to level9 instead of by value.
		Map<String, Map<String, Double>> encoding = new HashMap<>();
		encoding.put("driver", new HashMap<>());
		for (int value = 0; value < 10; value++)
			encoding.get("driver").put("level" + value, (double) value);

		// Regression passes y with null labels; the boolean array marks driver as categorical and
		// noise as binned.
		Map<String, Object> analysis = object(parseJson(EXPLAIN.subPopulationAnalysis(ridge, DATA.x, DATA.names, DATA.y,
				null, true, new boolean[] { true, false }, encoding)));

		assertEquals(10, object(analysis, "driver").size());
		for (int value = 0; value < 10; value++) {
			Map<String, Object> group = object(analysis, "driver", "level" + value);
			for (Object actual : (List<?>) group.get("actual"))
				assertEquals(3 * value + 5, (Double) actual, 0.5);
			assertMetricsMatchArrays(group);
		}
		// sqrt(40) rounded gives 6 bins of the noise, and its maximum in a bin of its own
		assertEquals(7, object(analysis, "noise").size());
		Map<String, Object> bin = object(analysis, "noise", "bin0");
		assertEquals(2, ((List<?>) bin.get("range")).size());
		// Metrics come back as strings. Driver still varies inside a noise bin, so the ridge fit
		// gives r squared above 0.99.
		assertTrue(Double.parseDouble((String) bin.get("rSquared")) > 0.99);
		assertTrue(Double.parseDouble((String) bin.get("pearsonCoeff")) > 0.99);
		assertMetricsMatchArrays(bin);
	}

	@Test
	void classificationSubPopulationsReportTheirMetrics() throws Exception {
		// Classification passes labels with a null y; with no categorical flags, driver is binned
		// as well.
		Map<String, Object> analysis = object(parseJson(EXPLAIN.subPopulationAnalysis(logistic, DATA.x, DATA.names, null,
				DATA.labels, false, new boolean[] { false, false }, new HashMap<>())));

		for (Object group : object(analysis, "driver").values()) {
			// The logistic model predicts every row correctly, so each driver group has equal
			// actual and predicted lists.
			assertEquals(object(group).get("actual"), object(group).get("predicted"));
			assertEquals("1.0", object(group).get("accuracy"));
			assertEquals("0.0", object(group).get("hammingLoss"));
		}
		// a noise bin holds both classes, so every metric is there
		Map<String, Object> mixed = null;
		for (Object group : object(analysis, "noise").values())
			if (((List<?>) object(group).get("actual")).contains(0.0) && ((List<?>) object(group).get("actual")).contains(1.0))
				mixed = object(group);
		// f1, mcc, log loss and lift are read only from a bin holding both classes.
		assertEquals("1.0", mixed.get("f1Score"));
		assertEquals(1.0, Double.parseDouble((String) mixed.get("mcCoeff")), 1e-9);
		assertTrue(Double.parseDouble((String) mixed.get("logLoss")) < 0.1);
		List<?> actual = (List<?>) mixed.get("actual");
		long positives = actual.stream().filter(label -> label.equals(1.0)).count();
		// With perfect predictions, lift is group size over positives. For example, 7 rows with 2
		// positives give 3.5.
		assertEquals((double) actual.size() / positives, Double.parseDouble((String) mixed.get("liftScore")), 1e-9);
	}

	@Test
	void categoricalGroupsWithoutEncodingAreNamedByValue() throws Exception {
		Map<String, Object> analysis = object(parseJson(EXPLAIN.subPopulationAnalysis(ridge, DATA.x, DATA.names, DATA.y,
				null, true, new boolean[] { true, false }, new HashMap<>())));

		// Without an encoding, a group is keyed by the value's string form, and driver 7 gives
		// targets near 3 * 7 + 5 = 26.
		for (Object actual : (List<?>) object(analysis, "driver", "7.0").get("actual"))
			assertEquals(26.0, (Double) actual, 0.5);
	}

	@Test
	void linearShapNeedsBinomialCoefficients() throws Exception {
		int[] threeClasses = new int[ExplanationData.ROWS];
		for (int row = 0; row < threeClasses.length; row++)
			threeClasses[row] = (int) DATA.x[row][0] / 4;
		LogisticRegressionModel multinomial = new LogisticRegressionImpl().createModel(DATA.x, threeClasses);

		// Linear SHAP accepts only binomial logistic coefficients, so both the three-class model
		// and ridge fail with INPUT_DATA_INVALID.
		for (ExplainableModel model : new ExplainableModel[] { multinomial, ridge }) {
			InputDataException error = assertThrows(InputDataException.class,
					() -> EXPLAIN.shapImportance(model, DATA.x, threeClasses));
			assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INVALID.ordinal(), error.getErrorCode());
		}
	}

	@Test
	void individualExplanationsReportFailuresAsOneError() {
		ArrayList<String> tooFewNames = new ArrayList<>(List.of("driver"));

		// One name for two columns is reported as a single ZMLException with code 500.
		ZMLException error = assertThrows(ZMLException.class,
				() -> EXPLAIN.individualConditionalExplanations(ridge, tooFewNames, DATA.x, true));
		assertEquals(500, error.getErrorCode());
	}

	private static double mean(Map<String, Object> pdp, int driver) {
		// Partial dependence keys are the value's double string, so driver 4 is looked up as
		// "4.0".
		return (Double) object(pdp, "driver").get(driver + ".0");
	}

	/** mae and rmse of a group agree with its actual and predicted arrays, and are small. */
	private static void assertMetricsMatchArrays(Map<String, Object> group) {
		List<?> actual = (List<?>) group.get("actual");
		List<?> predicted = (List<?>) group.get("predicted");
		double absolute = 0, squared = 0;
		for (int row = 0; row < actual.size(); row++) {
			double error = (Double) actual.get(row) - (Double) predicted.get(row);
			absolute += Math.abs(error);
			squared += error * error;
		}
		// mae is the mean absolute error and rmse the square root of the mean squared error, each
		// recomputed here from the group's arrays.
		assertEquals(absolute / actual.size(), Double.parseDouble((String) group.get("mae")), 1e-9);
		assertEquals(Math.sqrt(squared / actual.size()), Double.parseDouble((String) group.get("rmse")), 1e-9);
		assertTrue(Double.parseDouble((String) group.get("mae")) < 0.5);
	}
}
