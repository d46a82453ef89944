package zml.lib.causalai.pcmci;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import zml.lib.exception.ZMLException;

/**
 * Subclasses supply the regression, the dependence measure and the analytic p-value; this class
 * prepares the lagged arrays and picks the significance rule.
 */
public abstract class ConditionalIndependenceTest {

	/**
	 * Contains the data to be used for the tests
	 */
	protected DataProcessing dataProcessing = null;
	/**
	 * Whether to use standardized data or not.
	 */
	protected boolean standardize = true;

	/**
	 * Constructs a conditional independence test object with the time series dataset
	 * 
	 * @param dataList the dataset used for testing; each entry of the array represents a time series of one attribute
	 */
	public ConditionalIndependenceTest(ArrayList<ArrayList<Double>> dataList) {
		// The dataset is wrapped read-only here, so every test sees the same data.
		dataProcessing = new DataProcessing(dataList);
	}

	/**
	 * Computes the residuals of {@code variable} when regressed on the {@code confounders}
	 * 
	 * @param variable the array of the values of the attribute from which the residuals are to be computed
	 * @param confounders the values of the confounders
	 * @param nSamples the number of samples
	 * @param nConfounders the number of confounders
	 * @return the array containing the values of the residuals 
	 * @throws ZMLException
	 */
	protected abstract double[] getSingleResiduals(double[] variable, double[][] confounders, int nSamples,
			int nConfounders) throws ZMLException;
	
	/**
	 * The abstract method which returns a double array, where the first element of the array is the 
	 * coefficient of the parent time series in the multi-linear dependence model, and the rest of the elements are
	 * the student t-statistics corresponding to the coefficients of all the regressors
	 *  
	 * @param parent the array of the values of the parent attribute
	 * @param child the array of the values of the child attribute
	 * @param confounders other attributes/lags which are used as confounders
	 * @param nSamples the number of samples
	 * @param nConfounders the number of confounders
	 * @return the array of the values
	 * @throws ZMLException
	 */
	protected abstract double[] getDependenceMeasure(double[] parent, double[] child, double[][] confounders,
			int nSamples, int nConfounders) throws ZMLException;

	/**
	 * Returns a p-value (closer to 1 means insignificant and closer to 0 means significant)
	 * 
	 * @param value the value of the multi-linear coefficient
	 * @param nSamples the number of samples
	 * @param nAttributes the number of attributes
	 * @return the p-value; closer to 0 means significant and closer to 1 means more insignificant
	 */
	protected abstract double getAnalyticSignificance(double value, int nSamples, int nAttributes);

	/**
	 * Returns the analytic confidence interval, eg. for a double array {@code result}, a 95% confidence interval is `result[0]` to `result[1]`
	 * 
	 * @param value the multi-linear coefficient or the t-statistic
	 *  
	 * @param nSamples the number of samples
	 * @param confidenceLevel the confidence level
	 * 
	 * @return the lower and upper limits of the confidence interval [lower, upper]
	 */
	protected abstract double[] getAnalyticsConfidence(double value, int nSamples, double confidenceLevel);
	
	/**
	 * Specifies a model selection criteria like BIC
	 * 
	 * @param attribute the index of the attribute whose model is scored
	 * @param parents a set of attribute-lag pairs taken as the attribute's parents
	 * @param tauMax the maximum lag
	 * @return a numerical valued score which can be optimized to get the best model
	 * @throws ZMLException 
	 */
	protected abstract double getModelSelectionCriteria(int attribute, List<int[]> parents, int tauMax) throws ZMLException;

