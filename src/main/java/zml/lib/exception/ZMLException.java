package zml.lib.exception;

/**
 * Base class of the library's checked exceptions; each carries a numeric error code
 * so that callers can tell failures apart by code rather than by message text.
 */
public class ZMLException extends Exception {

    /**
     * Final and set by both constructors, so every exception has a code.
     */
    private final int errorCode;

    /**
     *
     * @param errorCode
     * @param message
     */
    public ZMLException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     *
     * @param errorCode
     * @param message
     * @param cause
     */
    public ZMLException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        // Keeps the cause, so its stack trace is printed with this exception's.
        this.errorCode = errorCode;
    }

    /**
     * @return the numeric error code given when the exception was thrown
     */
    public int getErrorCode() {
        return errorCode;
    }
}
