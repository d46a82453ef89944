/*
 * Computes a predictive power score for every ordered pair of columns in a samples-by-features
 * table. For each pair it scores how well one column predicts the other with a decision tree. The
 * constructor checks the input, stores it with one row per feature, and sorts each feature into a
 * prediction case: regression, classification, constant or ID. It also records which samples are
 * NaN for each feature. The compute methods then score every feature/target cell, serially or in
 * parallel, writing into a shared score matrix. Each cell's score is the average over
 * cross-validation folds of model error, scaled against a naive baseline.
 */
package zml.lib.causalai.pps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.IntStream;

import org.apache.commons.math3.util.MathArrays;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.learning.decisiontree.DecisionTree;
import zml.lib.learning.decisiontree.TargetType;
import zml.lib.utils.common.MathUtils;
import zml.lib.utils.common.MatrixUtils;
import zml.lib.utils.performance.PerformanceMetrics;

public class PPS {

    /**
     * Only REGRESSION, CLASSIFICATION, IS_CONSTANT and IS_ID are ever stored in predictionCase;
     * the diagonal is detected in pps by comparing indices instead.
     */
    private enum PredictionCase {REGRESSION, CLASSIFICATION, PREDICT_ITSELF, IS_ID, IS_CONSTANT}

    public enum BaselineMAEType {MEAN, MEDIAN}

    public enum BaselineF1Type {RANDOM, FREQUENT, MAXIMUM}

    private int crossValidationFolds = 4;
    private BaselineMAEType baselineMAEType = BaselineMAEType.MEAN;
    private BaselineF1Type baselineF1Type = BaselineF1Type.RANDOM;
    /**
     * Holds the transposed input, so dataMatrix[f] is the whole column of feature f across all
     * samples.
     */
    private double[][] dataMatrix = null;
    private String[] featureNames = null;
    private PredictionCase[] predictionCase = null;
    /**
     * For each feature, the ascending sample positions whose value is NaN; pps drops the union of
     * both columns' lists before fitting.
     */
    private ArrayList<ArrayList<Integer>> ignoredIndices = null;
    /**
     * Indexed [target][feature] and rebuilt by each compute call; pps threads write disjoint cells
     * into it.
     */
    private double[][] ppsMatrix = null;

    public PPS(double[][] data, int[] numericalIndices, int[] categoricalIndices) throws ZMLException {
        this(data, null, numericalIndices, categoricalIndices);
    }

    /**
     * The prerequisite check must run first because predictionCase reads dataMatrix to find
     * constant, ID and NaN columns.
     */
    public PPS(double[][] data, String[] featureNames, int[] numericalIndices, int[] categoricalIndices) throws ZMLException {
        int nFeatures = checkPrerequisities(data, featureNames);

        // Cases to predict
        predictionCase = predictionCase(numericalIndices, categoricalIndices, nFeatures);
    }

    /**
     * Every cell is computed independently; the flat index encodes target * nFeatures + feature.
     * For example, with 3 features, index 5 is feature 2 predicting target 1.
     */
    public PPSResult compute(boolean doParallel) throws ZMLException {
        int nFeatures = dataMatrix.length;
        ppsMatrix = new double[nFeatures][nFeatures];
        HashMap<Integer, HashMap<String, String>> explanation = new HashMap<>();

        (doParallel ? IntStream.range(0, nFeatures * nFeatures).parallel() : IntStream.range(0, nFeatures * nFeatures))
                .forEach(scoreIndex -> {
                    HashMap<String, String> scoreExplanation = pps(scoreIndex % nFeatures, scoreIndex / nFeatures);
                    // HashMap is not thread-safe, so parallel workers serialise their puts on the
                    // map itself; the score matrix needs no lock because each index writes its own
                    // cell.
                    synchronized (explanation) {
                        explanation.put(scoreIndex, scoreExplanation);
                    }
                });

        return new PPSResult(ppsMatrix, explanation);
    }

