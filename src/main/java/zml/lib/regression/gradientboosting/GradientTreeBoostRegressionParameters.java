/*
 * Holds the settings for one gradient tree boost regression fit. Each setter stores a value and
 * returns this same object so calls can chain, and the model constructor reads the values back
 * through the getters when it builds the loss and calls the library fit. Fields start at defaults,
 * so an object with no setter called is already complete.
 */
package zml.lib.regression.gradientboosting;

public class GradientTreeBoostRegressionParameters
{
	
	/**
	 * how do you want to create the model
	 * LEASTSQUARES
	 * QUANTILE
	 * LEASTABSOLUTEDEVIATION	(default)
	 * HUBER
	 * 
	 */
	public enum LossFunction
	{
		/**
		 * The model constructor turns each constant into the matching library loss, and reads the
		 * quantile or Huber value only for those two.
		 */
		LEASTSQUARES, QUANTILE, LEASTABSOLUTEDEVIATION, HUBER
	}
	
	// default parameter values
	private int ntrees = 25, maxDepth = 2, maxNodes = 6, nodeSize = 5;
	private double shrinkage = 0.05, subsample = 0.7;
	/**
	 * Both start at 0.0 and are passed unchanged to the library loss when QUANTILE or HUBER is
	 * chosen, so set them before fitting with either loss.
	 */
	private double quantilePercentile = 0.0, huberResiduals = 0.0;
	private LossFunction loss = LossFunction.LEASTABSOLUTEDEVIATION;
	
	
	/**
	 * Setters store values as given, with no range checks.
	 */
	public GradientTreeBoostRegressionParameters setNTrees(int ntrees)
	{
		this.ntrees = ntrees;
		return this;
	}
	
	
	public GradientTreeBoostRegressionParameters setMaxDepth(int depth)
	{
		this.maxDepth = depth;
		return this;
	}
	
	
	public GradientTreeBoostRegressionParameters setMaxNodes(int nodes)
	{
		this.maxNodes = nodes;
		return this;
	}
	
	
	public GradientTreeBoostRegressionParameters setNodeSize(int size)
	{
		this.nodeSize = size;
		return this;
	}
	
	
	public GradientTreeBoostRegressionParameters setShrinkage(double shrinkage)
	{
		this.shrinkage = shrinkage;
		return this;
	}
	
	
	public GradientTreeBoostRegressionParameters setSubsample(double sample)
	{
		this.subsample = sample;
		return this;
	}
	
	
	public GradientTreeBoostRegressionParameters setQuantilePercentile(double quantilePercentile)
	{
		this.quantilePercentile = quantilePercentile;
		return this;
	}
	
	
	public GradientTreeBoostRegressionParameters setHuberResiduals(double huberResiduals)
	{
		this.huberResiduals = huberResiduals;
		return this;
	}
	
	
	public GradientTreeBoostRegressionParameters setLossAlgo(LossFunction loss) throws GradientTreeBoostRegressionException
	{
		// A null argument makes this switch throw NullPointerException, so the current loss is
		// kept.
		switch(loss)
		{
		case LEASTSQUARES:
			this.loss = LossFunction.LEASTSQUARES;
			break;
		case QUANTILE:
			this.loss = LossFunction.QUANTILE;
			break;
		case LEASTABSOLUTEDEVIATION:
			this.loss = LossFunction.LEASTABSOLUTEDEVIATION;
			break;
		case HUBER:
			this.loss = LossFunction.HUBER;
			break;
		default:
			throw new GradientTreeBoostRegressionException(2128, "Loss function not supported by GradientTreeBoostRegression ! \n Given loss function "+loss.toString()+" \n Accepted loss functions :  LEASTSQUARES, QUANTILE, LEASTABSOLUTEDEVIATION, HUBER");
		}
		return this;
	}
	
	
	public int getNTrees()
	{
		return ntrees;
	}
	
	public int getMaxNodes()
	{
		return maxNodes;
	}
	
	public int getMaxDepth()
	{
		return maxDepth;
	}
	
	public int getNodeSize()
	{
		return nodeSize;
	}
	
	
	public double getShrinkage()
	{
		return shrinkage;
	}
	
	
	public double getSubsample()
	{
		return subsample;
	}
	
	
	public LossFunction getLossAlgo()
	{
		return loss;
	}
	
	
	public double getQuantilePercentile()
	{
		return quantilePercentile;
	}
	
	public double getHuberResiduals()
	{
		return huberResiduals;
	}
	
}
