/*
 * Fits a regression forest of decision trees on bootstrap samples and answers queries by averaging
 * the trees' continuous outputs. The builder first removes the columns listed by
 * zeroVarianceFeatureIndices. It then builds each tree in parallel on rows drawn with replacement,
 * and scores each tree on the rows its sample left out. Trees whose build throws are dropped. The
 * kept trees, the original column count and the removed column list are stored on this object.
 * Queries read these from the forest passed to them and check the query width against the column
 * count taken before removal.
 */
package zml.lib.learning.randomforest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.stream.IntStream;

import zml.lib.exception.ZMLException;
import zml.lib.learning.decisiontree.DecisionTree;
import zml.lib.learning.decisiontree.TargetType;
import zml.lib.learning.decisiontree.TreeNode;
import zml.lib.utils.common.MathUtils;
import zml.lib.utils.common.MatrixUtils;
import zml.lib.utils.performance.PerformanceMetrics;

public class RandomForestRegression extends RandomForest {

	/**
	 * Uses minSamplesSplit 2, maxDepth 100 and 25 trees.
	 */
	@Override
	public RandomForest randomForestBuilder(double[][] features, double[] target) throws ZMLException {

		return randomForestBuilder(features, target, 2, 100, 25);
	}

	@Override
	public RandomForest randomForestBuilder(double[][] features, double[] target, Integer minSamplesSplit, Integer maxDepth, Integer nTrees) throws ZMLException {

		// Only nTrees gets a default here. minSamplesSplit and maxDepth go to every tree as given,
		// even when null.
		if (nTrees == null)
			nTrees = 25;

		// Records the width before any column is removed, since both query methods check incoming
		// rows against this full width.
		featureSize = features[0].length;

		this.nTrees = nTrees;
		this.minSamplesSplit = minSamplesSplit;
		this.maxDepth = maxDepth;

		TreeNode randomForest[] = new TreeNode[nTrees];

		// The same column list is stored on the forest so that queries can drop the same columns
		// before reaching the trees.
		List<Integer> zeroVarianceFeatureIndices = zeroVarianceFeatureIndices(features);

		double copyOfFeatures[][] = null;

		if (zeroVarianceFeatureIndices != null && !zeroVarianceFeatureIndices.isEmpty())
			copyOfFeatures = MatrixUtils.removeColumns(zeroVarianceFeatureIndices, features);
		else
			copyOfFeatures = features;

		double oobRMSE[] = new double[nTrees];
		double[] trainingPointsRMSE = new double[nTrees];

		// A lambda can capture only an effectively final local, and copyOfFeatures is assigned
		// twice.
		double[][] copyOfFeaturesFinal = copyOfFeatures;

		// Trees run concurrently. Each task writes only its own index in randomForest,
		// trainingPointsRMSE and oobRMSE, so no slot is shared.
		IntStream.range(0, nTrees).parallel().forEach(numTreesBuilt -> {

			try {

				int dataSize = copyOfFeaturesFinal.length;
				int randomIndices[] = randomIndexGenerator(dataSize);

				// Counts how often each row was drawn, and rows with a count of zero become the
				// out-of-bag set. For example, size 5 drawing [0,2,2,4,0] gives counts
				// [2,0,2,0,1], so rows 1 and 3 are out-of-bag.
				int count_of_repition[] = new int[dataSize];

				for (int eachIndexIterator = 0; eachIndexIterator < dataSize; eachIndexIterator++)
					count_of_repition[randomIndices[eachIndexIterator]]++;

				List<Integer> oobIndices = new ArrayList<>();

				for (int oobIndex = 0; oobIndex < dataSize; oobIndex++)
					if (count_of_repition[oobIndex] == 0)
						oobIndices.add(oobIndex);

				double oobFeatures[][] = MatrixUtils.getSubmatrix(copyOfFeaturesFinal, oobIndices);
				double oobTarget[] = getSubArray(target, oobIndices);

				double[][] bootstrappedFeatures = MatrixUtils.getSubMatrix(copyOfFeaturesFinal, randomIndices);
				double[] bootstrappedTarget = getSubArray(target, randomIndices);

				// The out-of-bag rows go in as the tree's query rows, and getQueryTarget later
				// returns its predictions for them in the same order as oobTarget.
				DecisionTree decisionTree = new DecisionTree(bootstrappedFeatures, bootstrappedTarget, minSamplesSplit, maxDepth, TargetType.CONTINUOUS, oobFeatures);

				// The tree dropped the columns constant in its bootstrap sample; its feature indices are
				// renumbered to this forest's columns, which the queries pass.
				decisionTree.restoreFeatureIndices(decisionTree.getDecisionTree());
				randomForest[numTreesBuilt] = decisionTree.getDecisionTree();
				trainingPointsRMSE[numTreesBuilt] = decisionTree.getRegressionRMSE();
				// Out-of-bag RMSE compares the tree's predictions on rows it never trained on with
				// their true targets.
				oobRMSE[numTreesBuilt] = PerformanceMetrics.rmse(oobTarget, decisionTree.getQueryTarget());

			} catch (Exception e) {

			}

		});

		// A tree whose build threw leaves a null slot, and those slots are removed here. A forest
		// built again drops its earlier trees.
		this.randomForest = new ArrayList<TreeNode>();
		Collections.addAll(this.randomForest, randomForest);

		this.randomForest.removeAll(Collections.singleton(null));

		if (this.randomForest.isEmpty() || this.randomForest == null) {
			throw new ZMLException(2918, "Random Forecast Regression cannot be formed");
		}

		// Means over the trees kept; a failed tree's slot holds zero and is not counted.
		regressionRMSE = MathUtils.sum(trainingPointsRMSE) / this.randomForest.size();
		double meanOobRMSE = MathUtils.sum(oobRMSE) / this.randomForest.size();
		// The stored out-of-bag error is 9999 rather than NaN when the averaged value is not a
		// number.
		outOfBagregressionRMSE = Double.isNaN(meanOobRMSE) ? 9999 : meanOobRMSE;

		this.zeroVarianceFeatureIndices = zeroVarianceFeatureIndices;

		return this;

	}
	