    /**
     * The pool created here is owned by this method and shut down once all scores are collected.
     */
    public PPSResult compute(int threadPoolSize) throws ZMLException {
        ThreadPoolExecutor threadPoolExecutor = null;

        try {
            // Executors.newFixedThreadPool rejects a size below 1 with IllegalArgumentException,
            // which is rethrown as code 4013.
            threadPoolExecutor = (ThreadPoolExecutor) Executors.newFixedThreadPool(threadPoolSize);
        } catch (IllegalArgumentException illegalArgumentException) {
            throw new ZMLException(4013, "threadPoolSize must be atleast 1 !");
        }

        PPSResult ppsResult = compute(threadPoolExecutor);
        threadPoolExecutor.shutdown();
        return ppsResult;
    }

    /**
     * The caller keeps ownership of the executor; it is used but not shut down here.
     */
    public PPSResult compute(ThreadPoolExecutor threadPoolExecutor) throws ZMLException {
        if (threadPoolExecutor == null) throw new ZMLException(4014, "threadPoolExecutor cannot be null !");

        int nFeatures = dataMatrix.length;
        ArrayList<Callable<HashMap<String, String>>> ppsComputationTasks = new ArrayList<>();

        // Targets go in the outer loop and features in the inner loop, so task i matches
        // explanation key i in the same target * nFeatures + feature layout as the stream version.
        for (int eachTarget = 0; eachTarget < nFeatures; eachTarget++)
            for (int eachFeature = 0; eachFeature < nFeatures; eachFeature++) {
                int feature = eachFeature;
                int target = eachTarget;
                ppsComputationTasks.add(() -> pps(feature, target));
            }

        ppsMatrix = new double[nFeatures][nFeatures];
        HashMap<Integer, HashMap<String, String>> explanation = new HashMap<>();

        try {
            // invokeAll blocks until every task finishes and returns the futures in submission
            // order, so get() below never waits.
            List<Future<HashMap<String, String>>> ppsComputationResults = threadPoolExecutor.invokeAll(ppsComputationTasks);

            for (int scoreIndex = 0; scoreIndex < nFeatures * nFeatures; scoreIndex++)
                explanation.put(scoreIndex, ppsComputationResults.get(scoreIndex).get());

        } catch (ExecutionException | InterruptedException exception) {
            throw new ZMLException(4015, "Could not calculate score !", exception);
        }

        return new PPSResult(ppsMatrix, explanation);
    }

    /**
     * Returns the explanation map with keys target, feature, case, score and, on failure, error
     * message; as a side effect it stores the score in ppsMatrix[target][feature].
     */
    private HashMap<String, String> pps(int feature, int target) {
        double pps = 0;
        HashMap<String, String> explanation = new HashMap<>();
        explanation.put("target", featureNames[target]);
        explanation.put("feature", featureNames[feature]);

        try {
            // Predict itself
            if (feature == target) {
                pps = 1;
                explanation.put("case", "PREDICT_ITSELF");
            }
            // Target is constant or ID
            else if (predictionCase[target].equals(PredictionCase.IS_CONSTANT) || predictionCase[target].equals(PredictionCase.IS_ID)) {
                explanation.put("case", "TARGET_" + predictionCase[target].toString());
            }
            // Feature is constant or ID
            else if (predictionCase[feature].equals(PredictionCase.IS_CONSTANT) || predictionCase[feature].equals(PredictionCase.IS_ID)) {
                explanation.put("case", "FEATURE_" + predictionCase[feature].toString());
            } else {
                explanation.put("case", predictionCase[target].toString());
                // Builds a two-row matrix: row 0 is the feature column and row 1 is the target
                // column, with samples as columns.
                double[][] featureValues = MatrixUtils.getSubMatrix(dataMatrix, new int[]{feature, target});
                double[] targetValues = null;

                if (!ignoredIndices.get(feature).isEmpty() || !ignoredIndices.get(target).isEmpty()) {
                    // Make a set of both the ignorable indices
                    Set<Integer> removableIndicesSet = new HashSet<>();
                    removableIndicesSet.addAll(ignoredIndices.get(feature));
                    removableIndicesSet.addAll(ignoredIndices.get(target));

                    // Removing them
                    featureValues = MatrixUtils.removeColumns(new ArrayList<>(removableIndicesSet), featureValues);
                }

                // Seperating the feature and target
                targetValues = MatrixUtils.getRow(featureValues, 1);
                // The feature is kept as a 1-row matrix, because the fold code selects samples and
                // transposes it into a single-column design matrix.
                featureValues = MatrixUtils.getRowMatrix(featureValues, 0);

                // Doing regression
                if (predictionCase[target].equals(PredictionCase.REGRESSION))
                    pps = regression(featureValues, targetValues);
                    // Doing classification
                else if (predictionCase[target].equals(PredictionCase.CLASSIFICATION))
                    pps = classification(featureValues, targetValues);
            }
        } catch (Exception exception) {
            explanation.put("error message", exception.getMessage());
        }

        ppsMatrix[target][feature] = pps;
        explanation.put("score", String.valueOf(pps));
        return explanation;
    }

