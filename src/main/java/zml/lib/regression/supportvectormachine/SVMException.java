/*
 * Pairs a numeric error code with a message for support-vector regression failures.
 */
package zml.lib.regression.supportvectormachine;

import zml.lib.exception.ZMLException;

public class SVMException extends ZMLException {
    public SVMException(int errorCode, String message) {
        super(errorCode,message);
    }
}
