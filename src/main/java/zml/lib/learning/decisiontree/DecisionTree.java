package zml.lib.learning.decisiontree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;

import zml.lib.exception.ParameterException;
import zml.lib.exception.ZMLException;
import zml.lib.modelexplainability.ExplainableModel;
import zml.lib.statistics.BasicStatistics;
import zml.lib.utils.common.MathUtils;
import zml.lib.utils.common.MatrixUtils;
import zml.lib.utils.performance.PerformanceMetrics;

public class DecisionTree extends ExplainableModel {

	public int noOfTrainFeatures; // no of Features in Training
	public double classificationAccuracy = Double.NaN; // classification
														// accuracy for the
														// given training
														// dataset
	public double regressionRMSE = Double.NaN; // root mean squared error for
												// the given training
												// dataset
	public Integer minSamplesSplit; // minimum samples split per node.
	public Integer maxDepth; // Depth of the tree should not exceed this value

	public double[] queryTarget; // target value predicted for the given input
									// query array
	public TreeNode decisionTree; // stores the trained decision tree

	public List<Integer> zeroVarianceFeatureIndices; // stores the list of
														// column indices
														// which have zero
														// variance. This will
														// be used for having
														// validation check
														// while predicting the
														// query input array.

	public TargetType targetType; // This will hold the information about the
									// type of target ie categorical/continuous

	public boolean calculatePredictionProability = false; // This flag will
															// inform us
															// wheteher
															// prediction
															// probability has
															// been calculated
															// or not

	/**
	 * <code>DecisionTree</code> default constructor.
	 */
	public DecisionTree() {

	}

	/**
	 * <code>DecisionTree</code> DecisionTree constructor to train and test the
	 * model. All the other model variables shall be assigned to default values.
	 * 
	 * @param features:training
	 *            features matrix
	 * @param target:expected
	 *            target values
	 * @param targetType:the
	 *            target type of the dataset. refer {@link TargetType}
	 * @throws ZMLException
	 */
	public DecisionTree(double[][] features, double[] target, TargetType targetType) throws ZMLException {

		this(features, target, 2, 100, targetType);

	}

	/**
	 * <code>DecisionTree</code> DecisionTree constructor to train and test the
	 * model
	 * 
	 * @param features:training
	 *            features matrix. Should be a non-null matrix.
	 * @param target:expected
	 *            target values. Should be a non-null value.
	 * @param minSamplesSplit:minimum
	 *            samples split per node. Should be at least 1.
	 * @param maxDepth:Depth
	 *            of the tree should not exceed beyond this value.Should be at
	 *            least 1.
	 * @param targetType:the
	 *            target type of the dataset. refer {@link TargetType}
	 * @throws ZMLException
	 */
	public DecisionTree(double[][] features, double[] target, Integer minSamplesSplit, Integer maxDepth,
			TargetType targetType) throws ZMLException {

		// preliminary validations for minSamplesSplit and maxDepth
		if (minSamplesSplit == null) {
			minSamplesSplit = 2;
		}
		if (maxDepth == null) {
			maxDepth = 100;
		}
		if (minSamplesSplit < 1) {
			throw new ParameterException(2900, "minSamplesSplit must be greater than 1");
		}
		if (maxDepth < 1) {
			throw new ParameterException(2901, "maxDepth must be greater than 1 ");
		}

		noOfTrainFeatures = features[0].length;
		this.minSamplesSplit = minSamplesSplit;
		this.maxDepth = maxDepth;

		List<Integer> zeroVarianceFeatureIndices = new ArrayList<Integer>();
		for (int eachFeature = 0; eachFeature < noOfTrainFeatures; eachFeature++) {
			if ((new BasicStatistics(MatrixUtils.getColumn(features, eachFeature)).getStandardDeviation() == 0.0)) {
				zeroVarianceFeatureIndices.add(eachFeature);
			}
		}
		if (zeroVarianceFeatureIndices.size() == features[0].length)
			throw new ZMLException(2902,
					"All training features are of zero variance, hence Decision Tree cannot be formed");
		this.zeroVarianceFeatureIndices = zeroVarianceFeatureIndices;
		double[][] featuresCopy;
		if (!this.zeroVarianceFeatureIndices.isEmpty()) {
			featuresCopy = MatrixUtils.removeColumns(zeroVarianceFeatureIndices, features);
		} else {
			featuresCopy = features;
		}
		this.targetType = targetType;
		this.decisionTree = dTreeBuilder(featuresCopy, target, minSamplesSplit, maxDepth, targetType);
		double[] trainingQuery = queryWOCheck(decisionTree, targetType, featuresCopy);
		if (targetType.equals(TargetType.ORDINAL)) {
			this.classificationAccuracy = classificationAccuracyPercentage(target, trainingQuery);
		} else
			this.regressionRMSE = PerformanceMetrics.rmse(target, trainingQuery);

	}

