/*
 * Tests the static entry points OptKMeansPPAlgorithm.getScaleBasedCluster and
 * getBehaviourBasedCluster on ClusterTestData.groups and directions and on small one-column
 * arrays. Results are checked for cluster count, row labels, outliers, cluster order, the
 * silhouette, Davies-Bouldin and Calinski-Harabasz indices and the per-feature analysis of
 * variance. assertSeparated bundles the variance and index checks that a well-split three-group
 * result must pass.
 */
package zml.lib.clustering.optKmeansPP;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zml.lib.clustering.kmeans.ClusterTestData.assertGroups;

import org.apache.commons.math3.ml.distance.EuclideanDistance;
import org.junit.jupiter.api.Test;

import zml.lib.clustering.kmeans.ClusterTestData;
import zml.lib.clustering.optKmeansPP.PerformanceMetrics.PerformanceIndicator;
import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;

class OptKMeansPPAlgorithmTest {

	/**
	 * The groups are told apart: every test of the analysis of variance rejects equal means.
	 */
	static void assertSeparated(OptKMeansPPResult result, String context) {
		assertTrue(result.getSilhouetteScore() > 0.9, context + " silhouette " + result.getSilhouetteScore());
		assertTrue(result.getDbIndex() < 0.2, context + " db " + result.getDbIndex());
		// Three clusters give 3 - 1 = 2 between-cluster degrees of freedom.
		assertEquals(2, result.getDfBetwennCluster(), context);
		// Within-cluster degrees of freedom are rows minus clusters, so the 18 rows of groups(6)
		// give 15.
		assertEquals(result.getClusterIndexWrtData().length - 3, result.getDfWithinClusters(), context);
		for (int feature = 0; feature < result.getFstatisticsPerVariable().length; feature++) {
			// Each feature needs an F above the critical value, a p-value under 0.05 and more
			// spread between clusters than within them.
			assertTrue(result.getFstatisticsPerVariable()[feature] > result.getfCritical(), context);
			assertTrue(result.getpValuePerVariable()[feature] < 0.05, context);
			assertTrue(result.getBetweenSumOfSquares()[feature] > result.getWithinSumOfSquares()[feature], context);
		}
		assertTrue(result.getConsolidatedpValue() < 0.05, context + " p " + result.getConsolidatedpValue());
	}

	@Test
	void scaleBasedFindsTheCount() throws Exception {
		// the standard-deviation scan, on normalized data
		OptKMeansPPResult scan = OptKMeansPPAlgorithm.getScaleBasedCluster(ClusterTestData.groups(10), null, null,
				null, null, null, null, null, null);
		// the Calinski Harabasz index, with kMax left to default below the 18 rows
		OptKMeansPPResult chIndex = OptKMeansPPAlgorithm.getScaleBasedCluster(ClusterTestData.groups(6), null, null,
				true, null, null, null, null, null);
		// The standard-deviation scan and the Calinski-Harabasz search must both end with the same
		// three groups, no outliers and every separation check passed.
		for (OptKMeansPPResult result : new OptKMeansPPResult[] { scan, chIndex }) {
			assertEquals(3, result.getCluster().size());
			assertGroups(result.getClusterIndexWrtData(), 3, "found count");
			assertTrue(result.getOutliers().isEmpty());
			assertSeparated(result, "found count");
		}
		// In the scan 7 fits the clusters begun by 9 and by 0 and joins the first of them, not the
		// cluster begun by 19, which was no candidate.
		assertEquals(4, OptKMeansPPAlgorithm.getScaleBasedCluster(new double[][] { { 19 }, { 9 }, { 0 }, { 7 }, { 29 } },
				false, null, null, null, null, null, false, null).getCluster().size());
		// kMax 2 leaves k = 2 as the only count to try.
		assertEquals(2, OptKMeansPPAlgorithm.getScaleBasedCluster(ClusterTestData.groups(6), null, null, true, 2, null,
				null, null, null).getCluster().size());
	}

	@Test
	void scaleBasedWithCountOrdersClustersByDistanceFromTheMean() throws Exception {
		double[][] data = ClusterTestData.groups(10);
		// Count 3 is given with the seventh argument true, and the loop below checks that the
		// clusters then come ordered by centroid distance from the data set mean.
		OptKMeansPPResult result = OptKMeansPPAlgorithm.getScaleBasedCluster(data, false, 3, null, null, null, true,
				null, null);
		assertEquals(3, result.getCluster().size());
		assertGroups(result.getClusterIndexWrtData(), 3, "count 3");
		assertSeparated(result, "count 3");
		double[] mean = PerformanceMetrics.meanOfDataset(data);
		// Starting from 0, each centroid's distance must be no smaller than the one before it, and
		// every row a cluster lists must carry that cluster's position as its label.
		double previous = 0;
		for (int cluster = 0; cluster < 3; cluster++) {
			double distance = new EuclideanDistance().compute(result.getCluster().get(cluster).getCentroid(), mean);
			assertTrue(distance >= previous, "cluster " + cluster);
			previous = distance;
			for (int row : result.getCluster().get(cluster).getIndex())
				assertEquals(cluster, result.getClusterIndexWrtData()[row]);
		}
	}

