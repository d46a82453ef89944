/*
 * Runs DBSCAN on three tight groups plus one far point, first with given parameters and then with
 * parameters it chooses itself. It checks that group rows get positive labels by group, while the
 * far point gets label 0 and is the only outlier. It also checks the labels of duplicate rows, the
 * label order across blobs of different spread, and the error codes for bad parameters.
 */
package zml.lib.clustering.dbscan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;

import zml.lib.clustering.kmeans.ClusterTestData;
import zml.lib.exception.ZMLException;

class DBSCANTest {

	static final double[] FAR_POINT = { 50, 50 };

	/**
	 * Three groups of ten points and, as the last row, one point far from all of them.
	 */
	static double[][] data() {
		double[][] groups = ClusterTestData.groups(10);
		// copyOf pads the row array with one null slot, which is then filled with the far point.
		double[][] data = Arrays.copyOf(groups, groups.length + 1);
		data[groups.length] = FAR_POINT;
		return data;
	}

	static void assertGroupsAndOutlier(DBSCAN dbscan, String context) {
		int[] labels = dbscan.getClusterLabels();
		assertEquals(3, dbscan.getClusters().size(), context);
		for (int i = 0; i < 30; i++)
			assertTrue(labels[i] > 0, context + " row " + i);
		// Only the 30 group rows are compared, with the group given by row % 3.
		ClusterTestData.assertGroups(Arrays.copyOf(labels, 30), 3, context);
		assertEquals(0, labels[30], context);
		assertEquals(1, dbscan.getOutliers().size(), context);
		assertArrayEquals(FAR_POINT, dbscan.getOutliers().get(0), context);
	}

	@Test
	void givenParametersFindTheGroupsAndTheFarPoint() throws Exception {
		assertGroupsAndOutlier(new DBSCAN(data(), 3, 2.0), "given");
		// A duplicate row gets the label of its copy.
		double[][] twice = { { 0, 0 }, { 0, 0 }, { 0.5, 0 }, { 0, 0.5 }, { 10, 10 }, { 10, 10 }, { 10.5, 10 },
				{ 10, 10.5 }, FAR_POINT };
		// Labels start at 1 and are numbered in row order; the far point stays 0.
		assertArrayEquals(new int[] { 1, 1, 1, 1, 2, 2, 2, 2, 0 }, new DBSCAN(twice, 3, 1.0).getClusterLabels());
	}

	@Test
	void automaticParametersFindTheGroupsAndTheFarPoint() throws Exception {
		assertGroupsAndOutlier(new DBSCAN(data()), "automatic");
		// Two tight blobs and a loose one take two parameter sets; the loose blob's label follows
		// the tight blobs' labels.
		Random random = new Random(4);
		double[][] blobs = new double[45][];
		for (int i = 0; i < 45; i++) {
			// Rows 0 to 29 form the two tight blobs with spread 0.2, and rows 30 to 44 the loose
			// one with spread 3.
			double spread = i < 30 ? 0.2 : 3;
			// i / 15 picks the blob: 1 shifts x by 20, 2 shifts y by 20, and 0 stays at the
			// origin.
			blobs[i] = new double[] { (i / 15 == 1 ? 20 : 0) + spread * random.nextGaussian(),
					(i / 15 == 2 ? 20 : 0) + spread * random.nextGaussian() };
		}
		int[] labels = new DBSCAN(blobs).getClusterLabels();
		// Although it is found with a second parameter set, the loose blob takes the next label,
		// 3.
		assertArrayEquals(new int[] { 1, 2, 3 }, new int[] { labels[0], labels[15], labels[30] });
	}

	@Test
	void invalidParametersAreRejected() {
		// A second argument of 1 is refused with code 2610.
		assertEquals(2610, assertThrows(ZMLException.class, () -> new DBSCAN(data(), 1, 2.0)).getErrorCode());
		// Zero, negative, NaN and infinite radius values are each refused with code 2611.
		for (double eps : new double[] { 0, -1, Double.NaN, Double.POSITIVE_INFINITY })
			assertEquals(2611, assertThrows(ZMLException.class, () -> new DBSCAN(data(), 3, eps)).getErrorCode(),
					"eps " + eps);
	}
}
