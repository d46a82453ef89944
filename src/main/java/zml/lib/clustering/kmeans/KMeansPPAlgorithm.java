package zml.lib.clustering.kmeans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.IntStream;

import org.apache.commons.math3.exception.ConvergenceException;
import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.apache.commons.math3.ml.distance.EuclideanDistance;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.scaler.minmax.MinMaxScaler;
import zml.lib.statistics.BasicStatistics;
import zml.lib.utils.common.MathUtils;
import zml.lib.utils.common.MatrixUtils;

/**
 * Clusters the data with K-Means++, the clustering algorithm includes
 * <ol>
 * <li><b>Scaled-Value based K-Means++</b></li>
 * <li><b>Behaviour based K-Means++</b></li>
 * </ol>
 * <br>
 * <b><i>Scaled-Value based K-means++</i></b> uses the given cluster count; when
 * none is given, the count is either chosen by the Calinski-Harabasz index or
 * found by an initialization pass over the min-max scaled data, which starts
 * from the mid-mean as the initial cluster centroid. Scaling brings every field
 * to a similar range, so that a field of a much larger scale does not dominate
 * the others.<br>
 * <b><i>Behaviour based K-means++</i></b> runs on data where each data point is
 * normalized by its l2 norm, so only the direction of a point is retained and
 * its scale is ignored; when no cluster count is given the rank of the data
 * matrix is used.
 */
public class KMeansPPAlgorithm {

	/**
	 * Tolerance, in standard deviations, of the distance mean for a point to be
	 * put into an existing cluster during the initialization pass,<br>
	 * <br>
	 * <b>cluster_max_bound = mean[i] + SD_TOLERANCE*SD(I)</b>
	 */
	private static final double SD_TOLERANCE = 2;

	/**
	 * Multipliers of the cluster mean used in place of the standard deviation when
	 * a cluster's standard deviation is zero; each repeated initialization pass
	 * uses the next one
	 */
	private static final double[] ZERO_SD_ERROR_THRESHOLD = { 2.2, 2, 1.5, 1, 0.5, 0.4, 0.3, 0.2, 0.1 };

	/**
	 * Divisor of the population giving the range trimmed from each end for the
	 * mid-mean
	 */
	private static final int INTER_QUARTILE_RANGE = 4;

	/**
	 * Percentage of the population treated as the initial batch, which uses the
	 * stricter {@link #SD_TOLERANCE_INITIAL} instead of {@link #SD_TOLERANCE}
	 */
	private static final int INITIAL_BATCH_SIZE = 20;

	/**
	 * Tolerance, in standard deviations, used for the initial batch of points
	 */
	private static final double SD_TOLERANCE_INITIAL = 1.5;

