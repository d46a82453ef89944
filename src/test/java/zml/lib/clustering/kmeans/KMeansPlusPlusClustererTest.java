/*
 * Runs the k-means++ clusterer from a given starting point, for 3 and for 5 clusters. It checks
 * that the returned clusters agree with the per-row assignments, that none is empty or mixes
 * groups, and that each centre is the mean of its members. A second test checks the exceptions for
 * too many clusters and for too few distinct points, and that an iteration limit stops the run.
 */
package zml.lib.clustering.kmeans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.exception.ConvergenceException;
import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.junit.jupiter.api.Test;

class KMeansPlusPlusClustererTest {

	/**
	 * Each row is wrapped in order, so index i is row i of the data.
	 */
	static List<ClusterableData> points(double[][] data) {
		List<ClusterableData> points = new ArrayList<>();
		for (double[] row : data)
			points.add(new ClusterableData(row));
		return points;
	}

	@Test
	void clustersMatchTheAssignmentsAndEmptyClustersAreRefilled() {
		double[][] data = ClusterTestData.groups(10);
		// The starting point is the mean of the three group centres.
		ClusterableData mean = new ClusterableData(new double[] { 10 / 3.0, 10 / 3.0 });
		// 3 clusters for 3 groups; 5 clusters leave the mean's cluster empty at first
		for (int k : new int[] { 3, 5 }) {
			KMeansPlusPlusClusterer<ClusterableData> clusterer = new KMeansPlusPlusClusterer<>(k);
			List<CentroidCluster<ClusterableData>> clusters = clusterer.cluster(points(data), mean);
			assertEquals(k, clusters.size());
			int[] assignments = clusterer.getAssignments();
			for (int cluster = 0; cluster < k; cluster++) {
				List<Integer> index = clusters.get(cluster).getIndex();
				assertFalse(index.isEmpty(), "k " + k + " cluster " + cluster);
				Set<Integer> groups = new HashSet<>();
				double[] sum = new double[2];
				for (int row : index) {
					// Each index listed in a cluster must carry that cluster's number in the
					// assignments.
					assertEquals(cluster, assignments[row]);
					groups.add(row % 3);
					// Dividing each term by the cluster size makes the sum come straight out as
					// the mean.
					sum[0] += data[row][0] / index.size();
					sum[1] += data[row][1] / index.size();
				}
				assertEquals(1, groups.size(), "k " + k + " cluster " + cluster + " mixes groups");
				assertArrayEquals(sum, clusters.get(cluster).getCenter().getPoint(), 1e-9);
			}
			// Groups and clusters match one to one only with 3 clusters; with 5, some group is
			// split.
			if (k == 3)
				ClusterTestData.assertGroups(assignments, 3, "k 3");
		}
	}

	@Test
	void failuresAndIterationLimit() {
		List<ClusterableData> points = points(new double[][] { { 0, 0 }, { 1, 0 }, { 0, 0 }, { 1, 0 } });
		ClusterableData centre = new ClusterableData(new double[] { 0.5, 0 });
		// Five clusters for four points is refused outright.
		assertThrows(MathIllegalArgumentException.class,
				() -> new KMeansPlusPlusClusterer<ClusterableData>(5).cluster(points, centre));
		// two distinct points for three clusters: the empty cluster has no point to take
		assertThrows(ConvergenceException.class,
				() -> new KMeansPlusPlusClusterer<ClusterableData>(3).cluster(points, centre));
		// a first centre far from the data needs a second iteration, which the limit of 1 stops
		ClusterableData far = new ClusterableData(new double[] { 100, 100 });
		// The second argument caps the iterations at 1.
		KMeansPlusPlusClusterer<ClusterableData> limited = new KMeansPlusPlusClusterer<>(3, 1);
		limited.cluster(points(ClusterTestData.groups(10)), far);
		assertEquals(1, limited.getTotalIterations());
		KMeansPlusPlusClusterer<ClusterableData> unlimited = new KMeansPlusPlusClusterer<>(3);
		unlimited.cluster(points(ClusterTestData.groups(10)), far);
		// With no cap, the far start takes two iterations, so the cap of 1 is what shortened the
		// limited run.
		assertEquals(2, unlimited.getTotalIterations());
	}
}
