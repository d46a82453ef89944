/*
 * Tests of least-squares fitting over linear, logarithmic, exponential, power and polynomial
 * shapes. Each test builds x and y, fits them through FitOLSRegression, and checks the chosen
 * model, coefficients, test statistics and predictions against values worked out here. The fitter
 * may try several models or be limited to one through `only`. The `column` and `curve` helpers
 * give a fixed grid and noise-free targets, so exact coefficients can be asserted. Tests that
 * reuse one fitter instance check that settings from one fit do not carry into the next, and the
 * error tests compare the codes of thrown exceptions.
 */
package zml.lib.regression.ols;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;
import static zml.lib.regression.RegressionData.assertInput;
import static zml.lib.regression.RegressionData.features;
import static zml.lib.regression.RegressionData.target;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.function.DoubleUnaryOperator;

import org.apache.commons.math3.distribution.TDistribution;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import zml.lib.exception.ParameterException;
import zml.lib.exception.ZMLException;
import zml.lib.regression.ols.ModelDesign.RegressionModel;
import zml.lib.statistics.BasicStatistics;

class FitOLSRegressionTest {

	/**
	 * The set is a LinkedHashSet, so the order in which models are given is kept; the
	 * polynomial-first case below depends on that order.
	 */
	static FitOLSRegression only(RegressionModel model) {
		return new FitOLSRegression().setRegressionModels(new LinkedHashSet<>(List.of(model)));
	}

	/** One column x = 1, 1.5, ..., 20.5. */
	static double[][] column() {
		// 40 rows run from 1 to 1 + 0.5 * 39 = 20.5, all positive, so log x is defined for the
		// logarithmic and power shapes.
		double[][] x = new double[40][1];
		for (int i = 0; i < x.length; i++)
			x[i][0] = 1 + 0.5 * i;
		return x;
	}

	/**
	 * The curve at each x, free of noise: with noise, a polynomial of high degree can beat the
	 * logarithm's adjusted R² on some draws.
	 */
	static double[] curve(double[][] x, DoubleUnaryOperator f) {
		double[] y = new double[x.length];
		for (int i = 0; i < x.length; i++)
			y[i] = f.applyAsDouble(x[i][0]);
		return y;
	}

	@Test
	void linearFitRecoversCoefficientsWithTheirTests() throws Exception {
		// The assertions below expect an intercept of about 1 and slopes of about 3 and -2, which
		// is three coefficients in all.
		double[][] x = features(40, 1);
		OLSRegressionResult result = new FitOLSRegression().fit(target(x, 0.2, 2), x);
		assertEquals(RegressionModel.LINEAR, result.getRegressionModel());
		double[] truth = { 1, 3, -2 };
		double[] coefficients = result.getCoefficients();
		assertArrayEquals(truth, coefficients, 0.5);
		double rSquared = result.getRSquared();
		assertTrue(rSquared > 0.99);
		// F = (R²/(p-1)) / ((1-R²)/(n-p)) with n = 40, p = 3
		assertEquals(rSquared / 2 / ((1 - rSquared) / 37), result.getFStatistic(), 1e-6 * result.getFStatistic());
		// The error degrees of freedom are n - p = 40 - 3 = 37, the same 37 used for the t
		// distribution below.
		assertEquals(37, result.getDegreesOfFreedomForError());
		TDistribution t = new TDistribution(37);
		double[] errors = result.getCoefficientStdErrors();
		double[] ci95 = result.getCIAroundCoefficients().get(95d);
		double[] ci99 = result.getCIAroundCoefficients().get(99d);
		for (int i = 0; i < 3; i++) {
			// The p-value is two-sided: twice the lower tail of t with 37 degrees of freedom at
			// -|t|.
			assertEquals(2 * t.cumulativeProbability(-Math.abs(result.getTValues()[i])), result.getPValues()[i], 1e-12);
			assertTrue(result.getPValues()[i] < 1e-3, "p " + i);
			// The confidence map is keyed by level and holds half-widths, so for 95 the stored
			// value is the 0.975 quantile of t times the standard error, not a bound.
			assertEquals(t.inverseCumulativeProbability(0.975) * errors[i], ci95[i], 1e-9);
			assertEquals(t.inverseCumulativeProbability(0.995) * errors[i], ci99[i], 1e-9);
		}
		double[] row = { 5, 1 };
		// With an intercept, a prediction is the intercept plus each slope times its value, so the
		// row (5, 1) gives about 1 + 3 * 5 - 2 * 1 = 14, as checked next.
		assertEquals(ComputePredictions.estimateLinear(coefficients, row, false), result.regressionPrediction(row), 1e-9);
		assertEquals(14, result.regressionPrediction(new double[][] { row })[0], 0.3);
	}

