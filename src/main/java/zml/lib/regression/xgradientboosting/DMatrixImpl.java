/*
 * Wraps an XGBoost DMatrix built from a rectangular float array and exposes its metadata through
 * getters and chained setters. The constructor flattens the rows into an off-heap dense buffer,
 * builds the DMatrix from it and frees the buffer, so after construction only the DMatrix is used.
 * Each library call is wrapped so that any exception becomes an XGBoostRegressionException with
 * its own code, from 2014 for construction up to 2028 for slicing, carrying the library's message.
 * Setters and slice return this for chaining, and getMatrices hands the underlying matrices to
 * other classes.
 */
package zml.lib.regression.xgradientboosting;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;

import ml.dmlc.xgboost4j.java.DMatrix;
import ml.dmlc.xgboost4j.java.util.BigDenseMatrix;

import zml.lib.exception.InputDataException;

public class DMatrixImpl {
    /**
     * Set by the constructor and replaced by slice; every getter and setter works on it.
     */
    private DMatrix matrix = null;
    /**
     * Holds the flattening buffer only during construction, and is disposed right after the
     * DMatrix is built.
     */
    private BigDenseMatrix bdm = null;

    /**
     * Null or empty data is refused here and again in convertFloatToBDM. Ragged rows raise an
     * InputDataException inside the try block. Because the catch block takes every Exception, that
     * error reaches the caller as an XGBoostRegressionException with code 2014.
     */
    public DMatrixImpl(float[][] data) throws XGBoostRegressionException, InputDataException {
        if(data == null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        if(data.length == 0) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"input data must not be empty");
        try{
            // Builds the dense buffer first because the DMatrix is created from it. The DMatrix
            // copies the values, so the off-heap buffer is freed once the DMatrix exists.
            this.bdm = convertFloatToBDM(data);
            this.matrix = new DMatrix(bdm);
            this.bdm.dispose();
        } catch (Exception e){
            throw new XGBoostRegressionException(2014,e.getMessage());
        }
    }

    /**
     * Each getter passes straight through to the DMatrix, and codes 2015 to 2021 identify which
     * read failed.
     */
    public String[] getFeatureNames() throws XGBoostRegressionException {
        try{
            return this.matrix.getFeatureNames();
        } catch (Exception e){
            throw new XGBoostRegressionException(2015,e.getMessage());
        }
    }

    public float[] getBaseMargin() throws XGBoostRegressionException {
        try{
            return this.matrix.getBaseMargin();
        } catch (Exception e){
            throw new XGBoostRegressionException(2016,e.getMessage());
        }
    }

    public String[] getFeatureTypes() throws XGBoostRegressionException {
        try{
            return this.matrix.getFeatureTypes();
        } catch (Exception e){
            throw new XGBoostRegressionException(2017,e.getMessage());
        }
    }

    public int[] getGroupSize() throws XGBoostRegressionException {
        try{
            return this.matrix.getGroup();
        } catch (Exception e){
            throw new XGBoostRegressionException(2018,e.getMessage());
        }
    }

    public float[] getLabels() throws XGBoostRegressionException {
        try{
            return this.matrix.getLabel();
        } catch (Exception e){
            throw new XGBoostRegressionException(2019,e.getMessage());
        }
    }

    public float[] getWeights() throws XGBoostRegressionException {
        try{
            return this.matrix.getWeight();
        } catch (Exception e){
            throw new XGBoostRegressionException(2020,e.getMessage());
        }
    }

    public long getRowNumber() throws XGBoostRegressionException {
        try{
            return this.matrix.rowNum();
        } catch (Exception e){
            throw new XGBoostRegressionException(2021,e.getMessage());
        }
    }

    /**
     * All setters follow one pattern: null raises INPUT_DATA_INVALID, zero length raises
     * INPUT_DATA_INSUFFICIENT, and only then is the library called. Codes 2022 to 2027 identify
     * which call failed. No setter compares the array length with the row count.
     */
    public DMatrixImpl setBaseMargin(float[] margins) throws XGBoostRegressionException, InputDataException {
        if(margins == null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        if(margins.length == 0) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"input data must not be empty");
        try{
            this.matrix.setBaseMargin(margins);
            return this;
        } catch (Exception e){
            throw new XGBoostRegressionException(2022,e.getMessage());
        }
    }

