package zml.lib.exception;

/**
 * Thrown when the data handed to a model or an algorithm is null, empty, too small or of
 * mismatched shape.
 */
public class InputDataException extends ZMLException {

    /**
     * The kinds of bad input; the ordinal is the error code of an exception made from a kind.
     */
    public enum InputDataExceptions {
        /**
         * The order fixes the codes: INPUT_DATA_INVALID 0, INPUT_DATA_INSUFFICIENT 1,
         * INPUT_DATA_INCOMPATIBLE 2; reordering or inserting changes them.
         */
        INPUT_DATA_INVALID, INPUT_DATA_INSUFFICIENT, INPUT_DATA_INCOMPATIBLE
    }

    /**
     *
     * @param type
     * @param message
     */
    public InputDataException(InputDataExceptions type, String message) {
        super(type.ordinal(), message);
    }

    /**
     *
     * @param errorCode
     * @param message
     */
    public InputDataException(int errorCode, String message) {
        super(errorCode, message);
    }
}
