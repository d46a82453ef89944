/*
 * Carries what OptKModes.getClusters returns: the final clusters, each row's cluster position,
 * overall and per-cluster purity percentages, and the automatically chosen count when one was
 * chosen. Setters are protected and return this so the package can chain them, and getters return
 * the stored references themselves.
 */
package zml.lib.clustering.optKmodes;

import java.util.ArrayList;

public class OptKModesResult {

	private ArrayList<CategoricalCluster> categoricalCluster = null;

	private double purity = 0.0;

	/**
	 * Stays null when the caller supplied clustersCount; otherwise it holds the count found before
	 * any maxClusters cap.
	 */
	private Integer optimalClusterCount = null;
	
	private double[] purityPerCluster = null;

	private int[] clusterIndexWrtData = null;

	public ArrayList<CategoricalCluster> getCategoricalCluster() {
		return categoricalCluster;
	}

	protected OptKModesResult setCategoricalCluster(ArrayList<CategoricalCluster> categoricalCluster) {
		this.categoricalCluster = categoricalCluster;
		return this;
	}

	public double getPurity() {
		return purity;
	}

	protected OptKModesResult setPurity(double purity) {
		this.purity = purity;
		return this;
	}
	
	public double[] getPurityPerCluster() {
		return purityPerCluster;
	}

	protected OptKModesResult setPurityPerCluster(double[] purityPerCluster) {
		this.purityPerCluster = purityPerCluster;
		return this;
	}

	public int[] getClusterWrtDataIndex() {
		return clusterIndexWrtData;
	}

	protected OptKModesResult setClusterWrtDataIndex(int[] clusterWrtDataIndex) {
		this.clusterIndexWrtData = clusterWrtDataIndex;
		return this;
	}

	public Integer getOptimalClusterCount() {
		return optimalClusterCount;
	}

	protected OptKModesResult setOptimalClusterCount(Integer optimalClusterCount) {
		this.optimalClusterCount = optimalClusterCount;
		return this;
	}

}