	/**
	 * <code>DecisionTree</code> DecisionTree constructor. This will also do the
	 * query prediction. The output of the prediction is available in member
	 * field {@link #queryTarget}
	 * 
	 * @param trainingfeatures:training
	 *            features matrix
	 * @param target:expected
	 *            target values
	 * @param targetType:the
	 *            target type of the dataset. refer {@link TargetType}
	 * @param queryFeatures:An
	 *            array of feaures on which predictions has to be done
	 * @throws ZMLException
	 */
	public DecisionTree(double[][] trainingfeatures, double[] target, TargetType targetType, double[][] queryFeatures)
			throws ZMLException {
		this(trainingfeatures, target, 2, 100, targetType, queryFeatures);

	}

	/**
	 * <code>DecisionTree</code> DecisionTree constructor. This will also do the
	 * query prediction. The output of the prediction is available in member
	 * field {@link #queryTarget}
	 * 
	 * @param trainingfeatures:training
	 *            features matrix. Should be a non-null matrix.
	 * @param target:expected
	 *            target values. Should be a non-null value.
	 * @param minimumSamplesSplit:minimum
	 *            samples split per node.
	 * @param maxDepth:Depth
	 *            of the tree should not exceed beyond this value.Should be at
	 *            least 1.
	 * @param targetType:the
	 *            target type of the dataset. refer {@link TargetType}
	 * @param queryFeatures:An
	 *            array of feaures on which predictions has to be done
	 * @throws ZMLException
	 */
	public DecisionTree(double[][] trainingfeatures, double[] target, Integer minimumSamplesSplit, Integer maxDepth,
			TargetType targetType, double[][] queryFeatures) throws ZMLException {
		this(trainingfeatures, target, minimumSamplesSplit, maxDepth, targetType);
		this.query(queryFeatures);
	}

	public TreeNode dTreeBuilder(double features[][], double[] target, int minSamplesSplit, int maxDepth,
			TargetType targetType) throws ZMLException {

		int depth = 0;

		return buildTree(features, target, minSamplesSplit, maxDepth, this.decisionTree, targetType, depth);
	}

