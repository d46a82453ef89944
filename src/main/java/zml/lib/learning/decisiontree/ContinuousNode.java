/*
 * Scores a split of continuous targets by how much it lowers variance; the tree builder keeps the
 * split with the highest score.
 */
package zml.lib.learning.decisiontree;

import java.util.HashMap;

import zml.lib.exception.InputDataException;
import zml.lib.statistics.BasicStatistics;

public class ContinuousNode extends DecisionTreeNode {

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public double qualityOfDecision(double[] parentNode, double[] leftChildNode, double[] rightChildNode)
			throws InputDataException {
		// Each child's variance is weighted by (childLength - 1) / (parentLength - 1), so a parent
		// of 5 values split into 2 and 3 gives weights 1/4 and 2/4.
		return new BasicStatistics(parentNode).getVariance()
				- (((double) (leftChildNode.length - 1) / (parentNode.length - 1))
						* new BasicStatistics(leftChildNode).getVariance()
						+ ((double) (rightChildNode.length - 1) / (parentNode.length - 1))
								* new BasicStatistics(rightChildNode).getVariance());
	}

	/**
	 * Always returns null
	 * 
	 */
	@Override
	public HashMap<Double, Double> probability(double[] parentNodeTarget) {
		return null;
	}

}
