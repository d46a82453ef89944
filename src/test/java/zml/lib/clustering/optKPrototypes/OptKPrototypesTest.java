package zml.lib.clustering.optKPrototypes;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

import zml.lib.clustering.kmeans.ClusterTestData;
import zml.lib.clustering.optKPrototypes.OptKPrototypes.InitializationMethod;
import zml.lib.clustering.optKPrototypes.PerformanceMetrics.PerformanceIndicator;
import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;

class OptKPrototypesTest {

	private static final double[][] CENTRES = { { 1, 1 }, { 8, 8 }, { 1, 8 } };
	private static final String[] COLOURS = { "red", "blue", "green" };

	/** Rows (x, colour, y) from three groups, interleaved: row i belongs to group i % 3. */
	static String[][] mixed(int perGroup, double shift) {
		Random random = new Random(1);
		String[][] data = new String[3 * perGroup][];
		for (int i = 0; i < data.length; i++)
			data[i] = new String[] { String.valueOf(shift + CENTRES[i % 3][0] + random.nextGaussian() * 0.5),
					COLOURS[i % 3], String.valueOf(CENTRES[i % 3][1] + random.nextGaussian() * 0.5) };
		return data;
	}

	static double[][] numeric(String[][] rows) {
		double[][] numeric = new double[rows.length][];
		for (int i = 0; i < rows.length; i++)
			numeric[i] = new double[] { Double.parseDouble(rows[i][0]), Double.parseDouble(rows[i][2]) };
		return numeric;
	}

	static String[][] categorical(String[][] rows) {
		String[][] categorical = new String[rows.length][];
		for (int i = 0; i < rows.length; i++)
			categorical[i] = new String[] { rows[i][1] };
		return categorical;
	}

	/** Labels split the rows into exactly the three groups; each group's centroid has its colour and centre. */
	private static void assertGroups(OptKPrototypeResult result, double shift, String context) {
		assertGroups(result, 3, shift, context);
	}

	/** As above for rows of the first {@code groups} groups, row i from group i % groups. */
	private static void assertGroups(OptKPrototypeResult result, int groups, double shift, String context) {
		int[] labels = result.getClusterIndexWrtData();
		assertEquals(groups, result.getCluster().size(), context);
		for (int i = 0; i < labels.length; i++)
			for (int j = 0; j < labels.length; j++)
				assertEquals(i % groups == j % groups, labels[i] == labels[j], context + " rows " + i + "," + j);
		for (int group = 0; group < groups; group++) {
			MixedCluster cluster = result.getCluster().get(labels[group]);
			assertEquals(COLOURS[group], cluster.getCategoricalCentroid()[0], context);
			assertEquals(shift + CENTRES[group][0], cluster.getNumericCentroid()[0], 0.3, context);
			assertEquals(CENTRES[group][1], cluster.getNumericCentroid()[1], 0.3, context);
		}
	}

	@Test
	void stringRowsComeBackAsTheirGroupsWithTheChosenIndicators() throws Exception {
		int[] numerical = { 0, 2 };
		int[] categorical = { 1 };
		OptKPrototypes clustering = new OptKPrototypes();
		OptKPrototypeResult all = clustering.getClusters(mixed(30, 0), numerical, categorical, 3, null, null, null, null,
				null, null, null, null);
		assertGroups(all, 0, "default indicators");
		assertEquals(100.0, all.getPurity(), 1e-9);
		assertTrue(all.getChIndex() > 100 && all.getDbIndex() < 0.5 && all.getSilhouetteScore() > 0.8);

		// One indicator only: the others keep their defaults.
		OptKPrototypeResult silhouette = clustering.getClusters(mixed(30, 0), numerical, categorical, 3, 0.5, null, null,
				null, null, true, PerformanceIndicator.SILHOUETTE_COEFFICIENT, null);
		assertGroups(silhouette, 0, "normalised");
		assertEquals(all.getSilhouetteScore(), silhouette.getSilhouetteScore(), 0.01);
		assertEquals(0.0, silhouette.getChIndex());

		// The same instance serves a later call on other data with another count.
		OptKPrototypeResult four = clustering.getClusters(mixed(30, 100), numerical, categorical, 4, null, null, null,
				null, null, null, PerformanceIndicator.CHINDEX_DBINDEX_PURITY, null);
		assertEquals(4, four.getCluster().size());
		assertEquals(100.0, four.getPurity(), 1e-9);
		assertTrue(four.getCluster().stream().allMatch(cluster -> cluster.getNumericCentroid()[0] > 99));
	}

