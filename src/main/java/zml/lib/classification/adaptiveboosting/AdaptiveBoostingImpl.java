package zml.lib.classification.adaptiveboosting;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InputDataException.InputDataExceptions;

/**
 * Fluent builder for AdaptiveBoostingModel. Each setter returns this so calls chain; values are
 * not checked here and go to the model unchanged.
 */
public class AdaptiveBoostingImpl
{
	private AdaptiveBoostingModel model;
	/**
	 * Defaults used when no setter is called: 500 trees, depth 20, 6 nodes, leaf size 1.
	 */
	private int ntrees = 500;
	private int maxDepth = 20;
	private int maxNodes = 6;
	private int nodeSize = 1;

	// Builds a model and wraps around the AdaptiveBoostingModel class
	public AdaptiveBoostingModel createModel(int[][] independentVariables, int[] dependentVariable) throws
			InputDataException
	{
		// Only null is rejected here; an empty feature array passes on and fails inside the model
		// when it reads the first row.
		if (independentVariables == null || dependentVariable == null)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null or empty !");

		// Every call trains a fresh model with the current settings and replaces the one held
		// before.
		model = new AdaptiveBoostingModel(independentVariables, dependentVariable, ntrees, maxDepth, maxNodes, nodeSize); 
		return model;
	}

	/**
	 * Sets the mumber of trees parameter of model.
	 * @param ntrees		Number of trees.
	 */
	public AdaptiveBoostingImpl setNTrees(int ntrees)
	{
		this.ntrees = ntrees;
		return this;
	}

	/**
	 * Sets the maximum tree-depth allowed.
	 * @param maxDepth		Maximum depth.
	 */
	public AdaptiveBoostingImpl setMaxDepth(int maxDepth)
	{
		this.maxDepth = maxDepth;
		return this;
	}

	/**
	 * Sets maximum number of nodes allowed in a tree.
	 * @param maxNodes		Maximum number of nodes. 
	 */
	public AdaptiveBoostingImpl setMaxNodes(int maxNodes)
	{
		this.maxNodes = maxNodes;
		return this;
	}

	/**
	 * Sets minimum number of samples individually required at a leaf node.
	 * @param nodeSize		Minimum number of samples.
	 */
	public AdaptiveBoostingImpl setNodeSize(int nodeSize)
	{
		this.nodeSize = nodeSize;
		return this;
	}

	/**
	 * Returns the number of trees.
	 * @return 			Number of trees.
	 */
	public int getNTrees()
	{
		return ntrees;
	}

	/**
	 * Returns the maximum depth allowed.
	 * @return			Maximum depth allowed.
	 */
	public int getMaxDepth()
	{
		return maxDepth;
	}

	/**
	 * Returns the maximum number of nodes allowed in a tree.
	 * @return			Number of nodes in a tree is returned.
	 */
	public int getMaxNodes()
	{
		return maxNodes;
	}

	/**
	 * Returns the minimum number of samples required at individual 
	 * leaf nodes.
	 * @return		Minimum number of samples.
	 */
	public int getNodeSize()
	{
		return nodeSize;
	}

}
