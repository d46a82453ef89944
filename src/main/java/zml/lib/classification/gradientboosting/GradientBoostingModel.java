package zml.lib.classification.gradientboosting;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import smile.classification.GradientTreeBoost;
import smile.data.DataFrame;
import smile.data.Tuple;
import smile.data.formula.Formula;
import smile.data.type.StructType;
import smile.data.vector.DoubleVector;
import smile.data.vector.IntVector;
import smile.validation.ClassificationMetrics;
import smile.validation.LOOCV;
import smile.validation.metric.Accuracy;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.modelexplainability.ExplainableModel;

/**
 * class serves as an interface for prediction and test operations
 * 
 *
 */
public class GradientBoostingModel extends ExplainableModel {

    private GradientTreeBoost model = null;
    private double score = 0;

    /**
     * default constructor
     */
    private GradientBoostingModel() {

    }

    /**
     * another constructor
     * 
     * @param data
     *            training dataset
     * @param targets
     *            target values
     * @param params
     *            parameters of the model
     * @throws InputDataException
     *             thrown if input is invalid
     */
    public GradientBoostingModel(double[][] data, int[] targets, GradientBoostingParameters params)
            throws InputDataException {
        // The label column is named "target", and the formula below must use the same name or
        // fitting cannot find the response.
        DataFrame df = getDataFrame(data, targets, "target");
        // Argument order must match the library's fit signature: trees, depth, max nodes, node
        // size, shrinkage, subsample.
        model = GradientTreeBoost.fit(Formula.lhs("target"), df, params.getNTrees(), params.getMaxDepth(),
                params.getMaxNodes(), params.getNodesSize(), params.getShrinkage(), params.getSubSample());

        // Scores on the training data itself, so the stored score is training accuracy, not
        // held-out accuracy.
        int[] predictions = predict(data);
        setScore(targets, predictions);
    }

    /**
     * sets the score attributes
     * 
     * @param truth
     *            ground truth labels
     * @param predictions
     *            predicted labels
     * @throws InputDataException
     *             thrown in case of invalid inputs
     */
    private void setScore(int[] truth, int[] predictions) throws InputDataException {
        if (truth == null || predictions == null) {
            throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        }

        if (truth.length == 0 || predictions.length == 0) {
            throw new InputDataException(INPUT_DATA_INSUFFICIENT, "input data cannot be empty");
        }

        // Accuracy is the fraction of equal positions; for example 8 matches out of 10 gives 0.8.
        score = Accuracy.of(truth, predictions);
    }

    /**
     * gets the score from the model
     * 
     * @return score of the modelled data
     */
    public double getScore() {
        return score;
    }

    /**
     * returns the importance of each feature
     * 
     * @return double array containing importance values
     */
    public double[] getImportance() {
        return model.importance();
    }

    /**
     * method to predict the values for given independent variable dataset
     * 
     * @param data
     *            two dimensional double dataset
     * @return predicted values for the iv dataset
     */
    public int[] predict(double[][] data) {
        // A zero-filled "target" column is added so the frame has the same column layout as the
        // training frame the formula was fitted on.
        DataFrame df = getDataFrameIV(data, "target");
        return model.predict(df);
    }

    /**
     * method to predict the values for given independent variable dataset
     * 
     * @param instance
     *            one dimensional double dataset
     * @return predicted values for the iv dataset
     * @throws InputDataException
     *             thrown in case of invalid data
     */
    public int predict(double[] instance) throws InputDataException {

        // Wraps the single row as a 1 x n matrix so it reuses the batch path; a null instance
        // fails here with a NullPointerException.
        double[][] query = new double[1][instance.length];
        for (int eachQuery = 0; eachQuery < instance.length; eachQuery++) {
            query[0][eachQuery] = instance[eachQuery];
        }
        return predict(query)[0];

    }

    /**
     * predicts the values for given dataset
     * 
     * @param instance
     *            tuple of doubles
     * @param posteriori
     *            double value representing the posteriori value
     * @return predicted values for the iv dataset
     * @throws GBException
     * @throws InputDataException
     */
    public int predict(double[] instance, double[] posteriori) throws GBException, InputDataException {
        // The posteriori array is checked for null before the tuple is built, so a null array
        // fails early with the input error.
        checkInput(posteriori);
        Tuple inst = Tuple.of(instance, model.schema());
        checkTuple(inst);
        // Requires one posteriori entry per class.
        if (getNumClasses() != posteriori.length) {
            throw new GBException(2306, "dimension of input data dont match !");
        }
        return model.predict(inst, posteriori);
    }

    /**
     * Returns the Shapley value.
     * 
     * @param instance
     *            instance.
     * @return Shapley values.
     */
    public double[] getShap(Tuple instance) {
        return model.shap(instance);

    }

    /**
     * the size of the model
     * 
     * @return integer size
     */
    public int getSize() {
        return model.size();
    }

