package zml.lib.exception;

/**
 * Thrown when a model parameter lies outside its allowed range.
 */
public class ParameterException extends ZMLException {

    /**
     *
     * @param errorCode
     * @param message
     */
    public ParameterException(int errorCode, String message) {
        // The error code is the caller's; no enum fixes it here.
        super(errorCode, message);
    }
}
