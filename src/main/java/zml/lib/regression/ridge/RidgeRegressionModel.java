package zml.lib.regression.ridge;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;

import java.util.Arrays;

import smile.data.DataFrame;
import smile.data.formula.Formula;
import smile.data.vector.DoubleVector;
import smile.regression.LinearModel;
import smile.regression.RidgeRegression;

import zml.lib.exception.InputDataException;
import zml.lib.modelexplainability.ExplainableModel;

/**
 * Every getter that reads the model, and every predict and update call, throws a
 * NullPointerException until fit has run.
 */
public class RidgeRegressionModel extends ExplainableModel {

    private LinearModel model = null;
    private double lambda = 1.0;
    private double[] weights = null;
    private double[] lambdas = null;
    private double[] beta0 = null;


    /**
     * construct a ridge regression model object
     * 
     */
    public RidgeRegressionModel() {

    }


    /**
     * fit the ridge model with the input features and labels
     *
     * @param features ; the input features
     * @param dependentVariables ; the target labels
     * @return the ridge model fitted to the input features
     * @throws InputDataException 
     */
    public RidgeRegressionModel fit(double[][] features, double[] dependentVariables) throws InputDataException {

        if (features == null || dependentVariables == null)
            throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        if (features.length == 0 || dependentVariables.length == 0)
            throw new InputDataException(INPUT_DATA_INSUFFICIENT, "input must not be empty");
        // Weights, lambdas and beta0 are filled with defaults only when unset. Once set, they are
        // reused on later fits, so set weights must still match the new sample count; unit
        // weights (the default) of another length are refilled for the new samples.
        if (this.weights == null || this.weights.length != dependentVariables.length && Arrays.stream(this.weights).allMatch(weight -> weight == 1.0)) {

            this.weights = new double[dependentVariables.length];
            Arrays.fill(this.weights, 1.0);
        }
        if (this.lambdas == null) {

            this.lambdas = new double[1];
            this.lambdas[0] = 1.0;
        }
        if (this.beta0 == null) {

            this.beta0 = new double[1];
            this.beta0[0] = 0.0;
        }

        // This column name must be the same in fit, predict and update, because the formula picks
        // its response by name.
        String target = "target";

        DataFrame df = getDataFrame(features, dependentVariables, target);

        this.model = RidgeRegression.fit(Formula.lhs(target), df, this.weights, this.lambdas, this.beta0);

        return this;
    }


    /**
     * set the lambdas of the ridge model
     *
     * @param lambdas ; the lambdas double[n]
     * @return the ridge paradigm with the lambdas set
     */
    public RidgeRegressionModel setLambdas(double[] lambdas) {

        this.lambdas = lambdas;
        return this;
    }


    /**
     * set the weights for each of the samples of the ridge regression model
     *
     * @param weights ; double[k] which contains the weights
     * @param indices ; int[k], which tells the indices where the weights has to be set
     * @param lengthOfDependentVariable ; the number of samples
     * @return the ridge regression model paradigm after setting the weights
     * @throws InputDataException 
     */
    public RidgeRegressionModel setWeights(double[] weights, int[] indices, int lengthOfDependentVariable) throws InputDataException {

        // Samples left out of indices keep a weight of 1.0. An index outside
        // 0..lengthOfDependentVariable-1 throws an ArrayIndexOutOfBoundsException after the old
        // weights have already been replaced.
        if (weights == null || indices == null)
            throw new InputDataException(INPUT_DATA_INVALID, "weights can not be set to null !");
        if (weights.length == 0 || indices.length == 0)
            throw new InputDataException(INPUT_DATA_INSUFFICIENT, "weights can not be set to empty array !");
        if (weights.length != indices.length)
            throw new InputDataException(INPUT_DATA_INCOMPATIBLE, "size of weights and indices is not equal !");

        // Any earlier weights are thrown away, not merged. For example, length 4 with indices {2}
        // and weights {0.5} gives {1, 1, 0.5, 1}.
        this.weights = new double[lengthOfDependentVariable];
        Arrays.fill(this.weights, 1.0);
        int weightIndex = 0;

        for (int index : indices) {

            this.weights[index] = weights[weightIndex];
            weightIndex++;
        }

        return this;
    }


    /**
     * set the beta0 (prior mean) for the ridge regression model
     *
     * @param beta0 ; a double array which contains the prior mean for each of the independent variables
     * @return the ridge regression model paradigm after setting the prior means
     */
    public RidgeRegressionModel setBeta0(double[] beta0) {

        this.beta0 = beta0;
        return this;
    }


