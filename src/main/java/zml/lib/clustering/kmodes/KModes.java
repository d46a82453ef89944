package zml.lib.clustering.kmodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.measures.similarity.TextAnalytics;
import zml.lib.utils.common.DecimalFormatUtils;

public class KModes {

	public enum DissimilarityMeasure {
		BINARY, GLOBAL_FREQUENCY, RELATIVE_FREQUENCY, JARO_WINKLER, LEVENSHTEIN, JACCARD
	}

	public KModesResult getCluster(String[][] data, DissimilarityMeasure dissimilarityMeasure, Integer clustersCount,
			Integer minimumClusterCount, Integer maxClusters) throws ZMLException {
		// Checking input data is whether valid or not
		if (data == null) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"Input data cannot be null");
		}

		// Checking whether data contains some values or not
		if (data.length == 0) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"Input data cannot be empty");
		}

		// If clusterCount not passed, then desired cluster count is automatically
		// determined by algorithm
		if (clustersCount != null) {
			if (clustersCount <= 1) {
				throw new ZMLException(2600, "clustersCount  must be positive and must be at least 2!");
			}
		}

		// Defaulting minimum cluster count to zero
		if (minimumClusterCount == null) {
			minimumClusterCount = 0;
		}

		// If user doesn't specify, Jaro Winkler dissimilarity measure is used by
		// default
		if (dissimilarityMeasure == null) {
			dissimilarityMeasure = DissimilarityMeasure.JARO_WINKLER;
		}

		// HashSet is used to remove duplicates values and return only unique levels in
		// given input {data}
		HashSet<String> uniqueValues = Arrays.stream(data).flatMap(Arrays::stream)
				.collect(Collectors.toCollection(HashSet::new));

		// Input cluster no is should be less than or equal to unique features levels
		if (clustersCount != null) {
			if (clustersCount > uniqueValues.size()) {
				throw new ZMLException(2601, "Possible Clusters: " + uniqueValues.size() + ", No of clusters should be less than or equal to "
								+ uniqueValues.size(), null);
			}
		}

		ArrayList<CategoricalCluster> categoricalClusters = new ArrayList<>();
		ArrayList<List<String>> listOfCentroids = new ArrayList<>();

		int features = data[0].length;
		int population = data.length;
		
		// Transposing data matrix for convenience while performing feature specific
		// method (Global Frequency)
		String[][] dataMatrixPerFeature = new String[features][population];
		for (int eachFeature = 0; eachFeature < features; eachFeature++) {
			for (int eachData = 0; eachData < population; eachData++) {
				dataMatrixPerFeature[eachFeature][eachData] = data[eachData][eachFeature];
			}

		}

		// Counting occurrences of each data row
		Map<List<String>, Long> occurrences = Arrays.stream(data).map(Arrays::asList)
				.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));

		// Sorting unique data rows by occurrence, most frequent first
		Map<List<String>, Long> sortedMap = occurrences.entrySet().stream()
				.sorted(Map.Entry.<List<String>, Long>comparingByValue().reversed())
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));

		// Copy of all unique data rows, used as candidate centroids
		Map<List<String>, Long> copyOfSortedMap = new HashMap<>(sortedMap);

		// Extracting centroids from unique data rows
		Set<List<String>> keys = sortedMap.keySet();

		// Checking whether clusterCount is specified our not
		boolean automatedK = false;
		if (clustersCount == null) {
			automatedK = true;
		}

		// Parameters for automated K
		int automatedClusterCount = 0;
		// Automatic K treats two distinct rows as near duplicates when their binary dissimilarity
		// is at most ceil(0.05 * features); with 20 features that is 1 mismatch, with 21 it is 2.
		double DISSIMILARITY_THRESHOLD = 0.05;

		if (clustersCount == null) {
			// Converting key sets to list, for computational convenience
			List<List<String>> keyList = new ArrayList<>();
			keyList.addAll(keys);

			// Computing DISSIMILARITY_THRESHOLD for each feature wise
			double threshold = Math.ceil(DISSIMILARITY_THRESHOLD * features);

			double score = 0;
			ArrayList<List<String>> updatedKeyList = new ArrayList<>();
			int matchedCount = 0;
			// Walks the frequency-sorted rows from least to most frequent, so rare rows that have
			// a close neighbour still in the map are dropped first and frequent rows survive as
			// centroids.
			for (int eachKey = keyList.size() - 1; eachKey >= 0; eachKey--) {
				String[] eachUniqueCombination = keyList.get(eachKey).toArray(new String[0]);
				matchedCount = 0;
				updatedKeyList = new ArrayList<>();
				// Snapshot of the rows still kept, so a row is only compared against survivors,
				// not against rows already removed in earlier passes.
				updatedKeyList.addAll(sortedMap.keySet());
				for (int eachValue = 0; eachValue < updatedKeyList.size(); eachValue++) {
					if (!keyList.get(eachKey).equals(updatedKeyList.get(eachValue))) {
						score = getBinaryDissimilarityMeasure(eachUniqueCombination,
								updatedKeyList.get(eachValue).toArray(new String[0]));
						if (score <= threshold) {
							matchedCount++;
						}
					}
				}
				if (matchedCount > 0) {
					// Keeping at least minimumClusterCount candidate centroids
					if (sortedMap.size() > minimumClusterCount) {
						sortedMap.remove(keyList.get(eachKey));
					}
				}
			}
			// The surviving rows define the automatic count, capped by maxClusters when given; the
			// uncapped value is what the result reports as the optimal count.
			automatedClusterCount = sortedMap.size();
			if (maxClusters != null) {
				if (automatedClusterCount <= maxClusters) {
					clustersCount = automatedClusterCount;
				} else {
					clustersCount = maxClusters;
				}
			} else {
				clustersCount = automatedClusterCount;
			}

		}

		// Initialization using unique Data Points Method
		int clusterCount = 0;
		List<List<String>> possibleCentroids = new ArrayList<>();
		// Candidate list for replacing empty clusters; it comes from a HashMap copy, so its order
		// is not the frequency order of sortedMap.
		possibleCentroids.addAll(copyOfSortedMap.keySet());
		// Seeds centroids with the most frequent remaining rows, stopping at clustersCount; fewer
		// clusters are created when fewer rows remain.
		for (List<String> eachKey : sortedMap.keySet()) {
			CategoricalCluster categoricalCluster = new CategoricalCluster(eachKey.toArray(new String[0]));
			listOfCentroids.add(eachKey);
			categoricalCluster.setIndex(new HashSet<Integer>());
			categoricalClusters.add(categoricalCluster);
			clusterCount++;
			if (clusterCount >= clustersCount) {
				break;
			}

		}

		// Initially all data belongs to cluster number 0.
		int[] assignments = new int[population];

		// Assigning all the points to their nearby centroids
		assignPointsToCluster(data, dataMatrixPerFeature, categoricalClusters, assignments, dissimilarityMeasure);

		KModesResult results = null;
		int index = 0;
		ArrayList<CategoricalCluster> newClusters = new ArrayList<>();
		String[] newCentroid = null;
		List<String> centroid = null;
		boolean emptyCluster = false;
		boolean contains = true;

		// Runs until a pass changes no assignment and reseeds no empty cluster; the loop is
		// effectively unbounded.
		for (int eachIteration = 0; eachIteration < Integer.MAX_VALUE; eachIteration++) {
			// Candidates before clusterCount are skipped here, and listOfCentroids also excludes
			// any row already used as a centroid, so each candidate reseeds at most one cluster.
			index = clusterCount;
			newClusters = new ArrayList<>();
			emptyCluster = false;
			contains = true;

			for (CategoricalCluster eachCluster : categoricalClusters) {
				newCentroid = null;
				centroid = null;
				// A cluster with no members cannot produce a mode, so it is reseeded from an
				// unused candidate row; if none is left it keeps its old centroid.
				if (eachCluster.getIndex().isEmpty()) {
					contains = true;
					while (contains && index < possibleCentroids.size()) {
						centroid = possibleCentroids.get(index);

						// Check candidate centroid already exists in the predefined centroid
						// list, if yes then try the next candidate
						if (!listOfCentroids.contains(centroid)) {
							contains = false;
						} else {
							index++;
						}
					}
					if (contains) {
						// No unused candidate left, keep the current centroid
						newCentroid = eachCluster.getCentroid();
					} else {
						newCentroid = centroid.toArray(new String[0]);
						listOfCentroids.add(centroid);
						// A reseed forces another iteration even when no point changed cluster,
						// since the new centroid has not yet attracted members.
						emptyCluster = true;
						index++;
					}
				} else {
					newCentroid = getUpdatedCentroid(eachCluster, data);

				}
				if (newCentroid != null) {
					newClusters.add(new CategoricalCluster(newCentroid).setIndex(new HashSet<Integer>()));
				}
			}
			// Assigning all the points to their nearby centroids
			int changes = assignPointsToCluster(data, dataMatrixPerFeature, newClusters, assignments,
					dissimilarityMeasure);
			// New clusters start with empty member sets filled by the assignment above, so members
			// never carry over between iterations.
			categoricalClusters = newClusters;
			if (changes == 0 && emptyCluster == false) {
				results = new KModesResult().setCategoricalCluster(categoricalClusters)
						.setOptimalClusterCount(clustersCount).setClusterWrtDataIndex(assignments);
				performanceMetrics(data, categoricalClusters, results);
				if (automatedK) {
					results.setOptimalClusterCount(automatedClusterCount);
				}
				return results;
			}
		}

		results = new KModesResult().setCategoricalCluster(categoricalClusters).setOptimalClusterCount(clustersCount)
				.setClusterWrtDataIndex(assignments);
		performanceMetrics(data, categoricalClusters, results);
		if (automatedK) {
			results.setOptimalClusterCount(automatedClusterCount);
		}
		return results;
	}

	/**
	 * Builds the mode per feature from the cluster's member rows. Values are sorted first, but the
	 * max is taken over a HashMap's entries, so ties between equally common values are not broken
	 * alphabetically. An empty cluster makes Collections.max throw, so callers only pass clusters
	 * with members.
	 */
	protected String[] getUpdatedCentroid(CategoricalCluster categoricalCluster, String[][] dataMatrix) {
		int feature = dataMatrix[0].length;
		HashSet<Integer> indicies = categoricalCluster.getIndex();
		String[] newCentroid = new String[feature];
		for (int eachFeature = 0; eachFeature < feature; eachFeature++) {
			ArrayList<String> values = new ArrayList<>();
			for (Integer eachIndex : indicies) {
				values.add(dataMatrix[eachIndex][eachFeature]);
			}
			Collections.sort(values);
			Map<String, Long> occurrences = values.stream()
					.collect(Collectors.groupingBy(w -> w, Collectors.counting()));
			newCentroid[eachFeature] = Collections.max(occurrences.entrySet(), Map.Entry.comparingByValue()).getKey();
		}

		return newCentroid;
	}

	protected int assignPointsToCluster(String[][] dataMatrixPerData, String[][] dataMatrixPerFeature,
			ArrayList<CategoricalCluster> categoricalClusters, int[] assignment, DissimilarityMeasure measure)
			throws InputDataException {
		double min = 0.0;
		double distance = 0.0;
		int alterations = 0;
		int minIndex = 0;
		int index = 0;
		TextAnalytics textAnalytics = new TextAnalytics();

		for (int eachPoint = 0; eachPoint < dataMatrixPerData.length; eachPoint++) {
			// On equal distances the earlier cluster wins because only a strictly smaller distance
			// replaces the minimum.
			min = Double.MAX_VALUE;
			minIndex = 0;
			index = 0;

			for (CategoricalCluster eachCluster : categoricalClusters) {
				distance = 0;

				switch (measure) {
				case BINARY:
					distance = getBinaryDissimilarityMeasure(dataMatrixPerData[eachPoint], eachCluster.getCentroid());
					break;
				// Frequencies are recomputed for every point and cluster pair although they depend
				// only on the data.
				case GLOBAL_FREQUENCY:
					List<HashMap<String, Integer>> globalFrequency = getGlobalFrequencyOfCategories(
							dataMatrixPerFeature);
					distance = getGlobalFrequencyDissimilaryMeasure(eachCluster.getCentroid(),
							dataMatrixPerData[eachPoint], globalFrequency);
					break;
				case RELATIVE_FREQUENCY:
					distance = getRelativeFrequencyDissimilarityMeasure(eachCluster, dataMatrixPerData[eachPoint],
							dataMatrixPerData);
					break;
				case JARO_WINKLER:
					distance = getJaroWinklerDissimilarity(dataMatrixPerData[eachPoint], eachCluster.getCentroid(),
							textAnalytics);
					break;
				case LEVENSHTEIN:
					distance = getLevenshteinDissimilarity(dataMatrixPerData[eachPoint], eachCluster.getCentroid(),
							textAnalytics);
					break;
				case JACCARD:
					distance = getJaccardDissimilarity(dataMatrixPerData[eachPoint], eachCluster.getCentroid(),
							textAnalytics);
					break;
				default:
					break;
				}

				if (distance < min) {
					min = distance;
					minIndex = index;
				}

				index++;
			}

			// Counting points whose assignment changed
			if (minIndex != assignment[eachPoint]) {
				alterations++;
			}

			CategoricalCluster categoricalCluster = categoricalClusters.get(minIndex);
			categoricalCluster.getIndex().add(eachPoint);
			assignment[eachPoint] = minIndex;

		}

		return alterations;
	}

	// Binary Dissimilarity Measure between two data points containing different
	// attributes
	public static int getBinaryDissimilarityMeasure(String[] data, String[] centroid) {
		int score = 0;

		for (int eachData = 0; eachData < data.length; eachData++) {
			if (!data[eachData].equals(centroid[eachData])) {
				score++;
			}
		}

		return score;
	}

	// Global Frequency Dissimilarity measure between two data points containing
	// different attributes
	private double getGlobalFrequencyDissimilaryMeasure(String[] data, String[] centroid,
			List<HashMap<String, Integer>> globalFrequency) {
		double score = 0;
		int frequencyD = 0;
		int frequencyC = 0;
		HashMap<String, Integer> frequencyMap = null;

		for (int eachData = 0; eachData < data.length; eachData++) {
			frequencyMap = globalFrequency.get(eachData);
			if (!data[eachData].equals(centroid[eachData])) {
				frequencyD = frequencyMap.get(data[eachData]);
				frequencyC = frequencyMap.get(centroid[eachData]);
				// Each mismatch costs (fD + fC) / (fD * fC), so mismatches between rare values
				// cost more: frequencies 1 and 4 give 5/4 = 1.25, while 10 and 10 give 0.2. Both
				// values must occur in the data, or the lookup fails to unbox.
				score += ((double) (frequencyD + frequencyC) / (frequencyD * frequencyC));
			}
		}

		return score;
	}

	// Relative Frequency Dissimilarity Measure between two data points containing
	// different attributes
	private double getRelativeFrequencyDissimilarityMeasure(CategoricalCluster categoricalCluster, String[] data,
			String[][] dataMatrix) {
		double score = 0;
		int frequency = 0;

		for (int eachFeature = 0; eachFeature < data.length; eachFeature++) {
			ArrayList<String> listOfValues = new ArrayList<>();
			for (Integer eachValue : categoricalCluster.getIndex()) {
				listOfValues.add(dataMatrix[eachValue][eachFeature]);
			}

			// Assume if no Data points attached to particular cluster, then to prevent
			// undefined mathematical expression induced due to 0/0 - centroid feature is
			// added to empty list
			if (listOfValues.isEmpty()) {
				listOfValues.add(categoricalCluster.getCentroid()[eachFeature]);
			}

			frequency = Collections.frequency(listOfValues, data[eachFeature]);

			// Defined to include existing dissimilarity measure within updated method
			if (data[eachFeature].equals(categoricalCluster.getCentroid()[eachFeature])) {
				// A matching feature scores 1 minus the share of members holding that value; if 3
				// of 4 members match, it adds 0.25. A mismatch always adds the full 1.
				score += (1 - (double) frequency / listOfValues.size());
			} else {
				score += 1;

			}

		}

		return score;
	}

	// Dissimilarity Measure using Jaro Winkler between two data points containing
	// different attributes
	private double getJaroWinklerDissimilarity(String[] data, String[] centroid, TextAnalytics textAnalytics)
			throws InputDataException {
		double score = 0;
		TextAnalytics.Measure measure = TextAnalytics.Measure.JARO_WINKLER_SIMILARITY;

		for (int eachFeature = 0; eachFeature < data.length; eachFeature++) {
			score += 1.0 - textAnalytics.textSimilarityScore(data[eachFeature], centroid[eachFeature], measure);
		}

		return score;
	}

	// Dissimilarity Measure using Levenshtein Distance between two data points
	// containing different attributes
	private double getLevenshteinDissimilarity(String[] data, String[] centroid, TextAnalytics textAnalytics)
			throws InputDataException {
		double score = 0;
		TextAnalytics.Measure measure = TextAnalytics.Measure.LEVENSHTEIN_DISTANCE;

		for (int eachFeature = 0; eachFeature < data.length; eachFeature++) {
			// The edit distance is normalised by the longer string's length, so "cat" against
			// "cart" adds 1/4; two empty strings add 0.
			score += (textAnalytics.textSimilarityScore(data[eachFeature], centroid[eachFeature], measure)
					/ Math.max(1, Math.max(data[eachFeature].length(), centroid[eachFeature].length())));
		}

		return score;
	}

	// Dissimilarity Measure using Jaccard similarity between two data points
	// containing different attributes
	private double getJaccardDissimilarity(String[] data, String[] centroid, TextAnalytics textAnalytics)
			throws InputDataException {
		double score = 0;
		TextAnalytics.Measure measure = TextAnalytics.Measure.JACCARD_SIMILARITY;

		for (int eachFeature = 0; eachFeature < data.length; eachFeature++) {
			score += 1.0 - textAnalytics.textSimilarityScore(data[eachFeature], centroid[eachFeature], measure);
		}

		return score;
	}

	// Finding global frequency of unique features levels
	private List<HashMap<String, Integer>> getGlobalFrequencyOfCategories(String[][] dataMatrixPerFeature) {
		List<HashMap<String, Integer>> globalFrequency = new ArrayList<>();

		for (int eachFeature = 0; eachFeature < dataMatrixPerFeature.length; eachFeature++) {
			HashSet<String> levels = new HashSet<String>(Arrays.asList(dataMatrixPerFeature[eachFeature]));

			HashMap<String, Integer> frequencyMap = new HashMap<>();

			for (String eachLevel : levels) {
				frequencyMap.put(eachLevel,
						Collections.frequency(Arrays.asList(dataMatrixPerFeature[eachFeature]), eachLevel));
			}
			globalFrequency.add(frequencyMap);
		}

		return globalFrequency;

	}

	/**
	 * Purity per cluster is the share of members equal to its most common full row, in percent;
	 * overall purity sums those top counts over all rows. Five members with three identical rows
	 * give 60.0. An empty cluster scores 0.
	 */
	public void performanceMetrics(String[][] datapoints, ArrayList<CategoricalCluster> clusters,
			KModesResult results) {
		double purity = 0;
		int clusterCount = 0;
		Long maxEntry = 0L;
		double[] purityPercentagePerCluster = new double[clusters.size()];
		for (CategoricalCluster eachCluster : clusters) {
			ArrayList<String> values = new ArrayList<>();
			for (Integer eachIndex : eachCluster.getIndex()) {
				values.add(String.join(",", datapoints[eachIndex]));
			}

			Map<String, Long> occurrences = values.stream()
					.collect(Collectors.groupingBy(w -> w, Collectors.counting()));
			maxEntry = values.isEmpty() ? 0L
					: Collections.max(occurrences.entrySet(), Map.Entry.comparingByValue()).getValue();
			purity += maxEntry;
			purityPercentagePerCluster[clusterCount++] = DecimalFormatUtils
					.twoDecimalFormat(values.isEmpty() ? 0 : (double) maxEntry / values.size() * 100);
		}
		results.setPurityPerCluster(purityPercentagePerCluster);
		purity = (purity / datapoints.length) * 100;
		results.setPurity(DecimalFormatUtils.twoDecimalFormat(purity));
	}
}
