package zml.lib.clustering.kprototypes;

import java.util.HashSet;

import zml.lib.statistics.BasicStatistics;

/**
 * Class representing a single cluster which is part of the resultant set of clusters from the kprototypes algorithm.
 *
 */
public class MixedCluster {

	/**- the centroid of the cluster, which is a string array to be type independent.*/
	String[] centroid           = null;

	/**- holds the indices of the data points in the cluster.*/
	HashSet<Integer> indices    = null;

	/**- BasicStatistics class with the statistical data of the cluster. */
	BasicStatistics bstatistics = null;

	/**
	 * Indices and statistics start as null, and callers set them before use.
	 */
	protected MixedCluster(String[] centroid) {
		this.centroid = centroid;
	}

	public BasicStatistics getBstatistics() {
		return bstatistics;
	}

	protected void setBstatistics(BasicStatistics bStatistics) {
		this.bstatistics = bStatistics;
	}

	public String[] getCentroid() {
		return centroid;
	}

	protected void setCentroid(String[] centroid) {
		this.centroid = centroid;
	}

	public HashSet<Integer> getIndices() {
		return indices;
	}

	/**
	 * Returns this so that construction and setting the indices can be chained.
	 */
	protected MixedCluster setIndices(HashSet<Integer> indices) {
		this.indices = indices;
		return this;
	}

}
