/*
 * Fits ordinary least squares regressions of several shapes and returns one chosen result. The
 * public fit passes the fields set by the chained setters to the set-based fit. That method
 * filters the candidate shapes and fits directly when a single shape remains, unless it is
 * polynomial with no degree given; otherwise it tries each shape in turn. Polynomial candidates
 * are fitted at rising degrees until adjusted R squared stops improving. The highest adjusted R
 * squared wins, with values below 0.50 counted as zero, and a tie on that best value is settled by
 * the lowest RMSE across all candidates.
 */
package zml.lib.regression.ols;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.TreeSet;

import org.apache.commons.collections4.MultiValuedMap;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;
import zml.lib.regression.ols.ModelDesign.RegressionModel;

public class FitOLSRegression {
	/**
	 * When every candidate falls below this floor they all score zero, so RMSE decides among them.
	 */
	private static final double ARS_SIGNIFICANCE_LOWER_BOUND = 0.50;//Lowest significance of Adjusted R Squared
	private boolean isNoIntercept = false;
	private boolean allowAlternativeModel = true;
	/**
	 * Null means no fixed degree. For polynomial fitting this starts the degree search, and any
	 * non-null value makes the linear, logarithmic, exponential and power shapes reject the fit.
	 */
	private Integer degree = null;
	private LinkedHashSet<RegressionModel> regressionModels = new LinkedHashSet<>(Arrays.asList(RegressionModel.values()));//all models

	public OLSRegressionResult fit(double[] dependentVariable, double[][] independentVariables)
			throws ParameterException, InputDataException, OLSException {
		return fit(dependentVariable, independentVariables, regressionModels, degree, isNoIntercept,
				allowAlternativeModel);
	}

	public FitOLSRegression setNoIntercept(boolean isNoIntercept) {
		this.isNoIntercept = isNoIntercept;
		return this;
	}

	public FitOLSRegression setAllowAlternativeModel(boolean allowAlternativeModel) {
		this.allowAlternativeModel = allowAlternativeModel;
		return this;
	}

	/**
	 * Unboxing a null argument here throws NullPointerException, so a null degree can only come
	 * from the field's initial value.
	 */
	public FitOLSRegression setDegree(Integer degree) throws ParameterException {
		if (degree < 0)
			throw new ParameterException(2000, "degree cannot be negative !");
		this.degree = degree;
		return this;
	}

	/**
	 * The set is stored as given; fit copies it only before removing POLYNOMIAL.
	 */
	public FitOLSRegression setRegressionModels(LinkedHashSet<RegressionModel> regressionModels) {
		this.regressionModels = regressionModels;
		return this;
	}

	private OLSRegressionResult fit(double[] dependentVariable, double[][] independentVariables,
			LinkedHashSet<RegressionModel> models, Integer degree, boolean isNoIntercept,
			boolean allowAlternativeModel) throws ParameterException, InputDataException, OLSException {
		// A null or empty model set is accepted only with alternatives disabled, and then every
		// shape is tried.
		if (models == null || models.size() == 0) {
			if (allowAlternativeModel)
				throw new ParameterException(2004,
						"allowAlternativeModel is not applicable when no model is specified !");
			else {
				models = new LinkedHashSet<>(Arrays.asList(RegressionModel.values()));//all models
			}
		}
		// Polynomial fitting handles a single input column only; with other shapes also listed it
		// is dropped instead of failing. It is dropped from a copy, so the caller's set keeps it for
		// later fits.
		if (independentVariables[0].length > 1 && models.contains(RegressionModel.POLYNOMIAL)) {
			if (models.size() == 1) {
				throw new ParameterException(2005, "Not Supporting Multiple Polynomial Regression !");
			} else {
				models = new LinkedHashSet<>(models);
				models.remove(RegressionModel.POLYNOMIAL);
			}
		}
		// A single remaining shape skips ranking; a lone POLYNOMIAL with a null degree falls
		// through to the degree search below instead.
		if (models.size() == 1) {
			if (!models.contains(RegressionModel.POLYNOMIAL)) {
				return fit(dependentVariable, independentVariables, (RegressionModel) models.toArray()[0], degree,
						isNoIntercept, allowAlternativeModel);
			} else {
				if (degree != null) {
					if (degree == 0)
						throw new ParameterException(2006,
								"degree cannot be 0 when polynomial regression is chosen !");
					return fit(dependentVariable, independentVariables, RegressionModel.POLYNOMIAL, degree,
							isNoIntercept, allowAlternativeModel);
				}
			}
		}
		// Both maps keep several results per key, so equal scores survive and can be detected as
		// ties.
		MultiValuedMap<Double, OLSRegressionResult> resultsByAdjustedRSq = new ArrayListValuedHashMap<>();
		MultiValuedMap<Double, OLSRegressionResult> resultsByRmse = new ArrayListValuedHashMap<>();
		OLSRegressionResult regressionResult = null;
		for (RegressionModel eachModel : models) {
			try {
				if (eachModel.equals(RegressionModel.POLYNOMIAL)) {
					OLSRegressionResult previousRegressionResult = null;
					int polynomialDegree = 1;
					regressionResult = fit(dependentVariable, independentVariables, eachModel, polynomialDegree, isNoIntercept,
							allowAlternativeModel);
					// Scores under the 0.50 floor become zero, so if degrees 1 and 2 both fall
					// below it the search stops and keeps degree 1.
					double currentAdjustedRSq = positiveAdjustedRSquared(regressionResult.getCorrectedAdjustedRSquared());
					double previousAdjustedRSq = Double.NEGATIVE_INFINITY;
					// The cap keeps the degree below the sample count, since a polynomial of
					// degree n-1 already passes through n points.
					int degreeUpperBound = Math.min(dependentVariable.length - 1, ModelDesign.PolynomialModel.DEGREE_UPPER_BOUND);
					// raise the degree while the adjusted R squared keeps improving
					while (polynomialDegree <= degreeUpperBound && currentAdjustedRSq > previousAdjustedRSq) {
						previousRegressionResult = regressionResult;
						previousAdjustedRSq = currentAdjustedRSq;
						regressionResult = fit(dependentVariable, independentVariables, eachModel, (++polynomialDegree),
								isNoIntercept, allowAlternativeModel);
						currentAdjustedRSq = positiveAdjustedRSquared(regressionResult.getCorrectedAdjustedRSquared());
					}
					// Keeps the result from before the drop: with scores 0.6, 0.8 and 0.7 at
					// degrees 1, 2 and 3, the loop exits holding degree 3, and this returns the
					// degree-2 result labelled 2. When the cap ends the loop, one fit at cap+1 has
					// already been made and the result at the cap is returned.
					regressionResult = previousRegressionResult.setDegree(--polynomialDegree);
				} else {
					regressionResult = fit(dependentVariable, independentVariables, eachModel, degree, isNoIntercept,
							allowAlternativeModel);
				}
				// A shape whose fit throws is left out of both maps and so drops out of the
				// ranking.
				resultsByAdjustedRSq.put(positiveAdjustedRSquared(regressionResult.getCorrectedAdjustedRSquared()), regressionResult);
				resultsByRmse.put(regressionResult.getCorrectedRMSE(), regressionResult);
			} catch (Exception ignore) {
				// ignore exception and continue fitting rest of models.
			}
		}
		TreeSet<Double> sortedAdjRSq = new TreeSet<>(resultsByAdjustedRSq.keySet());
		TreeSet<Double> sortedRmse = new TreeSet<>(resultsByRmse.keySet());
		if (resultsByAdjustedRSq.isEmpty() && resultsByRmse.isEmpty())
			throw new OLSException(2007, "Could not generate appropriate regression model !");
		// When several results share the best adjusted R squared, the lowest-RMSE result among all
		// candidates is returned; otherwise the single top-scoring result is returned.
		if (resultsByAdjustedRSq.get(sortedAdjRSq.last()).size() > 1) {
			return (OLSRegressionResult) resultsByRmse.get(sortedRmse.first()).toArray()[0];
		} else {
			return (OLSRegressionResult) resultsByAdjustedRSq.get(sortedAdjRSq.last()).toArray()[0];
		}
	}

