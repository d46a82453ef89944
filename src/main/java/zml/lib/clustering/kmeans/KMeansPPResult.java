/*
 * Holds what a K-Means++ run returns: the clusters, each point's cluster assignment, the positions
 * of single-member clusters, and quality scores, all filled through chained protected setters that
 * each return this.
 */
package zml.lib.clustering.kmeans;

import java.util.ArrayList;

public class KMeansPPResult {
	private ArrayList<Cluster> cluster = null;
	/**
	 * Positions in cluster of clusters with exactly one member; stays null for behaviour-based
	 * runs, which never set it.
	 */
	ArrayList<Integer> outliers = null;
	/**
	 * Cluster number for each input row, in row order, as the clusterer's getAssignments gives it.
	 */
	int[] clusterIndexWrtData = null;

	/**
	 * These scores stay 0, and anova stays null, when a scale-based run skips performance metrics.
	 */
	private double silhouetteScore = 0;
	private double chIndex = 0;
	private double dbIndex = 0;
	private double consolidatedAnova = 0;
	private double consolidatedFCritical = 0;
	private double[] anova = null;

	public ArrayList<Cluster> getCluster() {
		return cluster;
	}

	/**
	 * Stores the given list itself, so later changes to it show through this result.
	 */
	protected KMeansPPResult setCluster(ArrayList<Cluster> cluster) {
		this.cluster = cluster;
		return this;
	}

	public ArrayList<Integer> getOutliers() {
		return outliers;
	}

	protected KMeansPPResult setOutliers(ArrayList<Integer> outliers) {
		this.outliers = outliers;
		return this;
	}

	public int[] getClusterIndexWrtData() {
		return clusterIndexWrtData;
	}

	protected KMeansPPResult setClusterIndexWrtData(int[] clusterIndexWrtData) {
		this.clusterIndexWrtData = clusterIndexWrtData;
		return this;
	}

	public double getSilhouetteScore() {
		return silhouetteScore;
	}

	protected KMeansPPResult setSilhouetteScore(double silhouetteScore) {
		this.silhouetteScore = silhouetteScore;
		return this;
	}

	public double getChIndex() {
		return chIndex;
	}

	protected KMeansPPResult setChIndex(double chIndex) {
		this.chIndex = chIndex;
		return this;
	}

	public double getDbIndex() {
		return dbIndex;
	}

	protected KMeansPPResult setDbIndex(double dbIndex) {
		this.dbIndex = dbIndex;
		return this;
	}

	public double getConsolidatedAnova() {
		return consolidatedAnova;
	}

	protected KMeansPPResult setConsolidatedAnova(double consolidatedAnova) {
		this.consolidatedAnova = consolidatedAnova;
		return this;
	}

	public double getConsolidatedFCritical() {
		return consolidatedFCritical;
	}

	protected KMeansPPResult setConsolidatedFCritical(double consolidatedFCritical) {
		this.consolidatedFCritical = consolidatedFCritical;
		return this;
	}

	public double[] getAnova() {
		return anova;
	}

	protected KMeansPPResult setAnova(double[] anova) {
		this.anova = anova;
		return this;
	}
}
