package zml.lib.clustering.kmodes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import zml.lib.clustering.kmodes.KModes.DissimilarityMeasure;
import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;

class KModesTest {

	/**
	 * Twelve rows of three unrelated prototypes, row i from prototype i % 3; rows 3 to 5 carry one
	 * changed value each.
	 */
	static String[][] data() {
		String[][] prototypes = { { "apple", "red", "round", "sweet" }, { "lemon", "yellow", "oval", "sour" },
				{ "kiwi", "green", "small", "tart" } };
		String[][] data = new String[12][];
		for (int i = 0; i < data.length; i++) {
			data[i] = prototypes[i % 3].clone();
			if (i >= 3 && i < 6)
				data[i][i - 3] = "odd" + i;
		}
		return data;
	}

	static void assertGroups(int[] labels, int groups, String context) {
		for (int i = 0; i < labels.length; i++)
			for (int j = 0; j < labels.length; j++)
				assertEquals(i % groups == j % groups, labels[i] == labels[j], context + " rows " + i + "," + j);
	}

	@Test
	void givenClusterCountRecoversTheGroupsForEveryMeasure() throws Exception {
		for (DissimilarityMeasure measure : DissimilarityMeasure.values()) {
			KModesResult result = new KModes().getCluster(data(), measure, 3, null, null);
			assertEquals(3, result.getCategoricalCluster().size(), measure.name());
			assertGroups(result.getClusterWrtDataIndex(), 3, measure.name());
			assertEquals(3, result.getOptimalClusterCount(), measure.name());
		}
	}

	@Test
	void clusterCountLeftToTheAlgorithmFindsThreeGroups() throws Exception {
		KModesResult result = new KModes().getCluster(data(), null, null, null, null);
		assertEquals(3, result.getOptimalClusterCount());
		assertGroups(result.getClusterWrtDataIndex(), 3, "automatic");
		// Each cluster holds its prototype three times and one changed row.
		for (double purity : result.getPurityPerCluster())
			assertEquals(75.0, purity);
		assertEquals(75.0, result.getPurity());
	}

	@Test
	void maxClustersCapsTheBuiltClustersButNotTheReportedCount() throws Exception {
		KModesResult result = new KModes().getCluster(data(), DissimilarityMeasure.BINARY, null, null, 2);
		assertEquals(2, result.getCategoricalCluster().size());
		assertEquals(3, result.getOptimalClusterCount());
	}

	@Test
	void badInputAndClusterCountsAreRejected() {
		KModes kModes = new KModes();
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> kModes.getCluster(null, null, 2, null, null))
						.getErrorCode());
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> kModes.getCluster(new String[0][], null, 2, null, null))
						.getErrorCode());
		assertEquals(2600,
				assertThrows(ZMLException.class, () -> kModes.getCluster(data(), null, 1, null, null)).getErrorCode());
		// Only 2 distinct values in the whole data set.
		String[][] twoValues = { { "a", "b" }, { "b", "a" }, { "a", "a" } };
		assertEquals(2601, assertThrows(ZMLException.class,
				() -> kModes.getCluster(twoValues, null, 3, null, null)).getErrorCode());
	}
}
