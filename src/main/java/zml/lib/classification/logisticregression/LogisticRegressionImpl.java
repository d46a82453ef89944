package zml.lib.classification.logisticregression;

import zml.lib.exception.InputDataException;

/**
 * Holds training parameters and builds models from them; each call to createModel replaces the
 * stored model reference.
 */
public class LogisticRegressionImpl {
	private LogisticRegressionModel model;

	/**
	 * Defaults used when no setter is called: lambda 0.1, tolerance 1E-5 and 500 iterations.
	 */
	private double lambda = 0.1;
	private double tol = 1E-5;
	private int maxIter = 500;

	/**
	 * Fits a logistic regression model with L2 regularization.
	 * 
	 * @param independentVariables the feature matrix of which each row is a
	 *                             observation.
	 * @param labels               the output class labels.
	 * @return LogisticRegressionModel model
	 */
	public LogisticRegressionModel createModel(double[][] independentVariables, int[] labels) throws InputDataException,
			LRException {
		// Null checks run before the length checks so a null input reports INPUT_DATA_INVALID
		// rather than a NullPointerException.
		if ((independentVariables == null) || (labels == null))
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !");
		if ((independentVariables.length == 0) || (labels.length == 0))
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input data cannot be empty");
		// Row count against label count is checked inside the model constructor, not here.
		model = new LogisticRegressionModel(independentVariables, labels, lambda, tol, maxIter);
		return model;
	}

	/**
	 * The shrinkage/regularization parameter.
	 * 
	 * @param lambda
	 * @return LogisticRegressionImpl this
	 */
	public LogisticRegressionImpl setLambda(double lambda) {
		// No range check is made; the value goes to the trainer as given.
		this.lambda = lambda;
		return this;
	}

	/**
	 * Tolerance for stopping iterations.
	 * 
	 * @return LogisticRegressionImpl this
	 */
	public LogisticRegressionImpl setTol(double tol) {
		this.tol = tol;
		return this;
	}

	/**
	 * Maximum number of iterations.
	 * 
	 * @return LogisticRegressionImpl this
	 */
	public LogisticRegressionImpl setMaxIter(int maxIter) {
		this.maxIter = maxIter;
		return this;
	}

	/**
	 * Getter methods for the private training parameters.
	 */
	public double getLambda() {

		return lambda;
	}

	public double getTol() {
		return tol;
	}

	public int getMaxIter() {
		return maxIter;
	}

}
