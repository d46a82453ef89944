package zml.lib.classification.xgradientboosting;

import java.util.HashMap;
import java.util.Map;

import ml.dmlc.xgboost4j.java.Booster;
import ml.dmlc.xgboost4j.java.DMatrix;
import ml.dmlc.xgboost4j.java.IEvaluation;
import ml.dmlc.xgboost4j.java.IObjective;
import ml.dmlc.xgboost4j.java.XGBoost;

import smile.math.MathEx;

import zml.lib.exception.InputDataException;
import zml.lib.modelexplainability.ExplainableModel;
import zml.lib.regression.xgradientboosting.XGBoostRegressionException;

/**
 * <pre>
 * The Model built using training data and XGBoostAlgorithms Classification.
 * This class provides a method to predict the class label of targeted values
 * </pre>
 * 
 */
public class XGBoostClassificationModel extends ExplainableModel
{

    /**
     * The trained booster. Every prediction, update and query method forwards to it, so it must be
     * set by one of the public constructors.
     */
    private Booster model                   =  null;
    
    /**
     * Private no-argument constructor. It prevents creating a model that has no booster.
     */
    @SuppressWarnings("unused")
    private XGBoostClassificationModel(){}
    
    
    /**
     * 
     * Create XGBoost Model
     * @param data training data used to build the model
     * @param targets class label of the training data
     * @param params XGBoost parameters
     * @param round XGBoost round number
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public XGBoostClassificationModel(float[][] data,float[] targets,XGBoostClassificationParams params,int round) throws XGBoostClassificationException, InputDataException
    {
    	// A round count of 0 is refused together with null inputs. Negative counts are not checked
    	// here. targets is not checked for null, so a null value fails on the length test below.
    	if(data==null||params==null||round==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        // The targets length is not compared with the row count here. Any mismatch surfaces from
        // the library as code 2313.
        if(data.length==0||targets.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
        
        try
        {
            DMatrixImpl             dmat        =   new DMatrixImpl(data);
            // Labels have to be attached before training, because XGBoost.train reads them from
            // the training matrix.
            dmat.setLabels(targets);
            // The training matrix is registered as the only watch, under the name "train".
            // Evaluation output during training refers to that name.
            Map<String,DMatrixImpl> watches     =   new HashMap<String,DMatrixImpl>();
            watches.put("train",dmat);
            // The two trailing null arguments pass no custom objective and no custom evaluation,
            // so the objective and metric come only from params.getMap().
            model                               =   XGBoost.train(dmat.getMatrix(),params.getMap(),round,getDMatrixWatches(watches),null,null);

        }
        catch(Exception exp)
        {
            // Both constructors use code 2313, so a training failure cannot tell them apart by
            // code.
            throw new XGBoostClassificationException(2313,exp.getMessage());
        }
    }
    
    
    /**
     * 
     * Create XGBoost Model
     * @param input training data matrix with labels
     * @param paramsObj XGBoost parameters
     * @param round XGBoost round number
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public XGBoostClassificationModel(DMatrixImpl input,XGBoostClassificationParams paramsObj,int round) throws XGBoostClassificationException, InputDataException
    {
    	// The caller's matrix must already carry its labels. This constructor does not set them.
    	if(input==null||paramsObj==null||round==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        
        try
        {
            Map<String,DMatrixImpl>     watches     =   new HashMap<String,DMatrixImpl>();
            watches.put("train",input);
            model                               =   XGBoost.train(input.getMatrix(),paramsObj.getMap(),round,getDMatrixWatches(watches),null,null);

        }
        catch(Exception exp)
        {
            throw new XGBoostClassificationException(2313,exp.getMessage());
        }
    }
    
    
    /**
     * <pre>
     * Perform prediction using the XGBoostClassification model built
     * @param data test data for which prediction is performed
     * @return prediction probabilities on data
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public float[][] predict(float[][] data) throws XGBoostClassificationException, InputDataException 
    {
    	if(data==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(data.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    
        // The matrix is built outside the try block, so input conversion errors keep their own
        // code 2329 instead of 2314.
        DMatrixImpl dmat        =   new DMatrixImpl(data);
        float[][] predictions   =   null;
        
        try
        {
            // Returns one row of floats per input row. How many columns there are depends on the
            // objective set in the training params.
            predictions         =   model.predict(dmat.getMatrix());
        }
        catch(Exception exp)
        {
            throw new XGBoostClassificationException(2314,exp.getMessage());
        }
        
        return predictions;
    }
    
    
    /**
     * Predict with data.
     * @param data test dmatrix to predict
     * @param outputMargin Whether output the raw untransformed margin value.
     * @return margin probabilities on data
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public float[][] predict(float[][] data,boolean outputMargin) throws XGBoostClassificationException, InputDataException
    {
    	if(data==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(data.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
        
        try
        {
            // Unlike predict(data), conversion here happens inside the try block. A conversion
            // failure is therefore re-wrapped as 2315.
            DMatrixImpl dmat    =   new DMatrixImpl(data);
            
            return model.predict(dmat.getMatrix(),outputMargin);
            
        }
        catch(Exception exp)
        {
            throw new XGBoostClassificationException(2315,exp.getMessage());
        }
        
    }
    
    /**
     * Predict with data.
     * @param data test dmatrix to predict
     * @param outputMargin Whether output the raw untransformed margin value.
     * @param treeLimit Limit number of trees used for prediction. 
     * @return margin probabilities on data
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public float[][] predict(float[][] data,boolean outputMargin,int treeLimit) throws XGBoostClassificationException, InputDataException
    {	
    	if(data==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(data.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	try
    	{
    		DMatrixImpl dmat    =   new DMatrixImpl(data);
    		// treeLimit is passed through unchanged, and its meaning is decided by the library.
    		return model.predict(dmat.getMatrix(),outputMargin,treeLimit);
    	}
        catch(Exception exp)
        {
        	throw new XGBoostClassificationException(2317,exp.getMessage());
        }
    }


    /**
     * Update (one iteration).
     * @param data training data
     * @param obj customized objective class
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public XGBoostClassificationModel update(float[][] data,IObjective obj) throws XGBoostClassificationException, InputDataException
    {
    	if(data==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(data.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	try
    	{
    		// A fresh matrix without labels is built from the raw data. Setting labels is not
    		// possible through this call.
    		DMatrixImpl dmat    =   new DMatrixImpl(data);
    		model.update(dmat.getMatrix(),obj);
    		return this;
    	}
        catch(Exception exp)
        {
        	throw new XGBoostClassificationException(2318,exp.getMessage());
        }
    }

    
    /**
     * Update (one iteration).
     * @param data training data
     * @param labels class label of the training data
     * @param iter The current iteration number.
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public XGBoostClassificationModel update(float[][] data,float[] labels,int iter) throws XGBoostClassificationException, InputDataException
    {
    	if(data==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(data.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	try
    	{
    		DMatrixImpl dmat    =   new DMatrixImpl(data);
    		// The built-in objectives read the labels from the matrix.
    		dmat.setLabels(labels);
    		// iter is passed to the booster as the current iteration number.
    		model.update(dmat.getMatrix(),iter);
    		return this;
    	}
        catch(Exception exp)
        {
        	throw new XGBoostClassificationException(2319,exp.getMessage());
        }
    }
    
    
    /**
     * Get the version (number of boosting iterations) of the model.
     * @return The version number of the model
     */
    public int getVersion() throws XGBoostClassificationException
    {
    	// The number of boosted rounds, as XGBoost reports it; its errors are wrapped.
    	try
    	{
    		return model.getNumBoostedRound();
    	}
    	catch(Exception exp)
    	{
    		throw new XGBoostClassificationException(2424,exp.getMessage());
    	}
    }


