/*
 * Trains XGBoost classifiers through XGBoostClassificationModel on seeded float rows that carry
 * both a binary label and a three-class label, driven by different features. The binary test
 * predicts, scores, evaluates and then adds boosting rounds with a custom logistic objective and
 * with the built-in one, watching getVersion rise by one per update. The multi-class test sets
 * options through a parameter map and compares softmax with softprob. The last two tests check
 * input errors, DMatrixImpl shape checks and the range and compatibility rules enforced by the
 * params setters.
 */
package zml.lib.classification.xgradientboosting;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.junit.jupiter.api.Test;

import ml.dmlc.xgboost4j.java.IObjective;
import zml.lib.exception.InputDataException;
import zml.lib.exception.InputDataException.InputDataExceptions;
import zml.lib.exception.ParameterException;

class XGBoostClassificationTest {

	// Binary label: feature 1 near 3 for class 1, near 0 for class 0. Three-class label: feature 0
	// near 0, 3 or 6. Feature 2 is noise.
	private static float[][] x = new float[60][];
	private static float[] binary = new float[60];
	private static float[] three = new float[60];
	static {
		// A fixed seed keeps the features, and so the trained boosters, repeatable.
		Random random = new Random(1);
		for (int i = 0; i < x.length; i++) {
			// Both labels come from the same i, so every row carries a binary and a three-class
			// label.
			binary[i] = i % 2;
			three[i] = i % 3;
			// Worked example: i = 5 gives binary 1 and three-class 2, so the row is about (6.x,
			// 3.x, noise): feature 0 tracks the three-class label and feature 1 the binary one.
			x[i] = new float[] { three[i] * 3 + random.nextFloat(), binary[i] * 3 + random.nextFloat(), random.nextFloat() };
		}
	}

	/**
	 * Query 1 is binary class 1 and three-class 1; queries 0 and 2 are binary class 0, and
	 * three-class 0 and 2.
	 */
	private static final float[][] QUERY = { { 0.5f, 0.5f, 0.5f }, { 3.5f, 3.5f, 0.5f }, { 6.5f, 0.5f, 0.5f } };

	/**
	 * classificationPrediction takes double rows, so each float row is widened.
	 */
	private static double[] asDouble(float[] row) {
		double[] values = new double[row.length];
		for (int i = 0; i < row.length; i++)
			values[i] = row[i];
		return values;
	}

	// Logistic loss on the margins xgboost hands over, with the labels held here.
	private static final IObjective LOGISTIC = (margins, matrix) -> {
		// One gradient and one hessian entry per row of margins.
		float[] gradient = new float[margins.length], hessian = new float[margins.length];
		for (int i = 0; i < margins.length; i++) {
			// Binary training has one margin column, and the sigmoid turns it into a probability.
			float p = (float) (1 / (1 + Math.exp(-margins[i][0])));
			// The logistic-loss gradient is p - y, with y taken from the static binary array by
			// row index, so margins must come in the same row order as x.
			gradient[i] = p - binary[i];
			// The floor keeps the hessian positive when p saturates near 0 or 1.
			hessian[i] = Math.max(p * (1 - p), 1e-6f);
		}
		// xgboost expects the gradient list first, then the hessian.
		return List.of(gradient, hessian);
	};

	@Test
	void binaryLogisticPredictsUpdatesAndEvaluates() throws Exception {
		XGBoostClassificationParams params = new XGBoostClassificationParams().setObjective("binary:logistic")
				.setSeed(1).setVerbosity(0);
		// The last argument is the round count; the model then reports 10 as its version.
		XGBoostClassificationModel model = new XGBoostClassificationModel(x, binary, params, 10);
		assertEquals(10, model.getVersion());

		float[][] probability = model.predict(QUERY);
		// binary:logistic returns one probability per row, in column 0.
		assertTrue(probability[0][0] < 0.5 && probability[1][0] > 0.5 && probability[2][0] < 0.5);
		for (int i = 0; i < QUERY.length; i++)
			assertEquals(Math.round(probability[i][0]), model.classificationPrediction(asDouble(QUERY[i])));
		// All three probabilities fall on the correct side of 0.5 for labels 0, 1, 0, giving a
		// score of 1.0.
		assertEquals(1.0, model.getScore(new int[] { 0, 1, 0 }, new float[] { probability[0][0], probability[1][0], probability[2][0] }));

		// The evaluation matrix needs its labels set before evalSet can compute a loss.
		DMatrixImpl train = new DMatrixImpl(x);
		train.setLabels(binary);
		String evaluation = model.evalSet(new DMatrixImpl[] { train }, new String[] { "train" }, 0);
		// The evaluation text must name the set and the logloss metric; the message shows the
		// whole text on failure.
		assertTrue(evaluation.contains("train-logloss"), evaluation);

		// One update with the custom objective adds a single round, so the version goes from 10 to
		// 11.
		model.update(x, LOGISTIC);
		assertEquals(11, model.getVersion());
		float[][] updated = model.predict(QUERY);
		assertTrue(updated[1][0] > probability[1][0] && updated[0][0] < probability[0][0]);
		// the same step with the built-in objective, which reads the labels from the matrix
		model.update(x, binary, 11);
		assertEquals(12, model.getVersion());
		float[][] builtIn = model.predict(QUERY);
		assertTrue(builtIn[1][0] > updated[1][0] && builtIn[0][0] < updated[0][0]);
	}

