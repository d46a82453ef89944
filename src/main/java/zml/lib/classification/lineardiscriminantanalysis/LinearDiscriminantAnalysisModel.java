package zml.lib.classification.lineardiscriminantanalysis;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;

import java.util.Arrays;

import smile.classification.LDA;
import smile.validation.metric.Accuracy;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.modelexplainability.ExplainableModel;

/**
 * class serves as an interface for prediction and test operations
 * 
 *
 */
public class LinearDiscriminantAnalysisModel extends ExplainableModel {

    private LDA model = null;
    private double score = 0;

    /**
     * default constructor
     */
    private LinearDiscriminantAnalysisModel() {}

    /**
     * another constructor
     * 
     * @param instances
     *            training instances
     * @param labels
     *            training labels
     * @param priori
     *            double array containing priori
     * @param tol
     *            double value of tolerance
     * @throws LDAException
     *             thrown in case of any error
     * @throws InputDataException
     */
    public LinearDiscriminantAnalysisModel(double[][] instances, int[] labels, double[] priori, double tol)
            throws LDAException, InputDataException {

        checkCompatibility(instances, labels);
        LDA model = LDA.fit(instances, labels, priori, tol);
        int[] predictions = model.predict(instances);
        setScore(labels, predictions);
        // The field is assigned only after scoring succeeds, so a failed construction never leaves
        // a half-built model.
        this.model = model;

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

        score = Accuracy.of(truth, predictions);
    }

    /**
     * returns the classes used in the dataset
     * 
     * @return integer array of available classes
     */
    public int[] getClasses() {
        return model.classes();
    }

    /**
     * returns total number of unique classes used in the dataset
     * 
     * @return integer number of classes
     */
    public int getNumClasses() {
        return model.numClasses();
    }

    /**
     * returns the score of the modelled dataset
     * 
     * @return double score
     */
    public double getScore() {
        return score;
    }

    /**
     * returns score for given predicted values and ground truth values
     * 
     * @param truth
     *            one dimensional integer array of ground truth values
     * @param predictions
     *            one dimensional integer array of predictions
     * @return score for predictions
     * @throws InputDataException
     *             thrown in case of invalid inputs
     */
    public double getScore(int[] truth, int[] predictions) throws InputDataException {

        if (truth == null || predictions == null) {
            throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        }

        if (truth.length == 0 || predictions.length == 0) {
            throw new InputDataException(INPUT_DATA_INSUFFICIENT, "input data cannot be empty");
        }

        return Accuracy.of(truth, predictions);
    }

    /**
     * returns whether the model produces posteriori probabilities
     * 
     * @return boolean value representing the condition
     */
    public boolean isSoft() {
        return model.soft();
    }

    /**
     * returns boolean value representing whether the model can be updated with a
     * new instance
     * 
     * @return boolean value
     */
    public boolean isOnline() {

        return model.online();

    }

    /**
     * predict the values for given dataset
     * 
     * @param query
     *            two dimensional double array
     * @return predicted values for the iv dataset
     * @throws InputDataException
     */
    public int[] predict(double[][] query) throws InputDataException {

        checkFeatures(query);
        return model.predict(query);
    }

    /**
     * predict the values for given dataset
     * 
     * @param query
     *            one dimensional double array
     * @return result
     * @throws InputDataException
     */
    public int predict(double[] query) throws InputDataException {
        checkFeatures(query);
        return model.predict(query);
    }

    /**
     * predict the values for given dataset and posteriori probabilities
     * 
     * @param query
     *            one dimensional double array
     * @param posteriori
     *            one dimensional double array
     * @return result
     * @throws InputDataException
     * @throws LDAException
     */
    public int predict(double[] query, double[] posteriori) throws InputDataException, LDAException {

        checkFeatures(posteriori);
        checkFeatures(query);
        // Requires one posteriori entry per class.
        if (posteriori.length != getNumClasses()) {
            throw new LDAException(2309, "input dimensions are not compatible with each other !");
        }
        return model.predict(query, posteriori);
    }

    /**
     * predict the values for given dataset and posteriori probabilities
     * 
     * @param query
     *            two dimensional double array
     * @param posteriori
     *            two dimensional double array
     * @return result
     * @throws LDAException
     * @throws InputDataException
     */
    public int[] predict(double[][] query, double[][] posteriori) throws LDAException, InputDataException {

        checkFeatures(posteriori);
        checkFeatures(query);
        checkCompatibility(query, posteriori);
        return model.predict(query, posteriori);
    }