	@Test
	void numericAndCategoricalMatricesComeBackAsTheirGroups() throws Exception {
		// Density seeds are the first k rows by rising probability, which here share the most common
		// colour; from such seeds two groups are found again, so the red and blue groups are taken.
		String[][] rows = Arrays.stream(mixed(30, 0)).filter(row -> !row[1].equals("green")).toArray(String[][]::new);
		OptKPrototypeResult searched = new OptKPrototypes().getClusters(numeric(rows), categorical(rows), null, null,
				true, 2, null, null, null, null, InitializationMethod.DENSITY_BASED);
		assertGroups(searched, 2, 0, "density, k searched");
		assertTrue(searched.getNormalize());
		OptKPrototypeResult fixed = new OptKPrototypes().getClusters(numeric(rows), categorical(rows), 2, null, null,
				null, null, false, null, null, InitializationMethod.DENSITY_BASED);
		assertGroups(fixed, 2, 0, "density, k given");
		assertTrue(fixed.getTotalIterations() >= 1);
		// Density seeds for k = 3 and growing clusters, where a point that fits several clusters joins
		// the nearest candidate, both find 1 and 2, 8, 9 and 12, and 19. Numeric distances count by
		// their size, and a constant column changes nothing.
		String[][] same = { { "a" }, { "a" }, { "a" }, { "a" }, { "a" }, { "a" } };
		for (boolean constant : new boolean[] { false, true })
			for (Integer k : Arrays.asList(3, null)) {
				double[][] numeric = Arrays.stream(new double[] { 1, 2, 12, 8, 9, 19 })
						.mapToObj(value -> constant ? new double[] { value, 5 } : new double[] { value }).toArray(double[][]::new);
				OptKPrototypeResult result = new OptKPrototypes().getClusters(numeric, same, k, null, false, null, null,
						null, null, null, InitializationMethod.DENSITY_BASED);
				int[] labels = result.getClusterIndexWrtData();
				assertEquals(3, result.getCluster().size(), numeric[0].length + " columns, k " + k);
				assertArrayEquals(new int[] { labels[0], labels[0], labels[2], labels[2], labels[2], labels[5] }, labels,
						numeric[0].length + " columns, k " + k);
			}
	}

	@Test
	void numericOnlyAndNormalizedDataAreGroupedByTheirNumbers() throws Exception {
		double[][] points = { { 0, 0 }, { 0.2, 0.1 }, { 0.1, 0.3 }, { 10, 10 }, { 10.2, 10.1 }, { 9.9, 10.3 },
				{ 0, 10 }, { 0.1, 10.2 }, { 0.3, 9.9 } };
		OptKPrototypeResult numericOnly = new OptKPrototypes().getClusters(points, new String[9][0], 3, null, null,
				null, null, null, null, null, null);
		assertArrayEquals(new int[] { 0, 0, 0, 1, 1, 1, 2, 2, 2 }, numericOnly.getClusterIndexWrtData());
		// Two groups far apart on a large scale; the category runs across them.
		double[][] numeric = new double[12][];
		String[][] categorical = new String[12][];
		for (int i = 0; i < 12; i++) {
			numeric[i] = new double[] { (i % 2) * 100 + i, (i % 2) * 100 - i };
			categorical[i] = new String[] { (i / 2) % 2 == 0 ? "p" : "q" };
		}
		// The same instance twice: the second call weighs categories as the first did.
		OptKPrototypes clustering = new OptKPrototypes();
		for (int call = 1; call <= 2; call++)
			ClusterTestData.assertGroups(clustering.getClusters(numeric, categorical, 2, null, null, null, null, null,
					true, null, null).getClusterIndexWrtData(), 2, "normalized, call " + call);
	}

