package zml.lib.classification.maxentropy;

import java.util.Arrays;
import java.util.stream.IntStream;

import smile.classification.ClassLabels;
import smile.classification.Maxent;
import smile.validation.metric.Accuracy;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.modelexplainability.ExplainableModel;

/**
 * Wraps a fitted maximum entropy classifier over integer feature indices.
 */
public class MaxEntropyModel extends ExplainableModel {

	private Maxent model;
	private double score = 0.0;
	private double[] coefficientsOfBinomial = null;
	private double[][] coefficientsOfMultinomial = null;

	private MaxEntropyModel() {
	}

	public MaxEntropyModel(int[][] trainingData, int[] trainingLabels, double lambda, double tol, int maxIter)
			throws MEException, InputDataException {
		// Rejects mismatched row and label counts before fitting, with code 2307.
		checkCompatibility(trainingData, trainingLabels);
		Maxent.Multinomial multinomial = null;
		Maxent.Binomial binomial = null;

		Maxent model = null;
		int[][] indices = nonZeroIndices(trainingData);

		ClassLabels codec = ClassLabels.fit(trainingLabels);
		// Two distinct labels select the binomial fit; any other count selects the multinomial
		// fit.
		if (codec.k != 2) {

			// The first row's length is passed as the feature dimension, so the data must not
			// contain an empty first row.
			multinomial = Maxent.multinomial(trainingData[0].length, indices, trainingLabels, lambda, tol,
					maxIter);
			this.setCoefficientsOfMultinomial(multinomial.coefficients());
			model = multinomial;

		} else {
			binomial = Maxent.binomial(trainingData[0].length, indices, trainingLabels, lambda, tol, maxIter);
			this.setCoefficientsOfBinomial(binomial.coefficients());
			model = binomial;
		}

		// The score reflects accuracy on the training rows themselves.
		int[] predictions = model.predict(indices);
		this.setScore(trainingLabels, predictions);

		// Assigned only after fitting and scoring complete.
		this.model = model;

	}

	/**
	 * Calculates the score of the model
	 * 
	 * @param truth       label data
	 * @param predictions the predictions returned by predict method
	 * @throws InputDataException
	 */
	private void setScore(int[] truth, int[] predictions) throws InputDataException {
		if ((truth == null) || (predictions == null))
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !");
		if ((truth.length == 0) || (predictions.length == 0))
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input data cannot be empty");

		score = Accuracy.of(truth, predictions);
	}

	public double[] getCoefficientsOfBinomial() {
		return coefficientsOfBinomial;
	}

	public void setCoefficientsOfBinomial(double[] coefficientsOfBinomial) {
		this.coefficientsOfBinomial = coefficientsOfBinomial;
	}

	public double[][] getCoefficientsOfMultinomial() {
		return coefficientsOfMultinomial;
	}

	public void setCoefficientsOfMultinomial(double[][] coefficientsOfMultinomial) {
		this.coefficientsOfMultinomial = coefficientsOfMultinomial;
	}

	/**
	 * returns the score of the model compared with the training data
	 * 
	 */
	public double getScore() {
		return score;
	}

	/**
	 * Returns the Akaike information criterion (AIC).
	 * 
	 * @return double
	 */
	public double getAIC() {
		return model.AIC();
	}

	/**
	 * returns the dimensionality of input data
	 * 
	 */
	public int getDimension() {
		return model.dimension();
	}

	/**
	 * Returns the learning rate of online learning.
	 * 
	 * @return double
	 */
	public double getLearningRate() {
		return model.getLearningRate();
	}

	/**
	 * Returns the log-likelihood of the training data under the learned model.
	 * 
	 * @return double
	 */
	public double getLogLikelihood() {
		return model.loglikelihood();
	}

	/**
	 * Returns true if this is an online learner.
	 * 
	 * @return boolean
	 */
	public boolean isOnline() {
		return model.online();
	}

	/**
	 * Returns true if this is a soft classifier.
	 * 
	 * @return boolean
	 */
	public boolean isSoft() {
		return model.soft();
	}

	/**
	 * returns the predicted label for the given query
	 * 
	 */
	public int predict(int[] query) throws InputDataException {
		checkFeatures(query);
		return model.predict(nonZeroIndices(query));
	}

	/**
	 * returns the predicted label for the given query using posteriori
	 * probabilities.
	 * 
	 */
	public int predict(int[] query, double[] posteriori) throws InputDataException, MEException {
		checkFeatures(query);
		// Only null is rejected here; the length is checked against the class count below.
		checkPosteriori(posteriori);
		// Requires one posteriori entry per class.
		if (posteriori.length != model.numClasses())
			throw new MEException(2307, "input dimensions are not compatible with each other !");
		return model.predict(nonZeroIndices(query), posteriori);
	}

	/**
	 * returns the predicted labels for the given query
	 * 
	 */
	public int[] predict(int[][] query) throws InputDataException {
		checkFeatures(query);
		return model.predict(nonZeroIndices(query));
	}

	/**
	 * returns the predicted labels for the given query using posteriori
	 * probabilities.
	 * 
	 */
	public int[] predict(int[][] query, double[][] posteriori) throws MEException, InputDataException {
		checkFeatures(query);
		checkPosteriori(posteriori);
		checkCompatibility(query, posteriori);
		return model.predict(nonZeroIndices(query), posteriori);
	}

