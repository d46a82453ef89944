/*
 * Tests OptKModes.getClusters on the shared categories() fixture and on small string tables, with
 * the count given or left null and with each dissimilarity measure. The checks cover the row
 * labels, the number of clusters returned and when an optimal count is reported. They also cover
 * commas, empty values and clusters left empty, and the error codes for bad data and bad counts.
 */
package zml.lib.clustering.optKmodes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static zml.lib.clustering.kmeans.ClusterTestData.assertGroups;
import static zml.lib.clustering.kmeans.ClusterTestData.categories;

import org.junit.jupiter.api.Test;

import zml.lib.clustering.optKmodes.OptKModes.DissimilarityMeasure;
import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;

class OptKModesTest {

	@Test
	void getClustersRecoversTheGroupsWithGivenOrAutomaticCount() throws Exception {
		for (DissimilarityMeasure measure : DissimilarityMeasure.values()) {
			OptKModesResult given = new OptKModes().getClusters(categories(), 3, null, null, measure);
			assertGroups(given.getClusterWrtDataIndex(), 3, "given " + measure);
			// When the count is given, no optimal count is reported and the getter returns null;
			// with the count null, it reports 3.
			assertNull(given.getOptimalClusterCount());
			OptKModesResult automatic = new OptKModes().getClusters(categories(), null, null, null, measure);
			assertGroups(automatic.getClusterWrtDataIndex(), 3, "automatic " + measure);
			assertEquals(3, automatic.getOptimalClusterCount(), measure.name());
		}
	}

	@Test
	void singleFeatureGivesOneClusterPerDistinctValueAndReportsThatCount() throws Exception {
		// Three distinct values x, y and z yield three clusters: rows 0 and 2 share a label, rows
		// 1 and 4 share another, and row 3 stands alone.
		String[][] data = { { "x" }, { "y" }, { "x" }, { "z" }, { "y" } };
		OptKModesResult result = new OptKModes().getClusters(data, null, null, null, DissimilarityMeasure.BINARY);
		assertEquals(3, result.getCategoricalCluster().size());
		assertEquals(3, result.getOptimalClusterCount());
		int[] labels = result.getClusterWrtDataIndex();
		assertEquals(labels[0], labels[2]);
		assertEquals(labels[1], labels[4]);
		assertEquals(3, java.util.Arrays.stream(labels).distinct().count());
	}

	@Test
	void emptyValuesCommasAndAClusterLeftEmptyAreHandled() throws Exception {
		String[] first = { "a,b", "", "x", "" };
		String[] second = { "c", "d", "y", "z" };
		// The rows alternate between two patterns that contain a comma and empty strings, and
		// every measure must still split them into those two patterns.
		String[][] data = { first, second, first, second };
		for (DissimilarityMeasure measure : DissimilarityMeasure.values())
			assertGroups(new OptKModes().getClusters(data, 2, null, null, measure).getClusterWrtDataIndex(), 2,
					measure.name());
		// "ba" has the letters of "ab", so its row joins the first cluster and the third is dropped.
		String[][] anagrams = { { "ab", "x" }, { "ba", "x" }, { "ab", "x" }, { "cd", "y" } };
		OptKModesResult result = new OptKModes().getClusters(anagrams, 3, null, null, DissimilarityMeasure.JACCARD);
		// Three clusters were asked for but only two come back, and the labels run 0 and 1 with no
		// gap left by the dropped cluster.
		assertEquals(2, result.getCategoricalCluster().size());
		assertArrayEquals(new int[] { 0, 0, 0, 1 }, result.getClusterWrtDataIndex());
	}

	@Test
	void badInputAndClusterCountsAreRejected() {
		OptKModes optKModes = new OptKModes();
		// Null data and an empty table each fail with the ordinal of their own InputDataExceptions
		// constant.
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> optKModes.getClusters(null, 2, null, null, null))
						.getErrorCode());
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(), assertThrows(
				InputDataException.class, () -> optKModes.getClusters(new String[0][], 2, null, null, null))
						.getErrorCode());
		// A count of 1 gives code 2600, and a count of 7, above the six distinct rows in
		// categories(), gives 2318.
		assertEquals(2600, assertThrows(ZMLException.class, () -> optKModes.getClusters(categories(), 1, null, null, null))
				.getErrorCode());
		// Six distinct rows.
		assertEquals(2318, assertThrows(ZMLException.class, () -> optKModes.getClusters(categories(), 7, null, null, null))
				.getErrorCode());
	}
}
