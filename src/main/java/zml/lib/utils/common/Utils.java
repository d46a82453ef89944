package zml.lib.utils.common;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;

import java.util.List;

import zml.lib.exception.InputDataException;

/**
 * Input checks shared by the models.
 */
public class Utils {

	private Utils() {
	}

	/**
	 * @param collection the records handed in
	 * @param name       the argument's name, for the message
	 * @throws InputDataException if the collection is null or empty
	 */
	public static void validateCollection(List<String[]> collection, String name) throws InputDataException {
		// Null is tested first, so isEmpty never runs on null. Both cases share the INSUFFICIENT
		// code.
		if (collection == null || collection.isEmpty())
			throw new InputDataException(INPUT_DATA_INSUFFICIENT, name + " should not be null or empty");
	}
}
