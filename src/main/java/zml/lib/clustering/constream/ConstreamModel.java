/*
 * Performs stream clustering of categorical records, each a String array, over a map of droplets
 * keyed by increasing ids. Each record advances a logical clock and goes to the most similar
 * droplet if that similarity meets the threshold; otherwise it starts a new droplet, evicting the
 * least recently touched one when the cap is reached. After each batch, droplets whose decayed
 * activity has fallen to 0.5 or below are deleted. Queries can score a record with or without
 * changing the model, and results carry the matched cluster's template and record counts.
 */
package zml.lib.clustering.constream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;
import zml.lib.statistics.BasicStatistics;
import zml.lib.utils.common.QueryType;
import zml.lib.utils.common.Utils;

public class ConstreamModel {
    private final double similarityThreshold;
    //Value between 0 to 1
    protected double lambda;
    private final int maxClusters;
    protected int[] priorities;
    protected Map<Long, ClusterDroplet> clusterData;
    /**
     * The public constructor does not set this map; subclasses assign it.
     */
    protected Map<Long, BasicStatistics> similarityThresholdMap;

    /**
     * Highest id issued so far. Ids start at 1 and are never reused, even after eviction or
     * deletion.
     */
    private long maxId = 0;
    /**
     * Logical clock, advanced once per clustered record and used for decay and for picking the
     * oldest droplet.
     */
    protected long timestamp = 0;
    /**
     * Holds the per-record results of the training run; update does not overwrite it.
     */
    protected transient List<List<ClusterDetails>> results;

    public double getSimilarityThreshold() {
        return similarityThreshold;
    }

    public double getLambda() {
        return lambda;
    }

    public int getMaxClusters() {
        return maxClusters;
    }

    public int[] getPriorities() {
        return priorities;
    }

    public Map<Long, ClusterDroplet> getClusterData() {
        return clusterData;
    }

    public long getMaxId() {
        return maxId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Sums n over the live droplets only, so records in evicted or deleted droplets are no longer
     * counted.
     */
    public long getTotalRecords() {
        return this.clusterData.keySet().stream()
                .mapToLong(key -> this.clusterData.get(key).getN())
                .sum();
    }

    public List<List<ClusterDetails>> getResult() {
        return this.results;
    }

    public Set<Long> getCurrentClusterIndices() {
        return this.clusterData.keySet();
    }

    /**
     * Sets defaults: threshold 0.6, lambda 0.001 and a cap of 1000 clusters; priorities stay null.
     */
    protected ConstreamModel() {
        super();
        this.similarityThreshold = 0.6;
        this.lambda = 0.001;
        this.maxClusters = 1000;
        this.clusterData = new HashMap<>();
        this.results = new ArrayList<>();
    }

    /**
     * This method initialises ConstreamModel by running the clustering algorithm and storing the cluster droplets.
     * These droplets can be used later to find the closest cluster droplet for any given query.
     *
     * @param trainList
     * @param similarityThreshold
     * @param lambda
     * @param maxClusters
     * @param priorities
     * @throws InputDataException
     * @throws ParameterException
     */
    public ConstreamModel(List<String[]> trainList, double similarityThreshold, double lambda, int maxClusters, int[] priorities) throws InputDataException, ParameterException {
        if (Objects.isNull(trainList) || trainList.isEmpty()) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Training data can't be null or empty");
        }
        // Accepted ranges: the threshold in (0, 1], lambda strictly inside (0, 1), and at least 20
        // clusters.
        if (similarityThreshold <= 0 || similarityThreshold > 1) {
            throw new ParameterException(2600, "Similarity Threshold must be between 0 and 1!");
        }
        if (lambda <= 0 || lambda >= 1) {
            throw new ParameterException(2601, "lambda must be between 0 and 1!");
        }
        if (maxClusters < 20) {
            throw new ParameterException(2602, "Max Clusters must be at least 20!");
        }
        this.clusterData = new HashMap<>();
        this.similarityThreshold = similarityThreshold;
        this.lambda = lambda;
        this.maxClusters = maxClusters;
        this.priorities = priorities;
        this.results = cluster(trainList);
    }

