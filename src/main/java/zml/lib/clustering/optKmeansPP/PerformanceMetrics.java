package zml.lib.clustering.optKmeansPP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.apache.commons.math3.ml.distance.EuclideanDistance;

/**
 * Computes cluster quality scores in the constructor for the chosen indicator: silhouette,
 * Davies-Bouldin and Calinski-Harabasz, and with {@link PerformanceIndicator#ALL} also the
 * per-feature and consolidated F statistics with their p-values. Only the fields of the chosen
 * indicator are filled; the rest keep their defaults.
 */
public class PerformanceMetrics {

	/**
	 * Level for fCritical, the upper 1 - level quantile of the F distribution.
	 */
	protected static double significanLevel = 0.05;

	/**
	 * Plain, not squared, Euclidean distance for every metric
	 */
	private static DistanceMeasure distanceMeasure = new EuclideanDistance();

	double[] fStatistics = null;
	double[] pValue = null;
	double[] ssWithinAllClusters = null;
	double[] ssBetweenAllClusters = null;
	double calinkskiHarabaszIndex = 0.0;
	double daviesBouldinIndex = 0.0;
	double consolidatedFstatistics = 0.0;
	double consolidatedPvalue = 0.0;
	double consolidatedSSBetween = 0.0;
	double consolidatedSSWithin = 0.0;
	double fCritical = 0.0;
	int dfBetweenCluster = 0;
	int dfWithinCluster = 0;
	/**
	 * -2 lies outside the valid range, so it marks a silhouette that was not computed.
	 */
	double silhouetteCoefficient = -2;

	public enum PerformanceIndicator{
		CHINDEX,
		DBINDEX,
		SILHOUETTE_COEFFICIENT,
		ALL
	}

	/**
	 * Computes the scores of the chosen indicator for the clusters.
	 * @param data the clustered data, one row per point
	 * @param clusters the clusters, each with its centroid and member indices
	 * @param initialCentroid the mean of the data, the centre for the Calinski-Harabasz index
	 * @param performanceIndicator the scores to compute, null computes all
	 */
	public PerformanceMetrics(double[][] data, ArrayList<Cluster> clusters, double[] initialCentroid,
			PerformanceIndicator performanceIndicator) {

		// null counts as ALL, so every score and the variance analysis are computed.
		boolean all = performanceIndicator == null || performanceIndicator == PerformanceIndicator.ALL;

		if(all || performanceIndicator == PerformanceIndicator.SILHOUETTE_COEFFICIENT) {
			silhouetteCoefficient = getSilhouetteCoefficient(data, clusters);
		}
		if(all || performanceIndicator == PerformanceIndicator.CHINDEX) {
			calinkskiHarabaszIndex = getCHIndex(clusters, initialCentroid, data);
		}
		if(all || performanceIndicator == PerformanceIndicator.DBINDEX) {
			daviesBouldinIndex = getDBIndex(data, clusters);
		}
		if(all) {
			// Only ALL fills the F statistics, p-values and sums of squares; otherwise they keep
			// their defaults.
			analyseVariance(data, clusters);
		}
	}

	/**
	 * Mean over clusters of the mean silhouette of their points; a is the mean distance to the
	 * other members, b the mean distance to the members of the cluster with the nearest centroid.
	 * A point alone in its cluster scores 0.
	 */
	private static double getSilhouetteCoefficient(double[][] data, ArrayList<Cluster> clusters) {

		ArrayList<double[]> centroids = new ArrayList<double[]>();
		double silhouetteCoefficient = 0.0;

		for(Cluster eachCluster : clusters) {
			// Gathered first so that a neighbour's centroid can be mapped back to its cluster by
			// position.
			centroids.add(eachCluster.getCentroid());
		}

		for(Cluster eachCluster : clusters) {
			HashSet<Integer> memberIndex = eachCluster.getIndex();
			double clusterMean = 0.0;
			// point and otherPoint count positions in the same HashSet iteration, so equal
			// positions mean the same member and a leaves out only the point itself.
			int point = 0;

			for(Integer eachPointIndex : memberIndex) {
				double a = 0.0;
				double b = 0.0;
				int otherPoint = 0;

				for(Integer otherPointIndex : memberIndex) {
					if(point != otherPoint) {
						a += distanceMeasure.compute(data[eachPointIndex], data[otherPointIndex]);
					}
					otherPoint++;
				}
				// For a single member this is 0 / 0, NaN, which the size check below discards.
				a /= memberIndex.size() - 1;

				// With a single cluster there is no neighbour, so b is 0 and each point scores -1.
				if(clusters.size() > 1) {
					double[] closestCluster = getNearestCluster(clusters, data[eachPointIndex], eachCluster.getCentroid());
					HashSet<Integer> neighbourMembers = clusters.get(centroids.indexOf(closestCluster)).getIndex();
					for(Integer neighbourPoint : neighbourMembers) {
						b += distanceMeasure.compute(data[eachPointIndex], data[neighbourPoint]);
					}
					b /= neighbourMembers.size();
				}
				// The score lies in [-1, 1]; a = 1 and b = 3 give (3 - 1) / 3 = 0.67.
				clusterMean += memberIndex.size() == 1 ? 0.0 : (b - a) / Math.max(b, a);
				point++;
			}
			// Each cluster weighs equally in the final mean, whatever its size.
			silhouetteCoefficient += clusterMean / memberIndex.size();
		}
		return silhouetteCoefficient / clusters.size();
	}

