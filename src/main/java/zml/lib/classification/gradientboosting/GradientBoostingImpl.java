package zml.lib.classification.gradientboosting;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;

import zml.lib.exception.InputDataException;

/**
 * implementation of gradient boosting algorithm
 * 
 *
 */
public class GradientBoostingImpl {

	/**
	 * creates an instance of the gradient boost model
	 * 
	 * @param data
	 *            training dataset
	 * @param targets
	 *            target value dataset
	 * @param params
	 *            parameters of the model
	 * @return gradient boost model
	 * @throws InputDataException
	 *             thrown for invalid data
	 */
	public GradientBoostingModel createModel(double[][] data, int[] targets, GradientBoostingParameters params)
			throws InputDataException {

		// Null and empty checks run before training, so these cases get their own error codes
		// instead of the generic wrap below.
		if (data == null || targets == null)  {
			throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
		}

		if (data.length == 0 || targets.length == 0) {
			throw new InputDataException(INPUT_DATA_INSUFFICIENT, "input data cannot be empty");
		}

		// A local model, so calls running at the same time never return one another's model.
		GradientBoostingModel model = null;

		// Any failure inside training, including runtime exceptions from the library, is rethrown
		// as INPUT_DATA_INVALID with only the message kept; the original stack trace is lost.
		try {
			model = new GradientBoostingModel(data, targets, params);
		} catch (Exception e) {
			throw new InputDataException(INPUT_DATA_INVALID, e.getMessage());
		}

		return model;

	}

}
