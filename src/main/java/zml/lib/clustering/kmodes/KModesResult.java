/*
 * Carries a k-modes run's output: the final clusters, overall and per-cluster purity percentages,
 * the chosen cluster count and each row's cluster index. Protected setters return this, so KModes
 * can chain them, and getters return the stored objects themselves.
 */
package zml.lib.clustering.kmodes;

import java.util.ArrayList;

public class KModesResult {

	private ArrayList<CategoricalCluster> categoricalCluster = null;
	private double purity = 0;
	/**
	 * When the count was chosen automatically, this holds the count found, even if maxClusters
	 * capped the clusters actually built.
	 */
	private Integer optimalClusterCount = null;
	private double[] purityPerCluster = null;
	/**
	 * Entry i is the position in categoricalCluster of the cluster holding data row i.
	 */
	private int[] clusterIndexWrtData = null;

	public ArrayList<CategoricalCluster> getCategoricalCluster() {
		return categoricalCluster;
	}

	protected KModesResult setCategoricalCluster(ArrayList<CategoricalCluster> categoricalCluster) {
		this.categoricalCluster = categoricalCluster;
		return this;
	}

	public double getPurity() {
		return purity;
	}

	protected KModesResult setPurity(double purity) {
		this.purity = purity;
		return this;
	}

	public double[] getPurityPerCluster() {
		return purityPerCluster;
	}

	protected KModesResult setPurityPerCluster(double[] purityPerCluster) {
		this.purityPerCluster = purityPerCluster;
		return this;
	}

	public int[] getClusterWrtDataIndex() {
		return clusterIndexWrtData;
	}

	protected KModesResult setClusterWrtDataIndex(int[] clusterWrtDataIndex) {
		this.clusterIndexWrtData = clusterWrtDataIndex;
		return this;
	}

	public Integer getOptimalClusterCount() {
		return optimalClusterCount;
	}

	protected KModesResult setOptimalClusterCount(Integer optimalClusterCount) {
		this.optimalClusterCount = optimalClusterCount;
		return this;
	}

}
