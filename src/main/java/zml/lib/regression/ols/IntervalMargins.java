package zml.lib.regression.ols;

import java.util.HashMap;
import java.util.Map;

public class IntervalMargins {
	/**
	 * Two-sided normal multipliers keyed by confidence percent. A key not in this map gives null,
	 * and unboxing that in the margin method throws.
	 */
	protected static final Map<Double, Double> INTERVAL_MULTIPLIERS = new HashMap<Double, Double>() {
		private static final long serialVersionUID = 1L;
		{
			put(70d, 1.04d);
			put(75d, 1.15d);
			put(80d, 1.28d);
			put(85d, 1.44d);
			put(90d, 1.64d);
			put(95d, 1.96d);
			put(99d, 2.58d);
		}
	};
	
	/**
	 * The Confidence Margin Around the Mean allows us to calculate the limits beyond which we can conclude that at
	 * a specific significance level and for repeated tests, the Ytrue lies between the set limit around YEst.
	 * 
	 * @param x independent variable at which YEst needs to be found
	 * @param tMultiplier from the t-Distrubution table, which compensates for finite samples at an interval width,
	 * evaluated on the basis of the significance required  
	 * @param mse Mean Square Error from the parent Regression Analysis that generated coefficients
	 * @param xMean the Mean or Arithmetic Avg of the original X set, taken or implied from the parent regression submittedData
	 * @param xSSAboutMean SS of X about the Mean or Arithmetic Avg of the original X set, taken or implied from the parent regression submittedData
	 * @param sampleSize size of the parent regression submittedData set
	 * @return Symmetric Upper/Lower Limits around the central YEst parameter
	 */
	public static double getMeanMargin(double x, double tMultiplier, double mse, double xMean, double xSSAboutMean, int sampleSize) {
		// Margin for the mean response: t * sqrt(mse*(1/n + (x-xMean)^2/Sxx)). Example: t = 2, mse
		// = 4, n = 4 and x = xMean give 2*sqrt(1) = 2. Sxx = 0 gives a division by zero.
		return tMultiplier*Math.sqrt( mse*(1/(double)sampleSize + Math.pow(x-xMean,2)/xSSAboutMean) );
	}
	
	/**
	 * The Confidence Margin Around Prediction allows us to calculate the limits beyond which we can conclude that at
	 * a specific significance level and for repeated tests, the Ytrue lies between the set limit around YEst.
	 * 
	 * @param x independent variable at which YEst needs to be found
	 * @param tMultiplier from the t-Distrubution table, which compensates for finite samples at an interval width,
	 * evaluated on the basis of the significance required  
	 * @param mse Mean Square Error from the parent Regression Analysis that generated coefficients
	 * @param xMean the Mean or Arithmetic Avg of the original X set, taken or implied from the parent regression submittedData
	 * @param xSSAboutMean SS of X about the Mean or Arithmetic Avg of the original X set, taken or implied from the parent regression submittedData
	 * @param sampleSize size of the parent regression submittedData set
	 * @return Symmetric Upper/Lower Limits around the central YEst parameter
	 * @see IntervalMargins#getMeanMargin(double, double, double, double, double, int)
	 */
	public static double getPredictionMargin(double x, double tMultiplier, double mse, double xMean, double xSSAboutMean, int sampleSize) {
		// The extra 1 adds the spread of a single new observation, so this margin is always wider
		// than the mean margin for the same inputs.
		return tMultiplier*Math.sqrt( mse*(1+1/(double)sampleSize + Math.pow(x-xMean,2)/xSSAboutMean) );
	}

	/**
	 * The Confidence Margin Around the Linear Regression Line allows us to calculate the limits for the Regression Line beyond
	 * which we can conclude that at a specific significance level and for repeated tests, the Ytrue lies between the set limit around YEst.
	 * 
	 * @param x independent variable at which YEst needs to be found
	 * @param tMultiplier from the t-Distrubution table, which compensates for finite samples at an interval width,
	 * evaluated on the basis of the significance required  
	 * @param xMean the Mean or Arithmetic Avg of the original X set, taken or implied from the parent regression submittedData
	 * @param xSSAboutMean SS of X about the Mean or Arithmetic Avg of the original X set, taken or implied from the parent regression submittedData
	 * @param ySEAboutEstimates Square Error of the YTrue about YEst, taken or implied from the parent regression submittedData
	 * @param sampleSize dimension of the original regression parent submittedData set
	 * @param betaDimension the count of the parameters to be estimated
	 * @return Symmetric Upper/Lower limit of the estimated Linear Model from the central YEst parameter
	 */
	public static double getConfidenceMarginAroundLRLine(double x, double tMultiplier, double xMean, double xSSAboutMean, double ySEAboutEstimates, int sampleSize, int betaDimension) {
		// Estimates the variance from SSE/(n-p), so n must be greater than betaDimension; equal
		// values divide by zero.
		return tMultiplier*Math.sqrt( ySEAboutEstimates/(sampleSize-betaDimension) )*Math.sqrt( (1/(double)sampleSize + Math.pow(x-xMean,2)/xSSAboutMean) );
	}
	
	public static double getResidualsStdevConfidenceMargin(double confidence, double residualStdev) {
		// The confidence must be passed in percent, for example 95 gives residualStdev*1.96. The
		// value 0.95 is not a key.
		return residualStdev*INTERVAL_MULTIPLIERS.get(confidence);
	}
}