	/**
	 * For a Given features,target,minimumSamplesSplit ,maxDepth ,node,
	 * targetType and depth returns the Tree
	 * 
	 * @param features:2D
	 *            feature matrix
	 * @param target:array
	 *            of target values
	 * @param minimumSamplesSplit:minimum
	 *            samples split per node.
	 * @param maxDepth:Depth
	 *            of the tree should not exceed beyond this value
	 * @param decisionTree:parent
	 *            tree node
	 * @param targetType:the
	 *            target type of the dataset. refer {@link TargetType}
	 * @param depth:Depth
	 *            to be assigned
	 * @throws ZMLException
	 */
	protected TreeNode buildTree(double[][] features, double[] target, int minimumSamplesSplit, int maxDepth,
			TreeNode decisionTree, TargetType targetType, int depth) throws ZMLException {
		// Creating Node based on ordinal before building the tree
		DecisionTreeNode node = targetType.equals(TargetType.ORDINAL) ? new OrdinalNode() : new ContinuousNode();
		decisionTree = new TreeNode(node);

		// dataSize = length of target
		int dataSize = target.length;
		int noOfFeatures = features[0].length;

		// A node splits only while it holds at least minimumSamplesSplit rows and depth has not
		// passed maxDepth. Depth runs from 0 up to maxDepth, so the tree can be maxDepth+1 levels
		// deep. Otherwise control falls through to the leaf code below.
		if (dataSize >= minimumSamplesSplit && depth <= maxDepth) {

			// defining a bestQualityOfDecision initial value as either -1 for
			// Ordinal or -infinity for Continuous
			Double bestQualityOfDecision;

			if (targetType.equals(TargetType.ORDINAL)) {

				// The ordinal start value is -1. The continuous start value is -infinity, so any
				// finite variance reduction, even a negative one, counts as an improvement and is
				// recorded.
				bestQualityOfDecision = -1.0;
			} else {
				bestQualityOfDecision = Double.NEGATIVE_INFINITY;
			}

			// assigning qualityofDecision as same as bestQualityDecision
			node.setQualityOfDecision(bestQualityOfDecision);

			// Number of sampled features
			noOfFeatures = features[0].length;
			dataSize = target.length;
			// The feature sample size is sqrt(feature count), truncated. For example, 10 features
			// give 3 and 3 features give 1.
			int sampledFeatureSize = (int) Math.sqrt(noOfFeatures);

			// Defining an array for sampled Feature Indices
			int[] sampledFeatureIndices;

			// Selecting sampledFeatureIndices array differently based on depth
			if (depth == 0) {
				// if there is no splits then depth is 0,that is,level 0 then
				// Selects the feature with minimum standard deviation among all
				// features if there are more than 1 features else it selects
				// the first(~ only) feature as the sampled feature to maintain
				// uniformity.
				if (noOfFeatures > 1) {
					// variance =list for storing each features standard
					// deviation values
					List<Double> variance = new ArrayList<Double>();

					// calculating standard deviation for all the features
					for (int eachFeature = 0; eachFeature < noOfFeatures; eachFeature++) {

						variance.add(new BasicStatistics(MatrixUtils.getColumn(features, eachFeature))
								.getStandardDeviation());
					}
					// The root considers only one feature, the first column with the lowest
					// standard deviation. indexOf returns the earliest index on ties.
					sampledFeatureIndices = new int[] { variance.indexOf(Collections.min(variance)) };
				} else
					sampledFeatureIndices = new int[] { 0 };
			} else {
				// with sqrt(features) selects sampled feature indices randomly
				// and eliminates duplicates
				Random random = new Random(); // This is to generate Random
												// values
				sampledFeatureIndices = random.ints(0, noOfFeatures).distinct().limit(sampledFeatureSize).boxed()
						.collect(Collectors.toList()).stream().mapToInt(Integer::intValue).toArray();

			}

			double[][] dataframeLeft = null;
			double[][] dataframeRight = null;

			// For every feature index
			for (int eachFeatureIndex : sampledFeatureIndices) {

				// storing values of that feature in a array
				double[] currentFeature = MatrixUtils.getColumn(features, eachFeatureIndex);

				// storing a copy of current Feature
				double[] copyOfCurrentFeature = Arrays.copyOf(currentFeature, currentFeature.length);

				// getting copy of current Feature Length
				int copyOfCurrentFeatureLength = copyOfCurrentFeature.length;

				// sorting an array of that feature values
				Arrays.sort(currentFeature);

				// array of Unique elements present in that feature/
				// removes repetition of value and stores only uniques
				double[] uniqueElementsinFeature = Arrays.stream(currentFeature).distinct().toArray();

				// for every distinct value in the feature
				for (double threshold : uniqueElementsinFeature) {

					// 2 lists created to store values of
					// Target variables & indices
					List<Double> leftTargetElements = new ArrayList<Double>();
					List<Integer> leftIndices = new ArrayList<Integer>();
					List<Double> rightTargetElements = new ArrayList<Double>();
					List<Integer> rightIndices = new ArrayList<Integer>();

					double[] targetLeft = null;
					double[] targetRight = null;

					// splitting into 2 subsets
					for (int eachElement = 0; eachElement < copyOfCurrentFeatureLength; eachElement++) {

						// Rows at or below the threshold go left. eachQuery routes queries by the
						// same rule, so these comparisons must stay in step.
						if (copyOfCurrentFeature[eachElement] <= threshold) {
							leftTargetElements.add(target[eachElement]);
							leftIndices.add(eachElement);
						} else {
							rightTargetElements.add(target[eachElement]);
							rightIndices.add(eachElement);
						}

					}
					// calculating the quality Of Decision Only if both Left and
					// Right child are not empty sets
					if ((rightTargetElements.size() > 0) & (leftTargetElements.size() > 0)) {

						// Storing the childrens of the tree
						targetLeft = leftTargetElements.stream().mapToDouble(Double::doubleValue).toArray();
						targetRight = rightTargetElements.stream().mapToDouble(Double::doubleValue).toArray();

						// calculating the quality of decision for the spilt
						double qualityOfDecision = node.qualityOfDecision(target, targetLeft, targetRight);
						// qualityOfDecision values only larger than best
						// quality of decision is taken
						if (qualityOfDecision > bestQualityOfDecision) {
							// assigning the values of threshold , featureIndex
							// ,bestQualityDecision as values of qualDoD for
							// successive splits
							node.setThreshold(threshold).setFeatureIndex(eachFeatureIndex)
									.setQualityOfDecision(qualityOfDecision).setProbability(node.probability(target));
							bestQualityOfDecision = qualityOfDecision;
							// calculate and assign the child values of winning
							// feature,threshold & quality of split values
							double[][] dataframe = MatrixUtils.prependColumn(features, target);
							dataframeLeft = MatrixUtils.getSubmatrix(dataframe, leftIndices);
							dataframeRight = MatrixUtils.getSubmatrix(dataframe, rightIndices);

						}
					}

				}
			}

			// if qualityOfDecision is nonZero then the recursive function is
			// called for the two children and those children act like a single
			// tree again for further splits
			if (node.getQualityOfDecision() > 0) {

				// Pre-increment passes depth+1 to the left subtree. depth now holds that value, so
				// the right call receives the same level.
				TreeNode leftSubTree = buildTree(MatrixUtils.getSubMatrix(1, dataframeLeft[0].length - 1, dataframeLeft),
						MatrixUtils.getColumn(dataframeLeft, 0), minimumSamplesSplit, maxDepth, decisionTree, targetType,
						++depth);

				// The left child must be added first. Both querying and probability code read
				// getFirstChild as the left branch and getLastChild as the right.
				decisionTree.add(leftSubTree);

				TreeNode rightSubTree = buildTree(
						MatrixUtils.getSubMatrix(1, dataframeRight[0].length - 1, dataframeRight),
						MatrixUtils.getColumn(dataframeRight, 0), minimumSamplesSplit, maxDepth, decisionTree,
						targetType, depth);

				decisionTree.add(rightSubTree);

				return decisionTree;
			}

		}
		double leafValue = 0.0;

		// for ordinal the mode of target will be taken as the leaf node value
		// for continuous the mean of target values will be taken as the leaf
		// node value
		if (targetType.equals(TargetType.ORDINAL)) {
			leafValue = MathUtils.mode(target);

		} else
			leafValue = new BasicStatistics(target).getMean();

		DecisionTreeLeaf leafNode = new DecisionTreeLeaf();

		leafNode.setTarget(leafValue);

		TreeNode currentLeaf = new TreeNode(leafNode);
		// The leaf is attached to the TreeNode created at the top of this call, and that parent is
		// then discarded because currentLeaf is returned. The caller attaches the returned leaf
		// again through add.
		decisionTree.add(currentLeaf);

		return currentLeaf;

	}

