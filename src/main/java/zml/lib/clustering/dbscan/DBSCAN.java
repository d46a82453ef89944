package zml.lib.clustering.dbscan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.IntStream;

import org.apache.commons.math3.ml.clustering.Cluster;
import org.apache.commons.math3.ml.clustering.DBSCANClusterer;

import zml.lib.clustering.kmeans.ClusterableData;
import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.utils.common.MathUtils;

/**
 * DBSCAN is a density based clustering technique. In which user shall provide
 * the data points vectors and the parameters needed for the clustering in this
 * case it's minimum for points which is minPoints and radius which is epsilon.
 * Further the user will get the clusters, list of outliers and labels assigned
 * to each and every data point. This class also provides auto parameter
 * selection for DBSCAN when the minPoints and epsilon are not known.
 * 
 *
 */

public class DBSCAN {

	ArrayList<ArrayList<double[]>> clusters;
	ArrayList<double[]> outliers;
	int clusterLabels[];

	/**
	 * The constructor for DBSCAN Algorithm.
	 * 
	 * @param data   The input data represented as a 2-Dimensional array.
	 * @param minPts The minimum number of points within the epsilon distance,
	 *               which is also referred to as {@code minPoints}.
	 * @param eps    The maximum distance value between two points to be included
	 *               as neighbors, which is also referred to as {@code epsilon} or
	 *               {@code radius}.
	 * @throws ZMLException when minPts or eps is invalid.
	 */
	public DBSCAN(double[][] data, Integer minPts, Double eps) throws ZMLException {
		// Explicit parameters are used only when both are given; if either is null both are chosen
		// automatically.
		if (minPts != null && eps != null) {
			if (minPts < 2)
				throw new ZMLException(2610,
						"minimum number of points within the epsilon(radius) must be greater than one", null);
			else if (eps <= 0 || Double.isNaN(eps) || Double.isInfinite(eps))
				throw new ZMLException(2611,
						"epsilon(radius) must be greater than zero and cannot be NaN or Infinity", null);
			else
				cluster(data, minPts, eps);
		} else
			cluster(data, 0, Double.NaN);
	}

	/**
	 * This constructor is provided for the auto parameter selection for minPts and
	 * epsilon, where the user need not provide anything for clustering.
	 * 
	 * @param data The input data represented as a 2-Dimensional array.
	 * @throws ZMLException
	 */
	public DBSCAN(double[][] data) throws ZMLException {
		this(data, null, null);
	}