    /**
     * check whether there is soft output
     * 
     * @return boolean value validating the condition
     */
    public boolean isSoft() {
        return model.soft();
    }

    /**
     * returns the categories used by the dataset
     * 
     * @return integer array containing classes
     */
    public int[] getClasses() {
        return model.classes();
    }

    /**
     * returns the total number of classes present in the dataset
     * 
     * @return integer representing number of classes
     */
    public int getNumClasses() {
        return model.numClasses();
    }

    /**
     * returns whether model is accepted for online learning
     * 
     * @return boolean value validating the condition
     */
    public boolean isOnline() {
        return model.online();
    }

    /**
     * returns the score for the trained model
     * 
     * @param instance
     *            one dimional double dataset
     * @return double representing n the score
     * @throws InputDataException
     *             thrown in case of invalid input
     */
    public double getScore(double[] instance) throws InputDataException {
        Tuple inst = Tuple.of(instance, model.schema());
        checkTuple(inst);
        return model.score(inst);
    }

    /**
     * returns the score for predicted values and the ground truth values
     * 
     * @param truth
     *            one dimensional integer array containing actaul outcomes
     * @param predictions
     *            one dimensional integer array containing measured outcomes
     * @return double representing score
     */
    public double getScore(int[] truth, int[] predictions) {
        return Accuracy.of(truth, predictions);
    }

    /**
     * metrics of modelled data
     * 
     * @param data
     *            two dimensional double dataset
     * @param labels
     *            one dimensional integer array containing the labels of data
     * @return Map<String, Double> hash map containing diff parameters of data
     * @throws InputDataException
     *             thrown in case of invalid inputs
     */
    public Map<String, Double> getMetrics(double[][] data, int[] labels) throws InputDataException {

        if (data == null) {
            throw new InputDataException(INPUT_DATA_INVALID, "data must not be null !");
        }

        if (data.length == 0) {
            throw new InputDataException(INPUT_DATA_INSUFFICIENT, " data cannot be empty");
        }

        Map<String, Double> ret = new HashMap<>();

        DataFrame df = getDataFrame(data, labels, "target");
        // Leave-one-out refits the default GradientTreeBoost once per row, so cost grows with the
        // number of rows and the stored params are not used.
        ClassificationMetrics metrics = LOOCV.classification(Formula.lhs("target"), df, GradientTreeBoost::fit);

        ret.put("accuracy", metrics.accuracy);
        ret.put("auc", metrics.auc);
        ret.put("cross entropy", metrics.crossentropy);
        ret.put("f1", metrics.f1);
        ret.put("fit time", metrics.fitTime);
        ret.put("logloss", metrics.logloss);
        ret.put("mcc", metrics.mcc);
        ret.put("precision", metrics.precision);
        ret.put("score time", metrics.scoreTime);
        ret.put("sensitivity", metrics.sensitivity);
        ret.put("specificity", metrics.specificity);

        return ret;
    }

    /**
     * Test the model on a validation dataset.
     * 
     * @param x
     *            the test data set.
     * @return the predictions of sample
     */
    public int[][] test(double[][] x) {
        DataFrame df = getDataFrameIV(x, "target");
        return model.test(df);
    }

    /**
     * Trims the tree model set to a smaller size in case of over-fitting. Or if
     * extra decision trees in the model don't improve the performance, we may
     * remove them to reduce the model size and also improve the speed of
     * prediction.
     * 
     * @param ntrees
     *            the number of trees.
     */
    public void trimModel(int ntrees) {
        model.trim(ntrees);
    }

    /**
     * Updates the model with a new training instance. In general, this is not
     * intended for large-scale incremental learning. Since the decision tree is
     * not well suited for online learning, the tree will NOT grow. This method
     * is mainly designed to handle missing values (through surrogate splits).
     * But note that this will increase the bias term of training instances.
     * Therefore, the training dataset should be first used as training data for
     * model training. Test data should be only used for validation purpose. In
     * this case, update model with test data will help to reduce the sequential
     * bias of model predictions.
     * 
     * @param trainingInstances
     *            training instance.
     * @param trainingLabel
     *            training label.
     */
    public GradientBoostingModel update(Tuple trainingInstances, int trainingLabel) throws InputDataException {

        checkTuple(trainingInstances);

        model.update(trainingInstances, trainingLabel);

        return this;

    }

    /**
     * Updates the model with a batch of new training instances. In general,
     * this is not intended for large-scale incremental learning. Since the
     * decision tree is not well suited for online learning, the tree will NOT
     * grow. This method is mainly designed to handle missing values (through
     * surrogate splits). But note that this will increase the bias term of
     * training instances. Therefore, the training dataset should be first used
     * as training data for model training. Test data should be only used for
     * validation purpose. In this case, update model with test data will help
     * to reduce the sequential bias of model predictions.
     * 
     * @param trainingInstances
     *            training instances.
     * @param trainingLabels
     *            training labels.
     */
    public GradientBoostingModel update(Tuple[] trainingInstances, int[] trainingLabels)
            throws InputDataException, GBException {

        checkTuple(trainingInstances);
        checkInput(trainingLabels);

        if (trainingInstances.length != trainingLabels.length) {
            throw new GBException(2306, "dimension of input data dont match !");
        }

        model.update(trainingInstances, trainingLabels);

        return this;
    }

