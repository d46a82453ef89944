package zml.lib.classification.xgradientboosting;

import ml.dmlc.xgboost4j.java.DMatrix;
import ml.dmlc.xgboost4j.java.util.BigDenseMatrix;

import zml.lib.exception.InputDataException;

/**
 * <pre>
 * The interface that represents DMatrix
 * </pre>
 *
 *
 */

public class DMatrixImpl 
{

    /**
     * The wrapped XGBoost matrix. It is replaced by slice(), so callers of getMatrix() must fetch
     * it again after slicing.
     */
    private DMatrix matrix                 =  null;
    
    /**
     * The dense buffer the matrix was built from. It is kept as a field so that it is not dropped
     * while the DMatrix exists.
     */
    private BigDenseMatrix bdm              =  null;
    
    
    /**
     * <pre>
     * Create DMatrix from dense float matrix
     * 
     * @data Data values
     * </pre>
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public DMatrixImpl(float[][] data) throws XGBoostClassificationException, InputDataException
    {

    	// A null or empty array is rejected here, before any native matrix is allocated. The cause
    	// is reported as an InputDataException rather than as a library error.
    	if(data==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(data.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	// Any failure while building the native matrix is wrapped with code 2329. Only the message
    	// is kept; the original exception is not attached as the cause.
    	try
        {
            // The BigDenseMatrix must be filled completely before the DMatrix is built from it.
            this.bdm                =	convertFloatToBDM(data);
            this.matrix             =   new DMatrix(bdm);
        }
        catch(Exception exp)
        {
            throw new XGBoostClassificationException(2329,exp.getMessage());
        }	
    	
    }


    /**
     * Get the feature name of the data matrix.
     * @return feature names
     * @throws XGBoostClassificationException 
     */
    public String[] getFeatureNames() throws XGBoostClassificationException
    {
    	// Every getter wraps library errors in XGBoostClassificationException with its own code,
    	// from 2330 to 2336. This lets the failing call be identified from the code alone.
    	try
    	{
    		return matrix.getFeatureNames();	
    	}
    	catch(Exception exp)
        {
            throw new XGBoostClassificationException(2330,exp.getMessage());
        }
    	
    }


    /**
     * Get the base margin from the DMatrix.
     * @return base margins
     * @throws XGBoostClassificationException 
     */
    public float[] getBaseMargin() throws XGBoostClassificationException
    {
    	try
    	{
    		return matrix.getBaseMargin();	
    	}
    	catch(Exception exp)
        {
            throw new XGBoostClassificationException(2331,exp.getMessage());
        }
    }


    /**
     * Get the feature type of the data matrix.
     * @return feature types
     * @throws XGBoostClassificationException 
     */
    public String[] getFeatureTypes() throws XGBoostClassificationException
    {
    	try
    	{
    		return matrix.getFeatureTypes();	
    	}
    	catch(Exception exp)
        {
            throw new XGBoostClassificationException(2332,exp.getMessage());
        }
    }

    
    /**
     * Get the group sizes of the matrix. Used for pair-wise learning ranking.
     * @return group size
     * @throws XGBoostClassificationException 
     */
    public int[] getGroupSize() throws XGBoostClassificationException
    {
    	try
    	{
    		// The value returned here is what was set through setGroup.
    		return matrix.getGroup();	
    	}
    	catch(Exception exp)
        {
            throw new XGBoostClassificationException(2333,exp.getMessage());
        }
    }


    /**
     * Get the labels of the matrix.
     * @return labels
     * @throws XGBoostClassificationException 
     */
    public float[] getLabels() throws XGBoostClassificationException
    {
    	try
    	{
    		return matrix.getLabel();	
    	}
    	catch(Exception exp)
        {
            throw new XGBoostClassificationException(2334,exp.getMessage());
        }
    	
    }


    /**
     * Get the weight (instance weight) from the matrix.
     * @return weights
     * @throws XGBoostClassificationException 
     */
    public float[] getWeights() throws XGBoostClassificationException
    {
    	try
    	{
    		return matrix.getWeight();
    	}
    	catch(Exception exp)
        {
        	throw new XGBoostClassificationException(2335,exp.getMessage());
        }
    	
    }


    /**
     * Get the row number of this matrix.
     * @return row number
     * @throws XGBoostClassificationException 
     */
    public long getRowNumber() throws XGBoostClassificationException
    {
    	try
    	{
    		// The count is a long because it comes from the native matrix. It reflects any earlier
    		// slice.
    		return matrix.rowNum();	
    	}
    	catch(Exception exp)
        {
            throw new XGBoostClassificationException(2336,exp.getMessage());
       }
    	
    }


