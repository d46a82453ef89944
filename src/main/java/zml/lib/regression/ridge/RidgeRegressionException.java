package zml.lib.regression.ridge;

import zml.lib.exception.ZMLException;

/**
 * Ridge-specific errors carry a numeric code through to ZMLException.
 */
public class RidgeRegressionException extends ZMLException {

    /**
     * constructs a standard exception with code and message for ridge regression
     * 
     * @param errorCode ; the error code of the exception
     * @param message ; the message which explains the cause of exception and description of the error
     */
    public RidgeRegressionException(int errorCode, String message) {

        super(errorCode, message);
    }

}