	@Test
	void eachCurveIsChosenAndPredictedByItsShape() throws Exception {
		// Each case holds the expected model, the curve and its expected coefficients. The
		// exponential and power shapes are fitted on log y, so their first coefficient is the log
		// of the multiplier: log y = log 2 + 0.15x and log y = log 3 + 1.5 log x.
		Object[][] cases = {
				{ RegressionModel.LOGARITHMIC, (DoubleUnaryOperator) v -> 2 + 3 * Math.log(v), new double[] { 2, 3 } },
				{ RegressionModel.EXPONENTIAL, (DoubleUnaryOperator) v -> 2 * Math.exp(0.15 * v), new double[] { Math.log(2), 0.15 } },
				{ RegressionModel.POWER, (DoubleUnaryOperator) v -> 3 * Math.pow(v, 1.5), new double[] { Math.log(3), 1.5 } },
				{ RegressionModel.POLYNOMIAL, (DoubleUnaryOperator) v -> 20 - 2 * v + 0.5 * v * v, new double[] { 20, -2, 0.5 } } };
		double[] probe = { 2, 5, 10 };
		for (Object[] each : cases) {
			DoubleUnaryOperator f = (DoubleUnaryOperator) each[1];
			OLSRegressionResult result = new FitOLSRegression().fit(curve(column(), f), column());
			String shape = each[0].toString();
			assertEquals(each[0], result.getRegressionModel(), shape);
			// The degree is 2 for the polynomial and 0 for every other shape.
			assertEquals(each[0] == RegressionModel.POLYNOMIAL ? 2 : 0, result.getDegree(), shape);
			assertArrayEquals((double[]) each[2], result.getCoefficients(), 1e-6, shape);
			// The three prediction routes must agree within 0.1% of the true value:
			// ComputePredictions.predict, regressionPrediction on one row, and
			// regressionPrediction on a matrix.
			double[] predictions = new ComputePredictions().predict(probe, result);
			for (int i = 0; i < probe.length; i++) {
				double expected = f.applyAsDouble(probe[i]);
				assertEquals(expected, predictions[i], 1e-3 * Math.abs(expected), shape);
				assertEquals(predictions[i], result.regressionPrediction(new double[] { probe[i] }), 1e-3 * Math.abs(expected), shape);
				assertEquals(predictions[i], result.regressionPrediction(new double[][] { { probe[i] } })[0], 1e-3 * Math.abs(expected), shape);
			}
		}
		// A fit on two columns, which drops the polynomial, leaves it in place for a later fit.
		FitOLSRegression reused = new FitOLSRegression();
		// Only the later fit on the same instance is asserted; this fit just has to run first.
		reused.fit(target(features(40, 1), 0.2, 2), features(40, 1));
		assertEquals(RegressionModel.POLYNOMIAL, reused.fit(curve(column(), (DoubleUnaryOperator) cases[3][1]), column()).getRegressionModel());
		// The polynomial's degree search leaves no degree behind for the shapes listed after it.
		FitOLSRegression polynomialFirst = new FitOLSRegression()
				.setRegressionModels(new LinkedHashSet<>(List.of(RegressionModel.POLYNOMIAL, RegressionModel.LOGARITHMIC)));
		assertEquals(RegressionModel.LOGARITHMIC, polynomialFirst.fit(curve(column(), v -> 2 + 3 * Math.log(v)), column()).getRegressionModel());
	}

