/*
 * Tests causal discovery over time series on data where only x1 depends on x0 one step back. So
 * every correct run reports exactly one link: child 1 from parent 0 at lag 1, with a strength near
 * the 0.8 used to build it. The matrix constructor, the list-of-series constructor, several thread
 * counts and a restricted set of children each go through the shared run helper and are checked by
 * assertOnlyLink. The partial-correlation test is also called directly on a four-series chain. Bad
 * lags, levels and inputs are checked against their error codes.
 */
package zml.lib.causalai.pcmci;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

import zml.lib.causalai.pcmci.DataProcessing.CutOff;
import zml.lib.causalai.pcmci.PCMCI.CondTest;
import zml.lib.causalai.pcmci.PCMCI.Significance;
import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;

class PCMCITest {

	/**
	 * 300 time steps (rows) of three series (columns): x0 is white noise, x1(t) = 0.8 x0(t-1) +
	 * 0.5 e(t) and x2 is independent white noise.
	 */
	private static double[][] laggedData() {
		Random random = new Random(0);
		double[][] data = new double[300][3];
		for (int t = 0; t < data.length; t++) {
			data[t][0] = random.nextGaussian();
			// At t = 0 there is no earlier x0, so the first x1 is noise only.
			data[t][1] = (t > 0 ? 0.8 * data[t - 1][0] : 0) + 0.5 * random.nextGaussian();
			data[t][2] = random.nextGaussian();
		}
		return data;
	}

	/** The same data as one list per series, the form the list constructor takes. */
	private static ArrayList<ArrayList<Double>> asSeries(double[][] data) {
		ArrayList<ArrayList<Double>> series = new ArrayList<>();
		// Transposes the row-per-time-step matrix, so list k holds column k in time order.
		for (int column = 0; column < data[0].length; column++) {
			ArrayList<Double> values = new ArrayList<>();
			for (double[] row : data)
				values.add(row[column]);
			series.add(values);
		}
		return series;
	}

	/** Lags 1 to 2, default condition caps, pc alphas chosen by score, alpha 0.01, threshold 0.2. */
	private static HashMap<String, List<SignificantLinks>> run(PCMCI pcmci) throws ZMLException {
		return pcmci.runPCMCI(1, 2, -1, -1, -1, 10, null, 0.01, null, 0.2);
	}

	private static void assertOnlyLink(Map<String, List<SignificantLinks>> links, String child, String parent,
			int lag) {
		// Only children with at least one parent appear as keys, so any extra key means a spurious
		// link.
		assertEquals(Set.of(child), links.keySet(), "children with parents");
		assertEquals(1, links.get(child).size());
		SignificantLinks link = links.get(child).get(0);
		assertEquals(parent, link.getParents());
		assertEquals(lag, link.getLag());
		// The 0.15 tolerance is around the generating coefficient 0.8.
		assertEquals(0.8, link.getVal(), 0.15);
		assertTrue(link.getPval() < 1e-6, "p-value " + link.getPval());
	}

	@Test
	void laggedParentIsFoundInBothFormsWithOneOrSeveralThreads() throws Exception {
		double[][] data = laggedData();
		// The same data must give the same single link for each of these thread counts, 0
		// included.
		for (int nThreads : new int[] { 1, 3, 0 }) {
			// Without names, variables are reported by their column index as a string.
			assertOnlyLink(run(new PCMCI(data, CondTest.PAR_CORR, null, nThreads, null)), "1", "0", 1);
			PCMCI named = new PCMCI(asSeries(data), new String[] { "a", "b", "c" }, CondTest.PAR_CORR, null, nThreads,
					"test");
			assertOnlyLink(run(named), "b", "a", 1);
		}
	}

	@Test
	void selectedVariablesAreTheOnlyChildrenTested() throws Exception {
		double[][] data = laggedData();
		// Only variable 1 is tested as a child, and two threads give the same result as in the
		// test above.
		assertOnlyLink(run(new PCMCI(data, CondTest.PAR_CORR, List.of(1), 2, null)), "1", "0", 1);
		// Neither x0 nor x2 has a lagged parent in the data, so testing only them finds nothing.
		assertTrue(run(new PCMCI(data, CondTest.PAR_CORR, List.of(0, 2), 1, null)).isEmpty());
		// Index 3 does not exist among three series, and the constructor already rejects it with
		// code 4000.
		ZMLException exception = assertThrows(ZMLException.class,
				() -> new PCMCI(data, CondTest.PAR_CORR, List.of(3), 1, null));
		assertEquals(4000, exception.getErrorCode());
	}

