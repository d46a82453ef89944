package zml.lib.clustering.hierarchical;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Models a cluster.
 * <p>
 * Defines an object contains:
 * </p>
 * <ul>
 * <li>dunnIndex</li>
 * <li>clusteredDistance</li>
 * <li>distanceMatrix</li>
 * <li>clusterIndices</li>
 * </ul>
 * 
 */

public class ClusteredData {

	// variable to store the dunn index.
	private double dunnIndex = 0.0;

	// variable to store the clustered distance.
	private double clusteredDistance = 0.0;

	// variable to store the distance matrix.
	private String distanceMatrix = null;

	// arraylist to store the cluster indices.
	private ArrayList<ArrayList<Integer>> clusterIndices = new ArrayList<>();

	/**
	 * Formats the matrix into a string at construction, so later changes to the array do not
	 * affect this record.
	 */
	public ClusteredData(double dunnIndex, double clusteredDistance, double[][] distanceMatrix,
			ArrayList<ArrayList<Integer>> clusterIndices) {
		this.clusteredDistance = clusteredDistance;
		this.distanceMatrix = formatMatrix(distanceMatrix);
		this.dunnIndex = dunnIndex;
		this.clusterIndices = clusterIndices;
	}

	/**
	 * Example: {{0,1},{1,0}} becomes "[[0.0, 1.0], [1.0, 0.0]]".
	 */
	private String formatMatrix(double[][] matrix) {
		StringBuilder matrixString = new StringBuilder("[");
		for (int row = 0; row < matrix.length; row++) {
			matrixString.append(Arrays.toString(matrix[row]));
			if (row < matrix.length - 1)
				matrixString.append(", ");
		}
		matrixString.append("]");
		return matrixString.toString();
	}

	public double getDunnIndex() {
		return dunnIndex;
	}

	protected void setDunnIndex(double dunnIndex) {
		this.dunnIndex = dunnIndex;
	}

	public double getClusteredDistance() {
		return clusteredDistance;
	}

	protected void setClusteredDistance(double clusteredDistance) {
		this.clusteredDistance = clusteredDistance;
	}

	public String getDistanceMatrix() {
		return distanceMatrix;
	}

	protected void setDistanceMatrix(String distanceMatrix) {
		this.distanceMatrix = distanceMatrix;
	}

	/**
	 * Each inner list holds the 1-based sample numbers of one cluster.
	 */
	public ArrayList<ArrayList<Integer>> getClusterIndices() {
		return clusterIndices;
	}

	protected void setClusterIndices(ArrayList<ArrayList<Integer>> clusterIndices) {
		this.clusterIndices = clusterIndices;
	}

}