    public DMatrixImpl setFeatureNames(String[] names) throws XGBoostRegressionException, InputDataException {
        if(names == null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        if(names.length == 0) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"input data must not be empty");
        try{
            this.matrix.setFeatureNames(names);
            return this;
        } catch (Exception e){
            throw new XGBoostRegressionException(2023,e.getMessage());
        }
    }

    public DMatrixImpl setFeatureTypes(String[] types) throws XGBoostRegressionException, InputDataException {
        if(types == null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        if(types.length == 0) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"input data must not be empty");
        try{
            this.matrix.setFeatureTypes(types);
            return this;
        } catch (Exception e){
            throw new XGBoostRegressionException(2024,e.getMessage());
        }
    }

    public DMatrixImpl setGroup(int[] group) throws XGBoostRegressionException, InputDataException {
        if(group == null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        if(group.length == 0) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"input data must not be empty");
        try{
            this.matrix.setGroup(group);
            return this;
        } catch (Exception e){
            throw new XGBoostRegressionException(2025,e.getMessage());
        }
    }

    public DMatrixImpl setLabels(float[] labels) throws XGBoostRegressionException, InputDataException {
        if(labels == null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        if(labels.length == 0) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"input data must not be empty");
        try{
            this.matrix.setLabel(labels);
            return this;
        } catch (Exception e){
            throw new XGBoostRegressionException(2026,e.getMessage());
        }
    }

    public DMatrixImpl setWeights(float[] weights) throws XGBoostRegressionException, InputDataException {
        if(weights == null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        if(weights.length == 0) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"input data must not be empty");
        try{
            this.matrix.setWeight(weights);
            return this;
        } catch (Exception e){
            throw new XGBoostRegressionException(2027,e.getMessage());
        }
    }

    /**
     * Replaces the wrapped matrix with the rows chosen by index, so this object itself now holds
     * the subset. For example, slicing with {0, 2} leaves a matrix of those two rows, and the
     * previous matrix is no longer reachable through this wrapper.
     */
    public DMatrixImpl slice(int[] rowIndex) throws XGBoostRegressionException, InputDataException {
        if(rowIndex == null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        if(rowIndex.length == 0) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"input data must not be empty");
        try{
            this.matrix = this.matrix.slice(rowIndex);
            return this;
        } catch (Exception e){
            throw new XGBoostRegressionException(2028,e.getMessage());
        }
    }

    /**
     * Copies the values row by row into a flat buffer of rows times columns cells, so element
     * [r][c] lands at index r * width + c. With three columns, data[1][2] goes to index 5.
     */
    private BigDenseMatrix convertFloatToBDM(float[][] data) throws InputDataException {
        if(data == null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        if(data.length == 0) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"input data must not be empty");
        // The width comes from the first row only; a row of another length is refused, since the
        // indexes would no longer line up.
        for(float[] row : data){
            if(row.length != data[0].length) throw new InputDataException(INPUT_DATA_INCOMPATIBLE,"all rows must have the same length !");
        }
        // The buffer is also stored in the field so the constructor can dispose of it after
        // building the DMatrix.
        this.bdm = new BigDenseMatrix(data.length, data[0].length);
        // The index is a long to match the buffer's long addressing, so a large product of rows
        // and columns does not overflow.
        long index = 0;
        for(float[] row : data){
            for (float value: row){
                this.bdm.set(index, value);
                index++;
            }
        }
        return this.bdm;
    }

    /**
     * Protected access lets classes in this package and subclasses reach the raw DMatrix for
     * library calls.
     */
    protected DMatrix getMatrix() { return this.matrix; }

    /**
     * Unwraps each element in order, so position i of the result is the DMatrix of matrices[i]. An
     * empty array yields an empty array; only null is refused.
     */
    protected static DMatrix[] getMatrices(DMatrixImpl[] matrices) throws InputDataException {
        if(matrices == null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        DMatrix[] ret = new DMatrix[matrices.length];
        int index = 0;
        for (DMatrixImpl mat : matrices) {
            ret[index] = mat.getMatrix();
            index++;
        }
        return ret;
    }
}
