package zml.lib.regression.ols;

import java.util.Arrays;

import zml.lib.exception.InputDataException;
import zml.lib.utils.common.DecimalFormatUtils;

/**
 * Turns fitted coefficients back into predictions. Coefficient order is the intercept first, then
 * slopes, unless the model has no intercept.
 */
public class ComputePredictions {
	/*
	The values of Coefficients are stored in the following sequence:
	[a, b0, b1, b2, ...]...[Intercept, Beta0, Beta1, Beta2, ...]
	 */

	/**
	 * Provides predicted outputs YHat for the corresponding independent variable inputs, also dependent upon the
	 * Coefficients obtained by the foregoing regression fit
	 *
	 * @param independentVariableSamples x samples
	 * @param regressionResult           result of the regression fit holding the model and coefficients
	 * @return predicted samples
	 */

	public double[] predict(double[] independentVariableSamples, OLSRegressionResult regressionResult) {
		// The result has one prediction per input sample, in the same order.
		int samples = independentVariableSamples.length;
		boolean isNoIntercept = regressionResult.isNoIntercept();
		double[] predictions = new double[samples];
		double[] coefficients = regressionResult.getCoefficients();
		// Anything other than the four named shapes falls to the straight-line formula.
		switch (regressionResult.getRegressionModel()) {
			case LOGARITHMIC:
				for (int eachSample = 0; eachSample < samples; eachSample++) {
					predictions[eachSample] = logarithmicModel(coefficients, independentVariableSamples[eachSample],
							isNoIntercept);
				}
				return predictions;
			case EXPONENTIAL:
				for (int eachSample = 0; eachSample < samples; eachSample++) {
					predictions[eachSample] = exponentialModel(coefficients, independentVariableSamples[eachSample],
							isNoIntercept);
				}
				return predictions;
			case POWER:
				for (int eachSample = 0; eachSample < samples; eachSample++) {
					predictions[eachSample] = powerModel(coefficients, independentVariableSamples[eachSample],
							isNoIntercept);
				}
				return predictions;
			case POLYNOMIAL:
				for (int eachSample = 0; eachSample < samples; eachSample++) {
					predictions[eachSample] = polynomialModel(coefficients, independentVariableSamples[eachSample],
							isNoIntercept);
				}
				return predictions;
			default:
				for (int eachSample = 0; eachSample < samples; eachSample++) {
					predictions[eachSample] = linearModel(coefficients, independentVariableSamples[eachSample],
							isNoIntercept);
				}
				return predictions;
		}
	}

	/**
	 * This method obtains the estimated sample using the simple linear model with constant offset
	 *
	 * @param coefficeints        a = coefficeints[0] and b0 = coefficeints[1]
	 * @param independentVariable x
	 * @param noIntercept         If the the model is without intercept then {y = b0*x} or else {y = a + b0*x}
	 * @return the estimate evaluated with yEst = a+b0*x, rounded to four decimals
	 */
	private double linearModel(double[] coefficeints, double independentVariable, boolean noIntercept) {
		// With no intercept, coefficients[0] is the slope, not a. Example: coefficients {2, 3} and
		// x = 4 give 2 + 3*4 = 14 with an intercept, or 2*4 = 8 without.
		return DecimalFormatUtils.fourDecimalFormat(noIntercept ? coefficeints[0] * independentVariable : coefficeints[0] + coefficeints[1] * independentVariable);
	}

	/**
	 * This method obtains the estimated sample using the simple linear model with constant offset
	 *
	 * @param coefficeints        a = coefficeints[0] and b0 = coefficeints[1]
	 * @param independentVariable x
	 * @param noIntercept         If the the model is without intercept then {y = b0*x} or else {y = a + b0*x}
	 * @return the estimate evaluated with yEst = a+b0*x
	 */
	public static double estimateLinear(double[] coefficeints, double independentVariable, boolean noIntercept) {
		return new ComputePredictions().linearModel(coefficeints, independentVariable, noIntercept);
	}