	@Test
	void kMeansPlusPlusSearchEndsWithTheCountItChose() throws Exception {
		// The cost stops falling after k = 3, so the final run takes three of the five seeds.
		double[][] numeric = { { 0 }, { 1 }, { 7 }, { 7 }, { 4 }, { 7 } };
		String[][] categorical = { { "b" }, { "b" }, { "b" }, { "b" }, { "a" }, { "b" } };
		assertEquals(3, new OptKPrototypes().getClusters(numeric, categorical, null, 1.0, true, 5, null, null, null,
				null, null).getCluster().size());
		// Seeding finds only three centres here, so the search tries no k beyond them.
		double[][] few = { { 4 }, { 1 }, { 4 }, { 4 }, { 4 }, { 1 }, { 3 }, { 3 } };
		String[][] fewCategorical = { { "b" }, { "a" }, { "a" }, { "a" }, { "b" }, { "a" }, { "b" }, { "b" } };
		assertEquals(3, new OptKPrototypes().getClusters(few, fewCategorical, null, 1.0, true, 5, null, null, null,
				null, null).getCluster().size());
	}

	@Test
	void silhouetteTakesTheOtherMembersAndScoresALonePointZero() throws Exception {
		// {0, 1} and {10, 11}: the point at 0 is on average 1 from its cluster and 10.5 from the other.
		assertEquals((2 * (1 - 1 / 10.5) + 2 * (1 - 1 / 9.5)) / 4, silhouette(0, 1, 10, 11), 1e-9);
		assertEquals(((1 - 1 / 10.0) + (1 - 1 / 9.0)) / 4, silhouette(0, 1, 10), 1e-9);
	}

	private static double silhouette(double... values) throws ZMLException {
		double[][] numeric = new double[values.length][];
		String[][] categorical = new String[values.length][];
		for (int i = 0; i < values.length; i++) {
			numeric[i] = new double[] { values[i] };
			categorical[i] = new String[] { "a" };
		}
		return new OptKPrototypes().getClusters(numeric, categorical, 2, null, null, null, null, null, null, null, null)
				.getSilhouetteScore();
	}

	@Test
	void badInputAndParametersAreRejected() {
		OptKPrototypes clustering = new OptKPrototypes();
		double[][] numeric = numeric(mixed(5, 0));
		String[][] categorical = categorical(mixed(5, 0));
		assertThrows(InputDataException.class, () -> clustering.getClusters(null, new int[] { 0 }, new int[] { 1 }));
		assertThrows(InputDataException.class,
				() -> clustering.getClusters(new String[0][], new int[] { 0 }, new int[] { 1 }));
		assertEquals(2316, assertThrows(ZMLException.class, () -> clustering.getClusters(numeric, categorical, 2, 2.5,
				null, null, null, null, null, null, null)).getErrorCode());
		assertEquals(2317, assertThrows(ZMLException.class, () -> clustering.getClusters(numeric, categorical, 2, 0.05,
				null, null, null, null, null, null, null)).getErrorCode());
		assertEquals(2610, assertThrows(ZMLException.class, () -> clustering.getClusters(numeric, new String[2][1], 2,
				null, null, null, null, null, null, null, null)).getErrorCode());
		assertEquals(2611, assertThrows(ZMLException.class, () -> clustering.getClusters(numeric, categorical, 16, null,
				null, null, null, null, null, null, null)).getErrorCode());
		assertEquals(2312, assertThrows(ZMLException.class, () -> clustering.getClusters(numeric, categorical, null,
				null, true, 16, null, null, null, null, null)).getErrorCode());
		assertEquals(2313, assertThrows(ZMLException.class, () -> clustering.getClusters(numeric, categorical, null,
				null, false, null, null, null, null, null, InitializationMethod.KMEANS_PLUS_PLUS)).getErrorCode());
	}
}
