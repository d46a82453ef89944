/*
 * Groups rows of string-valued features into clusters by repeatedly setting each centroid to the
 * per-feature mode of its members and reassigning every row to the centroid with the smallest
 * dissimilarity. getClusters validates the input and, when no count is given, picks one by pruning
 * unique rows that lie within a small binary distance of another. It then seeds centroids from the
 * most frequent unique rows and alternates getUpdatedCentroid and assignPointsToCluster until no
 * assignment changes and no empty cluster was reseeded. performanceMetrics then stores purity
 * figures in the returned OptKModesResult.
 */
package zml.lib.clustering.optKmodes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.measures.similarity.TextAnalytics;
import zml.lib.measures.similarity.TextAnalytics.Measure;
import zml.lib.utils.common.DecimalFormatUtils;

public class OptKModes {

	/**
	 * Share of features that may differ for two unique rows to count as near during automatic
	 * count selection; the limit is rounded up, so 20 features allow 1 mismatch and 21 allow
	 * ceil(1.05) = 2.
	 */
	protected static final double DISSIMILARITY_THRESHOLD = 0.05;

	/**
	 * Chooses the distance branch in assignPointsToCluster; automatic count selection always uses
	 * the binary count, whatever is chosen here.
	 */
	public static enum DissimilarityMeasure {
		BINARY, GLOBAL_FREQUENCY, RELATIVE_FREQUENCY, JARO_WINKLER, LEVENSHTEIN, JACCARD
	}

