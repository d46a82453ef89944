/*
 * Fits G-means to interleaved Gaussian blobs and checks the number of clusters found and that rows
 * of one blob share a label. It checks that predict labels new points by the fitted centroids,
 * that a single blob is not split, and that the second fit argument caps the count. It also checks
 * the error codes for bad input. Smile's seed is reset before each test, so its random draws
 * repeat.
 */
package zml.lib.clustering.gmeans;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import smile.math.MathEx;
import zml.lib.exception.InputDataException;

class GMeansAlgorithmTest {

	/**
	 * Four blob centres; blobs() uses the first groups of them.
	 */
	private static final double[][] CENTRES = { { 0, 0 }, { 10, 10 }, { -10, 10 }, { 10, -10 } };

	/** Unit Gaussian blobs around the first groups centres, interleaved: row i belongs to blob i % groups. */
	static double[][] blobs(int groups, int perGroup) {
		Random random = new Random(11);
		double[][] data = new double[groups * perGroup][];
		for (int i = 0; i < data.length; i++)
			data[i] = new double[] { CENTRES[i % groups][0] + random.nextGaussian(),
					CENTRES[i % groups][1] + random.nextGaussian() };
		return data;
	}

	@BeforeEach
	void seedSmile() {
		MathEx.setSeed(19);
	}

	@Test
	void fitFindsTheNumberOfBlobsAndPredictLabelsNewPoints() throws Exception {
		GMeansAlgorithm gMeans = new GMeansAlgorithm();
		// The second argument, 10, caps the count; the last two are left null.
		GMeansResult result = gMeans.fit(blobs(4, 100), 10, null, null);
		assertEquals(4, result.getClusterSize());
		int[] labels = result.getClusterResults();
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i % 4], labels[i], "row " + i);
		assertEquals(4, Arrays.stream(labels, 0, 4).distinct().count());

		int[] predicted = gMeans.predict(new double[][] { { 0.3, -0.2 }, { 9.6, 10.4 }, { -10.2, 9.7 }, { 10.1, -9.5 } },
				result.getClusterSize(), result.getCentroidsOfClusters());
		// Each new point lies near one centre, so it must get the label of that blob's first row.
		assertArrayEquals(new int[] { labels[0], labels[1], labels[2], labels[3] }, predicted);
	}

	@Test
	void oneBlobStaysWholeAndKMaxCapsTheSplits() throws Exception {
		GMeansResult single = new GMeansAlgorithm().fit(blobs(1, 200), 10, 50, 1e-3);
		assertEquals(1, single.getClusterSize());
		// Labels start at 0, so one cluster gives a maximum label of 0.
		assertEquals(0, Arrays.stream(single.getClusterResults()).max().getAsInt());
		// With four blobs, a cap of 2 or 3 stops the splitting at that count.
		assertEquals(2, new GMeansAlgorithm().fit(blobs(4, 100), 2, null, null).getClusterSize());
		assertEquals(3, new GMeansAlgorithm().fit(blobs(4, 100), 3, null, null).getClusterSize());
	}

	@Test
	void missingDataAndTooSmallKMaxAreRejected() {
		GMeansAlgorithm gMeans = new GMeansAlgorithm();
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INVALID.ordinal(),
				assertThrows(InputDataException.class, () -> gMeans.fit(null, 5, null, null)).getErrorCode());
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class, () -> gMeans.fit(new double[0][], 5, null, null)).getErrorCode());
		// A cap of 1 is refused as incompatible.
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE.ordinal(),
				assertThrows(InputDataException.class, () -> gMeans.fit(blobs(1, 30), 1, null, null)).getErrorCode());
	}
}
