package zml.lib.clustering.kmeans;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Random;

/**
 * Small data sets with known groups for the clustering tests; row i always belongs to group i % 3.
 */
public class ClusterTestData {

	/**
	 * Three groups around (0,0), (10,0) and (0,10), each point moved by noise of standard deviation
	 * 0.3 drawn with a fixed seed.
	 */
	public static double[][] groups(int perGroup) {
		// Centres 10 apart with noise 0.3 keep the groups well apart.
		double[][] centres = { { 0, 0 }, { 10, 0 }, { 0, 10 } };
		// A fixed seed gives the same rows on every call.
		Random random = new Random(7);
		double[][] data = new double[3 * perGroup][];
		for (int i = 0; i < data.length; i++)
			data[i] = new double[] { centres[i % 3][0] + 0.3 * random.nextGaussian(),
					centres[i % 3][1] + 0.3 * random.nextGaussian() };
		return data;
	}

	/**
	 * Three groups along the x, y and z axes, each point at a length from 1 to 10, so points of one
	 * group lie far apart but point the same way.
	 */
	public static double[][] directions(int perGroup) {
		Random random = new Random(7);
		double[][] data = new double[3 * perGroup][3];
		for (int i = 0; i < data.length; i++) {
			// i / 3 is the row's position in its group, from 0 to perGroup - 1. For perGroup 10,
			// row 27 gets 1 + 9·9/9 = 10. A perGroup of 1 divides by zero and gives NaN.
			double length = 1 + 9.0 * (i / 3) / (perGroup - 1);
			for (int feature = 0; feature < 3; feature++)
				data[i][feature] = (feature == i % 3 ? length : 0) + 0.02 * random.nextGaussian();
		}
		return data;
	}

	/**
	 * Twelve rows of three unrelated prototypes, row i from prototype i % 3; rows 3 to 5 carry one
	 * changed value each.
	 */
	public static String[][] categories() {
		String[][] prototypes = { { "apple", "red", "round", "sweet" }, { "lemon", "yellow", "oval", "sour" },
				{ "kiwi", "green", "small", "tart" } };
		String[][] data = new String[12][];
		for (int i = 0; i < data.length; i++) {
			// The clone keeps the change below from reaching the shared prototype and later rows.
			data[i] = prototypes[i % 3].clone();
			if (i >= 3 && i < 6)
				data[i][i - 3] = "odd" + i;
		}
		return data;
	}

	/**
	 * Asserts that two rows share a label exactly when they come from the same group.
	 */
	public static void assertGroups(int[] labels, int groups, String context) {
		for (int i = 0; i < labels.length; i++)
			for (int j = 0; j < labels.length; j++)
				assertEquals(i % groups == j % groups, labels[i] == labels[j], context + " rows " + i + "," + j);
	}
}
