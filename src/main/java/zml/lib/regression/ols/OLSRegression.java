/*
 * Fits an ordinary least squares linear model and packs its coefficients, significance tests,
 * confidence margins and fit measures into an OLSRegressionResult. Subclasses steer the fit
 * through three hooks: whether the dependent values are log-transformed, whether rows with
 * unusable independent values are dropped, and how the independent matrix is converted. model()
 * checks and copies the inputs, applies these hooks, removes rows whose transformed values are
 * infinite or NaN, fits with OLSMultipleLinearRegression and computes statistics on the original
 * scale of the dependent variable. If every row is removed or the fit throws, and the caller
 * allows it with exactly one feature, simpleRegression() refits the raw data with a
 * single-variable SimpleRegression instead. Both paths use the same t-distribution rule and
 * computeTMultipliers() for interval multipliers.
 */
package zml.lib.regression.ols;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;
import static zml.lib.regression.ols.IntervalMargins.INTERVAL_MULTIPLIERS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.stream.DoubleStream;

import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularMatrixException;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;
import org.apache.commons.math3.stat.regression.SimpleRegression;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;
import zml.lib.statistics.BasicStatistics;

public abstract class OLSRegression
{
  /**
   * When true, a row is dropped whenever any of its converted independent values is infinite or
   * NaN.
   */
  protected abstract boolean useLnForIndependentVariables();

  /**
   * When true, dependent values are replaced by their natural logarithms before fitting and
   * predictions are exponentiated back. A zero value gives -Infinity and a negative one gives NaN,
   * so such rows are dropped.
   */
  protected abstract boolean useLnForDependentVariable();

  /**
   * Receives the row-by-row copy of the independent matrix. Its return value replaces that copy,
   * so it is what gets validated, fitted and returned as the transformed independent variables. It
   * must have at least as many rows as there are samples, because rows are read by sample index.
   */
  protected abstract double[][] compatibleIndependentVariables(double[][] independentVariables);

