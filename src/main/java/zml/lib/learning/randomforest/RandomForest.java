/*
 * Holds the shared state and adapters for random-forest models. Subclasses build the trees and
 * answer queries, while this class maps the ExplainableModel prediction, probability and
 * feature-importance calls onto those abstract methods, passing itself as the forest. Training
 * settings, trained tree roots, columns dropped for zero variance and accuracy figures live in
 * public fields with chaining setters. Queries read featureSize, randomForest and
 * zeroVarianceFeatureIndices, which a builder sets. Helpers find constant columns and gather
 * target values by index.
 */
package zml.lib.learning.randomforest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.learning.decisiontree.TreeNode;
import zml.lib.modelexplainability.ExplainableModel;
import zml.lib.statistics.BasicStatistics;
import zml.lib.utils.common.MatrixUtils;

public abstract class RandomForest extends ExplainableModel {
	/**
	 * Column count of the training features before constant columns are dropped; queries must
	 * match it.
	 */
	public int featureSize;
	public double classificationAccuracy;
	public double regressionRMSE;
	public double outOfBagClassificationAccuracy;
	public double outOfBagregressionRMSE;
	public Integer minSamplesSplit;
	public Integer maxDepth;
	public Integer nTrees;
	/**
	 * Passed to each tree's probability call; the classification subclass sets it false while
	 * building and true after a probability query.
	 */
	public boolean calculatePredictedProbabiltiy = false;
	/**
	 * The classification builder replaces this list on every build.
	 */
	public List<TreeNode> randomForest = new ArrayList<TreeNode>();
	/**
	 * Original column indices found constant at training; queries drop the same columns before
	 * reaching the trees.
	 */
	public List<Integer> zeroVarianceFeatureIndices = new ArrayList<Integer>();

	/**
	 * Settings are boxed Integers; the classification builder replaces only a null nTrees, with
	 * 25.
	 */
	public abstract RandomForest randomForestBuilder(double[][] features, double[] target, Integer minSamplesSplit, Integer maxDepth, Integer nTrees) throws ZMLException;

	public abstract RandomForest randomForestBuilder(double[][] features, double[] target) throws ZMLException;

	public abstract double[] randomForestQuery(double[][] queryFeatures, RandomForest randomForest) throws ZMLException;

	public abstract double randomForestQuery(double[] queryFeature, RandomForest randomForest) throws ZMLException;
	
	public abstract double[] randomForestPredictedProbability(double[][] queryFeatures, RandomForest randomForest) throws ZMLException;

	public abstract HashMap<Integer, Double> randomForestFeatureImportance(RandomForest randomForest) throws ZMLException;

	@Override
	public double regressionPrediction(double[] features) throws ZMLException {
		return randomForestQuery(features, this);
	}

	/**
	 * The forest's vote is a double label; the cast truncates it, so 2.0 becomes 2.
	 */
	@Override
	public int classificationPrediction(double[] features) throws ZMLException {
		return (int) randomForestQuery(features, this);
	}

	@Override
	public int[] classificationPrediction(double[][] features) throws ZMLException {
		// Each prediction is truncated to int the same way as in the single-row version.
		double[] predictions = randomForestQuery(features, this);
		int[] classificationPrediction = new int[predictions.length];
		for (int eachValue = 0; eachValue < predictions.length; eachValue++) {
			classificationPrediction[eachValue] = (int) predictions[eachValue];
		}

		return classificationPrediction;
	}

	@Override
	public double[] regressionPrediction(double[][] features) throws ZMLException {
		return randomForestQuery(features, this);
	}

	@Override
	public double[] getFeatureImportance() throws ZMLException {
		// Values are copied in the map's key iteration order, one array slot per key.
		HashMap<Integer, Double> rfcFeatureImportance = randomForestFeatureImportance(this);
		Iterator<Integer> keySet = rfcFeatureImportance.keySet().iterator();
		int length = rfcFeatureImportance.size();
		double[] featureImportance = new double[length];
		for (int eachKey = 0; eachKey < length; eachKey++) {
			featureImportance[eachKey] = rfcFeatureImportance.get(keySet.next());
		}
		return featureImportance;
	}

	@Override
	public double[] getPredictionProbability(double[][] features) throws ZMLException {
		// Passes this forest, so its stored constant columns and trees are used.
		return randomForestPredictedProbability(features, this);
	}
	