	/**
	 * Davies-Bouldin index: for each cluster the largest ratio of the two mean member-to-centroid
	 * distances to the distance between the centroids, averaged over the clusters.
	 */
	private static double getDBIndex(double[][] data, ArrayList<Cluster> clusters) {

		int totalClusters = clusters.size();
		double[] withinClusterDistance = new double[totalClusters];
		double result = 0.0;

		for(int eachCluster = 0; eachCluster < totalClusters; eachCluster++) {
			Cluster cluster = clusters.get(eachCluster);
			for(Integer eachPointIndex : cluster.getIndex()) {
				withinClusterDistance[eachCluster] += distanceMeasure.compute(data[eachPointIndex], cluster.getCentroid());
			}
			// Mean member-to-centroid distance of the cluster.
			withinClusterDistance[eachCluster] /= cluster.getIndex().size();
		}

		for(int cluster = 0; cluster < totalClusters; cluster++) {
			// With one cluster no pair exists, so max stays negative infinity.
			double max = Double.NEGATIVE_INFINITY;
			for(int otherCluster = 0; otherCluster < totalClusters; otherCluster++) {
				if(cluster != otherCluster) {
					// Spreads 1 and 2 with centroids 6 apart give (1 + 2) / 6 = 0.5.
					double val = (withinClusterDistance[cluster] + withinClusterDistance[otherCluster])
							/ distanceMeasure.compute(clusters.get(cluster).getCentroid(), clusters.get(otherCluster).getCentroid());
					if(val > max) {
						max = val;
					}
				}
			}
			result += max;
		}
		// Lower values mean tighter, better separated clusters.
		return result / totalClusters;
	}

