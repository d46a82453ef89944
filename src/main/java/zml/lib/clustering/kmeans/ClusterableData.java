package zml.lib.clustering.kmeans;

import org.apache.commons.math3.ml.clustering.Clusterable;

/**
 * A data point that the clusterers can take. Equality is identity, so each
 * input row stays its own point even when its values equal another row's.
 */
public class ClusterableData implements Clusterable {

	private final double[] point;

	/**
	 * Wraps the point; the array is kept as given, not copied, and
	 * {@link #getPoint()} returns it.
	 * 
	 * @param point the values of the data point
	 */
	public ClusterableData(double[] point) {
		// Not copied, so later changes to the caller's array change this point and its distances.
		this.point = point;
	}

	@Override
	public double[] getPoint() {
		return point;
	}
}