    /**
     * Get value of specific attribute in the model
     * @param key attribute key
     * @return value of attribute
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public String getAttr(String key) throws XGBoostClassificationException, InputDataException
    {
    	if(key==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
    	
    	try
    	{
    		return model.getAttr(key);
    	}
        catch(Exception exp)
        {
        	throw new XGBoostClassificationException(2320,exp.getMessage());
        }
    }


    /**
     * Get the attributes stored in the model
     * @return attributes
     * @throws XGBoostClassificationException 
     */
    public Map<String, String> getAttrs() throws XGBoostClassificationException
    {
    	try
    	{
    		return model.getAttrs();
    	}
        catch(Exception exp)
        {
        	throw new XGBoostClassificationException(2321,exp.getMessage());
        }
    }

    
    /**
     * Evauate series of customized evaluation metrics.
     * @param evalMatrices The matrices to perform the evaluation on.
     * @param evalNames The matrix name of each given matrix. 
     * @param eval customized evaluation function
     * @return The evaluation string.
     * @throws InputDataException 
     * @throws XGBoostClassificationException 
     */
    public String evalSet(DMatrixImpl[] evalMatrices,String[] evalNames,IEvaluation eval) throws XGBoostClassificationException, InputDataException
    {
    	// Only null and empty arrays are rejected. That evalMatrices and evalNames have equal
    	// length is left to the library.
    	if(evalMatrices==null||evalNames==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(evalMatrices.length==0||evalNames.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	try
    	{
    		// Unwrapping keeps the order of the matrices, so evalNames[i] labels evalMatrices[i].
    		DMatrix[] matrices  =   DMatrixImpl.getMatrices(evalMatrices);
    		return model.evalSet(matrices,evalNames,eval);
    	}
        catch(Exception exp)
        {
        	throw new XGBoostClassificationException(2322,exp.getMessage());
        }
    }
    
    
    /**
     * Evauate series of evaluation metrics.
     * @param evalMatrices The matrices to perform the evaluation on.
     * @param evalNames The matrix name of each given matrix. 
     * @param iter The current iteration of the model.
     * @return The evaluation string.
     * @throws InputDataException 
     * @throws XGBoostClassificationException 
     */
    public String evalSet(DMatrixImpl[] evalMatrices,String[] evalNames,int iter) throws XGBoostClassificationException, InputDataException
    {
    	if(evalMatrices==null||evalNames==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(evalMatrices.length==0||evalNames.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	try
    	{
    		DMatrix[] matrices  =   DMatrixImpl.getMatrices(evalMatrices);
    		return model.evalSet(matrices,evalNames,iter);
    	}
        catch(Exception exp)
        {
        	throw new XGBoostClassificationException(2323,exp.getMessage());
        }
    }

 
    /**
     * Get feature score from the trained model.
     * @param featureMap file name storing feature map
     * @return map of feature scores
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public Map<String, Integer> getFeatureScore(String featureMap) throws XGBoostClassificationException, InputDataException
    {
    	if(featureMap==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
    	
    	try
    	{
    		return model.getFeatureScore(featureMap);
    	}
        catch(Exception exp)
        {
        	throw new XGBoostClassificationException(2324,exp.getMessage());
        }
    }


    /**
     * Get feature score from the trained model.
     * @param features feature names array
     * @return map of feature scores
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public Map<String, Integer> getFeatureScore(String[] features) throws XGBoostClassificationException, InputDataException
    {
    	if(features==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(features.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	try
    	{
    		return model.getFeatureScore(features);
    	}
        catch(Exception exp)
        {
        	throw new XGBoostClassificationException(2325,exp.getMessage());
        }
    }
    

    /**
     * Get number of predictors from the trained model.
     * @return Number of predictors
     * @throws XGBoostClassificationException 
     */
    public long getNumFeature() throws XGBoostClassificationException
    {
    	try
    	{
    		return model.getNumFeature();
    	}
        catch(Exception exp)
        {
        	throw new XGBoostClassificationException(2326,exp.getMessage());
        }
    }
    

    /**
     * Get the importance of each feature
     * @see DMLC XGBoost4J API for further information
     * @return The feature score importance
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public Map<String, Double> getScore(String[] featureNames,String importanceType) throws XGBoostClassificationException, InputDataException
    {
    	if(featureNames==null||importanceType==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(featureNames.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	try
    	{
    		return model.getScore(featureNames,importanceType);
    	}
        catch(Exception exp)
        {
        	throw new XGBoostClassificationException(2327,exp.getMessage());
        }
    }
    

    /**
     * Get the importance of each feature
     * @see DMLC XGBoost4J API for further information
     * @return The feature score importance
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public Map<String, Double> getScore(String featureMap,String importanceType) throws XGBoostClassificationException, InputDataException
    {
    	if(featureMap==null||importanceType==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
    	
    	try
    	{
    		return model.getScore(featureMap,importanceType);
    	}
        catch(Exception exp)
        {
        	throw new XGBoostClassificationException(2328,exp.getMessage());
        }
    }
	

	/**
	 * Converts named wrappers to named native matrices. Keys are kept as they are, and a null
	 * wrapper value throws a NullPointerException.
	 */
	private static Map<String, DMatrix> getDMatrixWatches(Map<String, DMatrixImpl> input) throws InputDataException
	{
		if(input==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
    	
		Map<String, DMatrix> ret    =   new HashMap<String, DMatrix>();
		
		input.forEach((key,mat)->ret.put(key, mat.getMatrix()));
		
		return ret;
	}

	
    /**
     * Computes the accuracy score of a prediction.
     * @param truth the ground truth.
     * @param predictions the prediction.
     * @return the accuracy score.
     */
    public double getScore(int[] truth, float[] predictions)
    {
        // Inputs of different lengths are refused with IllegalArgumentException rather than the
        // package's own exceptions. An empty pair of arrays passes this check and then divides 0
        // by 0.
        if(truth.length!=predictions.length)
        {
            throw new IllegalArgumentException(String.format("The vector sizes don't match: %d != %d.", truth.length, predictions.length));
        }
        
        int match   =   0;
        
        for(int i=0;i<truth.length;i++)
        {
            // The prediction is rounded before comparing, as classificationPrediction rounds it:
            // a binary:logistic probability of 0.7 counts as class 1. With truth {1,0,2} and
            // predictions {1.0,0.7,1.9}, two match and the score is 2/3, about 0.667.
            if(truth[i] == Math.round(predictions[i]))
            {
                match++;
            }
        }

        // The cast to double avoids integer division. Without it, 2/3 would give 0.
        return (double)match/truth.length;
    }

	/**
	 * Scores a single sample. The doubles are narrowed to float. A single output column is rounded
	 * to int: the class for multi:softmax, and class 1 for a binary:logistic probability of 0.5 or
	 * more. With one probability per class (multi:softprob) the most probable class is returned.
	 */
	@Override
	public int classificationPrediction(double[] features) throws XGBoostRegressionException, InputDataException, XGBoostClassificationException 
	{
		// a single row holding all features
		float[][] data	=	new float[1][features.length];
		
		for(int eachData=0;eachData<data[0].length;eachData++)
		{
			data[0][eachData]=(float) features[eachData];
		}
		// This goes through predict(data), which builds and checks the one-row matrix.
		float[][] predictions	=	this.predict(data);
		
		if(predictions[0].length==1)
		{
			return Math.round(predictions[0][0]);
		}
		
		// multi:softprob: one probability per class, and the most probable class is returned.
		return MathEx.whichMax(predictions[0]);
	}

	
}
