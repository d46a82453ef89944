/*
 * Trains a classification forest by bagging. Constant columns are dropped first. Tree builds then
 * run in parallel, each on a class-stratified bootstrap sample, with the rows left out of that
 * sample used as out-of-bag data. The roots that built are stored with mean training and
 * out-of-bag accuracy. Queries check the column count against the training width, remove the same
 * constant columns, run every kept tree and take the mode of the votes, while probability queries
 * average per-tree values. Feature importance sums per-tree importances back onto original column
 * numbers and divides by the tree count.
 */
package zml.lib.learning.randomforest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.IntStream;

import org.apache.commons.lang3.ArrayUtils;

import zml.lib.exception.ZMLException;
import zml.lib.learning.decisiontree.DecisionTree;
import zml.lib.learning.decisiontree.TargetType;
import zml.lib.learning.decisiontree.TreeNode;
import zml.lib.statistics.BasicStatistics;
import zml.lib.utils.common.MathUtils;
import zml.lib.utils.common.MatrixUtils;

public class RandomForestClassification extends RandomForest {
	@Override
	public RandomForest randomForestBuilder(double[][] features, double[] target) throws ZMLException {
		// Defaults: minSamplesSplit 2, maxDepth 100, 25 trees.
		return randomForestBuilder(features, target, 2, 100, 25);
	}

	@Override
	public RandomForest randomForestBuilder(double[][] features, double[] target, Integer minSamplesSplit, Integer maxDepth, Integer nTrees) throws ZMLException {
		// Only nTrees gets a default; a null minSamplesSplit or maxDepth goes to DecisionTree
		// unchanged.
		if (nTrees == null) {
			nTrees = 25;
		}

		// Recorded before constant columns are removed, since queries arrive with the full width.
		this.featureSize = features[0].length;
		this.nTrees = nTrees;
		this.minSamplesSplit = minSamplesSplit;
		this.maxDepth = maxDepth;
		// Each parallel task writes only its own index here and in the two accuracy arrays, so the
		// tasks share no slot.
		TreeNode[] randomForest = new TreeNode[nTrees];

		List<Integer> zeroVarianceFeatureIndices = zeroVarianceFeatureIndices(features);
		features = (zeroVarianceFeatureIndices != null && !zeroVarianceFeatureIndices.isEmpty()) ? MatrixUtils.removeColumns(zeroVarianceFeatureIndices, features) : features;
		// Effectively final alias for the lambda below, since features is reassigned above.
		double[][] copyOfFeatures = features;

		double[] oobAccuracy = new double[nTrees];
		double[] trainingPointsAccuracy = new double[nTrees];

		IntStream.range(0, nTrees).parallel().forEach(numTreesBuilt -> {
			try {
				int[] targetIndexArray = randomSamplingWithReplacement(target);
				// Counts draws per row; rows never drawn are out of bag. Example with 5 rows drawn
				// as {0,0,2,3,3}: the counts are {2,0,1,2,0}, so rows 1 and 4 are out of bag.
				int[] countOfRepetition = new int[target.length];
				for (int eachTargetIndex = 0; eachTargetIndex < target.length; eachTargetIndex++) {
					countOfRepetition[targetIndexArray[eachTargetIndex]] += 1;
				}
				// Shuffling breaks up the class-by-class grouping of the sample; the counts are
				// taken first and do not depend on order.
				ArrayUtils.shuffle(targetIndexArray);

				double[][] oobFeatures;
				double[] oobTarget;
				List<Integer> oobIndices = new ArrayList<Integer>();
				List<Integer> bootstrapIndices = new ArrayList<Integer>();
				for (int eachDataFrame = 0; eachDataFrame < target.length; eachDataFrame++) {
					if (countOfRepetition[eachDataFrame] == 0) {
						oobIndices.add(eachDataFrame);
					}
					bootstrapIndices.add(targetIndexArray[eachDataFrame]);
				}

				// With no left-out rows the tree gets null query features and oobTarget stays
				// null.
				if (oobIndices.isEmpty() || (oobIndices.size() == 0)) {
					oobFeatures = null;
					oobTarget = null;
				} else {
					oobFeatures = MatrixUtils.getSubmatrix(copyOfFeatures, oobIndices);
					oobTarget = getSubArray(target, oobIndices);
				}

				double[][] bootStrappedFeatures = MatrixUtils.getSubmatrix(copyOfFeatures, bootstrapIndices);
				double[] boostrappedTarget = getSubArray(target, bootstrapIndices);
				// The out-of-bag rows go to the tree as query features, and its getQueryTarget
				// result is compared with oobTarget below.
				DecisionTree decisionTree = new DecisionTree(bootStrappedFeatures, boostrappedTarget, minSamplesSplit, maxDepth, TargetType.ORDINAL, oobFeatures);
				// The tree dropped the columns constant in its bootstrap sample; its feature indices are
				// renumbered to this forest's columns, which the queries pass.
				decisionTree.restoreFeatureIndices(decisionTree.getDecisionTree());
				randomForest[numTreesBuilt] = decisionTree.getDecisionTree();
				trainingPointsAccuracy[numTreesBuilt] = decisionTree.getClassificationAccuracy();
				oobAccuracy[numTreesBuilt] = DecisionTree.classificationAccuracyPercentage(oobTarget, decisionTree.getQueryTarget());
			} catch (Exception e) {
			}
		});

		// A tree whose build failed leaves a null slot, and those slots are removed here. A forest
		// built again drops its earlier trees, and the new trees' probabilities are still to compute.
		this.randomForest = new ArrayList<TreeNode>();
		this.calculatePredictedProbabiltiy = false;
		Collections.addAll(this.randomForest, randomForest);
		this.randomForest.removeAll(Collections.singleton(null));
		if (this.randomForest.isEmpty()) {
			throw new ZMLException(2918, "Random Forest Classification cannot be formed");
		}

		// Accuracies are means over the trees kept; a failed tree's slot holds zero and is not counted.
		this.classificationAccuracy = MathUtils.sum(trainingPointsAccuracy) / this.randomForest.size();
		this.outOfBagClassificationAccuracy = MathUtils.sum(oobAccuracy) / this.randomForest.size();
		// Kept in original column numbering, which every query uses to drop the same columns.
		this.zeroVarianceFeatureIndices = zeroVarianceFeatureIndices;

		return this;
	}

