package zml.lib.clustering.kmeans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.apache.commons.math3.exception.ConvergenceException;
import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.exception.NumberIsTooSmallException;
import org.apache.commons.math3.exception.util.LocalizedFormats;
import org.apache.commons.math3.ml.clustering.Clusterable;
import org.apache.commons.math3.ml.clustering.DoublePoint;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.apache.commons.math3.ml.distance.EuclideanDistance;

/**
 * K-Means++ clustering whose first centre is a given initial centroid instead
 * of a random point. The remaining centres are chosen by K-Means++'s
 * squared-distance weighting, then points are assigned to their nearest centre
 * and the centres moved to the mean of their members until no point changes
 * its cluster or the iteration limit is reached. The weighting draws from a
 * random generator with a fixed seed, so the same data gives the same clusters.
 *
 * @param <T> the type of the points to cluster
 */
public class KMeansPlusPlusClusterer<T extends Clusterable> {

	/**
	 * Seed of the random generator used to choose the centres
	 */
	private static final long SEED = 0;

	private final DistanceMeasure distanceMeasure = new EuclideanDistance();

	/**
	 * Number of clusters
	 */
	private final int k;

	/**
	 * Iteration limit, a negative value means no limit
	 */
	private final int maxIterations;

	/**
	 * Cluster position of every input point in input order, from the last run
	 */
	private int[] assignments = null;

	/**
	 * Number of assignment/update iterations of the last run
	 */
	private int totalIterations = 0;

	/**
	 * Initializes the clusterer with no iteration limit
	 * 
	 * @param k the number of clusters
	 */
	public KMeansPlusPlusClusterer(int k) {
		this(k, -1);
	}

	/**
	 * Initializes the clusterer
	 * 
	 * @param k             the number of clusters
	 * @param maxIterations the iteration limit, a negative value means no limit
	 */
	public KMeansPlusPlusClusterer(int k, int maxIterations) {
		this.k = k;
		this.maxIterations = maxIterations;
	}

	/**
	 * Clusters the points into k clusters, starting from the given initial
	 * centroid as the first centre.
	 * 
	 * @param points          the points to cluster
	 * @param initialCentroid the first centre, the callers pass the data mean
	 * @return the k clusters, each with its centroid and the input positions of
	 *         its members
	 * @throws MathIllegalArgumentException when there are fewer points than k
	 * @throws ConvergenceException         when a cluster is empty and no point
	 *                                      can be moved into it
	 */
	public List<CentroidCluster<T>> cluster(Collection<T> points, T initialCentroid)
			throws MathIllegalArgumentException, ConvergenceException {
		// Fewer points than k fail here, before any centre is drawn.
		if (points.size() < k)
			throw new NumberIsTooSmallException(points.size(), k, true);
		List<T> pointList = new ArrayList<>(points);
		List<double[]> centers = chooseInitialCenters(pointList, initialCentroid);
		// A fresh array of zeros, so before the first assignment every point counts as in cluster
		// 0 and the change count of the call below is not used.
		assignments = new int[pointList.size()];
		assignPointsToClusters(pointList, centers);
		totalIterations = 0;
		// A maxIterations of 0 skips the loop, so the clusters keep the initial centres and the
		// first assignment.
		while (maxIterations < 0 || totalIterations < maxIterations) {
			totalIterations++;
			boolean emptyCluster = false;
			List<double[]> newCenters = new ArrayList<>();
			for (int eachCluster = 0; eachCluster < centers.size(); eachCluster++) {
				// Each centre is the mean of the previous pass's members; a cluster with no
				// members yields null.
				newCenters.add(centroidOf(pointList, eachCluster));
			}
			for (int eachCluster = 0; eachCluster < newCenters.size(); eachCluster++) {
				if (newCenters.get(eachCluster) == null) {
					// an empty cluster takes the point farthest from its own centre
					newCenters.set(eachCluster, takeFarthestPoint(pointList, newCenters, eachCluster));
					// A point was moved by hand, so another pass is forced whatever the change
					// count.
					emptyCluster = true;
				}
			}
			centers = newCenters;
			// Stops once no point changes cluster, when every centre is the mean of its members.
			if (assignPointsToClusters(pointList, centers) == 0 && !emptyCluster)
				break;
		}
		List<CentroidCluster<T>> clusters = new ArrayList<>();
		for (double[] center : centers) {
			clusters.add(new CentroidCluster<T>(new DoublePoint(center)));
		}
		for (int eachPoint = 0; eachPoint < pointList.size(); eachPoint++) {
			// Members are added from the final assignments, each with its input position.
			clusters.get(assignments[eachPoint]).addPoint(pointList.get(eachPoint), eachPoint);
		}
		return clusters;
	}