  /**
   * Result arrays such as predictions and residuals cover only the kept rows, in their original
   * order. The sample size, however, is the count before removals.
   */
  protected OLSRegressionResult model(double[] dependentVariable, double[][] independentVariables, boolean isNoIntercept, boolean allowAlternativeModel)
      throws OLSException, InputDataException, ParameterException
  {
    // Only null, empty and row-count mismatches are rejected here; the feature count is read from
    // row 0, so rows of other lengths are not detected at this point.
    checkInputs(dependentVariable, independentVariables);
    int samples = dependentVariable.length;
    int features = independentVariables[0].length;
    // Taken on the raw dependent values so that it can be compared later with the spread of the
    // kept rows to derive correctionFactor.
    double stdevBeforeRemovals = new BasicStatistics(dependentVariable).getStandardDeviation();
    int samplesAfterRemoval = samples;
    // Copies are made so that the log transform and row removal never write into the caller's
    // arrays; the originals are needed again for the fallback and for statistics on the raw scale.
    double[] dependentVariableCopy = Arrays.copyOf(dependentVariable, samples);
    double[][] independentVariablesCopy = new double[samples][features];
    for (int eachSample = 0; eachSample < samples; eachSample++)
    {
      independentVariablesCopy[eachSample] = Arrays.copyOf(independentVariables[eachSample], features);
    }
    // Log convert if directed
    if (useLnForDependentVariable())
    {
      dependentVariableCopy = DoubleStream.of(dependentVariableCopy).map(value -> Math.log(value)).toArray();
    }
    // Convert covariates if required
    independentVariablesCopy = compatibleIndependentVariables(independentVariablesCopy);
    // Validate and remove, if possible
    ArrayList<double[]> independentAfterRemoval = new ArrayList<>();
    ArrayList<Double> dependentAfterRemovals = new ArrayList<>();
    TreeSet<Integer> removals = new TreeSet<>();
    // A row is dropped if either side is unusable. For example, a dependent value of 0 becomes
    // -Infinity after the log and removes that row even if its covariates are valid.
    if (useLnForDependentVariable() && useLnForIndependentVariables())
    {
      for (int eachSample = 0; eachSample < samples; eachSample++)
      {
        if (checkLogValidity(dependentVariableCopy[eachSample]) || checkLogValidity(independentVariablesCopy[eachSample]))
        {
          removals.add(eachSample);
        }
        else
        {
          dependentAfterRemovals.add(dependentVariableCopy[eachSample]);
          independentAfterRemoval.add(independentVariablesCopy[eachSample]);
        }
      }
    }
    else if (useLnForIndependentVariables())
    {
      for (int eachSample = 0; eachSample < samples; eachSample++)
      {
        if (checkLogValidity(independentVariablesCopy[eachSample]))
        {
          removals.add(eachSample);
        }
        else
        {
          dependentAfterRemovals.add(dependentVariableCopy[eachSample]);
          independentAfterRemoval.add(independentVariablesCopy[eachSample]);
        }
      }
    }
    else if (useLnForDependentVariable())
    {
      for (int eachSample = 0; eachSample < samples; eachSample++)
      {
        if (checkLogValidity(dependentVariableCopy[eachSample]))
        {
          removals.add(eachSample);
        }
        else
        {
          dependentAfterRemovals.add(dependentVariableCopy[eachSample]);
          independentAfterRemoval.add(independentVariablesCopy[eachSample]);
        }
      }
    }
    // The working arrays are rebuilt only when something was removed; otherwise the transformed
    // copies are fitted as they are.
    if (!removals.isEmpty())
    {
      samplesAfterRemoval = samples - removals.size();
      if (samplesAfterRemoval == 0)
      {
        // The fallback is given the original, untransformed arrays, so it fits on the raw scale
        // and reports no removals.
        if (allowAlternativeModel && features == 1)
        {
          return simpleRegression(dependentVariable, MatrixUtils.createRealMatrix(independentVariables).getColumn(0), isNoIntercept);
        }
        else
        {
          // Reached when every row was dropped and no single-feature fallback is allowed.
          throw new InputDataException(INPUT_DATA_INCOMPATIBLE, "Insufficient valid training data w.r.t. requested model !");
        }
      }
      // The rebuilt rows are the same row arrays held in the converted copy, not new copies.
      dependentVariableCopy = new double[samplesAfterRemoval];
      independentVariablesCopy = new double[samplesAfterRemoval][features];
      for (int eachSample = 0; eachSample < samplesAfterRemoval; eachSample++)
      {
        dependentVariableCopy[eachSample] = dependentAfterRemovals.get(eachSample);
        independentVariablesCopy[eachSample] = independentAfterRemoval.get(eachSample);
      }
    }
    // A TreeSet keeps the indices unique and ascending, e.g. removals {4, 1} are reported as [1,
    // 4].
    int[] removalsIndices = removals.stream().mapToInt(Integer::intValue).toArray();
    try
    {
      OLSMultipleLinearRegression regression = new OLSMultipleLinearRegression();
      regression.setNoIntercept(isNoIntercept);
      // Throws MathIllegalArgumentException when there are too few rows for the number of
      // predictors; this is handled by the last catch block.
      regression.newSampleData(dependentVariableCopy, independentVariablesCopy);
      double[] coefficients = regression.estimateRegressionParameters();
      checkCoefficientsValidity(coefficients);
      int betaDimension = coefficients.length;
      // With an intercept, coefficients[0] is the intercept and the rest are slopes. Without an
      // intercept, every entry is a slope and the intercept is 0.
      double intercept = isNoIntercept ? 0.0 : coefficients[0];
      RealMatrix beta = isNoIntercept ? MatrixUtils.createColumnRealMatrix(coefficients)
          : MatrixUtils.createColumnRealMatrix(Arrays.copyOfRange(coefficients, 1, betaDimension));
      RealMatrix controlMatrix = MatrixUtils.createRealMatrix(independentVariablesCopy);
      // preMultiply computes X times beta, giving an n-by-1 column. Adding the intercept yields
      // one prediction per kept row on the transformed scale.
      double[] predictions = beta.preMultiply(controlMatrix).getColumnVector(0).mapAddToSelf(intercept).toArray();
      if (useLnForDependentVariable())
      {
        // Returns predictions to the raw scale so that they can be compared with the untransformed
        // dependent values below.
        predictions = DoubleStream.of(predictions).map(val -> Math.exp(val)).toArray();
      }
      double[] stdErrors = new double[betaDimension];
      try
      {
        // If this throws, the standard errors stay zero. Each t-value is then a nonzero
        // coefficient divided by 0, i.e. plus or minus infinity, and its p-value becomes 0.
        stdErrors = regression.estimateRegressionParametersStandardErrors();
      }
      catch (Exception exception)
      {
        // Matrix singular
        Arrays.fill(stdErrors, 0.0);
      }
      // This is the residual degrees of freedom n - k, where k counts the intercept when one is
      // fitted. For example, 10 kept rows with 2 features and an intercept give 10 - 3 = 7.
      int degreesOfFreedomForError = samplesAfterRemoval - betaDimension;
      int correctedDegreesOfFreedom = betaDimension - 1;
      // A zero count would not form a valid t-distribution, so the kept sample count is used
      // instead. A negative count makes the constructor throw MathIllegalArgumentException, which
      // is handled below.
      TDistribution tDistribution = (degreesOfFreedomForError == 0) ? new TDistribution(samplesAfterRemoval) : new TDistribution(degreesOfFreedomForError);
      double[] tValues = new double[betaDimension];
      double[] pValues = new double[betaDimension];
      // Holds one margin array per confidence level, indexed like coefficients.
      HashMap<Double, double[]> cIAroundCoefficients = new HashMap<>();
      for (Double eachConfidenceLevel : INTERVAL_MULTIPLIERS.keySet())
      {
        cIAroundCoefficients.put(eachConfidenceLevel, new double[betaDimension]);
      }
      for (int eachBeta = 0; eachBeta < betaDimension; eachBeta++)
      {
        tValues[eachBeta] = coefficients[eachBeta] / stdErrors[eachBeta];
        // Two-sided p-value. For example, t = 2.5 gives 2 * P(T <= -2.5).
        pValues[eachBeta] = 2 * tDistribution.cumulativeProbability(-Math.abs(tValues[eachBeta]));
        for (Double eachConfidenceLevel : INTERVAL_MULTIPLIERS.keySet())
        {
          // The level is a percentage, so 95 gives the quantile at (1 + 0.95) / 2 = 0.975. The
          // margin is that quantile times the coefficient's standard error, i.e. the half-width of
          // the interval.
          cIAroundCoefficients.get(eachConfidenceLevel)[eachBeta] = tDistribution
              .inverseCumulativeProbability((1.0 + eachConfidenceLevel / 100.0) / 2) * stdErrors[eachBeta];
        }
      }
      // F statistic and minimum p-value
      double fStatistic = ((regression.calculateTotalSumOfSquares() - regression.calculateResidualSumOfSquares()) * degreesOfFreedomForError) / (correctedDegreesOfFreedom * regression.calculateResidualSumOfSquares());
      // The minimum runs over every coefficient, including the intercept when one is present.
      double minPValue = pValues[0];
      for (int eachPValue = 1; eachPValue < betaDimension; eachPValue++)
      {
        minPValue = pValues[eachPValue] < minPValue ? pValues[eachPValue] : minPValue;
      }
      // Compute mean absolute percentage deviation, residuals
      double[] residuals = new double[samplesAfterRemoval];
      double[] xMeans = new double[features];
      double[] xSSAboutMean = new double[features];
      double[] dependentVariableAfterRemoval = new double[samplesAfterRemoval];
      double[][] independentVariablesAfterRemoval = new double[samplesAfterRemoval][];
      Arrays.fill(xMeans, 0.0);
      Arrays.fill(xSSAboutMean, 0.0);
      double mapd = 0.0;
      double error = 0.0;
      double ySEAboutEstimates = 0.0;
      // Write position into the kept-row arrays; it advances only for rows that were not removed.
      int eachInstantAfterRemoval = 0;
      // Walk the original indices, skipping removed rows. This collects the raw, untransformed
      // values in their original order.
      for (int eachInstant = 0; eachInstant < samples; eachInstant++)
      {
        if (!removals.contains(eachInstant))
        {
          // These are raw values in the same order as predictions, so index i in both refers to
          // the same sample.
          dependentVariableAfterRemoval[eachInstantAfterRemoval] = dependentVariable[eachInstant];
          independentVariablesAfterRemoval[eachInstantAfterRemoval] = independentVariables[eachInstant];
          eachInstantAfterRemoval++;
          for (int eachFeature = 0; eachFeature < features; eachFeature++)
          {
            // Means are taken over raw covariates, not the converted ones that were fitted.
            xMeans[eachFeature] = xMeans[eachFeature] + independentVariables[eachInstant][eachFeature];
          }
        }
      }
      double meanOfDependentVariable = new BasicStatistics(dependentVariableAfterRemoval).getMean();
      // Sums are divided by the kept row count.
      xMeans = DoubleStream.of(xMeans).map(eachMean -> eachMean / dependentVariableAfterRemoval.length).toArray();

      for (int eachInstant = 0; eachInstant < samplesAfterRemoval; eachInstant++)
      {
        // The error is on the raw dependent scale, because predictions were exponentiated when
        // logs were used.
        error = predictions[eachInstant] - dependentVariableAfterRemoval[eachInstant];
        // A zero actual value would divide by zero, so the dependent mean is used instead. For
        // example, actual 0, prediction 2 and mean 4 add 0.5.
        mapd = mapd + Math.abs(error) / Math.abs(dependentVariableAfterRemoval[eachInstant] == 0 ? meanOfDependentVariable : dependentVariableAfterRemoval[eachInstant]);
        ySEAboutEstimates = ySEAboutEstimates + (error * error);
        // Residuals are stored as absolute errors, so their standard deviation below describes
        // error magnitudes.
        residuals[eachInstant] = Math.abs(error);
        for (int eachFeature = 0; eachFeature < features; eachFeature++)
        {
          xSSAboutMean[eachFeature] = xSSAboutMean[eachFeature] + Math.pow(independentVariablesAfterRemoval[eachInstant][eachFeature] - xMeans[eachFeature], 2.0);
        }
      }
      // Average relative error as a percentage; the reported accuracy is 100 minus this value.
      mapd = mapd / samplesAfterRemoval * 100.0;
      double stdevAfterRemovals = new BasicStatistics(dependentVariableAfterRemoval).getStandardDeviation();
      // For example, a standard deviation of 10 before removals and 8 after gives |10 - 8| / (2 *
      // 10) = 0.1. With no removals the two are equal and the factor is 0.
      double correctionFactor = Math.abs(stdevBeforeRemovals - stdevAfterRemovals) / (2.0 * stdevBeforeRemovals);
      double correctedRMSE = Math.sqrt(ySEAboutEstimates / samplesAfterRemoval);
      double adjustedRSquared = regression.calculateAdjustedRSquared();
      double correctedAdjustedRSquared = adjustedRSquared;
      // A factor of 0 leaves both measures uncorrected. A factor of 0.1 multiplies RMSE by 10 and
      // scales adjusted R² down to a tenth.
      if (correctionFactor != 0.0)
      {
        correctedRMSE = (correctedRMSE == 0.0) ? 0.0 : correctedRMSE / correctionFactor;
        correctedAdjustedRSquared = correctedAdjustedRSquared * correctionFactor;
      }
      // If the raw dependent values all share one value, the factor is 0 / 0, i.e. NaN. That turns
      // RMSE into NaN, which is reset to 0 here.
      if (Double.isNaN(correctedRMSE))
      {
        correctedRMSE = 0.0;
      }
      if (Double.isNaN(correctedAdjustedRSquared))
      {
        // The same NaN case also makes the corrected adjusted R² NaN, which is reported as
        // +Infinity.
        correctedAdjustedRSquared = Double.POSITIVE_INFINITY;
      }
      // The residual standard error and R² come from the transformed fit, while RMSE, accuracy and
      // residuals are measured on the raw dependent scale.
      return new OLSRegressionResult()
          .setNoIntercept(isNoIntercept)
          .setAlternativeModel(false)
          .setSampleSize(samples)
          .setDegreesOfFreedomForError(degreesOfFreedomForError)
          .setCorrectedDegreesOfFreedom(correctedDegreesOfFreedom)
          .setCorrectedDegreesOfFreedomTotal(samples - 1)
          .setRemovals(removalsIndices)
          .setCorrectedRMSE(correctedRMSE)
          .setResidualStdError(regression.estimateRegressionStandardError())
          .setRSquared(regression.calculateRSquared())
          .setAdjustedRSquared(adjustedRSquared)
          .setCorrectedAdjustedRSquared(correctedAdjustedRSquared)
          .setFStatistic(fStatistic)
          .setPValue(minPValue)
          .setAccuracy(100 - mapd)
          .setResidualStdev(new BasicStatistics(residuals).getStandardDeviation())
          .setYSEAboutEstimates(ySEAboutEstimates)
          .setCoefficients(coefficients)
          .setResiduals(residuals)
          .setPredictions(predictions)
          .setCoefficientStdErrors(stdErrors)
          .setCIAroundCoefficients(cIAroundCoefficients)
          .setTValues(tValues)
          .setPValues(pValues)
          .setXMeans(xMeans)
          .setXSSAboutMean(xSSAboutMean)
          .setTMultipliers(computeTMultipliers(samplesAfterRemoval, degreesOfFreedomForError))
          .setTransformedIndependentVariables(independentVariablesCopy);
    }
    catch (SingularMatrixException singularMatrixException)
    {
      // The fallback applies only when exactly one feature exists; it refits the raw arrays,
      // ignoring any transform or removal.
      if (allowAlternativeModel && features == 1)
      {
        return simpleRegression(dependentVariable, MatrixUtils.createRealMatrix(independentVariables).getColumn(0), isNoIntercept);
      }
      else
      {
        // Error code 2001 marks a singular design matrix.
        throw new OLSException(2001, "Could not evaluate parameters because of matrix singularity !", singularMatrixException);
      }
    }
    catch (MathIllegalArgumentException mathIllegalArgumentException)
    {
      if (allowAlternativeModel && features == 1)
      {
        return simpleRegression(dependentVariable, MatrixUtils.createRealMatrix(independentVariables).getColumn(0), isNoIntercept);
      }
      else
      {
        // Reached, for instance, when there are too few rows for the number of predictors.
        throw new InputDataException(INPUT_DATA_INSUFFICIENT, "Require more records in training data !");
      }
    }
  }

