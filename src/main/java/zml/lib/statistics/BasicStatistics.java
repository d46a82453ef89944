package zml.lib.statistics;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;

import zml.lib.exception.InputDataException;

/**
 * Running mean and sample variance of a series. Values can be added one at a time through
 * updateStatistics, which is safe to call from parallel streams.
 */
public class BasicStatistics {

	private long count;
	private double mean;
	/** Sum of squared deviations from the mean (Welford's M2). */
	private double sumOfSquares;

	/**
	 * @param data the initial series
	 * @throws InputDataException if data is null or empty
	 */
	public BasicStatistics(double[] data) throws InputDataException {
		if (data == null || data.length == 0)
			throw new InputDataException(INPUT_DATA_INSUFFICIENT, "Data for statistics should not be null or empty");
		// Goes through updateStatistics, so the initial series and later values share one update
		// rule.
		for (double value : data)
			updateStatistics(value);
	}

	/**
	 * Adds one value to the running statistics.
	 */
	public synchronized void updateStatistics(double value) {
		count++;
		double delta = value - mean;
		mean += delta / count;
		// Uses both the old and the new mean; adding 2 then 4 gives mean 3 and sumOfSquares 2, so
		// variance 2.
		sumOfSquares += delta * (value - mean);
	}

	public synchronized double getMean() {
		return mean;
	}

	/**
	 * @return the sample variance (divided by n - 1); 0 for a single value
	 */
	public synchronized double getVariance() {
		return count > 1 ? sumOfSquares / (count - 1) : 0.0;
	}

	/**
	 * Not synchronized itself, but reads through the synchronized getVariance.
	 */
	public double getStandardDeviation() {
		return Math.sqrt(getVariance());
	}

	public boolean isZeroVariance() {
		return getVariance() == 0.0;
	}

	/**
	 * @return mean - severityFactor * standard deviation
	 */
	public double getLowerThreshold(double severityFactor) {
		// Mean 10, standard deviation 2 and factor 3 give 4.
		return getMean() - severityFactor * getStandardDeviation();
	}
}
