package zml.lib.regression.gradientboosting;

import java.util.HashMap;
import java.util.Map;

import smile.base.cart.Loss;
import smile.data.DataFrame;
import smile.data.formula.Formula;
import smile.data.type.StructType;
import smile.data.vector.DoubleVector;
import smile.regression.GradientTreeBoost;
import smile.validation.LOOCV;
import smile.validation.RegressionMetrics;
import smile.validation.metric.R2;
import smile.validation.metric.RMSE;

import zml.lib.exception.InputDataException;
import zml.lib.modelexplainability.ExplainableModel;

/**
 * Wraps a Smile GradientTreeBoost fitted on columns named Feature0..FeatureN-1 plus a "target"
 * column; prediction inputs must use the same column count and order.
 */
public class GradientTreeBoostRegressionModel extends ExplainableModel
{

	
	private GradientTreeBoost model = null;
	
	/**
	 * Private no-arg constructor leaves model null, so any instance made this way would throw on
	 * first use.
	 */
	private GradientTreeBoostRegressionModel() {}
	
	
	/**
	 * implementation of gradient tree regression model
	 * 
	 * @param x						feature array
	 * @param y						dependent variable array
	 * @param params				parameter settings
	 * 
	 * @throws GradientTreeBoostRegressionException 
	 * 
	 */
	public GradientTreeBoostRegressionModel(double x[][], double y[], GradientTreeBoostRegressionParameters params) throws GradientTreeBoostRegressionException
	{
		/**
		 * get data in the required format
		 */
		DataFrame df = getDataFrame(x, y, "target");
		
		/**
		 * set the loss function for model creation as given by parameters
		 */
		Loss loss = null;
		// A null loss would throw NullPointerException at this switch; the default branch is
		// reached only if a new enum constant is added without a case here.
		switch(params.getLossAlgo())
		{
		case LEASTSQUARES:
			loss = Loss.ls();											// least sqaures error
			break;
			
		case QUANTILE:
			// Uses the percentile from params as given; its default of 0.0 is passed unchanged
			// unless the caller sets it.
			loss = Loss.quantile(params.getQuantilePercentile());		// quantile regression
			break;
			
		case LEASTABSOLUTEDEVIATION:
			loss = Loss.lad();											// least absolute deviation
			break;
		
		case HUBER:
			// Same as quantile: the default 0.0 is forwarded unless set by the caller.
			loss = Loss.huber(params.getHuberResiduals());				// Huber loss function for regression
			break;
			
		default:
			throw new GradientTreeBoostRegressionException(2128, "Loss function not supported by GradientTreeBoostRegression ! \n Given loss function "+params.getLossAlgo().toString()+" \n Accepted loss functions :  LEASTSQUARES, QUANTILE, LEASTABSOLUTEDEVIATION, HUBER");
		}
		
		/**
		 * create the model with given parameter settings
		 */
		model = GradientTreeBoost.fit(Formula.lhs("target"), df, loss, params.getNTrees(), params.getMaxDepth(), params.getMaxNodes(), params.getNodeSize(), params.getShrinkage(), params.getSubsample());
	}
	
	
	/**
	 * returns the relative importance of the variables in the produced model
	 * <p>
	 * @return	array of the relative importance of variables
	 * 
	 */
	public double[] getImportance()
	{
		return model.importance();
	}
	
	
	/**
	 * get the schema used for the model creation
	 * <p>
	 * @return	schema array
	 * 
	 */
	public StructType getSchema()
	{
		return model.schema();
	}
	
	
	/**
	 * trims the tree model set to a smaller size in case of over fitting.
	 * <p>
	 * This may be more efficient than training a model with fewer trees, 
	 * since the trees in the final model of this method still contains trees not used by the trimmed model.
	 * 
	 * @param ntrees 	the number of trees of the model to trim to.
	 * @return 			the trimmed model.
	 * 
	 */
	public GradientTreeBoostRegressionModel trim(int ntrees)
	{
		// Trims the wrapped model in place and returns this, so earlier references see the trimmed
		// model too.
		model.trim(ntrees);
		return this;
	}
	
	
	/**
	 * apply the model to predict single peice of test datapoint feature
	 * <p>
	 * @param x		test data in double array
	 * @return		double value of prediction
	 * @throws InputDataException 
	 * 
	 */
	public double predict(double x[]) throws InputDataException
	{	
		if (x == null)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "prediction can not be done on null value !");
		}
		else if(x.length == 0)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "prediction can not be done on empty array !");
		}
		
		// Wraps the single row as a one-row matrix so both overloads share one conversion path;
		// e.g. {1.0, 2.0} becomes {{1.0, 2.0}} and the first result is returned.
		double[][] query = new double[1][x.length];
		
		for (int eachQuery = 0 ; eachQuery < x.length ; eachQuery ++)
		{
			query[0][eachQuery] = x[eachQuery];
		}
		
		return predict(query)[0];
	}
	
	
	/**
	 * apply the model to predict multiple peices of test datapoint feature set
	 * <p>
	 * @param x		test data in double array(s)
	 * @return		array of values of predictions
	 * @throws InputDataException 
	 * 
	 */
	public double[] predict(double x[][]) throws InputDataException
	{
		if (x == null)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "prediction can not be done on null value !");
		}
		else if(x.length == 0)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "prediction can not be done on empty array !");
		}
		
		// The frame gets a zero-filled "target" column so its schema matches the training frame;
		// those zeros are never used as predictions.
		DataFrame query = getDataFrameIV(x, "target");
		
		return model.predict(query);
	}
	
	
	/**
	 * test the model while predicting and return the predictions made after each number of trees
	 * <p>
	 * @param x		test data in double array(s)
	 * @return		array of predictions, one row per number of trees; the last row is the full model's
	 * @throws InputDataException 
	 * 
	 */
	public double[][] test(double x[][]) throws InputDataException
	{
		if (x == null)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "test can not be performed on null value !");
		}
		else if(x.length == 0)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "test can not be performed on empty array !");
		}
		
		// Only the feature columns are read; the zero-filled target column just completes the
		// schema, and no original values are returned.
		return model.test(getDataFrameIV(x, "target"));
	}
	
	
	/**
	 * get the RMSE score match between original and predicted values
	 * 
	 * @param truth			original values
	 * @param predictions	predicted values
	 * @return				double value of rmse score
	 * @throws InputDataException 
	 * 
	 */
	public double getRMSE(double truth[], double predictions[]) throws InputDataException
	{
		// Null and empty checks only; differing lengths are left to RMSE.of.
		if (truth == null || predictions == null)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "rmse can not be calculated on null value !");
		}
		else if(truth.length == 0 || predictions.length == 0)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "rmse can not be calculated on empty arrays !");
		}
		
		return RMSE.of(truth, predictions);
	}
	
	
	/**
	 * get the r2 score
	 * 
	 * @param truth			original values
	 * @param predictions	predicted values
	 * @return				double value of r2 score
	 * 
	 */
	public double getR2(double truth[], double predictions[]) throws InputDataException
	{
		// Same checks as getRMSE; length mismatch is left to R2.of.
		if (truth == null || predictions == null)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "r2 can not be calculated on null value !");
		}
		else if(truth.length == 0 || predictions.length == 0)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "r2 can not be calculated on empty arrays !");
		}
		
		return R2.of(truth, predictions);
	}
	
	
	/**
	 * get mean absolute deviation (mean absolute error),  mean squared error,  root mean squared error,  and R2 from LOOCV
	 * LOOCV means Leave-one-out cross-validation
	 * 
	 * @param data 			dataset of feature arrays
	 * @param target		dependent variable array
	 * @return				map of different measures
	 * 
	 */
	public Map<String, Double> getMetrics(double data[][], double target[]) throws InputDataException
	{
		if (data == null)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "mtrics can not be calculated on null value !");
		}
		else if(data.length == 0)
		{
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "metrics can not be calculated on empty array !");
		}
		
		DataFrame df = getDataFrame(data, target, "target");
		
		// Refits with GradientTreeBoost default settings for each left-out row, not with this
		// model's parameters; cost grows with row count times a full fit.
		@SuppressWarnings("unchecked")
		RegressionMetrics metrics = LOOCV.regression(Formula.lhs("target"), df, GradientTreeBoost::fit);
		
		// Keys are fixed strings; callers look values up by these exact names.
		Map<String, Double> ret = new HashMap<String, Double>();
		ret.put("fit time", metrics.fitTime);
		ret.put("mad", metrics.mad);
		ret.put("mse", metrics.mse);
		ret.put("r2", metrics.r2);
		ret.put("rmse", metrics.rmse);
		ret.put("rss", metrics.rss);
		ret.put("score time", metrics.scoreTime);
			
		return ret;
	}
	
	
	/**
	 * utility method to convert the given dataset in the requried DataFrame object
	 * 
	 * @param independentVariables	feature array
	 * @param dependentVariable		dependent variable array
	 * @param target				target variable
	 * @return						converted dataset in DataFrame type
	 * 
	 */
	private DataFrame getDataFrame(double independentVariables[][], double dependentVariable[], String target)
	{
		// Reads the column count from row 0 only; a shorter later row throws
		// ArrayIndexOutOfBoundsException, and a longer one has its extra values dropped.
		DoubleVector vectors[] = new DoubleVector[independentVariables[0].length];
		
		double column[];
		for (int i = 0 ; i < independentVariables[0].length ; i++)
		{
			// Transposes row-major input into one vector per feature column; e.g. rows {1,2},{3,4}
			// give Feature0={1,3}, Feature1={2,4}.
			column = new double[independentVariables.length];
			for (int j = 0 ; j < independentVariables.length ; j++)
			{
				column[j] = independentVariables[j][i];
			}
			vectors[i] = DoubleVector.of("Feature"+i, column);
		}
		
		DataFrame df = DataFrame.of(vectors);
		
		// Target is appended last, after all feature columns, and must have one value per row.
		df = df.merge(DoubleVector.of(target, dependentVariable));
		
		return df;
	}
	
	
	/**
	 * utility method to convert feature data into a DataFrame with a zero-filled target column
	 * 
	 * @param x				feature array
	 * @param target		target variable
	 * @return				converted dataset in DataFrame type
	 * 
	 */
	private DataFrame getDataFrameIV(double x[][], String target)
	{
		// Same transpose as getDataFrame; row 0 sets the column count for all rows.
		DoubleVector vectors[] = new DoubleVector[x[0].length];
		
		double column[];
		for (int i = 0 ; i < x[0].length ; i++)
		{
			column = new double[x.length];
			for (int j = 0 ; j < x.length ; j++)
			{
				column[j] = x[j][i];
			}
			vectors[i] = DoubleVector.of("Feature"+i, column);
		}
		
		DataFrame df = DataFrame.of(vectors);
		
		// Java zero-fills new double arrays, so this target column holds x.length zeros.
		df = df.merge(DoubleVector.of(target, new double[x.length]));
		
		return df;
	}
	
	
	/**
	 * get the regression prediction on simple 1D array of features
	 * 
	 * @param features	test data points array
	 * 
	 * @return	the prediction as double value
	 * 
	 * @throws InputDataException
	 * 
	 */
	@Override
	public double regressionPrediction(double[] features) throws InputDataException
	{
		// Narrows the base class throws clause to InputDataException by delegating to predict.
		return predict(features);
	}
	
	
	/**
	 * get the regression prediction on 2D array of features
	 * 
	 * @param features	test data points array
	 * 
	 * @return	the predictions in double array
	 * 
	 * @throws InputDataException
	 * 
	 */
	@Override
	public double[] regressionPrediction(double[][] features) throws InputDataException
	{
		return predict(features);
	}
	
}
