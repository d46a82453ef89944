package zml.lib.classification.gradientboosting;

import zml.lib.exception.ZMLException;

/**
 * class contains the exceptions that can be thrown by the gradient boosting classifier
 * 
 *
 */
public class GBException extends ZMLException {

	/**
     * 
     * @param errorCode
     * @param message
     */
    public GBException(int errorCode, String message)
    {
        // Carries a numeric error code, so callers can tell gradient boosting failures apart by
        // code rather than by message text.
        super(errorCode, message);
    }

	/**
     * 
     * @param errorCode
     * @param message
     * @param cause
     */
    public GBException(int errorCode, String message, Throwable cause)
    {
        // Keeps the original throwable as the cause, so the underlying library stack trace
        // survives the wrap.
        super(errorCode, message, cause);
    }
	
}
