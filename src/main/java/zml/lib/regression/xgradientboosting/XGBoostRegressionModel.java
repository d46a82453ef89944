/*
 * Trains an XGBoost regression booster from a float matrix and targets, then wraps the native
 * Booster's prediction, incremental update, evaluation, attribute and feature-importance calls.
 * Calls that take plain arrays build a DMatrixImpl from them, hand its DMatrix to the booster, and
 * dispose it once the booster call returns. The booster field is the shared state: the training
 * constructor sets it and the update methods change it in place. Checked null or empty inputs
 * raise InputDataException before any native call. Any exception inside a try block is rethrown as
 * XGBoostRegressionException with a per-method code and only the cause's message.
 */
package zml.lib.regression.xgradientboosting;

import java.util.HashMap;
import java.util.Map;

import ml.dmlc.xgboost4j.java.Booster;
import ml.dmlc.xgboost4j.java.DMatrix;
import ml.dmlc.xgboost4j.java.IEvaluation;
import ml.dmlc.xgboost4j.java.IObjective;
import ml.dmlc.xgboost4j.java.XGBoost;

import zml.lib.exception.InputDataException;
import zml.lib.modelexplainability.ExplainableModel;

/**
 * Extends ExplainableModel, whose two regressionPrediction methods are overridden at the end by
 * turning double input into floats and delegating to predict(float[][]).
 */
public class XGBoostRegressionModel extends ExplainableModel
{
    private Booster booster;

    /**
     * Leaves booster null, so on such an instance each booster call throws inside its try block
     * and comes back out as XGBoostRegressionException.
     */
    private XGBoostRegressionModel()
    {
        booster = null;
    }

