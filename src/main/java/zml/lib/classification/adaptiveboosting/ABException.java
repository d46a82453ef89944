/*
 * Exception thrown by the adaptive boosting model, carrying a numeric cause code and a message.
 */
package zml.lib.classification.adaptiveboosting;

import zml.lib.exception.ZMLException;

public class ABException extends ZMLException{
	public ABException(int cause, String message) {
		super(cause, message);
	}
}
