/*
 * Holds one cluster of mixed data: a numeric centroid, a categorical centroid, and the set of
 * member row positions that PerformanceMetrics uses to index its data matrices. Setters are
 * protected, so outside this package only subclasses can change a cluster.
 */
package zml.lib.clustering.optKPrototypes;

import java.util.HashSet;

import zml.lib.statistics.BasicStatistics;

public class  MixedCluster{
	String[] categoricalCentroid = null;
	double[] numericCentroid = null;
	/**
	 * Stays null until setIndices is called, because the constructor sets only the two centroids.
	 */
	HashSet<Integer> indices = null;
	BasicStatistics bstatistics = null;
	
	
	protected MixedCluster(double[] numericCentroid, String[] categoricalCentroid) {
		
		this.numericCentroid = numericCentroid;
		this.categoricalCentroid = categoricalCentroid;
	}
	
	

	public BasicStatistics getBstatistics() {
		return bstatistics;
	}



	protected void setBstatistics(BasicStatistics bStatistics) {
		this.bstatistics = bStatistics;
	}



	/**
	 * @return the categoricalCentroid
	 */
	public String[] getCategoricalCentroid() {
		return categoricalCentroid;
	}
	/**
	 * @param categoricalCentroid the categoricalCentroid to set
	 */
	protected void setCategoricalCentroid(String[] categoricalCentroid) {
		this.categoricalCentroid = categoricalCentroid;
	}
	/**
	 * @return the numericCentroid
	 */
	public double[] getNumericCentroid() {
		// Returns the stored array itself, so a caller's changes alter this cluster's centroid.
		return numericCentroid;
	}
	/**
	 * @param numericCentroid the numericCentroid to set
	 */
	protected void setNumericCentroid(double[] numericCentroid) {
		this.numericCentroid = numericCentroid;
	}
	/**
	 * @return the indices
	 */
	public HashSet<Integer> getIndices() {
		return indices;
	}
	/**
	 * @param indices the indices to set
	 */
	protected MixedCluster setIndices(HashSet<Integer> indices) {
		this.indices = indices;
		return this;
	}

	
	

}