    public XGBoostRegressionModel(float[][] data, float[] targets, XGBoostRegressionParams params, int round)
                    throws InputDataException, XGBoostRegressionException
    {
        try
        {
            // Any failure while building or labelling the matrix, an InputDataException included,
            // lands in the catch below and is rethrown with code 2029.
            DMatrixImpl dmat = new DMatrixImpl(data);
            // setLabels labels dmat itself and returns it, so this is the same matrix, now
            // labelled, and it is the one passed to training.
            DMatrixImpl trainingMatrix = dmat.setLabels(targets);
            // A single watch named "train" makes XGBoost evaluate the training matrix itself
            // during training; getDMatrixWatches unwraps the map to raw DMatrix values.
            Map<String, DMatrixImpl> watches = new HashMap<>();
            watches.put("train", trainingMatrix);
            // round is the number of boosting iterations; the two nulls give no custom objective
            // and no custom evaluation, so both come from params.getMap().
            booster = XGBoost.train(trainingMatrix.getMatrix(), params.getMap(),
                            round, getDMatrixWatches(watches), null, null);
            // The trained booster keeps what it learned, so the native training matrix can be
            // freed as soon as train returns.
            trainingMatrix.getMatrix().dispose();
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2029, e.getMessage());
        }
    }

    /**
     * Returns one output row per input row; for a single-output objective each row holds one
     * value, which is why regressionPrediction and calculateR2Score read column 0.
     */
    public float[][] predict(float[][] data) throws XGBoostRegressionException, InputDataException
    {
        // Null is rejected with INPUT_DATA_INVALID and a zero-row array with
        // INPUT_DATA_INSUFFICIENT; the other array-taking methods repeat these same two checks.
        if (data == null) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
        if (data.length == 0) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data must not be empty");
        try
        {
            DMatrixImpl dmat = new DMatrixImpl(data);
            float[][] predictions = booster.predict(dmat.getMatrix());
            // Disposing frees only the native matrix; predictions is a plain Java array and stays
            // usable after this line.
            dmat.getMatrix().dispose();
            return predictions;
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2030, e.getMessage());
        }
    }

    /**
     * outputMargin set to true asks XGBoost for the raw untransformed score instead of the
     * objective's transformed prediction.
     */
    public float[][] predict(float[][] data, boolean outputMargin)
                    throws XGBoostRegressionException, InputDataException
    {
        if (data == null) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
        if (data.length == 0) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data must not be empty");
        try
        {
            DMatrixImpl dmat = new DMatrixImpl(data);
            float[][] predictions = booster.predict(dmat.getMatrix(), outputMargin);
            dmat.getMatrix().dispose();
            return predictions;
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2031, e.getMessage());
        }
    }

    /**
     * treeLimit caps how many trees take part in the prediction; XGBoost treats 0 as using all of
     * them.
     */
    public float[][] predict(float[][] data, boolean outputMargin, int treeLimit)
                    throws XGBoostRegressionException, InputDataException
    {
        if (data == null) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
        if (data.length == 0) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data must not be empty");
        try
        {
            DMatrixImpl dmat = new DMatrixImpl(data);
            float[][] predictions = booster.predict(dmat.getMatrix(), outputMargin, treeLimit);
            dmat.getMatrix().dispose();
            return predictions;
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2032, e.getMessage());
        }
    }

    /**
     * Runs one boosting step with a caller-supplied objective, which XGBoost asks for gradients on
     * data; the matrix built here has no labels set.
     */
    public XGBoostRegressionModel update(float[][] data, IObjective obj)
                    throws XGBoostRegressionException, InputDataException
    {
        if (data == null) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
        if (data.length == 0) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data must not be empty");
        try
        {
            DMatrixImpl dmat = new DMatrixImpl(data);
            booster.update(dmat.getMatrix(), obj);
            dmat.getMatrix().dispose();
            // Returning this lets calls be chained; the booster the model already holds is the one
            // that was changed.
            return this;
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2033, e.getMessage());
        }
    }

    /**
     * Runs boosting iteration iter in place on data with its labels and returns this.
     */
    public XGBoostRegressionModel update(float[][] data, float[] labels, int iter)
                    throws XGBoostRegressionException, InputDataException
    {
        if (data == null) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
        if (data.length == 0) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data must not be empty");
        try
        {
            // setLabels is chained onto the new matrix, so labels must give one value per row of
            // data.
            DMatrixImpl dmat = new DMatrixImpl(data).setLabels(labels);
            // iter is the iteration index handed to XGBoost; the step runs once, not iter times.
            booster.update(dmat.getMatrix(), iter);
            dmat.getMatrix().dispose();
            return this;
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2034, e.getMessage());
        }
    }

    /**
     * The number of boosted rounds, as XGBoost reports it; its errors are wrapped.
     */
    public int getVersion() throws XGBoostRegressionException
    {
        try
        {
            return booster.getNumBoostedRound();
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2045, e.getMessage());
        }
    }

    public String getAttr(String key) throws XGBoostRegressionException, InputDataException
    {
            // Only null is rejected here; any other key, an empty one included, goes to the
            // booster as is.
            if (key == null) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
            try
            {
                return booster.getAttr(key);
            }
            catch (Exception e)
            {
                throw new XGBoostRegressionException(2035, e.getMessage());
            }
    }

    /**
     * Computes R² as 1 − SSR/SST against column 0 of each predicted row. Example: actual {1, 2, 3}
     * has mean 2 and SST 2; predictions {1.5, 2, 2.5} give SSR 0.5, so the score is 1 − 0.25 =
     * 0.75.
     */
    public double calculateR2Score(double[] actual, float[][] predicted)
    {
        double ssr = 0;
        double sst = 0;

        // Calculate the mean of the actual values
        double mean = 0;
        for (double label : actual)
        {
            mean += label;
        }
        // An empty actual array makes mean 0/0 = NaN, the loop never runs, and the score comes out
        // NaN.
        mean /= actual.length;
        // predicted needs at least actual.length rows, each with a column 0; extra rows are
        // ignored.
        for (int i = 0; i < actual.length; i++)
        {
            ssr += Math.pow(actual[i] - predicted[i][0], 2);
            sst += Math.pow(actual[i] - mean, 2);
        }
        // If every actual value is equal, SST is 0: the result is NaN when the predictions are
        // exact too, and negative infinity otherwise.
        return 1 - (ssr / sst);
    }

    public Map<String, String> getAttrs() throws XGBoostRegressionException
    {
        try
        {
            return booster.getAttrs();
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2036, e.getMessage());
        }
    }

    /**
     * Scores the booster on matrices the caller built, using a custom IEvaluation, and returns
     * XGBoost's evaluation string; these matrices are not disposed here.
     */
    public String evalSet(DMatrixImpl[] evalMatrices, String[] evalNames, IEvaluation eval) throws XGBoostRegressionException, InputDataException
    {
        if (evalMatrices == null || evalNames == null) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
        if (evalMatrices.length == 0 || evalNames.length == 0) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data must not be empty");
        try
        {
            // getMatrices unwraps each wrapper to its DMatrix, and XGBoost pairs names with
            // matrices by position.
            DMatrix[] matrices =  DMatrixImpl.getMatrices(evalMatrices);
            return booster.evalSet(matrices, evalNames, eval);
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2037, e.getMessage());
        }
    }

    /**
     * Uses the metric set in the booster's parameters; rounds is passed to XGBoost as the
     * iteration number shown in the result string.
     */
    public String evalSet(DMatrixImpl[]evalMatrices, String[] evalNames, int rounds) throws XGBoostRegressionException, InputDataException
    {
        if (evalMatrices == null || evalNames == null) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
        if (evalMatrices.length == 0 || evalNames.length == 0) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data must not be empty");
        try
        {
            DMatrix[] matrices =  DMatrixImpl.getMatrices(evalMatrices);
            return booster.evalSet(matrices, evalNames, rounds);
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2038, e.getMessage());
        }
    }

    /**
     * Returns XGBoost's integer feature scores, named through featureMap; only null is rejected,
     * so an empty string still reaches the booster.
     */
    public Map<String, Integer> getFeatureScore(String featureMap)
                    throws XGBoostRegressionException, InputDataException
    {
        if (featureMap == null) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
        try
        {
            return booster.getFeatureScore(featureMap);
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2039, e.getMessage());
        }
    }

    /**
     * Same kind of scores, with names given directly as an array that must be non-null and
     * non-empty.
     */
    public Map<String, Integer> getFeatureScore(String [] features)
                    throws XGBoostRegressionException, InputDataException
    {
        if (features == null) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
        if (features.length == 0) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data must not be empty");
        try
        {
            return booster.getFeatureScore(features);
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2040, e.getMessage());
        }
    }

    public long getNumFeature() throws XGBoostRegressionException
    {
        try
        {
            return booster.getNumFeature();
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2041, e.getMessage());
        }
    }

    /**
     * importanceType picks the measure, such as XGBoost's "weight", "gain" or "cover", and each
     * score comes back as a Double.
     */
    public Map<String, Double> getScore(String [] featureNames, String importanceType)
                    throws XGBoostRegressionException, InputDataException
    {
        if (featureNames == null || importanceType == null) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
        if (featureNames.length == 0) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data must not be empty");
        try
        {
            return booster.getScore(featureNames, importanceType);
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2042, e.getMessage());
        }
    }

    public Map<String, Double> getScore(String featureMap, String importanceType)
            throws XGBoostRegressionException, InputDataException
    {
        if (featureMap == null || importanceType == null) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");
        try
        {
            return booster.getScore(featureMap, importanceType);
        }
        catch (Exception e)
        {
            throw new XGBoostRegressionException(2043, e.getMessage());
        }
    }

    /**
     * Builds the Map<String, DMatrix> that XGBoost.train takes, keeping each name and reading only
     * the wrapped matrix, so freeing the matrices stays with the caller.
     */
    private static Map<String, DMatrix> getDMatrixWatches(Map<String, DMatrixImpl> input) throws InputDataException
    {
        if (input == null) throw new InputDataException(InputDataException
                            .InputDataExceptions.INPUT_DATA_INVALID, "inputs must not be null !");

        Map<String, DMatrix> ret = new HashMap<>();
        input.forEach((key, mat) ->
        {
            ret.put(key, mat.getMatrix());
        });
        return ret;
    }

    /**
     * Narrows each double to float into a 1×n matrix for n features, then returns the first value
     * of the single prediction row.
     */
    @Override
    public double regressionPrediction(double[] features)
            throws XGBoostRegressionException, InputDataException
    {
        float[][] data = new float[1][features.length];
        for (int eachData = 0; eachData < data[0].length; eachData++)
        {
            data[0][eachData] = (float) features[eachData];
        }
        return predict(data)[0][0];
    }

    @Override
    public double[] regressionPrediction(double[][] features)
            throws XGBoostRegressionException, InputDataException
    {
        // Width comes from the first row, so each row needs at least that many values and extra
        // values are dropped; an empty features array throws ArrayIndexOutOfBoundsException here,
        // before predict's emptiness check.
        float[][] data = new float[features.length][features[0].length];
        for (int eachRow = 0; eachRow < data.length; eachRow++)
        {
            for (int eachData = 0; eachData < data[0].length; eachData++)
            {
                data[eachRow][eachData] = (float) features[eachRow][eachData];
            }
        }

        float[][] prediction = predict(data);
        double[] regPrediction = new double[prediction.length];

        // One prediction per input row, read from column 0 as in the single-row form.
        for (int eachRow = 0; eachRow < prediction.length; eachRow++)
        {
            regPrediction[eachRow] = prediction[eachRow][0];
        }
        return regPrediction;
    }
}