	/**
	 * Creates a bootstrapped sample of row indices by sampling with replacement within each class, so every class keeps
	 * its number of instances and the sample has the size of the original dataset.
	 */
	public int[] randomSamplingWithReplacement(double[] array) {

		// distinct keeps first-seen order, and each class's draws fill consecutive slots, so the
		// result is grouped by class. Example: {1,2,1,1} gives three draws from rows {0,2,3} into
		// slots 0 to 2, then one draw of row 1 into slot 3.
		double[] classes = Arrays.stream(array).distinct().toArray();
		int classCount = classes.length;
		int arrayLength = array.length;
		int[] targetIndexArray = new int[arrayLength];

		int index = 0;
		for (int eachClass = 0; eachClass < classCount; eachClass++) {
			ArrayList<Integer> eachClassIndex = new ArrayList<Integer>();
			double eachClassValue = classes[eachClass];
			for (int eachIndex = 0; eachIndex < arrayLength; eachIndex++) {
				if (array[eachIndex] == eachClassValue) {
					eachClassIndex.add(eachIndex);
				}
			}
			int eachClassSize = eachClassIndex.size();
			for (int eachIndices = 0; eachIndices < eachClassSize; eachIndices++) {
				Random random = new Random();
				// nextInt(eachClassSize) picks a position from 0 to size minus 1 in this class's
				// row list; the loop runs only when the class has rows, so the bound is never 0.
				targetIndexArray[index] = eachClassIndex.get(random.nextInt(eachClassSize));
				index++;
			}
		}

		return targetIndexArray;
	}

