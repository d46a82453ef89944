package zml.lib.clustering.constream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;
import zml.lib.statistics.BasicStatistics;
import zml.lib.utils.common.QueryType;
import zml.lib.utils.common.Utils;

/**
 * 
 * Constream model in which each record is assigned to fixed clusters through
 * the identifier in its first excluded field.
 * 
 */
public class StaticConstreamModel extends ConstreamModel {

	/**
	 * Field indices dropped from every record before similarity is computed; element 0 also names
	 * the field whose value selects the record's clusters in clusterIDMap.
	 */
	protected List<Integer> excludeFields = new ArrayList<>();
	protected Map<String, List<Long>> clusterIDMap;
	protected final double severityFactor;

	// Getters and Setters
	
	public List<Integer> getExcludeFields() {
		return excludeFields;
	}

	/**
	 * Throws NullPointerException if no threshold statistics exist yet for clusterIndex; callers
	 * check similarityThresholdMap first and report -1 instead.
	 */
	public double getSimilaritiesThreshold(long clusterIndex, double severityFactor) {
		return similarityThresholdMap.get(clusterIndex).getLowerThreshold(severityFactor);
	}

	public double getSimilaritiesThreshold(long clusterIndex) {
		return similarityThresholdMap.get(clusterIndex).getLowerThreshold(severityFactor);
	}

	public ClusterDroplet deleteCluster(Long index) {
		return clusterData.remove(index);
	}

	public void addExcludeField(Integer field) {
		excludeFields.add(field);
	}

	public void removeExcludeField(Integer field) {
		excludeFields.remove(field);
	}

	public Map<String, List<Long>> getClusterIDMap() {
		return clusterIDMap;
	}

	// Public API

	/**
	 * add a new asset Id and it's clusterIDs. It will be registered in the
	 * clusterIDMap.
	 * 
	 * @param user
	 * @param clusterId
	 */
	public void addUser(String user, List<Long> clusterId) {
		// Copies the list so later changes by the caller do not alter the registered clusters.
		clusterIDMap.put(user, new ArrayList<>(clusterId));
	}

	/**
	 * add new cluster to an existing asset ID. If the asset ID does not exist, then
	 * nothing will happen.
	 * 
	 * @param user
	 * @param clusterId
	 */
	public void addCluster(String user, Long clusterId) {
		if (clusterIDMap.containsKey(user)) {
			List<Long> clusterIds = clusterIDMap.get(user);
			clusterIds.add(clusterId);
			// The put is redundant because the list is mutated in place, but it keeps the entry
			// explicit.
			clusterIDMap.put(user, clusterIds);
		}
	}

	/**
	 * delete a cluster of the asset ID.If no such asset or cluster is found, then
	 * nothing will happen.
	 * 
	 * @param user
	 * @param clusterId
	 */
	public void deleteCluster(String user, Long clusterId) {
		if (clusterIDMap.containsKey(user)) {
			List<Long> clusterIds = clusterIDMap.get(user);
			if (clusterIds.contains(clusterId)) {
				// clusterId is a Long, so this is remove(Object) and removes the value, not the
				// element at an index.
				clusterIds.remove(clusterId);
				clusterIDMap.put(user, clusterIds);
			}
		}
	}

	/**
	 * delete an asset ID and it's clusters.
	 * 
	 * @param user
	 */
	public void deleteUser(String user) {
		clusterIDMap.remove(user);
	}

	/**
	 * Empty constructor.
	 */
	public StaticConstreamModel() {
		this.clusterIDMap = new HashMap<>();
		this.results = new ArrayList<>();
		// With a factor of 0 the lower threshold is computed from the statistics without any
		// severity widening; clusterData, lambda and priorities are left unset by this
		// constructor.
		this.severityFactor = 0;
	}

