package zml.lib.regression.gradientboosting;

import zml.lib.exception.InputDataException;

/**
 * implementation of gradient tree regression
 * 
 *
 */
public class GradientTreeBoostRegressionImpl 
{

	/**
	 * Holds the last model built, replaced on each successful createModel call.
	 */
	private GradientTreeBoostRegressionModel model = null;
	
	
	/**
	 * create model of gradient tree regression
	 * 
	 * @param x						feature array
	 * @param y						dependent variable array
	 * @param params				parameter settings
	 * 
	 * @return						prediction model
	 * 
	 * @throws InputDataException
	 * @throws GradientTreeBoostRegressionException 
	 * 
	 */
	public GradientTreeBoostRegressionModel createModel(double x[][], double y[], GradientTreeBoostRegressionParameters params) throws InputDataException, GradientTreeBoostRegressionException
	{
		// Checks run in order null, then empty, then row count mismatch, so a null array never
		// reaches the length checks.
		if (x == null || y == null || params == null)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
		}
		else if (x.length == 0 || y.length == 0)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "inputs can not be empty ! ");
		}
		else if (x.length != y.length)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE, "dimensions of input are not compatible with each other ! ");
		}
		else
		{
			model = new GradientTreeBoostRegressionModel(x, y, params);
			return model;	
		}
	}

}
