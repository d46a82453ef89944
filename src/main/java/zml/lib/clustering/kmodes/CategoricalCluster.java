/*
 * Holds one k-modes cluster: a string-array centroid and a set of member indices, which stays null
 * until setIndex is called.
 */
package zml.lib.clustering.kmodes;

import java.util.HashSet;

public class CategoricalCluster {

    String[] centroid = null;
    HashSet<Integer> index = null;

    protected CategoricalCluster(String[] centroid) {

        this.centroid = centroid;
    }

    public String[] getCentroid() {
        return centroid;
    }

    protected void setCentroid(String[] centroid) {
        this.centroid = centroid;
    }

    public HashSet<Integer> getIndex() {
        return index;
    }

    /**
     * Returns this so the call can be chained.
     */
    protected CategoricalCluster setIndex(HashSet<Integer> index) {
        this.index = index;
        return this;
    }
}
