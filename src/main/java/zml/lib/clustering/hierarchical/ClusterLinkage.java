package zml.lib.clustering.hierarchical;

import java.util.ArrayList;

import zml.lib.exception.InputDataException;
import zml.lib.utils.common.MatrixUtils;

/**
 * Agglomerative merging that records every merge step and keeps, as the optimal clustering, the
 * step before the largest rise in merge distance.
 */
public class ClusterLinkage {
	// stores the cluster data.
	protected ArrayList<ClusteredData> clusterData = new ArrayList<>();
	// instance of clustered data used to obtain objects that correspond to the
	// optimal cluster indices.
	protected ClusteredData optimalCluster = null;
	// instance of previous clustered data used to refer to the previous data.
	protected ClusteredData previousCluster = null;
	// instance of clustered data representing the resultant cluster at each
	// context.
	protected ClusteredData currentCluster = null;
	// variable to store the previous value of the clustered distance.
	private double previousDistance = 0.0;
	// variable to store the current value of the clustered distance.
	private double currentDistance = 0.0;

	protected ClusterLinkage(double[][] distanceMatrix, HierarchicalClustering.LinkageCriterion linkageCriterion)
			throws InputDataException {
		getClusters(distanceMatrix, linkageCriterion);
	}

	private void getClusters(double distanceMatrix[][], HierarchicalClustering.LinkageCriterion linkageCriterion)
			throws InputDataException {
		// indices corresponding to each cluster.
		ArrayList<ArrayList<Integer>> clusterIndices = new ArrayList<>();
		// The duplicate of the distance matrix is created to retain the original
		// distance matrix.
		double[][] matrix = MatrixUtils.copy(distanceMatrix);
		// Cluster members are 1-based sample numbers; clusterResults turns them back into 0-based
		// positions.
		ArrayList<Integer> listOfIndices = new ArrayList<>();
		// initializing cluster indices.
		for (int index = 1; index < matrix.length + 1; index++) {
			listOfIndices = new ArrayList<>();
			listOfIndices.add(index);
			clusterIndices.add(listOfIndices);
		}
		// adding the initial cluster data.
		clusterData.add(new ClusteredData(0, 0, matrix, new ArrayList<>(clusterIndices)));
		clusterFormation(matrix, clusterIndices, linkageCriterion);
	}

	private void
	clusterFormation(double[][] distanceMatrix, ArrayList<ArrayList<Integer>> clusterIndices,
			HierarchicalClustering.LinkageCriterion linkageCriterion) throws InputDataException {
		// stores the maximum difference of the clustered distance values.
		double maximum = Double.MIN_VALUE;
		// defining the values of clusteredDistance.
		double clusteredDistance = Double.MAX_VALUE;
		// variable for storing the dunn index.
		double dunnIndex = 0.0;
		// variable for storing the difference between the current and the previous
		// clustered distances.
		double differenceOfDistance = 0.0;
		// array list for stroing the index of the recently modified cluster.
		ArrayList<Integer> modifiedCluster = new ArrayList<>();
		// creating an instance of ClusteredData instance for each context.
		previousCluster = new ClusteredData(0, 0, distanceMatrix, new ArrayList<>(clusterIndices));
		// variables for storing the primary cluster index and the secondary cluster
		// index.
		int primaryClusterIndex = 0, secondaryClusterIndex = 0;

		// while condition ensures that, at least, two clusters exist.
		while (distanceMatrix.length > 1) {
			primaryClusterIndex = 0;
			secondaryClusterIndex = 0;
			clusteredDistance = Double.MAX_VALUE;
			for (int eachRow = 0; eachRow < distanceMatrix.length; eachRow++) {
				for (int eachColumn = 0; eachColumn < distanceMatrix[eachRow].length; eachColumn++) {
					// minimum off-diagonal value of the distance matrix.
					if (eachRow != eachColumn) {
						if (distanceMatrix[eachRow][eachColumn] < clusteredDistance) {
							clusteredDistance = distanceMatrix[eachRow][eachColumn];
							primaryClusterIndex = eachRow;
							secondaryClusterIndex = eachColumn;
						}
					}
				}
			}

			dunnIndex = 0;
			differenceOfDistance = 0;

			// storing the clustered distance value in the variable currentDistance.
			currentDistance = clusteredDistance;
			// calculating the dunn index and the difference between the two distances.
			dunnIndex = (currentDistance / previousDistance);
			differenceOfDistance = (currentDistance - previousDistance);
			previousDistance = currentDistance;

			// the clusters before the merge, whose sizes weight Ward's linkage.
			ArrayList<ArrayList<Integer>> indicesBeforeMerge = new ArrayList<>(clusterIndices);
			modifiedCluster = new ArrayList<>(clusterIndices.get(primaryClusterIndex));
			// Removing the secondary entry before set shifts later positions; when secondary is
			// below primary, primary's slot moves down by one.
			modifiedCluster.addAll(clusterIndices.remove(secondaryClusterIndex));
			clusterIndices.set(primaryClusterIndex, modifiedCluster);

			// maximum starts at the smallest positive double, so a merge at the same or a lower
			// distance never becomes the optimum.
			if (differenceOfDistance > maximum) {
				maximum = differenceOfDistance;
				// the clustering before the largest jump in distance is kept as the
				// optimal one.
				optimalCluster = previousCluster;
			}
			// storing the values onto the instance of the ClusteredData class.
			currentCluster =
					new ClusteredData(dunnIndex, clusteredDistance, distanceMatrix, new ArrayList<>(clusterIndices));
			// Snapshot is taken before updateMatrix, so its matrix is the one the merge was chosen
			// from.
			previousCluster = currentCluster;
			// adding the values in the ClusteredData list.
			clusterData.add(currentCluster);
			// updating the distance matrix by merging the rows and the columns of the
			// two clusters with the minimum distance.
			distanceMatrix = updateMatrix(distanceMatrix, primaryClusterIndex, secondaryClusterIndex, linkageCriterion,
					indicesBeforeMerge);
		}
	}