	/**
	 * Runs a test for estimating if a parent X<sup>j</sup>[i + &tau;] causes child X<sup>k</sup>[i] conditional on a set of confounders
	 * 
	 * @param parent the parent attribute where parent[0] = {j} and parent[1] = {&tau;}
	 * 
	 * @param child the child attribute where child[0] = {k} and child[1] = {&tau;}; the latter has to be 0
	 * 
	 * @param confounders the set of all confounding attributes
	 * 
	 * @param tauMax the maximum lag
	 * 
	 * @param cutoff the type of cutoff to cutoff the time series to avoid data from being used multiple times
	 * 
	 * @param significaneType the type of significance test to use for hypothesis testing
	 * 
	 * @param threshold if {@code significaneType} is Significance.FIXED_THRESHOLD, then the p-value is 1.0 if the absolute coefficient is below the absolute threshold, otherwise 0.0
	 * 
	 * @return result[0] is the value of the coefficient of the parent node in a multi-linear model which regresses child on the {@code confounders} and result[1] is the value of the p-value of the desired test measure; If {@code null} (for example, if the time series is constant or too short), then the test isn't conducted
	 *
	 * @throws ZMLException
	 */
	protected double[] runTest(int[] parent, int[] child, List<int[]> confounders, int tauMax,
			DataProcessing.CutOff cutoff, PCMCI.Significance significaneType, double threshold) throws ZMLException {

		// construct arrays for OLS
		DataProcessing.LaggedArrays laggedArrays = dataProcessing.constructArrays(parent, child,
				new HashSet<>(confounders), tauMax, cutoff, standardize);

		// A null result means no test was run, and callers must handle it before reading the
		// coefficient or the p-value.
		if(laggedArrays == null) { // parent or child is time-constant, or the series is too short for the lags
			return null;
		}
		
		int nSamples = laggedArrays.parent.length;
		// With no confounders this row has length 0, because constructArrays then returns a single
		// empty row.
		int nConfounders = laggedArrays.confounders[0].length;
		// Only values[0], the parent coefficient, is used below; the t-statistics the subclass
		// returns after it are ignored here.
		double[] values = getDependenceMeasure(laggedArrays.parent, laggedArrays.child, laggedArrays.confounders,
				nSamples, nConfounders);

		// Two is added so that the attribute count covers the parent and the child as well as the
		// confounders the regression used.
		double pVal = getSignificance(values[0], nSamples, nConfounders + 2, significaneType, threshold);

		return new double[] { values[0], pVal };
	}

	/**
	 * Returns the p-value which quantitatively measures the probability that a parent variable is not causing a child variable
	 * 
	 * @param value the multi-linear coefficient or the student's t statistic for the coefficient of the regressor parent
	 * 
	 * @param nSamples the number of samples
	 * 
	 * @param nAttributes the number of attributes including both the parent and the child attributes for the regression
	 * 
	 * @param significance whether to use an analytic test or use a fixed threshold
	 *  
	 * @param threshold if {@code significance} is Significance.FIXED_THRESHOLD, then the p-value is 1.0 if the absolute value is below the absolute threshold, otherwise 0.0
	 * 
	 * @return the p-value of the coefficient; closer to 1 means more insignificant; closer to 0 means more significant
	 */
	protected double getSignificance(double value, int nSamples, int nAttributes, PCMCI.Significance significance, double threshold) {
		// A significance type other than the two checked below leaves the p-value at 0, which
		// reads as significant.
		double pVal = 0;

		if (significance == PCMCI.Significance.ANALYTIC) {
			pVal = getAnalyticSignificance(value, nSamples, nAttributes);
		} 
		else if (significance == PCMCI.Significance.FIXED_THRESHOLD) {
			pVal = getFixedSignificanceThreshold(value, threshold);
		}		
		return pVal;
	}

	/**
	 * Returns the p-values of the |{@code value}| >= |{@code threshold}| or not
	 * 
	 * @param value     the multi-linear coefficient
	 * @param threshold the threshold of the significance testing
	 * @return returns 1 if |{@code value}| < |{@code threshold}| else 0
	 */
	private double getFixedSignificanceThreshold(double value, double threshold) {
		// Both sides are compared as absolute values, so the sign of the threshold has no effect;
		// a value exactly equal to the threshold counts as significant.
		if (Math.abs(value) < Math.abs(threshold)) {
			return 1;
		} else {
			return 0;
		}
	}
}
