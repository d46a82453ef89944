package zml.lib.clustering.kprototypes;

import java.util.ArrayList;

/**
 * Clients of the k-prototypes algorithm receives a instance of this class upon successful execution of getClusters() method.
 *
 */
public class KPrototypesResult {

	/**- resultant clusters of KProtoypes. */
	private ArrayList<MixedCluster> cluster = null;

	/** - List of outliers. */
	private ArrayList<Integer> outliers = null;

	/**- array containing the index of clusters each of the data points belongs to. */
	private int[] clusterIndexWrtData   = null;

	/**- Silhouette Score for the clusters (-1 <= silhoueetteScore <= 1). */
	private double silhouetteScore      = 0;

	/**- Calinkski Harabasz Index for the clusters.*/
	private double chIndex              = 0;

	/**- Davies Bouldin Index for the clusters.*/
	private double dbIndex              = 0;

	/* -Purity index*/
	private double purity =0;
	/**
	 * Purity of each cluster, as supplied by PerformanceMetrics.
	 */
	private double[] purityPercentagePercluster = null;

	public ArrayList<MixedCluster> getCluster() {
		return cluster;
	}

	protected KPrototypesResult setCluster(ArrayList<MixedCluster> cluster) {
		this.cluster = cluster;
		return this;
	}

	public double getChIndex() {
		return chIndex;
	}

	protected KPrototypesResult setChIndex(double chIndex) {
		this.chIndex = chIndex;
		return this;
	}

	public double getDbIndex() {
		return dbIndex;
	}

	protected KPrototypesResult setDbIndex(double dbIndex) {
		this.dbIndex = dbIndex;
		return this;
	}

	public double getSilhouetteScore() {
		return silhouetteScore;
	}

	protected KPrototypesResult setSilhouetteScore(double silhouetteScore) {
		this.silhouetteScore = silhouetteScore;
		return this;
	}

	/**
	 * getClusters never sets outliers, so this returns null for its results.
	 */
	public ArrayList<Integer> getOutliers() {
		return outliers;
	}

	protected KPrototypesResult setOutliers(ArrayList<Integer> outliers) {
		this.outliers = outliers;
		return this;
	}

	/**
	 * The entry for each data row is that row's position in getCluster().
	 */
	public int[] getClusterIndexWrtData() {
		return clusterIndexWrtData;
	}

	protected KPrototypesResult setClusterIndexWrtData(int[] clusterIndexWrtData) {
		this.clusterIndexWrtData = clusterIndexWrtData;
		return this;
	}

	public double getPurity() {
		return purity;
	}

	protected KPrototypesResult setPurity(double purity) {
		this.purity = purity;
		return this;
	}

	public double[] getPurityPercentagePercluster() {
		return purityPercentagePercluster;
	}

	protected KPrototypesResult setPurityPercentagePercluster(double[] purityPercentagePercluster) {
		this.purityPercentagePercluster = purityPercentagePercluster;
		return this;
	}

}