  /**
   * Fits one raw covariate against the raw dependent values with SimpleRegression. No log
   * transform and no row removal are applied, so every sample is used.
   */
  private OLSRegressionResult simpleRegression(double[] dependentVariable, double[] independentVariable, boolean isNoIntercept) throws OLSException, InputDataException
  {
    int workingDimension = dependentVariable.length;
    // The constructor flag selects whether an intercept is fitted. Coefficients follow the same
    // layout as in model(): intercept first when present.
    SimpleRegression simpleRegression = new SimpleRegression(!isNoIntercept);
    for (int eachInstant = 0; eachInstant < workingDimension; eachInstant++)
    {
      simpleRegression.addData(independentVariable[eachInstant], dependentVariable[eachInstant]);
    }
    double[] coefficients = null;
    double[] stdErrors = null;
    if (isNoIntercept)
    {
      coefficients = new double[] { simpleRegression.getSlope() };
      stdErrors = new double[] { simpleRegression.getSlopeStdErr() };
    }
    else
    {
      coefficients = new double[] { simpleRegression.getIntercept(), simpleRegression.getSlope() };
      stdErrors = new double[] { simpleRegression.getInterceptStdErr(), simpleRegression.getSlopeStdErr() };
    }
    // A fit from constant or degenerate data can yield NaN, which is rejected here before any
    // statistics are computed.
    checkCoefficientsValidity(coefficients);
    // Compute mean absolute percentage deviation
    double mapd = 0.0;
    double error = 0.0;
    double ySEAboutEstimates = 0.0;
    // Zero actual values use this mean as their denominator, as in model().
    double meanOfDependentVariable = new BasicStatistics(dependentVariable).getMean();
    double[] predictions = new double[workingDimension];
    double[] residuals = new double[workingDimension];
    for (int eachPoint = 0; eachPoint < workingDimension; eachPoint++)
    {
      predictions[eachPoint] = simpleRegression.predict(independentVariable[eachPoint]);
      error = predictions[eachPoint] - dependentVariable[eachPoint];
      mapd = mapd + (Math.abs(error) / Math.abs((dependentVariable[eachPoint] == 0.0) ? meanOfDependentVariable : dependentVariable[eachPoint]));
      ySEAboutEstimates += (error * error);
      residuals[eachPoint] = Math.abs(error);
    }
    mapd = mapd / workingDimension * 100.0;
    // Calculate standard T's, p's and margins
    int betaDimension = coefficients.length;
    double rSquared = simpleRegression.getRSquare();
    // Example: n = 10, k = 2, R² = 0.8 gives 1 - 9 * 0.2 / 8 = 0.775. It is computed before the
    // NaN check on R², so a NaN R² also makes this NaN.
    double adjRSquared = 1.0 - (workingDimension - 1) * (1 - rSquared) / (workingDimension - betaDimension);
    // NaN values are reported as 0 rather than propagated.
    if (Double.isNaN(rSquared))
    {
      rSquared = 0.0;
    }
    if (Double.isNaN(adjRSquared))
    {
      adjRSquared = 0.0;
    }
    double[] tValues = new double[betaDimension];
    double[] pValues = new double[betaDimension];
    int degreesOfFreedomForError = workingDimension - betaDimension;
    // Uses the same rule as model(): with zero residual degrees of freedom, n is used, e.g. 2
    // points with an intercept use 2.
    TDistribution tDistribution = (degreesOfFreedomForError == 0) ? new TDistribution(workingDimension) : new TDistribution(degreesOfFreedomForError);
    HashMap<Double, double[]> cIAroundCoefficients = new HashMap<>();
    for (Double eachIntervalMargin : INTERVAL_MULTIPLIERS.keySet())
    {
      cIAroundCoefficients.put(eachIntervalMargin, new double[betaDimension]);
    }
    for (int eachBeta = 0; eachBeta < betaDimension; eachBeta++)
    {
      tValues[eachBeta] = coefficients[eachBeta] / stdErrors[eachBeta];
      pValues[eachBeta] = 2 * tDistribution.cumulativeProbability(-Math.abs(tValues[eachBeta]));
      for (Double eachIntervalMargin : INTERVAL_MULTIPLIERS.keySet())
      {
        cIAroundCoefficients.get(eachIntervalMargin)[eachBeta] = tDistribution.inverseCumulativeProbability((1.0 + eachIntervalMargin / 100.0) / 2) * stdErrors[eachBeta];
      }
    }
    // F statistic and minimum p-value
    int correctedDegreesOfFreedom = betaDimension - 1;
    // Computes SSR * (n - k) / ((k - 1) * SSE). For example, SSR 80, SSE 20, n 10 and k 2 give 80
    // * 8 / 20 = 32. Without an intercept k - 1 is 0, so the result is infinite or NaN; NaN is
    // reported as 0.
    double fStatistic = (simpleRegression.getRegressionSumSquares() * degreesOfFreedomForError) / (correctedDegreesOfFreedom * simpleRegression.getSumSquaredErrors());
    double minPValue = pValues[0];
    for (int eachPValue = 1; eachPValue < betaDimension; eachPValue++)
    {
      minPValue = pValues[eachPValue] < minPValue ? pValues[eachPValue] : minPValue;
    }
    return new OLSRegressionResult()
        .setNoIntercept(isNoIntercept)
        .setAlternativeModel(true)
        .setSampleSize(workingDimension)
        .setDegreesOfFreedomForError(degreesOfFreedomForError)
        .setCorrectedDegreesOfFreedom(correctedDegreesOfFreedom)
        .setCorrectedDegreesOfFreedomTotal(workingDimension - 1)
        .setRemovals(new int[0])
        .setCorrectedRMSE(Math.sqrt(ySEAboutEstimates / workingDimension))
        .setResidualStdError(Math.sqrt(simpleRegression.getMeanSquareError()))
        .setRSquared(rSquared)
        .setAdjustedRSquared(adjRSquared)
        .setCorrectedAdjustedRSquared(adjRSquared)
        .setFStatistic(Double.isNaN(fStatistic) ? 0.0 : fStatistic)
        .setPValue(minPValue)
        .setAccuracy(100 - mapd)
        .setResidualStdev(new BasicStatistics(residuals).getStandardDeviation())
        .setYSEAboutEstimates(ySEAboutEstimates)
        .setCoefficients(coefficients)
        .setResiduals(residuals)
        .setPredictions(predictions)
        .setCoefficientStdErrors(stdErrors)
        .setCIAroundCoefficients(cIAroundCoefficients)
        .setTValues(tValues)
        .setPValues(pValues)
        .setXMeans(new double[] { new BasicStatistics(independentVariable).getMean() })
        .setXSSAboutMean(new double[] { simpleRegression.getXSumSquares() })
        .setTMultipliers(computeTMultipliers(workingDimension, degreesOfFreedomForError));
  }

