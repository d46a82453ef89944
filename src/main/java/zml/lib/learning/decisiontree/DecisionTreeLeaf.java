/*
 * Holds the predicted value of one tree leaf and the probability attached to that prediction.
 */
package zml.lib.learning.decisiontree;

public class DecisionTreeLeaf {

	private Double target;
	private Double probability;

	/* **************** Getters and Setters ********************************************** */

	protected Double getTarget() {
		return target;
	}

	protected DecisionTreeLeaf setTarget(Double target) {
		this.target = target;
		return this;
	}

	public double getProbability() {
		// Unboxes the stored Double, so setProbability must be called first or a
		// NullPointerException follows.
		return probability;
	}

	public DecisionTreeLeaf setProbability(double probability) {
		this.probability = probability;
		return this;
	}

}
