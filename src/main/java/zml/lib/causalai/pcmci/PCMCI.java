package zml.lib.causalai.pcmci;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jgrapht.alg.cycle.CycleDetector;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleDirectedWeightedGraph;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.utils.common.MatrixUtils;

/**
 * PCMCI Causal Models
 */

public class PCMCI {

	public enum CondTest {
		PAR_CORR
	}

	public enum Significance {
		ANALYTIC, FIXED_THRESHOLD
	}

	private static final Logger LOGGER = Logger.getLogger(PCMCI.class.getName());
	/**
	 * Upper bound applied to the default MCI conditions caps.
	 */
	private static final int MAX_CONDITIONS = 10;
	/**
	 * Upper bound applied to the default PC conditioning dimension.
	 */
	private static final int MAX_COND_DIMENSION = 3;

	private ConditionalIndependenceTest conditionalIndependenceTest;
	private int attributes; /** stores the number of attributes **/

	private List<Integer> selectedVariables;
	/**
	 * Keyed by variable index, then by the int[] {variable, lag} link instance.
	 */
	private Map<Integer, Map<int[], Double>> pMax = new HashMap<Integer, Map<int[], Double>>();
	private Map<Integer, Map<int[], Double>> valMin = new HashMap<Integer, Map<int[], Double>>();
	/**
	 * Concurrent because PC workers for different variables write here at the same time.
	 * runPCStable returns this map itself.
	 */
	private ConcurrentHashMap<Integer, List<int[]>> allParents = new ConcurrentHashMap<Integer, List<int[]>>();
	private HashMap<String, List<SignificantLinks>> significantLinks = new HashMap<String, List<SignificantLinks>>();
	private String[] attributeNames = null;
	SimpleDirectedWeightedGraph<String, DefaultWeightedEdge> graph = new SimpleDirectedWeightedGraph<String, DefaultWeightedEdge>(
			DefaultWeightedEdge.class);
	private ChildParentLinks childParentLinks = null;
	private Integer nThreads = null;
	private String threadIdentifier = null;
	/**
	 * Constructor for {@link PCMCI}
	 * 
	 * @param dataList    - {@link ArrayList} of {@link Double} containing data for
	 *                    n attributes at t time steps
	 * @param condTest    - {@link CondTest} the test which is to be performed for
	 *                    determining Conditional Independence
	 * @param nThreads
	 * @throws ZMLException
	 */

