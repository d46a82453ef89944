/*
 * Forwards an error code, a message and an optional cause to the ZMLException constructors.
 */
package zml.lib.regression.ols;

import zml.lib.exception.ZMLException;

public class OLSException extends ZMLException {
	
	public OLSException(int errorCode, String message) {
		super(errorCode, message);
	}

	public OLSException(int errorCode, String message, Throwable cause) {
		super(errorCode, message, cause);
	}
	
}