	/**
	 * This method obtains the estimate y for a particular x using a multiple linear model with constant offset
	 *
	 * @param coefficients                    of the ZVector B
	 * @param transformedIndependentVariables of the ZvectorX
	 * @param noIntercept                     If the the model is without intercept
	 * @return the estimate evaluated with yEst = a+b0*x
	 * @throws InputDataException in case the dimensions of coefficients and transformedIndependentVariables are not comptible
	 */
	public static double estimateLinear(double[] coefficients, double[] transformedIndependentVariables, boolean noIntercept) throws InputDataException {
		// Multiple regression form: one coefficient per input, plus a leading intercept when
		// noIntercept is false.
		int betaDimension = coefficients.length;
		int controlDimension = transformedIndependentVariables.length;
		checkBetaXCompatibility(betaDimension, controlDimension, noIntercept);
		// Without an intercept the sum starts from 0 and the coefficients line up with the inputs
		// from index 0; otherwise both indices are offset by one.
		double estimate = noIntercept ? 0 : coefficients[0];
		for (int eachControl = 0, eachCoefficient = noIntercept ? 0 : 1; eachControl < controlDimension; eachControl++, eachCoefficient++) {
			// Example: coefficients {1, 2, 3} and inputs {4, 5} give 1 + 2*4 + 3*5 = 24. Unlike
			// the single-value form, this result is not rounded.
			estimate = estimate + coefficients[eachCoefficient] * transformedIndependentVariables[eachControl];
		}
		return estimate;
	}

	/**
	 * This method obtains the estimate y for a particular x using the logrithmic model with constant offset
	 *
	 * @param coefficients        a = coefficeints[0] and b0 = coefficeints[1]
	 * @param independentVariable x
	 * @param noIntercept         If the the model is without intercept then {y = b0*ln(x)} or else {y = a + b0*ln(x)}
	 * @return the estimate evaluated with yEst = a+b0*ln(x)
	 *
	 */
	private double logarithmicModel(double[] coefficients, double independentVariable, boolean noIntercept) {
		// x must be positive: ln(0) gives negative infinity and negative x gives NaN.
		return linearModel(coefficients, Math.log(independentVariable), noIntercept);
	}

	/**
	 * This method obtains the estimate y for a particular x using the logrithmic model with constant offset
	 *
	 * @param coefficients        a = coefficeints[0] and b0 = coefficeints[1]
	 * @param independentVariable x
	 * @param noIntercept         If the the model is without intercept then {y = b0*ln(x)} or else {y = a + b0*ln(x)}
	 * @return the estimate evaluated with yEst = a+b0*ln(x)
	 */
	public static double estimateLogarithmic(double[] coefficients, double independentVariable, boolean noIntercept) {
		return new ComputePredictions().linearModel(coefficients, Math.log(independentVariable), noIntercept);
	}

	/**
	 * This method obtains the estimate y for a particular x using a Multiple Linear Model in which the X-data is pretransformed
	 * from the original set of x's, and passed on to be evaluated
	 *
	 * @param coefficients                    of the ZVector B
	 * @param transformedIndependentVariables of the ZVector X
	 * @param noIntercept                     If the the model is without intercept
	 * @return the estimate evaluated with yEst = a+b0*x, where the value of x is pre-transformed before the shape fitting is obtained
	 * @throws InputDataException in case the dimensions of coefficients and transformedIndependentVariables are not comptible
	 */
	public static double estimateLogarithmic(double[] coefficients, double[] transformedIndependentVariables, boolean noIntercept) throws InputDataException {
		// The inputs are expected to be log-transformed already, so no log is taken here.
		return estimateLinear(coefficients, transformedIndependentVariables, noIntercept);
	}