	/**
	 * If a decision tree has been created and the tree has been trained, then
	 * this method can be called to get the feature importance. The values will
	 * be calculated based information gain.
	 * 
	 * @return A <code>HashMap</code> containing key as the feature index and
	 *         value the information gain value obtained for that feature
	 * 
	 */
	public HashMap<Integer, Double> getDTreeFeatureImportance() throws ZMLException {
		// The tree's feature indices count only the columns kept after zero-variance removal, so
		// they are mapped back to the original column indices; removed columns get 0.
		HashMap<Integer, Double> keptFeatureImportance = getFeatureImportance(this.decisionTree, this.targetType,
				this.noOfTrainFeatures - this.zeroVarianceFeatureIndices.size());
		HashMap<Integer, Double> featureImportance = new HashMap<Integer, Double>();
		int eachIndex = 0;
		for (int eachFeatureIndex = 0; eachFeatureIndex < noOfTrainFeatures; eachFeatureIndex++) {
			featureImportance.put(eachFeatureIndex, zeroVarianceFeatureIndices.contains(eachFeatureIndex) ? 0.0
					: keptFeatureImportance.get(eachIndex++));
		}
		return featureImportance;
	}

	/**
	 * This method will calculate the feature importance based on information
	 * gain values for a given independent decision tree
	 * 
	 * @param decisionTree
	 *            :The decision tree for which the feature importance needs to
	 *            be calculated
	 * @param targetType
	 *            : Type of target for which the decision tree is created.
	 * @param featureSize
	 *            : Size of features
	 * 
	 * @return A <code>HashMap</code> containing key as the feature index and
	 *         value the information gain value obtained for that feature
	 * @throws ZMLException
	 */
	public HashMap<Integer, Double> getFeatureImportance(TreeNode decisionTree, TargetType targetType, int featureSize)
			throws ZMLException {
		if (targetType.equals(TargetType.ORDINAL)) {

			HashMap<Integer, Double> featureInformationGain = new HashMap<Integer, Double>();
			// intialize map with all feature values as 0
			for (int eachFeatureIndex = 0; eachFeatureIndex < featureSize; eachFeatureIndex++) {
				// Every feature index is pre-filled with 0.0, so features that never split still
				// appear. calculateFeatureImportance can then add to the existing value without a
				// null check.
				featureInformationGain.put(eachFeatureIndex, 0.0);
			}
			// based on the decision tree built, the map values for features
			// contributing to the trees will be updated by information gain
			// values.
			calculateFeatureImportance(decisionTree, featureInformationGain);
			return featureInformationGain;
		} else {
			throw new ZMLException(2928, "Feature importance is not applicable for regression ");
		}

	}

