package zml.lib.causalai.pcmci;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.math3.distribution.TDistribution;
import org.apache.commons.math3.linear.SingularMatrixException;
import org.apache.commons.math3.special.Beta;
import org.apache.commons.math3.stat.correlation.PearsonsCorrelation;
import org.apache.commons.math3.stat.regression.OLSMultipleLinearRegression;

import zml.lib.exception.ZMLException;
import zml.lib.utils.common.MatrixUtils;

public class ParCorr extends ConditionalIndependenceTest {		
	
	public ParCorr(ArrayList<ArrayList<Double>> dataList) {
		super(dataList);
	}
	
	/**
	 * Gives the residual for the linear regression of a target variable on some conditions.
	 * @param target the target variable
	 * @param confounders the set of conditions
	 * @param nSamples the number of samples
	 * @param nFeatures the number of features
	 * @return target residual
	 * @throws ZMLException is thrown when input is invalid or analytics fails
	 */
	@Override
	protected double[] getSingleResiduals(double[] target, double[][] confounders, int nSamples, int nFeatures) throws ZMLException {
		double[] residuals = target;
		// Regression runs only with at least one confounder and more than nFeatures + 2 samples;
		// otherwise the target comes back unchanged, the same array and not a copy.
		if(nFeatures > 0 && (nFeatures + 2) < nSamples) {
			OLSMultipleLinearRegression ols = new OLSMultipleLinearRegression();
			try {
				ols.newSampleData(residuals, confounders);
				// No intercept is fitted, so the residuals are not centred unless the target and
				// confounders already are.
				ols.setNoIntercept(true);
				residuals = ols.estimateResiduals();
			} catch (SingularMatrixException singularMatrixException) {
				// Perturbing confounders
				double[][] errorMatrix = getRandomErrorMatrix(nSamples, nFeatures);
				// On a singular design, a uniform noise in [0, 1e-5) is added to every confounder
				// cell and the fit is retried once; a second SingularMatrixException propagates to
				// the caller.
				confounders = MatrixUtils.addition(confounders, errorMatrix);
				ols.newSampleData(residuals, confounders);
				ols.setNoIntercept(true);
				residuals = ols.estimateResiduals();
			}
		}
		return residuals;
	}
	
	/**
	 * Generates a random error matrix.
	 * @param nRows number of rows in the matrix
	 * @param nColumns number of columns in the matrix
	 * @return random error matrix
	 */
	protected double[][] getRandomErrorMatrix(int nRows, int nColumns) {
		double[][] errorMatrix = new double[nRows][nColumns];
		for (int eachRow = 0; eachRow < nRows; eachRow++) {
			for (int eachColumn = 0; eachColumn < nColumns; eachColumn++) {
				errorMatrix[eachRow][eachColumn] = (Math.random()) * 0.00001;
			}
		}
		return errorMatrix;
	}
	
	/**
	 * Gives the dependence measure after removing some confounders.
	 * @param parent parent
	 * @param child child
	 * @param confounders the set of conditions
	 * @param nSamples the number of samples
	 * @param nFeatures the number of features
	 * @return dependence measure
	 * @throws ZMLException is thrown when input is invalid or analytics fails
	 */
	@Override
	protected double[] getDependenceMeasure(
			double[] parent,
			double[] child,
			double[][] confounders,
			int nSamples,
			int nFeatures
	)
		throws ZMLException
	{
		double[] values = new double[2];
		double[] parentResiduals = getSingleResiduals(parent, confounders, nSamples, nFeatures);
		double[] childResiduals = getSingleResiduals(child, confounders, nSamples, nFeatures);
		// Only the correlation is kept; values[1] stays 0 here, and the p-value comes from
		// getAnalyticSignificance.
		values[0] = pearson(parentResiduals, childResiduals)[0];
		return values;
	}
	
	/**
	 * Correlation test function: computes the Pearson correlation and its p-value.
	 *
	 * @param parentResiduals the parent residuals
	 * @param childResiduals the child residuals
	 * @return correlation and p-value
	 */
	protected double[] pearson(double[] parentResiduals, double[] childResiduals) {
		double[] result = new double[]{0, 0};
		result[0] = new PearsonsCorrelation().correlation(parentResiduals, childResiduals);

		int df = parentResiduals.length - 2;
		// A perfect correlation would divide by zero below, so it returns early with a p-value of
		// 0.
		if (Math.abs(result[0]) == 1)
			return result;

		// p-value from the squared t statistic via the regularized incomplete beta function
		double tSquared = Math.pow(result[0], 2) * (df / ((1 - result[0]) * (1 + result[0])));
		// The beta argument df / (df + t²) is capped at 1 against rounding.
		double betaArgument = Math.min(df / (df + tSquared), 1);

		result[1] = Beta.regularizedBeta(betaArgument, 0.5 * df, 0.5);

		return result;
	}

	@Override
	protected double getAnalyticSignificance(double value, int nSamples, int nAttributes) {
		// NaN signals too few samples for the t test.
		int degOfFreedom = nSamples - nAttributes;
		if(degOfFreedom < 1){
			return Double.NaN;
		}else if(Math.abs(Math.abs(value) - 1) <= (Double.MIN_VALUE)){
			return 0.0;
		}else{
			double tStatistic = value*(Math.sqrt(degOfFreedom/(1 - (value*value))));
			TDistribution tDist = new TDistribution(degOfFreedom);
			// This is a two-sided p-value: twice the upper tail of |t|.
			return ((1-tDist.cumulativeProbability(Math.abs(tStatistic)))*2);
		}
	}

	@Override
	protected double[] getAnalyticsConfidence(double value, int degOfFreedom, double confidenceLevel) {
		// This is the upper quantile of a two-sided interval; for example, 0.95 gives 0.975.
		double confidenceInt = 1 - ((1 - confidenceLevel)/2);
		double tStatistic = value*(Math.sqrt(degOfFreedom/(1 - (value*value))));

		TDistribution tDist = new TDistribution(degOfFreedom);
		double[] confidenceBounds = new double[]{0,0};
		double lowerPPF = tDist.inverseCumulativeProbability(1 - confidenceInt) + tStatistic;
		// The shifted t quantile is mapped back to correlation scale by t / sqrt(df + t²), which
		// inverts the t transform.
		confidenceBounds[0] = lowerPPF / Math.sqrt(degOfFreedom + (lowerPPF*lowerPPF));
		double upperPPF = tDist.inverseCumulativeProbability(confidenceInt) + tStatistic;
		confidenceBounds[1] = upperPPF / Math.sqrt(degOfFreedom + (upperPPF*upperPPF));

		return confidenceBounds;
	}
	
	@Override
	protected double getModelSelectionCriteria(int attribute, List<int[]> parents, int tauMax) throws ZMLException {
		DataProcessing.LaggedArrays arrays = dataProcessing.constructArrays(new int[] {attribute, 0}, new int[] {attribute, 0}, new HashSet<>(parents), tauMax, DataProcessing.CutOff.TWO_TAU_MAX, standardize);
		if(arrays == null)
			return Double.MAX_VALUE;

		int nSamples = arrays.parent.length; 
		int nFeatures = arrays.confounders[0].length;
		double[] residuals = getSingleResiduals(arrays.parent, arrays.confounders, nSamples, nFeatures);		
		double rss = Arrays.stream(residuals).map(r -> r * r).sum(); 
		// This is a BIC-like score: n·ln(RSS) plus a penalty of 2 per feature plus one, so lower
		// is better. An RSS of 0 gives −Infinity.
		return ((nSamples) * Math.log(rss)) + (2 * (nFeatures+1));
	}

}
