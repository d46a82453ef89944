package zml.lib.learning.randomforest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Random;

import org.junit.jupiter.api.Test;

import zml.lib.exception.ZMLException;

class RandomForestTest {

	/**
	 * Forty rows of { constant 1, informative, noise }: even rows are class 0 with the informative
	 * column in [0, 1), odd rows class 1 with it in [3, 4); the noise is in [0, 10).
	 */
	private static double[][] classFeatures() {
		// Seed 5 fixes the noise column, so the ranking of column 1 over column 2 is the same on
		// every run.
		Random random = new Random(5);
		double[][] features = new double[40][];
		for (int row = 0; row < 40; row++)
			features[row] = new double[] { 1, 3 * (row % 2) + random.nextDouble(), 10 * random.nextDouble() };
		return features;
	}

	/**
	 * The label follows row parity, the same parity that picks the range of column 1.
	 */
	private static double[] classTarget() {
		double[] target = new double[40];
		for (int row = 0; row < 40; row++)
			target[row] = row % 2;
		return target;
	}

	/** One feature 0..39 with target 2x + 1. */
	private static double[][] lineFeatures() {
		double[][] features = new double[40][1];
		for (int row = 0; row < 40; row++)
			features[row][0] = row;
		return features;
	}

	private static double[] lineTarget() {
		double[] target = new double[40];
		for (int row = 0; row < 40; row++)
			target[row] = 2 * row + 1;
		return target;
	}

	@Test
	void classificationForestSeparatesTheClassesAndRanksTheInformativeFeatureFirst() throws Exception {
		RandomForestClassification forest = new RandomForestClassification();
		// The last argument is the number of trees, as the size check shows.
		forest.randomForestBuilder(classFeatures(), classTarget(), 2, 10, 15);
		assertEquals(15, forest.getRandomForest().size());
		// Accuracy is a percentage, and separable data reaches 100.
		assertEquals(100.0, forest.getClassificationAccuracy());

		// The noise values are chosen against the class, so only column 1 can give these labels.
		double[][] query = { { 1, 0.5, 9 }, { 1, 3.5, 1 }, { 1, 0.1, 2 }, { 1, 3.9, 8 } };
		assertArrayEquals(new double[] { 0, 1, 0, 1 }, forest.randomForestQuery(query, forest));
		// The single-row overload returns one label instead of an array.
		assertEquals(1.0, forest.randomForestQuery(new double[] { 1, 3.2, 5 }, forest));

		double[] probability = forest.randomForestPredictedProbability(query, forest);
		for (double eachProbability : probability)
			assertTrue(eachProbability > 0 && eachProbability <= 1, "probability " + eachProbability);
		// A second call gives the same array, so asking for probabilities leaves the forest as it
		// was.
		assertArrayEquals(probability, forest.randomForestPredictedProbability(query, forest));

		// Importance is reported by the caller's column index, the constant column getting 0.
		HashMap<Integer, Double> importance = forest.randomForestFeatureImportance(forest);
		assertEquals(0.0, importance.get(0));
		assertTrue(importance.get(1) > importance.get(2), importance.toString());

		// A value seen in one row leaves column 0 constant in some bootstrap samples; the trees built
		// without it still split column 1 of the forest's rows.
		double[][] flagged = classFeatures();
		// Only row 0 differs in column 0, so bootstraps that leave row 0 out see a constant
		// column.
		flagged[0][0] = 2;
		RandomForest flaggedForest = new RandomForestClassification().randomForestBuilder(flagged, classTarget(), 2, 10, 15);
		// Column 0 can separate one row at most, so it stays well below column 1.
		assertTrue(flaggedForest.randomForestFeatureImportance(flaggedForest).get(0) < 0.2);

		// Built again, the forest holds only its new trees and computes their probabilities.
		forest.randomForestBuilder(classFeatures(), classTarget(), 2, 10, 5);
		assertEquals(5, forest.getRandomForest().size());
		forest.randomForestPredictedProbability(query, forest);
	}

