/*
 * Wraps a Smile support-vector regression model. The public constructor checks that inputs and
 * targets agree in length, fits the model, and keeps it for prediction and incremental updates.
 * Every predict and update call first validates its arrays, so bad input surfaces as an
 * InputDataException before it reaches the library. The ExplainableModel overrides route
 * regression predictions through the same predict methods.
 */
package zml.lib.regression.supportvectormachine;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;

import smile.regression.Regression;
import smile.regression.SVM;
import smile.validation.metric.R2;

import zml.lib.exception.InputDataException;
import zml.lib.modelexplainability.ExplainableModel;

public class SVMRegressionModel extends ExplainableModel {
    private Regression<double[]> model;

    /*
     * create a trained model
     */
    private SVMRegressionModel() {
    }

    /**
     * The length check runs before fitting. eps, softMargin and tol are passed to SVM.fit in that
     * order, so softMargin fills the argument Smile uses as the penalty constant C.
     */
    public SVMRegressionModel(double[][] independentVariables, double[] dependentVariables, double eps, double softMargin, double tol) throws SVMException, InputDataException {
        checkCompatibility(independentVariables, dependentVariables);
        this.model = SVM.fit(independentVariables, dependentVariables, eps, softMargin, tol);
    }

    /*
     * metrics
     */
    public double getR2Squared(double[] truth, double[] predictions){return  new R2().score(truth, predictions);}

    /*
     * check functions
     */
    public boolean isOnline(){return model.online();}

    /**
     * These overloads reject only null and zero-length arrays; they do not check values or widths.
     */
    private void checkFeatures(double[] v) throws InputDataException {
        if(v==null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        if(v.length == 0) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"inputs must not be empty");
    }

    protected void checkFeatures(int[] v) throws InputDataException, SVMException {
        if(v==null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        if(v.length == 0) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"inputs must not be empty");
    }

    protected void checkFeatures(double[][] v) throws InputDataException {
        if(v==null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        if(v.length == 0) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"inputs must not be empty");
    }

    /**
     * Picks a branch from the runtime array type name, where "[[D" is double[][] and "[D" is
     * double[]. A two-dimensional input must have as many rows as the dependent array has entries,
     * so 100 rows with 99 targets fails as incompatible. Any other input type, such as float[][],
     * raises SVMException 2013.
     */
    protected void checkCompatibility(Object independentVariables, Object dependentVariables) throws SVMException, InputDataException {
        switch (independentVariables.getClass().getName()){
            case "[[D":
                if(dependentVariables.getClass().getName()=="[[D" && ((double[][])independentVariables).length != ((double[][])dependentVariables).length ) {
                    throw new InputDataException(INPUT_DATA_INCOMPATIBLE,"dimensions of input data are not compatible with each other !");
                } if(dependentVariables.getClass().getName()=="[D" && ((double[][])independentVariables).length != ((double[])dependentVariables).length ) {
                    throw new InputDataException(INPUT_DATA_INCOMPATIBLE," dimensions of input data are not compatible with each other !");
                } break;
            // For one-dimensional input, only a double[] dependent array is length-checked; any
            // other dependent type passes through.
            case "[D":
                if(dependentVariables.getClass().getName()=="[D" && ((double[])independentVariables).length != ((double[])dependentVariables).length ) {
                    throw new InputDataException(INPUT_DATA_INCOMPATIBLE,"dimensions of input data are not compatible with each other !");
                } break;
            default: throw new SVMException(2013,"wrong input datatype given ! try working with double[] or double[][]");
        }
    }

    /*
     * prediction/classification etc. functions
     */
    public double predict(double[] independentVariables) throws InputDataException {
        // Null or empty features are refused before the library sees them.
        checkFeatures(independentVariables);
        return model.predict(independentVariables);
    }

    public double[] predict(double[][] independentVariables) throws InputDataException {
        checkFeatures(independentVariables);
        return model.predict(independentVariables);
    }

    /*
     * update functions
     */
    public SVMRegressionModel update(double[] independentVariables, double dependentVariable) throws InputDataException {
        // Only the feature vector is checked for a single-sample update, because the target is a
        // plain double and needs no check.
        checkFeatures(independentVariables);
        this.model.update(independentVariables,dependentVariable);
        return this;
    }

    public SVMRegressionModel update(double[][] independentVariables, double[] dependentVariable) throws SVMException, InputDataException {
        checkFeatures(dependentVariable);
        checkFeatures(independentVariables);
        // The checks run as targets, then features, then matching lengths, so an empty target
        // array is reported as insufficient before any length mismatch.
        checkCompatibility(independentVariables,dependentVariable);
        this.model.update(independentVariables,dependentVariable);
        return this;
    }

    /*
     * interface functions implementations
     */
    @Override
    public double regressionPrediction(double[] features) throws InputDataException {
        // Delegates to predict, so the explainability interface gets the same validation.
        return predict(features);
    }

    @Override
    public double[] regressionPrediction(double[][] features) throws InputDataException {
        return predict(features);
    }
}
