/*
 * Holds one cluster's mutable state: a centroid vector, a set of integer row indices and a
 * BasicStatistics object, each with a getter and a setter; setIndex returns the cluster so calls
 * can chain.
 */
package zml.lib.clustering.optKmeansPP;

import java.util.HashSet;

import zml.lib.statistics.BasicStatistics;

public class Cluster {

	double[] centroid = null;
	BasicStatistics bstatistics =  null;
	/**
	 * Stays null until setIndex is called, because the constructor sets only the centroid.
	 */
	HashSet<Integer> index = null;

	/**
	 * The cluster is initialized with centroid
	 * @param centroid
	 */
	public Cluster(final double[] centroid) {
		this.centroid = centroid;
	}

	public HashSet<Integer> getIndex() {
		return index;
	}

	public Cluster setIndex(final HashSet<Integer> index) {
		this.index = index;
		return this;
	}

	public double[] getCentroid() {
		return centroid;
	}

	protected void setCentroid(final double[] centroid) {
		this.centroid = centroid;
	}

	public BasicStatistics getBstatistics() {
		return bstatistics;
	}

	protected void setBstatistics(final BasicStatistics bstatistics) {
		this.bstatistics = bstatistics;
	}

}