    /**
     * Marks numerical indices as REGRESSION and categorical indices as CLASSIFICATION, then
     * overrides columns found to be constant or ID. Example with 4 features: numerical {0,1} and
     * categorical {1,2} pass the count check (2 + 2 = 4), but the set holds only 3 distinct
     * indices, so code 4011 is thrown.
     */
    private PredictionCase[] predictionCase(int[] numericalIndices, int[] categoricalIndices, int nFeatures) throws ZMLException {
        if (numericalIndices == null && categoricalIndices == null)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
                    "Both numericalIndices and categoricalIndices cannot be null !");

        int nNumericalIndices = 0, nCategoricalIndices = 0;
        if (numericalIndices != null) nNumericalIndices = numericalIndices.length;
        if (categoricalIndices != null) nCategoricalIndices = categoricalIndices.length;

        if (nNumericalIndices + nCategoricalIndices != nFeatures)
            throw new ZMLException(4010, "Numerical and Categorical indices does not match with the number of features in the data !");

        PredictionCase[] predictionCase = new PredictionCase[nFeatures];

        try {
            HashSet<Integer> distinctIndices = new HashSet<>();

            if (numericalIndices != null)
                for (int numericalIndex : numericalIndices) {
                    predictionCase[numericalIndex] = PredictionCase.REGRESSION;
                    distinctIndices.add(numericalIndex);
                }

            if (categoricalIndices != null)
                for (int categoricalIndex : categoricalIndices) {
                    predictionCase[categoricalIndex] = PredictionCase.CLASSIFICATION;
                    distinctIndices.add(categoricalIndex);
                }

            if (distinctIndices.size() != nNumericalIndices + nCategoricalIndices)
                throw new ZMLException(4011, "Numerical and Categorical indices cannot contain duplicates values !");
        } catch (ArrayIndexOutOfBoundsException exception) {
            // An index lies outside the range of features
            throw new ZMLException(4012, "Index incompatible with data dimensions !");
        }

        // Collects the NaN samples to ignore and detects constant and ID features
        ignoredIndices = new ArrayList<>();
        int nSamples = dataMatrix[0].length;
        int distinctOccurrences = 0;

        for (int eachFeature = 0; eachFeature < nFeatures; eachFeature++) {
            ArrayList<Integer> ignorableIndicesPerFeature = removableIndices(dataMatrix[eachFeature], nSamples);
            ignoredIndices.add(ignorableIndicesPerFeature);
            // DoubleStream.distinct compares with Double.compare, so every NaN collapses into one
            // value; the decrement removes it. Example: {1, NaN, 1, NaN} gives 2 - 1 = 1, which
            // makes it constant. An all-NaN column gives 0 and keeps its case.
            distinctOccurrences = (int) Arrays.stream(dataMatrix[eachFeature]).distinct().count();
            if (!ignorableIndicesPerFeature.isEmpty()) distinctOccurrences--;

            if (distinctOccurrences == 1) predictionCase[eachFeature] = PredictionCase.IS_CONSTANT;
            else if (predictionCase[eachFeature] == PredictionCase.CLASSIFICATION && distinctOccurrences == dataMatrix[eachFeature].length)
                predictionCase[eachFeature] = PredictionCase.IS_ID;
        }