	/**
	 * Chooses the initial centroid and then k-1 points, each with a probability
	 * proportional to its squared distance to the nearest centre chosen so far.
	 */
	private List<double[]> chooseInitialCenters(List<T> points, T initialCentroid) {
		// Fixed seed, so the same points and initial centroid always give the same centres.
		Random random = new Random(SEED);
		List<double[]> centers = new ArrayList<>();
		// The initial centroid is a centre but not an input point, so no entry of taken marks it.
		centers.add(initialCentroid.getPoint());
		boolean[] taken = new boolean[points.size()];
		double[] minDistanceSquared = new double[points.size()];
		for (int eachPoint = 0; eachPoint < points.size(); eachPoint++) {
			double distance = distanceMeasure.compute(points.get(eachPoint).getPoint(), centers.get(0));
			minDistanceSquared[eachPoint] = distance * distance;
		}
		while (centers.size() < k) {
			double sum = 0;
			for (int eachPoint = 0; eachPoint < points.size(); eachPoint++) {
				if (!taken[eachPoint])
					sum += minDistanceSquared[eachPoint];
			}
			// Draws in [0, sum) and walks the free points' cumulative weights past it; weights 1
			// and 3 with target 2.5 pick the second point.
			double target = random.nextDouble() * sum;
			int chosen = -1;
			double cumulative = 0;
			for (int eachPoint = 0; eachPoint < points.size(); eachPoint++) {
				if (!taken[eachPoint]) {
					// when every distance is zero the first free point is taken
					if (chosen == -1)
						chosen = eachPoint;
					cumulative += minDistanceSquared[eachPoint];
					// Strict >, so a zero-weight point is chosen only through the first-free
					// fallback.
					if (cumulative > target) {
						chosen = eachPoint;
						break;
					}
				}
			}
			// Taken points leave the sum, so no input point is drawn twice.
			taken[chosen] = true;
			double[] center = points.get(chosen).getPoint();
			centers.add(center);
			for (int eachPoint = 0; eachPoint < points.size(); eachPoint++) {
				double distance = distanceMeasure.compute(points.get(eachPoint).getPoint(), center);
				// Each point keeps its squared distance to the nearest centre chosen so far.
				minDistanceSquared[eachPoint] = Math.min(minDistanceSquared[eachPoint], distance * distance);
			}
		}
		return centers;
	}

	/**
	 * Assigns every point to its nearest centre, the first one on a tie.
	 * 
	 * @return the number of points whose cluster changed
	 */
	private int assignPointsToClusters(List<T> points, List<double[]> centers) {
		int changes = 0;
		for (int eachPoint = 0; eachPoint < points.size(); eachPoint++) {
			int nearest = nearestCenter(points.get(eachPoint).getPoint(), centers);
			// Compares with the previous pass.
			if (nearest != assignments[eachPoint])
				changes++;
			assignments[eachPoint] = nearest;
		}
		return changes;
	}

	/**
	 * Index of the nearest centre; strict < keeps the lower index on a tie.
	 */
	private int nearestCenter(double[] point, List<double[]> centers) {
		int nearest = 0;
		double minDistance = Double.MAX_VALUE;
		for (int eachCenter = 0; eachCenter < centers.size(); eachCenter++) {
			double distance = distanceMeasure.compute(point, centers.get(eachCenter));
			if (distance < minDistance) {
				minDistance = distance;
				nearest = eachCenter;
			}
		}
		return nearest;
	}

	/**
	 * The mean of the points assigned to the cluster, null when it has none
	 */
	private double[] centroidOf(List<T> points, int cluster) {
		double[] centroid = null;
		int members = 0;
		for (int eachPoint = 0; eachPoint < points.size(); eachPoint++) {
			if (assignments[eachPoint] == cluster) {
				double[] point = points.get(eachPoint).getPoint();
				if (centroid == null)
					centroid = new double[point.length];
				for (int eachFeature = 0; eachFeature < point.length; eachFeature++) {
					centroid[eachFeature] += point[eachFeature];
				}
				members++;
			}
		}
		if (centroid != null) {
			for (int eachFeature = 0; eachFeature < centroid.length; eachFeature++) {
				// members is at least 1 here, since centroid is allocated only on a member.
				centroid[eachFeature] /= members;
			}
		}
		return centroid;
	}

	/**
	 * Moves the point farthest from its new centre into the empty cluster and
	 * returns it as that cluster's centre.
	 * 
	 * @throws ConvergenceException when every point lies on its centre
	 */
	private double[] takeFarthestPoint(List<T> points, List<double[]> centers, int emptyCluster)
			throws ConvergenceException {
		int farthest = -1;
		// Starting at 0 with strict > skips points lying on their centre; if every point does,
		// none is found.
		double maxDistance = 0;
		for (int eachPoint = 0; eachPoint < points.size(); eachPoint++) {
			double distance = distanceMeasure.compute(points.get(eachPoint).getPoint(),
					centers.get(assignments[eachPoint]));
			if (distance > maxDistance) {
				maxDistance = distance;
				farthest = eachPoint;
			}
		}
		if (farthest == -1)
			throw new ConvergenceException(LocalizedFormats.EMPTY_CLUSTER_IN_K_MEANS);
		// Reassigned here so that a second empty cluster in the same pass measures this point
		// against its new centre, distance 0, and cannot take it again.
		assignments[farthest] = emptyCluster;
		// A copy, so the centre and the input point do not share an array.
		return points.get(farthest).getPoint().clone();
	}

	/**
	 * Gets the cluster position of every input point in input order
	 * 
	 * @return the assignments of the last run
	 */
	public int[] getAssignments() {
		// The live array, rewritten by the next call to cluster; null before the first.
		return assignments;
	}

	/**
	 * Gets the number of assignment/update iterations of the last run
	 * 
	 * @return the total iterations
	 */
	public int getTotalIterations() {
		return totalIterations;
	}
}
