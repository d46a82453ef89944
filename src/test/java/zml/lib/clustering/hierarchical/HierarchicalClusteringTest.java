/*
 * Runs hierarchical clustering on numeric blobs for every linkage and on a small one-dimensional
 * set to check the Ward merge distance. It also runs on categorical rows with typos for every
 * dissimilarity measure and linkage, checking each time that rows come back in their known groups.
 * The last test checks which input is validated for each setting of the numeric flag, and the
 * error codes for null or empty input.
 */
package zml.lib.clustering.hierarchical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static zml.lib.clustering.kmeans.ClusterTestData.assertGroups;

import java.util.ArrayList;
import java.util.Random;

import org.junit.jupiter.api.Test;

import zml.lib.clustering.hierarchical.HierarchicalClustering.DissimilarityMeasure;
import zml.lib.clustering.hierarchical.HierarchicalClustering.LinkageCriterion;
import zml.lib.exception.InputDataException;

class HierarchicalClusteringTest {

	/** Three tight blobs around (0,0), (20,0) and (0,20), interleaved: row i belongs to blob i % 3. */
	private static double[][] blobs() {
		Random random = new Random(7);
		double[][] centres = { { 0, 0 }, { 20, 0 }, { 0, 20 } };
		double[][] data = new double[15][];
		for (int i = 0; i < data.length; i++)
			data[i] = new double[] { centres[i % 3][0] + random.nextDouble(), centres[i % 3][1] + random.nextDouble() };
		return data;
	}

	@Test
	void numericBlobsComeBackAsOptimalClustersForEveryLinkage() throws Exception {
		for (LinkageCriterion linkage : LinkageCriterion.values()) {
			// The arguments are the numeric data, the categorical data, the linkage, the measure
			// and a flag that selects numeric input.
			HierarchicalClusteringResult result = new HierarchicalClustering().getClusters(blobs(), null, linkage, null,
					true);
			// The optimal cut must hold exactly the three blobs.
			assertEquals(3, result.getOptimalClusterIndices().size(), linkage.name());
			assertGroups(result.getClusterResults(), 3, linkage.name());
		}
	}

	@Test
	void wardWeighsClustersBySize() throws Exception {
		// {0, 1} and {10, 11} merge first, then sizes 1, 1 and 2 give 3/4 * 37/3 + 3/4 * 41/3 - 2/4 * 1
		double[][] data = { { 0 }, { 1 }, { 10 }, { 11 } };
		ArrayList<ClusteredData> steps = new HierarchicalClustering()
				.getClusters(data, null, LinkageCriterion.WARD_LINK, null, true).getClusterData();
		// The last entry is the final merge, and 37/4 + 41/4 - 1/2 comes to 19.
		assertEquals(19, steps.get(steps.size() - 1).getClusteredDistance(), 1e-9);
	}

	@Test
	void categoricalGroupsComeBackForEveryMeasureAndLinkage() throws Exception {
		// Rows alternate between a "red apple" family and a "blue zucchini" family with typos.
		String[][] data = { { "red", "apple" }, { "blue", "zucchini" }, { "red", "apple" }, { "blu", "zuchini" },
				{ "reds", "apples" }, { "bleu", "zucchini" }, { "red", "appel" }, { "blue", "zucchini" } };
		// Every measure is paired with every linkage, and each pair must still split the rows by i
		// % 2.
		for (DissimilarityMeasure measure : DissimilarityMeasure.values())
			for (LinkageCriterion linkage : LinkageCriterion.values()) {
				HierarchicalClusteringResult result = new HierarchicalClustering().getClusters(null, data, linkage,
						measure, false);
				assertGroups(result.getClusterResults(), 2, measure + "/" + linkage);
			}
	}

	@Test
	void missingOrEmptyInputOfTheChosenKindIsRejected() {
		HierarchicalClustering clustering = new HierarchicalClustering();
		// With the flag true, a null numeric array is invalid even though categorical data is
		// present.
		InputDataException nullNumeric = assertThrows(InputDataException.class,
				() -> clustering.getClusters(null, new String[][] { { "a" } }, null, null, true));
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INVALID.ordinal(), nullNumeric.getErrorCode());
		// With a null flag, the empty numeric array is reported as insufficient.
		InputDataException emptyNumeric = assertThrows(InputDataException.class,
				() -> clustering.getClusters(new double[0][], null, null, null, null));
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				emptyNumeric.getErrorCode());
		// With the flag false, the categorical array is checked, so its null is invalid even
		// though numeric data is given.
		InputDataException nullCategorical = assertThrows(InputDataException.class,
				() -> clustering.getClusters(new double[][] { { 1 } }, null, null, null, false));
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				nullCategorical.getErrorCode());
		InputDataException emptyCategorical = assertThrows(InputDataException.class,
				() -> clustering.getClusters(null, new String[0][], null, null, false));
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				emptyCategorical.getErrorCode());
	}
}