	@Test
	void estimateFunctionsEvaluateEachShape() throws Exception {
		// Worked values: 2 + 3 * 4 = 14, while with no intercept the lone coefficient gives 3 * 4
		// = 12.
		assertEquals(14, ComputePredictions.estimateLinear(new double[] { 2, 3 }, 4, false));
		assertEquals(12, ComputePredictions.estimateLinear(new double[] { 3 }, 4, true));
		// 1 + 2 * 4 + 3 * 5 = 24.
		assertEquals(24, ComputePredictions.estimateLinear(new double[] { 1, 2, 3 }, new double[] { 4, 5 }, false));
		// 2 + 3 ln e = 5; the next line gives exp(ln 2 + 0.15 * 10) = 2e^1.5.
		assertEquals(5, ComputePredictions.estimateLogarithmic(new double[] { 2, 3 }, Math.E, false), 1e-4);
		assertEquals(2 * Math.exp(1.5), ComputePredictions.estimateExponential(new double[] { Math.log(2), 0.15 }, 10, false), 1e-3);
		// exp(ln 3) * 4^1.5 = 3 * 8 = 24.
		assertEquals(24, ComputePredictions.estimatePower(new double[] { Math.log(3), 1.5 }, 4, false), 0.01);
		// 1 + 2 * 2 + 3 * 2² = 17; without the intercept, 2 * 2 + 3 * 4 = 16.
		assertEquals(17, ComputePredictions.estimatePolynomial(new double[] { 1, 2, 3 }, 2, false));
		assertEquals(16, ComputePredictions.estimatePolynomial(new double[] { 2, 3 }, 2, true));
		// Two coefficients with an intercept leave one slope, but two values are given; the next
		// line fails the same way with three slopes and two values.
		assertInput(INPUT_DATA_INCOMPATIBLE, () -> ComputePredictions.estimateLinear(new double[] { 1, 2 }, new double[] { 4, 5 }, false));
		assertInput(INPUT_DATA_INCOMPATIBLE, () -> ComputePredictions.estimatePower(new double[] { 1, 2, 3 }, new double[] { 4, 5 }, true));
	}

	@Test
	void logModelDropsRowsItCannotTakeTheLogOf() throws Exception {
		// Row 0 keeps x = 0 and y = 0, and since log 0 is undefined, it is the removal reported
		// below.
		double[][] x = new double[12][1];
		double[] y = new double[12];
		for (int i = 1; i < 12; i++) {
			x[i][0] = i;
			y[i] = 2 + 3 * Math.log(i);
		}
		OLSRegressionResult result = only(RegressionModel.LOGARITHMIC).setAllowAlternativeModel(false).fit(y, x);
		assertArrayEquals(new int[] { 0 }, result.getRemovals());
		assertArrayEquals(new double[] { 2, 3 }, result.getCoefficients(), 1e-9);
		// x = 1..11 are kept: mean 6, squares about it 110
		assertArrayEquals(new double[] { 6 }, result.getXMeans(), 1e-9);
		assertArrayEquals(new double[] { 110 }, result.getXSSAboutMean(), 1e-9);
		assertEquals(11, result.getResiduals().length);
		// Deviation and RMSE are averaged over the 11 kept rows.
		y[5] += 0.5;
		result = only(RegressionModel.LOGARITHMIC).setAllowAlternativeModel(false).fit(y, x);
		double deviation = 0;
		for (int i = 1; i < 12; i++)
			deviation += result.getResiduals()[i - 1] / y[i];
		assertEquals(100 - deviation / 11 * 100, result.getAccuracy(), 1e-9);
		// The spread of y over all 12 rows, before, and over the 11 kept rows, after, scales the
		// RMSE by 2 * before / |before - after|.
		double before = new BasicStatistics(y).getStandardDeviation();
		double after = new BasicStatistics(Arrays.copyOfRange(y, 1, 12)).getStandardDeviation();
		assertEquals(Math.sqrt(result.getYSEAboutEstimates() / 11) * 2 * before / Math.abs(before - after), result.getCorrectedRMSE(), 1e-9);
	}