    /**
     * updates the model with given training instances
     * 
     * @param trainingInstance
     *            two dimensional double array
     * @param trainingLabels
     *            one dimensional integer array
     * @return updated model
     * @throws InputDataException
     * @throws LDAException
     */
    public LinearDiscriminantAnalysisModel update(double[][] trainingInstance, int[] trainingLabels)
            throws InputDataException, LDAException {

        checkFeatures(trainingInstance);
        checkFeatures(trainingLabels);
        checkCompatibility(trainingInstance, trainingLabels);

        model.update(trainingInstance, trainingLabels);

        return this;
    }

    /**
     * updates the model with a given training instance
     * 
     * @param trainingInstance
     *            one dimensional double array
     * @param trainingLabel
     *            integer label
     * @return updated model
     * @throws InputDataException
     */
    public LinearDiscriminantAnalysisModel update(double[] trainingInstance, int trainingLabel) throws InputDataException {

        checkFeatures(trainingInstance);

        model.update(trainingInstance, trainingLabel);

        return this;

    }

    /**
     * validates for null or empty values
     * 
     * @param features
     *            two dimensional double
     * @throws InputDataException
     */
    private void checkFeatures(double[][] features) throws InputDataException {

        if (features == null) {
            throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        }

        if (features.length == 0) {
            throw new InputDataException(INPUT_DATA_INSUFFICIENT, "input data cannot be empty");
        }
    }

    /**
     * validates for null or empty values
     * 
     * @param features
     *            one dimensional double
     * @throws InputDataException
     */
    private void checkFeatures(double[] features) throws InputDataException {

        if (features == null) {
            throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        }

        if (features.length == 0) {
            throw new InputDataException(INPUT_DATA_INSUFFICIENT, "input data cannot be empty");
        }
    }

    /**
     * validates for null or empty values
     * 
     * @param features
     *            one dimensional integer
     * @throws InputDataException
     */
    private void checkFeatures(int[] features) throws InputDataException {

        if (features == null) {
            throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        }

        if (features.length == 0) {
            throw new InputDataException(INPUT_DATA_INSUFFICIENT, "input data cannot be empty");
        }
    }

    /**
     * checks whether inputs and labels are compatible with each other
     * 
     * @param features
     *            independent data set
     * @param labels
     *            labels
     * @throws LDAException
     */
    private void checkCompatibility(Object features, Object labels) throws LDAException {

        // Dispatches on the JVM array type name: "[D" is double[], "[[D" is double[][] and "[I" is
        // int[].
        switch (features.getClass().getName()) {
            case "[D":
                // Compares strings with ==, so this relies on the class name and the literal being
                // the same interned string.
                if (labels.getClass().getName() == "[D") {
                    if (((double[]) features).length != ((double[]) labels).length) {
                        throw new LDAException(2309, "input dimensions are not compatible with each other !");
                    }
                }
                break;
            case "[[D":
                if (labels.getClass().getName() == "[I") {
                    if (((double[][]) features).length != ((int[]) labels).length) {
                        throw new LDAException(2309, "input dimensions are not compatible with each other !");
                    }
                }
                if (labels.getClass().getName() == "[[D") {
                    if (((double[][]) features).length != ((double[][]) labels).length) {
                        throw new LDAException(2309, "input dimensions are not compatible with each other !");
                    }
                }

                break;
            default:
                // Any features type other than double[] or double[][] is rejected with code 2310.
                throw new LDAException(2310, "wrong input datatype given !");
        }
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
        int[] predictions = predict(features);
        double[] probability = new double[features.length];
        double[] posteriori = null;
        int predictedClass = 0;
        for (int eachData = 0; eachData < features.length; eachData++) {
            predictedClass = Arrays.binarySearch(getClasses(), predictions[eachData]);
            // A fresh array per row, sized to the number of classes, for the posteriori output.
            posteriori = new double[getNumClasses()];
            model.predict(features[eachData], posteriori);
            // The predicted label's position among the model's sorted classes is its posteriori
            // index.
            probability[eachData] = posteriori[predictedClass];
        }
        return probability;
    }
    
}