	/**
	 * A column is listed when BasicStatistics reports a standard deviation of exactly 0. The width
	 * comes from row 0, so at least one row is needed. Example: rows [1,5] and [1,7] give [0].
	 */
	public List<Integer> zeroVarianceFeatureIndices(double[][] features) throws InputDataException {
		List<Integer> zeroVarianceFeatureIndices = new ArrayList<Integer>();
		for (int eachFeature = 0; eachFeature < features[0].length; eachFeature++) {
			if (new BasicStatistics(MatrixUtils.getColumn(features, eachFeature)).getStandardDeviation() == 0) {
				zeroVarianceFeatureIndices.add(eachFeature);
			}
		}
		return zeroVarianceFeatureIndices;
	}

	/**
	 * Picks target values in index order; repeated indices repeat values, as bootstrap samples
	 * need. An empty list gives an empty array.
	 */
	protected double[] getSubArray(double[] target, List<Integer> indices) {
		double[] subArray = new double[indices.size()];
		int index = 0;
		for (Integer eachIndex : indices) {
			subArray[index] = target[eachIndex];
			index++;
		}

		return subArray;
	}

	/**
	 * Same gathering for an int index array.
	 */
	protected double[] getSubArray(double[] target, int[] indices) {
		double[] subArray = new double[indices.length];
		int index = 0;
		for (int eachIndex : indices) {
			subArray[index] = target[eachIndex];
			index++;
		}

		return subArray;
	}

	public List<TreeNode> getRandomForest() {
		return randomForest;
	}

	/**
	 * Setters return this for chaining and store the given objects without copying.
	 */
	public RandomForest setRandomForest(List<TreeNode> randomForest) {
		this.randomForest = randomForest;
		return this;
	}

	public List<Integer> getZeroVarianceFeatureIndices() {
		return zeroVarianceFeatureIndices;
	}

	public RandomForest setZeroVarianceFeatureIndices(List<Integer> zeroVarianceFeatureIndices) {
		this.zeroVarianceFeatureIndices = zeroVarianceFeatureIndices;
		return this;
	}

	public double getClassificationAccuracy() {
		return classificationAccuracy;
	}

	public RandomForest setClassificationAccuracy(double classificationAccuracy) {
		this.classificationAccuracy = classificationAccuracy;
		return this;
	}

	public double getRegressionRMSE() {
		return regressionRMSE;
	}

	public RandomForest setRegressionRMSE(double regressionRMSE) {
		this.regressionRMSE = regressionRMSE;
		return this;
	}

	public double getOutOfBagClassificationAccuracy() {
		return outOfBagClassificationAccuracy;
	}

	public RandomForest setOutOfBagClassificationAccuracy(double outOfBagClassificationAccuracy) {
		this.outOfBagClassificationAccuracy = outOfBagClassificationAccuracy;
		return this;
	}

	public double getOutOfBagregressionRMSE() {
		return outOfBagregressionRMSE;
	}

	public RandomForest setOutOfBagregressionRMSE(double outOfBagregressionRMSE) {
		this.outOfBagregressionRMSE = outOfBagregressionRMSE;
		return this;
	}

	public int getFeatureSize() {
		return featureSize;
	}

	public RandomForest setFeatureSize(int featureSize) {
		this.featureSize = featureSize;
		return this;
	}

	public Integer getMinSamplesSplit() {
		return minSamplesSplit;
	}

	public RandomForest setMinSamplesSplit(Integer minSamplesSplit) {
		this.minSamplesSplit = minSamplesSplit;
		return this;
	}

	public Integer getMaxDepth() {
		return maxDepth;
	}

	public RandomForest setMaxDepth(Integer maxDepth) {
		this.maxDepth = maxDepth;
		return this;
	}

	public Integer getnTrees() {
		return nTrees;
	}

	public RandomForest setnTrees(Integer nTrees) {
		this.nTrees = nTrees;
		return this;
	}

	public boolean isCalculatePredictedProbabiltiy() {
		return calculatePredictedProbabiltiy;
	}

	public RandomForest setCalculatePredictedProbabiltiy(boolean calculatePredictedProbabiltiy) {
		this.calculatePredictedProbabiltiy = calculatePredictedProbabiltiy;
		return this;
	}
}
