package zml.lib.classification.maxentropy;

import zml.lib.exception.InputDataException;

/**
 * Holds training parameters for maximum entropy models; each createModel call replaces the stored
 * model.
 */
public class MaxEntropyImpl {

	private MaxEntropyModel model = null;

	/**
	 * Defaults: lambda 0.1, tolerance 1E-5, 500 iterations.
	 */
	private double lambda = 0.1;
	private double tol = 1E-5;
	private int maxIter = 500;

	/**
	 * Fits a maximum entropy model. Fits l2-regularized binomial or multinomial
	 * logistic regression for categorical data by default
	 * 
	 * @param trainingData
	 * @param trainingLabels
	 * @return MaxEntropyModel
	 * @throws InputDataException
	 */
	public MaxEntropyModel createModel(int[][] trainingData, int[] trainingLabels)
			throws InputDataException, MEException {

		// Null is rejected before emptiness so each case gets its own error kind.
		if ((trainingData == null) || (trainingLabels == null)) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !");
		}
		if ((trainingData.length == 0) || (trainingLabels.length == 0)) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input data cannot be empty");
		}

		// The constructor checks that the data row count matches the label count, raising code
		// 2307 if not.
		model = new MaxEntropyModel(trainingData, trainingLabels, lambda, tol, maxIter);

		return model;
	}

	/**
	 * Maximum number of iterations.
	 * 
	 * @param maxIter
	 * @return MaxEntropyImpl this
	 */
	public MaxEntropyImpl setMaxIter(int maxIter) {
		this.maxIter = maxIter;
		return this;
	}

	/**
	 * Tolerance for stopping iterations.
	 * 
	 * @param tol        tolerance
	 * 
	 * @return MaxEntropyImpl this
	 */
	public MaxEntropyImpl setTol(double tol) {
		this.tol = tol;
		return this;
	}

	/**
	 * The shrinkage/regularization parameter.
	 * 
	 * @param lambda
	 * @return MaxEntropyImpl this
	 */
	public MaxEntropyImpl setLambda(double lambda) {
		this.lambda = lambda;
		return this;
	}

	/********* Getter Methods **************/

	public double getTol() {
		return tol;
	}

	/**
	 * Returns the integer iteration limit widened to double.
	 */
	public double getMaxIter() {
		return maxIter;
	}

	public double getLambda() {
		return lambda;
	}

}