	@Test
	void regressionForestPredictionsFollowTheTarget() throws Exception {
		RandomForestRegression forest = new RandomForestRegression();
		// The two-argument builder makes 25 trees.
		forest.randomForestBuilder(lineFeatures(), lineTarget());
		assertEquals(25, forest.getRandomForest().size());

		// Queries fall halfway between training rows. 2 * 5.5 + 1 = 12, 2 * 20.5 + 1 = 42 and 2 *
		// 33.5 + 1 = 68; the tolerance of 5 leaves room for the trees' step functions.
		double[] predictions = forest.randomForestQuery(new double[][] { { 5.5 }, { 20.5 }, { 33.5 } }, forest);
		assertEquals(12.0, predictions[0], 5.0);
		assertEquals(42.0, predictions[1], 5.0);
		assertEquals(68.0, predictions[2], 5.0);
		// A single row is scored as the mean of the trees, like a row of a batch.
		assertEquals(predictions[1], forest.randomForestQuery(new double[] { 20.5 }, forest), 1e-9);
	}

	@Test
	void buildersAndQueriesRejectInvalidInput() throws Exception {
		// One or two rows cannot be bootstrapped with a row left out of bag, so no regression tree is formed.
		assertEquals(2918, assertThrows(ZMLException.class,
				() -> new RandomForestRegression().randomForestBuilder(new double[][] { { 1 } }, new double[] { 1 }))
				.getErrorCode());
		// Two rows fail with the same code as one.
		assertEquals(2918, assertThrows(ZMLException.class,
				() -> new RandomForestRegression().randomForestBuilder(new double[][] { { 1 }, { 2 } }, new double[] { 1, 2 }))
				.getErrorCode());
		// A bootstrap that leaves out row 3 has a constant feature and forms no tree; every other tree
		// scores at least 75 on its own rows, and a failed tree does not count as 0.
		RandomForest partial = new RandomForestClassification().randomForestBuilder(new double[][] { { 0 }, { 0 }, { 0 }, { 1 } },
				new double[] { 0, 0, 1, 1 });
		assertTrue(partial.getClassificationAccuracy() >= 75, partial.getRandomForest().size()
				+ " trees, accuracy " + partial.getClassificationAccuracy());
		// Every tree fails on features that are all constant, so no classification forest is formed.
		assertEquals(2918, assertThrows(ZMLException.class, () -> new RandomForestClassification()
				.randomForestBuilder(new double[][] { { 1, 5 }, { 1, 5 }, { 1, 5 }, { 1, 5 } }, new double[] { 0, 1, 0, 1 }))
				.getErrorCode());

		// Both forests are built with the explicit arguments so that each kind can be checked for
		// the calls it rejects.
		RandomForest regression = new RandomForestRegression().randomForestBuilder(lineFeatures(), lineTarget(), 2, 10, 5);
		RandomForest classification = new RandomForestClassification().randomForestBuilder(classFeatures(), classTarget(), 2, 10, 5);
		// A regression forest has no feature importance (code 2928) and no class probabilities
		// (code 2929).
		assertEquals(2928, assertThrows(ZMLException.class, regression::getFeatureImportance).getErrorCode());
		assertEquals(2929, assertThrows(ZMLException.class, () -> regression.getPredictionProbability(lineFeatures())).getErrorCode());
		for (RandomForest forest : new RandomForest[] { regression, classification }) {
			// Four columns match neither forest (1 and 3 columns), and both the batch and the
			// single-row query give 2903.
			assertEquals(2903, assertThrows(ZMLException.class,
					() -> forest.randomForestQuery(new double[][] { { 1, 2, 3, 4 } }, forest)).getErrorCode());
			assertEquals(2903, assertThrows(ZMLException.class,
					() -> forest.randomForestQuery(new double[] { 1, 2, 3, 4 }, forest)).getErrorCode());
		}
	}
}
