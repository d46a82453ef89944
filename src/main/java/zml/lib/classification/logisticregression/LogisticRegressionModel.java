package zml.lib.classification.logisticregression;

import smile.classification.ClassLabels;
import smile.classification.LogisticRegression;
import smile.validation.metric.Accuracy;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.modelexplainability.ExplainableModel;

/**
 * Wraps a fitted logistic regression and keeps the training labels so batch updates can extend
 * them.
 */
public class LogisticRegressionModel extends ExplainableModel {

	private LogisticRegression model = null;
	private double score = 0.0;
	private int[] truth = null;
	private double[] coefficientsOfBinomial = null;
	private double[][] coefficientsOfMultinomial = null;

	private LogisticRegressionModel() {
	}

	public LogisticRegressionModel(double[][] instance, int[] labels, double lambda, double tol, int maxIter)
			throws LRException, InputDataException {
		// Runs before any fitting so mismatched row and label counts fail with code 2300 instead
		// of inside the trainer.
		checkCompatibility(instance, labels);
		// The caller's array is stored by reference, not copied.
		truth = labels;

		LogisticRegression model = null;
		LogisticRegression.Multinomial multinomial = null;
		LogisticRegression.Binomial binomial = null;

		ClassLabels codec = ClassLabels.fit(labels);

		// Exactly two distinct labels select the binomial fit; any other count, including one,
		// selects the multinomial fit.
		if (codec.k != 2) {
			multinomial = LogisticRegression.multinomial(instance, labels, lambda, tol, maxIter);
			this.setCoefficientsOfMultinomial(multinomial.coefficients());
			model = multinomial;

		} else {
			binomial = LogisticRegression.binomial(instance, labels, lambda, tol, maxIter);
			this.setCoefficientsOfBinomial(binomial.coefficients());
			model = binomial;
		}

		// Training accuracy is measured on the same rows used to fit, so getScore() reports fit
		// quality, not generalisation.
		int[] predictions = model.predict(instance);
		setScore(labels, predictions);

		// The field is assigned only after fitting and scoring succeed, so a failed constructor
		// leaves no half-built model.
		this.model = model;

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
	 * Returns the number of classes.
	 * 
	 * @return int
	 *
	 */
	public int getNumClasses() {
		return model.numClasses();
	}

	/**
	 * Returns the class label encoder.
	 * 
	 * @return int[]
	 *
	 */
	public int[] getClasses() {
		return model.classes();
	}

	/**
	 * Calculate the Akaike information criterion (AIC).
	 * 
	 * @return double
	 */
	public double AIC() {
		return model.AIC();
	}

	/**
	 * Returns the learning rate of online learning.
	 * 
	 * @return double
	 *
	 */
	public double getLearningRate() {
		return model.getLearningRate();
	}

	/**
	 * Returns the log-likelihood of the training data under the learned model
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
	 *
	 */
	public boolean isOnline() {
		return model.online();

	}

	/**
	 * Set the learning rate of online learning.
	 * 
	 * @param rate
	 */
	public void setLearningRate(double rate) {
		model.setLearningRate(rate);
	}

	/**
	 * Calculates the score of the model
	 * 
	 * @param truth       label data
	 * @param predictions the predictions returned by predict method
	 * @throws InputDataException
	 */
	protected void setScore(int[] truth, int[] predictions) throws InputDataException {
		if ((truth == null) || (predictions == null))
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !");
		if ((truth.length == 0) || (predictions.length == 0))
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input data cannot be empty");

		// Accuracy is the fraction of positions where truth and prediction agree, e.g. 8 matches
		// out of 10 gives 0.8.
		score = Accuracy.of(truth, predictions);
	}

	/**
	 * Calculates the score of the model
	 * 
	 * @param truth       label data
	 * @param predictions the predictions returned by predict method
	 * @return double score
	 * @throws InputDataException
	 */
	public double getScore(int[] truth, int[] predictions) throws InputDataException {
		if ((truth == null) || (predictions == null))
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !");
		if ((truth.length == 0) || (predictions.length == 0))
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input data cannot be empty");
		return Accuracy.of(truth, predictions);
	}

	/**
	 * returns the score of the model compared with the training data
	 * 
	 */
	public double getScore() {
		return score;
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
	 * classify the input based on trained model
	 * 
	 * @param query input
	 * @return int[] predictions
	 * @throws InputDataException
	 */
	public int[] predict(double[][] query) throws InputDataException {
		checkFeatures(query);
		return model.predict(query);
	}

	/**
	 * Classifies the input based on trained model. If soft is true, the estimated
	 * posteriori probabilities will be stored in posteriori.
	 * 
	 * @param query      input
	 * @param posteriori output
	 * @return int[] predictions
	 */
	public int[] predict(double[][] query, double[][] posteriori) throws InputDataException, LRException {
		checkFeatures(query);
		// Posteriori is checked like a feature matrix, so it must be non-null and have at least
		// one row.
		checkFeatures(posteriori);
		// Requires one posteriori row per query row.
		checkCompatibility(query, posteriori);
		return model.predict(query, posteriori);
	}

	/**
	 * Classify the input based on trained model
	 * 
	 * @param query input
	 * @return int predictions
	 */
	public int predict(double[] query) throws InputDataException {
		checkFeatures(query);
		return model.predict(query);
	}

	/**
	 * Classifies the input based on trained model. If soft is true, the estimated
	 * posteriori probabilities will be stored in posteriori.
	 * 
	 * @param query      input
	 * @param posteriori output
	 * @return int predictions
	 */
	public int predict(double[] query, double[] posteriori) throws InputDataException, LRException {
		checkFeatures(query);
		checkFeatures(posteriori);
		// Requires one posteriori entry per class.
		if (posteriori.length != getNumClasses())
			throw new LRException(2300, "input dimensions are not compatible with each other !");
		return model.predict(query, posteriori);
	}

	/**
	 * Incrementally update the model with a new training instance.
	 * 
	 * @param trainingInstance input
	 * @param trainingLabel    output of the input
	 * @return LogisticRegressionModel this
	 */
	public LogisticRegressionModel update(double[] trainingInstance, int trainingLabel) throws InputDataException {
		checkFeatures(trainingInstance);
		// The extended label array is built here but never assigned back to truth, so truth keeps
		// its previous length after a single-instance update.
		int truthLength = truth.length;
		int[] newLabels = new int[truthLength + 1];
		System.arraycopy(truth, 0, newLabels, 0, truthLength);
		newLabels[truthLength] = trainingLabel;
		model.update(trainingInstance, trainingLabel);
		return this;
	}

	/**
	 * Incrementally update the model with a set of training instances. The model
	 * will be incrementally enhanced with additional inputs according to trainset
	 * 
	 * @param trainingInstances feature matrix
	 * @param trainingLabels    labels
	 * @return LogisticRegressionModel this
	 */
	public LogisticRegressionModel update(double[][] trainingInstances, int[] trainingLabels)
			throws InputDataException, LRException {
		checkFeatures(trainingInstances);
		checkFeatures(trainingLabels);
		checkCompatibility(trainingInstances, trainingLabels);
		// Truth is extended before the length check below, so a later failure still leaves the new
		// labels appended.
		int truthLength = truth.length;
		int labelLength = trainingLabels.length;
		int[] result = new int[truthLength + labelLength];
		System.arraycopy(truth, 0, result, 0, truthLength);
		System.arraycopy(trainingLabels, 0, result, truthLength, labelLength);
		truth = result;
		// Row and label counts already passed checkCompatibility above, so this branch normally
		// always takes the update path.
		if (trainingInstances.length == trainingLabels.length) {
			model.update(trainingInstances, trainingLabels);
		} else {
			throw new LRException(2302, "dimension of input data dont match !");
		}
		return this;
	}

	// ======================== private methods ==========================//

	private void checkFeatures(double[][] features) throws InputDataException {
		if (features == null)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !");
		if (features.length == 0)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input data cannot be empty");

	}

	private void checkFeatures(double[] features) throws InputDataException {
		if (features == null)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !");
		if (features.length == 0)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input data cannot be empty");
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
	 * Dispatches on the JVM array type name: "[D" is double[], "[[D" is double[][], "[I" is int[];
	 * any other feature type raises code 2301.
	 */
	private void checkCompatibility(Object features, Object labels) throws LRException {
		switch (features.getClass().getName()) {
		case "[D":
			// These comparisons use == on strings, so a mismatch is caught only when the type
			// names are the same interned instance.
			if (labels.getClass().getName() == "[D")
				if (((double[]) features).length != ((double[]) labels).length)
					throw new LRException(2300, "input dimensions are not compatible with each other !");
			break;
		// A matrix paired with an unrecognised label type passes without any length check.
		case "[[D":
			if (labels.getClass().getName() == "[[D") {
				if (((double[][]) features).length != ((double[][]) labels).length)
					throw new LRException(2300, "input dimensions are not compatible with each other !");
			} else if (labels.getClass().getName() == "[I") {
				if (((double[][]) features).length != ((int[]) labels).length)
					throw new LRException(2300, "input dimensions are not compatible with each other !");
			}
			break;
		default:
			throw new LRException(2301, "wrong input datatype given !");
		}
	}

	@Override
	public double[] getCoefficientAndInterceptForBinomial() {

		return coefficientsOfBinomial;
	}

	@Override
	public double[] getPredictionProbability(double[][] features) throws ZMLException {
		// The sigmoid of intercept plus weighted features; the intercept is taken from the last
		// coefficient, e.g. weights [0.5, 1.0] and x = [2] give exp(2)/(1+exp(2)) ≈ 0.88.
		double predictionProbability[] = new double[features.length];
		if (coefficientsOfBinomial != null) {
			double estimate = 0;
			double exponential = 0;

			for (int eachData = 0; eachData < features.length; eachData++) {
				estimate = coefficientsOfBinomial[coefficientsOfBinomial.length - 1]; // to set the intercept value
				// The column count is taken from the first row, so every row must be at least that
				// wide.
				for (int eachSample = 0; eachSample < features[0].length; eachSample++) {
					estimate = estimate + coefficientsOfBinomial[eachSample] * features[eachData][eachSample];
				}
				exponential = Math.exp(estimate);
				predictionProbability[eachData] = exponential / (1 + exponential);
			}
			return predictionProbability;
		} else {
			// Only binomial models carry coefficientsOfBinomial, so multinomial models always fail
			// here with code 3020.
			throw new ZMLException(3020, "Probability for multi class classification is not supported");
		}

	}

	@Override
	public int[] classificationPrediction(double[][] features) throws InputDataException {
		return this.predict(features);
	}

	@Override
	public int classificationPrediction(double[] features) throws InputDataException {
		return this.predict(features);
	}

}