	/**
	 * Default constructor
	 * 
	 * @param trainList    Training or historical dataset from which the clusters
	 *                     will be formed.
	 * @param lambda       Decay factor. value between 0 and 1.
	 * @param priorities   Field priorities used for the similarity.
	 * @param excludeFields List of indices of the columns that need to be excluded
	 *                     from the clustering.
	 * @param clusterIDMap List of clusterIDs corresponding to each asset ID.
	 * @throws InputDataException InputDataException will be thrown when the training
	 *                            data is null or empty.
	 * @throws ParameterException when lambda is out of range or excludeFields is
	 *                            null or empty.
	 */
	public StaticConstreamModel(List<String[]> trainList, double lambda, int[] priorities, List<Integer> excludeFields,
			Map<String, List<Long>> clusterIDMap) throws InputDataException, ParameterException {
		// Delegates with severityFactor 1.0.
		this(trainList, lambda, priorities, excludeFields, clusterIDMap, 1.0);
	}

	/**
	 * Default constructor
	 * 
	 * @param trainData    Training or historical dataset from which the clusters
	 *                     will be formed.
	 * @param lambda       Decay factor. value between 0 and 1.
	 * @param priorities   Field priorities used for the similarity.
	 * @param excludeFields List of indices of the columns that need to be excluded
	 *                     from the clustering.
	 * @param clusterIDMap List of clusterIDs corresponding to each asset ID.
	 * @param severityFactor factor used for the lower similarity threshold.
	 * @throws InputDataException InputDataException will be thrown when the training
	 *                            data is null or empty.
	 * @throws ParameterException when lambda is out of range or excludeFields is
	 *                            null or empty.
	 */
	public StaticConstreamModel(List<String[]> trainData, double lambda, int[] priorities, List<Integer> excludeFields,
			Map<String, List<Long>> clusterIDMap, double severityFactor) throws InputDataException, ParameterException {
		Utils.validateCollection(trainData, "trainList");
		// Both bounds are exclusive: 0 and 1 are rejected.
		if (lambda <= 0 || lambda >= 1)
			throw new ParameterException(2603, "lambda must be between 0 and 1!");
		// At least one excluded field is required because index 0 of this list supplies the
		// cluster identifier.
		if (excludeFields == null || excludeFields.isEmpty())
			throw new ParameterException(2604, "ExcludeFields should not be null or empty");

		this.clusterData = new HashMap<>();
		this.lambda = lambda;
		this.priorities = priorities;
		this.excludeFields.addAll(excludeFields);
		this.severityFactor = severityFactor;
		// Deep-copies each cluster list so the caller's map and lists stay independent of later
		// addCluster or deleteCluster calls.
		this.clusterIDMap = clusterIDMap.entrySet().stream()
				.collect(Collectors.toMap(Map.Entry::getKey, x -> new ArrayList<>(x.getValue())));
		this.similarityThresholdMap = new ConcurrentHashMap<>();

		// Thresholds are built inside cluster(List), so similarityThresholdMap must already exist
		// here.
		this.results = cluster(trainData);
	}

	/**
	 * Find the clusters closest to the point.
	 * 
	 * @param queryData Incoming data points
	 * @param queryType Type of the query that decides whether to update the cluster
	 *                  or not.
	 * @return List of cluster details for each data point given.
	 * @throws InputDataException when the data is null or empty or no cluster
	 *                            mapping exists for a record's identifier.
	 */
	@Override
	public List<List<ClusterDetails>> query(List<String[]> queryData, QueryType queryType) throws InputDataException {
		Utils.validateCollection(queryData, "queryData");
		List<List<ClusterDetails>> details = new ArrayList<>();
		for (String[] record : queryData)
			details.add(query(record, queryType));

		// Thresholds are refreshed once per batch, after every record has been queried or
		// absorbed, so each record in the batch sees the same thresholds.
		if (queryType == QueryType.QUERY_THEN_UPDATE || queryType == QueryType.UPDATE_THEN_QUERY) {
			updateSimilarityThresholds(queryData);
		}

		return details;
	}

