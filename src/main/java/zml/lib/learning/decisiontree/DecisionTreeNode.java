/*
 * Base for a split node in a decision tree. It holds the chosen feature index and threshold, the
 * split's score and a map from target value to probability, while subclasses define how a split is
 * scored and how probabilities come from target values.
 */
package zml.lib.learning.decisiontree;

import java.util.HashMap;

import zml.lib.exception.InputDataException;

public abstract class DecisionTreeNode {
	private int featureIndex;
	private double threshold;
	private double qualityOfDecision;
	private HashMap<Double, Double> probability;

	public abstract double qualityOfDecision(double[] parentNode, double[] leftChildNode, double[] rightChildNode) throws InputDataException;

	public abstract HashMap<Double, Double> probability(double[] data);

	protected int getFeatureIndex() {
		return featureIndex;
	}

	/**
	 * Setters return this so calls can chain; setProbability alone returns void.
	 */
	protected DecisionTreeNode setFeatureIndex(int featureIndex) {
		this.featureIndex = featureIndex;
		return this;
	}

	protected double getThreshold() {
		return threshold;
	}

	protected DecisionTreeNode setThreshold(double threshold) {
		this.threshold = threshold;
		return this;
	}

	public double getQualityOfDecision() {
		return qualityOfDecision;
	}

	public DecisionTreeNode setQualityOfDecision(double qualityOfDecision) {
		this.qualityOfDecision = qualityOfDecision;
		return this;
	}

	public HashMap<Double, Double> getProbability() {
		return probability;
	}

	public void setProbability(HashMap<Double, Double> probability) {
		this.probability = probability;
	}
}
