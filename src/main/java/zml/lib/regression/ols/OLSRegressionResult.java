/*
 * Holds the outcome of an ordinary least squares fit and uses it to make predictions. Package code
 * fills it through protected setters that each return this, so calls can be chained, and callers
 * read it through public getters. To predict, the two-dimensional regressionPrediction hands each
 * row to the one-row version. That version starts from the intercept, lets getEstimate add one
 * term per feature according to regressionModel, and applies exp when the dependent variable was
 * fitted in log form. The coefficient array is shared by all of these steps and must match the
 * noIntercept flag and the model type.
 */
package zml.lib.regression.ols;

import java.util.Arrays;
import java.util.HashMap;

import zml.lib.exception.InputDataException;
import zml.lib.modelexplainability.ExplainableModel;

/**
 * <b>
 * The model which wraps the prediction and the necessary information for explaining the predictions.
 * </b>
 */
public class OLSRegressionResult extends ExplainableModel {

	/**
	 * When false, coefficients[0] is the intercept and feature coefficients start at index 1; when
	 * true, every coefficient is a feature coefficient starting at index 0.
	 */
	private boolean noIntercept = false;

	private boolean alternativeModel = false;

	private int sampleSize = 0;

	private int degreesOfFreedomForError = 0;

	private int correctedDegreesOfFreedom = 0;

	private int correctedDegreesOfFreedomTotal = 0;

	private int degree = 0;

	private int[] removals = null;

	private double correctedRMSE = 0.0;

	private double residualStdError = 0.0;

	private double rSquared = 0.0;

	private double adjustedRSquared = 0.0;

	private double correctedAdjustedRSquared = 0.0;

	private double fStatistic = 0.0;

	private double pValue = 0.0;

	private double accuracy = 0.0;

	/**
	 * Stays positive infinity until set, so getResidualStdev reports infinity for a result that
	 * was never filled.
	 */
	private double residualStdev = Double.POSITIVE_INFINITY;

	/**
	 * Sum of squared errors of y about the fitted values; getMSE and getRMSE divide it by
	 * sampleSize, so while it is unset both return infinity.
	 */
	private double ySEAboutEstimates = Double.POSITIVE_INFINITY;

	/**
	 * Intercept first unless noIntercept, then one coefficient per feature or, for a polynomial,
	 * one per power in rising order.
	 */
	private double[] coefficients = null;

	private double[] predictions = null;

	private double[] coefficientStdErrors = null;

	private double[] tValues = null;

	private double[] pValues = null;

	private double[] xMeans = null;

	private double[] xSSAboutMean = null;

	private double[] residuals = null;

	private double[][] transformedIndependentVariables = null;

	private HashMap<Double, Double> tMultipliers = null;

	private HashMap<Double, double[]> cIAroundCoefficients = null;

	/**
	 * Chooses the term formula in getEstimate and whether exp is applied; it must be set before
	 * prediction, because switching on a null enum throws NullPointerException.
	 */
	private ModelDesign.RegressionModel regressionModel = null;


	protected OLSRegressionResult setNoIntercept(boolean isNoIntercept) {
		this.noIntercept = isNoIntercept;
		return this;
	}


	public boolean isNoIntercept() {
		return this.noIntercept;
	}


	protected OLSRegressionResult setAlternativeModel(boolean alternativeModel) {
		this.alternativeModel = alternativeModel;
		return this;
	}


	public boolean isAlternativeModel() {
		return alternativeModel;
	}


	protected OLSRegressionResult setSampleSize(int sampleSize) {
		this.sampleSize = sampleSize;
		return this;
	}


	public int getSampleSize() {
		return sampleSize;
	}


	protected OLSRegressionResult setDegreesOfFreedomForError(int degreesOfFreedomForError) {
		this.degreesOfFreedomForError = degreesOfFreedomForError;
		return this;
	}


	public int getDegreesOfFreedomForError() {
		return degreesOfFreedomForError;
	}


	protected OLSRegressionResult setCorrectedDegreesOfFreedom(int correctedDegreesOfFreedom) {
		this.correctedDegreesOfFreedom = correctedDegreesOfFreedom;
		return this;
	}


	public int getCorrectedDegreesOfFreedom() {
		return correctedDegreesOfFreedom;
	}


	protected OLSRegressionResult setCorrectedDegreesOfFreedomTotal(int correctedDegreesOfFreedomTotal) {
		this.correctedDegreesOfFreedomTotal = correctedDegreesOfFreedomTotal;
		return this;
	}


	public int getCorrectedDegreesOfFreedomTotal() {
		return correctedDegreesOfFreedomTotal;
	}


	protected OLSRegressionResult setDegree(int degree) {
		this.degree = degree;
		return this;
	}


	public int getDegree() {
		return degree;
	}


	protected OLSRegressionResult setRemovals(int[] removals) {
		this.removals = removals;
		return this;
	}


