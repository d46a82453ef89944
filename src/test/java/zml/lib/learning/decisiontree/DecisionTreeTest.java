/*
 * Tests the decision tree in ORDINAL (classification) and CONTINUOUS (regression) modes. It builds
 * trees from small generated data sets and checks predictions, accuracy, RMSE, feature importance,
 * probabilities and error codes. classFeatures and classTarget give one forty-row set, where only
 * the second column separates the classes, to both the classification test and the validation
 * test. Each test builds its own trees, so no state passes between tests.
 */
package zml.lib.learning.decisiontree;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Random;

import org.junit.jupiter.api.Test;

import zml.lib.exception.ParameterException;
import zml.lib.exception.ZMLException;

class DecisionTreeTest {

	/**
	 * Forty rows of { constant 1, informative, noise }: rows 0 to 19 are class 0 with the
	 * informative column in [0, 1), rows 20 to 39 class 1 with it in [3, 4); the noise is in
	 * [0, 10).
	 */
	static double[][] classFeatures() {
		// Seed 7 gives the same rows on every run, which keeps the exact 100 percent accuracy
		// assertion reproducible.
		Random random = new Random(7);
		double[][] features = new double[40][];
		// Class 0 draws from [0, 1) and class 1 from [3, 4), so any threshold between 1 and 3
		// separates them. Column 0 is constant and can never be split.
		for (int row = 0; row < 40; row++)
			features[row] = new double[] { 1, (row < 20 ? 0 : 3) + random.nextDouble(), 10 * random.nextDouble() };
		return features;
	}

	static double[] classTarget() {
		// Rows 0 to 19 keep the array default of 0, so only rows 20 to 39 are set to 1, matching
		// the halves in classFeatures.
		double[] target = new double[40];
		for (int row = 20; row < 40; row++)
			target[row] = 1;
		return target;
	}

	private static int largest(double[] values) {
		// Only a strictly greater value moves the index, so ties go to the earliest index. For
		// example, {0.2, 0.9, 0.9} gives 1.
		int largest = 0;
		for (int index = 1; index < values.length; index++)
			if (values[index] > values[largest])
				largest = index;
		return largest;
	}

	@Test
	void classificationTreeSeparatesTheClassesAndRanksTheInformativeFeatureFirst() throws Exception {
		DecisionTree tree = new DecisionTree(classFeatures(), classTarget(), TargetType.ORDINAL);
		// Accuracy is a percentage, so a perfect fit reads 100.0, not 1.0.
		assertEquals(100.0, tree.getClassificationAccuracy());

		// The informative values 0.5 and 0.1 lie in the class 0 band and 3.5 and 3.9 in the class
		// 1 band, while the noise column takes arbitrary values.
		double[][] query = { { 1, 0.5, 9 }, { 1, 3.5, 1 }, { 1, 0.1, 2 }, { 1, 3.9, 8 } };
		assertArrayEquals(new double[] { 0, 1, 0, 1 }, tree.query(query));
		assertEquals(1.0, tree.query(new double[] { 1, 3.2, 5 }));
		assertArrayEquals(new int[] { 0, 1, 0, 1 }, tree.classificationPrediction(query));

		double[] probability = tree.getPredictionProbability(query);
		for (double eachProbability : probability)
			assertTrue(eachProbability > 0 && eachProbability <= 1, "probability " + eachProbability);

		// Importance is reported by the caller's column index, the constant column getting 0.
		HashMap<Integer, Double> importance = tree.getDTreeFeatureImportance();
		// There is one entry per input column, including the constant one.
		assertEquals(3, importance.size());
		assertEquals(0.0, importance.get(0));
		// The array form of the importances must peak at index 1, the informative column, above
		// the noise column.
		assertEquals(1, largest(tree.getFeatureImportance()));

		// A single leaf takes the most frequent class even when it holds no majority.
		double[][] rows = { { 0 }, { 1 }, { 2 }, { 3 }, { 4 }, { 5 }, { 6 } };
		// The targets hold class 0 three times in seven, which is under half but still the most
		// frequent class. The limit 8 exceeds the seven rows, so no split is made.
		assertEquals(0.0, new DecisionTree(rows, new double[] { 0, 0, 0, 1, 1, 2, 2 }, 8, null, TargetType.ORDINAL).query(new double[] { 3 }));
		// The same counts in a different row order give the same answer, so the choice depends on
		// counts, not on position.
		assertEquals(0.0, new DecisionTree(rows, new double[] { 2, 2, 0, 0, 0, 1, 1 }, 8, null, TargetType.ORDINAL).query(new double[] { 3 }));

		// A split whose children keep the parent's class mix gains nothing, so the root stays a leaf.
		assertEquals(0.0, new DecisionTree(new double[][] { { 0 }, { 0 }, { 1 }, { 1 } }, new double[] { 0, 1, 0, 1 },
				TargetType.ORDINAL).getDTreeFeatureImportance().get(0));
	}