    /**
     * Clusters the records and runs the dead-droplet sweep; the per-record results are discarded.
     */
    public void update(List<String[]> updateData) throws InputDataException {
        Utils.validateCollection(updateData, "updateData");
        this.cluster(updateData);
    }

    /**
     * This method runs clustering algorithm for each query.
     *
     * @param queryData
     * @return List<List<ClusterDetails>>
     * @throws InputDataException
     */
    public List<List<ClusterDetails>> query(List<String[]> queryData, QueryType queryType) throws InputDataException {
        Utils.validateCollection(queryData, "queryData");
        List<List<ClusterDetails>> details = new ArrayList<>();
        for (String[] record : queryData) {
            details.add(query(record, queryType));
        }
        return details;
    }

    /**
     * With QUERY_THEN_UPDATE, the returned result reflects the model before the record joins it.
     * queryWithoutUpdate may return null, and that null is added to the list. Any other query type
     * yields an empty list.
     */
    public List<ClusterDetails> query(String[] queryPoint, QueryType queryType) throws InputDataException {
        List<ClusterDetails> clusterDetails = new ArrayList<>();
        if (queryType == QueryType.QUERY_THEN_UPDATE || queryType == QueryType.QUERY_WITHOUT_UPDATE) {
            clusterDetails.add(this.queryWithoutUpdate(queryPoint));
            if (queryType == QueryType.QUERY_THEN_UPDATE) {
                this.cluster(queryPoint);
            }
        } else if (queryType == QueryType.UPDATE_THEN_QUERY) {
            clusterDetails.add(this.cluster(queryPoint));
        }
        return clusterDetails;
    }

    /**
     * Scores every droplet, sorts by descending similarity and keeps the first n; n is capped at
     * the number of droplets.
     */
    public List<ClusterDetails> getTopNClusters(String[] record, int n) {
        if (n > this.clusterData.size()) {
            n = this.clusterData.size();
        }
        List<ClusterDetails> result = new ArrayList<>(n);
        for (long i : this.clusterData.keySet()) {
            ClusterDroplet cluster = this.clusterData.get(i);
            double similarity = cluster.getSimilarity(record, priorities);
            result.add(new ClusterDetails(i, similarity, getClusterTemplate(i), cluster.getN(), this.getTotalRecords()));
        }
        result.sort(ClusterDetails::compareTo);
        // Returns a view backed by the sorted list.
        return result.subList(0, n);
    }

    /**
     * This function runs our stream clustering algorithm
     *
     * @param records
     * @return List of cluster details per record
     */
    protected List<List<ClusterDetails>> cluster(List<String[]> records) throws InputDataException {
        List<List<ClusterDetails>> details = new ArrayList<>();
        for (String[] record : records) {
            List<ClusterDetails> clusterDetails = new ArrayList<>();
            clusterDetails.add(this.cluster(record));
            details.add(clusterDetails);
        }
        // Dead droplets are swept once per batch, after all of its records, so a droplet can still
        // absorb records within the batch that would kill it.
        deleteClusters();
        return details;
    }

