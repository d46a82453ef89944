package zml.lib.clustering.kmeans;

import java.util.HashSet;

import zml.lib.statistics.BasicStatistics;

/**
 * A cluster with its centroid, statistics and the indices of its members
 */
public class Cluster {

	/**
	 * Centroid of the cluster
	 */
	double[] centroid = null;

	/**
	 * Cluster statistics
	 */
	BasicStatistics bstatistics = null;

	/**
	 * Cluster Index
	 */
	HashSet<Integer> index = null;

	/**
	 * Initializes the cluster object with centroid
	 * 
	 * @param centroid the centroid of the cluster
	 */
	public Cluster(double[] centroid) {
		// The array is stored as given, so later changes to it move this cluster's centroid.
		this.centroid = centroid;
	}

	/**
	 * Gets the cluster index
	 * 
	 * @return the index
	 */
	public HashSet<Integer> getIndex() {
		// Null until setIndex is called; the initialization pass in KMeansPPAlgorithm adds members
		// to this set in place.
		return index;
	}

	/**
	 * Sets the cluster index
	 * 
	 * @param index the index
	 * @return the cluster
	 */
	public Cluster setIndex(HashSet<Integer> index) {
		// Returns this so the call can be chained while a cluster is built.
		this.index = index;
		return this;
	}

	/**
	 * Gets the centroid of this cluster
	 * 
	 * @return the centroid
	 */
	public double[] getCentroid() {
		return centroid;
	}

	/**
	 * Sets the centroid of the cluster
	 * 
	 * @param centroid the centroid
	 */
	protected void setCentroid(double[] centroid) {
		this.centroid = centroid;
	}

	/**
	 * Gets the cluster statistics
	 * 
	 * @return the statistics
	 */
	public BasicStatistics getBstatistics() {
		// Null until setBstatistics is called; the initialization pass reads its mean and standard
		// deviation.
		return bstatistics;
	}

	/**
	 * Sets the cluster statistics
	 * 
	 * @param bstatistics the statistics
	 */
	protected void setBstatistics(BasicStatistics bstatistics) {
		this.bstatistics = bstatistics;
	}
}
