package zml.lib.classification.maxentropy;

import zml.lib.exception.ZMLException;

/**
 * 
 * This class is an exception class which extends from ZMLException class to
 * handle exceptions which exclusively related to MaxEntropy module
 *
 */
public class MEException extends ZMLException {

	/**
	 * Constructor
	 * 
	 * @param error_code - errorcode that defines the type of exception in the module
	 * @param message    - message describing the exception
	 */
	public MEException(int error_code, String message) {
		// Carries a module-specific numeric code so callers can tell maximum entropy failures
		// apart.
		super(error_code, message);
	}

}