	/**
	 * The main method for performing the clustering operation
	 * 
	 * @param data    The input data points.
	 * @param minpts  The minimum number of points, 0 for auto selection.
	 * @param epsilon The radius, NaN for auto selection.
	 * @throws InputDataException
	 */
	protected void cluster(double[][] data, int minpts, double epsilon) throws InputDataException {

		int dataLength = data.length;

		/*
		 * Convert the List<double[]> to List<ClusterableData>
		 */

		List<ClusterableData> clusterableList = new ArrayList<>();
		for (int eachDataPoint = 0; eachDataPoint < dataLength; eachDataPoint++) {
			clusterableList.add(new ClusterableData(data[eachDataPoint]));
		}

		// Original order kept so each point's label can be written at its input index while
		// clusterableList shrinks.
		List<ClusterableData> copyOfClusterableData = new ArrayList<>(clusterableList);

		ArrayList<Integer> minPoints = new ArrayList<>();
		ArrayList<Double> eps = new ArrayList<>();

		if ((minpts == 0 && Double.isNaN(epsilon))) {

			// Full n by n distance matrix: memory and time grow with the square of the number of
			// points.
			double distanceArray[][] = new double[dataLength][dataLength];
			double overallDistanceArray[] = new double[dataLength];

			for (int eachVectorIndex = 0; eachVectorIndex < dataLength; eachVectorIndex++) {

				double eachVector[] = data[eachVectorIndex];
				double distanceSum = 0;

				for (int forEveryVecIndex = 0; forEveryVecIndex < dataLength; forEveryVecIndex++) {

					double distance = euclideanDistanceMeasure(eachVector, data[forEveryVecIndex]);
					distanceSum += distance;
					distanceArray[eachVectorIndex][forEveryVecIndex] = distance;
					distanceArray[forEveryVecIndex][eachVectorIndex] = distance;

				}

				// The row sum includes the zero self-distance; for 5 points with row sum 8 this
				// gives 8 / 8 = 1.0. A single point divides by zero.
				overallDistanceArray[eachVectorIndex] = distanceSum / (2 * (dataLength - 1));

			}

			Arrays.sort(overallDistanceArray);

			/*
			 * Calculating the median of the distances
			 */
			double medianDistance = 0;
			if (dataLength % 2 == 1)
				medianDistance = overallDistanceArray[dataLength / 2];
			else
				medianDistance = (overallDistanceArray[dataLength / 2 - 1] + overallDistanceArray[dataLength / 2]) / 2;

			/*
			 * Finding the K for KNN
			 */

			int countIndex[] = new int[dataLength];

			for (int eachRow = 0; eachRow < dataLength; eachRow++) {

				ArrayList<Double> eachdist = new ArrayList<>();

				for (int eachCol = 0; eachCol < dataLength; eachCol++) {
					// The smallest distance at or above the median for each row; all points within
					// it, except the point itself, are counted as neighbours.
					if ((distanceArray[eachRow][eachCol] - medianDistance) >= 0)
						eachdist.add(distanceArray[eachRow][eachCol]);
				}

				double closestDistance = Collections.min(eachdist);

				for (int eachCol = 0; eachCol < distanceArray.length; eachCol++) {
					if ((distanceArray[eachRow][eachCol] - closestDistance <= 0) && (eachRow != eachCol))
						countIndex[eachRow]++;
				}
			}

			// k is the most frequent neighbour count across points.
			int kNearestValue = (int) MathUtils.mode(Arrays.stream(countIndex).asDoubleStream().toArray());

			List<Double> meanKNN = IntStream.range(0, dataLength).parallel()
					.mapToDouble(i -> kNNs(i, distanceArray, kNearestValue)).boxed().collect(Collectors.toList());

			Collections.sort(meanKNN);

			eps = epsArrayList(meanKNN);
			ArrayList<Double> epsCopy = eps;

			minPoints = (ArrayList<Integer>) IntStream.range(0, eps.size()).parallel().mapToObj(i -> {
				double index[] = new double[dataLength];

				for (int eachRow = 0; eachRow < dataLength; eachRow++) {
					for (int eachCol = 0; eachCol < dataLength; eachCol++) {
						// A strict comparison is used so a distance equal to eps does not count.
						if ((distanceArray[eachRow][eachCol] - epsCopy.get(i)) < 0 && (eachRow != eachCol)) {
							index[eachRow] = index[eachRow] + 1.0;
						}
					}
				}
				// minPts for each eps is the average neighbour count per point, rounded; for 12
				// neighbours over 5 points this is 2.
				return (int) Math.round(DoubleStream.of(index).sum() / dataLength);
			}).collect(Collectors.toList());
		}

		else {
			minPoints.add(minpts);
			eps.add(epsilon);
		}

		// Both lists are always equal in length here; when automatic selection gives no eps, the
		// fields stay null.
		if (eps.size() == minPoints.size()) {

			int parameterListSize = eps.size();

			ArrayList<ArrayList<double[]>> clusters = new ArrayList<ArrayList<double[]>>();
			ArrayList<double[]> outliers = new ArrayList<double[]>();
			int[] clusterLabels = new int[dataLength];

			// Labels count on across parameter sets, one per entry of clusters, and points already
			// claimed are removed from clusterableList, so later sets cluster only what remains;
			// label 0 means outlier.
			int label = 1;

			for (int eachParameterSet = 0; eachParameterSet < parameterListSize; eachParameterSet++) {

				DBSCANClusterer<ClusterableData> dbscanClusterer = new DBSCANClusterer(eps.get(eachParameterSet),
						minPoints.get(eachParameterSet));

				// perform the clustering
				List<Cluster<ClusterableData>> dbscanClusters = dbscanClusterer.cluster(clusterableList);

				ArrayList<double[]> clusterMembers = null;

				for (Cluster<ClusterableData> eachCluster : dbscanClusters) {
					clusterMembers = new ArrayList<double[]>();

					for (ClusterableData eachVector : eachCluster.getPoints()) {
						clusterMembers.add(eachVector.getPoint());
						clusterLabels[copyOfClusterableData.indexOf(eachVector)] = label;
						// ClusterableData equality is identity, so indexOf and remove find this
						// very row, duplicates included.
						clusterableList.remove(eachVector);
					}

					label++;

					clusters.add(clusterMembers);
				}
			}

			// Whatever no parameter set placed in a cluster is an outlier.
			for (ClusterableData outlierPoints : clusterableList) {
				outliers.add(outlierPoints.getPoint());
			}

			this.clusters = clusters;
			this.clusterLabels = clusterLabels;
			this.outliers = outliers;
		}
	}