  /**
   * Two-sided critical t value for each confidence level in INTERVAL_MULTIPLIERS. For 95 the
   * probability is (1 + 0.95) / 2 = 0.975, so the stored multiplier is the positive upper
   * quantile.
   */
  private HashMap<Double, Double> computeTMultipliers(int workingDimension, int degreesOfFreedomForError)
  {
    HashMap<Double, Double> tMultipliers = new HashMap<>();
    // Zero residual degrees of freedom fall back to the sample count, as in the coefficient
    // intervals.
    TDistribution tDistributionForIntervals = (degreesOfFreedomForError == 0) ? new TDistribution(workingDimension) : new TDistribution(degreesOfFreedomForError);
    for (Double eachIntervalMargin : INTERVAL_MULTIPLIERS.keySet())
    {
      tMultipliers.put(eachIntervalMargin, tDistributionForIntervals.inverseCumulativeProbability((1.0 + eachIntervalMargin / 100.0) / 2.0));
    }
    return tMultipliers;
  }

  /**
   * Rejects null arrays, an empty dependent array and a row-count mismatch; per-row widths are not
   * checked.
   */
  private void checkInputs(double[] dependentVariable, double[][] independentVariables) throws InputDataException
  {
    if (null == dependentVariable)
    {
      throw new InputDataException(INPUT_DATA_INVALID, "dependentVariable must not be null !");
    }
    if (null == independentVariables)
    {
      throw new InputDataException(INPUT_DATA_INVALID, "independentVariables must not be null !");
    }
    int samples = dependentVariable.length;
    if (0 == samples)
    {
      throw new InputDataException(INPUT_DATA_INSUFFICIENT, "dependentVariable must have atleast one sample !");
    }
    if (independentVariables.length != samples)
    {
      throw new InputDataException(INPUT_DATA_INCOMPATIBLE, "Incompatible dimensions !");
    }
  }

  /**
   * Returns true when the value is infinite or NaN, meaning the row holding it should be dropped.
   */
  private boolean checkLogValidity(double logValue)
  {
    return (Double.isInfinite(logValue) || Double.isNaN(logValue));
  }

  /**
   * True as soon as any element is infinite or NaN; an empty array yields false.
   */
  private boolean checkLogValidity(double[] logValues)
  {
    for (double eachValue : logValues)
    {
      if (checkLogValidity(eachValue))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Stops at the first bad coefficient. NaN throws code 2002 and infinity throws code 2003.
   */
  private void checkCoefficientsValidity(double[] coefficients) throws OLSException
  {
    for (Double eachCoefficient : coefficients)
    {
      if (Double.isNaN(eachCoefficient))
      {
        throw new OLSException(2002, "Coefficients are indeterminate !");
      }
      else if (Double.isInfinite(eachCoefficient))
      {
        throw new OLSException(2003, "Coefficients approaching infinity !");
      }
    }
  }
}