	/**
	 * trains the existing model with new training data , returns the same model
	 * instance
	 * 
	 */
	public MaxEntropyModel update(int[] trainingInstance, int label) throws InputDataException {
		checkFeatures(trainingInstance);
		model.update(nonZeroIndices(trainingInstance), label);
		return this;
	}

	/**
	 * trains the existing model with new training data, returns the same model
	 * instance
	 * 
	 */
	public MaxEntropyModel update(int[][] trainingInstances, int[] labels) throws InputDataException, MEException {
		checkFeatures(trainingInstances);
		checkFeatures(labels);
		checkCompatibility(trainingInstances, labels);
		model.update(nonZeroIndices(trainingInstances), labels);
		return this;
	}

	/**
	 * Maxent reads a row as the indices of its nonzero features, so the binary row {0, 1, 1} is
	 * handed on as {1, 2}.
	 */
	private static int[] nonZeroIndices(int[] row) {
		return IntStream.range(0, row.length).filter(index -> row[index] != 0).toArray();
	}

	private static int[][] nonZeroIndices(int[][] rows) {
		return Arrays.stream(rows).map(MaxEntropyModel::nonZeroIndices).toArray(int[][]::new);
	}

	private void checkPosteriori(double[][] posteriori) throws InputDataException {
		if (posteriori == null)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !");
		if (posteriori.length == 0)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input data cannot be empty");
	}

	private void checkFeatures(int[][] features) throws InputDataException {
		if (features == null)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !");
		if (features.length == 0)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input data cannot be empty");
	}

	private void checkPosteriori(double[] posteriori) throws InputDataException {
		if (posteriori == null)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !");
	}

	private void checkFeatures(int[] features) throws InputDataException {
		if (features == null)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !");
		if (features.length == 0)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input data cannot be empty");
	}

	/**
	 * Type names select the check: "[I" is int[], "[[I" is int[][], "[D" and "[[D" are double
	 * arrays; other feature types raise code 2308.
	 */
	private void checkCompatibility(Object features, Object labels) throws MEException {
		switch (features.getClass().getName()) {
		case "[I":
			// String == compares references, so the length check runs only when the type names
			// share an instance.
			if (labels.getClass().getName() == "[D")
				if (((int[]) features).length != ((double[]) labels).length)
					throw new MEException(2307, "input dimensions are not compatible with each other !");
			break;
		case "[[I":
			if (labels.getClass().getName() == "[[D") {
				if (((int[][]) features).length != ((double[][]) labels).length)
					throw new MEException(2307, "input dimensions are not compatible with each other !");
			} else if (labels.getClass().getName() == "[I") {
				if (((int[][]) features).length != ((int[]) labels).length)
					throw new MEException(2307, "input dimensions are not compatible with each other !");
			}
			break;
		default:
			throw new MEException(2308, "wrong input datatype given !");
		}
	}

	/**
	 * Computes accuracy directly; unlike the other checks, null input here throws
	 * NullPointerException and unequal lengths throw IllegalArgumentException.
	 */
	public double getScore(int[] truth, int[] predictions) {
		if (truth.length != predictions.length) {
	        throw new IllegalArgumentException(String.format("The vector sizes don't match: %d != %d.", truth.length, predictions.length));
	    }
		int match = 0;
	    for (int i = 0; i < truth.length; i++) {
	      if (truth[i] == predictions[i]) {
	        match++;
	      }
	    }
	    return (double) match / truth.length;
	}

	@Override
	public double[] getCoefficientAndInterceptForBinomial() {
		return coefficientsOfBinomial;

	}

	@Override
	public double[] getPredictionProbability(double[][] features) throws ZMLException {
		double predictionProbability[] = new double[features.length];
		if (coefficientsOfBinomial != null) {
			double estimate = 0;
			double exponential = 0;
			for (int eachData = 0; eachData < features.length; eachData++) {
				// The last coefficient is the intercept, and the preceding ones are weights that
				// pair with feature columns in order.
				estimate = coefficientsOfBinomial[coefficientsOfBinomial.length - 1]; // to set the intercept value
				for (int eachSample = 0; eachSample < features[0].length; eachSample++) {
					estimate = estimate + coefficientsOfBinomial[eachSample] * features[eachData][eachSample];
				}
				exponential = Math.exp(estimate);
				predictionProbability[eachData] = exponential / (1 + exponential);
			}
			return predictionProbability;
		} else {
			throw new ZMLException(3020, "Probability for multi class classification is not supported");
		}

	}

	@Override
	public int classificationPrediction(double[] features) throws InputDataException {
		// Each feature is truncated toward zero when cast, so 2.9 becomes 2 and -1.5 becomes -1.
		int query[] = new int[features.length];
		for (int eachQuery = 0; eachQuery < features.length; eachQuery++) {
			query[eachQuery] = (int) features[eachQuery];
		}
		return this.predict(query);
	}

	@Override
	public int[] classificationPrediction(double[][] features) throws ZMLException {
		// Every row gets the first row's width, so ragged input throws or drops columns.
		int query[][] = new int[features.length][features[0].length];
		for (int eachRow = 0; eachRow < features.length; eachRow++) {
			for (int eachValue = 0; eachValue < features[0].length; eachValue++) {
				query[eachRow][eachValue] = (int) features[eachRow][eachValue];
			}
		}
		return this.predict(query);
	}

}