	/**
	 * This is a private method which acts as a recursive method to update the
	 * information gain
	 * 
	 * @param node
	 *            : TreeNode for which information gain needs to be updated
	 * @param infoGainMap
	 *            : HashMap containing feature index and information gain
	 * @throws ZMLException
	 */
	private void calculateFeatureImportance(TreeNode node, HashMap<Integer, Double> infoGainMap) throws ZMLException {
		if (!node.isLeaf()) {
			OrdinalNode currentNode = (OrdinalNode) node.getUserObject();
			int featureIndex = currentNode.getFeatureIndex();
			// update information gain of the feature to happen at the current
			// node
			infoGainMap.put(featureIndex,
					infoGainMap.get(featureIndex) + currentNode.getQualityOfDecision());
			calculateFeatureImportance(node.getFirstChild(), infoGainMap);
			calculateFeatureImportance(node.getLastChild(), infoGainMap);
		}
	}

	/**
	 * This method renumbers the split feature indices from <code>node</code>
	 * down, which count only the columns kept after zero-variance removal, to
	 * the columns of the training matrix. A random forest calls it on each tree
	 * it keeps, as it queries its trees with rows of its own training width;
	 * this object's queries, which drop the removed columns first, no longer
	 * fit the tree afterwards. With removed columns [1], index 1 becomes 2.
	 * 
	 * @param node
	 *            : TreeNode from which the feature indices are renumbered
	 */
	public void restoreFeatureIndices(TreeNode node) {
		if (!node.isLeaf()) {
			DecisionTreeNode currentNode = (DecisionTreeNode) node.getUserObject();
			for (int eachZeroVarianceIndex : zeroVarianceFeatureIndices) {
				if (eachZeroVarianceIndex <= currentNode.getFeatureIndex()) {
					currentNode.setFeatureIndex(currentNode.getFeatureIndex() + 1);
				}
			}
			restoreFeatureIndices(node.getFirstChild());
			restoreFeatureIndices(node.getLastChild());
		}
	}

	/**
	 * This method will calculate the prediction probability based on the the
	 * decision tree based on the number of votes of the target variables for
	 * the node
	 * 
	 * @param decisionTree
	 *            :The decision tree for which the prediction probability needs
	 *            to be calculated
	 * @param targetType
	 *            :Type of target for which the decision tree is created.
	 * @throws ZMLException
	 */
	private void setPredictionProbability(TreeNode decisionTree, TargetType targetType) throws ZMLException {
		if (targetType.equals(TargetType.ORDINAL)) {
			calculatePredictedProbability(decisionTree);
		} else {
			throw new ZMLException(2929, "Predicition proability is not applicable for regression ");
		}

	}

	/**
	 * This is a private method which acts as a recursive method to calculate
	 * the prediction probability based on the the decision tree based on the
	 * number of votes of the target variables for the node
	 * 
	 * @param node:
	 *            TreeNode for which Prediction probability needs to be updated
	 * @throws ZMLException
	 */
	private void calculatePredictedProbability(TreeNode node) throws ZMLException {

		if (node.isLeaf()) {
			// A leaf's counts come from its parent split node's probability map. Its value is
			// divided by the leaf's depth in the tree (getLevel), so a leaf at level 2 halves the
			// accumulated value.
			OrdinalNode ordinalNode = (OrdinalNode) node.getParentNode().getUserObject();
			// get the count of values
			HashMap<Double, Double> map = ordinalNode.getProbability();
			DecisionTreeLeaf leaf = (DecisionTreeLeaf) node.getUserObject();
			// assigns the leaf probability(number of votes for the decision
			// taken for that leaf) as the probability value
			double proability = map.get(leaf.getTarget());
			// This is not normalised over classes, so the result is not guaranteed to lie between
			// 0 and 1.
			proability = proability / node.getLevel();
			leaf.setProbability(proability);

		} else if (node.getParentNode() == null) {
			// For root note there is no parent. So initially it picks the
			// child.
			// check left
			calculatePredictedProbability(node.getFirstChild());
			// check right
			calculatePredictedProbability(node.getLastChild());
		} else {
			// get the parent and current node to take values
			OrdinalNode parentNode = (OrdinalNode) node.getParentNode().getUserObject();
			OrdinalNode currentNode = (OrdinalNode) node.getUserObject();

			HashMap<Double, Double> currentNodeMap = currentNode.getProbability();
			HashMap<Double, Double> parentNodeMap = parentNode.getProbability();
			// calculate the count of values for different target
			for (Map.Entry<Double, Double> eachHashmapKey : currentNodeMap.entrySet()) {
				// Each parent's values are added into the child's map. Processing runs top-down,
				// so a node's map ends up holding the total along its path from the root's
				// children. The map is changed in place, so running this twice would add the
				// values twice.
				currentNodeMap.put(eachHashmapKey.getKey(),
						eachHashmapKey.getValue() + parentNodeMap.get(eachHashmapKey.getKey()));
			}

			currentNode.setProbability(currentNodeMap);

			// check left
			if (node.children() != null) {
				calculatePredictedProbability(node.getFirstChild());
				// check right
				calculatePredictedProbability(node.getLastChild());
			}

		}

	}

