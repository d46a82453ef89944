/*
 * Exercises KModes.getCluster on the shared categories() fixture and on small hand-built string
 * tables. It checks cluster counts, the row labels through ClusterTestData.assertGroups, purity,
 * the reported optimal count and the error codes thrown for bad input. Each call runs on a fresh
 * KModes except in the rejection test, which reuses one instance for every call.
 */
package zml.lib.clustering.kmodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static zml.lib.clustering.kmeans.ClusterTestData.assertGroups;
import static zml.lib.clustering.kmeans.ClusterTestData.categories;

import org.junit.jupiter.api.Test;

import zml.lib.clustering.kmodes.KModes.DissimilarityMeasure;
import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;

class KModesTest {

	@Test
	void givenClusterCountRecoversTheGroupsForEveryMeasure() throws Exception {
		for (DissimilarityMeasure measure : DissimilarityMeasure.values()) {
			// The third argument fixes the count at 3, every measure the enum defines is run, and
			// the measure name tags each failure message.
			KModesResult result = new KModes().getCluster(categories(), measure, 3, null, null);
			assertEquals(3, result.getCategoricalCluster().size(), measure.name());
			assertGroups(result.getClusterWrtDataIndex(), 3, measure.name());
			// Even with the count given, the reported optimal count must equal the three groups of
			// the fixture.
			assertEquals(3, result.getOptimalClusterCount(), measure.name());
		}
	}

	@Test
	void clusterCountLeftToTheAlgorithmFindsThreeGroups() throws Exception {
		KModesResult result = new KModes().getCluster(categories(), null, null, null, null);
		assertEquals(3, result.getOptimalClusterCount());
		assertGroups(result.getClusterWrtDataIndex(), 3, "automatic");
		// Each cluster holds its prototype three times and one changed row.
		for (double purity : result.getPurityPerCluster())
			assertEquals(75.0, purity);
		// With four rows per cluster and three of them matching, each purity is 3 / 4 = 75%, so
		// the overall figure is also 75.
		assertEquals(75.0, result.getPurity());
	}

	@Test
	void maxClustersCapsTheBuiltClustersButNotTheReportedCount() throws Exception {
		// The fifth argument set to 2 limits the clusters actually built, while the count found by
		// the search is still reported as 3.
		KModesResult result = new KModes().getCluster(categories(), DissimilarityMeasure.BINARY, null, null, 2);
		assertEquals(2, result.getCategoricalCluster().size());
		assertEquals(3, result.getOptimalClusterCount());
	}

	@Test
	void commasEmptyValuesAndEmptyClustersAreHandled() throws Exception {
		// a value holding a comma and an empty last value keep every row's length
		String[][] data = { { "a,b", "x" }, { "c", "" }, { "a,b", "x" }, { "c", "" } };
		for (DissimilarityMeasure measure : new DissimilarityMeasure[] { DissimilarityMeasure.BINARY,
				DissimilarityMeasure.LEVENSHTEIN })
			assertGroups(new KModes().getCluster(data, measure, 2, null, null).getClusterWrtDataIndex(), 2,
					measure.name());
		// "b" and "bb" hold the same letters, so the third cluster empties and no unused row is left
		String[][] sameLetters = { { "c", "bb" }, { "c", "b" }, { "ba", "ba" } };
		KModesResult result = new KModes().getCluster(sameLetters, DissimilarityMeasure.JACCARD, 3, null, null);
		// The purity array keeps a slot for the emptied third cluster, and that slot reads 0.0.
		assertEquals(0.0, result.getPurityPerCluster()[2]);
	}

	@Test
	void badInputAndClusterCountsAreRejected() {
		KModes kModes = new KModes();
		// Null data and an empty table are told apart by the error code, each the ordinal of its
		// InputDataExceptions constant.
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> kModes.getCluster(null, null, 2, null, null))
						.getErrorCode());
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> kModes.getCluster(new String[0][], null, 2, null, null))
						.getErrorCode());
		// A count of 1 is refused with code 2600, and asking for 3 clusters when the data hold 2
		// distinct values gives 2601.
		assertEquals(2600,
				assertThrows(ZMLException.class, () -> kModes.getCluster(categories(), null, 1, null, null)).getErrorCode());
		// Only 2 distinct values in the whole data set.
		String[][] twoValues = { { "a", "b" }, { "b", "a" }, { "a", "a" } };
		assertEquals(2601, assertThrows(ZMLException.class,
				() -> kModes.getCluster(twoValues, null, 3, null, null)).getErrorCode());
	}
}