	/**
	 * Only the LINEAR, LOGARITHMIC, EXPONENTIAL and POWER shapes reject a degree; POLYNOMIAL
	 * passes it to its model design.
	 */
	private OLSRegressionResult fit(double[] dependentVariable, double[][] independentVariables,
			RegressionModel regressionModel, Integer degree, boolean isNoIntercept, boolean allowAlternativeModel)
			throws ParameterException, InputDataException, OLSException {
		ModelDesign modelDesign = new ModelDesign();
		OLSRegressionResult queryResult = null;
		switch (regressionModel) {
			case LINEAR:
				if (degree != null)
					throw new ParameterException(2011, "Cannot specify degree for LINEAR model !");
			// LINEAR falls through into default after its degree check, so both cases share the
			// linear fitting code.
			default:
				queryResult = modelDesign.new LinearModel()
						.model(dependentVariable, independentVariables, isNoIntercept, allowAlternativeModel)
						.setRegressionModel(RegressionModel.LINEAR);
				break;
			case LOGARITHMIC:
				if (degree != null)
					throw new ParameterException(2008, "Cannot specify degree for LOGARITHMIC model !");
				queryResult = modelDesign.new LogarithmicModel()
						.model(dependentVariable, independentVariables, isNoIntercept, allowAlternativeModel)
						.setRegressionModel(RegressionModel.LOGARITHMIC);
				break;
			case EXPONENTIAL:
				if (degree != null)
					throw new ParameterException(2009, "Cannot specify degree for EXPONENTIAL model !");
				queryResult = modelDesign.new ExponentialModel()
						.model(dependentVariable, independentVariables, isNoIntercept, allowAlternativeModel)
						.setRegressionModel(RegressionModel.EXPONENTIAL);
				break;
			case POWER:
				if (degree != null)
					throw new ParameterException(2010, "Cannot specify degree for POWER model !");
				queryResult = modelDesign.new PowerModel()
						.model(dependentVariable, independentVariables, isNoIntercept, allowAlternativeModel)
						.setRegressionModel(RegressionModel.POWER);
				break;
			case POLYNOMIAL:
				queryResult = modelDesign.new PolynomialModel(degree)
						.model(dependentVariable, independentVariables, isNoIntercept, allowAlternativeModel)
						.setRegressionModel(RegressionModel.POLYNOMIAL).setDegree(degree);
				break;
		}
		// When ModelDesign reports that an alternative model was used, the result is relabelled
		// LINEAR, and a polynomial result is given degree 1.
		if (queryResult.isAlternativeModel()) {
			if (queryResult.getRegressionModel().equals(RegressionModel.POLYNOMIAL))
				queryResult.setDegree(1);
			queryResult.setRegressionModel(RegressionModel.LINEAR);
		}
		return queryResult;
	}

	/**
	 * Example: 0.42 becomes 0, while 0.73 is returned unchanged.
	 */
	private double positiveAdjustedRSquared(double adjustedRSquared) {
		if (adjustedRSquared < ARS_SIGNIFICANCE_LOWER_BOUND) {
			return 0d;
		} else {
			return adjustedRSquared;
		}
	}
}
