/*
 * Wraps a Smile SVM classifier so that callers see their own training labels. The constructor
 * checks that the sample and label counts match, copies SupportVectorParams into Smile property
 * keys, fits the classifier, pairs the model's classes with the sorted distinct training labels in
 * classesMap, and stores the training accuracy. Each predict call validates its input, asks the
 * classifier, and translates every returned class through classesMap. The update methods pass rows
 * straight to the classifier, and the ExplainableModel overrides route through predict and
 * posteriori prediction.
 */
package zml.lib.classification.supportvectormachine;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import smile.classification.Classifier;
import smile.classification.SVM;
import smile.validation.metric.Accuracy;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.modelexplainability.ExplainableModel;

/**
 * this is the model class of the SupportVector Machine algorithm, used to generate the model 
 * from the learning algorithm after training process and also provides many utility methods for 
 * updating the model using new instances and for predicting the class of test instances 
 * 
 */
public class SupportVectorModel extends ExplainableModel {

	/**
	 * Set only by the public constructor; the private constructor leaves it null, so every
	 * delegating method needs a trained instance.
	 */
	private Classifier<double[]> model = null;
	private double score = 0.0;
	/**
	 * Keys are the classifier's classes and values are the caller's labels; predict cannot
	 * translate results until this map is built.
	 */
	private HashMap <Integer, Integer> classesMap = null;

	/**
	 * Callable only inside this class, so any outside instance comes from the training
	 * constructor.
	 */
	private SupportVectorModel() {
		
	}

    /**
     * created a trained support vector model by using the inputs given in parameters
     * 
     * @param trainingSamples the training features [][], mandatory parameter for training
     * @param trainingLabels the classes [] for corresponding training features, mandatory parameter for
     *      					 training
     * @param parameterObj the parameters for the support vector algorithm, mandatory parameter for training
     */
    public SupportVectorModel(double[][] trainingSamples, int[] trainingLabels, SupportVectorParams parameterObj) throws SVMException, InputDataException{
    	// With a double[][] and an int[], this throws 2304 when the row count and label count
    	// differ; a null argument fails on getClass() with NullPointerException.
    	checkCompatibility(trainingSamples, trainingLabels);
    	Properties params = new Properties();
    	// getKernel throws 2423 unless the kernel is finished, so a bare "gaussian" with no
    	// setGaussianKernelParams call stops training here.
    	params.setProperty("smile.svm.kernel", parameterObj.getKernel());
    	params.setProperty("smile.svm.C", String.valueOf(parameterObj.getSoftMargin()));
    	params.setProperty("smile.svm.tolerance", String.valueOf(parameterObj.getTol()));
    	params.setProperty("smile.svm.epochs", String.valueOf(parameterObj.getEpochs()));
    	
		model = SVM.fit(trainingSamples, trainingLabels, params);
		
		// Must run before the score line, because predict looks up classesMap and would fail while
		// it is still null.
		classesMap = getClassesMap(trainingLabels);
		// Accuracy on the training rows, which getScore() returns.
		score = Accuracy.of(trainingLabels, predict(trainingSamples));
    	

	}
    
    public double getScore() {
    	return score;
    }

    // maps the model's classes to the sorted distinct training labels
    private HashMap <Integer, Integer> getClassesMap(int[] labels) throws SVMException{
    	// Classes and labels are paired by position; for example, labels {1, -1, 1} give
    	// uniqueLabels {-1, 1}, and model classes {0, 1} would map 0 to -1 and 1 to 1.
    	int[] classes = model.classes();
    	int[] uniqueLabels = Arrays.stream(labels).distinct().sorted().toArray();
    	
    	// Throws 2375 when the classifier reports a different number of classes than there are
    	// distinct labels.
    	if(classes.length != uniqueLabels.length) {
    		throw new SVMException(2375, "labels not set correctly ");
    	}
    	HashMap <Integer, Integer> map = new HashMap <Integer, Integer>();
    	for(int index = 0; index < classes.length; index++) {
    		map.put(classes[index], uniqueLabels[index]);
    	}
    	return map;
    }
    
