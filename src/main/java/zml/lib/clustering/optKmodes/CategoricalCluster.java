/*
 * Holds one cluster for OptKModes: a centroid with one string per feature, and a set of data-row
 * indices that stays null until setIndex is called, which must happen before points are added to
 * it.
 */
package zml.lib.clustering.optKmodes;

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

	protected CategoricalCluster setIndex(HashSet<Integer> index) {
		this.index = index;
		return this;
	}

}