	public PCMCI(ArrayList<ArrayList<Double>> dataList, String[] attributeNames, CondTest condTest,
			List<Integer> selectedVariables, int nThreads, String threadIdentifier) throws ZMLException {
		if (dataList == null)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"data must not be null !");
		if (dataList.size() == 0)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"data must not be empty !");
		// Each inner list is one attribute's series, so the outer size is the attribute count.
		this.attributes = dataList.size();
		this.attributeNames = attributeNames;
		if (condTest == CondTest.PAR_CORR) {
			this.conditionalIndependenceTest = new ParCorr(dataList);
		}
		this.setSelectedVariables(selectedVariables);
		this.nThreads = nThreads;
		LOGGER.log(Level.INFO,
				String.format("Init PCMCI [attributes = %d, nThreads = %d]", this.attributes, nThreads));
		this.threadIdentifier = threadIdentifier;
	}

	/**
	 * Constructor for {@link PCMCI}
	 * 
	 * @param data        - {@link double[][]} containing data for n attributes at t
	 *                    time steps
	 * @param condTest    - {@link CondTest} the test which is to be performed for
	 *                    determining Conditional Independence
	 * @param selectedVariables
	 * @param nThreads
	 * @throws ZMLException
	 */
	public PCMCI(double[][] data, CondTest condTest, List<Integer> selectedVariables, int nThreads,
			String threadIdentifier) throws ZMLException {
		if (data == null)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"data must not be null !");
		if (data.length == 0)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"data must not be empty !");
		// The rows of data are time steps and the columns are attributes, so it is transposed into
		// one list per attribute. No attribute names are set, so links are keyed by index.
		double[][] transposedData = MatrixUtils.transpose(data);
		final ArrayList<ArrayList<Double>> dataList = new ArrayList<>();
		for (int eachRow = 0; eachRow < transposedData.length; eachRow++) {
			List<Double> eachAttribute = Arrays.stream(transposedData[eachRow]).boxed().collect(Collectors.toList());
			dataList.add(new ArrayList<>(eachAttribute));

		}

		this.attributes = dataList.size();

		if (condTest == CondTest.PAR_CORR) {
			this.conditionalIndependenceTest = new ParCorr(dataList);
		}
		this.setSelectedVariables(selectedVariables);
		this.nThreads = nThreads;
		LOGGER.log(Level.INFO,
				String.format("Init PCMCI [attributes = %d, nThreads = %d]", this.attributes, nThreads));
		this.threadIdentifier = threadIdentifier;
	}

	/**
	 * Running PC Stable and MCI algorithm for {@link PCMCI}
	 * 
	 * @param tauMin
	 * @param tauMax
	 * @param maxCondsPX
	 * @param maxCondsPY
	 * @param maxCondDim
	 * @param maxCombinations
	 * @param pcAlpha
	 * @param alpha
	 * @return 
	 * @throws ZMLException
	 */
	public HashMap<String, List<SignificantLinks>> runPCMCI(int tauMin, int tauMax, int maxCondsPX, int maxCondsPY,
			int maxCondDim, int maxCombinations, double[] pcAlpha, double alpha,
			Map<Integer, List<int[]>> selectedLinks, double threshold) throws ZMLException {

		this.preCheckPCParameters(tauMin, tauMax, maxCombinations, pcAlpha);// Pre-Checking of PC algorithm with
																			// necessary parameters
		this.preCheckMCIParameters(alpha, threshold); // Pre-Checking of MCI algorithm with necessary parameters
		// Keeps a builder set earlier and installs a default one only when none exists.
		if (childParentLinks == null) {
			childParentLinks = new ChildParentLinks();
		}
		// Each run starts from no links and an empty graph, so an earlier run's links are neither
		// reported again nor counted as cycles.
		this.significantLinks = new HashMap<String, List<SignificantLinks>>();
		this.graph = new SimpleDirectedWeightedGraph<String, DefaultWeightedEdge>(DefaultWeightedEdge.class);
		// Run the PC algorithm and select the individual parents for each attribute
		// which have p-value less than their pc_alpha
		Map<Integer, List<int[]>> allParents = this.runPCStable(tauMin, tauMax, pcAlpha, maxCondDim, maxCombinations);
		// Run the MCI algorithm
		return this.runMCI(tauMin, tauMax, maxCondsPX, maxCondsPY, alpha, selectedLinks, allParents, threshold);
	}

	private void preCheckPCParameters(int tauMin, int tauMax, int maxCombinations, double[] pcAlpha)
			throws ZMLException {
		// Lags must satisfy 0 <= tauMin <= tauMax. Alphas given must each lie in [0,1], and a null
		// array means use the defaults.
		if (tauMin >= 0 && (tauMax >= tauMin)) {
		} else {
			throw new ZMLException(4001, "Condition 0 <= tau_min <= tau_max does not hold !");
		}

		if (maxCombinations <= 0) {
			throw new ZMLException(4002, "maxCombinations must be greater than 0 !");
		}

		if (pcAlpha != null) {
			for (int eachpcAlphaIndex = 0; eachpcAlphaIndex < pcAlpha.length; eachpcAlphaIndex++) {
				if (pcAlpha[eachpcAlphaIndex] < 0 || pcAlpha[eachpcAlphaIndex] > 1) {
					throw new ZMLException(4020, "pcAlpha values should be between 0 to 1");
				}
			}
		}
	}

	// Checks MCI specific parameters
	private void preCheckMCIParameters(double alpha, double threshold) throws ZMLException {
		if (alpha < 0.0 || alpha > 1.0) {
			throw new ZMLException(4021, "alpha value should range from 0 to 1 !");
		}
		if (threshold < 0.0 || threshold > 1.0) {
			throw new ZMLException(4022, "threshold value should range from 0 to 1");
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	/** PC Step **/
	/////////////////////////////////////////////////////////////////////////////////////////

	// Runs the PC Algorithm for each attribute and returns parents for the
	// attribute which satisfy the condition statistics.p-value<pcAlpha
	private Map<Integer, List<int[]>> runPCStable(int tauMin, int tauMax, double[] pcAlpha, int maxCondDim,
			int maxCombinations) throws ZMLException {
		if (maxCondDim < 0) {
			// The default cap is half the candidate links, at most 3. With 4 attributes and lags
			// 1..2 it is 4*2/2=4, which is capped to 3.
			maxCondDim = attributes * (tauMax - tauMin + 1) / 2;
			maxCondDim = Math.min(maxCondDim, MAX_COND_DIMENSION);
		}
		// Copying pcAlpha and maxCondDim for Parallel running of the code
		double[] pcAlphaCopy = null;
		boolean selectOptimalAlpha = true;
		// With no alphas given, both 0.05 and 0.1 are tried and the better one is chosen by score.
		// A single alpha skips scoring.
		if (pcAlpha == null) {
			pcAlphaCopy = new double[] { 0.05, 0.1 };
		} else {
			if (pcAlpha.length == 1) {
				selectOptimalAlpha = false;
			}
			pcAlphaCopy = pcAlpha.clone();
		}
		double[] pcAlphaOptimal = pcAlphaCopy;
		int maxCondDimOptimal = maxCondDim;
		boolean chooseOptimalAlpha = selectOptimalAlpha;
		if (nThreads <= 0) {
			LOGGER.log(Level.INFO, String.format(
					"Run PC [tauMin = %d, tauMax = %d, maxCondDim = %d, maxCombinations = %d] using Parallel Stream",
					tauMin, tauMax, maxCondDim, maxCombinations));

			// nThreads <= 0 selects the common fork/join pool through a parallel stream instead of
			// a fixed pool.
			// A failure for any variable is kept and the first one rethrown as it is once the
			// stream ends, as the ExecutorService path does.
			List<ZMLException> failures = Collections.synchronizedList(new ArrayList<>());
			this.selectedVariables.parallelStream().forEach(selectedVariable -> {
				try {
					forEachVariable(selectedVariable, tauMin, tauMax, pcAlphaOptimal, maxCondDimOptimal, maxCombinations,
							chooseOptimalAlpha);
				} catch (ZMLException e) {
					failures.add(e);
				}
			});
			if (!failures.isEmpty()) {
				throw failures.get(0);
			}
		} else {
			LOGGER.log(Level.INFO, String.format(
					"Run PC [tauMin = %d, tauMax = %d, maxCondDim = %d, maxCombinations = %d] using ExecutorService",
					tauMin, tauMax, maxCondDim, maxCombinations));
			ThreadPoolExecutor threadPoolExecutor = null;
			if (threadIdentifier != null) {
				// Worker threads are named <id>-pc-1, <id>-pc-2, and so on, so pool threads can be
				// told apart by caller.
				threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(nThreads, new ThreadFactory() {
					private int counter = 0;

					@Override
					public Thread newThread(Runnable runnable) {
						return new Thread(runnable, threadIdentifier + "-pc-" + (++counter));
					}
				});
			} else {
				threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(nThreads);
			}
			ArrayList<Callable<Void>> pcStep = new ArrayList<>();
			for (int selectedVariable : this.selectedVariables) {
				pcStep.add(() -> {

					forEachVariable(selectedVariable, tauMin, tauMax, pcAlphaOptimal, maxCondDimOptimal,
							maxCombinations, chooseOptimalAlpha);
					return null;
				});
			}

			try {
				// get() waits in order and rethrows the first task failure. A ZMLException cause
				// is rethrown as it is, and anything else is wrapped with code 4010.
				for (Future<Void> pcStepResult : threadPoolExecutor.invokeAll(pcStep)) {
					pcStepResult.get();
				}
			} catch (ExecutionException | InterruptedException e) {
				Throwable cause = e.getCause();
				if (cause instanceof ZMLException) {
					throw (ZMLException) cause;
				} else {
					throw new ZMLException(4010,e.getMessage(),e);
				}
			}

			finally {
				threadPoolExecutor.shutdown();
			}

		}

		return allParents; // Parents of all selected Attributes
	}

	// Formulating the Parents for every attribute with events {p>=0} at tau_max
	// using PC Step
	private void forEachVariable(int variable, int tauMin, int tauMax, double[] pcAlphaCopy, int maxCondDim,
			int maxCombinations, boolean selectOptimalAlpha) throws ZMLException {
		List<int[]> links = this.childParentLinks.makeLinks(variable, tauMin, tauMax, this.attributes);
		Map<Double, PCResult> results = new HashMap<Double, PCResult>();
		double minScore = Double.MAX_VALUE;
		double score = 0.0;
		int optIndex = 0;
		for (int alphaIndex = 0; alphaIndex < pcAlphaCopy.length; alphaIndex++) {
			double pcAlphaHere = pcAlphaCopy[alphaIndex];
			PCResult result = this.runPCStableSingle(variable, tauMin, tauMax, pcAlphaHere, maxCondDim,
					maxCombinations, links);
			results.put(pcAlphaHere, result);
			if (selectOptimalAlpha == true) {
				score = this.conditionalIndependenceTest.getModelSelectionCriteria(variable, result.getParents(),
						tauMax);
				if (score < minScore) {
					minScore = score;
					optIndex = alphaIndex;
				}
			}
		}
		// When only one alpha is given, optIndex stays 0, so that alpha is used without scoring.
		// Otherwise the alpha with the lowest model selection score wins, and the first one wins
		// on ties.
		double optimalAlpha = pcAlphaCopy[optIndex];
		this.allParents.put(variable, results.get(optimalAlpha).getParents());
		this.valMin.put(variable, results.get(optimalAlpha).getValMin());
		this.pMax.put(variable, results.get(optimalAlpha).getpMax());
	}

	/**
	 * PC step for one alpha. The test runs at each conditioning dimension, pruning parents that
	 * turn out independent. pMax and valMin collect the worst-case p-value and the weakest
	 * statistic over all tests run.
	 */
	private PCResult runPCStableSingle(final int index, final int tauMin, final int tauMax, double pcAlpha,
			int maxCondDim, int maxCombinations, List<int[]> selectedLinks) throws ZMLException {
		List<int[]> parents = new ArrayList<>(selectedLinks);
		List<int[]> nonsigParents = new ArrayList<>();
		Map<int[], Double> parentsValues = new HashMap<>();
		Map<int[], Double> pMax = new HashMap<>();
		Map<int[], Double> valMin = new HashMap<>();
		// Dimension d needs the parent plus at least d others. For example, 3 parents allow d up
		// to 2, within maxCondDim.
		for (int condsDim = 0; condsDim <= maxCondDim && (parents.size() - 1) >= condsDim;) {
			nonsigParents.clear();
			for (int parentIndex = 0; parentIndex < parents.size(); parentIndex++) {
				int[] parent = parents.get(parentIndex);
				List<int[][]> combinations = this.iterConditions(parent, condsDim, new ArrayList<>(parents));
				/** Iterate over Conditions for {@link combinations} **/
				for (int combIndex = 0; combIndex < combinations.size() && combIndex < maxCombinations; combIndex++) {
					int[][] z = combinations.get(combIndex);
					List<int[]> zList = Arrays.stream(z).collect(Collectors.toList());
					double[] testResults = this.conditionalIndependenceTest.runTest(parent, new int[] { index, 0 }, zList,
							tauMax, DataProcessing.CutOff.TWO_TAU_MAX, Significance.ANALYTIC, 0.1);
					if (testResults != null) {
						/**
						 * {@link testResults} is array of {@link double} , 0th element is the statistic
						 * value of test and 1st element is the p-valule
						 **/
						final double value = testResults[0];
						final double pValue = testResults[1];

						/** Fill value statistics for {@link Map} **/
						if (parentsValues.containsKey(parent)) {
							// A NaN statistic keeps the previous minimum rather than replacing it.
							parentsValues.put(parent, Double.isNaN(value) ? parentsValues.get(parent)
									: (Math.min(Math.abs(value), parentsValues.get(parent))));
						} else {
							parentsValues.put(parent, Math.abs(value)); // Stores the statistic value of test
						}
						if (pMax.containsKey(parent)) {
							pMax.put(parent, Math.max(Math.abs(pValue), pMax.get(parent)));
						} else {
							pMax.put(parent, Math.abs(pValue));
						}
						if (valMin.containsKey(parent)) {

							valMin.put(parent, Math.min(Math.abs(value), valMin.get(parent)));

						} else {

							valMin.put(parent, Math.abs(value));
						}
						/** Conditional is Independent if p-value>pcAlpha **/
						if (pValue > pcAlpha) {
							nonsigParents.add(parent);
							// One conditioning set showing independence is enough to drop the
							// parent, so the rest are skipped.
							break;
						}
					}
				}
			}
			for (int[] parent : nonsigParents) {
				parentsValues.remove(parent);
			}
			// Only parents that produced a test result and were not found independent go on to the
			// next dimension, re-sorted strongest first. Because of maxCombinations, this order
			// decides which conditioning sets get tried.
			parents = this.sortParents(parentsValues);
			condsDim++;
		}
		return new PCResult(parents, pMax, valMin);
	}

	//////////////////////////////////////////////////////////////////////////////////////////
	/** MCI Step **/
	/////////////////////////////////////////////////////////////////////////////////////////

	private HashMap<String, List<SignificantLinks>> runMCI(int tauMin, int tauMax, int maxCondsPX, int maxCondsPY,
			double alpha, Map<Integer, List<int[]>> selectedLinks, Map<Integer, List<int[]>> parents, double threshold)
			throws ZMLException {
		// Every selected variable needs a parents entry. The PC step fills them into the shared
		// map that is passed in here.
		if (parents == null) {
			throw new ZMLException(4003, "Parents should not be null !");
		}
		if (maxCondsPX < 1) {
			// The default conditions cap is attributes times the number of lags, at most 10. With
			// 4 attributes and lags 1..2 it is 8. With 6 attributes and lags 1..3 it is 10.
			maxCondsPX = attributes * (tauMax - tauMin + 1);
			maxCondsPX = Math.min(maxCondsPX, MAX_CONDITIONS);
		}
		if (maxCondsPY < 1) {
			maxCondsPY = attributes * (tauMax - tauMin + 1);
			maxCondsPY = Math.min(maxCondsPY, MAX_CONDITIONS);
		}
		// Copying maxCondsPY and maxCondsPX for Parallel running of the code
		int maxCondPX = maxCondsPX;
		int maxCondPY = maxCondsPY;
		// As in the PC step, nThreads <= 0 runs on the common pool through a parallel stream.
		if (nThreads <= 0) {
			LOGGER.log(Level.INFO, String
					.format("Run MCI [tauMin = %d, tauMax = %d, maxCondPX = %d, maxCondPY = %d] using Parallel Stream",
							tauMin, tauMax, maxCondsPX, maxCondsPY));
			// As in the PC step, the first failure is rethrown once the stream ends.
			List<ZMLException> failures = Collections.synchronizedList(new ArrayList<>());
			this.selectedVariables.parallelStream().forEach(selectedVariable -> {
				try {
					forEachVariableMCI(selectedVariable, tauMin, tauMax, maxCondPX, maxCondPY, alpha, parents,
							threshold);
				} catch (ZMLException e) {
					failures.add(e);
				}
			});
			if (!failures.isEmpty()) {
				throw failures.get(0);
			}
		} else {
			LOGGER.log(Level.INFO,
					String.format(
							"Run MCI [tauMin = %d, tauMax = %d, maxCondPX = %d, maxCondPY = %d] using ExecutorService",
							tauMin, tauMax, maxCondsPX, maxCondsPY));
			ThreadPoolExecutor threadPoolExecutor = null;
			if (threadIdentifier != null) {
				// Worker threads are named <id>-mci-1, <id>-mci-2, and so on.
				threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(nThreads, new ThreadFactory() {
					private int counter = 0;

					@Override
					public Thread newThread(Runnable runnable) {
						return new Thread(runnable, threadIdentifier + "-mci-" + (++counter));
					}
				});
			} else {
				threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(nThreads);
			}
			ArrayList<Callable<Void>> mciStep = new ArrayList<>();
			for (int selectedVariable : this.selectedVariables) {
				mciStep.add(() -> {

					forEachVariableMCI(selectedVariable, tauMin, tauMax, maxCondPX, maxCondPY, alpha, parents,
							threshold);
					return null;
				});
			}

			try {
				for (Future<Void> mciStepResult : threadPoolExecutor.invokeAll(mciStep)) {
					mciStepResult.get();
				}
			} catch (ExecutionException | InterruptedException e) {
				Throwable cause = e.getCause();
				if (cause instanceof ZMLException) {
					throw (ZMLException) cause;
				} else {
					throw new ZMLException(4011,e.getMessage(),e);
				}
			}

			finally {
				threadPoolExecutor.shutdown();
			}
		}
		// Rebuilds the result from the links collected by all workers, after every task has
		// finished.
		HashMap<String, List<SignificantLinks>> modifiedResults = new HashMap<>();
		Set<String> keys = this.significantLinks.keySet();
		for (String eachKeys : keys) {
			List<SignificantLinks> links = this.significantLinks.get(eachKeys);
			List<SignificantLinks> newLinks = new ArrayList<>();
			for (SignificantLinks eachLink : links) {
				if (!graph.containsVertex(eachKeys)) {
					graph.addVertex(eachKeys);
				}
				if (!graph.containsVertex(eachLink.getParents())) {
					graph.addVertex(eachLink.getParents());
				}
				// The name graph drops lags, so two lags of one parent share one edge. If an edge
				// would close a cycle it is removed and that link dropped. Which link survives
				// therefore depends on map iteration order.
				graph.addEdge(eachLink.getParents(), eachKeys);
				CycleDetector<String, DefaultWeightedEdge> cycleDetector = new CycleDetector(graph);
				boolean hasCycles = cycleDetector.detectCycles();
				if (hasCycles) {
					graph.removeEdge(eachLink.getParents(), eachKeys);
				} else {
					newLinks.add(eachLink);

				}
			}
			modifiedResults.put(eachKeys, newLinks);
		}
		
		return modifiedResults;
	}

	/**
	 * MCI test for one child. Every candidate link from makeLinks is tested with conditions drawn
	 * from the parents of both Y and X.
	 */
	private void forEachVariableMCI(int variable, int tauMin, int tauMax, int maxCondsPX, int maxCondsPY, double alpha,
			Map<Integer, List<int[]>> parents, double threshold) throws ZMLException {
		List<int[]> parentList = this.childParentLinks.makeLinks(variable, tauMin, tauMax, this.attributes);
		List<int[]> condY = null;
		// The PC step fills an entry for every selected variable, so this variable has one.
		if (parents.get(variable).size() <= maxCondsPY) {
			condY = new ArrayList<int[]>(parents.get(variable));
		} else {

			// Truncating keeps the first maxCondsPY parents, which are the strongest because the
			// PC step sorts them. The subList is a view of the shared parents list and is only
			// read here.
			condY = parents.get(variable).subList(0, maxCondsPY);
		}
		int[] currentNode = new int[] { variable, 0 };
		List<SignificantLinks> links = new ArrayList<SignificantLinks>();
		for (int count = 0; count < parentList.size(); count++) {
			int[] parent = parentList.get(count);
			List<int[]> condX = null;
			// The PC step ran only for the selected variables, so an X outside them has no parents
			// to condition on.
			List<int[]> parentsOfX = parents.getOrDefault(parent[0], new ArrayList<>());
			if (parentsOfX.size() <= maxCondsPX) {
				condX = new ArrayList<int[]>(parentsOfX);
			} else {
				condX = parentsOfX.subList(0, maxCondsPX);
			}
			// Moves X's parents to X's own lag by adding the two lags. For a parent at lag -2, a
			// condition (0,-1) becomes (0,-3).
			List<int[]> condXLagged = condX.stream().map(e -> new int[] { e[0], e[1] + parent[1] })
					.collect(Collectors.toList());

			// Z starts from Y's parents minus the parent under test, so that parent is never
			// conditioned on itself.
			List<int[]> z = condY.stream().filter(e -> e[0] != parent[0] || e[1] != parent[1])
					.collect(Collectors.toList());
			for (int[] condxlag : condXLagged) {
				// Adds the lagged X conditions that are not already in Z, so no (variable, lag)
				// pair appears twice.
				if (z.stream().filter(e -> (e[0] == condxlag[0] && e[1] == condxlag[1]))
						.count() == 0) {
					z.add(condxlag);
				}
			}

			double[] result = this.conditionalIndependenceTest.runTest(parent, currentNode, z, tauMax,
					DataProcessing.CutOff.TWO_TAU_MAX, Significance.ANALYTIC, 0);
			if (result != null) {
				SignificantLinks significantLinks = null;
				// A link is significant only if both hold: |statistic| is at least threshold and
				// the p-value is at most alpha. With threshold 0.1 and alpha 0.05, stat -0.12 with
				// p 0.01 passes, but stat 0.08 passes no matter the p-value.
				if ((result[0] >= threshold || result[0] <= -threshold) && result[1] <= alpha) {
					double pValue = result[1];
					significantLinks = new SignificantLinks(
							attributeNames == null ? String.valueOf(parent[0]) : attributeNames[parent[0]], Math.abs(parent[1]), pValue, result[0]);

					links.add(significantLinks);
				}
			}
		}
		if (!links.isEmpty()) {
			// Called concurrently for several variables
			synchronized (this.significantLinks) {
				// Keys are attribute names when given, otherwise the index as a string.
				this.significantLinks.put(
						attributeNames == null ? String.valueOf(currentNode[0]) : attributeNames[currentNode[0]], links);
			}
		}

	}

	/**
	 * Works on a copy from the caller, so removing the parent does not alter the live list.
	 * contains and remove compare int[] by identity, which only matches because the same array
	 * instances are passed through. For example, 4 other parents and dim 2 give C(4,2)=6 sets.
	 */
	private List<int[][]> iterConditions(int[] parent, int dim, List<int[]> allParents) {
		if (allParents.contains(parent)) {
			allParents.remove(parent); // Removed the main parent
		}
		int[][] domain = new int[allParents.size()][];
		domain = allParents.toArray(domain);
		List<int[][]> combination = Combinations.combinations(domain, dim); // All possible combinations for removing
																			// same
																			// parent conditions
		return combination;
	}

	/**
	 * Sorts the parents based on statistics
	 * 
	 * @param parentsStatisticMap - {@link Map} of {all the parents,stats}
	 * @return sortedParents - {@link List} sorted parents based on stats
	 */
	private List<int[]> sortParents(final Map<int[], Double> parentsStatisticMap) {
		return parentsStatisticMap.entrySet().stream() // Sorted based on Statistic values
				.sorted((val1, val2) -> Double.compare(Math.abs(val2.getValue()), Math.abs(val1.getValue())))
				.map(x -> x.getKey()).collect(Collectors.toList());
	}

	/////////////////////////////////////////////////////////////////////////////////////////

	private void setSelectedVariables(List<Integer> selectedVariables) throws ZMLException {

		this.selectedVariables = new ArrayList<Integer>();
		if (selectedVariables == null) {
			IntStream.range(0, this.attributes)
					.forEach(selectedVariable -> this.selectedVariables.add(selectedVariable));
		} else {
			for (int eachSelectedVariable = 0; eachSelectedVariable < selectedVariables.size(); eachSelectedVariable++) {
				int selectedVariable = selectedVariables.get(eachSelectedVariable);
				if (selectedVariable < 0 || selectedVariable >= this.attributes) {
					throw new ZMLException(4000, "Selected attributes must lie between 0 and attributes - 1 !");
				}
				this.selectedVariables.add(selectedVariable);
			}
		}
	}

	/**
	 * Getter for the Selected Variables
	 * 
	 * @return {@link List} - containing selected variables for MCIAlgorithm
	 */
	public List<Integer> getSelectedVariables() {
		return this.selectedVariables;
	}

	public int getN() {
		return this.attributes;
	}

	/**
	 * Holds only variables that got at least one link passing MCI in the last run. It is filled
	 * before cycle filtering, so it can hold links that runMCI left out of its result.
	 */
	public Map<String, List<SignificantLinks>> getSignificantLinks() {
		return this.significantLinks;
	}

	/**
	 * 
	 * @param childParentLinks can be null
	 */
	public PCMCI setChildParentLinks(ChildParentLinks childParentLinks) {
		this.childParentLinks = childParentLinks;
		return this;
	}

	public ChildParentLinks getChildParentLinks() {
		// Returns the builder that makes candidate links. It is null until set here or until
		// runPCMCI installs a default one.
		return childParentLinks;
	}

}
