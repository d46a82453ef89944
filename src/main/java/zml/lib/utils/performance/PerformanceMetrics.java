package zml.lib.utils.performance;

import java.util.Map;
import java.util.TreeMap;

/**
 * Scores of predictions against the actual values: errors for regression, F1, Hamming loss,
 * lift and micro-averaged precision and recall for classification.
 */
public class PerformanceMetrics {

	/** How per-class F1 scores are averaged. */
	public enum F1_AVERAGE {
		/** Mean of the per-class F1, each weighted by the class's count in the actual labels. */
		WEIGHTED
	}

	private PerformanceMetrics() {
	}

	public static double mae(double[] actual, double[] predicted) {
		double sum = 0;
		for (int index = 0; index < actual.length; index++)
			sum += Math.abs(actual[index] - predicted[index]);
		// Empty arrays give 0 / 0, which is NaN. predicted must be at least as long as actual.
		return sum / actual.length;
	}

	public static double mse(double[] actual, double[] predicted) {
		double sum = 0;
		for (int index = 0; index < actual.length; index++)
			sum += (actual[index] - predicted[index]) * (actual[index] - predicted[index]);
		return sum / actual.length;
	}

	public static double rmse(double[] actual, double[] predicted) {
		return Math.sqrt(mse(actual, predicted));
	}

	/**
	 * @return the root mean squared error of log(1 + value)
	 */
	public static double rmsle(double[] actual, double[] predicted) {
		double sum = 0;
		for (int index = 0; index < actual.length; index++) {
			// log1p stays accurate near zero. Values below -1 give NaN.
			double difference = Math.log1p(predicted[index]) - Math.log1p(actual[index]);
			sum += difference * difference;
		}
		return Math.sqrt(sum / actual.length);
	}

	/**
	 * @return the mean absolute percentage error, as a fraction of the actual values
	 */
	public static double mape(double[] actual, double[] predicted) {
		double sum = 0;
		for (int index = 0; index < actual.length; index++)
			sum += Math.abs((actual[index] - predicted[index]) / actual[index]);
		return sum / actual.length;
	}

	/**
	 * @return 1 - residual sum of squares / total sum of squares
	 */
	public static double rSquared(double[] actual, double[] predicted) {
		double mean = mean(actual);
		double residual = 0;
		double total = 0;
		for (int index = 0; index < actual.length; index++) {
			residual += (actual[index] - predicted[index]) * (actual[index] - predicted[index]);
			total += (actual[index] - mean) * (actual[index] - mean);
		}
		// A constant actual series makes total 0, so the result is infinite or NaN.
		return 1 - residual / total;
	}

	/**
	 * @return 1 - variance of the errors / variance of the actual values
	 */
	public static double explainedVariance(double[] actual, double[] predicted) {
		double[] errors = new double[actual.length];
		for (int index = 0; index < actual.length; index++)
			errors[index] = actual[index] - predicted[index];
		return 1 - variance(errors) / variance(actual);
	}

	public static double f1Score(int[] actual, int[] predicted, F1_AVERAGE average) {
		Map<Integer, int[]> counts = confusionCounts(actual, predicted);
		double weightedSum = 0;
		for (int[] count : counts.values()) {
			int truePositive = count[0], falsePositive = count[1], falseNegative = count[2];
			// A class with no true positive scores 0 instead of dividing 0 by 0.
			double f1 = truePositive == 0 ? 0 : 2.0 * truePositive / (2.0 * truePositive + falsePositive + falseNegative);
			// The weight is the class's count in actual, so labels that are only predicted weigh
			// 0. For actual {0,0,1} and predicted {0,1,1}, both classes score 2/3, giving (2/3*2 +
			// 2/3*1) / 3 = 0.667.
			weightedSum += f1 * (truePositive + falseNegative);
		}
		return weightedSum / actual.length;
	}

	/**
	 * @return the share of labels predicted wrongly
	 */
	public static double hammingLoss(int[] actual, int[] predicted) {
		int wrong = 0;
		for (int index = 0; index < actual.length; index++)
			if (actual[index] != predicted[index])
				wrong++;
		return (double) wrong / actual.length;
	}

	/**
	 * @return the precision on class 1 divided by the share of class 1 in the actual labels
	 */
	public static double liftScore(int[] actual, int[] predicted) {
		int[] count = confusionCounts(actual, predicted).getOrDefault(1, new int[3]);
		// With class 1 in neither array, the default counts give 0 / 0, which is NaN. For actual
		// {1,0,1,0} and predicted {1,1,0,0}: precision 0.5, positive rate 0.5, lift 1.0.
		double precision = (double) count[0] / (count[0] + count[1]);
		double positiveRate = (double) (count[0] + count[2]) / actual.length;
		return precision / positiveRate;
	}

	/**
	 * @return {precision, recall}, each summed over all classes before dividing
	 */
	public static double[] microAveragePrecisionAndRecall(int[] actual, int[] predicted) {
		int truePositive = 0, falsePositive = 0, falseNegative = 0;
		for (int[] count : confusionCounts(actual, predicted).values()) {
			truePositive += count[0];
			falsePositive += count[1];
			falseNegative += count[2];
		}
		// Every mismatch adds one false positive and one false negative, so both values equal the
		// accuracy.
		return new double[] { (double) truePositive / (truePositive + falsePositive),
				(double) truePositive / (truePositive + falseNegative) };
	}

	/** Per class: {true positives, false positives, false negatives}. */
	private static Map<Integer, int[]> confusionCounts(int[] actual, int[] predicted) {
		Map<Integer, int[]> counts = new TreeMap<>();
		for (int index = 0; index < actual.length; index++) {
			if (actual[index] == predicted[index]) {
				counts.computeIfAbsent(actual[index], label -> new int[3])[0]++;
			} else {
				// A mismatch counts as a false positive for the predicted label and a false
				// negative for the actual one.
				counts.computeIfAbsent(predicted[index], label -> new int[3])[1]++;
				counts.computeIfAbsent(actual[index], label -> new int[3])[2]++;
			}
		}
		return counts;
	}

	private static double mean(double[] values) {
		double sum = 0;
		for (double value : values)
			sum += value;
		return sum / values.length;
	}

	private static double variance(double[] values) {
		double mean = mean(values);
		double sum = 0;
		for (double value : values)
			sum += (value - mean) * (value - mean);
		// This divides by n, so it is the population variance.
		return sum / values.length;
	}
}