	/**
	 * The distanceMeasure calculate the distance between the two given points.
	 * 
	 * @param fromVector The source vector.
	 * @param toVector   The target vector.
	 * @return The distance form source to target.
	 */
	private static double euclideanDistanceMeasure(double[] fromVector, double[] toVector) {
		int vectorSize = fromVector.length;
		double distance = 0.0;

		for (int vectorIndex = 0; vectorIndex < vectorSize; vectorIndex++) {
			distance = distance + Math.pow((fromVector[vectorIndex] - toVector[vectorIndex]), 2);
		}
		return Math.sqrt(distance);
	}

	/**
	 * This function calculate the K Nearest Neighbor value for every data point.
	 * 
	 * @param i             The data point for which the KNN value has to
	 *                      calculated.
	 * @param distanceArray The pairwise distances between the data points.
	 * @param kNearestValue The number of nearest neighbors to average.
	 * @return The mean distance to the k nearest neighbors.
	 */
	private static Double kNNs(int i, double[][] distanceArray, int kNearestValue) {

		ArrayList<Double> eachDist = DoubleStream.of(distanceArray[i]).boxed()
				.collect(Collectors.toCollection(ArrayList::new));

		// Drops the smallest entry, normally the zero self-distance, before averaging.
		eachDist.remove(Collections.min(eachDist));

		double avgK = 0.0;

		for (int k = 0; k < kNearestValue; k++) {

			// Adds the k smallest remaining distances; fails if k exceeds the remaining count, and
			// k of 0 yields NaN.
			avgK = avgK + Collections.min(eachDist);

			eachDist.remove(Collections.min(eachDist));
		}

		avgK = avgK / kNearestValue;

		return avgK;
	}

	/**
	 * This function chooses the best epsilon values for the data set.
	 * 
	 * @param avgKDistance The average distance of each data point to it's nearest
	 *                     neighbors
	 * @return The arrayList which contains the suitable epsilon values for the data
	 *         set.
	 */
	private static ArrayList<Double> epsArrayList(List<Double> avgKDistance) {

		// Needs at least three values to form any slope difference; fewer throws on a negative
		// array size.
		double slopeArray[] = new double[avgKDistance.size() - 1];

		for (int eachElement = 0; eachElement < avgKDistance.size() - 1; eachElement++) {
			slopeArray[eachElement] = Math.abs(avgKDistance.get(eachElement + 1) - avgKDistance.get(eachElement)) / 1;
		}

		double slopediff[] = new double[slopeArray.length - 1];

		for (int eachSlope = 0; eachSlope < slopeArray.length - 1; eachSlope++) {
			slopediff[eachSlope] = Math.abs(slopeArray[eachSlope] - slopeArray[eachSlope + 1]);
		}

		ArrayList<Double> epsArray = new ArrayList<Double>();

		for (int eachDiff = 0; eachDiff < slopediff.length - 1; eachDiff++) {

			// A point is kept when the change in slope is between 10% and 25% of the current
			// slope; the last difference is never tested.
			if (slopediff[eachDiff] > 0.1 * slopeArray[eachDiff] && slopediff[eachDiff] < 0.25 * slopeArray[eachDiff])
				epsArray.add(avgKDistance.get(eachDiff));
		}
		return epsArray;

	}

	/*****************************
	 * Getter and Setter Methods *
	 *****************************/
	public ArrayList<ArrayList<double[]>> getClusters() {
		return clusters;
	}

	public DBSCAN setClusters(ArrayList<ArrayList<double[]>> clusters) {
		this.clusters = clusters;
		return this;
	}

	public ArrayList<double[]> getOutliers() {
		return outliers;
	}

	public DBSCAN setOutliers(ArrayList<double[]> outliers) {
		this.outliers = outliers;
		return this;
	}

	public int[] getClusterLabels() {
		return clusterLabels;
	}

	public DBSCAN setClusterLabels(int[] clusterLabels) {
		this.clusterLabels = clusterLabels;
		return this;
	}
}
