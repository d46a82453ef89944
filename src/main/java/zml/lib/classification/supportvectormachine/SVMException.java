package zml.lib.classification.supportvectormachine;

import zml.lib.exception.ZMLException;

/**
 * this is the exception class for handling exceptions during SVM operations.
 * It extends ZML Exception Superclass
 */
public class SVMException extends ZMLException {
	
	
	/**
	 * Wraps an error code and message without a cause; the code is passed unchanged to
	 * ZMLException.
	 */
	public SVMException(int errorCode, String errorTxt) {
		super(errorCode, errorTxt);
	}
	
	/**
	 * Same as above, but keeps the underlying throwable as the cause.
	 */
	public SVMException(int errorCode, String errorTxt, Throwable cause) {
		super(errorCode, errorTxt, cause);
	}

}
