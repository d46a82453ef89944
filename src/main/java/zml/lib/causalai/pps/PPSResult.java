/*
 * Holds the output of a score computation: the score matrix indexed [target][feature], and one
 * explanation map per cell keyed by target * nFeatures + feature. The accessors take feature first
 * but index target first, matching how the scores were written.
 */
package zml.lib.causalai.pps;

import java.util.HashMap;

public class PPSResult {

    private double[][] ppsMatrix = null;
    /**
     * Each entry maps keys such as target, feature, case and score to string values.
     */
    private HashMap<Integer, HashMap<String, String>> explanation = null;

    public PPSResult(double[][] ppsMatrix, HashMap<Integer,HashMap<String, String>> explanation) {
        this.ppsMatrix = ppsMatrix;
        this.explanation = explanation;
    }

    /**
     * Note the argument order: feature comes first, but the matrix row is the target.
     */
    public double getPPS(int feature, int target) {
        return ppsMatrix[target][feature];
    }

    protected PPSResult setPPS(int feature, int target, double pps) {
        ppsMatrix[target][feature] = pps;
        return this;
    }

    public double[][] getPPSMatrix() {
        return ppsMatrix;
    }

    protected PPSResult setPPSMatrix(double[][] ppsMatrix) {
        this.ppsMatrix = ppsMatrix;
        return this;
    }

    public HashMap<Integer, HashMap<String, String>> getExplanation() {
        return explanation;
    }

    protected PPSResult setExplanation(HashMap<Integer, HashMap<String, String>> explanation) {
        this.explanation = explanation;
        return this;
    }

}
