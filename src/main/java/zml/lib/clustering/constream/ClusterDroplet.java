/*
 * Summarises the records assigned to one cluster as weighted counts of each value in each field
 * position, plus a record count n, a total weight wT and the logical time of the last addition.
 * Adding a point first decays all weights by a power of two of the elapsed time, then adds the new
 * point. getSimilarity scores a record against these counts, and isDead uses the same decay to
 * tell when a droplet has gone inactive.
 */
package zml.lib.clustering.constream;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class ClusterDroplet {

    /**
     * Field index to value to weighted count; a field's map only holds values that have been seen
     * in that position.
     */
    protected Map<Integer, Map<String, Double>> dFOne;
    protected long n;
    /**
     * Total weight of the droplet, used as the divisor in getSimilarity; it decays along with the
     * counts.
     */
    protected double wT;

    /**
     * Logical timestamp of the most recent point, measured on the owning model's clock.
     */
    private long l;

    /**
     * Leaves n, wT and l at 0.
     */
    protected ClusterDroplet() {
        super();
        dFOne = new HashMap<>();
    }

    ClusterDroplet(String[] values, long timestamp) {
        this.n = 1;
        this.l = timestamp;
        this.dFOne = new HashMap<>();
        this.wT = 1;
        for (int i = 0; i < values.length; i++) {
            Map<String, Double> weightedCount = new HashMap<>();
            weightedCount.put(values[i], this.wT);
            this.dFOne.put(i, weightedCount);
        }
    }

    public Map<Integer, Map<String, Double>> getDFOne() {
        return dFOne;
    }

    public long getN() {
        return n;
    }

    public double getWT() {
        return wT;
    }

    public long getL() {
        return l;
    }

    /**
     * This function adds to the Droplet
     *
     * @param values, timestamp
     */
    private void add(String[] values, long timestamp) {
        // The timestamp is set after decay has already used the old value of l.
        this.n++;
        this.l = timestamp;
        Map<String, Double> weightedCount;
        for (int i = 0; i < values.length; i++) {
            weightedCount = this.dFOne.get(i);
            // A field index not seen before starts at the current wT, while a new value in a known
            // field starts at 1.0 and a known value gains 1.
            if (weightedCount == null) {
                Map<String, Double> count = new HashMap<>();
                count.put(values[i], this.wT);
                this.dFOne.put(i, count);
            } else {
                if (weightedCount.containsKey(values[i])) {
                    double count = weightedCount.get(values[i]);
                    weightedCount.put(values[i], count + 1);
                } else {
                    weightedCount.put(values[i], 1.0);
                }
            }
        }
        this.wT = this.wT + 1;
    }

    /**
     * This function will decay the dF1 to the current state!
     *
     * @param now
     */
    private void decay(long now, double lambda) {
        // Decay factor is 2^(-lambda * elapsed); with lambda 0.001 and 1000 ticks since the last
        // point, every weight is halved.
        double exp = -1 * lambda * (now - this.l);
        double decayFactor = Math.pow(2, exp);
        this.wT = this.wT * decayFactor;
        for (Map<String, Double> weightedCount : this.dFOne.values()) {
            for (String key : weightedCount.keySet()) {
                double count = weightedCount.get(key);
                count *= decayFactor;
                weightedCount.put(key, count);
            }
        }
    }

    /**
     * This function adds a point to a droplet
     *
     * @param values
     * @param now
     * @param lambda
     */
    void addPoint(String[] values, long now, double lambda) {
        // Decay must run before add, so older weights shrink while the new point enters at full
        // weight.
        this.decay(now, lambda);
        this.add(values, now);
    }

    /**
     * This method returns the similarity
     *
     * @param values
     */
    public double getSimilarity(String[] values, int[] priorities) {
        // Sums priority times the weighted count of each matching value, then divides by wT and by
        // the sum of priorities. Example: priorities [2, 1], field 0 matching with weight 3, field
        // 1 not matching, wT 3: (2*3)/3 = 2, then 2/3 ≈ 0.67. The priorities array must have at
        // least as many entries as values.
        double similarity = 0;
        Map<String, Double> weightedCount;
        int prioritySum = 0;
        for (int i = 0; i < values.length; i++) {
            weightedCount = dFOne.get(i);
            if (Objects.nonNull(weightedCount) && weightedCount.containsKey(values[i])) {
                similarity = similarity + priorities[i] * weightedCount.get(values[i]);
            }
            prioritySum += priorities[i];
        }
        similarity = similarity / this.wT;
        return similarity / prioritySum;
    }

    /**
     * The droplet counts as dead when n scaled by the decay factor reaches 0.5 or less. For
     * example, a one-record droplet with lambda 0.001 is dead after 1000 idle ticks.
     */
    public boolean isDead(long currentTimestamp, double lambda) {
        double exp = -1 * lambda * (currentTimestamp - this.l);
        double decayFactor = Math.pow(2, exp);
        double inactivity = decayFactor * this.n;
        return inactivity <= 0.5;
    }

}
