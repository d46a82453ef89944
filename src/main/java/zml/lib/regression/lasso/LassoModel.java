/*
 * Fits a lasso linear regression with the Smile library and exposes its statistics, predictions
 * and updates. Row-major feature arrays are turned into named columns Feature0, Feature1 and so
 * on, plus a response column, forming a DataFrame that a Smile formula fits against. Batch
 * prediction rebuilds the same column names so the frame matches the fitted schema, while
 * single-row prediction and single-row updates go straight to the Smile model. Every getter,
 * predict and update call needs the fitting constructor to have run, because the no-argument
 * constructor leaves the model null.
 */
package zml.lib.regression.lasso;

import smile.data.DataFrame;
import smile.data.formula.Formula;
import smile.data.type.StructType;
import smile.data.vector.DoubleVector;
import smile.regression.LASSO;
import smile.regression.LinearModel;

import zml.lib.exception.InputDataException;
import zml.lib.modelexplainability.ExplainableModel;

public class LassoModel extends ExplainableModel {
	private LinearModel model = null;

	public LassoModel() {
		// default constructor
	}
	
	public LassoModel(double[][] features, double[] dependentVariables, double lambda, double tol, int maxIter)
			throws LassoException, InputDataException {
		// Only row counts are compared here. The column count is then taken from the first row, so
		// an empty features array fails at features[0], and a row shorter than the first throws an
		// index exception during the copy. LassoImpl rejects empty input before reaching this
		// point.
		checkCompatibility(features, dependentVariables);
		int len = features[0].length;
		DoubleVector[] vectors = new DoubleVector[len];
		for (int i = 0; i < len; i++) {
			double[] column = new double[features.length];
			for (int j = 0; j < features.length; j++) {
				column[j] = features[j][i];
			}
			// Example: rows {{1,2},{3,4},{5,6}} give Feature0 = {1,3,5} and Feature1 = {2,4,6}.
			vectors[i] = DoubleVector.of("Feature" + i, column);
		}
		DataFrame df = DataFrame.of(vectors);
		// Formula.lhs("target") treats every other column as a predictor, so the response must
		// carry exactly this name.
		df = df.merge(DoubleVector.of("target", dependentVariables));
		// lambda sets the L1 penalty strength; tol and maxIter bound the iterative solver.
		model = LASSO.fit(Formula.lhs("target"), df, lambda, tol, maxIter);
	}

	public double[] getCoefficients() {
		return model.coefficients();
	}

	public double getIntercept() {
		return model.intercept();
	}

	public boolean isOnline() {
		return model.online();
	}

	public double getPValue() {
		return model.pvalue();
	}

	public double[] getResiduals() {
		return model.residuals();
	}

	public double getRSS() {
		return model.RSS();
	}

	public StructType getSchema() {
		return model.schema();
	}

	public double[][] getTTest() {
		return model.ttest();
	}

	public double getAdjustedRSquared() {
		return model.adjustedRSquared();
	}

	public double getRSquared() {
		return model.RSquared();
	}

	public double getError() {
		return model.error();
	}

	public double getFTest() {
		return model.ftest();
	}

	public int getDegreeOfFreedom() {
		return model.df();
	}

	public double[] getFittedValues() {
		return model.fittedValues();
	}
	
	public double[] predict(double[][] query) throws InputDataException {
		if (query == null) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !");
		}
		if (query.length == 0) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input must not be empty");
		}
		// The column count comes from the first query row and should equal the training feature
		// count so that the Feature names line up with the fitted schema.
		DoubleVector[] testVectors = new DoubleVector[query[0].length];
		for (int i = 0; i < query[0].length; i++) {
			double[] column = new double[query.length];
			for (int j = 0; j < query.length; j++) {
				column[j] = query[j][i];
			}
			testVectors[i] = DoubleVector.of("Feature" + i, column);
		}
		DataFrame testDataFrame = DataFrame.of(testVectors);
		// A zero-filled target column is added so this frame carries the same columns as the
		// training frame.
		testDataFrame = testDataFrame.merge(DoubleVector.of("target", new double[query.length]));
		return model.predict(testDataFrame);
	}

	public double predict(double[] query) throws InputDataException {
		// Rejects null or empty rows; the values are passed to Smile as one observation in
		// Feature0, Feature1 order.
		checkFeatures(query);
		return model.predict(query);
	}

	public LassoModel update(double[] independentVariables, double dependentVariable, double lambda)
			throws InputDataException {
		checkFeatures(independentVariables);
		// Folds one observation into the fitted model through Smile's online update, passing
		// lambda straight through; the instance is returned for chaining.
		model.update(independentVariables, dependentVariable, lambda);
		return this;
	}

	public LassoModel update(double[][] features, double[] dependentVariables, String target)
			throws InputDataException, LassoException {
		if (features == null || dependentVariables == null)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !"); //If features or dependentVariables is null
		if (features.length == 0 || dependentVariables.length == 0)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input must not be empty"); //If features or dependentVariables is empty
		checkCompatibility(features, dependentVariables);
		int len = features[0].length;
		DoubleVector[] vectors = new DoubleVector[len];
		for (int i = 0; i < features[0].length; i++) {
			double[] column = new double[features.length];
			for (int j = 0; j < features.length; j++) {
				column[j] = features[j][i];
			}
			vectors[i] = DoubleVector.of("Feature" + i, column);
		}
		DataFrame df = DataFrame.of(vectors);
		// Unlike the constructor, this method lets the caller name the response column, and the
		// fitted formula names its response target.
		df = df.merge(DoubleVector.of(target, dependentVariables));
		model.update(df);
		return this;
	}

	private void checkFeatures(double[] features) throws InputDataException {
		if (features == null) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"inputs must not be null !");
		}
		if (features.length == 0) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"input must not be empty");
		}
	}

	/**
	 * Checks runtime types by JVM class name, where [[D is double[][] and [D is double[]. A
	 * features argument of any other type raises LassoException 2044. A wrong label type or a
	 * row-count mismatch raises InputDataException.
	 */
	private void checkCompatibility(Object features, Object labels) throws LassoException, InputDataException {
		if (features.getClass().getName() == "[[D") {
			if (labels.getClass().getName() == "[D") {
				if (((double[][]) features).length != ((double[]) labels).length) {
					throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE,
							"input dimensions are not compatible with each other !");
				}
			} else {
				throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE,
						"input types are not compatible with each other ! try changing type type of features to double[][]");
			}
		} else {
			throw new LassoException(2044,
					"input types are not supported by lasso regression ! lasso regression takes in double[][] and double[] as input");
		}
	}

	/**
	 * Lets the explainability base class get batch predictions through the same column-building
	 * path as predict.
	 */
	@Override
	public double[] regressionPrediction(double[][] features) throws InputDataException {
		return predict(features);
	}

	@Override
	public double regressionPrediction(double[] features) throws InputDataException {
		return predict(features);
	}
}