    /**
     * Set base margin of this DMatrix
     * @param margins the base margin
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public DMatrixImpl setBaseMargin(float[] margins) throws XGBoostClassificationException, InputDataException
    {
    	// All setters reject null and zero-length arrays before calling the library. An empty
    	// label, weight, margin, name, type or group array therefore never reaches the DMatrix.
    	if(margins==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(margins.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	try
    	{
    		this.matrix.setBaseMargin(margins);
    		// Returns this so that setter calls can be chained. The same wrapper, not a copy, is
    		// modified.
    		return this;
    	}
    	catch(Exception exp)
        {
            throw new XGBoostClassificationException(2337,exp.getMessage());
       }    	
    }


    /**
     * Set feature names of this DMatrix
     * @param names Labels for features
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public DMatrixImpl setFeatureNames(String[] names) throws XGBoostClassificationException, InputDataException
    {
    	if(names==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(names.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	try
    	{
    		this.matrix.setFeatureNames(names);
    		return this;
    	}
        catch(Exception exp)
        {
            throw new XGBoostClassificationException(2338,exp.getMessage());
       }  
    }


    /**
     * Set type of features in this DMatrix
     * @param types strings representing feature types
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public DMatrixImpl setFeatureTypes(String[] types) throws XGBoostClassificationException, InputDataException
    {
    	if(types==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(types.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    
    	try
    	{
    		this.matrix.setFeatureTypes(types);
    		return this;
    	}
        catch(Exception exp)
        {
            throw new XGBoostClassificationException(2339,exp.getMessage());
       }

    	
    }


    /**
     * Set group size of DMatrix (used for ranking)
     * @param group group size
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public DMatrixImpl setGroup(int[] group) throws XGBoostClassificationException, InputDataException
    {
    	if(group==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(group.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	try
    	{
    		this.matrix.setGroup(group);
    		return this;
    	}
        catch(Exception exp)
        {
            throw new XGBoostClassificationException(2340,exp.getMessage());
       }
    	
    }


    /**
     * Set label of DMatrix
     * @param labels labels
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public DMatrixImpl setLabels(float[] labels) throws XGBoostClassificationException, InputDataException
    {
    	if(labels==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(labels.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	try
    	{
    		// Labels are stored on the native matrix. The training constructor of
    		// XGBoostClassificationModel relies on this call happening before train().
    		this.matrix.setLabel(labels);
    		return this;
    	}
        catch(Exception exp)
        {
            throw new XGBoostClassificationException(2341,exp.getMessage());
       }
    	
    }


    /**
     * Set (instance) weights of DMatrix
     * @param weights instance weights
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public DMatrixImpl setWeights(float[] weights) throws XGBoostClassificationException, InputDataException
    {
    	if(weights==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(weights.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    
    	try
    	{
    		this.matrix.setWeight(weights);
    		return this;
    	}
        catch(Exception exp)
        {
            throw new XGBoostClassificationException(2342,exp.getMessage());
       }
    	
    }


    /**
     * 
     * Slice the DMatrix so that it only contains the rows in `rowIndex`.
     * @param rowIndex indexes of sliced rows
     * @throws XGBoostClassificationException 
     * @throws InputDataException 
     */
    public DMatrixImpl slice(int[] rowIndex) throws XGBoostClassificationException, InputDataException
    {
    	// An empty index list is rejected, so a slice always asks for at least one row.
    	if(rowIndex==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(rowIndex.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	// Slicing replaces the wrapped matrix in place. The original rows are no longer reachable
    	// through this object, and any label, weight or other information set before now comes
    	// from the sliced matrix. The bdm field still holds the full original buffer.
    	try
    	{
    		this.matrix=matrix.slice(rowIndex);
    		return this;
    	}
        catch(Exception exp)
        {
            throw new XGBoostClassificationException(2343,exp.getMessage());
       }
    	
    }
    
    /**
     * Flattens a 2D float array into a BigDenseMatrix. It repeats the null and empty checks so
     * that it stays valid when called on its own, outside the constructor.
     */
    private BigDenseMatrix convertFloatToBDM(float[][] data) throws InputDataException
    {
    	if(data==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(data.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	// The matrix is sized from the row count and the length of the first row, so every row must
    	// have the same length as data[0]. For example, 3 rows of 4 values give a 3 x 4 matrix
    	// holding 12 cells.
    	for (float[] row : data)
    	{
    		if(row.length!=data[0].length)
    		{
    			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE,"rows must have the same length !");
    		}
    	}
    	bdm         =   new BigDenseMatrix(data.length,data[0].length);
        // The index is a long because BigDenseMatrix addresses its cells with a single flat long
        // offset. This allows more than Integer.MAX_VALUE cells in total.
        long index  =   0;
        
        // Rows are copied one after another, which is row-major order. For a 2 x 3 input, row 0
        // fills offsets 0 to 2 and row 1 fills offsets 3 to 5. DMatrix(bdm) reads the same layout,
        // so changing this loop order would transpose or scramble the features.
        for (float[] row : data)
        {
            for (float value : row)
            {
            	bdm.set(index, value);
                index++;
            }
        }

        // The same object is also stored in the bdm field, so it lives as long as this wrapper and
        // its DMatrix.
        return bdm;
    }

    /**
     * Returns the current native matrix, which changes after slice().
     */
    public DMatrix getMatrix() 
    {
		return matrix;
	}


	/**
	 * Unwraps an array of wrappers into DMatrix objects, keeping their order. Position i in the
	 * result matches position i in mats, which keeps evaluation names aligned with their matrices.
	 * A null element in mats causes a NullPointerException.
	 */
	protected static DMatrix[] getMatrices(DMatrixImpl[] mats) throws InputDataException
    {
    	
    	if(mats==null)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputs must not be null !");
        }
        if(mats.length==0)
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"input data cannot be empty");
        }
    	
    	// The result has exactly mats.length slots, filled in the same order as the loop.
    	DMatrix[] ret   =   new DMatrix[mats.length];
        int index       =   0;
        
        for ( DMatrixImpl mat : mats) 
        {
			ret[index++]=mat.getMatrix();
		}
        
        return ret;
    }
}
