package zml.lib.modelexplainability;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;

/**
 * Base type whose every method returns 0 or null; subclasses override only the predictions they
 * support, so callers get 0 or null, not an exception, for the rest.
 */
public class ExplainableModel
{
			
	/**
	 * get the regression prediction on simple 1D array of features
	 * 
	 * @param features	test data points array
	 * 
	 * @return	the prediction as double value
	 * 
	 * @throws ZMLException
	 * 
	 */
	public double regressionPrediction(double[] features) throws ZMLException { return 0; }
	
	
	/**
	 * get the regression prediction on 2D array of features
	 * 
	 * @param features	test data points array
	 * 
	 * @return	the predictions in double array
	 * 
	 * @throws InputDataException
	 * @throws ZMLException
	 * 
	 */
	public double[] regressionPrediction(double[][] features) throws InputDataException, ZMLException { return null; }
	
	
	/**
	 * get the classification prediction on simple 1D array of features
	 * 
	 * @param features	test data points array
	 * 
	 * @return	the prediction as int value
	 * 
	 * @throws ZMLException
	 * 
	 */
	public int classificationPrediction(double[] features) throws ZMLException { return 0; }
	
	
	/**
	 * get the classification prediction on 2D array of features
	 * 
	 * @param features	test data points array
	 * 
	 * @return	the predictions in int array
	 * 
	 * @throws ZMLException
	 * 
	 */
	public int[] classificationPrediction(double[][] features) throws ZMLException { return null; }
	
	
	/**
	 * get the prediction probability for classification models
	 * <p>
	 * 
	 * @param features	test data points array
	 * 
	 * @return	the prediction probability in double array for each class
	 * 
	 * @throws ZMLException
	 * 
	 */
	public double[] getPredictionProbability(double[][] features) throws ZMLException { return null; }
	
	
	/**
	 * get the coefficient and intercept for linear models
	 * 
	 * @return	the coefficient and intercept in double array
	 * 
	 * @throws InputDataException
	 * 
	 */
	public double[] getCoefficientAndInterceptForBinomial() throws InputDataException { return null; }
	
	
	/**
	 * get the feature importance for models
	 * <p>
	 * 
	 * @return	the feature importance in double array
	 * 
	 * @throws ZMLException
	 * 
	 */
	public double[] getFeatureImportance() throws ZMLException { return null; }
		

}
