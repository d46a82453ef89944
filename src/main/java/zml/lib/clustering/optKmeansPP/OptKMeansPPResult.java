/*
 * Holds the values a clustering run reports: the clusters, outlier indices, a per-row cluster
 * index, quality scores, F statistics with p-values and sums of squares, degrees of freedom, the
 * iteration count and a normalize flag. Nothing is computed here, and each value is stored exactly
 * as its setter receives it. Setters return this so calls can be chained. The setters for
 * clusters, outliers and the silhouette, CH, DB and critical-F values are protected, so only this
 * package or subclasses can fill them in. Getters return the stored list or array itself, so a
 * caller that changes it changes this result too.
 */
package zml.lib.clustering.optKmeansPP;

import java.util.ArrayList;

public class OptKMeansPPResult {

	/**
	 * Boxed so that null can mean the flag was never set, as distinct from false; the field is
	 * public, so it can also be written without setNormalize.
	 */
	public Boolean normalize = null;

	private ArrayList<Cluster> cluster = null;

	/**
	 * Package-private, so code in this package can set it directly as well as through setOutliers;
	 * it stays null until one of them does.
	 */
	ArrayList<Integer> outliers = null;

	int[] clusterIndexWrtData = null;

	/**
	 * Numeric results start at zero, so a value that was never set reads the same as a computed
	 * zero.
	 */
	private double silhouetteScore = 0.0;

	private double chIndex = 0.0;

	private double dbIndex = 0.0;

	private double consolidatedFstatistics = 0.0;

	private double fCritical = 0.0;

	private double consolidatedSSWithin = 0.0;

	private double consolidatedSSBetween = 0.0;

	private double consolidatedpValue = 0.0;

	private int dfBetwennCluster = 0;

	private int dfWithinClusters = 0;

	private int totalIterations = 0;

	/**
	 * The per-variable arrays stay null until set, and nothing here ties their lengths to one
	 * another or to the data.
	 */
	private double[] fstatisticsPerVariable = null;

	private double[] pValuePerVariable = null;

	private double[] betweenSumOfSquares = null;

	private double[] withinSumOfSquares = null;

	public ArrayList<Cluster> getCluster() {
		return cluster;
	}

	protected OptKMeansPPResult setCluster(ArrayList<Cluster> cluster) {
		this.cluster = cluster;
		return this;
	}

	public double getChIndex() {
		return chIndex;
	}

	protected OptKMeansPPResult setChIndex(double chIndex) {
		this.chIndex = chIndex;
		return this;
	}

	public double getDbIndex() {
		return dbIndex;
	}

	protected OptKMeansPPResult setDbIndex(double dbIndex) {
		this.dbIndex = dbIndex;
		return this;
	}

	public double getfCritical() {
		return fCritical;
	}

	/**
	 * The parameter name differs from the field, but the value is stored in fCritical unchanged.
	 */
	protected OptKMeansPPResult setfCritical(double consolidatedFCritical) {
		this.fCritical = consolidatedFCritical;
		return this;
	}

	public double getSilhouetteScore() {
		return silhouetteScore;
	}

	protected OptKMeansPPResult setSilhouetteScore(double silhouetteScore) {
		this.silhouetteScore = silhouetteScore;
		return this;
	}

	public ArrayList<Integer> getOutliers() {
		return outliers;
	}

	protected OptKMeansPPResult setOutliers(ArrayList<Integer> outliers) {
		this.outliers = outliers;
		return this;
	}

	public int[] getClusterIndexWrtData() {
		return clusterIndexWrtData;
	}

	/**
	 * Unlike the cluster and outlier setters this one is public, so any caller can replace the
	 * stored index array.
	 */
	public OptKMeansPPResult setClusterIndexWrtData(int[] clusterIndexWrtData) {
		this.clusterIndexWrtData = clusterIndexWrtData;
		return this;

	}

	public double getConsolidatedFstatistics() {
		return consolidatedFstatistics;
	}

	public OptKMeansPPResult setConsolidatedFstatistics(double consolidatedFstatistics) {
		this.consolidatedFstatistics = consolidatedFstatistics;
		return this;
	}

	public double getConsolidatedSSWithin() {
		return consolidatedSSWithin;
	}

	public OptKMeansPPResult setConsolidatedSSWithin(double consolidatedSSWithin) {
		this.consolidatedSSWithin = consolidatedSSWithin;
		return this;
	}

	public double getConsolidatedSSBetween() {
		return consolidatedSSBetween;
	}

	public OptKMeansPPResult setConsolidatedSSBetween(double consolidatedSSBetween) {
		this.consolidatedSSBetween = consolidatedSSBetween;
		return this;
	}

	public double getConsolidatedpValue() {
		return consolidatedpValue;
	}

	public OptKMeansPPResult setConsolidatedpValue(double pValue) {
		this.consolidatedpValue = pValue;
		return this;
	}

	public int getDfBetwennCluster() {
		return dfBetwennCluster;
	}

	public OptKMeansPPResult setDfBetwennCluster(int dfBetwennCluster) {
		this.dfBetwennCluster = dfBetwennCluster;
		return this;
	}

	public int getDfWithinClusters() {
		return dfWithinClusters;
	}

	public OptKMeansPPResult setDfWithinClusters(int dfWithinClusters) {
		this.dfWithinClusters = dfWithinClusters;
		return this;
	}

	public double[] getFstatisticsPerVariable() {
		return fstatisticsPerVariable;
	}

	public OptKMeansPPResult setFstatisticsPerVariable(double[] fstatisticsPerVariable) {
		this.fstatisticsPerVariable = fstatisticsPerVariable;
		return this;
	}

	public double[] getBetweenSumOfSquares() {
		return betweenSumOfSquares;
	}

	public OptKMeansPPResult setBetweenSumOfSquares(double[] betweenSumOfSquares) {
		this.betweenSumOfSquares = betweenSumOfSquares;
		return this;
	}

	public double[] getWithinSumOfSquares() {
		return withinSumOfSquares;
	}

	public OptKMeansPPResult setWithinSumOfSquares(double[] withinSumOfSquares) {
		this.withinSumOfSquares = withinSumOfSquares;
		return this;
	}

	public double[] getpValuePerVariable() {
		return pValuePerVariable;
	}

	public OptKMeansPPResult setpValuePerVariable(double[] pValuePerVariable) {
		this.pValuePerVariable = pValuePerVariable;
		return this;
	}

	public int getTotalIterations() {
		return totalIterations;
	}

	public OptKMeansPPResult setTotalIterations(int totalIterations) {
		this.totalIterations = totalIterations;
		return this;
	}

	public Boolean getNormalize() {
		return normalize;
	}

	public OptKMeansPPResult setNormalize(Boolean normalize) {
		this.normalize = normalize;
		return this;
	}

}