	/**
	 * This method obtains the estimate y for a particular x using the exponential model
	 *
	 * @param coefficients        a = coefficeints[0] and B = coefficeints[1]
	 * @param independentVariable x
	 * @param noIntercept         If the the model is without intercept then {y = exp(b0*x)} or else {y = exp(a + b0*x)}
	 * @return the estimate evaluated with yEst = exp(a+b0*x)
	 */
	private double exponentialModel(double[] coefficients, double independentVariable, boolean noIntercept) {
		// The rounding to four decimals happens before exp, so small rounding of the exponent
		// grows with the result.
		return Math.exp(linearModel(coefficients, independentVariable, noIntercept));
	}

	/**
	 * This method obtains the estimate y for a particular x using the exponential model with constant offset
	 *
	 * @param coefficients        a = coefficeints[0] and b0 = coefficeints[1]
	 * @param independentVariable x
	 * @param noIntercept         If the the model is without intercept then {y = exp(b0*x)} or else {y = exp(a + b0*x)}
	 * @return the estimate evaluated with yEst = exp(a+b0*x)
	 *
	 */
	public static double estimateExponential(double[] coefficients, double independentVariable, boolean noIntercept) {
		return Math.exp(new ComputePredictions().linearModel(coefficients, independentVariable, noIntercept));
	}

	/**
	 * This method obtains the estimate y for a particular x using a Multiple Linear Model in which the X-data is pretransformed
	 * from the original set of x's, and passed on to be evaluated
	 *
	 * @param coefficients                    of the ZVector B
	 * @param transformedIndependentVariables of the ZVector X
	 * @param noIntercept                     If the the model is without intercept
	 * @return the estimate evaluated with yEst = exp(a+b0*x), where the value of x is pre-transformed before the shape fitting is obtained
	 * @throws InputDataException in case the dimensions of coefficients and transformedIndependentVariables are not comptible
	 */
	public static double estimateExponential(double[] coefficients, double[] transformedIndependentVariables, boolean noIntercept) throws InputDataException {
		// exp can overflow to infinity for a large linear sum.
		return Math.exp(estimateLinear(coefficients, transformedIndependentVariables, noIntercept));
	}

	/**
	 * This method obtains the estimate y for a particular x using the power model with constant offset coefficient
	 *
	 * @param coefficients        a = coefficeints[0] and b0 = coefficeints[1]
	 * @param independentVariable x
	 * @param noIntercept         If the the model is without intercept then {y = x^b0} or else {y = exp(a)*x^b0}
	 * @return the estimate evaluated with yEst = exp(a+b0*ln(x))
	 */
	private double powerModel(double[] coefficients, double independentVariable, boolean noIntercept) {
		// Fitted on logs of both sides: y = exp(a)*x^b0. Example: a = 0, b0 = 2 and x = 3 give
		// exp(2*ln 3) = 9, less the rounding of the exponent to four decimals.
		return Math.exp(linearModel(coefficients, Math.log(independentVariable), noIntercept));
	}

	/**
	 * This method obtains the estimate y for a particular x using the power model with constrant offset coefficient
	 *
	 * @param coefficients        a = coefficeints[0] and b0 = coefficeints[1]
	 * @param independentVariable x
	 * @param noIntercept         If the the model is without intercept then {y = x^b0} or else {y = exp(a)*x^b0}
	 * @return the estimate evaluated with yEst = exp(a+b0*ln(x))
	 */
	public static double estimatePower(double[] coefficients, double independentVariable, boolean noIntercept) {
		return Math.exp(new ComputePredictions().linearModel(coefficients, Math.log(independentVariable), noIntercept));
	}

	/**
	 * This method obtains the estimate y for a particular x using a Multiple Linear Model in which the X-data is pretransformed
	 * from the original set of x's, and passed on to be evaluated
	 *
	 * @param coefficients                    of the ZVector B
	 * @param transformedIndependentVariables of the ZVector X
	 * @param noIntercept                     If the the model is without intercept
	 * @return the estimate evaluated with yEst = exp(a+b0*x), where the value of x is pre-transformed before the shape fitting is obtained
	 * @throws InputDataException in case the dimensions of coefficients and transformedIndependentVariables are not comptible
	 */
	public static double estimatePower(double[] coefficients, double[] transformedIndependentVariables, boolean noIntercept) throws InputDataException {
		// The inputs must already be log-transformed; only the exp step is applied here.
		return Math.exp(estimateLinear(coefficients, transformedIndependentVariables, noIntercept));
	}

