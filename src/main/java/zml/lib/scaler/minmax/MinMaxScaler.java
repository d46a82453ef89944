package zml.lib.scaler.minmax;

/**
 * Scales values to [0, 1] by the minimum and maximum of the series it is made from.
 */
public class MinMaxScaler {

	private final double min;
	private final double max;

	/**
	 * @param series the series whose minimum and maximum fix the scale
	 */
	public MinMaxScaler(double[] series) {
		// An empty series leaves min at positive and max at negative infinity.
		double low = Double.POSITIVE_INFINITY;
		double high = Double.NEGATIVE_INFINITY;
		for (double value : series) {
			low = Math.min(low, value);
			high = Math.max(high, value);
		}
		this.min = low;
		this.max = high;
	}

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	/**
	 * @return (x - min) / (max - min) for every x; 0 for every x when the range is zero
	 */
	public double[] transform(double[] series) {
		double range = max - min;
		double[] scaled = new double[series.length];
		for (int index = 0; index < series.length; index++)
			scaled[index] = range == 0 ? 0.0 : (series[index] - min) / range;
		return scaled;
	}
}
