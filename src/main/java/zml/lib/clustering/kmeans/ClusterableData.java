package zml.lib.clustering.kmeans;

import org.apache.commons.math3.ml.clustering.DoublePoint;

/**
 * A data point that the clusterers can take. It is commons-math3's
 * {@link DoublePoint}, so two points are equal when their values are equal.
 */
public class ClusterableData extends DoublePoint {

	private static final long serialVersionUID = 1L;

	/**
	 * Wraps the point; the array is kept as given, not copied, and
	 * {@link #getPoint()} returns it.
	 * 
	 * @param point the values of the data point
	 */
	public ClusterableData(double[] point) {
		super(point);
	}
}