    /**
     * set the lambda for the ridge model in the update function
     * 
     * @param lambda set lambda to a double
     * @return the ridge regression model paradigm
     */
    public RidgeRegressionModel setLambda(double lambda) {

        // This lambda is used only by the single-sample update; fit uses the lambdas array
        // instead.
        this.lambda = lambda;
        return this;
    }


    /**
     * get the adjusted r squared of the fitted ridge model
     *
     * @return the adjusted r squared
     */
    public double getAdjustedRSquared() {

        return this.model.adjustedRSquared();
    }


    /**
     * get the coefficients of the fitted ridge model
     *
     * @return double[] which is the coefficients for each of the independent variables
     */
    public double[] getCoefficients() {

        return this.model.coefficients();
    }


    /**
     * get the degree of freedom
     *
     * @return the integer value of degree of freedom
     */
    public int getDf() {

        return this.model.df();
    }


    /**
     * get the root mean squared error
     *
     * @return a double which is the root mean sqaured error
     */
    public double getError() {

        return this.model.error();
    }


    /**
     * get the vector containing the fitted values
     *
     * @return double[n] which is the fitted value for each of the samples
     */
    public double[] getFittedValue() {

        return this.model.fittedValues();
    }


    /**
     * get f test statistic
     *
     * @return a double which is the f test statistic
     */
    public double getFTest() {

        return this.model.ftest();
    }


    /**
     * get the intercept of the regression model
     *
     * @return a double which is the intercept
     */
    public double getIntercept() {

        return this.model.intercept();
    }


    /**
     * check is the model updating online
     *
     * @return a boolean value which tells if the regression model is updating online or not
     */
    public boolean isOnline() {

        return this.model.online();
    }
    

    /**
     * get the p value of the regression
     *
     * @return the double value p value of the ridge regression model
     */
    public double getPValue() {

        return this.model.pvalue();
    }


    /**
     * get the residual of each of the samples
     *
     * @return double[n] which is the residual of the samples
     */
    public double[] getResiduals() {

        return this.model.residuals();
    }

    
    /**
     * get the r square of the ridge regression model
     *
     * @return double r squared
     */
    public double getRSquared() {

        return this.model.RSquared();
    }
    

    /**
     * get RSS of the ridge model
     *
     * @return double which is the residual sum of squares
     */
    public double getRSS() {

        return this.model.RSS();
    }


    /**
     * get the weights of the model
     *
     * @return double[n] which contains the weights(the weights will be all ones unless set otherwise)
     */
    public double[] getWeights() {

        return this.weights;
    }


    /**
     * get the lambdas of the model
     *
     * @return double[n] which contains the lambdas(this lambdas will be one unless set otherwise)
     */
    public double[] getLambdas() {

        return this.lambdas;
    }


    /**
     * get the t test of the ridge model
     *
     * @return a double[][] which contains the t test of the coefficients
     */
    public double[][] getTTest() {

        return this.model.ttest();
    }


    /**
     * get the beta0 or the prior mean of the ridge model
     *
     * @return a double[k] which contains the prior mean for each of the independent variables(prior mean will be 0 unless set otherwise)
     */
    public double[] getBeta0() {

        return this.beta0;
    }


    /**
     * get the regularization parameter of the ridge model
     *
     * @return a double which is the regularization parameter of the ridge model
     */
    public double getLambda() {

        return this.lambda;
    }


    /**
     * predict using the regression model
     *
     * @param query ; the features of one sample
     * @return a double predicted value of the model
     * @throws InputDataException 
     */
    public double predict(double[] query) throws InputDataException {

        // Only null and empty input are rejected; the feature count is not checked against the
        // fitted model.
        this.checkFeatures(query);
        return this.model.predict(query);
    }


    /**
     * perform prediction with the fitted regression model
     *
     * @param query ; the features of the samples
     * @return double[n] which is the predicted values of each of the samples
     * @throws InputDataException 
     */
    public double[] predict(double[][] query) throws InputDataException {

        this.checkFeatures(query);
        String target = "target";

        // The frame needs a target column so the formula can bind to it, even though predict
        // ignores its values.
        DataFrame df = this.getDataFrameIV(query, target);

        return this.model.predict(df);
    }


    /**
     * updates the regression model with the samples
     *
     * @return the updated ridge regression model
     * @throws InputDataException 
     */
    public RidgeRegressionModel update(double[] independentVariables, double dependentVariable) throws InputDataException {

        this.checkFeatures(independentVariables);
        this.model.update(independentVariables, dependentVariable, this.lambda);

        return this;
    }


