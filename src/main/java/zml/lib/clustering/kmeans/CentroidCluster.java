package zml.lib.clustering.kmeans;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.math3.ml.clustering.Clusterable;

/**
 * A cluster of {@link KMeansPlusPlusClusterer} with its centre and the input
 * positions of its members; commons-math3's CentroidCluster plus the index
 * list.
 *
 * @param <T> the type of the points
 */
public class CentroidCluster<T extends Clusterable> extends org.apache.commons.math3.ml.clustering.CentroidCluster<T> {

	private static final long serialVersionUID = 1L;

	/**
	 * Input positions of the members, in the order they were added
	 */
	private final List<Integer> index = new ArrayList<>();

	/**
	 * Initializes an empty cluster with its centre
	 * 
	 * @param center the centre, whose getPoint() is the centroid
	 */
	CentroidCluster(Clusterable center) {
		super(center);
	}

	/**
	 * Adds a member with its position in the input
	 * 
	 * @param point the member
	 * @param index its position in the input
	 */
	void addPoint(T point, int index) {
		addPoint(point);
		// Keeps index in step with getPoints(): the i-th member was at input position
		// index.get(i).
		this.index.add(index);
	}

	/**
	 * Gets the input positions of the members
	 * 
	 * @return the index
	 */
	public List<Integer> getIndex() {
		// Returns the live list, not a copy, so changes made by the caller show in the cluster.
		return index;
	}
}