	@Test
	void silhouetteAveragesOverTheOtherMembersAndScoresALonePointZero() throws Exception {
		double[][] data = { { 0 }, { 1 }, { 2 }, { 50 } };
		// The clusters are {0, 1, 2} and {50}. Point 0 has a = (1 + 2) / 2 = 1.5 and b = 50,
		// giving 48.5 / 50, and points 1 and 2 give 48 / 49 and 46.5 / 48, so firstCluster is
		// about 0.9728. Halving it shows the score averages the per-cluster means, with the lone
		// point's cluster adding 0, for about 0.4864 rather than an average over all four points.
		double firstCluster = ((50 - 1.5) / 50 + (49 - 1.0) / 49 + (48 - 1.5) / 48) / 3;
		assertEquals(firstCluster / 2, OptKMeansPPAlgorithm.getScaleBasedCluster(data, false, 2, null, null, null, null,
				null, null).getSilhouetteScore(), 1e-9);
	}

	@Test
	void behaviourBasedGroupsByDirectionWithMetrics() throws Exception {
		OptKMeansPPResult result = OptKMeansPPAlgorithm.getBehaviourBasedCluster(ClusterTestData.directions(10), null,
				null);
		assertEquals(3, result.getCluster().size());
		assertGroups(result.getClusterIndexWrtData(), 3, "directions");
		// Grouping by direction must still give a high silhouette, a Calinski-Harabasz index above
		// 10 and every F above its critical value.
		assertTrue(result.getSilhouetteScore() > 0.9, "silhouette " + result.getSilhouetteScore());
		assertTrue(result.getChIndex() > 10, "ch " + result.getChIndex());
		for (double f : result.getFstatisticsPerVariable())
			assertTrue(f > result.getfCritical());
	}

	@Test
	void indicatorSelectsTheMetrics() throws Exception {
		double[][] data = ClusterTestData.groups(10);
		// Asking for DBINDEX alone leaves the metrics not requested at fixed values: 0.0 for the
		// Calinski-Harabasz index, -2.0 for the silhouette and no F statistics.
		OptKMeansPPResult db = OptKMeansPPAlgorithm.getScaleBasedCluster(data, false, 3, null, null, null, null, null,
				PerformanceIndicator.DBINDEX);
		assertTrue(db.getDbIndex() > 0 && db.getDbIndex() < 0.2);
		assertEquals(0.0, db.getChIndex());
		assertEquals(-2.0, db.getSilhouetteScore());
		assertNull(db.getFstatisticsPerVariable());
		// Asking for CHINDEX alone in turn leaves the Davies-Bouldin index at 0.0.
		OptKMeansPPResult ch = OptKMeansPPAlgorithm.getScaleBasedCluster(data, false, 3, null, null, null, null, null,
				PerformanceIndicator.CHINDEX);
		assertTrue(ch.getChIndex() > 10);
		assertEquals(0.0, ch.getDbIndex());
		// one cluster has no between-cluster degrees of freedom, so no F test
		OptKMeansPPResult one = OptKMeansPPAlgorithm.getScaleBasedCluster(data, false, 1, null, null, null, null,
				null, null);
		assertNull(one.getFstatisticsPerVariable());
		assertNull(one.getpValuePerVariable());
		// A single cluster reports a silhouette of -1.0, besides having no F test.
		assertEquals(-1.0, one.getSilhouetteScore());
	}

	@Test
	void invalidInputAndParametersAreRejected() {
		double[][] data = ClusterTestData.groups(4);
		assertThrows(InputDataException.class,
				() -> OptKMeansPPAlgorithm.getScaleBasedCluster(null, null, 3, null, null, null, null, null, null));
		assertThrows(InputDataException.class, () -> OptKMeansPPAlgorithm.getScaleBasedCluster(new double[0][], null,
				3, null, null, null, null, null, null));
		// The columns are count, kMax and the expected error code; kMax 12 and kMax 13 on the same
		// data fail with different codes, as do count 0 and count 12.
		int[][] cases = { { 0, -1, 2602 }, { -1, 1, 2603 }, { -1, 13, 2699 }, { -1, 12, 2618 }, { 12, -1, 2621 } };
		for (int[] c : cases) {
			// A negative entry leaves that argument null, so each case sets only one of count and
			// kMax.
			Integer count = c[0] < 0 ? null : c[0];
			Integer kMax = c[1] < 0 ? null : c[1];
			assertEquals(c[2], assertThrows(ZMLException.class, () -> OptKMeansPPAlgorithm.getScaleBasedCluster(data,
					null, count, true, kMax, null, null, null, null)).getErrorCode());
		}
	}
}
