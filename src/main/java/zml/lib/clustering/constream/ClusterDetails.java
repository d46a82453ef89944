/*
 * Holds the outcome of matching one record against one cluster: the cluster id, the record's
 * similarity to it, a per-field set of the values the cluster holds, and the cluster's and model's
 * record counts. All fields are final and only getters are exposed. Instances sort by descending
 * similarity. An anomaly score exists only when the instance was built with a similarity
 * threshold.
 */
package zml.lib.clustering.constream;

import java.util.Map;
import java.util.Objects;
import java.util.Set;

import zml.lib.exception.InvalidAccessException;

public class ClusterDetails implements Comparable<ClusterDetails> {
    private final long clusterId;
    private final double similarity;
    private final Map<Integer, Set<String>> clusterTemplate;
    private final long noOfRecords;
    private final long totalRecords;

    /**
     * Null when the five-argument constructor is used, so getAnomalyScore throws for such results
     * instead of returning a number.
     */
    private final Double anomalyScore;

    /**
     * Equality and hashCode both leave out anomalyScore, so two results that differ only in score
     * are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClusterDetails)) return false;
        ClusterDetails that = (ClusterDetails) o;
        return getClusterId() == that.getClusterId() && Double.compare(getSimilarity(), that.getSimilarity()) == 0 && getNoOfRecords() == that.getNoOfRecords() && getTotalRecords() == that.getTotalRecords() && Objects.equals(getClusterTemplate(), that.getClusterTemplate());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClusterId(), getSimilarity(), getClusterTemplate(), getNoOfRecords(), getTotalRecords());
    }

    ClusterDetails(long clusterId, double similarity, Map<Integer, Set<String>> clusterTemplate, long noOfRecords, long totalRecords) {
        this.clusterId = clusterId;
        this.similarity = similarity;
        this.clusterTemplate = clusterTemplate;
        this.noOfRecords = noOfRecords;
        this.totalRecords = totalRecords;
        this.anomalyScore = null;
    }

    /**
     * Score rule: a threshold of -1 gives -1; a similarity below the threshold gives 1 -
     * similarity; otherwise 0. Example: similarity 0.4, threshold 0.6 gives 0.6; similarity 0.7,
     * threshold 0.6 gives 0.
     */
    ClusterDetails(long clusterId, double similarity, Map<Integer, Set<String>> clusterTemplate, long noOfRecords, long totalRecords, double similarityThreshold) {
        this.clusterId = clusterId;
        this.similarity = similarity;
        this.clusterTemplate = clusterTemplate;
        this.noOfRecords = noOfRecords;
        this.totalRecords = totalRecords;
        this.anomalyScore = similarityThreshold == -1 ? -1 : (similarity < similarityThreshold ? (1 - this.similarity) : 0);
    }

    public long getClusterId() {
        return clusterId;
    }

    public double getSimilarity() {
        return similarity;
    }

    public Map<Integer, Set<String>> getClusterTemplate() {
        return clusterTemplate;
    }

    public long getNoOfRecords() {
        return noOfRecords;
    }

    public long getTotalRecords() {
        return totalRecords;
    }

    /**
     * Throws InvalidAccessException when the result was built without a threshold.
     */
    public double getAnomalyScore() throws InvalidAccessException {
        if (anomalyScore == null) {
            throw new InvalidAccessException("Anomaly Score is not applicable for this model");
        }
        return anomalyScore;
    }

    /**
     * The arguments are reversed, so sorting puts the highest similarity first; for example, 0.9
     * sorts before 0.4.
     */
    @Override
    public int compareTo(ClusterDetails o) {
        return Double.compare(o.getSimilarity(), this.getSimilarity());
    }
}
