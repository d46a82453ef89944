package zml.lib.clustering.kprototypes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;

class KPrototypesTest {

	private static final double[][] CENTRES = { { 1, 1 }, { 8, 8 }, { 1, 8 } };
	private static final String[] COLOURS = { "red", "blue", "green" };
	private static final int[] NUMERICAL = { 0, 2 };
	private static final int[] CATEGORICAL = { 1 };

	/** Rows (x, colour, y) from three groups, interleaved: row i belongs to group i % 3. */
	static String[][] mixed(int perGroup) {
		return mixed(perGroup, 3);
	}

	/** Rows from the first {@code groups} groups, interleaved: row i belongs to group i % groups. */
	static String[][] mixed(int perGroup, int groups) {
		Random random = new Random(1);
		String[][] data = new String[groups * perGroup][];
		for (int i = 0; i < data.length; i++)
			data[i] = new String[] { String.valueOf(CENTRES[i % groups][0] + random.nextGaussian() * 0.5),
					COLOURS[i % groups], String.valueOf(CENTRES[i % groups][1] + random.nextGaussian() * 0.5) };
		return data;
	}

	/** No cluster holds rows of two groups, row i being from group i % groups. */
	private static void assertNoMixing(int[] labels, int groups, String context) {
		for (int i = 0; i < labels.length; i++)
			for (int j = 0; j < labels.length; j++)
				if (labels[i] == labels[j])
					assertEquals(i % groups, j % groups, context + " rows " + i + "," + j);
	}

	// The seeds are the first k rows by rising density probability, which share the most common
	// colour; from such seeds two groups are found again, so the red and blue groups are taken.
	@Test
	void mixedRowsComeBackAsTheirGroupsWithCentroidsInOriginalUnits() throws Exception {
		for (Double gamma : new Double[] { null, 0.5 }) {
			KPrototypesResult result = new KPrototypes().getClusters(mixed(30, 2), NUMERICAL, CATEGORICAL, 2, gamma,
					null, null);
			assertEquals(2, result.getCluster().size());
			int[] labels = result.getClusterIndexWrtData();
			assertNoMixing(labels, 2, "gamma " + gamma);
			for (int group = 0; group < 2; group++) {
				String[] centroid = result.getCluster().get(labels[group]).getCentroid();
				assertEquals(COLOURS[group], centroid[1]);
				assertEquals(CENTRES[group][0], Double.parseDouble(centroid[0]), 0.3);
				assertEquals(CENTRES[group][1], Double.parseDouble(centroid[2]), 0.3);
			}
			assertEquals(100.0, result.getPurity(), 1e-9);
			assertTrue(result.getSilhouetteScore() > 0.8 && result.getDbIndex() < 0.5 && result.getChIndex() > 100);
		}
		// Density seeds for k = 3 and growing clusters both find 1 and 2, 8, 9 and 12, and 19, as
		// numeric distances count by their size.
		for (Integer k : Arrays.asList(3, null)) {
			String[][] line = { { "1", "a" }, { "2", "a" }, { "12", "a" }, { "8", "a" }, { "9", "a" }, { "19", "a" } };
			int[] labels = new KPrototypes().getClusters(line, new int[] { 0 }, new int[] { 1 }, k, null, null, null)
					.getClusterIndexWrtData();
			assertArrayEquals(new int[] { labels[0], labels[0], labels[2], labels[2], labels[2], labels[5] }, labels, "k " + k);
			assertEquals(3, Arrays.stream(labels).distinct().count(), "k " + k);
		}
	}

	@Test
	void theCostSearchStopsAtKMaxWithoutMixingGroups() throws Exception {
		// The total cost keeps falling as k grows, so the search runs up to kMax.
		KPrototypesResult result = new KPrototypes().getClusters(mixed(30, 2), NUMERICAL, CATEGORICAL, null, null, true,
				3);
		assertEquals(3, result.getCluster().size());
		Set<Integer> used = new HashSet<>();
		for (int label : result.getClusterIndexWrtData())
			used.add(label);
		assertEquals(3, used.size());
		assertNoMixing(result.getClusterIndexWrtData(), 2, "cost search");
	}

	@Test
	void aConstantColumnChangesNothingAndSilhouetteUsesTheOtherMembers() throws Exception {
		// the automatic count is the same with an added constant numeric column
		String[][] data = mixed(8);
		String[][] withConstant = new String[data.length][];
		for (int i = 0; i < data.length; i++)
			withConstant[i] = new String[] { data[i][0], data[i][1], data[i][2], "5" };
		assertEquals(
				new KPrototypes().getClusters(data, NUMERICAL, CATEGORICAL, null, null, null, null).getCluster().size(),
				new KPrototypes().getClusters(withConstant, new int[] { 0, 2, 3 }, CATEGORICAL, null, null, null, null)
						.getCluster().size());
		// a of the point at 0 is (1 + 2) / 2; the lone point at 50 scores 0
		String[][] line = { { "0", "a" }, { "1", "a" }, { "2", "a" }, { "50", "b" } };
		double firstCluster = ((50 - 1.5) / 50 + (49 - 1.0) / 49 + (48 - 1.5) / 48) / 3;
		assertEquals(firstCluster / 2, new KPrototypes()
				.getClusters(line, new int[] { 0 }, new int[] { 1 }, 2, null, null, null).getSilhouetteScore(), 1e-9);
	}

	@Test
	void badInputAndParametersAreRejected() {
		KPrototypes kPrototypes = new KPrototypes();
		String[][] data = mixed(5);
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INVALID.ordinal(), assertThrows(
				InputDataException.class,
				() -> kPrototypes.getClusters(null, NUMERICAL, CATEGORICAL, 2, null, null, null)).getErrorCode());
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(), assertThrows(
				InputDataException.class,
				() -> kPrototypes.getClusters(new String[0][], NUMERICAL, CATEGORICAL, 2, null, null, null))
				.getErrorCode());
		assertEquals(2600, assertThrows(ZMLException.class,
				() -> kPrototypes.getClusters(data, NUMERICAL, CATEGORICAL, 1, null, null, null)).getErrorCode());
		assertEquals(2608, assertThrows(ZMLException.class,
				() -> kPrototypes.getClusters(data, NUMERICAL, CATEGORICAL, 2, 2.5, null, null)).getErrorCode());
		assertEquals(2608, assertThrows(ZMLException.class,
				() -> kPrototypes.getClusters(data, NUMERICAL, CATEGORICAL, 2, 0.05, null, null)).getErrorCode());
		assertEquals(2609, assertThrows(ZMLException.class,
				() -> kPrototypes.getClusters(data, NUMERICAL, CATEGORICAL, null, null, true, 16)).getErrorCode());
	}
}