    /**
     * validates the tuple data for null values
     * 
     * @param instance
     *            one dimensional double dataset
     * @throws InputDataException
     *             thrown in case of invalid inputs
     */
    private void checkTuple(Tuple instance) throws InputDataException {
        // Rejects the tuple if any field is null, and reports it as invalid input.
        int len = instance.length();
        for (int index = 0; index < len; index++) {
            if (instance.isNullAt(index))
                throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        }
    }

    /**
     * validates the tuple data for null values
     * 
     * @param instance
     *            one dimensional double dataset
     * @throws InputDataException
     *             thrown in case of invalid inputs
     */
    private void checkTuple(Tuple[] instance) throws InputDataException {
        // Checks only the array reference; null elements are not inspected.
        if (instance == null) {
            throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        }
    }

    /**
     * validates the probability data for null values
     * 
     * @param probability
     *            one dimensional double dataset
     * @throws InputDataException
     *             thrown in case of invalid inputs
     */
    private void checkInput(double[] probability) throws InputDataException {
        if (probability == null) {
            throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        }
    }

    /**
     * validates the label data for null values
     * 
     * @param labels
     *            one dimensional integer dataset
     * @throws InputDataException
     *             thrown in case of invalid inputs
     */
    private void checkInput(int[] labels) throws InputDataException {
        if (labels == null) {
            throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        }
    }

    /**
     * internal method which converts the multi dimensional double array to smile
     * DataFrame
     * 
     * @param independentVariables
     *            two dimensional double dataset
     * @param targets
     *            one dimensional integer array containing target values
     * @param target
     *            name of the target column
     * @return object smile dataframe
     */
    private DataFrame getDataFrame(double[][] independentVariables, int[] targets, String target) {
        // Column count is taken from the first row, so an empty matrix throws here and shorter
        // later rows throw while copying.
        DoubleVector[] vectors = new DoubleVector[independentVariables[0].length];

        for (int i = 0; i < independentVariables[0].length; i++) {
            double[] column = new double[independentVariables.length];
            for (int j = 0; j < independentVariables.length; j++)
                column[j] = independentVariables[j][i];
            // Columns are named Feature0, Feature1 and so on by position, so prediction frames
            // must list features in the same order as training.
            vectors[i] = DoubleVector.of("Feature" + i, column);
        }

        DataFrame df = DataFrame.of(vectors);
        // Appends the label column last; targets must have one entry per row.
        df = df.merge(IntVector.of(target, targets));

        return df;
    }

    /**
     * internal method which converts the multi dimensional double array to smile
     * DataFrame
     * 
     * @param independentVariables
     *            two dimensional double dataset
     * @param target
     *            name of the target column
     * @return object smile dataframe
     */
    private DataFrame getDataFrameIV(double[][] independentVariables, String target) {
        DoubleVector[] vectors = new DoubleVector[independentVariables[0].length];

        for (int i = 0; i < independentVariables[0].length; i++) {
            double[] column = new double[independentVariables.length];
            for (int j = 0; j < independentVariables.length; j++)
                column[j] = independentVariables[j][i];
            vectors[i] = DoubleVector.of("Feature" + i, column);
        }

        DataFrame df = DataFrame.of(vectors);
        df = df.merge(DoubleVector.of(target, new double[independentVariables.length]));
        df.schema();

        return df;
    }

    /**
     * returns schema information about the model
     * 
     * @return StructType containing schema
     */
    public StructType getSchema() {
        return model.schema();
    }

    @Override
    public int classificationPrediction(double[] features) throws InputDataException {
        return predict(features);
    }

    @Override
    public int[] classificationPrediction(double[][] features) throws ZMLException {
        return predict(features);
    }

    @Override
    public double[] getPredictionProbability(double[][] features) throws ZMLException {
        DataFrame df = getDataFrameIV(features, "target");
        int[] predictions = predict(features);
        int predictedClass = 0;

        double[] probability = new double[features.length];
        double[] posteriori = null;

        for (int eachData = 0; eachData < features.length; eachData++) {
            // The predicted label's position among the model's sorted classes is its posteriori
            // index.
            predictedClass = Arrays.binarySearch(getClasses(), predictions[eachData]);
            // A fresh array per row, sized to the number of classes, so no probabilities are
            // carried over from the previous row.
            posteriori = new double[getNumClasses()];
            Tuple tuple = Tuple.of(features[eachData], df.schema());
            model.predict(tuple, posteriori);
            probability[eachData] = posteriori[predictedClass];
        }
        return probability;
    }

    @Override
    public double[] getFeatureImportance() throws ZMLException {
        return getImportance();
    }

}
