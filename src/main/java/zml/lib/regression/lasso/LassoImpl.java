/*
 * Holds lasso settings, changed through chained setters, and builds a LassoModel from them once
 * the inputs pass null and emptiness checks; the last built model is also kept in a field.
 */
package zml.lib.regression.lasso;

import zml.lib.exception.InputDataException;

public class LassoImpl {
	private LassoModel model = null;

	private double lambda = 0.1;

	private double tol = 0.0001;

	private int maxIter = 1000;

	public LassoModel createModel(double[][] features, double[] dependentVariables)
			throws InputDataException, LassoException {
		if (features == null || dependentVariables == null)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !"); //If features or dependentVariables is null
		if (features.length == 0 || dependentVariables.length == 0)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input must not be empty !"); //If features or dependentVariables is empty
		// The settings are read at this call, so setters applied afterwards leave this model
		// unchanged; the field is replaced on every call.
		model = new LassoModel(features, dependentVariables, lambda, tol, maxIter);
		return model;
	}

	public LassoImpl setLambda(double lambda) {
		this.lambda = lambda;
		return this;
	}

	public LassoImpl setTol(double tol) {
		this.tol = tol;
		return this;
	}

	public LassoImpl setMaxIter(int maxIter) {
		this.maxIter = maxIter;
		return this;
	}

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