	@Override
	public double[] randomForestQuery(double[][] queryFeatures, RandomForest randomForest) throws ZMLException {
		double[][] copyOfQueryFeatures;
		List<Integer> zeroVarianceFeatureIndices = randomForest.getZeroVarianceFeatureIndices();

		// Width is read from row 0, so at least one query row is needed.
		if (randomForest.getFeatureSize() != queryFeatures[0].length) {
			throw new ZMLException(2903, "Training points number of features does not match with query points features");
		}

		// Removes the training-time constant columns so query columns line up with the trees'
		// numbering.
		copyOfQueryFeatures = zeroVarianceFeatureIndices.isEmpty() ? queryFeatures : MatrixUtils.removeColumns(zeroVarianceFeatureIndices, queryFeatures);
		return randomForestQuery(copyOfQueryFeatures, randomForest.getRandomForest());
	}

	@Override
	public double randomForestQuery(double[] queryFeature, RandomForest randomForest) throws ZMLException {
		List<Integer> zeroVarianceFeatureIndices = randomForest.getZeroVarianceFeatureIndices();
		// Sized by the trees kept, so a failed tree casts no vote.
		double[] dTreeQueries = new double[randomForest.getRandomForest().size()];
		int index = 0;
		int noOfFeatures = randomForest.getFeatureSize();
		if (noOfFeatures != queryFeature.length) {
			throw new ZMLException(2903, "Training points number of features does not match with query point features");
		}

		// Same column removal, done by hand for one row. Example: 4 features with column 1
		// constant give newDataPoint {q0, q2, q3}.
		int sizeOfNewDataPoint = noOfFeatures - zeroVarianceFeatureIndices.size();
		double[] newDataPoint = new double[sizeOfNewDataPoint];
		int eachIndex = 0;
		for (int eachFeatureIndex = 0; eachFeatureIndex < noOfFeatures; eachFeatureIndex++) {
			if (!zeroVarianceFeatureIndices.contains(eachFeatureIndex)) {
				newDataPoint[eachIndex++] = queryFeature[eachFeatureIndex];
			}
		}
		DecisionTree decisionTree = new DecisionTree();
		for (TreeNode eachDTree : randomForest.getRandomForest()) {
			dTreeQueries[index] = decisionTree.queryWOCheck(eachDTree, TargetType.ORDINAL, newDataPoint);

			index++;
		}

		// Majority vote of the trees' labels.
		return MathUtils.mode(dTreeQueries);
	}

	/**
	 * Takes rows already stripped of constant columns plus the tree list, and returns one voted
	 * label per row.
	 */
	private double[] randomForestQuery(double[][] queryFeatures, List<TreeNode> randomForest) throws ZMLException {
		int queryFeaturesSize = queryFeatures.length;
		int nTrees = randomForest.size();
		// One row per tree and one column per query row; after transposing, each row holds one
		// query's votes.
		double[][] dTreeQueries = new double[nTrees][queryFeaturesSize];

		DecisionTree decisionTree = new DecisionTree();
		int index = 0;
		for (TreeNode eachDTree : randomForest) {
			dTreeQueries[index] = decisionTree.queryWOCheck(eachDTree, TargetType.ORDINAL, queryFeatures);
			index++;
		}

		dTreeQueries = MatrixUtils.transpose(dTreeQueries);
		double[] randomForestQuery = new double[queryFeaturesSize];

		for (int eachQuery = 0; eachQuery < queryFeaturesSize; eachQuery++) {
			randomForestQuery[eachQuery] = MathUtils.mode(dTreeQueries[eachQuery]);
		}
		return randomForestQuery;
	}