	/**
	 * Normalizes each point by its l2 norm so only its direction is clustered. A point whose norm
	 * is zero becomes all zeros instead of dividing by zero. With no count given, the rank of the
	 * unnormalized matrix is used as the cluster count.
	 */
	public static KMeansPPResult getBehaviourBasedCluster(double[][] dataMatrix, Integer clustersCount)
			throws ZMLException {
		int population = dataMatrix.length;
		// The feature count is taken from the first row, so an empty matrix fails here.
		int features = dataMatrix[0].length;
		double[][] l2NormalizedDataMatrix = new double[population][features];
		double[] l2NormOfEachData = new double[population];
		for (int eachPopulation = 0; eachPopulation < population; eachPopulation++) {
			l2NormOfEachData[eachPopulation] = MathUtils.l2Norm(dataMatrix[eachPopulation]);
			for (int eachFeature = 0; eachFeature < features; eachFeature++) {
				l2NormalizedDataMatrix[eachPopulation][eachFeature] = l2NormOfEachData[eachPopulation] == 0 ? 0
						: dataMatrix[eachPopulation][eachFeature] / l2NormOfEachData[eachPopulation];
			}
		}
		// prepares the data for clustering
		// the clusterer requires a list of clusterable data
		List<ClusterableData> clusterableList = new ArrayList<>();
		for (int eachData = 0; eachData < population; eachData++) {
			clusterableList.add(new ClusterableData(l2NormalizedDataMatrix[eachData]));
		}
		// The rank comes from the original data, not the normalized one.
		RealMatrix matrix = org.apache.commons.math3.linear.MatrixUtils.createRealMatrix(dataMatrix);
		SingularValueDecomposition svd = new SingularValueDecomposition(matrix);
		int clusterCount = (clustersCount == null ? svd.getRank() : clustersCount);
		KMeansPlusPlusClusterer<ClusterableData> clusterer = new KMeansPlusPlusClusterer<>(clusterCount);
		List<CentroidCluster<ClusterableData>> centroidClusters = null;

		// the cluster initial point is assumed as mean
		double[] initialC = PerformanceMetrics.meanOfDataset(l2NormalizedDataMatrix);
		ClusterableData initialCentroid = new ClusterableData(initialC);
		try {
			centroidClusters = clusterer.cluster(clusterableList, initialCentroid);
		} catch (ConvergenceException convergenceException) {
			// Library failures are rethrown as ZMLException so callers handle one exception type.
			throw new ZMLException(2605, "Convergence problem !", convergenceException);
		} catch (MathIllegalArgumentException miaException) {
			throw new ZMLException(2606, "Math insolvency !", miaException);
		}
		HashSet<Integer> index = null;
		ArrayList<Cluster> clusters = new ArrayList<>();
		for (CentroidCluster<ClusterableData> eachCluster : centroidClusters) {
			Cluster cluster = new Cluster(eachCluster.getCenter().getPoint());
			index = new HashSet<>();
			for (Integer eachIndex : eachCluster.getIndex()) {
				index.add(eachIndex);
			}
			cluster.setIndex(index);
			clusters.add(cluster);
		}
		// Metrics are computed on the normalized data, the same data that was clustered.
		PerformanceMetrics performance = new PerformanceMetrics(l2NormalizedDataMatrix, clusters);
		return new KMeansPPResult().setCluster(clusters)
				.setClusterIndexWrtData(clusterer.getAssignments())
				.setSilhouetteScore(performance.silhouetteCoefficient)
				.setAnova(performance.fStatistics)
				.setChIndex(performance.calinkskiHarabaszIndex)
				.setDbIndex(performance.daviesBouldinIndex)
				.setConsolidatedAnova(performance.consolidatedFstatistics)
				.setConsolidatedFCritical(performance.consolidatedFCritical);
	}