	@Test
	void fallbackOnNegativeDataReportsTheOlsFigures() throws Exception {
		double[][] x = column();
		Random random = new Random(1);
		// With v at least 1, every y is at most about -8, so none has a logarithm.
		double[] y = curve(x, v -> -3 * v - 5 + 0.1 * random.nextGaussian());
		OLSRegressionResult ols = only(RegressionModel.LINEAR).fit(y, x);
		// No y has a logarithm, so every row is dropped and the exponential shape falls back.
		OLSRegressionResult fallback = only(RegressionModel.EXPONENTIAL).fit(y, x);
		assertTrue(fallback.isAlternativeModel());
		// The fallback's residuals, errors and intervals equal those of the plain linear fit, so
		// it reports the linear OLS figures.
		assertArrayEquals(ols.getResiduals(), fallback.getResiduals(), 1e-9);
		assertEquals(ols.getResidualStdError(), fallback.getResidualStdError(), 1e-9);
		assertEquals(ols.getAdjustedRSquared(), fallback.getAdjustedRSquared(), 1e-9);
		assertEquals(ols.getFStatistic(), fallback.getFStatistic(), 1e-6 * ols.getFStatistic());
		assertArrayEquals(ols.getCIAroundCoefficients().get(95d), fallback.getCIAroundCoefficients().get(95d), 1e-9);
		for (OLSRegressionResult result : List.of(ols, fallback)) {
			assertTrue(result.getAccuracy() <= 100, "accuracy " + result.getAccuracy());
			double mse = Math.pow(result.getResidualStdError(), 2);
			// The squared residual standard error is the MSE, and the margin for the mean at x = 5
			// must come out positive for both fits.
			assertTrue(IntervalMargins.getMeanMargin(5, result.getTMultipliers().get(95d), mse, result.getXMeans()[0],
					result.getXSSAboutMean()[0], result.getSampleSize()) > 0);
		}
	}

	@Test
	void noInterceptFitThroughTheOrigin() throws Exception {
		double[][] x = column();
		// y = 4v lies on a line through the origin, so the no-intercept fit yields one
		// coefficient, 4, and predicts 20 at x = 5.
		OLSRegressionResult result = only(RegressionModel.LINEAR).setNoIntercept(true).fit(curve(x, v -> 4 * v), x);
		assertEquals(1, result.getCoefficients().length);
		assertEquals(4, result.getCoefficients()[0], 1e-9);
		assertEquals(20, new ComputePredictions().predict(new double[] { 5 }, result)[0], 1e-9);
		assertEquals(20, result.regressionPrediction(new double[] { 5 }), 1e-9);
	}

	static void assertParameter(int code, Executable call) {
		assertEquals(code, assertThrows(ParameterException.class, call).getErrorCode());
	}

	@Test
	void inputAndParameterChecksNameTheFault() {
		double[][] x = column();
		double[] y = curve(x, v -> v);
		assertInput(INPUT_DATA_INVALID, () -> only(RegressionModel.LINEAR).fit(null, x));
		assertInput(INPUT_DATA_INSUFFICIENT, () -> only(RegressionModel.LINEAR).fit(new double[0], x));
		// 39 targets against 40 rows of x is incompatible.
		assertInput(INPUT_DATA_INCOMPATIBLE, () -> only(RegressionModel.LINEAR).fit(new double[39], x));
		// With several models tried, a failure of each is caught and reported as 2007.
		assertEquals(2007, assertThrows(OLSException.class, () -> new FitOLSRegression().fit(new double[39], x)).getErrorCode());
		assertParameter(2000, () -> new FitOLSRegression().setDegree(-1));
		// An empty model set is rejected only when fit runs, not in the setter.
		assertParameter(2004, () -> new FitOLSRegression().setRegressionModels(new LinkedHashSet<>()).fit(y, x));
		// A polynomial is refused when x has more than one column.
		assertParameter(2005, () -> only(RegressionModel.POLYNOMIAL).fit(y, features(40, 1)));
		assertParameter(2006, () -> only(RegressionModel.POLYNOMIAL).setDegree(0).fit(y, x));
		// A degree given to a shape other than the polynomial is rejected, each shape with its own
		// code.
		assertParameter(2011, () -> only(RegressionModel.LINEAR).setDegree(2).fit(y, x));
		assertParameter(2008, () -> only(RegressionModel.LOGARITHMIC).setDegree(2).fit(y, x));
		assertParameter(2009, () -> only(RegressionModel.EXPONENTIAL).setDegree(2).fit(y, x));
		assertParameter(2010, () -> only(RegressionModel.POWER).setDegree(2).fit(y, x));
	}

	@Test
	void givenPolynomialDegreeIsFitted() throws ZMLException {
		double[][] x = column();
		// 1 + v² fitted at degree 3 gives zero linear and cubic terms, so the coefficients are 1,
		// 0, 1, 0.
		OLSRegressionResult result = only(RegressionModel.POLYNOMIAL).setDegree(3).fit(curve(x, v -> 1 + v * v), x);
		assertEquals(3, result.getDegree());
		assertArrayEquals(new double[] { 1, 0, 1, 0 }, result.getCoefficients(), 1e-6);
	}
}
