package zml.lib.classification.logisticregression;

import zml.lib.exception.ZMLException;

/**
 * 
 * This class is an exception class which extends from ZMLException class to
 * handle exceptions which exclusively related to LogisticRegression module
 *
 */
public class LRException extends ZMLException {

	/**
	 * Constructor
	 * 
	 * @param error_code - errorcode that defines the type of exception in the module
	 * @param message    - message describing the exception
	 */
	public LRException(int error_code, String message) {
		// The error code is passed through unchanged, so callers distinguish logistic regression
		// failures by the numeric code alone.
		super(error_code, message);
	}

	/**
	 * Constructor
	 * 
	 * @param error_code - errorcode that defines the type of exception in the module
	 * @param message    - message describing the exception
	 * @param e          - Throwable that is passed to ZMLExcption and give out familiar
	 *                   exception details
	 */
	public LRException(int error_code, String message, Throwable e) {
		// Keeps the underlying cause attached so its stack trace survives being rethrown as a
		// module exception.
		super(error_code, message, e);
	}

}
