/*
 * Pairs a numeric error code with a message for gradient-boosting regression failures.
 */
package zml.lib.regression.xgradientboosting;

import zml.lib.exception.ZMLException;

public class XGBoostRegressionException extends ZMLException {
    public XGBoostRegressionException(int errorCode, String message) {
        super(errorCode, message);
    }
}
