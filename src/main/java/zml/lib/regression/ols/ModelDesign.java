/*
 * Names five regression shapes, groups them into ordered sets, and gives each shape an
 * OLSRegression subclass that overrides three hooks: whether independent values are
 * log-transformed, whether the dependent value is, and how raw independent columns become
 * regressor columns. The logarithmic and power shapes reuse the enclosing instance's ln helper,
 * while the polynomial shape builds a fresh array of powers. As inner classes, the subclasses need
 * a ModelDesign instance to be created.
 */
package zml.lib.regression.ols;

import java.util.LinkedHashSet;

public class ModelDesign {

	public static enum RegressionModel {
		LINEAR, LOGARITHMIC, EXPONENTIAL, POWER, POLYNOMIAL
	}

	/**
	 * Each set is a LinkedHashSet, so iterating it yields the models in the order they are added
	 * below.
	 */
	public static final LinkedHashSet<RegressionModel> NON_POLYNOMIAL_MODELS = new LinkedHashSet<RegressionModel>() {
		private static final long serialVersionUID = 1L;
		{
			add(RegressionModel.LINEAR);
			add(RegressionModel.LOGARITHMIC);
			add(RegressionModel.EXPONENTIAL);
			add(RegressionModel.POWER);
		}
	};

	/**
	 * Holds the two shapes whose subclasses below report false for both log flags.
	 */
	public static final LinkedHashSet<RegressionModel> NON_LOG_MODELS = new LinkedHashSet<RegressionModel>() {
		private static final long serialVersionUID = 1L;
		{
			add(RegressionModel.LINEAR);
			add(RegressionModel.POLYNOMIAL);
		}
	};

	public static final LinkedHashSet<RegressionModel> LINEAR_MODEL = new LinkedHashSet<RegressionModel>() {
		private static final long serialVersionUID = 1L;
		{
			add(RegressionModel.LINEAR);
		}
	};

		protected class LinearModel extends OLSRegression {
			@Override
			protected boolean useLnForIndependentVariables() {
				return false;
			}
	
			@Override
			protected boolean useLnForDependentVariable() {
				return false;
			}

			@Override
			protected double[][] compatibleIndependentVariables(double[][] rawIndependentVariables) {
				return rawIndependentVariables;
			}
		}

		protected class LogarithmicModel extends OLSRegression {
			@Override
			protected boolean useLnForIndependentVariables() {
				return true;
			}
	
			@Override
			protected boolean useLnForDependentVariable() {
				return false;
			}

			@Override
			protected double[][] compatibleIndependentVariables(double[][] rawIndependentVariables) {
				return ModelDesign.this.ln(rawIndependentVariables);
			}
		}

		protected class ExponentialModel extends OLSRegression {
			@Override
			protected boolean useLnForIndependentVariables() {
				return false;
			}
	
			@Override
			protected boolean useLnForDependentVariable() {
				return true;
			}

			@Override
			protected double[][] compatibleIndependentVariables(double[][] rawIndependentVariables) {
				return rawIndependentVariables;
			}
		}

		/**
		 * Reports both log flags as true and replaces the independent values by their logarithms.
		 */
		protected class PowerModel extends OLSRegression {
			@Override
			protected boolean useLnForIndependentVariables() {
				return true;
			}
	
			@Override
			protected boolean useLnForDependentVariable() {
				return true;
			}

			@Override
			protected double[][] compatibleIndependentVariables(double[][] rawIndependentVariables) {
				return ModelDesign.this.ln(rawIndependentVariables);
			}
		}

		protected class PolynomialModel extends OLSRegression {

			private int degree = 1;

			protected final static int DEGREE_UPPER_BOUND = 9;

			/**
			 * The degree fixes the column count of the expansion; 0 gives empty rows and a
			 * negative value makes the allocation throw NegativeArraySizeException.
			 */
			protected PolynomialModel(int degree) {
				this.degree = degree;
			}

			protected void setDegree(int degree) {
				this.degree = degree;
			}

			@Override
			protected boolean useLnForIndependentVariables() {
				return false;
			}

			@Override
			protected boolean useLnForDependentVariable() {
				return false;
			}
			
			// Expands the first column x of each sample into columns x^1 .. x^degree.
			@Override
			protected double[][] compatibleIndependentVariables(double[][] rawIndependentVariable) {
				int samples = rawIndependentVariable.length;
				// One output column per power; for x = 2 and degree 3 a row becomes [2, 4, 8], and
				// any input columns after the first are ignored.
				double[][] independentVariablePropagation = new double[samples][degree];
				for (int eachSample = 0; eachSample < samples; eachSample++) {
					for (int eachDegree = 1; eachDegree <= degree; eachDegree++) {
						independentVariablePropagation[eachSample][eachDegree - 1] = Math
								.pow(rawIndependentVariable[eachSample][0], eachDegree);
					}

				}
				return independentVariablePropagation;
			}
		}

		// Replaces every entry with its natural logarithm, in place.
		protected double[][] ln(double[][] rawIndependentVariables) {
			int rowDimension = rawIndependentVariables.length;
			// Taking the width from row 0 makes an empty input throw
			// ArrayIndexOutOfBoundsException, and any row shorter than the first throws as well.
			int columnDimension = rawIndependentVariables[0].length;
			for (int eachRow = 0; eachRow < rowDimension; eachRow++) {
				for (int eachColumn = 0; eachColumn < columnDimension; eachColumn++) {
					// Math.log yields negative infinity for zero and NaN for negative entries, and
					// these are written back unchecked.
					rawIndependentVariables[eachRow][eachColumn] = Math.log(rawIndependentVariables[eachRow][eachColumn]);
				}
			}

			// The argument itself is returned, so callers see the altered data through both
			// references.
			return rawIndependentVariables;
		}

}
