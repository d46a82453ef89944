package zml.lib.clustering.hierarchical;

import java.util.ArrayList;

/**
 * The result of a hierarchical clustering, which builds a hierarchy of clusters
 * by merging the most related clusters
 */
public class HierarchicalClusteringResult {

	/**
	 * The cluster data
	 */
	private ArrayList<ClusteredData> clusterData = null;
	/**
	 * The cluster indices
	 */
	private ArrayList<ArrayList<Integer>> clusterIndices = null;

	/**
	 * The cluster results
	 */
	private int[] clusterResults = null;

	/**
	 * The Dunn Index
	 */
	private double dunnIndex = 0.0;

	/**
	 * the clustering criteria distance
	 */
	private double clusteredDistance = 0.0;

	/**
	 * Gets the optimal clustering distance
	 * 
	 * @return the clustered distance
	 */
	public double getOptimalClusteredDistance() {
		// Returned as stored, so it is 0.0 until the setter is called.
		return clusteredDistance;
	}

	/**
	 * Sets the optimal clustering distance
	 * 
	 * @param clusteredDistance
	 *            the clustering distance
	 * @return the result
	 */
	protected HierarchicalClusteringResult setOptimalClusteredDistance(double clusteredDistance) {
		// Returns this so the setters can be chained while a result is built.
		this.clusteredDistance = clusteredDistance;
		return this;
	}

	/**
	 * Gets the Dunn's Index
	 * 
	 * @return the Dunn's index
	 */
	public double getDunnIndex() {
		return dunnIndex;
	}

	/**
	 * Sets the Dunn's index
	 * 
	 * @param dunnIndex
	 *            the Dunn's index
	 * @return the result
	 */
	protected HierarchicalClusteringResult setDunnIndex(double dunnIndex) {
		this.dunnIndex = dunnIndex;
		return this;
	}

	/**
	 * Gets the optimal cluster indices
	 * 
	 * @return the cluster indices
	 */
	public ArrayList<ArrayList<Integer>> getOptimalClusterIndices() {
		// Returns the stored list itself, so changes made by a caller are seen by this result.
		return clusterIndices;
	}

	/**
	 * Sets the optimal cluster indices
	 * 
	 * @param clusterIndices
	 *            the cluster indices
	 * @return the result
	 */
	protected HierarchicalClusteringResult setOptimalClusterIndices(ArrayList<ArrayList<Integer>> clusterIndices) {
		this.clusterIndices = clusterIndices;
		return this;
	}

	/**
	 * Gets the cluster data
	 * 
	 * @return the clustered data
	 */
	public ArrayList<ClusteredData> getClusterData() {
		// Returns the stored list itself; null until setClusterData is called.
		return clusterData;
	}

	/**
	 * Sets the cluster data
	 * 
	 * @param clusterData
	 *            the clustered data
	 * @return the result
	 */
	protected HierarchicalClusteringResult setClusterData(ArrayList<ClusteredData> clusterData) {
		this.clusterData = clusterData;
		return this;
	}

	/**
	 * Gets the clustered results
	 * 
	 * @return the Clustered Results
	 */
	public int[] getClusterResults() {
		// Returns the stored array itself; changes made by a caller are seen by this result.
		return clusterResults;
	}

	/**
	 * Sets the clustered Results
	 * 
	 * @param clusterResults
	 *            the result
	 * @return the result
	 */
	protected HierarchicalClusteringResult setClusterResults(int[] clusterResults) {
		this.clusterResults = clusterResults;
		return this;
	}

}
