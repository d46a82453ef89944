package zml.lib.classification.supportvectormachine;

/**
 * this class contains the result of a SupportVectorModel's predict method, and provides methods to 
 * access the attributes
 * 
 *
 */
public class SupportVectorResult {
	
	private int[] predictions = null;
	
	/**
	 * Stores the given array itself; later changes by the caller are visible through getLabels.
	 */
	public SupportVectorResult(int []predictions) {
		this.predictions = predictions;
	}
	
	public int[] getLabels() {
		return predictions;
	}
	
	/**
	 * A single prediction is wrapped as a one-element array.
	 */
	public SupportVectorResult(int label) {
		predictions = new int[] {label};
	}

	
}
