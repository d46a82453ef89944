/*
 * Holds the three training settings for support-vector regression, lets callers change them
 * through chained setters, and builds a fitted model from them on request. createModel refuses
 * null or empty inputs, then hands the arrays and the current settings to the model constructor,
 * which fits at once. Settings changed later affect only models built afterwards.
 */
package zml.lib.regression.supportvectormachine;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;

import zml.lib.exception.InputDataException;

public class SVMRegressionImpl {
    private SVMRegressionModel model;

    // value definitions
    private double eps     = 1.0e-3;
    private double softMargin  = 1.0;
    private double tol     = 1.0e-5;

    /**
     * The model built most recently is also kept in the field, replacing any earlier one.
     */
    public SVMRegressionModel createModel(double[][] independentVariable, double[] dependentVariables) throws InputDataException, SVMException {
        if(independentVariable==null || dependentVariables==null) throw new InputDataException(INPUT_DATA_INVALID,"inputs must not be null !");
        if(independentVariable.length == 0 || dependentVariables.length ==0 ) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"inputs must not be empty");
        model = new SVMRegressionModel(independentVariable, dependentVariables, eps, softMargin, tol);
        return model;
    }

    public SVMRegressionImpl setEps(double eps) {
        this.eps = eps;
        return this;
    }

    public SVMRegressionImpl setSoftMargin(double softMargin) {
        this.softMargin = softMargin;
        return this;
    }

    public SVMRegressionImpl setTol(double tol) {
        this.tol = tol;
        return this;
    }

    public double getEps() { return this.eps; }

    public double getTol() { return this.tol; }

    public double getSoftmargin() { return this.softMargin; }
}