    /**
     * update the model with samples
     *
     * @return the updated ridge regression model
     * @throws InputDataException 
     * @throws RidgeRegressionException 
     */
    public RidgeRegressionModel update(double[][] independentVariables, double[] dependentVariables) throws InputDataException, RidgeRegressionException {

        this.checkFeatures(independentVariables);
        // This checks the labels for null and empty through the same helper that checks the
        // features.
        this.checkFeatures(dependentVariables);
        this.checkCompatibility(independentVariables, dependentVariables);

        String target = "target";

        DataFrame data = this.getDataFrame(independentVariables, dependentVariables, target);

        this.model.update(data);

        return this;
    }


    /**
     * check the input features for training
     *
     * @param features ; a double array with all the features of one sample
     * @throws InputDataException 
     */
    private void checkFeatures(double[] features) throws InputDataException {

        if (features == null)
            throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        if (features.length == 0)
            throw new InputDataException(INPUT_DATA_INSUFFICIENT, "input must not be empty");
    }


    /**
     * check the input features for training
     *
     * @param query ; input features for prediction, prediction should happen sample wise
     * @throws InputDataException 
     */
    private void checkFeatures(double[][] query) throws InputDataException {

        if (query == null)
            throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        if (query.length == 0)
            throw new InputDataException(INPUT_DATA_INSUFFICIENT, "input must not be empty");
    }


    /**
     * construct the data frame using the smile methods
     *
     * @return data frame class of smile so that the library can be used
     */
    private DataFrame getDataFrame(double[][] independentVariables, double[] dependentVariable, String target) {

        // The column count is taken from row 0, so a shorter later row throws an
        // ArrayIndexOutOfBoundsException. The names Feature0, Feature1 and so on must match
        // between fit and later updates or predictions.
        DoubleVector[] vectors = new DoubleVector[independentVariables[0].length];

        for (int i = 0; i < independentVariables[0].length; i++) {
            double[] column = new double[independentVariables.length];
            for (int j = 0; j < independentVariables.length; j++)
                column[j] = independentVariables[j][i];
            vectors[i] = DoubleVector.of("Feature" + i, column);
        }

        DataFrame df = DataFrame.of(vectors);
        // If the label count differs from the row count, merge fails; fit does not check this, but
        // update calls checkCompatibility first.
        df = df.merge(DoubleVector.of(target, dependentVariable));

        return df;
    }

    
    /**
     * get independent variables into the data frame
     *
     * @param independentVariables ; the input features in double[n][k]
     * @return data frame class of smile so that the library can be used
     */
    private DataFrame getDataFrameIV(double[][] independentVariables, String target) {

        DoubleVector[] vectors = new DoubleVector[independentVariables[0].length];

        for (int i = 0; i < independentVariables[0].length; i++) {
            double[] column = new double[independentVariables.length];
            for (int j = 0; j < independentVariables.length; j++)
                column[j] = independentVariables[j][i];
            vectors[i] = DoubleVector.of("Feature" + i, column);
        }

        DataFrame df = DataFrame.of(vectors);
        df = df.merge(DoubleVector.of(target, new double[independentVariables.length]));  // assume the target variables to be 0

        return df;
    }

    
    /**
     * check the compatibility of the features and labels
     *
     * @throws RidgeRegressionException 
     * @throws InputDataException 
     */
    private void checkCompatibility(Object features, Object labels) throws RidgeRegressionException, InputDataException {

        // String == compares references, not contents. This test passes only when the JVM returns
        // the same interned instance for the class name, so equals would be the dependable
        // comparison.
        if (features.getClass().getName() == "[[D") {

            // The labels are checked only after the features have matched the double[][] type;
            // this decides which of the two exceptions is thrown.
            if (labels.getClass().getName() == "[D") {

                double[][] independent = (double[][]) features;
                double[] dependent = (double[]) labels;

                if (independent.length != dependent.length)
                    throw new InputDataException(INPUT_DATA_INCOMPATIBLE, "dimensions of input data are not compatible with each other !");
            } else
                throw new InputDataException(INPUT_DATA_INCOMPATIBLE, "input types are not compatible with each other ! try changing type type of the labels to " + "double[]");
        } else
            throw new RidgeRegressionException(2012, "input types are not supported by ridge regression ! ridge regression takes in " + "double[][] and double[] as input");
    }

    @Override
    public double[] regressionPrediction(double[][] features) throws InputDataException {
        return this.predict(features);
    }
    
    @Override
    public double regressionPrediction(double[] features) throws InputDataException{
        return this.predict(features);
    }
    
}
