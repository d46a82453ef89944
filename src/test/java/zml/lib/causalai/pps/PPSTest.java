/*
 * Tests the predictive power score between columns of a mixed numerical and categorical table,
 * read as getPPS(feature, target). A column should score high against a target it determines and
 * low against noise, with regression or classification chosen by the target's type. The special
 * cases all score zero: a constant feature, an ID-like target, and a most-frequent-class baseline
 * the tree cannot beat. Invalid data, column lists and settings raise the listed error codes.
 */
package zml.lib.causalai.pps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Random;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;

class PPSTest {

	/**
	 * Sixty rows of { x in [0, 10), x squared, numerical noise, x < 5 as -1 or 0, categorical noise
	 * 0 or 1 }; columns 0 to 2 are numerical and 3 and 4 categorical.
	 */
	private static double[][] data() {
		Random random = new Random(11);
		double[][] data = new double[60][];
		for (int row = 0; row < 60; row++) {
			double x = 10 * random.nextDouble();
			data[row] = new double[] { x, x * x, random.nextDouble(), x < 5 ? -1 : 0, random.nextInt(2) };
		}
		return data;
	}

	private static final int[] NUMERICAL = { 0, 1, 2 };
	private static final int[] CATEGORICAL = { 3, 4 };

	@Test
	void numericalTargetScoresNearOneFromItsDeterminantAndNearZeroFromNoise() throws Exception {
		PPSResult result = new PPS(data(), NUMERICAL, CATEGORICAL).compute(true);
		assertTrue(result.getPPS(0, 1) > 0.75, "x predicting x squared: " + result.getPPS(0, 1));
		assertTrue(result.getPPS(2, 1) < 0.3, "noise predicting x squared: " + result.getPPS(2, 1));
		// A column predicting itself scores exactly 1.
		assertEquals(1.0, result.getPPS(1, 1));
		// Explanations are keyed target * nFeatures + feature.
		assertEquals("REGRESSION", result.getExplanation().get(1 * 5 + 0).get("case"));
		// Unnamed columns are called feature plus their one-based index, so column 1 is feature2.
		assertEquals("feature2", result.getExplanation().get(1 * 5 + 0).get("target"));
	}

	@Test
	void categoricalTargetScoresNearOneFromItsDeterminantAndNearZeroFromNoise() throws Exception {
		PPSResult result = new PPS(data(), NUMERICAL, CATEGORICAL).compute(2);
		assertTrue(result.getPPS(0, 3) > 0.8, "x predicting x < 5: " + result.getPPS(0, 3));
		assertTrue(result.getPPS(4, 3) < 0.3, "noise predicting x < 5: " + result.getPPS(4, 3));
		assertEquals("CLASSIFICATION", result.getExplanation().get(3 * 5 + 0).get("case"));
		assertTrue(new PPS(data(), NUMERICAL, CATEGORICAL).compute(false).getPPS(1, 3) > 0.8);
	}

	@Test
	void frequentBaselineIsTheCommonestClassWithoutAStrictMajority() throws Exception {
		// Class 0 holds 12 of 28 rows and classes 1 to 4 hold 4 each. The feature, 0 and 1 in
		// turn, leaves class 0 the commonest on both sides, so the tree always predicts it and
		// does no better than the baseline.
		double[][] data = new double[28][];
		// Rows 0 to 11 get class 0. For the rest, (row - 12) / 4 + 1 gives 1 for rows 12 to 15, 2
		// for 16 to 19, 3 for 20 to 23 and 4 for 24 to 27.
		for (int row = 0; row < 28; row++)
			data[row] = new double[] { row % 2, row < 12 ? 0 : (row - 12) / 4 + 1 };
		PPS pps = new PPS(data, new int[] { 0 }, new int[] { 1 }).setBaselineF1Type(PPS.BaselineF1Type.FREQUENT);
		assertEquals(0.0, pps.compute(false).getPPS(0, 1), 1e-9);
	}

	@Test
	void constantAndIdColumnsScoreZeroAndNaNSamplesAreSkipped() throws Exception {
		double[][] data = new double[40][];
		// Column 0 is NaN in rows 0, 9, 18, 27 and 36, and column 2 is 5 in every row. Column 3,
		// which is categorical, holds a distinct value in every row.
		for (int row = 0; row < 40; row++)
			data[row] = new double[] { row % 9 == 0 ? Double.NaN : row, 3 * row, 5, row };
		PPSResult result = new PPS(data, new String[] { "x", "y", "c", "id" }, new int[] { 0, 1, 2 }, new int[] { 3 })
				.compute(false);
		assertTrue(result.getPPS(0, 1) > 0.6, "x predicting 3x: " + result.getPPS(0, 1));
		// Key 1 * 4 + 2 pairs target y with the constant feature c.
		assertEquals("FEATURE_IS_CONSTANT", result.getExplanation().get(1 * 4 + 2).get("case"));
		assertEquals("TARGET_IS_ID", result.getExplanation().get(3 * 4 + 0).get("case"));
		assertEquals("x", result.getExplanation().get(3 * 4 + 0).get("feature"));
		for (int other = 0; other < 2; other++) {
			assertEquals(0.0, result.getPPS(2, other), "constant feature");
			// The loop covers targets 0 and 1 for the constant feature, and features 0 and 1 for
			// the ID target.
			assertEquals(0.0, result.getPPS(other, 3), "ID target");
		}
	}

	@Test
	void invalidInputAndSettingsAreRejected() throws Exception {
		double[][] data = data();
		assertThrows(InputDataException.class, () -> new PPS(null, NUMERICAL, CATEGORICAL));
		// A single row is rejected, even with both columns listed.
		assertThrows(InputDataException.class, () -> new PPS(new double[][] { { 1, 2 } }, new int[] { 0, 1 }, null));
		assertThrows(InputDataException.class, () -> new PPS(data, null, null));
		assertThrows(InputDataException.class, () -> new PPS(data, new String[] { "a" }, NUMERICAL, CATEGORICAL));
		// Column 4 is in neither list.
		assertEquals(4010, assertThrows(ZMLException.class, () -> new PPS(data, NUMERICAL, new int[] { 3 })).getErrorCode());
		// Index 1 is listed twice.
		assertEquals(4011, assertThrows(ZMLException.class,
				() -> new PPS(data, new int[] { 0, 1, 1 }, CATEGORICAL)).getErrorCode());
		// Index 5 lies past the five columns.
		assertEquals(4012, assertThrows(ZMLException.class,
				() -> new PPS(data, new int[] { 0, 1, 5 }, CATEGORICAL)).getErrorCode());

		PPS pps = new PPS(data, NUMERICAL, CATEGORICAL);
		assertEquals(4016, assertThrows(ZMLException.class, () -> pps.setCrossValidationFolds(1)).getErrorCode());
		// An int argument of 0 and a null pool are both rejected, each with its own code.
		assertEquals(4013, assertThrows(ZMLException.class, () -> pps.compute(0)).getErrorCode());
		assertEquals(4014, assertThrows(ZMLException.class, () -> pps.compute((ThreadPoolExecutor) null)).getErrorCode());
	}
}