	/**
	 * This method predict the target value for a set of query input examples
	 * 
	 * @param features
	 *            : Input data matrix for which target has to be predicted
	 * @return An array of predicted target values for a given input query
	 *         feature
	 * @throws ZMLException
	 */
	public double[] query(double[][] features) throws ZMLException {

		// throws ZMLException if the length of column of test feature does not
		// match with the test feature
		if (features != null) {
			// The query must have the original column count. The zero-variance columns are dropped
			// after this check, exactly as in training.
			if (noOfTrainFeatures != features[0].length)
				throw new ZMLException(2903,
						"Training points number of features does not match with query points features");

			double[][] copyOfQueryFeatures;

			// Checks if the training matrix has zero variance features,
			// if yes then it removes the corresponding columns for the
			// query input array
			if (!zeroVarianceFeatureIndices.isEmpty()) {
				copyOfQueryFeatures = MatrixUtils.removeColumns(zeroVarianceFeatureIndices, features);
			} else {
				copyOfQueryFeatures = features;
			}

			queryTarget = queryWOCheck(decisionTree, targetType, copyOfQueryFeatures);

			return queryTarget;
		}
		return null;
	}

	/**
	 * This method predict the target value for a single query feature data
	 * point
	 * 
	 * @param dataPoint
	 *            : Input data array for which target has to be predicted
	 * @return The predicted target value for the given input query data point
	 * @throws ZMLException
	 */
	public double query(double[] dataPoint) throws ZMLException {

		// throws ZMLException if the length of column of test feature does not
		// match with the test feature
		if (dataPoint != null) {
			if (noOfTrainFeatures != dataPoint.length)
				throw new ZMLException(2903,
						"Training points number of features does not match with query point features");

			// The data point is compacted to the training column order by skipping the
			// zero-variance indices, which matches the tree's feature indices.
			int sizeOfNewDataPoint = noOfTrainFeatures - zeroVarianceFeatureIndices.size();

			double[] newDataPoint = new double[sizeOfNewDataPoint];
			int eachIndex = 0;

			for (int eachFeatureIndex = 0; eachFeatureIndex < noOfTrainFeatures; eachFeatureIndex++) {

				if (!zeroVarianceFeatureIndices.contains(eachFeatureIndex)) {
					newDataPoint[eachIndex++] = dataPoint[eachFeatureIndex];
				}

			}

			return eachQuery(decisionTree, targetType, newDataPoint);
		}
		return Double.NaN;
	}

	/*
	 * This method is for query without validation check for given query
	 * features and targetType
	 */
	public double[] queryWOCheck(TreeNode tree, TargetType targetType, double[][] features) throws ZMLException {

		// finds the number of set features which is then given to each query
		// method as eachSample
		int featuresSize = features.length;
		double[] queryTarget = new double[featuresSize];
		// for each data point in features, calls eachquery method for
		// predicting the output variable
		for (int eachQuery = 0; eachQuery < featuresSize; eachQuery++) {
			queryTarget[eachQuery] = eachQuery(tree, targetType, features[eachQuery]);
		}
		return queryTarget;

	}

	/*
	 * This method is for query without validation check for a given query data
	 * point and targetType
	 */
	public double queryWOCheck(TreeNode tree, TargetType targetType, double[] feature) throws ZMLException {
		return eachQuery(tree, targetType, feature);
	}

	/*
	 * This method is for taking a sub-element(eachSample) of the query points
	 * as input for non-leaf nodes and recursively finds the returns the target
	 * value of corresponding leaf for each test point in the feature points
	 */
	protected double eachQuery(TreeNode tree, TargetType targetType, double[] eachSample) throws ZMLException {

		if (targetType.equals(TargetType.ORDINAL)) {
			// finds the respective class label of each test data point
			// For leaf returns the label value
			if (tree.isLeaf()) {
				DecisionTreeLeaf currentLeaf = (DecisionTreeLeaf) tree.getUserObject();
				return currentLeaf.getTarget();
			} else {
				OrdinalNode currentNode = (OrdinalNode) tree.getUserObject();

				// feature vector of the testing sample. value of feature at
				// featureIndex
				double featureValue = eachSample[currentNode.getFeatureIndex()];

				// threshold value for the featureindex
				double featureThreshold = currentNode.getThreshold();

				if (featureValue <= featureThreshold) {

					// recursively calls the method by moving to the left child
					// node, or the node with ,id=left
					return eachQuery(tree.getFirstChild(), targetType, eachSample);
				} else if (featureValue > featureThreshold) {

					// recursively calls the method by moving to the right child
					// node, or the node with ,id=right
					return eachQuery(tree.getLastChild(), targetType, eachSample);
				}

			}
		} else {
			// finds the respective target value of each test data point
			// For leaf returns the target value
			if (tree.isLeaf()) {
				DecisionTreeLeaf currentLeaf = (DecisionTreeLeaf) tree.getUserObject();
				return currentLeaf.getTarget();
			} else {
				ContinuousNode currentNode = (ContinuousNode) tree.getUserObject();

				// feature vector of the testing sample. value of feature at
				// featureIndex
				double featureValue = eachSample[currentNode.getFeatureIndex()];

				// threshold value for the featureindex
				double featureThreshold = currentNode.getThreshold();

				if (featureValue <= featureThreshold) {

					// recursively calls the method by moving to the left child
					// node, or the node with ,id=left
					return eachQuery(tree.getFirstChild(), targetType, eachSample);
				} else if (featureValue > featureThreshold) {

					// recursively calls the method by moving to the right child
					// node, or the node with ,id=right
					return eachQuery(tree.getLastChild(), targetType, eachSample);
				}

			}
		}
		// This is reached only when neither comparison holds, which happens for a NaN feature
		// value.
		return Double.NaN;
	}

