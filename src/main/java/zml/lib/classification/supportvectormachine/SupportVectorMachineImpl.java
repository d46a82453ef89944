package zml.lib.classification.supportvectormachine;

import zml.lib.exception.InputDataException;

/**
 * this is the implementation class of the SupportVectorMachine Algorithm. It implements the functionalities of the logic
 * 
 */
public class SupportVectorMachineImpl {
	
	private SupportVectorModel model = null;

	/**
	 * This is the constructor.
	 */
	public SupportVectorMachineImpl(){
	    
	}
	
	/**
	 * this method creates a support vector model by calling the actual training algorithm
	 * 
	 * @param trainingSamples the features array (2d double)
	 * @param trainingLabels the labels array (1d int)
	 * @param params the parameters of the support vector algorithm
	 * @return the support vector model

	 * @throws InputDataException if inputs are null or empty
	 * @throws SVMException if the parameters or inputs are not valid for the algorithm
	 */
	public SupportVectorModel createModel(double[][] trainingSamples, int[] trainingLabels, SupportVectorParams params) throws InputDataException, SVMException {
		// Null is checked before length, so an empty array never reaches the length test as null.
		if(trainingLabels == null || trainingSamples == null){
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");

		}else{
			// Lengths are not compared here; a samples/labels mismatch is left to the model's own
			// compatibility check.
			if(trainingSamples.length == 0 || trainingLabels.length == 0) {
				throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data cannot be empty");

			}else {
				// Each call replaces the stored model, so this instance holds only the most
				// recently trained one.
				model = new SupportVectorModel(trainingSamples, trainingLabels, params);					

			}
		}
		return model;

	}	
	


}
