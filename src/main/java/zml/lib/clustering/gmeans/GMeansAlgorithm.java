/*
 * Clusters the rows of a numeric matrix by G-means. It starts from one centroid at the column
 * means. Each round it splits every cluster of at least 25 samples in two with smile's KMeans,
 * projects the cluster onto the line between the two children and scores that projection with an
 * Anderson-Darling test. Clusters scoring above 1.8692 are replaced by their children while the
 * count stays within kMax, then all rows are reassigned through a BBDTree; predict later labels
 * rows by the nearest centroid.
 */
package zml.lib.clustering.gmeans;

import java.util.ArrayList;
import java.util.Arrays;

import smile.clustering.BBDTree;
import smile.clustering.KMeans;
import smile.math.MathEx;
import smile.sort.QuickSort;
import smile.stat.distribution.GaussianDistribution;

import zml.lib.exception.InputDataException;

public class GMeansAlgorithm {
	/**
	 * kMax must be at least 2. Null maximumIterations and tolerance default to 100 and 1E-4, and
	 * both apply to every two-way split and to the reassignment loop.
	 */
	public GMeansResult
	fit(double[][] data, int kMax, Integer maximumIterations, Double tolerance) throws InputDataException {

		if (data == null) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"Input data cannot be null");
		}

		if (data.length == 0) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"Input data cannot be empty");
		}

		if (kMax < 2) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE,
					"Maximum number of clusters should be greater than 2");
		}

		if (maximumIterations == null) {
			maximumIterations = 100;
		}

		if (tolerance == null) {
			tolerance = 1E-4;
		}

		int nOfSamples = data.length;
		int nOfFeatures = data[0].length;
		// Every sample starts in cluster 0 because clusterIndexWRTData is zero-filled; size, sum
		// and the labels are then refreshed in place by bbd.clustering each round.
		int clusterSize = 1;
		int size[] = new int[kMax];
		size[0] = nOfSamples;
		// sum of observations in kth cluster.
		double[][] sum = new double[kMax][nOfFeatures];
		// index of the cluster for the specified input data.
		int[] clusterIndexWRTData = new int[nOfSamples];
		// initial centers.
		double[] mean = MathEx.colMeans(data);
		double[][] centroids = { mean };
		// distortion.
		double distortion =
				Arrays.stream(data).parallel().mapToDouble(x -> distanceMeasure(x, mean)).sum();
		// BBD tree facilitates fast nearest neighbor queries for K-Means.
		BBDTree bbd = new BBDTree(data);

		// KMeans object
		KMeans[] kmeans = new KMeans[kMax];
		// centers for future iteration.
		ArrayList<double[]> centers = new ArrayList<>();
		// threshold
		double diff = Double.MAX_VALUE, wcss = 0.0;
		int centerSize = 0;

		while (clusterSize < kMax) {
			centers.clear();
			double[] score = new double[clusterSize];
			for (int eachCluster = 0; eachCluster < clusterSize; eachCluster++) {

				// Allow splitting a centroid only if it has at least 25 samples.
				int nOfClusterSamples = size[eachCluster];
				// A score of 0 never exceeds the threshold, so small clusters are always kept
				// whole and their null kmeans entry is never read.
				if (nOfClusterSamples < 25) {
					score[eachCluster] = 0.0;
					kmeans[eachCluster] = null;
					continue;
				}

				// extract subset.
				double[][] subset = new double[nOfClusterSamples][];
				for (int eachSet = 0, eachRow = 0; eachRow < nOfSamples; eachRow++)
					if (clusterIndexWRTData[eachRow] == eachCluster) {
						subset[eachSet++] = data[eachRow];
					}

				// Run K-Means with k = 2. Tries to divide the centroid into two.
				kmeans[eachCluster] = KMeans.fit(subset, 2, maximumIterations, tolerance);

				// Perform projection of dataset onto vector between the two children centers.
				double[] features = new double[nOfFeatures];
				for (int eachFeature = 0; eachFeature < nOfFeatures; eachFeature++) {
					features[eachFeature] =
							kmeans[eachCluster].centroids[0][eachFeature] - kmeans[eachCluster].centroids[1][eachFeature];
				}

				// Standardizing afterwards removes this scale and offset, so the test sees only
				// the shape of the projected values.
				double dotProduct = MathEx.dot(features, features);
				double[] clusterSet = new double[nOfClusterSamples];
				for (int eachSet = 0; eachSet < clusterSet.length; eachSet++)
					clusterSet[eachSet] = MathEx.dot(subset[eachSet], features) / dotProduct;

				// Standardize and Test the projected data.
				MathEx.standardize(clusterSet);

				// check normal distribution of clusterSet via Anderson-Darling test.
				score[eachCluster] = AndersonDarling(clusterSet);

			}

			// sort the scores, keeping the original cluster order in index.
			int[] index = QuickSort.sort(score);
			// count clusters that passed Anderson-Darling test.
			for (int eachCluster = 0; eachCluster < clusterSize; eachCluster++) {
				// QuickSort.sort sorted score ascending in place and returned index, which maps
				// each rank back to its cluster, so centroids and kmeans must be read through
				// index.
				if (score[eachCluster] <= 1.8692) {
					centers.add(centroids[index[eachCluster]]);
				}
			}

			// add split centers.
			centerSize = centers.size();
			// Failing clusters fill the top ranks and are visited from the highest score down.
			// eachCluster - centerSize + 1 counts those not yet handled, so a split needs room for
			// each of them: with kMax 3 and two failing clusters, the first gets 0+1+1 = 2 < 3 and
			// splits, while the second gets 2+0+1 = 3 and keeps its centroid.
			for (int eachCluster = clusterSize; --eachCluster >= 0;) {
				if (score[eachCluster] > 1.8692) {
					if (centers.size() + eachCluster - centerSize + 1 < kMax) {
						centers.add(kmeans[index[eachCluster]].centroids[0]);
						centers.add(kmeans[index[eachCluster]].centroids[1]);
					} else {
						centers.add(centroids[index[eachCluster]]);
					}
				}
			}

			if (centers.size() == clusterSize) {
				break;
			}

			clusterSize = centers.size();
			centroids = centers.toArray(new double[clusterSize][]);

			// run a normal K-Means with the current centers.
			diff = Double.MAX_VALUE;
			// The loop stops after maximumIterations or once the drop in within-cluster sum of
			// squares is at most tolerance; distortion carries the last value forward.
			for (int iter = 1; iter <= maximumIterations && diff > tolerance; iter++) {
				wcss = bbd.clustering(centroids, sum, size, clusterIndexWRTData);
				diff = distortion - wcss;
				distortion = wcss;
			}
		}

		return new GMeansResult().setCentroidsOfClusters(centroids).setClusterSize(clusterSize)
				.setDistortionScore(distortion).setClusterResults(clusterIndexWRTData);

	}

	/**
	 * Sorts observations and overwrites them in place with normal CDF values, clamped so neither
	 * log is infinite. 2i+1 is the 0-based form of the odd weights. For n = 25 the final factor is
	 * 1 + 0.16 - 0.04 = 1.12.
	 */
	private double AndersonDarling(double[] observations) {
		int nOfSamples = observations.length;
		GaussianDistribution gaussian = GaussianDistribution.getInstance();

		Arrays.sort(observations);
		for (int eachSample = 0; eachSample < nOfSamples; eachSample++) {
			observations[eachSample] = gaussian.cdf(observations[eachSample]);
			if (observations[eachSample] == 0.0)
				observations[eachSample] = 1E-7;
			if (observations[eachSample] == 1.0)
				observations[eachSample] = 1 - 1E-7;
		}

		// Compute and return the Anderson-Darling statistic.
		double andersonDarling = 0.0;
		for (int eachSample = 0; eachSample < nOfSamples; eachSample++)
			andersonDarling = andersonDarling - ((2 * eachSample + 1)
					* (Math.log(observations[eachSample]) + Math.log(1.0 - observations[nOfSamples - eachSample - 1])));

		andersonDarling = andersonDarling / nOfSamples - nOfSamples;
		andersonDarling = andersonDarling * (1.0 + (4.0 / nOfSamples) - (25.0 / (nOfSamples * nOfSamples)));

		return andersonDarling;
	}

	/**
	 * The strict comparison keeps the lower centroid index on ties, and a clusterSize of 0 labels
	 * every query 0.
	 */
	public int[] predict(double[][] queryData, int clusterSize, double[][] centroidsOfCluster) {
		// cluster labels.
		int[] clusterResults = new int[queryData.length];

		// lowest significant distance.
		double nearest = Double.MAX_VALUE;
		double distance = 0.0;
		int clusterIndex = 0;

		for (int eachQuery = 0; eachQuery < queryData.length; eachQuery++) {

			nearest = Double.MAX_VALUE;
			clusterIndex = 0;

			for (int centroid = 0; centroid < clusterSize; centroid++) {
				distance = distanceMeasure(centroidsOfCluster[centroid], queryData[eachQuery]);
				if (distance < nearest) {
					nearest = distance;
					clusterIndex = centroid;
				}
			}

			clusterResults[eachQuery] = clusterIndex;
		}
		return clusterResults;
	}

	/**
	 * Squared distance without a root, which leaves nearest-centroid choices unchanged.
	 */
	private double distanceMeasure(double[] input, double[] inputData) {
		return MathEx.squaredDistance(input, inputData);
	}

}
