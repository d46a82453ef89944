/*
 * Runs scale-based k-means++ with a given count, with a count found by an initialization pass, and
 * with a count found by the CH index. It checks group recovery, outliers, silhouette, DB index,
 * ANOVA values and CH index. Further tests work the silhouette out by hand on four points and
 * cluster by direction with the behaviour-based method. The last test checks the error codes for
 * invalid input, invalid parameters and clusterer failures.
 */
package zml.lib.clustering.kmeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static zml.lib.clustering.kmeans.ClusterTestData.assertGroups;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;

class KMeansPPAlgorithmTest {

	@Test
	void scaleBasedWithCountRecoversTheGroups() throws Exception {
		// Only the count, 3, is given; the last three arguments are left null.
		KMeansPPResult result = KMeansPPAlgorithm.getScaleBasedCluster(ClusterTestData.groups(10), 3, null, null, null);
		assertEquals(3, result.getCluster().size());
		assertGroups(result.getClusterIndexWrtData(), 3, "count 3");
		assertTrue(result.getOutliers().isEmpty());
		assertTrue(result.getSilhouetteScore() > 0.9, "silhouette " + result.getSilhouetteScore());
		assertTrue(result.getDbIndex() < 0.2, "db " + result.getDbIndex());
		// Every ANOVA value must exceed the consolidated F critical value.
		for (double anova : result.getAnova())
			assertTrue(anova > result.getConsolidatedFCritical(), "anova " + anova);
	}

	@Test
	void scaleBasedChoosesTheCountByInitializationPassAndByCHIndex() throws Exception {
		double[][] data = ClusterTestData.groups(10);
		KMeansPPResult given = KMeansPPAlgorithm.getScaleBasedCluster(data, 3, null, null, null);
		KMeansPPResult pass = KMeansPPAlgorithm.getScaleBasedCluster(data, null, null, null, null);
		// The third argument turns on the CH index, and the fourth, 6, goes with it; values of 1
		// and 12 are refused in the last test.
		KMeansPPResult chIndex = KMeansPPAlgorithm.getScaleBasedCluster(data, null, true, 6, null);
		for (KMeansPPResult result : new KMeansPPResult[] { pass, chIndex }) {
			assertEquals(3, result.getCluster().size());
			assertGroups(result.getClusterIndexWrtData(), 3, "chosen count");
			// the same clusters score the same, whichever way their count was found
			assertEquals(given.getChIndex(), result.getChIndex(), 1e-6);
			assertEquals(given.getDbIndex(), result.getDbIndex(), 1e-9);
		}
		// the pass starts from the mean of the middle half of the points ordered by norm
		double[][] uneven = { { 0, 0 }, { 0.4, 0.3 }, { 0.2, 0.5 }, { 10, 0 }, { 10.4, 0.3 }, { 0, 10 }, { 0.3, 10.2 },
				{ 0.1, 9.6 }, { 0.4, 9.9 } };
		// The groups hold three, two and four points, and the pass must still find three clusters.
		assertEquals(3, KMeansPPAlgorithm.getScaleBasedCluster(uneven, null, null, null, null).getCluster().size());
		// the final run starts from the mean of the unscaled data, also far from the origin
		double[][] shifted = ClusterTestData.groups(4);
		for (double[] row : shifted)
			row[0] += 100;
		assertGroups(KMeansPPAlgorithm.getScaleBasedCluster(shifted, null, null, null, null).getClusterIndexWrtData(), 3,
				"shifted");
	}

	@Test
	void silhouetteAveragesOverTheOtherMembersAndScoresALonePointZero() throws Exception {
		double[][] data = { { 0 }, { 1 }, { 2 }, { 50 } };
		// a of the point at 0 is (1 + 2) / 2; the lone point at 50 scores 0
		double firstCluster = ((50 - 1.5) / 50 + (49 - 1.0) / 49 + (48 - 1.5) / 48) / 3;
		// Points 1 and 2 have a of 1 and 1.5 against b of 49 and 48. Halving firstCluster shows
		// the score is the mean of the two per-cluster means; averaging over the four points would
		// give 3/4 of firstCluster instead.
		assertEquals(firstCluster / 2,
				KMeansPPAlgorithm.getScaleBasedCluster(data, 2, null, null, null).getSilhouetteScore(), 1e-9);
	}

	@Test
	void behaviourBasedGroupsByDirection() throws Exception {
		// no count given: the rank of the data, 3
		KMeansPPResult result = KMeansPPAlgorithm.getBehaviourBasedCluster(ClusterTestData.directions(10), null);
		assertEquals(3, result.getCluster().size());
		// Each axis is one group whatever a point's length, so rows split by i % 3.
		assertGroups(result.getClusterIndexWrtData(), 3, "directions");
		assertTrue(result.getSilhouetteScore() > 0.9, "silhouette " + result.getSilhouetteScore());
	}

	@Test
	void invalidInputAndParametersAreRejected() {
		double[][] data = ClusterTestData.groups(4);
		// Null data and empty data are both refused as input errors.
		assertThrows(InputDataException.class, () -> KMeansPPAlgorithm.getScaleBasedCluster(null, 3, null, null, null));
		assertThrows(InputDataException.class,
				() -> KMeansPPAlgorithm.getScaleBasedCluster(new double[0][], 3, null, null, null));
		assertEquals(2602, assertThrows(ZMLException.class,
				() -> KMeansPPAlgorithm.getScaleBasedCluster(data, 0, null, null, null)).getErrorCode());
		assertEquals(2603, assertThrows(ZMLException.class,
				() -> KMeansPPAlgorithm.getScaleBasedCluster(data, null, true, 1, null)).getErrorCode());
		assertEquals(2604, assertThrows(ZMLException.class,
				() -> KMeansPPAlgorithm.getScaleBasedCluster(data, null, true, 12, null)).getErrorCode());
		// A count of 12 for the 12 rows is refused with code 2607.
		assertEquals(2607, assertThrows(ZMLException.class,
				() -> KMeansPPAlgorithm.getScaleBasedCluster(data, 12, null, null, null)).getErrorCode());
		// the clusterer's own failures: more clusters than points, and two directions for three
		// clusters, where an empty cluster finds no point to take
		assertEquals(2606, assertThrows(ZMLException.class,
				() -> KMeansPPAlgorithm.getBehaviourBasedCluster(data, 13)).getErrorCode());
		double[][] twoDirections = { { 1, 0 }, { 2, 0 }, { 0, 1 }, { 0, 3 } };
		assertEquals(2605, assertThrows(ZMLException.class,
				() -> KMeansPPAlgorithm.getBehaviourBasedCluster(twoDirections, 3)).getErrorCode());
	}
}
