/*
 * Wraps an error code and message in the library's ZMLException type.
 */
package zml.lib.regression.gradientboosting;

import zml.lib.exception.ZMLException;

public class GradientTreeBoostRegressionException extends ZMLException
{
	public GradientTreeBoostRegressionException(int errorCode, String message)
	{
		super(errorCode, message);
	}
}
