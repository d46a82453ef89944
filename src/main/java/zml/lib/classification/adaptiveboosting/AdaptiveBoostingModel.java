package zml.lib.classification.adaptiveboosting;

import java.util.Arrays;

import smile.classification.AdaBoost;
import smile.classification.DecisionTree;
import smile.data.DataFrame;
import smile.data.Tuple;
import smile.data.formula.Formula;
import smile.data.type.StructType;
import smile.data.vector.IntVector;
import smile.validation.metric.Accuracy;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InputDataException.InputDataExceptions;
import zml.lib.exception.ZMLException;
import zml.lib.modelexplainability.ExplainableModel;

/**
 * @class   AdaptiveBoostingModel
 * @extends Model class of the explainability library.
 * @brief   Contains the definitions of the Adaptive Boosting classifier.
 * 		    The class can be inherited, provided the user
 * 			is planning to implement the interpretability 
 * 			otherwise the user can directly call class' methods.
 */
public class AdaptiveBoostingModel extends ExplainableModel
{
	private AdaBoost model = null;
	private double score = 0.0;
	
	@SuppressWarnings("unused")
	private AdaptiveBoostingModel() {}
	
	/**
	 * Constructor for training the dataset. A special case of the
	 * constructor is called when data is of integer type.
	 * @param independentVariables 			number of training instances; an array.
	 * @param dependentVariable 			number of training labels; an array.
	 * @param ntrees 						number of ensembled (boosted) trees.
	 * @param maxDepth 						maximum depth of the tree.
	 * @param maxNodes 						number of maximum decision nodes in a tree.
	 * @param nodeSize						number of samples needed to be at a leaf-node.
	 * @throws InputDataException
	 * 
	 * */
	public AdaptiveBoostingModel(int[][] independentVariables, int[] dependentVariable,
			int ntrees, int maxDepth, int maxNodes, int nodeSize) throws InputDataException
	{
		
		// Feature columns are named Feature0, Feature1 and so on, and the label column is
		// "target"; the formula on the next line depends on that name.
		DataFrame df = getDataFrame(independentVariables, dependentVariable, "target");

		model = AdaBoost.fit(Formula.lhs("target"), df, ntrees, maxDepth, maxNodes, nodeSize);
		
		// The score is accuracy on the same rows used for training, not on held-out data.
		int[] predictions = model.predict(getDataFrameIV(independentVariables, "target"));

		setScore(dependentVariable, predictions);
	}
	
	/**
	 * Set the score of the model. This score is based on the accuracy metric
	 * of the training phase.
	 * */
	private void setScore(int[] truth, int[] predictions) throws InputDataException
	{
		if (truth == null || predictions == null)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
			
		if (truth.length == 0 || predictions.length == 0)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data cannot be empty");
		
		score = Accuracy.of(truth, predictions);
	}

	/**
	 * Returns the formulation used during training phase.
	 * */
	public Formula getFormula()
	{
		return model.formula();
	}

	/**
	 * Returns the score of the trained model evaluated the training
	 * data set.
	 * */
	public double getScore()
	{
		return score;
	}

	/**
	 * Returns the importance of the variables added in the training
	 * phase.
	 * @return returns an array of values representing the importances
	 * of the variables.
	 * */
	public double[] getImportance()
	{
		return model.importance();
	}

	/**
	 * Returns the labels of the classes used in training phase. 
	 * */
	public int[] getClasses()
	{
		return model.classes();
	}

	/**
	 * Returns the number of classes used while training the model.
	 * 
	 * */
	public int getNumClasses()
	{
		return model.numClasses();
	}

	/**
	 * Returns the score resulting from the testing phase.
	 * @param truth expected/ground-truth. The labels must be same as 
	 * given in the training phase.
	 * @param predictions predictions from the trained model.
	 * */
	public double getScore(int[] truth, int[] predictions) throws InputDataException
	{
		
		// A null array here throws NullPointerException rather than InputDataException. With two
		// empty arrays the division below gives 0/0, which is NaN.
		if (truth.length != predictions.length)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INCOMPATIBLE, 
					"unequal sizes of ground truth and predictions arrays !");
		
