package zml.lib.classification.lineardiscriminantanalysis;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;

import zml.lib.exception.InputDataException;

/**
 * 
 * class interface that implements the linear discriminant analysis algorithm
 * 
 *
 */
public class LinearDiscriminantAnalysisImpl {

    private LinearDiscriminantAnalysisModel model;
    private double[] priori = null;
    /**
     * Default tolerance of 1E-4, passed to LDA fit as its tol argument.
     */
    private double tol = 1E-4;

    /**
     * Fit Linear Discriminant Analysis.
     * 
     * @param trainingInstances
     *            training instances
     * @param trainingLabels
     *            training labels
     * @return object of linear discriminant analysis model class
     * @throws InputDataException
     *             thrown in case of insufficient/invalid input data
     * @throws LDAException
     */
    public LinearDiscriminantAnalysisModel createModel(double[][] trainingInstances, int[] trainingLabels)
            throws InputDataException, LDAException {

        if (trainingInstances == null || trainingLabels == null) {
            throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        }

        if (trainingInstances.length == 0 || trainingLabels.length == 0) {
            throw new InputDataException(INPUT_DATA_INSUFFICIENT, "input data cannot be empty");
        }

        // A null priori is passed through to the fit unchanged.
        model = new LinearDiscriminantAnalysisModel(trainingInstances, trainingLabels, priori, tol);

        return model;
    }

    /**
     * stopping criterion
     * 
     * @param tol
     *            tol
     * @return object
     */
    public LinearDiscriminantAnalysisImpl setTol(double tol) {
        this.tol = tol;
        return this;
    }

    /**
     * set priori
     * 
     * @param priori
     *            priori array
     * @return object
     * @throws InputDataException
     */
    public LinearDiscriminantAnalysisImpl setPriori(double[] priori) throws InputDataException {

        if (priori == null) {
            throw new InputDataException(INPUT_DATA_INVALID, "inputs must not be null !");
        }

        // An empty array is stored as null, so it behaves the same as never setting priori at all.
        if (priori.length == 0) {
            this.priori = null;
            return this;
        }
        // Stores the caller's array without copying, so later changes by the caller affect the
        // next fit.
        this.priori = priori;
        return this;
    }

    /**
     * returns priori
     * 
     * @return priori
     */
    public double[] getPriori() {
        return priori;
    }

    /**
     * returns tol
     * 
     * @return double tol
     */
    public double getTol() {
        return tol;
    }

}