	/**
	 * Checks the query width against the pre-removal width, drops the same columns as training,
	 * and then averages the kept trees row by row.
	 */
	@Override
	public double[] randomForestQuery(double[][] queryFeatures, RandomForest randomForest) throws ZMLException {

		List<Integer> zeroVarianceFeatureIndices = randomForest.getZeroVarianceFeatureIndices();
		

		if (randomForest.getFeatureSize() != queryFeatures[0].length)
			throw new ZMLException(2903, "Training points number of features does not match with query points features");

		double copyOfQueryFeatures[][] = null;
		if (zeroVarianceFeatureIndices.isEmpty()) {

			copyOfQueryFeatures = queryFeatures;
		} else {

			copyOfQueryFeatures = MatrixUtils.removeColumns(zeroVarianceFeatureIndices, queryFeatures);

		}

		return randomForestQuery(copyOfQueryFeatures, randomForest.getRandomForest());
	}

	/**
	 * Draws size indices with replacement. A draw is repeated when all indices are equal or all
	 * are distinct, since the second case leaves no out-of-bag rows. For example, size 3 with
	 * [1,1,1] or [2,0,1] is redrawn. Sizes of 2 or less throw, since every draw of them is one of
	 * those two cases.
	 */
	public int[] randomIndexGenerator(int size) throws ZMLException {

		int indices[] = new int[size];
		Random random = new Random();

		if (size > 2) {

			for (int eachRandomIndex = 0; eachRandomIndex < size; eachRandomIndex++) {

				indices[eachRandomIndex] = random.nextInt(size);

			}

			// The draw is accepted only when the number of distinct indices lies strictly between
			// 1 and size. Otherwise the method recurses with a fresh Random until a draw passes.
			int count = (int) Arrays.stream(indices).distinct().count();

			if (count == 1 || count == size)
				indices = randomIndexGenerator(size);

		} else {
			throw new ZMLException(2918, "Samples cannot be sampled as the size of the data is below three");

		}

		return indices;
	}