	public int[] getRemovals() {
		return removals;
	}


	protected OLSRegressionResult setCorrectedRMSE(double correctedRMSE) {
		this.correctedRMSE = correctedRMSE;
		return this;
	}


	public double getCorrectedRMSE() {
		return correctedRMSE;
	}


	protected OLSRegressionResult setResidualStdError(double residualStdError) {
		this.residualStdError = residualStdError;
		return this;
	}


	public double getResidualStdError() {
		return residualStdError;
	}


	protected OLSRegressionResult setRSquared(double rSquared) {
		this.rSquared = rSquared;
		return this;
	}


	public double getRSquared() {
		return rSquared;
	}


	protected OLSRegressionResult setAdjustedRSquared(double adjustedRSquared) {
		this.adjustedRSquared = adjustedRSquared;
		return this;
	}


	public double getAdjustedRSquared() {
		return adjustedRSquared;
	}


	protected OLSRegressionResult setCorrectedAdjustedRSquared(double correctedAdjustedRSquared) {
		this.correctedAdjustedRSquared = correctedAdjustedRSquared;
		return this;
	}


	public double getCorrectedAdjustedRSquared() {
		return correctedAdjustedRSquared;
	}


	protected OLSRegressionResult setFStatistic(double fStatistic) {
		this.fStatistic = fStatistic;
		return this;
	}


	public double getFStatistic() {
		return fStatistic;
	}


	protected OLSRegressionResult setPValue(double pValue) {
		this.pValue = pValue;
		return this;
	}


	public double getPValue() {
		return pValue;
	}


	protected OLSRegressionResult setAccuracy(double accuracy) {
		this.accuracy = accuracy;
		return this;
	}


	public double getAccuracy() {
		// A NaN accuracy is reported as the fixed value 99.9999 instead of NaN; any other stored
		// value is returned as is.
		return Double.isNaN(accuracy) ? 99.9999 : accuracy;
	}


	protected OLSRegressionResult setResidualStdev(double residualStdev) {
		this.residualStdev = residualStdev;
		return this;
	}


	public double getResidualStdev() {
		return residualStdev;
	}


	protected OLSRegressionResult setYSEAboutEstimates(double ySEAboutEstimates) {
		this.ySEAboutEstimates = ySEAboutEstimates;
		return this;
	}


	public double getYSEAboutEstimates() {
		return ySEAboutEstimates;
	}


	public double getMSE() {
		// Divides by the sample size, not by degrees of freedom: ySEAboutEstimates 12 with
		// sampleSize 4 gives 3.0. With sampleSize 0, the int becomes 0.0, so a positive sum gives
		// infinity and a zero sum gives NaN.
		return (ySEAboutEstimates / sampleSize);
	}


	public double getRMSE() {
		// Square root of the same ratio as getMSE: 12 over 4 gives sqrt(3), about 1.732.
		return Math.sqrt(ySEAboutEstimates / sampleSize);
	}


	/**
	 * Unlike most setters here this one is public; the array is stored as given, not copied, so
	 * later changes to it change future predictions.
	 */
	public OLSRegressionResult setCoefficients(double[] coefficients) {
		this.coefficients = coefficients;
		return this;
	}


	public double[] getCoefficients() {
		return coefficients;
	}


	public double[] getResiduals() {
		return residuals;
	}


	public OLSRegressionResult setResiduals(double[] residuals) {
		this.residuals = residuals;
		return this;
	}


	public OLSRegressionResult setPredictions(double[] predictions) {
		this.predictions = predictions;
		return this;
	}


	public double[] getPredictions() {
		return predictions;
	}


	protected OLSRegressionResult setCoefficientStdErrors(double[] coefficientStdErrors) {
		this.coefficientStdErrors = coefficientStdErrors;
		return this;
	}


	public double[] getCoefficientStdErrors() {
		return coefficientStdErrors;
	}


	protected OLSRegressionResult setTValues(double[] tValues) {
		this.tValues = tValues;
		return this;
	}


	public double[] getTValues() {
		return tValues;
	}


	protected OLSRegressionResult setPValues(double[] pValues) {
		this.pValues = pValues;
		return this;
	}


	public double[] getPValues() {
		return pValues;
	}


	protected OLSRegressionResult setXMeans(double[] xMeans) {
		this.xMeans = xMeans;
		return this;
	}


	public double[] getXMeans() {
		return xMeans;
	}


	protected OLSRegressionResult setXSSAboutMean(double[] xSSAboutMean) {
		this.xSSAboutMean = xSSAboutMean;
		return this;
	}


	public double[] getXSSAboutMean() {
		return xSSAboutMean;
	}


	protected OLSRegressionResult setTransformedIndependentVariables(double[][] transformedIndependentVariables) {
		this.transformedIndependentVariables = transformedIndependentVariables;
		return this;
	}


	public double[][] getTransformedIndependentVariables() {
		return transformedIndependentVariables;
	}