    /**
     * This method is to cluster single record.
     *
     * @param values
     * @return details of the cluster the record was assigned to
     */
    private ClusterDetails cluster(String[] values) {
        // Starting at 0 with a strict comparison means a droplet with zero similarity is never
        // chosen, and ties keep whichever droplet the HashMap iterates first.
        double maxSim = 0;
        double sim;
        long maxIndex = 0;
        long oldestIndex = 0;
        // The clock advances before use, so the first record gets time 1 and each record gets a
        // distinct time.
        this.timestamp++;
        long oldestTimestamp = Long.MAX_VALUE;
        ClusterDroplet cluster;
        int n = this.clusterData.size();
        long clusterTimestamp;
        long noOfRecords = 0;
        long totalRecords = 0;
        for (long i : this.clusterData.keySet()) {
            cluster = this.clusterData.get(i);
            totalRecords += cluster.getN();
            sim = cluster.getSimilarity(values, priorities);
            if (sim > maxSim) {
                maxSim = sim;
                maxIndex = i;
                noOfRecords = cluster.getN();
            }
            // The oldest droplet is the one with the smallest last-touch time, found in the same
            // pass so eviction needs no second scan.
            clusterTimestamp = cluster.getL();
            if (clusterTimestamp < oldestTimestamp) {
                oldestIndex = i;
                oldestTimestamp = clusterTimestamp;
            }
        }
        // Meeting the threshold exactly is enough to join.
        if (maxSim >= this.similarityThreshold) {
            this.clusterData.get(maxIndex).addPoint(values, this.timestamp, this.lambda);
            noOfRecords++;
        } else {
            cluster = new ClusterDroplet(values, this.timestamp);
            this.maxId++;
            this.clusterData.put(this.maxId, cluster);
            maxIndex = this.maxId;
            // A new droplet reports similarity 1, since it was built from this record alone.
            maxSim = 1;
            noOfRecords = 1;
            //here we must make sure that the current number of clusters is not higher than the maxClusters value
            if (n == this.maxClusters) {
                totalRecords -= this.clusterData.remove(oldestIndex).getN();
            }
        }
        // Counts the current record, which the loop over the earlier droplets did not include.
        totalRecords++;
        return new ClusterDetails(maxIndex, maxSim, getClusterTemplate(maxIndex), noOfRecords, totalRecords);

    }

    /**
     * Reads the droplets without changing any state. Returns null when the best similarity is
     * below the threshold, including when the model has no droplets.
     */
    protected ClusterDetails queryWithoutUpdate(String[] values) {
        double maxSim = 0;
        double sim;
        long maxIndex = 0;
        ClusterDroplet cluster;
        long noOfRecords = 0;
        for (long i : this.clusterData.keySet()) {
            cluster = this.clusterData.get(i);
            sim = cluster.getSimilarity(values, priorities);
            if (sim > maxSim) {
                maxSim = sim;
                maxIndex = i;
                noOfRecords = cluster.getN();
            }
        }
        if (maxSim >= this.similarityThreshold) {
            return new ClusterDetails(maxIndex, maxSim, getClusterTemplate(maxIndex), noOfRecords, this.getTotalRecords());
        } else {
            return null;
        }

    }

    /**
     * Returns null for an unknown id. Otherwise each field's value set is copied, so changing the
     * template does not touch the droplet's counts.
     */
    protected Map<Integer, Set<String>> getClusterTemplate(long clusterIndex) {
        ClusterDroplet cluster = this.clusterData.get(clusterIndex);
        if (Objects.isNull(cluster)) {
            return null;
        }
        Map<Integer, Set<String>> clusterTemplate = new HashMap<>();
        Map<Integer, Map<String, Double>> dfOne = cluster.getDFOne();
        for (Integer e : dfOne.keySet()) {
            clusterTemplate.put(e, new HashSet<>(dfOne.get(e).keySet()));
        }
        return clusterTemplate;
    }

    public Map<Long, Map<Integer, Set<String>>> getClusterTemplates() {
        return this.clusterData.keySet().stream().collect(Collectors.toMap(Function.identity(), this::getClusterTemplate));
    }

    /**
     * This deletes the clusters whose decayed activity has dropped to 0.5 or below
     */
    private void deleteClusters() {
        // Uses the current logical clock, so a droplet untouched for long enough is dropped even
        // though it holds records.
        this.clusterData.entrySet().removeIf(entry -> entry.getValue().isDead(this.timestamp, this.lambda));
    }

}
