package zml.lib.causalai.directlingam;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.DoubleSupplier;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InputDataException.InputDataExceptions;

class DirectLiNGAMTest {

	/**
	 * 500 rows of the chain x0 -> x1 -> x2 with uniform (non-Gaussian) noise: x1 = 3 x0 + e1 and
	 * x2 = -x1 + e2. x0 is stored in column 0, x2 in column 1 and x1 in column 2, so the true
	 * causal order is {0, 2, 1}. When constant is not null, a constant column is added after them.
	 */
	private static double[][] chain(Double constant) {
		// The fixed seed keeps the data and the recovered order the same on every run.
		Random random = new Random(0);
		double[][] data = new double[500][];
		for (int row = 0; row < data.length; row++) {
			double x0 = random.nextDouble();
			double x1 = 3 * x0 + random.nextDouble();
			double x2 = -x1 + random.nextDouble();
			// Because x1 and x2 are swapped, a search that returns the columns in their stored
			// order fails.
			data[row] = constant == null ? new double[] { x0, x2, x1 } : new double[] { x0, x2, x1, constant };
		}
		return data;
	}

	/** The single strongest parent of each child column. */
	private static void assertStrongestParent(Map<String, List<SignificantLinks>> links, String child,
			String parent, boolean positive) {
		assertEquals(1, links.get(child).size(), "parents of " + child);
		SignificantLinks link = links.get(child).get(0);
		assertEquals(parent, link.getParents());
		assertEquals(positive, link.getVal() > 0, "sign of " + parent + " -> " + child + ": " + link.getVal());
	}

	@Test
	void chainOrderAndStrongestLinksAreRecovered() throws Exception {
		DirectLiNGAM lingam = new DirectLiNGAM(chain(null), false, false);
		Map<String, List<SignificantLinks>> links = lingam.getCausalLinks(1);

		assertArrayEquals(new int[] { 0, 2, 1 }, lingam.getCausalOrder());
		assertEquals(Set.of("0", "1", "2"), links.keySet());
		assertTrue(links.get("0").isEmpty(), "the root has no parent");
		assertStrongestParent(links, "2", "0", true);
		assertStrongestParent(links, "1", "2", false);
		// Since x1 = 3 x0 + e1, the weight of column 0 on column 2 must land within 0.3 of 3.
		assertEquals(3.0, links.get("2").get(0).getVal(), 0.3);
	}

	@Test
	void skewedLightTailedNoiseOrdersColumnOneBeforeColumnZero() throws Exception {
		// x0 = x1 + e with noise that is a Gaussian shifted by 3 one time in five: skewed, with
		// tails close to a Gaussian's, so the entropy needs its E[u exp(-u²/2)] term to see it.
		Random random = new Random(3);
		DoubleSupplier noise = () -> random.nextGaussian() + (random.nextDouble() < 0.2 ? 3 : 0);
		double[][] data = new double[200][];
		for (int row = 0; row < data.length; row++) {
			double x1 = noise.getAsDouble();
			// Column 1 holds the cause x1 and column 0 its effect, so column 1 must come first.
			data[row] = new double[] { x1 + noise.getAsDouble(), x1 };
		}
		DirectLiNGAM lingam = new DirectLiNGAM(data, false, false);
		lingam.getCausalLinks(0);
		assertArrayEquals(new int[] { 1, 0 }, lingam.getCausalOrder());
	}

	@Test
	void constantColumnIsDroppedThenReinsertedUnderItsOwnIndex() throws Exception {
		// 0.1 is not exact in binary, so a running mean that drifts would miss the constant and
		// the normalized fit would fail on it.
		DirectLiNGAM lingam = new DirectLiNGAM(chain(0.1), true, false);
		Map<String, List<SignificantLinks>> links = lingam.getCausalLinks(1);

		assertArrayEquals(new int[] { 0, 2, 1 }, lingam.getCausalOrder());
		assertEquals(Set.of("0", "1", "2", "3"), links.keySet());
		assertTrue(links.get("3").isEmpty());
		assertStrongestParent(links, "2", "0", true);
		assertStrongestParent(links, "1", "2", false);
	}

	@Test
	void malformedInputIsRejectedWhenTheOrderIsSearched() {
		// The inputs are null, no rows, and rows of unequal length, matched in that order to
		// kinds.
		double[][][] inputs = { null, new double[0][], { { 1, 2 }, { 3 } } };
		InputDataExceptions[] kinds = { InputDataExceptions.INPUT_DATA_INVALID,
				InputDataExceptions.INPUT_DATA_INSUFFICIENT, InputDataExceptions.INPUT_DATA_INCOMPATIBLE };
		for (int index = 0; index < inputs.length; index++) {
			double[][] input = inputs[index];
			InputDataException exception = assertThrows(InputDataException.class,
					() -> new DirectLiNGAM(input, false, true).getCausalLinks(0));
			// The error code is the ordinal of the expected kind.
			assertEquals(kinds[index].ordinal(), exception.getErrorCode());
		}
	}
}