	/**
	 * Every row must have data[0].length features. A given clustersCount fixes k; otherwise k
	 * comes from pruning, which stops once minimumClusterCount keys remain, and is capped by
	 * maxClusters when that is given.
	 */
	public OptKModesResult getClusters(String[][] data, Integer clustersCount, Integer minimumClusterCount,
			Integer maxClusters, DissimilarityMeasure dissimilarityMeasure) throws ZMLException {

		// checking if data is null and if length is 0
		if (data == null)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"Input data cannot be null");
		if (data.length == 0)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
					"Input data cannot be empty");

		// checking if clusterCount is not empty and greater than 1
		if ((clustersCount != null) && (clustersCount <= 1))
			throw new ZMLException(2600, "clustersCount  must be positive and must be at least 2!");

		// assiging default value to minimumClusterCount as 2 if it is null
		if (minimumClusterCount == null)
			minimumClusterCount = 2;
		if (dissimilarityMeasure == null)
			dissimilarityMeasure = DissimilarityMeasure.JARO_WINKLER;
		
		// if clustersCount not null then check if number of unique values are greater
		// than clussterCount
		if (clustersCount != null) {
			HashSet<String> uniqueSet = new HashSet<>();
			for (String[] row : data) {
				uniqueSet.add(Arrays.toString(row));
			}
			int uniqueValuesSize = uniqueSet.size();
			// Example: k = 4 with only three distinct rows is rejected with "Possible Clusters:
			// 3".
			if (clustersCount > uniqueValuesSize) {
				throw new ZMLException(2318, "Possible Clusters: " + uniqueValuesSize
						+ ", No of Clusters should be less than or equal to " + uniqueValuesSize);
			}
		}

		ArrayList<CategoricalCluster> categoricalClusters = new ArrayList<>();
		ArrayList<String> listOfCentroids = new ArrayList<>();

		// assigning features count and population count
		int features = data[0].length;
		int population = data.length;

		// transposing the data and map and sorting the element based on their
		// occurrence
		String[][] dataMatrixPerFeature = transpose(data);
		// Rows are joined with commas into keys; each key maps back to its first row, since
		// splitting it again would drop trailing empty values and break values containing commas.
		Map<String, String[]> rowOfKey = new HashMap<>();
		for (String[] row : data) {
			rowOfKey.putIfAbsent(String.join(",", row), row);
		}
		Map<String, Long> occurrences = Arrays.stream(data).map(row -> String.join(",", row))
				.collect(Collectors.groupingBy(Function.identity(), Collectors.counting()));
		// Orders keys by descending count; tied keys keep the HashMap iteration order of
		// occurrences, not the input order, and the LinkedHashMap preserves the sorted order.
		Map<String, Long> sortedMap = occurrences.entrySet().stream()
				.sorted(Entry.<String, Long>comparingByValue().reversed())
				.collect(Collectors.toMap(Entry::getKey, Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new));

		// assigning value in copy variable so that we have original dataset
		Map<String, Long> copyOfSortedMap = new HashMap<>(sortedMap);

		Set<String> keys = sortedMap.keySet();
		boolean automatedK = false;

		if (clustersCount == null) {
			automatedK = true;
		}

		int automatedClusterCount = 0;

		// this block of code is to find a optimal cluster count
		if (clustersCount == null) {
			if (features != 1) {

				List<String> keyList = new ArrayList<>();
				keyList.addAll(keys);
				// Example: 30 features give ceil(1.5) = 2, so a unique row within 2 mismatches of
				// another remaining unique row is pruned.
				double threshold = Math.ceil(DISSIMILARITY_THRESHOLD * features);
				ArrayList<String> updatedKeyList = null;

				// Walks the fixed keyList from least to most frequent, so rarer rows are pruned
				// first; each pass re-reads sortedMap, so keys already pruned are no longer
				// compared.
				for (int eachKey = keyList.size() - 1; eachKey >= 0; eachKey--) {
					String[] eachUniqueCombination = rowOfKey.get(keyList.get(eachKey));
					int matchedCount = 0;
					updatedKeyList = new ArrayList<>();

					updatedKeyList.addAll(sortedMap.keySet());
					for (int eachValue = 0; eachValue < updatedKeyList.size(); eachValue++) {
						// Skips the key itself; keys that differ only in letter case are skipped
						// too, so they never count as a match for each other.
						if (!keyList.get(eachKey).equalsIgnoreCase(updatedKeyList.get(eachValue))) {

							double score = getBinaryDissimilarityMeasure(eachUniqueCombination,
									rowOfKey.get(updatedKeyList.get(eachValue)));

							if (score <= threshold) {
								matchedCount++;
							}
						}

					}

					// Any near neighbour prunes this key, but once sortedMap is down to
					// minimumClusterCount keys the next near key ends pruning altogether.
					if (matchedCount > 0) {
						if (sortedMap.size() <= minimumClusterCount) {
							break;
						}
						sortedMap.remove(keyList.get(eachKey));
					}

				}

				// This uncapped count is what setOptimalClusterCount reports later, so it can
				// exceed the number of clusters actually built.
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

			else {
				// With a single feature every distinct value becomes a cluster, and maxClusters is
				// not applied.
				automatedClusterCount = sortedMap.size();
				clustersCount = automatedClusterCount;
			}

		}
		int clusterCount = 0;

		List<String> possibleCentroids = new ArrayList<>();
		// possibleCentroids holds every unique row, including the pruned ones, in the copy's hash
		// order rather than by frequency; empty clusters are reseeded from it.
		possibleCentroids.addAll(copyOfSortedMap.keySet());

		// this for loop will initialize centroid based on user input and from possible
		// clusters
		for (String eachKey : sortedMap.keySet()) {
			// Seeds from the first clustersCount keys in frequency order; the clone keeps each
			// centroid array separate from the rows of data, and listOfCentroids records the keys
			// so reseeding skips them.
			CategoricalCluster categoricalCluster = new CategoricalCluster(rowOfKey.get(eachKey).clone());
			listOfCentroids.add(eachKey);
			categoricalCluster.setIndex(new HashSet<>());
			categoricalClusters.add(categoricalCluster);
			clusterCount++;
			if (clusterCount >= clustersCount) {
				break;
			}
		}

		// assigning each data to a cluster
		int[] assignments = new int[population];
		// assignments starts all zero, so the change count from this first pass, which is
		// discarded, is measured against cluster 0; the pass also fills each seed cluster's index
		// set.
		assignPointsToCluster(data, dataMatrixPerFeature, categoricalClusters, assignments, dissimilarityMeasure);
		OptKModesResult results = null;

		// Convergence returns from inside the loop; the code after it runs only if
		// Integer.MAX_VALUE iterations pass without converging.
		for (int eachIteration = 0; eachIteration < Integer.MAX_VALUE; eachIteration++) {
			// index restarts at clusterCount each iteration and is shared by every empty cluster
			// in the pass, so each reseed search continues where the previous one stopped.
			int index = clusterCount;
			ArrayList<CategoricalCluster> newClusters = new ArrayList<>();
			boolean emptyCluster = false;
			for (CategoricalCluster eachCluster : categoricalClusters) {
				String[] newCentroid = null;
				String centroid = null;
				// An empty cluster takes the next unused unique row; if none is left, newCentroid
				// stays null and the cluster is dropped, which shifts the positions of the
				// clusters after it.
				if (eachCluster.getIndex().isEmpty() && index < possibleCentroids.size()) {
					boolean contains = true;
					while (contains) {
						centroid = possibleCentroids.get(index);
						if (!listOfCentroids.contains(centroid)) {
							contains = false;
						}
						index++;
						if (index >= possibleCentroids.size()) {
							break;
						}
					}

					if (!contains) {

						newCentroid = rowOfKey.get(centroid).clone();
						listOfCentroids.add(centroid);
						emptyCluster = true;
					}

				} else if (!eachCluster.getIndex().isEmpty()) {
					newCentroid = getUpdatedCentroid(eachCluster, data);
				}

				if (newCentroid != null)
					newClusters.add(new CategoricalCluster(newCentroid).setIndex(new HashSet<>()));

			}

			// The fresh clusters start with empty index sets; changes are counted by list
			// position, so rows shifted by a dropped cluster also count as changes.
			int changes = assignPointsToCluster(data, dataMatrixPerFeature, newClusters, assignments,
					dissimilarityMeasure);
			categoricalClusters = newClusters;

			if (changes == 0 && !emptyCluster) {

				results = new OptKModesResult().setCategoricalCluster(categoricalClusters)
						.setClusterWrtDataIndex(assignments);
				performanceMetrics(data, categoricalClusters, results);

				if (automatedK) {
					results.setOptimalClusterCount(automatedClusterCount);
				}

				return results;
			}
		}

		results = new OptKModesResult().setCategoricalCluster(categoricalClusters).setClusterWrtDataIndex(assignments);
		performanceMetrics(data, categoricalClusters, results);
		if (automatedK) {
			results.setOptimalClusterCount(automatedClusterCount);
		}
		return results;
	}

	// this method will take transpose of data so that your each row is feature and
	// each column is data points
	public static String[][] transpose(String[][] matrix) {
		int rows = matrix.length;
		int cols = matrix[0].length;
		String[][] transposed = new String[cols][rows];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				transposed[j][i] = matrix[i][j];
			}
		}
		return transposed;
	}

	/**
	 * For each row, keeps the first cluster in list order with the strictly smallest distance,
	 * adds the row to that cluster's index set, records its position and counts the rows that
	 * moved. Index sets are never cleared here, so callers must pass clusters with fresh sets.
	 */
	protected int assignPointsToCluster(String[][] dataMatrixPerData, String[][] dataMatrixPerFeature,
			ArrayList<CategoricalCluster> categoricalClusters, int[] assignment, DissimilarityMeasure measure)
			throws InputDataException {
		int alterations = 0;

		for (int eachPoint = 0; eachPoint < dataMatrixPerData.length; eachPoint++) {

			double min = Double.MAX_VALUE;
			int minIndex = 0;
			int index = 0;
			for (CategoricalCluster eachCluster : categoricalClusters) {
				double distance = 0.0;

				switch (measure) {
				case BINARY:
					distance = getBinaryDissimilarityMeasure(dataMatrixPerData[eachPoint], eachCluster.getCentroid());
					break;

				case GLOBAL_FREQUENCY:

					List<HashMap<String, Integer>> globalFrequency = getGlobalFrequencyOfCategories(dataMatrixPerFeature);
					// Called with the centroid first, but the formula is symmetric in its two
					// rows, so the argument order does not change the distance.
					distance = getGlobalFrequencyDissimilarityMeasure(eachCluster.getCentroid(),
							dataMatrixPerData[eachPoint], globalFrequency);
					break;

				case RELATIVE_FREQUENCY:
					// Reads the cluster's index set while this same pass is still filling it, so
					// rows checked earlier see fewer members.
					distance = getRelativeFrequencyDissimilarityMeasure(eachCluster, dataMatrixPerData[eachPoint],
							dataMatrixPerData);
					break;

				case JARO_WINKLER:
					distance = getJaroWinklerDissimilarity(dataMatrixPerData[eachPoint], eachCluster.getCentroid(),
							new TextAnalytics());
					break;
					
				case LEVENSHTEIN:
					distance = getLevenshteinDissimilarity(dataMatrixPerData[eachPoint], eachCluster.getCentroid(),
					new TextAnalytics());
					break;
					
				case JACCARD:
					distance = getJaccardDissimilarity(dataMatrixPerData[eachPoint], eachCluster.getCentroid(),
							new TextAnalytics());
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

			if (minIndex != assignment[eachPoint]) {
				alterations++;
			}

			CategoricalCluster categoricalCluster = categoricalClusters.get(minIndex);
			categoricalCluster.getIndex().add(eachPoint);
			assignment[eachPoint] = minIndex;
		}

		return alterations;
	}

	/**
	 * Each centroid value is the most common value of that feature among the cluster's rows, e.g.
	 * a, b, a gives a; on a tie, Collections.max keeps whichever tied entry the HashMap yields
	 * first. The index set must not be empty, or Collections.max throws.
	 */
	protected String[] getUpdatedCentroid(CategoricalCluster categoricalCluster, String[][] dataMatrix) {
		int feature = dataMatrix[0].length;
		HashSet<Integer> indices = categoricalCluster.getIndex();
		String[] newCentroid = new String[feature];
		ArrayList<String> values = null;
		for (int eachFeature = 0; eachFeature < feature; eachFeature++) {
			values = new ArrayList<>();
			for (Integer eachIndex : indices) {
				values.add(dataMatrix[eachIndex][eachFeature]);
			}
			Map<String, Long> occurrences = values.stream()
					.collect(Collectors.groupingBy(w -> w, Collectors.counting()));
			newCentroid[eachFeature] = Collections.max(occurrences.entrySet(), Entry.comparingByValue()).getKey();
		}
		return newCentroid;
	}

	// dissimilarity measures

	/**
	 * @param data     single dimensional string array
	 * @param centroid single dimensional string array
	 * @return number of features whose values differ
	 */
	public static int getBinaryDissimilarityMeasure(String[] data, String[] centroid) {
		int score = 0;
		for (int eachData = 0; eachData < data.length; eachData++) {
			if (!data[eachData].equals(centroid[eachData])) {
				score++;
			}

		}
		return score;
	}

	/**
	 * For each differing feature adds (fD + fC) / (fD * fC), where f is the value's count across
	 * all rows; counts 2 and 3 add 5/6 ≈ 0.83, so rare values sit further apart. Centroid values
	 * always come from the data, so both lookups find a count.
	 */
	private double getGlobalFrequencyDissimilarityMeasure(String[] data, String[] centroid,
			List<HashMap<String, Integer>> globalFrequency) {
		double score = 0;
		int frequencyD = 0;
		int frequencyC = 0;

		for (int eachData = 0; eachData < data.length; eachData++) {
			HashMap<String, Integer> frequencyMap = globalFrequency.get(eachData);
			if (!data[eachData].equals(centroid[eachData])) {

				frequencyD = frequencyMap.get(data[eachData]);
				frequencyC = frequencyMap.get(centroid[eachData]);
				score = score + (frequencyD + frequencyC) / Double.valueOf(frequencyD * frequencyC);
			}
		}

		return score;
	}

	/**
	 * Adds 1 for each feature that differs from the centroid; on a match it adds 1 minus the share
	 * of members holding that value, e.g. 3 of 4 adds 0.25. With no members yet the centroid value
	 * stands alone, so a match adds 0.
	 */
	private double getRelativeFrequencyDissimilarityMeasure(CategoricalCluster categoricalCluster, String[] data,
			String[][] dataMatrix) {
		double score = 0;

		int frequency = 0;

		for (int eachFeature = 0; eachFeature < data.length; eachFeature++) {
			ArrayList<String> listOfValues = new ArrayList<>();
			for (Integer eachValue : categoricalCluster.getIndex()) {
				listOfValues.add(dataMatrix[eachValue][eachFeature]);
			}
			if (listOfValues.isEmpty()) {
				listOfValues.add(categoricalCluster.getCentroid()[eachFeature]);
			}

			frequency = Collections.frequency(listOfValues, data[eachFeature]);
			if (data[eachFeature].equals(categoricalCluster.getCentroid()[eachFeature])) {
				score += (1 - (frequency / Double.valueOf(listOfValues.size())));
			} else {
				score += 1;
			}

		}

		return score;
	}

	/**
	 * Sums, over all features, 1 minus the Jaro-Winkler similarity from TextAnalytics.
	 */
	private double getJaroWinklerDissimilarity(String[] data, String[] centroid, TextAnalytics textAnalytics)
			throws InputDataException {
		double score = 0;

		Measure measure = Measure.JARO_WINKLER_SIMILARITY;

		for (int eachFeature = 0; eachFeature < data.length; eachFeature++) {
			score += (1
					- textAnalytics.textSimilarityScore(data[eachFeature], centroid[eachFeature], measure));

		}

		return score;
	}
	
/**
 * Sums the per-feature Levenshtein score from TextAnalytics scaled by the longer value's length,
 * so a long value and a short one with the same edit score contribute different amounts.
 */
private double getLevenshteinDissimilarity(String[] data, String[] centroid, TextAnalytics textAnalytics)
	throws InputDataException {
	double score = 0;
	Measure measure = Measure.LEVENSHTEIN_DISTANCE;
	
		for (int eachFeature = 0; eachFeature < data.length; eachFeature++) {
			// Divides by the longer string length; two empty strings score 0.
			score += (textAnalytics.textSimilarityScore(data[eachFeature], centroid[eachFeature], measure)
					/ Math.max(1, Math.max(data[eachFeature].length(), centroid[eachFeature].length())));
		}
		return score;
	}

/**
 * Same shape as getJaroWinklerDissimilarity, using Jaccard similarity for each feature.
 */
private double getJaccardDissimilarity(String[] data, String[] centroid, TextAnalytics textAnalytics)
		throws InputDataException {
	double score = 0;
	
	Measure measure = Measure.JACCARD_SIMILARITY;
	
		for (int eachFeature = 0; eachFeature < data.length; eachFeature++) {
			score += (1
					- textAnalytics.textSimilarityScore(data[eachFeature], centroid[eachFeature], measure));

		}
		return score;	
		
	}

private List<HashMap<String, Integer>> getGlobalFrequencyOfCategories(String[][] dataMatrixPerFeature) {
	List<HashMap<String, Integer>> globalFrequency = new ArrayList<>();
	for (int eachFeature = 0; eachFeature < dataMatrixPerFeature.length; eachFeature++) {
		HashSet<String> levels = new HashSet<>(Arrays.asList(dataMatrixPerFeature[eachFeature]));

		HashMap<String, Integer> frequencyMap = new HashMap<>();
		for (String eachLevel : levels) {
			frequencyMap.put(eachLevel, Collections.frequency(Arrays.asList(dataMatrixPerFeature[eachFeature]), eachLevel));
		}

		globalFrequency.add(frequencyMap);
	}
	return globalFrequency;
}


/**
 * Per-cluster purity is the count of the most common full row (values joined with commas) divided
 * by the cluster size, times 100; overall purity sums those counts over all rows. Example: 3
 * identical rows among 5 give 60.0. Every cluster must have members, or Collections.max throws.
 */
public void performanceMetrics(String[][] datapoints, ArrayList<CategoricalCluster> clusters,
		OptKModesResult results) {

	//calculating purity as the share of the most frequent row in each cluster
	double purity = 0.0;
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
		maxEntry = Collections.max(occurrences.entrySet(), Entry.comparingByValue()).getValue();
		purity += maxEntry;
		purityPercentagePerCluster[clusterCount++] = DecimalFormatUtils
				.twoDecimalFormat(maxEntry / Double.valueOf(values.size()) * 100);
	}
	
	// storring purity per cluster in zml result
	results.setPurityPerCluster(purityPercentagePerCluster);
	
	//calculating overall purity and storring it in result
	purity = purity / datapoints.length * 100;
	results.setPurity(DecimalFormatUtils.twoDecimalFormat(purity));
}

}
