package zml.lib.statistics;

import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;

/**
 * Correlation measures between two series.
 */
public class CorrelationAnalysis {

	private CorrelationAnalysis() {
	}

	/**
	 * @return Pearson's correlation coefficient of x and y, NaN when either is constant
	 */
	public static double pearsonCorrelationCoefficient(double[] x, double[] y) {
		// x and y need the same length and at least two values, or PearsonsCorrelation throws.
		return new PearsonsCorrelation().correlation(x, y);
	}
}