	/**
	 * This method predict the target probability for a set of query input
	 * examples
	 * 
	 * @param features
	 *            : Input data matrix for which target has to be predicted
	 * @return An array of predicted target Probabilities for a given input
	 *         query feature
	 * @throws ZMLException
	 */
	public double[] getDTreePredictedProbability(double[][] features) throws ZMLException {

		// throws ZMLException if the length of column of test feature does not
		// match with the test feature
		if (features != null) {
			if (noOfTrainFeatures != features[0].length)
				throw new ZMLException(2903,
						"Training points number of features does not match with query points features");

			double[][] copyOfQueryFeatures;

			// Checks if the training matrix has zero variance features,
			// if yes then it removes the corresponding columns for the
			// query input array
			if (!zeroVarianceFeatureIndices.isEmpty()) {
				copyOfQueryFeatures = MatrixUtils.removeColumns(zeroVarianceFeatureIndices, features);
			} else {
				copyOfQueryFeatures = features;
			}

			// The old flag value is captured before the flag is set, so probabilities are computed
			// only on the first call. Later calls reuse the values already stored in the tree.
			boolean calcPredProba = this.calculatePredictionProability;
			if (!this.calculatePredictionProability) {
				this.calculatePredictionProability = true;
			}
			return getPredProbaWOCheck(this.decisionTree, copyOfQueryFeatures, calcPredProba);
		}
		return null;
	}

	/*
	 * This method is for predicting probability without validation check for
	 * given query features
	 */
	public double[] getPredProbaWOCheck(TreeNode tree, double[][] features,
			boolean isAlreadyCalculatedPredictedProba) throws ZMLException {
		// Compute prediction probability
		if (!isAlreadyCalculatedPredictedProba) {
			// A regression tree is refused here with code 2929; a tree without a target type (as
			// the random forest passes) is taken as ordinal. It is also the step that fills the
			// leaf probabilities eachPredProba reads.
			setPredictionProbability(tree, targetType == null ? TargetType.ORDINAL : targetType);
		}
		// finds the number of set features which is then given to each query
		// method as eachSample
		int featuresSize = features.length;
		double[] queryTarget = new double[featuresSize];
		// for each data point in features, calls eachPredProba method for
		// predicting the probability
		for (int eachQuery = 0; eachQuery < featuresSize; eachQuery++) {
			queryTarget[eachQuery] = eachPredProba(tree, features[eachQuery]);
		}
		return queryTarget;

	}

	/*
	 * This method recursively finds the prediction probability of the leaf
	 * reached by a single query sample
	 */
	private double eachPredProba(TreeNode tree, double[] eachSample) throws ZMLException {

		// finds the respective leaf of each test data point
		// For leaf returns the probability value
		if (tree.isLeaf()) {
			DecisionTreeLeaf currentLeaf = (DecisionTreeLeaf) tree.getUserObject();
			return currentLeaf.getProbability();
		} else {
			OrdinalNode currentNode = (OrdinalNode) tree.getUserObject();

			// feature vector of the testing sample. value of feature at
			// featureIndex
			double featureValue = eachSample[currentNode.getFeatureIndex()];

			// threshold value for the featureindex
			double featureThreshold = currentNode.getThreshold();

			if (featureValue <= featureThreshold) {

				// recursively calls the method by moving to the left child
				// node, or the node with ,id=left
				return eachPredProba(tree.getFirstChild(), eachSample);
			} else if (featureValue > featureThreshold) {

				// recursively calls the method by moving to the right child
				// node, or the node with ,id=right
				return eachPredProba(tree.getLastChild(), eachSample);
			}
		}
		// As in eachQuery, a NaN feature value reaches this return.
		return Double.NaN;
	}