	@Override
	public double[] randomForestPredictedProbability(double[][] queryFeatures, RandomForest randomForest) throws ZMLException {
		double[][] copyOfQueryFeatures;
		List<Integer> zeroVarianceFeatureIndices = randomForest.getZeroVarianceFeatureIndices();

		if (randomForest.getFeatureSize() != queryFeatures[0].length) {
			throw new ZMLException(2903, "Training points number of features does not match with query points features");
		}

		copyOfQueryFeatures = zeroVarianceFeatureIndices.isEmpty() ? queryFeatures : MatrixUtils.removeColumns(zeroVarianceFeatureIndices, queryFeatures);
		return randomForestPredictedProbability(copyOfQueryFeatures, randomForest.getRandomForest());
	}

	private double[] randomForestPredictedProbability(double[][] queryFeatures, List<TreeNode> randomForest) throws ZMLException {
		int queryFeaturesSize = queryFeatures.length;
		int nTrees = randomForest.size();
		double[][] dTreeQueries = new double[nTrees][queryFeaturesSize];

		DecisionTree decisionTree = new DecisionTree();
		int index = 0;
		for (TreeNode eachDTree : randomForest) {
			// Every tree in this call receives the same flag: false on the first probability query
			// after a build, true afterwards.
			dTreeQueries[index] = decisionTree.getPredProbaWOCheck(eachDTree, queryFeatures, this.calculatePredictedProbabiltiy);
			index++;
		}
		// Set only after all trees have answered, so later calls pass true.
		this.calculatePredictedProbabiltiy = true;

		dTreeQueries = MatrixUtils.transpose(dTreeQueries);

		double[] predictedProbability = new double[queryFeaturesSize];

		for (int eachQuery = 0; eachQuery < queryFeaturesSize; eachQuery++) {
			// The forest's probability for a row is the plain mean of the trees' values.
			predictedProbability[eachQuery] = new BasicStatistics(dTreeQueries[eachQuery]).getMean();
		}
		return predictedProbability;
	}

	@Override
	public HashMap<Integer, Double> randomForestFeatureImportance(RandomForest randomForest) throws ZMLException {
		// Width before constant columns were dropped, so the map covers every original column.
		int featureSize = randomForest.getFeatureSize();
		int nTrees = randomForest.getRandomForest().size();
		DecisionTree tree = new DecisionTree();

		HashMap<Integer, Double> featureImportanceMap = new HashMap<Integer, Double>();
		for (int eachFeatureIndex = 0; eachFeatureIndex < featureSize; eachFeatureIndex++) {
			// Starting at 0 leaves constant columns in the map with importance 0.
			featureImportanceMap.put(eachFeatureIndex, 0.0);
		}

		// The trees were built without the zero-variance columns, so their feature indices are
		// mapped back to the original column indices.
		int[] keptFeatureIndices = IntStream.range(0, featureSize).filter(eachFeatureIndex -> !randomForest.getZeroVarianceFeatureIndices().contains(eachFeatureIndex)).toArray();
		HashMap<Integer, Double> eachFeatureImpMap;
		for (TreeNode decisionTree : randomForest.getRandomForest()) {
			// Per-tree maps use reduced column numbering from 0 to keptFeatureIndices.length minus
			// 1. Example: featureSize 4 with column 1 constant gives keptFeatureIndices {0,2,3},
			// so tree key 1 adds to column 2.
			eachFeatureImpMap = tree.getFeatureImportance(decisionTree, TargetType.ORDINAL, keptFeatureIndices.length);

			for (Map.Entry<Integer, Double> eachFeatureImp : eachFeatureImpMap.entrySet()) {
				int originalIndex = keptFeatureIndices[eachFeatureImp.getKey()];
				featureImportanceMap.put(originalIndex, featureImportanceMap.get(originalIndex) + eachFeatureImp.getValue());
			}
		}

		for (int eachFeatureIndex = 0; eachFeatureIndex < featureSize; eachFeatureIndex++) {
			// Average of per-tree importances over the trees kept; trees that contribute nothing
			// still count in nTrees.
			featureImportanceMap.put(eachFeatureIndex, featureImportanceMap.get(eachFeatureIndex) / nTrees);
		}
		return featureImportanceMap;
	}
}
