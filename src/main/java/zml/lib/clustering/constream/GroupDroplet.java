/*
 * Holds a group droplet that keeps exact, undecayed value counts, so points can be both added and
 * removed. Each added point raises n and wT by one and each removed point lowers them by one, so
 * for droplets built by these methods wT stays equal to n, and getSimilarity becomes the
 * priority-weighted share of the group's records that match each field.
 */
package zml.lib.clustering.constream;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import zml.lib.exception.InputDataException;

public class GroupDroplet extends ClusterDroplet {

    private GroupDroplet() {
        super();
        this.dFOne = new HashMap<>();
    }

    /**
     * No timestamp is set, so l stays 0; these droplets take no part in decay.
     */
    GroupDroplet(String[] values) {
        this.n = 1;
        this.dFOne = new HashMap<>();
        this.wT = 1;
        for (int i = 0; i < values.length; i++) {
            Map<String, Double> counts = new HashMap<>();
            counts.put(values[i], this.wT);
            this.dFOne.put(i, counts);
        }
    }

    /**
     * Unlike ClusterDroplet.addPoint, this neither decays the counts nor moves the timestamp.
     */
    void addPoint(String[] values) {
        this.n++;
        Map<String, Double> counts;
        for (int i = 0; i < values.length; i++) {
            counts = this.dFOne.get(i);
            if (Objects.isNull(counts)) {
                Map<String, Double> count = new HashMap<>();
                count.put(values[i], this.wT);
                this.dFOne.put(i, count);
            } else {
                if (counts.containsKey(values[i])) {
                    double count = counts.get(values[i]);
                    counts.put(values[i], count + 1);
                } else {
                    counts.put(values[i], 1.0);
                }
            }
        }
        this.wT = this.wT + 1;
    }

    /**
     * Field indices that have no count map are skipped in both passes.
     */
    void removePoint(String[] values) throws InputDataException {
        Map<String, Double> counts;
        // Every field is checked before any count changes, so a refused record leaves the droplet
        // as it was; a value whose count fell to 0 is no longer held.
        for (int i = 0; i < values.length; i++) {
            counts = this.dFOne.get(i);
            if (Objects.nonNull(counts) && counts.getOrDefault(values[i], 0.0) <= 0){
                throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "This value " + values[i] + " is not in the feature in the cluster");
            }
        }
        // n and wT fall by one together, keeping wT equal to n.
        this.n--;
        for (int i = 0; i < values.length; i++) {
            counts = this.dFOne.get(i);
            if (Objects.nonNull(counts)) {
                Double count = counts.get(values[i]);
                counts.put(values[i], count - 1);
            }
        }
        this.wT = this.wT - 1;
    }

}
