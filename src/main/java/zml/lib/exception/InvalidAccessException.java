package zml.lib.exception;

/**
 * Unchecked: thrown when a value is asked of a model for which it has no meaning.
 */
public class InvalidAccessException extends RuntimeException {

    /**
     *
     * @param message
     */
    public InvalidAccessException(String message) {
        // Carries only a message; unlike ZMLException it has no error code.
        super(message);
    }
}
