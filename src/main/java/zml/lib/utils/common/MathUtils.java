/*
 * Static helpers that reduce a double array to one value; median and mode sort a clone, so the
 * caller's array keeps its order.
 */
package zml.lib.utils.common;

import java.util.Arrays;

/**
 * Sums, norms and central values of a series.
 */
public class MathUtils {

	private MathUtils() {
	}

	public static double sum(double[] values) {
		double sum = 0;
		for (double value : values)
			sum += value;
		return sum;
	}

	public static double absoluteSum(double[] values) {
		double sum = 0;
		for (double value : values)
			sum += Math.abs(value);
		return sum;
	}

	public static double l2Norm(double[] values) {
		double sum = 0;
		for (double value : values)
			sum += value * value;
		return Math.sqrt(sum);
	}

	public static double median(double[] values) {
		double[] sorted = values.clone();
		Arrays.sort(sorted);
		int middle = sorted.length / 2;
		// An even length averages the two middle values, e.g. {4, 1, 3, 2} sorts to {1, 2, 3, 4},
		// middle is 2, giving (2 + 3) / 2 = 2.5.
		return sorted.length % 2 == 1 ? sorted[middle] : (sorted[middle - 1] + sorted[middle]) / 2.0;
	}

	/**
	 * @return the most frequent value; the smallest of them on a tie
	 */
	public static double mode(double[] values) {
		double[] sorted = values.clone();
		Arrays.sort(sorted);
		double mode = sorted[0];
		int bestCount = 0;
		for (int start = 0, end; start < sorted.length; start = end) {
			end = start;
			while (end < sorted.length && Double.compare(sorted[end], sorted[start]) == 0)
				end++;
			// The strict comparison keeps the earlier run on a tie, and runs come in ascending
			// order, so the smallest value wins.
			if (end - start > bestCount) {
				bestCount = end - start;
				mode = sorted[start];
			}
		}
		return mode;
	}
}
