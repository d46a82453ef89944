package zml.lib.classification.gradientboosting;

/**
 * class contain different parameters of the model
 * 
 *
 */
public class GradientBoostingParameters {

	/**
	 * Defaults used when a setter is not called: shrinkage 0.05, subsample 0.7, 25 trees, depth
	 * 20, 6 max nodes, node size 5.
	 */
	private double shrinkage = 5E-2;
	private double subSample = 0.7;
	private int ntrees = 25;
	private int maxDepth = 20;
	/**
	 * The max nodes default of 6 limits tree size more tightly than the max depth default of 20.
	 */
	private int maxNodes = 6;
	private int nodesSize = 5;

	/**
	 * returns ntrees
	 * 
	 * @return ntrees
	 */
	public int getNTrees() {
		return ntrees;
	}

	/**
	 * returns sub sample
	 * 
	 * @return subsample
	 */
	public double getSubSample() {
		return subSample;
	}

	/**
	 * returns max depth
	 * 
	 * @return max depth
	 */
	public int getMaxDepth() {
		return maxDepth;
	}

	/**
	 * returns max nodes
	 * 
	 * @return max nodes
	 */
	public int getMaxNodes() {
		return maxNodes;
	}

	/**
	 * returns nodes size
	 * 
	 * @return nodes size
	 */
	public int getNodesSize() {
		return nodesSize;
	}

	/**
	 * returns shrinkage
	 * 
	 * @return shrinkage
	 */
	public double getShrinkage() {
		return shrinkage;
	}

	/**
	 * sets ntrees value
	 * 
	 * @param ntrees
	 *            int value for ntrees
	 * @return object model
	 */
	public GradientBoostingParameters setNTrees(int ntrees) {
		// Setters return this so calls can be chained; no range is checked here, and bad values
		// surface only when the model is fitted.
		this.ntrees = ntrees;
		return this;
	}

	/**
	 * sets max depth value
	 * 
	 * @param maxDepth
	 *            int value for max depth
	 * @return object model
	 */
	public GradientBoostingParameters setMaxDepth(int maxDepth) {
		this.maxDepth = maxDepth;
		return this;
	}

	/**
	 * sets max nodes value
	 * 
	 * @param maxNodes
	 *            int value for max nodes
	 * @return object model
	 */
	public GradientBoostingParameters setMaxNodes(int maxNodes) {
		this.maxNodes = maxNodes;
		return this;
	}

	/**
	 * sets max nodes size value
	 * 
	 * @param nodesSize
	 *            int value for max nodes size
	 * @return object model
	 */
	public GradientBoostingParameters setNodesSize(int nodesSize) {
		this.nodesSize = nodesSize;
		return this;
	}

	/**
	 * sets shrinkage value
	 * 
	 * @param shrinkage
	 *            double value for shrinkage
	 * @return object model
	 */
	public GradientBoostingParameters setShrinkage(double shrinkage) {
		this.shrinkage = shrinkage;
		return this;
	}

	/**
	 * sets sub sample value
	 * 
	 * @param subSample
	 *            double value for sub sample
	 * @return object model
	 */
	public GradientBoostingParameters setSubSample(double subSample) {
		this.subSample = subSample;
		return this;
	}

}