	/**
	 * Builds one reduced point by copying, in order, each column not in the removed list. For
	 * example, width 4 with removed [1] turns [a,b,c,d] into [a,c,d], and that point is run
	 * through every kept tree.
	 */
	@Override
	public double randomForestQuery(double[] queryFeature, RandomForest randomForest) throws ZMLException {

		List<Integer> zeroVarianceFeatureIndices = randomForest.getZeroVarianceFeatureIndices();
		// Sized by the nTrees setting, while only the kept trees fill it. The sum then covers the
		// filled slots plus zeros, and index counts the filled slots.
		double dTreeQueries[] = new double[randomForest.getnTrees()];
		int index = 0;
		int noOfFeatures = randomForest.getFeatureSize();

		if (noOfFeatures != queryFeature.length)
			throw new ZMLException(2903, "Training points number of features does not match with query point features");

		int sizeOfNewDataPoint = noOfFeatures - zeroVarianceFeatureIndices.size();
		index = 0;
		double newDataPoint[] = new double[sizeOfNewDataPoint];

		int eachIndex = 0;
		for (int eachFeatureIndex = 0; eachFeatureIndex < noOfFeatures; eachFeatureIndex++) {
			if (!zeroVarianceFeatureIndices.contains(eachFeatureIndex))
				newDataPoint[eachIndex++] = queryFeature[eachFeatureIndex];
		}

		DecisionTree decisionTree = new DecisionTree();
		for (TreeNode eachDTree : randomForest.getRandomForest()) {

			dTreeQueries[index] = decisionTree.queryWOCheck(eachDTree, TargetType.CONTINUOUS, newDataPoint);
			index++;

		}

		// Mean of the tree outputs, as for a batch of query rows.
		return MathUtils.sum(dTreeQueries) / index;

	}

	/**
	 * Fills dTreeQueries as tree by row, then transposes it to row by tree so that each row's
	 * outputs can be averaged. For example, with 2 trees giving [1,2,3] and [3,4,5], the rows
	 * average to [2,3,4].
	 */
	private double[] randomForestQuery(double[][] queryFeatures, List<TreeNode> randomForest) throws ZMLException {

		int queryFeaturesSize = queryFeatures.length;
		int nTrees = randomForest.size();
		double[][] dTreeQueries = new double[nTrees][queryFeaturesSize];

		DecisionTree decisionTree = new DecisionTree();
		int index = 0;

		for (TreeNode eachDTree : randomForest) {
			dTreeQueries[index] = decisionTree.queryWOCheck(eachDTree, TargetType.CONTINUOUS, queryFeatures);
			index++;
		}

		dTreeQueries = MatrixUtils.transpose(dTreeQueries);

		double randomForestQuery[] = new double[queryFeaturesSize];
		for (int eachQuery = 0; eachQuery < queryFeaturesSize; eachQuery++) {

			randomForestQuery[eachQuery] = MathUtils.sum(dTreeQueries[eachQuery]) / nTrees;

		}

		return randomForestQuery;
	}

	/**
	 * Regression has no class probabilities, so this always throws.
	 */
	@Override
	public double[] randomForestPredictedProbability(double[][] queryFeatures, RandomForest randomForest) throws ZMLException {

		throw new ZMLException(2929, "Predicition proability is not applicable for regression ");
	}

	/**
	 * This always throws for a regression forest.
	 */
	@Override
	public HashMap<Integer, Double> randomForestFeatureImportance(RandomForest randomForest) throws ZMLException {

		throw new ZMLException(2928, "Feature importance is not applicable for regression ");
	}

}