	/**
	 * This method obtains the estimated sample using the simple polynomial model with constant offset
	 *
	 * @param coefficients        a = coefficients[0] followed by b0, b1, ... for increasing powers of x
	 * @param independentVariable x
	 * @param noIntercept         If the the model is without intercept then {y = b0*x+b1*x^2+..+bn*x^(n+1)} or else {y = a + b0*x+b1*x^2+..+bn*x^(n+1)}
	 * @return the estimate evaluated with yEst = a + b0*x+b1*x^2+.. OR y = b0*x+b1*x^2+.., rounded to four decimals
	 */
	private double polynomialModel(double[] coefficients, double independentVariable, boolean noIntercept) {
		// The power rises with position: the first slope multiplies x, the next x^2, and so on.
		int betaDimension = coefficients.length;
		double estimate = 0;
		if (!noIntercept) {
			estimate = coefficients[0]; //--->a
			// Copying leaves the caller's array unchanged while the intercept is dropped from the
			// slope list.
			coefficients = Arrays.copyOfRange(coefficients, 1, betaDimension);
			betaDimension--;
		}
		for (int eachCoefficient = 0; eachCoefficient < betaDimension; eachCoefficient++) {
			// Example: coefficients {1, 2, 3} with an intercept and x = 2 give 1 + 2*2 + 3*4 = 17.
			estimate += coefficients[eachCoefficient] * Math.pow(independentVariable, eachCoefficient + 1);
		}
		return DecimalFormatUtils.fourDecimalFormat(estimate);
	}

	/**
	 * This method obtains the estimate y for a particular x using the polynomial model with constrant offset coefficient
	 *
	 * @param coefficients        a = coefficients[0] followed by b0, b1, ... for increasing powers of x
	 * @param independentVariable x
	 * @param noIntercept         If the the model is without intercept
	 * @return the estimate evaluated with
	 * yEst = a + sum( bI*x^(I+1) ), for I till n
	 * where n is the degree of the polynomial fit
	 */
	public static double estimatePolynomial(double[] coefficients, double independentVariable, boolean noIntercept) {
		return new ComputePredictions().polynomialModel(coefficients, independentVariable, noIntercept);
	}

	/**
	 * This method obtains the estimate y for a particular x using a Multiple Linear Model in which the X-data is pretransformed
	 * from the original set of x's, and passed on to be evaluated
	 *
	 * @param coefficients                    of the ZVector B
	 * @param transformedIndependentVariables of the ZVector X
	 * @param noIntercept                     If the the model is without intercept
	 * @return the estimate evaluated with yEst = a+b0*x, where the value of x is pre-transformed before the shape fitting is obtained
	 * @throws InputDataException in case the dimensions of coefficients and transformedIndependentVariables are not comptible
	 */
	public static double estimatePolynomial(double[] coefficients, double[] transformedIndependentVariables, boolean noIntercept) throws InputDataException {
		// The inputs are taken as the powers of x already computed, so this is a plain linear sum.
		return estimateLinear(coefficients, transformedIndependentVariables, noIntercept);
	}

	/**
	 * With an intercept there must be exactly one more coefficient than inputs; without one the
	 * counts must be equal.
	 */
	private static void checkBetaXCompatibility(int betaDimension, int controlDimension, boolean noIntercept) throws InputDataException {
		if (noIntercept) {
			if (betaDimension != controlDimension) {
				throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE, "Incompatible dimensions - betaDimension = controlDimension when intercept is not allowed !");
			}
		} else {
			if (betaDimension != controlDimension + 1) {
				throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE, "Incompatible dimensions - betaDimension = controlDimension+1 when intercept is allowed !");
			}
		}
	}
}