        return predictionCase;
    }

    /**
     * Rows of feature are features and columns are samples. Folds whose training slice shows a
     * single feature value are skipped, and the result is the mean normalised score over the
     * remaining folds, or 0 if none remain.
     */
    private double regression(double[][] feature, double[] target) throws ZMLException {
        CrossValidation crossValidation = new CrossValidation().kFold(target.length, crossValidationFolds, true);
        double[][] trainingFeature = null;
        int foldsAccounted = 0;
        double pps = 0;
        // The baseline is computed once over the full target, not per fold.
        double baselineMAE = baselineMAE(target);

        DecisionTree decisionTree = null;
        double[] prediction = null;

        for (int eachCrossValidationFold = 0; eachCrossValidationFold < crossValidationFolds; eachCrossValidationFold++) {
            trainingFeature = MatrixUtils.getSubMatrix(crossValidation.getTrainIndices(eachCrossValidationFold), feature);

            // To build the model all input features should have more than one distinct values
            if (Arrays.stream(trainingFeature[0]).distinct().count() > 1) {
                trainingFeature = MatrixUtils.transpose(trainingFeature);
                decisionTree = new DecisionTree();
                prediction = decisionTree.queryWOCheck(decisionTree.dTreeBuilder(
                        trainingFeature, selectTargetSamples(target, crossValidation.getTrainIndices(eachCrossValidationFold)), 2, trainingFeature.length, TargetType.CONTINUOUS),
                        TargetType.CONTINUOUS, MatrixUtils.transpose(MatrixUtils.getSubMatrix(crossValidation.getTestIndices(eachCrossValidationFold), feature)));
                pps += normalizedMAE(PerformanceMetrics.mae(selectTargetSamples(target, crossValidation.getTestIndices(eachCrossValidationFold)), prediction), baselineMAE);
                foldsAccounted++;
            }
        }

        // Example: fold scores 0.6 and 0.4, with two other folds skipped, give 1.0 / 2 = 0.5.
        return foldsAccounted == 0 ? 0 : pps / foldsAccounted;
    }

    private double classification(double[][] feature, double[] target) throws ZMLException {
        // Target labels are truncated to int both for stratification and for F1, so 2.7 is treated
        // as class 2.
        CrossValidation crossValidation = new CrossValidation().kFoldStratified(Arrays.stream(target).mapToInt(eachTargetSample -> (int) eachTargetSample).toArray(), crossValidationFolds);
        double[][] trainingFeature = null;
        int foldsAccounted = 0;
        double pps = 0;
        double baselineF1 = baselineF1(Arrays.stream(target).mapToInt(d -> (int) d).toArray());

        DecisionTree decisionTree = null;
        double[] prediction = null;

        for (int eachCrossValidationFold = 0; eachCrossValidationFold < crossValidationFolds; eachCrossValidationFold++) {
            trainingFeature = MatrixUtils.getSubMatrix(crossValidation.getTrainIndices(eachCrossValidationFold), feature);

            // To build the model all input features should have more than one distinct values
            if (Arrays.stream(trainingFeature[0]).distinct().count() > 1) {
                trainingFeature = MatrixUtils.transpose(trainingFeature);
                decisionTree = new DecisionTree();
                prediction = decisionTree.queryWOCheck(decisionTree.dTreeBuilder(
                        trainingFeature, selectTargetSamples(target, crossValidation.getTrainIndices(eachCrossValidationFold)), 2, trainingFeature.length, TargetType.ORDINAL),
                        TargetType.ORDINAL, MatrixUtils.transpose(MatrixUtils.getSubMatrix(crossValidation.getTestIndices(eachCrossValidationFold), feature)));
                pps += normalizedF1(PerformanceMetrics.f1Score(Arrays.stream(selectTargetSamples(target, crossValidation.getTestIndices(eachCrossValidationFold)))
                        .mapToInt(i -> (int) i).toArray(), Arrays.stream(prediction).mapToInt(i -> (int) i).toArray(), PerformanceMetrics.F1_AVERAGE.WEIGHTED), baselineF1);
                foldsAccounted++;
            }
        }

        // The fold average follows the same rule as in regression, and scores are averaged only
        // over folds that built a tree.
        return foldsAccounted == 0 ? 0 : pps / foldsAccounted;
    }

    /**
     * Rescales the error so the baseline maps to 0 and a perfect model maps to 1, with anything
     * worse than the baseline clamped to 0. Example: model 2 against baseline 5 gives 1 - 0.4 =
     * 0.6.
     */
    private double normalizedMAE(double modelMAE, double baselineMAE) {
        if (modelMAE > baselineMAE) return 0;
        return 1 - (modelMAE / baselineMAE);
    }

    /**
     * Returns the MAE of always predicting one constant. Example for {1, 2, 6}: MEAN predicts 3
     * and gives (2 + 1 + 3) / 3 = 2, while MEDIAN predicts 2 and gives (1 + 0 + 4) / 3, about
     * 1.67.
     */
    private double baselineMAE(double[] truth) throws ZMLException {
        int length = truth.length;
        double[] baselineValues = new double[length];

        switch (baselineMAEType) {
            case MEAN: {
                Arrays.fill(baselineValues, MathUtils.sum(truth) / length);
                break;
            }
            case MEDIAN: {
                Arrays.fill(baselineValues, MathUtils.median(truth));
                break;
            }
            default: {
            }
        }

        return PerformanceMetrics.mae(truth, baselineValues);
    }

    /**
     * Measures how much of the gap between the baseline and a perfect F1 of 1 the model closes.
     * Example: model 0.8 against baseline 0.5 gives 0.3 / 0.5 = 0.6, and anything below the
     * baseline gives 0.
     */
    private double normalizedF1(double modelF1, double baselineF1) {
        if (modelF1 < baselineF1) return 0;
        return (modelF1 - baselineF1) / (1 - baselineF1);
    }

    private double baselineF1(int[] truth) throws ZMLException {
        double baselineF1 = 0;

        switch (baselineF1Type) {
            case FREQUENT: {
                baselineF1 = frequentF1(truth);
                break;
            }
            case RANDOM: {
                baselineF1 = randomF1(truth);
                break;
            }
            case MAXIMUM: {
                baselineF1 = maxF1(truth);
                break;
            }
            default: {
            }
        }

        return baselineF1;
    }

    /**
     * Weighted F1 of predicting the most common label for every sample.
     */
    private double frequentF1(int[] truth) throws ZMLException {
        int[] frequentClassArray = new int[truth.length];
        Arrays.fill(frequentClassArray, mostFrequentClass(truth));
        return PerformanceMetrics.f1Score(truth, frequentClassArray, PerformanceMetrics.F1_AVERAGE.WEIGHTED);
    }

    /**
     * A shuffled copy keeps each class's frequency but breaks the pairing with the truth. Because
     * the shuffle is random, this baseline can differ between calls.
     */
    private double randomF1(int[] truth) throws ZMLException {
        int actualLength = truth.length;
        int[] randomShuffledArray = new int[actualLength];
        System.arraycopy(truth, 0, randomShuffledArray, 0, actualLength);
        MathArrays.shuffle(randomShuffledArray);
        return PerformanceMetrics.f1Score(truth, randomShuffledArray, PerformanceMetrics.F1_AVERAGE.WEIGHTED);
    }

    /**
     * Uses the larger of the random and frequent baselines, which sets the harder bar for the
     * model to beat.
     */
    private double maxF1(int[] truth) throws ZMLException {
        double randomF1 = randomF1(truth);
        double frequentF1 = frequentF1(truth);
        if (randomF1 > frequentF1) return randomF1;
        else return frequentF1;
    }

    /**
     * Returns the commonest label in actual; of labels with equal counts, the one that reaches
     * that count first.
     */
    private int mostFrequentClass(int[] actual) {
        // Every label is counted, since a vote that keeps one candidate finds only a strict
        // majority.
        HashMap<Integer, Integer> counts = new HashMap<>();
        int length = actual.length;
        int resultingIndex = 0;
        int count = 0;

        for (int eachValue = 0; eachValue < length; eachValue++) {
            int occurrences = counts.merge(actual[eachValue], 1, Integer::sum);
            // A strict comparison means a later label that only ties the count does not replace
            // the current pick. Example: {3, 1, 1, 3} returns 1, which reaches 2 at index 2,
            // before 3 does at index 3.
            if (occurrences > count) {
                resultingIndex = eachValue;
                count = occurrences;
            }
        }

        return actual[resultingIndex];
    }

    /**
     * Expects data as samples-by-features, so data[0].length is the feature count. It stores the
     * transpose and, when no names are given, uses the names feature1, feature2 and so on; it
     * returns the feature count.
     */
    private int checkPrerequisities(double[][] data, String[] featureNames) throws ZMLException {
        if (data == null)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "data cannot be null !");
        int nSamples = data.length;
        if (nSamples == 0)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "data cannot be empty !");

        int nFeatures = data[0].length;
        if (nSamples < 2)
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "data must contain atleast two features !");

        dataMatrix = MatrixUtils.transpose(data);

        if (featureNames == null)
            this.featureNames = IntStream.range(0, nFeatures).mapToObj(i -> "feature" + (i + 1)).toArray(String[]::new);
        else {
            if (featureNames.length != nFeatures)
                throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "featureNames must match with data dimensions !");
            this.featureNames = featureNames;
        }

        return nFeatures;
    }

    /**
     * Only the first nSamples entries are scanned; positions are added in ascending order.
     */
    private ArrayList<Integer> removableIndices(double[] feature, int nSamples) {
        ArrayList<Integer> removableIndices = new ArrayList<>();

        for (int eachSample = 0; eachSample < nSamples; eachSample++)
            if (Double.isNaN(feature[eachSample])) removableIndices.add(eachSample);

        return removableIndices;
    }

    /**
     * Copies target values in the order given by indices; a repeated index is copied more than
     * once.
     */
    private double[] selectTargetSamples(double[] target, int[] indices) {
        int length = indices.length;
        double[] subTarget = new double[length];

        for (int eachIndex = 0; eachIndex < length; eachIndex++) subTarget[eachIndex] = target[indices[eachIndex]];

        return subTarget;
    }

    public int getCrossValidationFolds() {
        return crossValidationFolds;
    }

    public PPS setCrossValidationFolds(int crossValidationFolds) throws ZMLException {
        // Fewer than 2 folds is rejected, so each fold always has both a training part and a test
        // part.
        if (crossValidationFolds < 2) throw new ZMLException(4016, "crossValidationFolds must be atleast 2 !");

        this.crossValidationFolds = crossValidationFolds;
        return this;
    }

    public BaselineMAEType getBaselineMAEType() {
        return baselineMAEType;
    }

    public PPS setBaselineMAEType(BaselineMAEType baselineMAEType) {
        this.baselineMAEType = baselineMAEType;
        return this;
    }

    public BaselineF1Type getBaselineF1Type() {
        return baselineF1Type;
    }

    public PPS setBaselineF1Type(BaselineF1Type baselineF1Type) {
        this.baselineF1Type = baselineF1Type;
        return this;
    }

    /**
     * Returns the internal features-by-samples array itself, so changes to it affect later compute
     * calls.
     */
    public double[][] getDataMatrix() {
        return dataMatrix;
    }

    protected PPS setDataMatrix(double[][] dataMatrix) {
        this.dataMatrix = dataMatrix;
        return this;
    }

    public PredictionCase[] getPredictionCase() {
        return predictionCase;
    }

    /**
     * Replaces the whole case array that pps consults; each entry must still line up with a row of
     * dataMatrix.
     */
    protected PPS getPredictionCase(PredictionCase[] predictionCase) {
        this.predictionCase = predictionCase;
        return this;
    }

    public ArrayList<ArrayList<Integer>> getIgnoredIndices() {
        return ignoredIndices;
    }

    protected PPS setIgnoredIndices(ArrayList<ArrayList<Integer>> ignorableIndices) {
        ignoredIndices = ignorableIndices;
        return this;
    }

    /**
     * Stays null until a compute call has run.
     */
    public double[][] getPPSMatrix() {
        return ppsMatrix;
    }

    protected PPS setPPSMatrix(double[][] ppsMatrix) {
        this.ppsMatrix = ppsMatrix;
        return this;
    }

}
