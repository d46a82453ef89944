/*
 * Maintains groups whose ids are supplied by the caller instead of found by similarity. Fields
 * listed in excludeFields are stripped before a record's values reach its GroupDroplet. Records
 * can be added to and removed from a group without decay, which is why getTimestamp is refused.
 * Removal finds a record's groups through clusterIDMap, keyed by the value in the record's first
 * excluded field. A result carries an anomaly score only when a threshold entry exists for that
 * group.
 */
package zml.lib.clustering.constream;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InvalidAccessException;
import zml.lib.exception.ParameterException;

public class GroupConstreamModel extends StaticConstreamModel {

    private GroupConstreamModel() {
        super();
        this.clusterIDMap = new HashMap<>();
    }

    /**
     * excludeFields must not be empty, because remove reads its first entry as the key field.
     */
    public GroupConstreamModel(List<String[]> trainList, int[] priorities, List<Integer> excludeFields, Map<String, List<Long>> clusterIDMap) throws InputDataException, ParameterException {
        if (Objects.isNull(trainList) || trainList.isEmpty()) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Training data can't be null or empty");
        }
        if (Objects.isNull(excludeFields) || excludeFields.isEmpty()) {
            throw new ParameterException(2604, "ExcludeFields should not be null or empty");
        }
        this.clusterData = new HashMap<>();
        this.priorities = priorities;
        this.excludeFields = new ArrayList<>(excludeFields);
        // Each id list is copied, so later changes to the caller's map do not reach the model.
        this.clusterIDMap = clusterIDMap.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, x -> new ArrayList<>(x.getValue())));
        similarityThresholdMap = new ConcurrentHashMap<>();
        this.results = cluster(trainList);
    }

    @Override
    protected ClusterDetails cluster(String[] values, long clusterId, boolean incrementRecord) {
        // Keeps only the non-excluded positions, in their original order, so field indices in the
        // droplet are shifted relative to the raw record.
        String[] filteredValues = IntStream.range(0, values.length).filter(i -> !excludeFields.contains(i)).mapToObj(i -> values[i]).toArray(String[]::new);
        GroupDroplet cluster = (GroupDroplet) this.clusterData.get(clusterId);
        if (Objects.isNull(cluster)) {
            cluster = new GroupDroplet(filteredValues);
            this.clusterData.put(clusterId, cluster);
        } else {
            cluster.addPoint(filteredValues);
        }
        // The droplet already counts this record.
        long noOfRecords = cluster.getN();
        double sim = cluster.getSimilarity(filteredValues, this.priorities);
        // Without a threshold entry for this group, -1 is passed, which makes the anomaly score
        // -1.
        double similarityThreshold = Objects.isNull(this.similarityThresholdMap.get(clusterId)) ? -1 : this.getSimilaritiesThreshold(clusterId);
        return new ClusterDetails(clusterId, sim, getClusterTemplate(clusterId), noOfRecords, this.getTotalRecords(), similarityThreshold);
    }

    public List<List<ClusterDetails>> remove(List<String[]> records) throws InputDataException {
        List<List<ClusterDetails>> clusterDetails = new ArrayList<>();
        for (String[] record : records) {
            // The first excluded field holds the key into clusterIDMap; a key with no mapping is
            // rejected before anything is removed.
            String key = record[this.excludeFields.get(0)];
            if (!this.clusterIDMap.containsKey(key)) {
                throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Cluster id mapping not found for " + key);
            }
            List<Long> clusterIndices = this.clusterIDMap.get(key);
            List<ClusterDetails> details = new ArrayList<>();
            // Removes the record from every group mapped to the key, in list order; an empty list
            // makes get(0) throw IndexOutOfBoundsException.
            details.add(this.remove(record, clusterIndices.get(0)));
            for (int j = 1; j < clusterIndices.size(); j++) {
                Long index = clusterIndices.get(j);
                details.add(this.remove(record, index));
            }
            clusterDetails.add(details);
        }
        return clusterDetails;
    }

    private ClusterDetails remove(String[] values, long clusterId) throws InputDataException {
        String[] filteredValues = IntStream.range(0, values.length).filter(i -> !excludeFields.contains(i)).mapToObj(i -> values[i]).toArray(String[]::new);
        GroupDroplet cluster = (GroupDroplet) this.clusterData.get(clusterId);
        if (Objects.isNull(cluster)) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "cluster for that given cluster ID is not available");
        }
        // If this throws, removals already done for earlier groups and earlier records stay
        // applied.
        cluster.removePoint(filteredValues);
        long noOfRecords = cluster.getN();
        double sim = cluster.getSimilarity(filteredValues, this.priorities);
        return new ClusterDetails(clusterId, sim, getClusterTemplate(clusterId), noOfRecords, this.getTotalRecords());
    }

    @Override
    public long getTimestamp() throws InvalidAccessException {
        // Always throws, because removals make the logical clock meaningless for this model.
        throw new InvalidAccessException("Getting the timestamp is not valid with respect to GroupConstreamModel as there are possibilities to remove records from the model");
    }
}