	protected OLSRegressionResult setTMultipliers(HashMap<Double, Double> tMultipliers) {
		this.tMultipliers = tMultipliers;
		return this;
	}


	public HashMap<Double, Double> getTMultipliers() {
		return tMultipliers;
	}


	protected OLSRegressionResult setCIAroundCoefficients(HashMap<Double, double[]> cIAroundCoefficients) {
		this.cIAroundCoefficients = cIAroundCoefficients;
		return this;
	}


	public HashMap<Double, double[]> getCIAroundCoefficients() {
		return cIAroundCoefficients;
	}


	protected OLSRegressionResult setRegressionModel(ModelDesign.RegressionModel regressionModel) {
		this.regressionModel = regressionModel;
		return this;
	}


	public ModelDesign.RegressionModel getRegressionModel() {
		return regressionModel;
	}


	/**
	 * make regression prediction according to the fitted regression models
	 * 
	 * @param features  ;dimensions are expected to be in (number of samples, samples)
	 * @throws InputDataException 
	 */
	@Override
	public double[] regressionPrediction(double[][] features) throws InputDataException {

		// Local array that shadows the predictions field; the stored fitted predictions are left
		// unchanged.
		double[] predictions = new double[features.length];

		// Each row is estimated as one sample. An empty features array returns an empty result.
		for (int eachData = 0; eachData < features.length; eachData++) {
			predictions[eachData] = this.regressionPrediction(features[eachData]);
		}

		return predictions;
	}


	/**
	 * make regression prediction according to the fitted regression models
	 * 
	 * @param features features of one sample
	 * @return a double value which is the estimation of the fitted estimator
	 * @throws InputDataException
	 */
	@Override
	public double regressionPrediction(double[] features) throws InputDataException {

		double estimate = 0.0;
		// The intercept is the starting sum; with noIntercept the sum starts at zero and
		// coefficients[0] is used as a feature coefficient.
		estimate = this.noIntercept ? 0.0 : this.coefficients[0];

		// Index of the first feature coefficient, which advances by one with each feature in the
		// loop below.
		int eachCoefficient = this.noIntercept ? 0 : 1;
		// A polynomial is fitted on the single input x, which feeds every power x, x^2, ... in turn.
		if (this.regressionModel == ModelDesign.RegressionModel.POLYNOMIAL) {
			// One slot per non-intercept coefficient. With an intercept and four coefficients for
			// a cubic, powers is [x, x, x], and getEstimate raises the three copies to the powers
			// 1, 2 and 3. Only features[0] is read.
			double[] powers = new double[this.coefficients.length - eachCoefficient];
			Arrays.fill(powers, features[0]);
			features = powers;
		}
		// Features must not outnumber the coefficients after the intercept, or the coefficient
		// index runs past the array end; fewer features leave the later coefficients unused.
		for (int eachData = 0; eachData < features.length; eachData++) {
			// getEstimate returns the running sum plus this feature's term; eachData is passed so
			// that the polynomial case can choose its exponent.
			estimate = this.getEstimate(estimate, features[eachData], this.coefficients[eachCoefficient], eachData);
			eachCoefficient++;
		}

		// Exponential and power models are fitted on ln y, so the sum is taken back with exp.
		boolean isLnDependent = this.regressionModel == ModelDesign.RegressionModel.EXPONENTIAL || this.regressionModel == ModelDesign.RegressionModel.POWER;
		// For EXPONENTIAL, exp(c0 + c1*x) equals e^c0 times e^(c1*x). For POWER, exp(c0 + c1*ln x)
		// equals e^c0 times x^c1. With c0 = 0, c1 = 2 and x = 3, the power model gives 9.
		return isLnDependent ? Math.exp(estimate) : estimate;
	}


	/**
	 * return the prediction value of an estimate
	 */
	private double getEstimate(double estimate, double value, double coefficient, int eachData) {

		switch (this.regressionModel) {

			case POLYNOMIAL:
				// eachData starts at 0, so the first coefficient multiplies x to the power 1 and
				// no constant term is added here.
				estimate += coefficient * Math.pow(value, (eachData + 1));
				break;
			case LINEAR:
				estimate += coefficient * value;
				break;
			case LOGARITHMIC:
				// Needs value > 0: Math.log gives negative infinity at zero and NaN below zero,
				// and either carries through to the estimate.
				estimate += coefficient * Math.log(value);
				break;
			case EXPONENTIAL:
				// Only y is log-transformed in this model, so x enters as it is, and exp is
				// applied once to the full sum.
				estimate += coefficient * value;
				break;
			case POWER:
				// Like the log case, this needs value > 0 to give a finite, non-NaN term.
				estimate += coefficient * Math.log(value);
				break;
			// Any other model adds no term, so the estimate stays at the intercept, or at zero
			// when there is no intercept.
			default:
				break;
		}
		return estimate;
	}
}
