package zml.lib.clustering.optKPrototypes;

import java.util.ArrayList;

/**
 * Result of one clustering run. The setters are protected and return this so they can be chained
 * inside the package, while callers outside only read.
 */
public class OptKPrototypeResult {
	private ArrayList<MixedCluster> cluster = null;
	ArrayList<Integer> outliers = null;
	/**
	 * For each data row, the cluster it was assigned to, aligned with the input row order.
	 */
	int[] clusterIndexWrtData = null;
	/**
	 * -2 lies outside the silhouette range of -1 to 1, so it shows the score was never computed.
	 */
	private double silhouetteScore = -2;
	/**
	 * These three stay 0.0 when the chosen indicator did not compute them, which cannot be told
	 * apart from a real zero.
	 */
	private double chIndex = 0.0;
	private double dbIndex = 0.0;
	private double purity = 0.0;
	/**
	 * Percentages from 0 to 100, one per cluster, in the same order as the cluster list.
	 */
	private double[] purityPercentagePercluster = null;
	private int totalIterations = 0;
	/**
	 * A boxed Boolean, so null means it was never set; unboxing it into a boolean throws a
	 * NullPointerException.
	 */
	public Boolean normalize = null;

	
	/**
	 * @return the cluster
	 */
	public ArrayList<MixedCluster> getCluster() {
		return cluster;
	}
	/**
	 * @param cluster the cluster to set
	 */
	protected OptKPrototypeResult setCluster(ArrayList<MixedCluster> cluster) {
		this.cluster = cluster;
		return this;
	}
	/**
	 * @return the chIndex
	 */
	public double getChIndex() {
		return chIndex;
	}
	/**
	 * @param chIndex the chIndex to set
	 */
	protected OptKPrototypeResult setChIndex(double chIndex) {
		this.chIndex = chIndex;
		return this;
	}
	/**
	 * @return the dbIndex
	 */
	public double getDbIndex() {
		return dbIndex;
	}
	/**
	 * @param dbIndex the dbIndex to set
	 */
	protected OptKPrototypeResult setDbIndex(double dbIndex) {
		this.dbIndex = dbIndex;
		return this;
	}
	/**
	 * @return the silhouetteScore
	 */
	public double getSilhouetteScore() {
		return silhouetteScore;
	}
	/**
	 * @param silhouetteScore the silhouetteScore to set
	 */
	protected OptKPrototypeResult setSilhouetteScore(double silhouetteScore) {
		this.silhouetteScore = silhouetteScore;
		return this;
	}
	/**
	 * @return the outliers
	 */
	public ArrayList<Integer> getOutliers() {
		return outliers;
	}
	/**
	 * @param outliers the outliers to set
	 */
	protected OptKPrototypeResult setOutliers(ArrayList<Integer> outliers) {
		this.outliers = outliers;
		return this;
	}
	/**
	 * @return the clusterIndexWrtData
	 */
	public int[] getClusterIndexWrtData() {
		return clusterIndexWrtData;
	}
	/**
	 * @param clusterIndexWrtData the clusterIndexWrtData to set
	 */
	protected OptKPrototypeResult setClusterIndexWrtData(int[] clusterIndexWrtData) {
		this.clusterIndexWrtData = clusterIndexWrtData;
		return this;
	}
	public double getPurity() {
		return purity;
	}
	protected OptKPrototypeResult setPurity(double purity) {
		this.purity = purity;
		return this;
	}
	public double[] getPurityPercentagePercluster() {
		return purityPercentagePercluster;
	}
	protected OptKPrototypeResult setPurityPercentagePercluster(double[] purityPercentagePercluster) {
		this.purityPercentagePercluster = purityPercentagePercluster;
		return this;
	}
	public int getTotalIterations() {
		return totalIterations;
	}
	protected OptKPrototypeResult setTotalIterations(int totalIterations) {
		this.totalIterations = totalIterations;
		return this;
	}
	public Boolean getNormalize() {
		return normalize;
	}
	/**
	 * Public, unlike the other setters, so it can also be set from outside the package.
	 */
	public OptKPrototypeResult setNormalize(Boolean normalize) {
		this.normalize = normalize;
		return this;
	}

	
	
	

	
}