	/**
	 * This method computes classification accuracy when <code>groundtruth</code>
	 * as first input <code>predicted</code> as second input and returns
	 * classification accuracy in percentage
	 * 
	 * @param groundtruth:Actual
	 *            target labels
	 * @param predicted:Target
	 *            label predicted by a trained model
	 * @return {@code double} Classification accuracy in percentage
	 * @throws ZMLException
	 */
	public static double classificationAccuracyPercentage(double[] groundTruth, double[] predicted)
			throws ZMLException {
		if (groundTruth != null && predicted != null) {
			if (groundTruth.length == predicted.length) {
				double size = groundTruth.length;
				double count = 0;
				for (int eachValueIterator = 0; eachValueIterator < size; eachValueIterator++) {
					if (groundTruth[eachValueIterator] == predicted[eachValueIterator]) {
						++count;
					}

				}
				// The result is a percentage. For example, 45 matches out of 50 give 90.0. Empty
				// arrays give 0/0, which is NaN.
				return (count / size) * 100;
			} else
				throw new ZMLException(2904, "ground truth and predicted array length is not same ");
		} else
			return Double.NaN;
	}

	@Override
	public double regressionPrediction(double[] features) throws ZMLException {
		return query(features);
	}

	@Override
	public int classificationPrediction(double[] features) throws ZMLException {
		// The predicted class label is cast to int by truncation, so labels are expected to be
		// whole numbers.
		return (int) query(features);
	}

	@Override
	public int[] classificationPrediction(double[][] features) throws ZMLException {
		double[] predictions = query(features);
		int[] classificationPrediction = new int[predictions.length];
		for (int eachValue = 0; eachValue < predictions.length; eachValue++) {
			classificationPrediction[eachValue] = (int) predictions[eachValue];
		}
		return classificationPrediction;
	}

	@Override
	public double[] regressionPrediction(double[][] features) throws ZMLException {
		return query(features);
	}

	@Override
	public double[] getFeatureImportance() throws ZMLException {
		HashMap<Integer, Double> dTreeImportance = getDTreeFeatureImportance();
		Iterator<Integer> keySet = dTreeImportance.keySet().iterator();
		int length = dTreeImportance.size();
		double[] featureImportance = new double[length];
		// The values follow HashMap iteration order over the Integer keys, not a guaranteed index
		// order.
		for (int eachKey = 0; eachKey < length; eachKey++) {
			featureImportance[eachKey] = dTreeImportance.get(keySet.next());
		}

		return featureImportance;
	}

	@Override
	public double[] getPredictionProbability(double[][] features) throws ZMLException {
		return getDTreePredictedProbability(features);
	}

	public int getNoOfTrainFeatures() {
		return noOfTrainFeatures;
	}

	public DecisionTree setNoOfTrainFeatures(int noOfTrainFeatures) {
		this.noOfTrainFeatures = noOfTrainFeatures;
		return this;
	}

	public Integer getMinSamplesSplit() {
		return minSamplesSplit;
	}

	public DecisionTree setMinSamplesSplit(Integer minSamplesSplit) {
		this.minSamplesSplit = minSamplesSplit;
		return this;
	}

	public Integer getMaxDepth() {
		return maxDepth;
	}

	public DecisionTree setMaxDepth(Integer maxDepth) {
		this.maxDepth = maxDepth;
		return this;
	}

	public double getClassificationAccuracy() {
		return classificationAccuracy;
	}

	public DecisionTree setClassificationAccuracy(double classificationAccuracy) {
		this.classificationAccuracy = classificationAccuracy;
		return this;
	}

	public double getRegressionRMSE() {
		return regressionRMSE;
	}

	public DecisionTree setRegressionRMSE(double regressionRMSE) {
		this.regressionRMSE = regressionRMSE;
		return this;
	}

	public double[] getQueryTarget() {
		return queryTarget;
	}

	public DecisionTree setQueryTarget(double[] queryTarget) {
		this.queryTarget = queryTarget;
		return this;
	}

	public TreeNode getDecisionTree() {
		return decisionTree;
	}

	public DecisionTree setDecisionTree(TreeNode decisionTree) {
		this.decisionTree = decisionTree;
		return this;
	}

	public List<Integer> getZeroVarianceFeatureIndices() {
		return zeroVarianceFeatureIndices;
	}

	public DecisionTree setZeroVarianceFeatureIndices(List<Integer> zeroVarianceFeatureIndices) {
		this.zeroVarianceFeatureIndices = zeroVarianceFeatureIndices;
		return this;
	}

	public TargetType getTargetType() {
		return targetType;
	}

	public DecisionTree setTargetType(TargetType targetType) {
		this.targetType = targetType;
		return this;
	}
}