	/**
	 * Find the clusters closest to the point.
	 * 
	 * @param record    Incoming data point
	 * @param queryType Type of the query that decides whether to update the cluster
	 *                  or not.
	 * @return List of cluster details.
	 * @throws InputDataException when no cluster mapping exists for the record's
	 *                            identifier.
	 */
	@Override
	public List<ClusterDetails> query(String[] record, QueryType queryType) throws InputDataException {
		// The identifier is read from the raw record before exclusion, so it never takes part in
		// the similarity.
		String clusterIdentifier = record[excludeFields.get(0)];

		if (!clusterIDMap.containsKey(clusterIdentifier))
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"Cluster Identifier mapping not found for " + clusterIdentifier);

		List<Long> clusterIndices = clusterIDMap.get(clusterIdentifier);
		List<ClusterDetails> clusterDetails = new ArrayList<>();

		// For QUERY_THEN_UPDATE the details are taken before the clusters absorb the record, so
		// they reflect the previous state.
		if (queryType == QueryType.QUERY_THEN_UPDATE || queryType == QueryType.QUERY_WITHOUT_UPDATE) {
			for (Long clusterIndex : clusterIndices)
				clusterDetails.add(queryWithoutUpdate(record, clusterIndex));

			if (queryType == QueryType.QUERY_THEN_UPDATE) {
				// Only the first cluster of a record advances the timestamp, so a record mapped to
				// three clusters counts as one tick, not three.
				for (int i = 0; i < clusterIndices.size(); i++)
					cluster(record, clusterIndices.get(i), i == 0);
			}
		} else if (queryType == QueryType.UPDATE_THEN_QUERY) {
			for (int i = 0; i < clusterIndices.size(); i++)
				clusterDetails.add(cluster(record, clusterIndices.get(i), i == 0));
		}