    public int[] predict(double[][] query) throws InputDataException { 
    	
    	checkFeatures(query);
    	
    	int[] preds = model.predict(query);    
    	int[] replacedClasses = new int[preds.length];
    	
    	for(int index = 0; index < preds.length; index++) {
    		// get returns an Integer, and unboxing it throws NullPointerException for any class
    		// missing from the map.
    		replacedClasses[index] = classesMap.get(preds[index]);
    	}
    	
    	return replacedClasses;
    }
    
    public int predict(double[] query) throws InputDataException {
    	
    	checkFeatures(query);
    	
    	return classesMap.get(model.predict(query));
    }
    
    /**
     * Posteriori is checked first, then query. Both must be non-empty, and posteriori must have one
     * entry per class.
     */
    public int predict(double[] query, double[] posteriori) throws InputDataException, SVMException {
    	
    	checkFeatures(posteriori);
    	checkFeatures(query);
    	// Requires one posteriori entry per class, else 2304.
    	if(posteriori.length != getNumClasses()) {
    		throw new SVMException(2304, "input dimensions are not compatible with each other !");
    	}
    	
    	return classesMap.get(model.predict(query, posteriori));
    }
    
    public int[] predict(double[][] query, double[][] posteriori) throws InputDataException, SVMException {  	

    	// The two matrices must have equal row counts, or checkCompatibility throws 2304; the
    	// length of each posteriori row is not checked here.
    	checkFeatures(query);
    	checkFeatures(posteriori);
    	checkCompatibility(query, posteriori);
    	
    	int[] preds = model.predict(query, posteriori);    
    	int[] replacedClasses = new int[preds.length];
    	
    	for(int index = 0; index < preds.length; index++) {
    		replacedClasses[index] = classesMap.get(preds[index]);
    	}
    	return replacedClasses;
    }
    
    /**
     * The label goes to the classifier as given, without the label check that the array overload
     * runs and without any classesMap translation.
     */
    public SupportVectorModel update(double[] trainingInstance, int trainingLabel) throws InputDataException {

    	checkFeatures(trainingInstance);
    	model.update(trainingInstance, trainingLabel);
    	return this;
    }
    
    public SupportVectorModel update(double[][] trainingInstances, int[] trainingLabels) throws InputDataException, SVMException {
    	
    	checkFeatures(trainingInstances);
    	// Besides null and empty checks, this throws 2303 unless at least one label is 1 or -1.
    	checkFeatures(trainingLabels);

    	// Throws 2306 when the number of rows and the number of labels differ.
    	if(trainingInstances.length != trainingLabels.length) {
    		throw new SVMException(2306, " dimensions of inputs dont match !");
    	}else {
        	model.update(trainingInstances, trainingLabels);
    	}
    	
    	return this;
    }
    
    public int getNumClasses() {
    	return model.numClasses();
    }
    
    public int[] getClasses() {
    	return model.classes();
    }
    
    public double getScore(double[] instance) {
    	return model.score(instance);
    }
    
    /**
     * Unlike getScore(), this compares any pair of arrays the caller supplies rather than the
     * training rows.
     */
    public double getScore(int[] truth, int[] predictions) throws InputDataException {
    	
    	if(truth == null || predictions == null){
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");

		} else{

			if(truth.length == 0 || predictions.length == 0) {
				throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data cannot be empty");

			}else {

		    	return Accuracy.of(truth, predictions);

			}
		}

    }
    
    public boolean isSoft() {
    	return model.soft();
    }
    
    public boolean isOnline() {
    	return model.online();
    }
    