	@Test
	void parCorrSeparatesDependentIndependentAndConditionallyIndependentPairs() throws Exception {
		// Chain x0 -> x1 -> x2 with lag 1 on each step, plus x3 independent noise.
		Random random = new Random(1);
		double[][] data = new double[300][4];
		for (int t = 0; t < data.length; t++) {
			data[t][0] = random.nextGaussian();
			data[t][1] = (t > 0 ? 0.8 * data[t - 1][0] : 0) + 0.5 * random.nextGaussian();
			data[t][2] = (t > 0 ? 0.8 * data[t - 1][1] : 0) + 0.5 * random.nextGaussian();
			data[t][3] = random.nextGaussian();
		}
		ParCorr parCorr = new ParCorr(asSeries(data));
		// Each variable is a pair {series, lag}; here x2 at lag 0 is the target of every test
		// below.
		int[] x2 = { 2, 0 };
		double[] direct = parCorr.runTest(new int[] { 1, 1 }, x2, new ArrayList<>(), 2, CutOff.TWO_TAU_MAX,
				Significance.ANALYTIC, 0);
		assertTrue(direct[0] > 0.7 && direct[1] < 1e-6, "x1(t-1) -> x2: " + direct[0] + ", p " + direct[1]);
		double[] independent = parCorr.runTest(new int[] { 3, 1 }, x2, new ArrayList<>(), 2, CutOff.TWO_TAU_MAX,
				Significance.ANALYTIC, 0);
		assertTrue(independent[1] > 0.001, "x3(t-1) -> x2: p " + independent[1]);
		// x0(t-2) reaches x2 only through x1(t-1), with strength 0.8 times 0.8, so it looks
		// dependent until x1(t-1) is conditioned on.
		double[] indirect = parCorr.runTest(new int[] { 0, 2 }, x2, new ArrayList<>(), 2, CutOff.TWO_TAU_MAX,
				Significance.ANALYTIC, 0);
		assertTrue(indirect[1] < 1e-6, "x0(t-2) -> x2 alone: p " + indirect[1]);
		List<int[]> throughX1 = new ArrayList<>(List.of(new int[] { 1, 1 }));
		double[] conditioned = parCorr.runTest(new int[] { 0, 2 }, x2, throughX1, 2, CutOff.TWO_TAU_MAX,
				Significance.ANALYTIC, 0);
		assertTrue(conditioned[1] > 0.001, "x0(t-2) -> x2 given x1(t-1): p " + conditioned[1]);

		// A fixed threshold gives p 0 at or above it and 1 below it.
		assertEquals(0.0, parCorr.runTest(new int[] { 1, 1 }, x2, new ArrayList<>(), 2, CutOff.TWO_TAU_MAX,
				Significance.FIXED_THRESHOLD, 0.5)[1]);
		assertEquals(1.0, parCorr.runTest(new int[] { 3, 1 }, x2, new ArrayList<>(), 2, CutOff.TWO_TAU_MAX,
				Significance.FIXED_THRESHOLD, 0.5)[1]);

		// No test is run on a constant series or on one too short for the lags.
		ArrayList<ArrayList<Double>> constant = asSeries(data);
		// Column 3 is replaced by 300 copies of 0.1, so it has no variance.
		constant.set(3, new ArrayList<>(Collections.nCopies(300, 0.1)));
		assertNull(new ParCorr(constant).runTest(new int[] { 3, 1 }, x2, new ArrayList<>(), 2, CutOff.TWO_TAU_MAX,
				Significance.ANALYTIC, 0));
		// Here lags go up to 150 against only 300 rows.
		assertNull(parCorr.runTest(new int[] { 1, 1 }, x2, new ArrayList<>(), 150, CutOff.TWO_TAU_MAX,
				Significance.ANALYTIC, 0));
	}

	@Test
	void runPCMCIAcceptsOnlyValidLagsAndLevels() throws Exception {
		PCMCI pcmci = new PCMCI(laggedData(), CondTest.PAR_CORR, null, 1, null);
		// Lags 0 to 1 with the single pc alpha 0.05 instead of levels chosen by score.
		assertOnlyLink(pcmci.runPCMCI(0, 1, -1, -1, -1, 10, new double[] { 0.05 }, 0.01, null, 0.2), "1", "0", 1);
		// Lag 0 alone sees no link here, since x1 depends on x0 only one step back, and the link
		// of the run before is not reported again.
		assertTrue(pcmci.runPCMCI(0, 0, -1, -1, -1, 10, null, 0.01, null, 0.2).isEmpty());

		// Each row holds the lowest lag, the highest lag, the sixth argument, the pc alphas,
		// alpha, the threshold and the expected code. A negative lowest lag, or one above the
		// highest, gives 4001. A sixth argument of 0 gives 4002, a pc alpha of 1.5 gives 4020,
		// alpha -0.1 gives 4021 and threshold 1.2 gives 4022.
		Object[][] rejected = { { -1, 2, 10, null, 0.05, 0.0, 4001 }, { 2, 1, 10, null, 0.05, 0.0, 4001 },
				{ 1, 2, 0, null, 0.05, 0.0, 4002 }, { 1, 2, 10, new double[] { 0.05, 1.5 }, 0.05, 0.0, 4020 },
				{ 1, 2, 10, null, -0.1, 0.0, 4021 }, { 1, 2, 10, null, 0.05, 1.2, 4022 } };
		for (Object[] bad : rejected) {
			ZMLException exception = assertThrows(ZMLException.class,
					() -> pcmci.runPCMCI((int) bad[0], (int) bad[1], -1, -1, -1, (int) bad[2], (double[]) bad[3],
							(double) bad[4], null, (double) bad[5]));
			assertEquals((int) bad[6], exception.getErrorCode());
		}

		// A null matrix counts as invalid, while an empty series list counts as insufficient.
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INVALID.ordinal(), assertThrows(
				InputDataException.class, () -> new PCMCI((double[][]) null, CondTest.PAR_CORR, null, 1, null))
				.getErrorCode());
		assertEquals(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT.ordinal(),
				assertThrows(InputDataException.class,
						() -> new PCMCI(new ArrayList<>(), null, CondTest.PAR_CORR, null, 1, null)).getErrorCode());
	}
}