		return clusterDetails;
	}

	@Override
	public List<ClusterDetails> getTopNClusters(String[] record, int n) {
		// Caps n so subList cannot exceed the number of clusters; a negative n still throws.
		if (n > clusterData.size())
			n = clusterData.size();
		List<ClusterDetails> result = new ArrayList<>();
		// The clusters hold records without the excluded fields, so they are removed as query does.
		String[] filteredValues = IntStream.range(0, record.length)
				.filter(i -> !excludeFields.contains(i))
				.mapToObj(i -> record[i])
				.toArray(String[]::new);
		for (long i : clusterData.keySet()) {
			ClusterDroplet cluster = clusterData.get(i);
			double similarity = cluster.getSimilarity(filteredValues, priorities);
			// -1 marks a cluster that has no threshold statistics yet.
			double similarityThreshold = similarityThresholdMap.get(i) == null ? -1 : getSimilaritiesThreshold(i);
			result.add(new ClusterDetails(i, similarity, getClusterTemplate(i), cluster.getN(), getTotalRecords(),
					similarityThreshold));
		}
		result.sort(ClusterDetails::compareTo);

		// Sorting uses ClusterDetails' natural order, and the first n of that order are returned.
		return result.subList(0, n);
	}

	/**
	 * The similarity thresholds are updated once all records have been
	 * clustered.
	 * 
	 * @see ConstreamModel#cluster(List)
	 */
	@Override
	protected List<List<ClusterDetails>> cluster(List<String[]> records) throws InputDataException {
		// Every record must have a mapping; an unmapped identifier aborts the whole batch with
		// clusters already updated by earlier records.
		List<List<ClusterDetails>> details = new ArrayList<>();
		for (String[] record : records) {
			String clusterIdentifier = record[excludeFields.get(0)];

			if (!clusterIDMap.containsKey(clusterIdentifier))
				throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
						"Cluster Identifier mapping not found for " + clusterIdentifier);

			List<Long> clusterIndices = clusterIDMap.get(clusterIdentifier);
			List<ClusterDetails> clusterDetails = new ArrayList<>();

			for (int i = 0; i < clusterIndices.size(); i++)
				clusterDetails.add(cluster(record, clusterIndices.get(i), i == 0));

			details.add(clusterDetails);
		}

		// Thresholds come from the similarity of each record to its clusters after the whole batch
		// has been absorbed, not as each record arrived.
		updateSimilarityThresholds(records);
		return details;
	}

	/**
	 * incrementRecord is true only for a record's first cluster, keeping one timestamp step per
	 * record.
	 */
	protected ClusterDetails cluster(String[] values, long clusterId, boolean incrementRecord) {
		if (incrementRecord) {
			timestamp++;
		}

		String[] filteredValues = IntStream.range(0, values.length)
				.filter(i -> !excludeFields.contains(i))
				.mapToObj(i -> values[i])
				.toArray(String[]::new);

		ClusterDroplet cluster = clusterData.get(clusterId);
		// A cluster id seen for the first time creates a droplet seeded with this record;
		// otherwise the record is added with decay lambda.
		if (cluster == null) {
			cluster = new ClusterDroplet(filteredValues, timestamp);
			clusterData.put(clusterId, cluster);
		} else {
			cluster.addPoint(filteredValues, timestamp, lambda);
		}

		long noOfRecords = cluster.getN();
		double sim = cluster.getSimilarity(filteredValues, priorities);
		double similarityThreshold = similarityThresholdMap.get(clusterId) == null ? -1 : getSimilaritiesThreshold(clusterId);

		return new ClusterDetails(clusterId, sim, getClusterTemplate(clusterId), noOfRecords,
				getTotalRecords(), similarityThreshold);
	}

	protected ClusterDetails queryWithoutUpdate(String[] values, long clusterId) {

		String[] filteredValues = IntStream.range(0, values.length)
				.filter(i -> !excludeFields.contains(i))
				.mapToObj(i -> values[i])
				.toArray(String[]::new);

		ClusterDroplet cluster = clusterData.get(clusterId);
		if (cluster == null) {
			return null;
		}

		double sim = cluster.getSimilarity(filteredValues, priorities);
		double similarityThreshold = similarityThresholdMap.get(clusterId) == null ? -1
				: getSimilaritiesThreshold(clusterId);

		return new ClusterDetails(clusterId, sim, getClusterTemplate(clusterId), cluster.getN(), getTotalRecords(),
				similarityThreshold);
	}

	/**
	 * Assumes every record's identifier is mapped and every mapped cluster exists in clusterData;
	 * otherwise a NullPointerException is thrown.
	 */
	private void updateSimilarityThresholds(List<String[]> records) {
		Map<Long, List<Double>> similaritiesMap = new HashMap<>();

		for (String[] record : records) {
			String clusterIdentifier = record[excludeFields.get(0)];
			List<Long> clusterIndices = clusterIDMap.get(clusterIdentifier);

			String[] filteredValues = IntStream.range(0, record.length)
					.filter(i -> !excludeFields.contains(i))
					.mapToObj(i -> record[i])
					.toArray(String[]::new);

			for (long clusterIndex : clusterIndices) {
				similaritiesMap.putIfAbsent(clusterIndex, new ArrayList<>());
				similaritiesMap.get(clusterIndex)
						.add(clusterData.get(clusterIndex).getSimilarity(filteredValues, priorities));
			}
		}

		// Entries are processed in parallel; each touches only its own cluster's statistics, and
		// similarityThresholdMap is a ConcurrentHashMap, so their concurrent puts are safe.
		similaritiesMap.entrySet().parallelStream().forEach(entry -> {
			try {
				long clusterId = entry.getKey();
				// First batch for a cluster builds statistics from all its similarities; later
				// batches feed values into the existing statistics one by one.
				if (similarityThresholdMap.get(clusterId) == null)
					similarityThresholdMap.put(clusterId, new BasicStatistics(entry.getValue().parallelStream()
							.mapToDouble(x -> x)
							.toArray()));
				else
					entry.getValue().parallelStream()
							.forEach(similarityThresholdMap.get(clusterId)::updateStatistics);
			} catch (InputDataException ignored) {
			}
		});
	}

	public double getSeverityFactor() {
		return severityFactor;
	}

}