	/**
	 * Picks the cluster count in one of three ways: the given count, the Calinski-Harabasz index
	 * over 2 to kMax-1 clusters, or the initialization pass on min-max scaled data. The final
	 * K-Means++ run always uses the unscaled data. Defaults: no CH search, metrics on, kMax 25.
	 */
	public static KMeansPPResult getScaleBasedCluster(double[][] dataMatrix, Integer clustersCount,
			Boolean chIndexBasedOptimalK, Integer kMax, Boolean calculatePerformanceMetrics) throws ZMLException {
		if (dataMatrix == null)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"Input data cannot be null");
		if (dataMatrix.length == 0)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"Input data cannot be empty");
		// A count of 1 passes this check; only values below 1 are rejected.
		if (clustersCount != null && clustersCount < 1) {
			throw new ZMLException(2602, "ClustersCount must be positive and should atleast be 2");
		}
		if (kMax != null && kMax < 2) {
			throw new ZMLException(2603, "kMax must be positive and should atleast be greater than or equal to 2");
		}
		chIndexBasedOptimalK = (chIndexBasedOptimalK == null ? false : chIndexBasedOptimalK);
		calculatePerformanceMetrics = (calculatePerformanceMetrics == null ? true : calculatePerformanceMetrics);
		kMax = (kMax == null ? 25 : kMax);

		int population = dataMatrix.length;
		int features = dataMatrix[0].length;
		int currentSample = 0;
		double[][] unscaledDataMatrix = new double[population][features];
		double[][] dataMatrixPerFeature = new double[features][population];

		// optimal clustering need the unscaled data
		// scaling is done to bring each field in same scale
		DistanceMeasure distanceMeasure = new EuclideanDistance();
		// Keyed by norm, so points with equal norms keep only the last index seen, and the
		// mid-mean uses fewer points.
		HashMap<Double, Integer> l2Norm = new HashMap<>();
		for (int eachPopulation = 0; eachPopulation < population; eachPopulation++) {
			// Rows are shared, not copied, so this still holds the unscaled rows after dataMatrix
			// is replaced by its scaled form.
			unscaledDataMatrix[eachPopulation] = dataMatrix[eachPopulation];
			l2Norm.put(MathUtils.l2Norm(dataMatrix[eachPopulation]), eachPopulation);
		}
		if (clustersCount == null && !chIndexBasedOptimalK) {
			// Scaling is done per feature, so each column is scaled on its own range before
			// transposing back.
			dataMatrixPerFeature = MatrixUtils.transpose(dataMatrix);
			for (int eachFeature = 0; eachFeature < features; eachFeature++) {
				MinMaxScaler scaler = new MinMaxScaler(dataMatrixPerFeature[eachFeature]);
				dataMatrixPerFeature[eachFeature] = scaler.transform(dataMatrixPerFeature[eachFeature]);
			}
			// makes the scaled matrix as a original one, to keep the code readable
			dataMatrix = MatrixUtils.transpose(dataMatrixPerFeature);

			// builds the initialization cluster
			ArrayList<Cluster> clusters = null;
			double[] initialCentroid = getInitialCentroid(dataMatrix, l2Norm);
			int clusterThreshold = 0;
			int thresholdCount = 0;
			int initialBatch = 0;
			int clusterCount = 0;
			double tolerance = 0;
			double newMean = 0;
			double sd = 0;
			ArrayList<Integer> possibleCluster = new ArrayList<>();
			ArrayList<Double> distances = new ArrayList<>();
			// Repeats the pass until more than one cluster forms, moving to the next zero-SD
			// multiplier each time; it stops once all multipliers are used.
			while (clusterThreshold <= 1) {
				clusters = new ArrayList<>();
				Cluster initialCluster = new Cluster(initialCentroid);
				initialCluster.setIndex(new HashSet<>());
				clusters.add(updateStatistics(initialCluster, distanceMeasure, initialCentroid, dataMatrix));
				for (int eachPoint = 0; eachPoint < population; eachPoint++) {
					tolerance = 0;
					// Example: with 50 points, the first 10 points use the 1.5 tolerance and the
					// rest use 2.
					initialBatch = (population * INITIAL_BATCH_SIZE) / 100;
					if (eachPoint < initialBatch) {
						tolerance = SD_TOLERANCE_INITIAL;
					} else {
						tolerance = SD_TOLERANCE;
					}
					newMean = 0.0;
					possibleCluster = new ArrayList<>();
					distances = new ArrayList<>();
					clusterCount = 0;
					for (Cluster eachCluster : clusters) {
						newMean = 0;
						// Mean distance if this point joined: the old mean weighted by the member
						// count, plus the new distance, divided by count+1.
						currentSample = (eachCluster.getIndex() == null ? 1 : eachCluster.getIndex().size() + 1);
						newMean = ((currentSample - 1) * eachCluster.getBstatistics().getMean()
								+ distanceMeasure.compute(dataMatrix[eachPoint], eachCluster.getCentroid()))
								/ currentSample;

						// A zero standard deviation is replaced by a fraction of the mean, so the
						// bound still has a width.
						sd = (eachCluster.getBstatistics().getStandardDeviation() == 0
								? ZERO_SD_ERROR_THRESHOLD[thresholdCount] * eachCluster.getBstatistics().getMean()
								: eachCluster.getBstatistics().getStandardDeviation());
						if (newMean < tolerance * sd + eachCluster.getBstatistics().getMean()
								|| newMean < eachCluster.getBstatistics().getMean() - tolerance * sd) {
							possibleCluster.add(clusterCount);
							distances.add(newMean - eachCluster.getBstatistics().getMean());
						}
						clusterCount++;
					}

					HashSet<Integer> newIndex = null;
					Cluster cluster = null;
					BasicStatistics basicStats = null;
					if (!possibleCluster.isEmpty()) {
						if (possibleCluster.size() == 1) {
							cluster = clusters.get(possibleCluster.get(0));
						}
						if (possibleCluster.size() > 1) {
							cluster = clusters.get(possibleCluster.get(distances.indexOf(Collections.min(distances))));
						}
						// Members, statistics and centroid are updated in place; the centroid
						// becomes the mean of all members.
						newIndex = cluster.getIndex();
						newIndex.add(eachPoint);
						currentSample = newIndex.size();
						basicStats = cluster.getBstatistics();
						basicStats.updateStatistics(
								distanceMeasure.compute(dataMatrix[eachPoint], cluster.getCentroid()));
						cluster.setIndex(newIndex);
						cluster.setBstatistics(basicStats);
						cluster.setCentroid(getUpdatedCentroid(newIndex, dataMatrix));
					} else {
						// No cluster accepted the point, so it starts its own cluster with itself
						// as the centroid.
						cluster = new Cluster(dataMatrix[eachPoint]);
						HashSet<Integer> indices = new HashSet<>();
						indices.add(eachPoint);
						cluster.setIndex(indices);
						clusters.add(updateStatistics(cluster, distanceMeasure, dataMatrix[eachPoint], dataMatrix));
					}
				}
				clusterThreshold = clusters.size();
				thresholdCount++;
				if (thresholdCount >= ZERO_SD_ERROR_THRESHOLD.length) {
					break;
				}
			}
			// The number of clusters from the last pass becomes the K-Means++ count.
			clustersCount = clusters.size();
		} else {
			if (clustersCount == null && chIndexBasedOptimalK) {
				// k runs from 2 to kMax-1, so kMax must be below the population.
				if (kMax >= population)
					throw new ZMLException(2604, "kMax must be less than given population !", null);
				double[] chValues = new double[kMax];
				// optimal K is decided based on Calinski and Harabasz Index value
				List<ClusterableData> clusterableList = new ArrayList<>();

				for (int eachData = 0; eachData < population; eachData++) {
					clusterableList.add(new ClusterableData(unscaledDataMatrix[eachData]));
				}
				// the initial centroid is the global mean
				double[] globalCentroid = PerformanceMetrics.meanOfDataset(unscaledDataMatrix);
				ClusterableData initialCentroid = new ClusterableData(globalCentroid);
				int infiniteIndex = 0;
				double chIndex = 0;
				// Example: with the default kMax of 25, k = 2..24 is tried. The search stops at
				// the first infinite CH value, and that k keeps the value 0.
				for (int k = 2; k < kMax; k++) {
					KMeansPlusPlusClusterer<ClusterableData> clusterer = new KMeansPlusPlusClusterer<>(k);
					List<CentroidCluster<ClusterableData>> centroidClusters = null;
					try {
						centroidClusters = clusterer.cluster(clusterableList, initialCentroid);
					} catch (ConvergenceException convergenceException) {
						throw new ZMLException(2605, "Convergence problem !", convergenceException);
					} catch (MathIllegalArgumentException miaException) {
						throw new ZMLException(2606, "Math insolvency !", miaException);
					}
					HashSet<Integer> index = null;
					ArrayList<Cluster> clusters = new ArrayList<>();
					for (CentroidCluster<ClusterableData> eachCluster : centroidClusters) {
						Cluster cluster = new Cluster(eachCluster.getCenter().getPoint());
						index = new HashSet<>();
						for (Integer eachIndex : eachCluster.getIndex()) {
							index.add(eachIndex);
						}
						cluster.setIndex(index);
						clusters.add(cluster);
					}
					chIndex = PerformanceMetrics.getCHIndex(clusters, globalCentroid, unscaledDataMatrix);
					if (Double.isInfinite(chIndex)) {
						infiniteIndex = k;
						break;
					} else
						chValues[k] = chIndex;
					infiniteIndex = k;
				}

				// Indices 0 and 1 are never set and stay 0.0. Sorting ascending puts the largest
				// CH value last.
				int[] sortedIndices = IntStream.range(0, infiniteIndex + 1).boxed()
						.sorted((i, j) -> Double.compare(chValues[i], chValues[j])).mapToInt(ele -> ele).toArray();

				// greatest the Ch score,better is the cluster, optimal cluster is the one
				// corresponding
				// max score (last of the sorted scores)
				clustersCount = sortedIndices[sortedIndices.length - 1];
			}
		}
		// Also rejects a count chosen by the initialization pass that gives every point its own
		// cluster.
		if (clustersCount >= population) {
			throw new ZMLException(2607, "clustersCount must be less than given population !");
		}
		// K-Means++ is a standard Algorithm
		List<ClusterableData> clusterableList = new ArrayList<>();
		for (int eachData = 0; eachData < population; eachData++) {
			clusterableList.add(new ClusterableData(unscaledDataMatrix[eachData]));
		}
		KMeansPlusPlusClusterer<ClusterableData> clusterer = new KMeansPlusPlusClusterer<>(clustersCount);
		List<CentroidCluster<ClusterableData>> centroidClusters = null;
		// The first centre is the mean of the unscaled data that is clustered.
		double[] initialC = PerformanceMetrics.meanOfDataset(unscaledDataMatrix);
		ClusterableData initialCentroid = new ClusterableData(initialC);
		try {
			centroidClusters = clusterer.cluster(clusterableList, initialCentroid);
		} catch (ConvergenceException convergenceException) {
			throw new ZMLException(2605, "Convergence problem !", convergenceException);
		} catch (MathIllegalArgumentException miaException) {
			throw new ZMLException(2606, "Math insolvency !", miaException);
		}
		HashSet<Integer> index = null;
		ArrayList<Cluster> clusters = new ArrayList<>();
		for (CentroidCluster<ClusterableData> eachCluster : centroidClusters) {
			Cluster cluster = new Cluster(eachCluster.getCenter().getPoint());
			index = new HashSet<>();
			for (Integer eachIndex : eachCluster.getIndex()) {
				index.add(eachIndex);
			}
			cluster.setIndex(index);
			clusters.add(cluster);
		}

		// outliers has to be identified on scaled data
		ArrayList<Integer> outliers = getOutliers(clusters, dataMatrix, initialC, distanceMeasure);
		// When metrics are skipped, the metric fields of the result keep their zero or null
		// defaults.
		if (calculatePerformanceMetrics) {
			PerformanceMetrics performance = new PerformanceMetrics(unscaledDataMatrix, clusters);
			return new KMeansPPResult().setCluster(clusters).setClusterIndexWrtData(clusterer.getAssignments())
					.setOutliers(outliers).setSilhouetteScore(performance.silhouetteCoefficient)
					.setAnova(performance.fStatistics).setChIndex(performance.calinkskiHarabaszIndex)
					.setDbIndex(performance.daviesBouldinIndex)
					.setConsolidatedAnova(performance.consolidatedFstatistics)
					.setConsolidatedFCritical(performance.consolidatedFCritical);
		} else {
			return new KMeansPPResult().setCluster(clusters).setClusterIndexWrtData(clusterer.getAssignments())
					.setOutliers(outliers);
		}
	}

	/**
	 * Orders points by l2 norm and averages the middle ones to get a starting centroid.
	 * Example: with 8 distinct norms, midMeanRange is 2 and the points at positions 2 to 5 are
	 * averaged.
	 */
	private static double[] getInitialCentroid(double[][] datamatrix, HashMap<Double, Integer> l2Norm) {
		TreeMap<Double, Integer> map = new TreeMap<>(l2Norm);
		ArrayList<Integer> midIndices = new ArrayList<>();
		int midMeanRange = map.size() / INTER_QUARTILE_RANGE, count = 0, features = datamatrix[0].length;
		double[] initialCentroid = new double[features];
		for (Double key : map.keySet()) {
			if (count >= midMeanRange && count < map.size() - midMeanRange) {
				midIndices.add(map.get(key));
			}
			count++;
		}
		for (Integer eachIndex : midIndices) {
			for (int eachFeature = 0; eachFeature < features; eachFeature++) {
				initialCentroid[eachFeature] += datamatrix[eachIndex][eachFeature];
			}
		}
		for (int eachFeature = 0; eachFeature < features; eachFeature++) {
			initialCentroid[eachFeature] = initialCentroid[eachFeature] / midIndices.size();
		}
		return initialCentroid;
	}

	public static ArrayList<Integer> getOutliers(ArrayList<Cluster> clusters, double[][] dataMatrix, double[] midMean,
			DistanceMeasure distanceMeasure) throws DimensionMismatchException {
		ArrayList<Integer> outliers = new ArrayList<>();
		int clusterCount = 0;
		for (Cluster eachCluster : clusters) {
			if (eachCluster.getIndex().size() == 1) {
				outliers.add(clusterCount);
			}
			clusterCount += 1;
		}
		return outliers;
	}

	/**
	 * The mean of the member rows; indices must not be empty, or every feature becomes NaN from
	 * 0/0.
	 */
	private static double[] getUpdatedCentroid(HashSet<Integer> indices, double[][] dataMatrix) {
		double[] sum = new double[dataMatrix[0].length];
		for (Integer forEachIndex : indices) {
			for (int eachFeature = 0; eachFeature < sum.length; eachFeature++) {
				sum[eachFeature] += dataMatrix[forEachIndex][eachFeature];
			}
		}
		for (int eachFeature = 0; eachFeature < sum.length; eachFeature++) {
			sum[eachFeature] /= indices.size();
		}
		return sum;
	}

	/**
	 * Seeds the statistics with a single value: the smallest distance from the centroid to any
	 * other point.
	 */
	private static Cluster updateStatistics(Cluster cluster, DistanceMeasure distanceMeasure, double[] initialCentroid,
			double[][] data) throws InputDataException {
		double minDistance = getDistance(data, initialCentroid, distanceMeasure);
		cluster.setBstatistics(new BasicStatistics(new double[] { minDistance }));
		return cluster;
	}

	/**
	 * Rows equal to the given point are skipped. Distances of exactly 0 or 1.0 are ignored, and
	 * Double.MAX_VALUE is returned if nothing qualifies.
	 */
	private static double getDistance(double[][] matrix, double[] data, DistanceMeasure distanceMeasure) {
		double[] distance = new double[matrix.length];
		double minDistance = Double.MAX_VALUE;
		for (int eachData = 0; eachData < matrix.length; eachData++) {
			if (Arrays.equals(data, matrix[eachData]))
				distance[eachData] = Double.MAX_VALUE;
			else
				distance[eachData] = distanceMeasure.compute(matrix[eachData], data);
			if (distance[eachData] < minDistance && distance[eachData] != 1.0 && distance[eachData] != 0) {
				minDistance = distance[eachData];
			}
		}
		return minDistance;
	}
}
