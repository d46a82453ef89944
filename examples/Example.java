/*
 * Trains a two-feature logistic regression on twelve labelled rows, then predicts four new rows
 * and prints each row, its predicted label and column 1 of the probabilities array that was handed
 * to predict.
 */
import java.util.Arrays;

import zml.lib.classification.logisticregression.LogisticRegressionImpl;
import zml.lib.classification.logisticregression.LogisticRegressionModel;

/**
 * Trains a logistic regression on hours studied and slept, then predicts pass (1) or fail (0).
 */
public class Example {

	public static void main(String[] args) throws Exception {
		double[][] hours = { { 1, 4 }, { 2, 5 }, { 1.5, 6 }, { 2.5, 4 }, { 3, 5 }, { 2, 4.5 },
				{ 7, 7 }, { 8, 8 }, { 6.5, 7.5 }, { 7.5, 6 }, { 9, 8 }, { 8, 7 } };
		// Labels line up with the rows of hours by position: the first six rows are 0 and the last
		// six are 1.
		int[] passed = { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1 };

		LogisticRegressionModel model = new LogisticRegressionImpl().createModel(hours, passed);

		double[][] students = { { 1.5, 5 }, { 8.5, 7.5 }, { 3, 6 }, { 7, 8 } };
		double[][] probabilities = new double[students.length][2];
		int[] predictions = model.predict(students, probabilities);
		for (int each = 0; each < students.length; each++)
			System.out.printf("%s -> %d (P(pass) = %.2f)%n", Arrays.toString(students[each]), predictions[each],
					probabilities[each][1]);
	}
}