	private double[][]
	updateMatrix(double[][] distanceMatrix, int primaryClusterIndex, int secondaryClusterIndex,
			HierarchicalClustering.LinkageCriterion linkageCriterion, ArrayList<ArrayList<Integer>> clusterIndices)
			throws InputDataException {
		// The merged row is stored at the lower index and the higher one is removed, keeping
		// matrix positions aligned with the list of clusters.
		int index = Math.min(primaryClusterIndex, secondaryClusterIndex);
		int indexToRemove = Math.max(primaryClusterIndex, secondaryClusterIndex);
		double[][] initialMatrix = null;
		double initialDistance = distanceMatrix[primaryClusterIndex][secondaryClusterIndex];

		// updating the distance matrix by the chosen linkage criterion.
		for (int column = 0; column < distanceMatrix[0].length; column++) {
			switch (linkageCriterion) {
				case SINGLE_LINK:
					distanceMatrix[index][column] =
							singleLink(distanceMatrix[primaryClusterIndex][column],
									distanceMatrix[secondaryClusterIndex][column]);
					break;
				case COMPLETE_LINK:
					distanceMatrix[index][column] =
							completeLink(distanceMatrix[primaryClusterIndex][column],
									distanceMatrix[secondaryClusterIndex][column]);
					break;
				case AVERAGE_LINK:
					distanceMatrix[index][column] =
							averageLink(distanceMatrix[primaryClusterIndex][column],
									distanceMatrix[secondaryClusterIndex][column]);
					break;
				case WARD_LINK:
					distanceMatrix[index][column] =
							wardLink(distanceMatrix[primaryClusterIndex][column],
									distanceMatrix[secondaryClusterIndex][column], initialDistance, primaryClusterIndex,
									secondaryClusterIndex, column, distanceMatrix, clusterIndices);
					break;

			}
		}

		// updating the column values of the distance matrix.
		for (int row = 0; row < distanceMatrix.length; row++) {
			for (int column = 0; column < distanceMatrix[0].length; column++) {
				// Mirrors the updated row into the column so the matrix stays symmetric.
				distanceMatrix[column][index] = distanceMatrix[index][column];
			}
		}

		// removing the row and the column of the merged cluster from the distance
		// matrix.
		initialMatrix = MatrixUtils.removeRow(distanceMatrix, indexToRemove);

		return MatrixUtils.removeColumn(initialMatrix, indexToRemove);
	}

	private double singleLink(double firstDistance, double secondDistance) {
		double minimum = 0.0;
		// ensure that square (diagonal) values in the distance matrix are not
		// considered.
		if (firstDistance != 0.0 && secondDistance != 0.0) {
			minimum = (firstDistance < secondDistance) ? firstDistance : secondDistance;
		}
		return minimum;
	}

	private double wardLink(double firstDistance, double secondDistance, double initialDistance,
			int primaryClusterIndex, int secondaryClusterIndex, int index, double[][] distanceMatrix,
			ArrayList<ArrayList<Integer>> clusterIndices) {

		// variable for storing the number of elements in each cluster (weights).
		int[] nOfElements = new int[distanceMatrix[0].length];
		for (int eachColumn = 0; eachColumn < distanceMatrix[0].length; eachColumn++)
			nOfElements[eachColumn] = clusterIndices.get(eachColumn).size();

		// storing the variable in ward for calculating the new distance value.
		double ward = 0.0;
		// storing the addition of the values of weights in a variable "cumulativeWeight".
		double cumulativeWeight =
				nOfElements[primaryClusterIndex] + nOfElements[secondaryClusterIndex];

		// ward linkage is calculated only for values that are greater than 0 in the
		// distance matrix.
		// ensure that values in diagonal of the distance matrix are not considered.
		if ((firstDistance != 0.0) && (secondDistance != 0.0)) {

			// here (primaryClusterIndex + index)/(cumulativeWeight + index) denotes
			// alpha_i, (secondaryClusterIndex + index)/(cumulativeWeight + index) denotes
			// alpha_j,
			// (index)/(cumulativeWeight + index) denotes beta.
			ward =
					((nOfElements[primaryClusterIndex] + nOfElements[index])/(cumulativeWeight + nOfElements[index]))
							* firstDistance
							+ ((nOfElements[secondaryClusterIndex] + nOfElements[index])/(cumulativeWeight + nOfElements[index]))
									* secondDistance
							- (nOfElements[index]/(cumulativeWeight + nOfElements[index])) * initialDistance;
		}

		return ward;
	}

	private double completeLink(double firstDistance, double secondDistance) {
		double maximum = 0.0;
		if (firstDistance != 0.0 && secondDistance != 0.0) {
			maximum = (firstDistance > secondDistance) ? firstDistance : secondDistance;
		}
		return maximum;
	}

	private double averageLink(double firstDistance, double secondDistance) {
		double average = 0.0;
		if (firstDistance != 0.0 && secondDistance != 0.0) {
			average = (firstDistance + secondDistance)/2;
		}
		return average;
	}

	protected void setClusterData(ArrayList<ClusteredData> clusterData) {
		this.clusterData = clusterData;
	}

	public ArrayList<ClusteredData> getClusterData() {
		return clusterData;
	}

	public ClusteredData getOptimalCluster() {
		return optimalCluster;
	}

	protected void setOptimalCluster(ClusteredData optimalCluster) {
		this.optimalCluster = optimalCluster;
	}
}
