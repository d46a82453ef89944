/*
 * Holds what GMeansAlgorithm.fit produces: the centroids, their count, a cluster label for each
 * sample and the final distortion. The protected setters return this so fit can chain them, and
 * the getters return the stored arrays themselves.
 */
package zml.lib.clustering.gmeans;

public class GMeansResult {
	// Contains centroids of clusters.
	private double[][] centroidsOfClusters = null;
	// Contains total size of clusters.
	private int clusterSize = 0;
	// Contains the cluster index of specified input data.
	private int[] clusterResults = null;
	// Contains the distortion score.
	private double distortionScore = 0.0;

	public double[][] getCentroidsOfClusters() {
		return centroidsOfClusters;
	}

	protected GMeansResult setCentroidsOfClusters(double[][] centroidsOfClusters) {
		this.centroidsOfClusters = centroidsOfClusters;
		return this;
	}

	public int getClusterSize() {
		return clusterSize;
	}

	/**
	 * fit sets this to the number of centroid rows, which is the value predict takes as its
	 * clusterSize.
	 */
	protected GMeansResult setClusterSize(int clusterSize) {
		this.clusterSize = clusterSize;
		return this;
	}

	public int[] getClusterResults() {
		return clusterResults;
	}

	protected GMeansResult setClusterResults(int[] clusterResults) {
		this.clusterResults = clusterResults;
		return this;
	}

	public double getDistortionScore() {
		return distortionScore;
	}

	protected GMeansResult setDistortionScore(double distortionScore) {
		this.distortionScore = distortionScore;
		return this;
	}

}