    private void checkFeatures(double[] features) throws InputDataException {
    	if(features == null) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");

    	}else {
    		if(features.length == 0) {
    			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data cannot be empty");

    		}
    	}
    }
    
    protected void checkFeatures(int[] features) throws InputDataException, SVMException {
    	if(features == null) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");

    	}else {
    		if(features.length == 0) {
    			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data cannot be empty");

    		}else {
    			// Because containsOnly succeeds on the first match, {2, 1} passes and {2, 3}
    			// throws 2303.
    			int[] validElements = {1, -1};
    			if(!containsOnly(features, validElements)) {
    				throw new SVMException(2303, "support Vector can only contain 1 and -1 integers !");
      			
    			}
    		}
    	}
    }
    
    protected void checkFeatures(double[][] features) throws InputDataException {
    	if(features == null) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");

    	}else {
    		if(features.length == 0) {
    			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data cannot be empty");

    		}
    	}
    }
    
    /**
     * Dispatches on JVM array class names: "[D" is double[], "[[D" is double[][], and "[I" is
     * int[]. Label types outside these cases pass silently, while any other features type throws
     * 2305.
     */
    protected void checkCompatibility(Object features, Object labels) throws SVMException {
    	switch(features.getClass().getName()) {
	    	case "[D":
	    		if(labels.getClass().getName() == "[D") {
	    			
	    			if(((double[])features).length != ((double[]) labels).length) {
	    				throw new SVMException(2304, "input dimensions are not compatible with each other !");
	    			}	    			
	    		}
	    		break;
	    	case "[[D":    		
	    		if(labels.getClass().getName() == "[[D") {
	    			
		    		if(((double[][])features).length != ((double[][]) labels).length) {
		    			throw new SVMException(2304, "input dimensions are not compatible with each other !");
		    		}	    			
	    			
	    		}else {
	    			if(labels.getClass().getName() == "[I") {
	    				if(((double[][])features).length != ((int[]) labels).length) {
			    			throw new SVMException(2304, "input dimensions are not compatible with each other !");
			    		}
	    			}

	    		}
	    		break;
			default:
				throw new SVMException(2305, "wrong input datatype given !");
    	}

    }
    
    // true as soon as any value of searchArray occurs in findVals
    private boolean containsOnly(int[] findVals,int[] searchArray) {
    	boolean resultValue = false;

    	// j is declared in the outer loop header; the break leaves only the inner loop, so the
    	// scan goes on to the next searchArray value.
    	for( int i=0,j; i<searchArray.length;i++) {
    		for( j=0; j < findVals.length; j++) {
    			if(searchArray[i] == findVals[j]) {
    				resultValue = true;
    				break;

    			}
    		}
    	}
    	
    	return resultValue;
    }

	/**
	 * Routes to the single-row predict, so the result is in training-label terms rather than the
	 * classifier's own classes.
	 */
	@Override
	public int classificationPrediction(double[] features) throws InputDataException {
		return predict(features);
	}
	@Override
	public int[] classificationPrediction(double[][] features) throws ZMLException {
		return predict(features);
	}
	
	/**
	 * Returns, for each row, the posteriori probability of that row's predicted class.
	 */
	@Override
	public double[] getPredictionProbability(double[][]features) throws ZMLException {

		// Each row's posteriori array is sized to the model's class count.
		checkFeatures(features);
		double[] probability = new double[features.length];
		
		double[] posteriori = null;
		
		int predictedClass = 0;
		
		for(int eachData = 0; eachData < features.length; eachData++) {
			
			posteriori  = new double[getNumClasses()];
			
			// Fills posteriori in place for this single row. The predicted model class's position
			// among the model's sorted classes is its posteriori index.
			predictedClass = Arrays.binarySearch(getClasses(), model.predict(features[eachData], posteriori));
			
			// For example, with classes {-1, 1} and a predicted class of 1, binarySearch gives 1
			// and the value is posteriori[1].
			probability[eachData] = posteriori[predictedClass];		
		}
		
		return probability;
	}


}