		int match = 0;

		for (int i = 0; i < truth.length; i++)
		{
			if (truth[i] == predictions[i])
				match ++;
		}

		// Fraction of matching positions, for example 3 matches out of 4 gives 0.75.
		return (double)match / truth.length;
	}

	/**
	 * Determines whether the model is an instance of an online 
	 * learning algorithm.
	 * */
	public boolean isOnline()
	{
		return model.online();
	}

	/**
	 * Returns the score evaluated from the test data.
	 * @param instance 	instances of data features, for example in case of iris data set it would be 
	 * a one dimentional array of black box features: [[5.0, 3.4, 1.3, 0.2]]. Must be in int[].
	 * */
	public double getScore(int[] instance)
	{
		return model.score(Tuple.of(instance, getSchema()));
	}

	/**
	 * Retunrs the structure object of the training data.
	 * */
	public StructType getSchema()
	{
		return model.schema();
	}

	/**
	 * Provides the size of the boosting (number of trees). 
	 * */
	public int getSize()
	{
		return model.size();
	}

	/**
	 * Determines whether the model produces soft (probabilistic) outputs.
	 * */
	public boolean isSoft()
	{
		return model.soft();
	}

	/**
	 * Returns the ensembled trees.
	 * */
	public DecisionTree[] getTrees()
	{
		return model.trees();
	}

	/**
	 * Predict classes of input instances. This method returns
	 * label(s) of single instance or multiple instances using 
	 * a single call to this method.
	 * @param query 				an array of arrays of independent variables for a single 
	 * 								data-instance or multiple data-instances.
	 * 
	 * @return predictions 			integer value; if instances is an array of single 
	 * 								point data-instance. Returns an integer array of 
	 * 								of predictions if the instances is an array of multiple
	 * 								data point.
	 * 
	 * @throws InputDataException 
	 * */
	public int[] predict(int[][] query) throws InputDataException
	{
		if (query == null)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null or empty !");
		
		DataFrame df = getDataFrameIV(query, "target");

		return model.predict(df);
	}

	/**
	 * Predict classes of input instances. This method returns
	 * label(s) of single instance.
	 * @param queryData 			an array of independent variables for a single 
	 * 								data-instance.
	 * @throws InputDataException 
	 * 
	 * @return predictions 			integer value 
	 * */
	public int predict(int[] queryData) throws InputDataException
	{
		if (queryData == null)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INVALID, 
					"inputs must not be null !");
		if (queryData.length == 0)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INSUFFICIENT, 
							"input data cannot be empty ");
		// Wraps the row as a one-row matrix so the batch predict path builds the data frame.
		int[][] query = new int[1][queryData.length];
		
		for (int eachQuery = 0; eachQuery < queryData.length; eachQuery++)
		{
			query[0][eachQuery] = queryData[eachQuery];
		}
		
		return predict(query)[0];
	}

	/**
	 * Predicts the class of a single data-instance. Also
	 * retunrs the prediction probabilities of the predictions.
	 * @param query 				independent values of a single instance in an array 
	 * 								(dimensions decided from training called).
	 * 
	 * @param posteriori 			a double type array is passed where the values will 
	 * 								be placed by the method. 
	 * 
	 * @return the predicted class.
	 * @throws ABException 
	 * */
	public int predict(int[] query, double[] posteriori) throws InputDataException, ABException
	{
		if (query == null || posteriori == null)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INVALID, 
					"inputs must not be null !");
		
		if (query.length == 0 || posteriori.length == 0)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INSUFFICIENT, 
					"input data cannot be empty");
		
		// The posteriori array holds one probability per class.
		if (posteriori.length != getNumClasses())
			throw new ABException(2311, "input dimensions are not compatible with each other !");
		
		Tuple tuple = Tuple.of(query, model.schema());
		
		return model.predict(tuple, posteriori);
	}

	/**
	 * Predict classes and prediction probabilities of a test sample.
	 * */
	public int[][] test(int[][] independentVariables, String target) throws InputDataException
	{
		// The target test uses reference equality, so an empty string built at run time passes
		// this check.
		if (independentVariables == null || target == null || target == "")
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
		
		if (independentVariables.length == 0)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data cannot be empty");
		
		DataFrame df = getDataFrameIV(independentVariables, target);

		return model.test(df);
	}

	/**
	 * Reduces the growth of boosting. Helps to truncate the number of trees.
	 * @param ntrees 	number of trees.
	 * */
	public void trim(int ntrees)
	{
		model.trim(ntrees);
	}

	/**
	 * Updates the model with a single tuple.
	 * @param instances 			a single data point
	 * @param response 				predicted value for that single data point
	 * 								the predicted value (label) must be of the correct 
	 * 								data type that fits the label(s) provided in training
	 * 								phase.
	 * @throws InputDataException 
	 * */
	public AdaptiveBoostingModel update(int[] instances, int response) throws InputDataException
	{
		if (instances == null)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
		
		if (instances.length == 0)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data cannot be empty");
		
		Tuple query = Tuple.of(instances, model.schema());

		model.update(query, response);

		return this;
	}

	/**
	 * Updates the model when data is given in batches.
	 * @param instances 			2-dimensional number of features
	 * @param response 				1-dimensional number of labels / predictions
	 * 								the predicted value (label) must be of the correct 
	 * 								data type that fits the label(s) provided in training
	 * 								phase.
	 * @throws InputDataException 
	 * @throws ABException 
	 * */
	public AdaptiveBoostingModel update(int[][] instances, int[] response) throws InputDataException, ABException
	{
		
		if (instances == null || response == null)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
		
		if (instances.length == 0 || response.length == 0)
			throw new InputDataException(InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data cannot be empty");
		
		checkCompatibility(instances, response);
		
		// Each row becomes a Tuple under the training schema, so every row must have as many
		// features as were used in training.
		Tuple[] query = new Tuple[instances.length];

		int len = instances.length;

		for (int index = 0; index < len; index++)
		{
			query[index] = Tuple.of(instances[index], model.schema());
		}

		model.update(query, response);

		return this;
	}

	// Utility methods
	/**
	 * Initiates the dataframe from the training dataset.
	 * DataFrame: attributes + labels.
	 * */
	private DataFrame getDataFrame(int[][] independentVariables, int[] dependentVariable, String target)
	{
		// Transposes row-major input into one IntVector per column. Column count comes from row 0,
		// so rows longer than row 0 lose their extra values and shorter rows throw
		// ArrayIndexOutOfBoundsException.
		IntVector[] vectors = new IntVector[independentVariables[0].length];
		for (int i = 0; i < independentVariables[0].length; i++)
		{
			int column[] = new int[independentVariables.length];
			for (int j = 0; j < independentVariables.length; j++)
				column[j] = independentVariables[j][i];
			vectors[i] = IntVector.of("Feature" + i, column);
		}
		DataFrame df = DataFrame.of(vectors);
		df = df.merge(IntVector.of(target, dependentVariable));

		return df;
	}

	/**
	 * Only independent variables; the target column is filled with zeros.
	 */
	private DataFrame getDataFrameIV(int[][] independentVariables, String target)
	{
		IntVector[] vectors = new IntVector[independentVariables[0].length];
		for (int i = 0; i < independentVariables[0].length; i++)
		{
			int column[] = new int[independentVariables.length];
			for (int j = 0; j < independentVariables.length; j++)
				column[j] = independentVariables[j][i];
			vectors[i] = IntVector.of("Feature" + i, column);
		}
		DataFrame df = DataFrame.of(vectors);
		// The schema includes the label column, so a zero-filled target column is added just to
		// match it; its values are never read as labels.
		df = df.merge(IntVector.of(target, new int[independentVariables.length]));

		return df;
	}
	
	/*
	 * Checks the compatibility of independent variables with labels, 
	 * if they are of the same size
	 * @param features 			the features of the test data for given such that it has the
	 * 							same number of dimenions and the size as provided in the training data.
	 * @param labels 			labels of the given test data. The size of the labels must be same as the
	 * 							number of rows of the independent variables.
	 * */
	private void checkCompatibility(Object features, Object labels) throws ABException
	{
		// Dispatch is on the JVM array class name: "[I" is int[], "[[I" is int[][] and "[D" is
		// double[].
		switch (features.getClass().getName())
		{
		case "[I":
			// Names are compared with ==. This works for the literals only when both strings are
			// interned; otherwise the length check is skipped.
			if (labels.getClass().getName() == "[D" && ((int[])features).length != ((double[])labels).length)
				throw new ABException(2311, "input dimensions are not compatible with each other !");
			break;
		case "[[I":
			if (labels.getClass().getName() == "[I" && ((int[][])features).length != ((int[])labels).length)
				throw new ABException(2311, "input dimensions are not compatible with each other !");
			break;
		default:
			// Error 2312 covers any feature type other than int[] or int[][]; error 2311 above
			// means the lengths differ.
			throw new ABException(2312, "wrong input datatype given !");
		}
	}

	/**
	 * Overriden method for unification with rest of the library's models
	 * @throws InputDataException 
	 */
	@Override
	public int classificationPrediction(double[] features) throws InputDataException
	{
		int query[] = new int[features.length];

		for (int eachData = 0; eachData < features.length; eachData ++)
		{
			// Casting truncates toward zero, for example 2.9 becomes 2 and -1.5 becomes -1.
			query[eachData] = (int) features[eachData];
		}
		return predict(query);
	}

	@Override
	public double[] getPredictionProbability(double[][] features) throws ZMLException
	{
		// Every row is assumed to be as wide as row 0; an empty outer array throws
		// ArrayIndexOutOfBoundsException.
		int queryFeatures[][] = new int[features.length][features[0].length];

		for (int eachRow = 0; eachRow < features.length; eachRow++)
		{
			for (int eachData = 0; eachData < features[0].length; eachData++)
			{
				queryFeatures[eachRow][eachData] = (int) features[eachRow][eachData];
			}
		}

		int predictions[] = predict(queryFeatures);
		int nTrees = model.trees().length;

		int predictedClass = 0;
		double probability[] = new double[features.length];
		double posteriori[] = null;
		double sumOfProbability[] = null;

		for (int eachData = 0; eachData < features.length; eachData++)
		{
			// The predicted label's position among the model's sorted classes is its posteriori
			// index.
			predictedClass = Arrays.binarySearch(getClasses(), predictions[eachData]);

			sumOfProbability = new double[getNumClasses()];

			// Averages each tree's posterior for the predicted class over all trees. With 3 trees
			// giving 0.9, 0.6 and 0.3, the result is 1.8/3 = 0.6.
			for (DecisionTree tree: model.trees())
			{
				posteriori = new double[getNumClasses()];
				// The Tuple is built from the raw double features, not the truncated int values
				// used for prediction.
				Tuple tuple = Tuple.of(features[eachData], getSchema());
				tree.predict(tuple, posteriori);

				for (int eachClass = 0; eachClass < getNumClasses(); eachClass ++)
				{
					sumOfProbability[eachClass] += posteriori[eachClass];
				}
			}

			// predictedClass must fall within 0 to numClasses-1 or the index throws.
			probability[eachData] = sumOfProbability[predictedClass] / nTrees;
		}

		return probability;
	}

	@Override
	public double[] getFeatureImportance() throws ZMLException
	{
		return getImportance();
	}

	@Override
	public int[] classificationPrediction(double[][] features) throws ZMLException
	{
		// Same truncating conversion as the single-row overload, with every row assumed as wide as
		// row 0.
		int query[][] = new int[features.length][features[0].length];

		for (int eachRow = 0; eachRow < features.length; eachRow ++)
		{
			for (int eachValue = 0; eachValue < features[0].length; eachValue++)
			{
				query[eachRow][eachValue] = (int) features[eachRow][eachValue];
			}
		}

		return predict(query);
	}
}