	/**
	 * One-way analysis of variance of each feature between the clusters, and the consolidated one
	 * over plain distances, as clustering.kmeans.PerformanceMetrics computes them; the p-values
	 * come from the F distribution with the between and within degrees of freedom.
	 */
	private void analyseVariance(double[][] data, ArrayList<Cluster> clusters) {

		int totalClusters = clusters.size();
		int features = data[0].length;
		double[] groupMean = new double[features];
		ArrayList<double[]> individualMean = new ArrayList<double[]>();

		ssWithinAllClusters = new double[features];
		ssBetweenAllClusters = new double[features];
		// k - 1 and n - k; 12 points in 3 clusters give 2 and 9.
		dfBetweenCluster = totalClusters - 1;
		dfWithinCluster = data.length - totalClusters;

		for(Cluster eachCluster : clusters) {
			HashSet<Integer> memberIndex = eachCluster.getIndex();
			double[] eachMean = new double[features];

			for(Integer eachMemberIndex : memberIndex) {
				for(int eachFeature = 0; eachFeature < features; eachFeature++) {
					eachMean[eachFeature] += data[eachMemberIndex][eachFeature];
				}
			}
			for(int eachFeature = 0; eachFeature < features; eachFeature++) {
				eachMean[eachFeature] /= memberIndex.size();
			}
			individualMean.add(eachMean);

			for(Integer eachMemberIndex : memberIndex) {
				for(int eachFeature = 0; eachFeature < features; eachFeature++) {
					ssWithinAllClusters[eachFeature] += Math.pow(data[eachMemberIndex][eachFeature] - eachMean[eachFeature], 2);
				}
				// The consolidated sums add plain distances, not squared ones.
				consolidatedSSWithin += distanceMeasure.compute(eachMean, data[eachMemberIndex]);
			}
			// groupMean is the unweighted mean of the cluster means.
			for(int eachFeature = 0; eachFeature < features; eachFeature++) {
				groupMean[eachFeature] += eachMean[eachFeature] / totalClusters;
			}
		}

		for(double[] eachMean : individualMean) {
			for(int eachFeature = 0; eachFeature < features; eachFeature++) {
				// Each squared gap is weighted by the number of clusters, as in
				// clustering.kmeans.PerformanceMetrics.
				ssBetweenAllClusters[eachFeature] += totalClusters * Math.pow(eachMean[eachFeature] - groupMean[eachFeature], 2);
			}
			consolidatedSSBetween += distanceMeasure.compute(eachMean, groupMean);
		}

		// Set before the cluster-count check, so it is computed even with one cluster.
		consolidatedFstatistics = (consolidatedSSBetween / dfBetweenCluster) / (consolidatedSSWithin / dfWithinCluster);

		// With a single cluster there are 0 between-group degrees of freedom, so no F distribution
		// is built and the per-feature arrays stay null.
		if(totalClusters > 1) {
			FDistribution dist = new FDistribution(dfBetweenCluster, dfWithinCluster);
			fStatistics = new double[features];
			pValue = new double[features];
			for(int eachFeature = 0; eachFeature < features; eachFeature++) {
				fStatistics[eachFeature] = (ssBetweenAllClusters[eachFeature] / dfBetweenCluster)
						/ (ssWithinAllClusters[eachFeature] / dfWithinCluster);
				// Upper tail: the probability of an F at least this large.
				pValue[eachFeature] = 1 - dist.cumulativeProbability(fStatistics[eachFeature]);
			}
			// With significanLevel 0.05 this is the 95th percentile of F(k - 1, n - k).
			fCritical = dist.inverseCumulativeProbability(1 - significanLevel);
			consolidatedPvalue = 1 - dist.cumulativeProbability(consolidatedFstatistics);
		}
	}

	/**
	 * Returns the centroid nearest to the point among clusters whose centroid differs in content
	 * from currentCluster, or null when there is none.
	 */
	private static double[] getNearestCluster(ArrayList<Cluster> clusters, double[] point, double[] currentCluster) {
		double minDistance = Double.MAX_VALUE;
		double[] minCluster = null;
		for(Cluster eachCluster : clusters) {
			// Compared by content, so any cluster whose centroid equals the current one is
			// skipped, not only the current cluster.
			if(!Arrays.equals(eachCluster.getCentroid(), currentCluster)) {
				double distance = distanceMeasure.compute(point, eachCluster.getCentroid());
				if(distance < minDistance) {
					minDistance = distance;
					minCluster = eachCluster.getCentroid();
				}
			}
		}
		return minCluster;
	}

	/**
	 * Column means of the data.
	 * @param data the data, one row per point
	 * @return the mean of each feature
	 */
	protected static double[] meanOfDataset(double[][] data) {
		double[] mean = new double[data[0].length];
		for(int eachData = 0; eachData < data.length; eachData++) {
			for(int eachFeature = 0; eachFeature < mean.length; eachFeature++) {
				// Each term is divided by n before adding; rows {1, 2} and {3, 4} give {2, 3}.
				mean[eachFeature] += data[eachData][eachFeature] / data.length;
			}
		}
		return mean;
	}

	/**
	 * Calinski-Harabasz index: the distance of each centroid from the global centroid times the
	 * cluster size, summed over k-1, divided by the summed member-to-centroid distance over n-k.
	 * @param clusters the clusters
	 * @param globalCentroid the mean of the data
	 * @param data the clustered data
	 * @return the index, higher for better separated clusters
	 */
	public static double getCHIndex(ArrayList<Cluster> clusters, double[] globalCentroid, double[][] data) {
		double ssBetweenCH = 0.0;
		double ssWithinCH = 0.0;
		for(Cluster eachCluster : clusters) {
			for(Integer eachPointIndex : eachCluster.getIndex()) {
				ssWithinCH += distanceMeasure.compute(data[eachPointIndex], eachCluster.getCentroid());
			}
			// Each centroid's distance to the global centroid counts once per member.
			ssBetweenCH += distanceMeasure.compute(eachCluster.getCentroid(), globalCentroid) * eachCluster.getIndex().size();
		}
		// Between over k - 1 and within over n - k; k = 2 and n = 10 divide by 1 and 8.
		return (ssBetweenCH / (clusters.size() - 1)) / (ssWithinCH / (data.length - clusters.size()));
	}
}