	@Test
	void predictionProbabilitiesAreComputedOnceAndKeptForLaterCalls() throws Exception {
		// Three classes on one feature give leaves below the root's children.
		double[][] features = new double[30][1];
		double[] target = new double[30];
		for (int row = 0; row < 30; row++) {
			features[row][0] = row;
			// Integer division gives class 0 to rows 0 to 9, class 1 to rows 10 to 19 and class 2
			// to rows 20 to 29.
			target[row] = row / 10;
		}
		DecisionTree tree = new DecisionTree(features, target, TargetType.ORDINAL);
		// Separating three bands on one axis takes at least two thresholds, hence a depth of 2 or
		// more.
		assertTrue(tree.getDecisionTree().getDepth() >= 2);
		double[][] query = { { 2 }, { 15 }, { 27 } };
		double[] first = tree.getDTreePredictedProbability(query);
		// The second call must equal the first, so probabilities kept from the first call match a
		// fresh computation.
		assertArrayEquals(first, tree.getDTreePredictedProbability(query));
		for (double eachProbability : first)
			assertTrue(eachProbability > 0 && eachProbability <= 1, "probability " + eachProbability);
	}

	@Test
	void regressionTreePredictionsFollowTheTarget() throws Exception {
		double[][] features = new double[40][1];
		double[] target = new double[40];
		for (int row = 0; row < 40; row++) {
			features[row][0] = row;
			// Every target is distinct, for example row 10 maps to 21.
			target[row] = 2 * row + 1;
		}
		DecisionTree tree = new DecisionTree(features, target, TargetType.CONTINUOUS);
		// An RMSE of 0 with all targets distinct means no leaf averages two different targets.
		assertEquals(0.0, tree.getRegressionRMSE(), 1e-9);
		assertEquals(21.0, tree.query(new double[] { 10 }), 1e-9);
		// Each query sits midway between training rows; 3.5 lies between targets 7 and 9, so a
		// tolerance of 1 around 8 accepts either neighbour.
		double[] predictions = tree.query(new double[][] { { 3.5 }, { 20.5 }, { 36.5 } });
		assertEquals(8.0, predictions[0], 1.0);
		assertEquals(42.0, predictions[1], 1.0);
		assertEquals(74.0, predictions[2], 1.0);

		// With no split allowed past two levels the leaves hold means of neighbouring targets.
		DecisionTree shallow = new DecisionTree(features, target, 2, 1, TargetType.CONTINUOUS);
		assertTrue(shallow.getDecisionTree().getDepth() <= 2);
		double[] coarse = shallow.query(new double[][] { { 0 }, { 20 }, { 39 } });
		// Only the order is checked, because the leaf means depend on where the splits fall.
		assertTrue(coarse[0] < coarse[1] && coarse[1] < coarse[2]);

		// A split needs minSamplesSplit rows, so a larger value leaves a single leaf: the mean.
		assertEquals(40.0, new DecisionTree(features, target, 41, null, TargetType.CONTINUOUS).query(new double[] { 5 }), 1e-9);

		// Importance and probabilities exist only for classification; a CONTINUOUS tree throws
		// 2928 and 2929 respectively.
		ZMLException importance = assertThrows(ZMLException.class, tree::getDTreeFeatureImportance);
		assertEquals(2928, importance.getErrorCode());
		ZMLException probability = assertThrows(ZMLException.class, () -> tree.getDTreePredictedProbability(features));
		assertEquals(2929, probability.getErrorCode());
	}

	@Test
	void builderAndQueriesRejectInvalidInput() throws Exception {
		double[][] features = classFeatures();
		double[] target = classTarget();
		// A zero in the first numeric limit gives 2900, and a zero in the second gives 2901.
		assertEquals(2900, assertThrows(ParameterException.class,
				() -> new DecisionTree(features, target, 0, 5, TargetType.ORDINAL)).getErrorCode());
		assertEquals(2901, assertThrows(ParameterException.class,
				() -> new DecisionTree(features, target, 2, 0, TargetType.ORDINAL)).getErrorCode());
		// Every column is constant, so no split can be found and construction fails with 2902.
		double[][] constant = { { 1, 2 }, { 1, 2 }, { 1, 2 } };
		assertEquals(2902, assertThrows(ZMLException.class,
				() -> new DecisionTree(constant, new double[] { 0, 1, 0 }, TargetType.ORDINAL)).getErrorCode());

		DecisionTree tree = new DecisionTree(features, target, TargetType.ORDINAL);
		// The tree was built on three columns, so two-column queries fail with 2903 in single,
		// batch and probability form.
		assertEquals(2903, assertThrows(ZMLException.class, () -> tree.query(new double[] { 1, 2 })).getErrorCode());
		assertEquals(2903, assertThrows(ZMLException.class, () -> tree.query(new double[][] { { 1, 2 } })).getErrorCode());
		assertEquals(2903, assertThrows(ZMLException.class,
				() -> tree.getDTreePredictedProbability(new double[][] { { 1, 2 } })).getErrorCode());
		assertEquals(2904, assertThrows(ZMLException.class,
				() -> DecisionTree.classificationAccuracyPercentage(new double[2], new double[3])).getErrorCode());
		// One of the two labels matches, so 1 of 2 becomes 50.0 percent.
		assertEquals(50.0, DecisionTree.classificationAccuracyPercentage(new double[] { 0, 1 }, new double[] { 0, 0 }));
	}
}