	@Test
	void multiClassSoftmaxPredictsTheClass() throws Exception {
		// Map.of is immutable, so it is copied into a HashMap, which the put further down needs.
		Map<String, Object> map = new HashMap<>(Map.of("num_class", 3, "verbosity", 0));
		XGBoostClassificationParams params = new XGBoostClassificationParams().setMap(map);
		// With only num_class set, the objective reads back as multi:softmax.
		assertEquals("multi:softmax", params.getObjective());
		XGBoostClassificationModel model = new XGBoostClassificationModel(x, three, params, 10);

		float[][] predictions = model.predict(QUERY);
		// multi:softmax returns the class index itself, as one float per row.
		assertEquals("[[0.0], [1.0], [2.0]]", Arrays.deepToString(predictions));
		assertEquals(2, model.classificationPrediction(asDouble(QUERY[2])));
		assertEquals(10, model.getVersion());
		// multi:softprob gives one probability per class; the most probable class is predicted
		map.put("objective", "multi:softprob");
		// The same params object is reused after setMap with the changed map.
		XGBoostClassificationModel softprob = new XGBoostClassificationModel(x, three, params.setMap(map), 10);
		assertEquals(1, softprob.classificationPrediction(asDouble(QUERY[1])));
	}

	@Test
	void rejectsBadInput() throws Exception {
		XGBoostClassificationParams params = new XGBoostClassificationParams().setObjective("binary:logistic");
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(), assertThrows(InputDataException.class,
				() -> new XGBoostClassificationModel((float[][]) null, binary, params, 5)).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(), assertThrows(InputDataException.class,
				() -> new XGBoostClassificationModel(x, binary, params, 0)).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(), assertThrows(InputDataException.class,
				() -> new XGBoostClassificationModel(x, new float[0], params, 5)).getErrorCode());
		// a row shorter than the first one
		assertEquals(2329, assertThrows(XGBoostClassificationException.class,
				() -> new DMatrixImpl(new float[][] { { 1, 2, 3 }, { 4, 5 } })).getErrorCode());

		// Two rounds are enough for the input checks below.
		XGBoostClassificationModel model = new XGBoostClassificationModel(x, binary, params, 2);
		assertEquals(InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> model.predict(null)).getErrorCode());
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> model.predict(new float[0][])).getErrorCode());
		// evalSet with no matrices is rejected as insufficient.
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(), assertThrows(InputDataException.class,
				() -> model.evalSet(new DMatrixImpl[0], new String[0], 0)).getErrorCode());
	}

	@Test
	void validatesParameters() throws Exception {
		XGBoostClassificationParams params = new XGBoostClassificationParams();
		// Unlike the gradient-boosting parameters, these setters check their range at once and
		// throw ParameterException.
		assertEquals(2347, assertThrows(ParameterException.class, () -> params.setETA(1.5)).getErrorCode());
		assertEquals(2352, assertThrows(ParameterException.class, () -> params.setSubsample(0)).getErrorCode());
		assertEquals(2354, assertThrows(ParameterException.class, () -> params.setColSampleByTree(1.2)).getErrorCode());
		assertEquals(2349, assertThrows(ParameterException.class, () -> params.setMaxDepth(-1)).getErrorCode());
		assertEquals(2344, assertThrows(ParameterException.class, () -> params.setBooster("forest")).getErrorCode());
		assertEquals(2357, assertThrows(ParameterException.class, () -> params.setTreeMethod("gpu")).getErrorCode());
		// An unsupported objective or metric is rejected with the model's own exception type, not
		// ParameterException.
		assertEquals(2395, assertThrows(XGBoostClassificationException.class, () -> params.setObjective("reg:squarederror"))
				.getErrorCode());
		assertEquals(2397, assertThrows(XGBoostClassificationException.class, () -> params.setEvalMetric("f1")).getErrorCode());
		// settings that only apply to another tree method or booster
		params.setTreeMethod("exact").setBooster("gbtree");
		assertEquals(2363, assertThrows(XGBoostClassificationException.class, () -> params.setGrowPolicy("lossguide"))
				.getErrorCode());
		assertEquals(2379, assertThrows(XGBoostClassificationException.class, () -> params.setSampleType("uniform"))
				.getErrorCode());
		// The map keeps eta as a boxed Double, so it equals the autoboxed 0.3.
		assertEquals(0.3, params.setETA(0.3).setSubsample(1).getMap().get("eta"));
		// An empty map counts as insufficient input.
		assertEquals(InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> params.setMap(new HashMap<>())).getErrorCode());
	}
}
