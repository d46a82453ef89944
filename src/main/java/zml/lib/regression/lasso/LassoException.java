/*
 * Carries a numeric error code and message for lasso regression failures up to ZMLException.
 */
package zml.lib.regression.lasso;

import zml.lib.exception.ZMLException;

public class LassoException extends ZMLException {
	private static final long serialVersionUID = 1L;

	public LassoException(int errorCode, String message) {
		super(errorCode, message);
	}
}
