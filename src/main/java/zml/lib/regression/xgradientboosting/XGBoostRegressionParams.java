/*
 * Holds XGBoost regression hyperparameters as a map from parameter name to raw value, plus a list
 * of the names that have been recorded, with a validating setter and a reading getter for each
 * parameter. Each setter checks its argument, stores it under its key, appends the key to the list
 * and returns this, so calls chain. Failures come out as ParameterException or
 * XGBoostRegressionException, or as an unchecked exception from parsing. Most getters return the
 * stored value only when the key is in the list, and otherwise a default as a String. Several
 * setters read tree_method, booster, feature_selector or objective straight from the map, so those
 * entries must be set before the setters that depend on them.
 */
package zml.lib.regression.xgradientboosting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;

/**
 * XGBoost Regression Hyper Parameters
 * verbosity is 1 by default
 * "booster" : "gbtree", "gblinear" or "dart"
 * "verbosity" : 0 (silent), 1 (warning), 2(info), 3(debug)
 * "nthread"
 * "disable_default_eval_metric" : false (default), true or 1
 * <p>
 * Parameters for Tree Booster
 * "eta"                   : 0.3
 * "gamma"                 : 0
 * "max_depth"             : 6
 * "min_child_weight"      : 1
 * "max_delta_step"        : 0
 * "subsample"             : 1
 * "sampling_method"       : uniform
 * "colsample_bytree"      : 1
 * "colsample_bylevel"     : 1
 * "colsample_bynode"      : 1
 * "lambda"                : 1
 * "alpha"                 : 0
 * "tree_method"           : auto
 * "scale_pos_weight"      : 1
 * "updater"               : not set by default
 * "refresh_leaf"          : 1
 * "process_type"          : default
 * "grow_policy"           : depthwise
 * "max_leaves"            : 0
 * "max_bin"               : 256
 * "num_parallel_tree"     : 1
 * "monotone_constraints"  : no user input
 * "interaction_constraints": no user input
 * "multi_strategy"        : one_output_per_tree (default), multi_output_tree
 * "max_cached_hist_node"  : 65536
 * "max_cat_to_onehot"
 * "max_cat_threshold"
 * <p>
 * Parameters for Dart Booster
 * "sample_type"
 * "normalize_type"
 * "rate_drop"
 * "one_drop"
 * "skip_drop"
 * <p>
 * Parameters for Linear Booster
 * "lambda"
 * "alpha"
 * "updater"
 * "feature_selector"
 * "top_k"
 * <p>
 * Learning Task Parameters (default: reg:squarederror)
 * "objective"             : reg:squarederror, reg:squaredlogerror, reg:pseudohubererror, reg:absoluteerror, reg:quantileerror, count:poisson, survival:cox, survival:aft, reg:gamma, reg:tweedie
 * "base_score"
 * "eval_metric"           : rmse, rmsle, mae, mape, mphe, logloss, poisson-nloglik, gamma-nloglik, cox-nloglik, gamma-deviance, tweedie-nloglik, aft-nloglik, interval-regression-accuracy
 * "seed"
 * "seed_per_iteration"    : false (default)
 * "tweedie_variance_power"
 * "huber_slope"
 * "quantile_alpha"
 * "aft_loss_distribution" : Probability Density Function used by "survival:aft and aft-nloglik metric"
 */
public class XGBoostRegressionParams {

    /**
     * Values to be handed on, keyed by parameter name. setMap swaps in the caller's own map and
     * getMap hands this map out, so a change made through either reference is seen here.
     */
    private Map<String, Object> params = new HashMap<>();
    /**
     * Names recorded by the setters or brought in by setMap. The defaulting getters test this
     * list, not the map, to choose between the stored value and their default. A name is appended
     * on every set, so it can appear more than once, and contains() still works with duplicates.
     */
    private List<String> parameters = new ArrayList<>();

    /**
     * Returns the live map rather than a copy. Keys a caller puts into it directly are not added
     * to the name list, so getters that consult the list keep returning their defaults for those
     * keys.
     */
    public Map<String, Object> getMap() {
        return params;
    }

    /**
     * Method to set Hyperparameter Map from given map
     *
     * @param params
     * @return XGBoostRegressionParams
     */

    public XGBoostRegressionParams setMap(Map<String, Object> params) throws InputDataException {
        // An empty map is rejected before anything is replaced, so a failed call leaves the
        // previous map in place. A null map fails here with a NullPointerException from isEmpty.
        if (params.isEmpty()) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
                    "map of parameters can not be empty !");
        }
        // The map is adopted by reference, not copied, and its values are not run through any of
        // the setters' checks.
        this.params = params;

        // Keys are appended to whatever the list already holds, so names recorded before this call
        // stay in it. Getters for those names then read the new map, which may have no entry for
        // them.
        this.parameters.addAll(this.params.keySet());
        return this;
    }

    /**
     * General Parameters of XGBoost
     * <p>
     * <Booster> = "gbtree" default
     *
     * @return Object
     */
    public Object getBooster() {
        // Before booster is recorded this yields "gbtree", but nothing is written to the map. The
        // dart and linear setters read the map, so they still need setBooster or setMap first.
        if (this.parameters.contains("booster"))
            return this.params.get("booster");

        return "gbtree";
    }

    /**
     * Setter for <Booster>
     * boosters allowed : gbtree, gblinear or dart
     *
     * @param booster
     * @return XGBoostRegressionParams
     */

    public XGBoostRegressionParams setBooster(Object booster) throws ParameterException {
        // Each comparison uses String.valueOf(booster), so a null argument becomes "null" and is
        // rejected with ParameterException instead of a NullPointerException. Any object whose
        // toString gives one of the three names passes, and the original object is stored.
        if (!String.valueOf(booster).equals("gbtree") && !String.valueOf(booster).equals("gblinear") &&
                !String.valueOf(booster).equals("dart"))
            // throw exception
            throw new ParameterException(2065,
                    "booster can only be set to gblinear, gbtree or dart");
        //set in params map
        this.params.put("booster", booster);
        // add to parameters list
        this.parameters.add("booster");
        // Returning this allows chains such as setBooster("dart").setRateDrop(0.1), which also
        // puts booster into the map before the dart setter reads it.
        return this;
    }

    /**
     * Getter for <Verbosity>
     * verbosity = 1 default
     *
     * @return Object
     */
    public Object getVerbosity() {
        // The default comes back as the String "1", while a stored value keeps whatever type was
        // passed, so callers cannot assume an Integer.
        if (this.parameters.contains("verbosity"))
            return this.params.get("verbosity");

        return "1";
    }

    /**
     * Setter for <verbosity>
     *
     * @param verbosity
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setVerbosity(Object verbosity) throws ParameterException {
        // Parsing goes through the string form, so "2" and 2 both give 2. "2.0" or null throw
        // NumberFormatException from parseInt before the range check is reached.
        int verb = Integer.parseInt(String.valueOf(verbosity));
        // Only 0, 1, 2 and 3 pass; for example 4 or -1 gives code 2066.
        if (verb < 0 || verb > 3) throw new ParameterException(2066,
                "verbosity can only be set to an integer between 0 and 3");

        this.params.put("verbosity", verbosity);
        this.parameters.add("verbosity");
        return this;
    }

    /**
     * Getter for <nthread>
     *
     * @return Object
     */
    public Object getNThread() {
        // There is no default and no list check here: this returns null until nthread is set or
        // brought in through setMap.
        return this.params.get("nthread");
    }

    /**
     * Setter for <nthread>
     *
     * @param nthread
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setNThread(Object nthread) {
        // Stored without parsing or range checks, so any object, including null, is accepted.
        this.params.put("nthread", nthread);
        this.parameters.add("nthread");
        return this;
    }

    /**
     * Getter for <disable_default_eval_metric>
     *
     * @return Object
     */
    public Object getDisableDefaultEvalMetric() {
        // When the name has not been recorded, the String "false" is returned.
        if (this.parameters.contains("disable_default_eval_metric")) {
            return this.params.get("disable_default_eval_metric");
        }
        return "false";
    }

    /**
     * Setter for <disable_default_eval_metric>, false (default), true or 1
     *
     * @param metric
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setDisableDefaultEvalMetric(Object metric) throws ParameterException {
        // Accepted forms are exactly "true", "false" and "1" after String.valueOf. Boolean.TRUE
        // passes because it prints "true", but "TRUE" or 0 is rejected with code 2067.
        if (!String.valueOf(metric).equals("true") && !String.valueOf(metric).equals("false") && !String.valueOf(metric).equals("1"))
            throw new ParameterException(2067,
                    "disable_default_eval_metric can only be set to true(1) or false");
        this.params.put("disable_default_eval_metric", metric);
        this.parameters.add("disable_default_eval_metric");
        return this;
    }

    /**
     * Parameters for Tree Booster
     * <p>
     * Learning rate
     * eta = 0.3 default
     *
     * @return Object
     */
    public Object getETA() {
        // The default learning rate comes back as the String "0.3".
        if (this.parameters.contains("eta"))
            return this.params.get("eta");

        return "0.3";
    }

    /**
     * Setter for <eta> range : [0,1]
     *
     * @param eta
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setETA(Object eta) throws ParameterException {
        // Double.valueOf accepts forms such as "0.05" or "1e-1". Non-numeric text throws
        // NumberFormatException, not ParameterException.
        double lr = Double.valueOf(String.valueOf(eta));
        // Both ends are inclusive: 0 and 1 pass, while -0.01 or 1.01 gives code 2068.
        if (lr < 0 || lr > 1) throw new ParameterException(2068,
                "eta can be set only in range [0, 1]");

        this.params.put("eta", eta);
        this.parameters.add("eta");
        return this;
    }

    /**
     * Getter for <gamma>
     * gamma = 0 (default), range = [0, inf]
     *
     * @return Object
     */
    public Object getGama() {
        if (parameters.contains("gamma"))
            return this.params.get("gamma");
        // When gamma has not been recorded, the String "0" is returned.
        return "0";
    }

    /**
     * Setter for <gamma> range = [0, inf]
     *
     * @param gamma
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setGamma(Object gamma) throws ParameterException {
        // Only a lower bound is enforced, so any non-negative double, however large, is stored as
        // passed.
        double g = Double.valueOf(String.valueOf(gamma));
        if (g < 0) throw new ParameterException(2069,
                "gamma can only be set in range [0,\u221e] ");

        this.params.put("gamma", gamma);
        this.parameters.add("gamma");
        return this;
    }

    /**
     * Getter for <max_depth> (default == 6), range : [0, INF]
     *
     * @return Object
     */
    public Object getMaxDepth() {
        if (parameters.contains("max_depth"))
            return this.params.get("max_depth");
        // When max_depth has not been recorded, the String "6" is returned.
        return "6";
    }

    /**
     * Setter for <max_depth>, range : [0, INF]
     *
     * @param depth
     */
    public XGBoostRegressionParams setMaxDepth(Object depth) throws ParameterException {
        // Read as an int, so a fractional value such as "6.5" throws NumberFormatException before
        // the range check. 0 is accepted.
        int maxDepth = Integer.parseInt(String.valueOf(depth));
        if (maxDepth < 0)
            throw new ParameterException(2070,
                    "max depth can be set only in range [0,\u221e]");

        this.params.put("max_depth", depth);
        this.parameters.add("max_depth");
        return this;
    }

    /**
     * Getter for <min_child_weight> (default == 1)
     *
     * @return Object
     */
    public Object getMinChildWeight() {
        if (parameters.contains("min_child_weight"))
            return this.params.get("min_child_weight");
        return "1";
    }

    /**
     * Setter for <min_child_weight>, range : [0, INF]
     *
     * @param min
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setMinChildWeight(Object min) throws ParameterException {
        // Parsed as an int, so a value with a fraction such as "0.5" fails with
        // NumberFormatException even though it is non-negative.
        int minChildWeight = Integer.parseInt(String.valueOf(min));
        if (minChildWeight < 0) throw new ParameterException(2071,
                "min_child_weight can only be set in range [0,\u221e]");

        this.params.put("min_child_weight", min);
        this.parameters.add("min_child_weight");
        return this;
    }

    /**
     * Getter for <max_delta_step> (default == 0)
     *
     * @return Object
     */
    public Object getMaxDeltaStep() {
        if (parameters.contains("max_delta_step"))
            return this.params.get("max_delta_step");
        return "0";
    }

    /**
     * Setter for <max_delta_step>, range : [0, INF]
     *
     * @param step
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setMaxDeltaStep(Object step) throws ParameterException {
        // Integer parsing applies here too: "0.7" fails, and 0 or any positive int passes.
        int delta = Integer.parseInt(String.valueOf(step));
        if (delta < 0) throw new ParameterException(2072,
                "max_delta_step can only be set in range [0,\u221e]");

        this.params.put("max_delta_step", step);
        this.parameters.add("max_delta_step");
        return this;
    }

    /**
     * Getter for <subsample> (default == 1)
     *
     * @return Object
     */
    public Object getSubsample() {
        if (this.parameters.contains("subsample"))
            return this.params.get("subsample");
        return "1";
    }

    /**
     * Setter for <subsample>, range : (0, 1]
     *
     * @param sub
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setSubsample(Object sub) throws ParameterException {
        // The lower bound is exclusive and the upper inclusive: 0 gives code 2073, while 0.5 and 1
        // pass.
        double sample = Double.parseDouble(String.valueOf(sub));
        if (sample <= 0 || sample > 1) throw new ParameterException(2073,
                "subsample can only be set in range (0,1]");

        this.params.put("subsample", sub);
        this.parameters.add("subsample");
        return this;
    }

    // Sampling Method  (default = uniform)

    /**
     * Getter for <sampling_method>
     *
     * @return Object
     */
    public Object getSamplingMethod() {
        if (this.parameters.contains("sampling_method"))
            return this.params.get("sampling_method");
        return "uniform";
    }

    /**
     * Setter for <sampling_method>
     *
     * @param sample
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setSamplingMethos(Object sample) throws ParameterException {
        // The argument is compared with its own equals and not through String.valueOf as in
        // setBooster. Only a String equal to one of the two names matches, and a null argument
        // throws NullPointerException.
        if (sample.equals("uniform") || sample.equals("gradient_based")) {
            this.params.put("sampling_method", sample);
            this.parameters.add("sampling_method");
        } else throw new ParameterException(2074,
                "sampling method can either be set to uniform or gradient_based");

        return this;
    }

    /**
     * Getter for <colsample_bytree>
     *
     * @return Object
     */
    public Object getColSampleByTree() {
        if (parameters.contains("colsample_bytree"))
            return this.params.get("colsample_bytree");
        return "1";
    }

    /**
     * Setter for <colsample_bytree>, range = (0, 1]
     *
     * @param col
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setColSampleByTree(Object col) throws ParameterException {
        // Parsed as a float: "0.8" passes, while "0" or "1.2" gives code 2075. All three colsample
        // setters share this code and message.
        float sample = Float.parseFloat(String.valueOf(col));
        if (sample <= 0 || sample > 1) throw new ParameterException(2075,
                "colsample_by* family of parameters can only be set in range (0, 1]");

        this.params.put("colsample_bytree", col);
        this.parameters.add("colsample_bytree");
        return this;
    }

    /**
     * Getter for <colsample_bylevel>
     *
     * @return Object
     */
    public Object getColSampleByLevel() {
        if (parameters.contains("colsample_bylevel"))
            return this.params.get("colsample_bylevel");

        return "1";
    }

    /**
     * Setter for <colsample_bylevel>, range = (0, 1]
     *
     * @param col
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setColSampleByLevel(Object col) throws ParameterException {

        // Uses the same (0, 1] test and error code as setColSampleByTree.
        float sample = Float.parseFloat(String.valueOf(col));
        if (sample <= 0 || sample > 1) throw new ParameterException(2075,
                "colsample_by* family of parameters can only be set in range (0, 1]");

        this.params.put("colsample_bylevel", col);
        this.parameters.add("colsample_bylevel");
        return this;
    }

    /**
     * Getter for <colsample_bynode>, range = (0, 1]
     *
     * @return Object
     */
    public Object getColSampleByNode() {
        if (parameters.contains("colsample_bynode"))
            return this.params.get("colsample_bynode");
        // When colsample_bynode has not been recorded, the String "1" is returned.
        return "1";
    }

    /**
     * Setter for <colsample_bynode>
     *
     * @param col
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setColSampleByNode(Object col) throws ParameterException {
        // Uses the same (0, 1] test as the other colsample setters, storing under
        // colsample_bynode.
        float sample = Float.parseFloat(String.valueOf(col));
        if (sample <= 0 || sample > 1) throw new ParameterException(2075,
                "colsample_by* family of parameters can only be set in range (0, 1]");

        this.params.put("colsample_bynode", col);
        this.parameters.add("colsample_bynode");
        return this;
    }

    /**
     * Getter for <lambda> (default == 1)
     *
     * @return Object
     */
    public Object getLambda() {
        if (this.parameters.contains("lambda"))
            return this.params.get("lambda");
        return "1";
    }

    /**
     * Setter for <lambda>, range : [0, INF]
     *
     * @param lambda
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setLambda(Object lambda) throws ParameterException {

        // Parsed as a float; negatives give code 2076, and zero passes.
        float l = Float.parseFloat(String.valueOf(lambda));
        if (l < 0) throw new ParameterException(2076,
                "lambda can only be set in range [0,\u221e]");

        this.params.put("lambda", lambda);
        this.parameters.add("lambda");
        return this;
    }

    /**
     * Getter for <alpha> default = 0
     *
     * @return Object
     */
    public Object getAlpha() {
        if (parameters.contains("alpha"))
            return this.params.get("alpha");
        return "0";
    }

    /**
     * Setter for <alpha>, range = [0, inf]
     *
     * @param alpha
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setAlpha(Object alpha) throws ParameterException {

        // Parsed as a float; negatives give code 2077, and zero passes.
        float a = Float.parseFloat(String.valueOf(alpha));
        if (a < 0) throw new ParameterException(2077,
                "alpha can only be set in range [0,\u221e]");

        this.params.put("alpha", alpha);
        this.parameters.add("alpha");
        return this;
    }

    /**
     * Getter for <tree_method> default = auto
     *
     * @return Object
     */
    public Object getTreeMethod() {
        if (parameters.contains("tree_method"))
            return this.params.get("tree_method");
        // When tree_method has not been recorded, the String "auto" is returned, but nothing is
        // written to the map.
        return "auto";
    }

    /**
     * Setter for <tree_method>
     *
     * @param tree
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setTreeMethod(Object tree) throws ParameterException {

        // Each name is matched with equals on the argument, so null throws NullPointerException.
        // setGrowPolicy, setMaxLeaves, setMaxBin and both categorical setters read this entry from
        // the map, so it must be stored before them.
        if (!tree.equals("auto") && !tree.equals("exact") && !tree.equals("approx") && !tree.equals("hist"))
            throw new ParameterException(2078,
                    "tree_method can only be set to auto, exact, approx or hist");

        this.params.put("tree_method", tree);
        this.parameters.add("tree_method");
        return this;
    }

    /**
     * Getter for <scale_pos_weight> default == 1
     *
     * @return Object
     */
    public Object getScalePosWeight() {
        if (parameters.contains("scale_pos_weight"))
            return this.params.get("scale_pos_weight");
        return "1";
    }

    /**
     * Setter for <scale_pos_weight>
     *
     * @param weight
     * @return XGBoostRegressionParams
     */
    public XGBoostRegressionParams setScalePosWeight(Object weight) throws ParameterException {

        // Only negative values are refused; 0 is stored.
        float w = Float.parseFloat(String.valueOf(weight));
        if (w < 0) throw new ParameterException(2079,
                "scale_pos_weight should not be set to a negative value !");

        this.params.put("scale_pos_weight", weight);
        this.parameters.add("scale_pos_weight");
        return this;
    }

    //    Updater  comma separated string defining the sequence of tree updaters to run, providing a modular way to construct and to modify the trees.
    public Object getUpdater() {

        // Reads the map directly instead of the name list. A fixed message String is returned, not
        // null, both when no updater entry exists and when the stored value equals the String
        // "null".
        if (this.params.get("updater") == null || this.params.get("updater").equals("null")) return "updater not set explicitly";
        return this.params.get("updater");
    }

    public XGBoostRegressionParams setUpdater(Object updater) throws ParameterException {

        // A null argument throws NullPointerException from toString before any validation.
        String update = updater.toString();
        // The test is a substring match on the whole text. It passes if the text contains any grow
        // name or any of sync, refresh and prune: "grow_histmaker,prune" and "prune" pass, while
        // "grow_gpu" gives code 2080. Comma-separated entries are not split and checked one by
        // one.
        if (!(update.contains("grow_colmaker") || update.contains("grow_histmaker") || update.contains("grow_quantile_histmaker"))
                && !(update.contains("sync") || update.contains("refresh") || update.contains("prune")))
            throw new ParameterException(2080,
                    "updater can be set to any or a combination of " +
                            "\"grow_colmaker, grow_histmaker, grow_quantile_histmaker, sync, refresh or prune\"");
        else {
            this.params.put("updater", updater);
            this.parameters.add("updater");
        }

        return this;
    }

    //   Whether to update the leaf values and node statistics when refreshing. value = 1 default
    public Object getRefreshLeaf() {
        if (this.parameters.contains("refresh_leaf"))
            return this.params.get("refresh_leaf");
        // When refresh_leaf has not been recorded, the String "1" is returned.
        return "1";
    }

    public XGBoostRegressionParams setRefreshLeaf(Object leaf) throws ParameterException {

        // Only the integers 0 and 1 pass. The argument is parsed twice, and a non-integer such as
        // "true" throws NumberFormatException instead of ParameterException.
        if (Integer.parseInt(String.valueOf(leaf)) != 0 && Integer.parseInt(String.valueOf(leaf)) != 1)
            throw new ParameterException(2081,
                    "refresh leaf can only be set to either 1 or 0");

        this.params.put("refresh_leaf", leaf);
        this.parameters.add("refresh_leaf");
        return this;
    }

    public Object getProcessType() {
        if (this.parameters.contains("process_type"))
            return this.params.get("process_type");
        // When process_type has not been recorded, the String "default" is returned.
        return "default";
    }

    public XGBoostRegressionParams setProcessType(Object process) throws ParameterException {

        // Only "default" and "update" are stored, matched with equals on the argument; anything
        // else gives code 2082.
        if (!process.equals("default") && !process.equals("update"))
            throw new ParameterException(2082,
                    "process_type can either be set to default or update");
        else {
            this.params.put("process_type", process);
            this.parameters.add("process_type");
        }
        return this;
    }

    public Object getGrowPolicy() throws XGBoostRegressionException {
        if (this.parameters.contains("grow_policy"))
            return this.params.get("grow_policy");
        // When grow_policy has not been recorded, the String "depthwise" is returned.
        return "depthwise";
    }

    /**
     * The tree_method test reads the map, so getTreeMethod's "auto" default does not count. A
     * stored value other than "hist" or "approx" gives XGBoostRegressionException 2083, and no
     * entry at all gives a NullPointerException. The policy itself is checked only after that.
     */
    public XGBoostRegressionParams setGrowPolicy(Object policy) throws XGBoostRegressionException, ParameterException {

        //grow_policy is supported only when tree_method is set to hist or approx
        if (params.get("tree_method").equals("hist") || params.get("tree_method").equals("approx")) {

            // Only "depthwise" and "lossguide" are stored; anything else gives code 2084.
            if (!policy.equals("depthwise") && !policy.equals("lossguide"))
                throw new ParameterException(2084,
                        "grow_policy can either be set to depthwise or lossguide");
            else {
                this.params.put("grow_policy", policy);
                this.parameters.add("grow_policy");
            }

        } else throw new XGBoostRegressionException(2083,
                "grow_policy is supported only when tree_method is set to hist or approx !");

        return this;
    }

    public Object getMaxLeaves() throws XGBoostRegressionException {
        if (this.parameters.contains("max_leaves"))
            return this.params.get("max_leaves");
        // When max_leaves has not been recorded, the String "0" is returned.
        return "0";
    }

    public XGBoostRegressionParams setMaxLeaves(Object leaves) throws XGBoostRegressionException, ParameterException {

        // Parsing comes first, so a non-integer throws NumberFormatException even when tree_method
        // would rule the call out.
        int num = Integer.parseInt(String.valueOf(leaves));

        // Any stored tree_method other than "exact" is enough here, including "auto". The entry
        // must exist in the map, or equals runs on null and throws NullPointerException.
        if (!params.get("tree_method").equals("exact")) {
            // 0 is accepted as well as positive counts; negatives give code 2085.
            if (num >= 0) {
                this.params.put("max_leaves", leaves);
                this.parameters.add("max_leaves");
            } else
                throw new ParameterException(2085,
                        "maximum number of nodes to be added can not be negative !");
        } else throw new XGBoostRegressionException(2086,
                "max_leaves is not used by the exact tree_method !");

        return this;
    }

    public Object getMaxBin() {
        if (this.parameters.contains("max_bin"))
            return this.params.get("max_bin");
        // When max_bin has not been recorded, the String "256" is returned.
        return "256";
    }

    public XGBoostRegressionParams setMaxBin(Object bin) throws ParameterException, XGBoostRegressionException {

        // Parsed before the tree_method test, as in setMaxLeaves, so bad text fails first.
        int bins = Integer.parseInt(String.valueOf(bin));

        // Unlike setMaxLeaves, this needs "hist" or "approx" stored: "auto" or "exact" gives code
        // 2088.
        if (params.get("tree_method").equals("hist") || params.get("tree_method").equals("approx")) {
            // 0 passes the sign check; negatives give code 2087.
            if (bins >= 0) {
                this.params.put("max_bin", bin);
                this.parameters.add("max_bin");
            } else
                throw new ParameterException(2087,
                        "maximum number of discrete bins to bucket continuous features can not be set to negative !");
        } else throw new XGBoostRegressionException(2088,
                "max_bin is only used if tree_method is set to hist or approx !");

        return this;
    }

    public Object getNumberParallelTrees() {
        if (this.parameters.contains("num_parallel_tree"))
            return this.params.get("num_parallel_tree");
        // When num_parallel_tree has not been recorded, the String "1" is returned.
        return "1";
    }

    public XGBoostRegressionParams setNumberParallelTrees(Object trees) throws ParameterException {

        int num = Integer.parseInt(String.valueOf(trees));

        // Any int from 0 upward is stored; negatives give code 2089.
        if (num >= 0) {
            this.params.put("num_parallel_tree", trees);
            this.parameters.add("num_parallel_tree");
        } else throw new ParameterException(2089,
                "number of parallel trees can not be set to negative ! ");

        return this;
    }

    /*
         monotone_constraints

         Constraint variable monotonicity.

        interaction_constraints

         Constraints for interaction representing permitted interactions. The constraints must be specified in the form of a nest list, e.g. [[0, 1], [2, 3, 4]], where each inner list is a group of indices of features that are allowed to interact with each other.

    */
    public Object getMonotoneConstraints() {
        // There is no default: this returns null until the constraints are set or brought in
        // through setMap.
        return this.params.get("monotone_constraints");
    }

    public XGBoostRegressionParams setMonotoneConstraints(Object constraints) {

        // Stored without any check, so any object, including null, is accepted.
        this.params.put("monotone_constraints", constraints);
        this.parameters.add("monotone_constraints");

        return this;
    }

    public Object getInteractionConstraints() {
        // There is no default: this returns null until the constraints are set.
        return this.params.get("interaction_constraints");
    }

    public XGBoostRegressionParams setInteractionConstraints(Object constraints) throws XGBoostRegressionException {

        // the cast only checks that the constraints are a nested int array
        try {
            // The cast is the whole check. An int[][] such as new int[][]{{0, 1}, {2, 3, 4}}
            // passes, while a List or an Integer[][] raises ClassCastException and is reported as
            // code 2090. A null argument passes, because casting null succeeds in Java.
            int[][] nested = (int[][]) constraints;
        } catch (Exception e) {
            throw new XGBoostRegressionException(2090,
                    "interaction constraints must be specified in the form of a nested int list !");
        }

        // The array object itself is stored, so later changes the caller makes to it show through
        // here.
        this.params.put("interaction_constraints", constraints);
        this.parameters.add("interaction_constraints");

        return this;
    }

    public Object getMultiStrategy() {
        if (this.parameters.contains("multi_strategy"))
            return this.params.get("multi_strategy");
        // When multi_strategy has not been recorded, the String "one_output_per_tree" is returned.
        return "one_output_per_tree";
    }

    public XGBoostRegressionParams setMultiStrategy(Object multi) throws ParameterException {

        // Only the two strategy names are stored, matched with equals on the argument; anything
        // else gives code 2091.
        if (!multi.equals("one_output_per_tree") && !multi.equals("multi_output_tree"))
            throw new ParameterException(2091,
                    "multi_strategy can either be set to one_output_per_tree or multi_output_tree");
        else {
            this.params.put("multi_strategy", multi);
            this.parameters.add("multi_strategy");
        }
        return this;
    }

    public Object getMaxCachedHistNode() {
        if (this.parameters.contains("max_cached_hist_node"))
            return this.params.get("max_cached_hist_node");
        // When max_cached_hist_node has not been recorded, the String "65536" is returned.
        return "65536";
    }

    public XGBoostRegressionParams setMaxCachedHistNode(Object node) throws XGBoostRegressionException, ParameterException {

        int nodes;

        // Unlike the earlier integer setters, a parse failure is caught and rethrown as
        // XGBoostRegressionException 2092. So "abc" gives a checked exception, and -1 reaches the
        // sign check and gives ParameterException 2093.
        try {
            nodes = Integer.parseInt(String.valueOf(node));
        } catch (Exception e) {
            throw new XGBoostRegressionException(2092,
                    "max_cached_hist_node has to be set to an integer !");
        }


        if (nodes < 0) throw new ParameterException(2093,
                "max_cached_hist_node can not be set to a negative number");

        this.params.put("max_cached_hist_node", node);
        this.parameters.add("max_cached_hist_node");

        return this;
    }

    public Object getMaxCatToOnehot() {
        // There is no default: this returns null until the value is set.
        return this.params.get("max_cat_to_onehot");
    }

    public XGBoostRegressionParams setMaxCatToOneHot(Object cat) throws XGBoostRegressionException, ParameterException {

        int category;

        // Bad text is reported as code 2094 before tree_method is looked at.
        try {
            category = Integer.parseInt(String.valueOf(cat));
        } catch (Exception e) {
            throw new XGBoostRegressionException(2094,
                    "max_cat_to_onehot has to be set to an integer !");
        }

        // For "x" under exact, the parse step already gives 2094. A valid integer under "exact"
        // gives 2096, and a missing tree_method entry throws NullPointerException.
        if (!params.get("tree_method").equals("exact")) {
            // Negatives give code 2095; 0 and positives are stored as passed.
            if (category < 0)
                throw new ParameterException(2095,
                        "max_cat_to_onehot can not be set to a negative integer !");
            else {
                this.params.put("max_cat_to_onehot", cat);
                this.parameters.add("max_cat_to_onehot");
            }
        } else
            throw new XGBoostRegressionException(2096,
                    "parameters for categorical features not supported by exact tree_method !");

        return this;
    }

    public Object getMaxCatThreshold() {
        // There is no default: this returns null until the value is set.
        return this.params.get("max_cat_threshold");
    }

    public XGBoostRegressionParams setMaxCatThreshold(Object threshold) throws XGBoostRegressionException {

        try {
            // Only confirms the text parses as a double. There is no range check, and the parsed
            // number is dropped while the original object is stored.
            Double.parseDouble(String.valueOf(threshold));
        } catch (Exception e) {
            throw new XGBoostRegressionException(2097,
                    "max_cat_threshold has to be set to a double ! ");
        }

        // Same tree_method rule and code 2096 as setMaxCatToOneHot.
        if (!params.get("tree_method").equals("exact")) {
            this.params.put("max_cat_threshold", threshold);
            this.parameters.add("max_cat_threshold");
        } else
            throw new XGBoostRegressionException(2096,
                    "parameters for categorical features not supported by exact tree_method !");

        return this;
    }
    //    Parameters for Dart Booster
//
/*
//    sample_type  [default= uniform ]
//
//    Type of sampling algorithm.
//    uniform: dropped trees are selected uniformly.
//    weighted: dropped trees are selected in proportion to weight.
//
//    normalize_type  [default= tree ]
//
//    Type of normalization algorithm.
//    tree: new trees have the same weight of each of dropped trees.
//    weight_new_trees * tree_drop / (tree_drop + learning_rate)
//    weight_drop_trees = weight_drop_trees / (tree_drop + learning_rate) These weights are used to scale the new and dropped trees.
//    forest: new trees have the same weight of sum of dropped trees (forest).
//    weight_new_trees * tree_drop / (1 + learning_rate) weight_drop_trees = weight_drop_trees / (1 + learning_rate) These weights are used to scale the new and dropped trees.

//    rate_drop  [default=0.0]  range: [0.0, 1.0]
//
//    Dropout rate (a fraction of previous trees to drop during the dropout).

//    one_drop  [default=0]
//    When this flag is enabled, at least one tree is always dropped during the dropout.

//    skip_drop  [default=0.0]  range: [0.0, 1.0]
//
//    Probability of skipping the dropout procedure during a boosting iteration.
//    If a dropout is skipped, new trees are added in the same manner as gbtree.
//    Note that non-zero skip_drop has higher priority than rate_drop or one_drop.

 */
//
    public Object getSampleType() throws XGBoostRegressionException {
        // The default "uniform" is returned whatever the booster, while the setter requires dart.
        if (this.parameters.contains("sample_type"))
            return params.get("sample_type");
        return "uniform";
    }

    public XGBoostRegressionParams setSampleType(Object type) throws ParameterException, XGBoostRegressionException {
        // booster is read from the map, so setBooster or setMap must supply it first, or equals
        // runs on null. The type is validated only under dart, so a bad type under gbtree reports
        // 2099 rather than 2098.
        if (params.get("booster").equals("dart")) {
            if (!type.equals("uniform") && !type.equals("weighted"))
                throw new ParameterException(2098,
                        "sample_type can only be set to either uniform or weighted ! ");

            this.params.put("sample_type", type);
            this.parameters.add("sample_type");
        } else throw new XGBoostRegressionException(2099,
                "sample_type is supported only with dart booster !");

        return this;
    }

    public Object getNormalizeType() {
        if (this.parameters.contains("normalize_type"))
            return params.get("normalize_type");
        // When normalize_type has not been recorded, the String "tree" is returned, whatever the
        // booster.
        return "tree";
    }

    public XGBoostRegressionParams setNormalizeType(Object type) throws ParameterException, XGBoostRegressionException {
        // Same booster rule as setSampleType; only "tree" and "forest" are stored under dart.
        if (params.get("booster").equals("dart")) {
            if (!type.equals("tree") && !type.equals("forest"))
                throw new ParameterException(2100,
                        "normalize_type can only be set to tree or forest !");

            this.params.put("normalize_type", type);
            this.parameters.add("normalize_type");
        } else throw new XGBoostRegressionException(2101,
                "normalize_type is supported only with dart booster !");

        return this;
    }


    public Object getRateDrop() {
        if (this.parameters.contains("rate_drop"))
            return params.get("rate_drop");
        // When rate_drop has not been recorded, the String "0.0" is returned.
        return "0.0";
    }

    public XGBoostRegressionParams setRateDrop(Object rate) throws XGBoostRegressionException, ParameterException {
        double drop;

        try {
            // A parse failure gives code 2102 before the booster is checked.
            drop = Double.parseDouble(String.valueOf(rate));
        } catch (Exception e) {
            throw new XGBoostRegressionException(2102,
                    "rate_drop has to be set to a double");
        }

        if (params.get("booster").equals("dart")) {
            // Both ends are inclusive under dart: 0.1 is stored, while 1.5 gives 2103. Any other
            // booster gives 2104.
            if ((drop < 0) || drop > 1)
                throw new ParameterException(2103,
                        "rate_drop has to be set in range [0.0, 1.0] !");
            else {
                this.params.put("rate_drop", rate);
                this.parameters.add("rate_drop");
            }
        } else throw new XGBoostRegressionException(2104,
                "rate_drop is supported only with dart booster !");

        return this;
    }

    public Object getOneDrop() {
        if (this.parameters.contains("one_drop"))
            return params.get("one_drop");
        // When one_drop has not been recorded, the String "0" is returned.
        return "0";
    }

    public XGBoostRegressionParams setOneDrop(Object drop) throws ParameterException, XGBoostRegressionException {
        // Parsed with parseInt and no catch, so text such as "true" escapes as
        // NumberFormatException before the booster check.
        int oneDrop = Integer.parseInt(String.valueOf(drop));

        if (params.get("booster").equals("dart")) {
            // Only 0 and 1 are stored; for example 2 gives code 2105.
            if (oneDrop != 0 && oneDrop != 1)
                throw new ParameterException(2105,
                        "one_drop has to be set to either 0 - false or 1 - true");
            else {
                this.params.put("one_drop", drop);
                this.parameters.add("one_drop");
            }
        } else throw new XGBoostRegressionException(2106,
                "one_drop is supported only with dart booster !");

        return this;
    }

    public Object getSkipDrop() {
        if (this.parameters.contains("skip_drop"))
            return params.get("skip_drop");
        // When skip_drop has not been recorded, the String "0.0" is returned.
        return "0.0";
    }

    public XGBoostRegressionParams setSkipDrop(Object skip) throws XGBoostRegressionException, ParameterException {
        double drop;

        try {
            // A parse failure gives code 2107 before the booster is checked.
            drop = Double.parseDouble(String.valueOf(skip));
        } catch (Exception e) {
            throw new XGBoostRegressionException(2107,
                    "skip_drop has to be set to a double !");
        }

        if (params.get("booster").equals("dart")) {
            // Same inclusive [0, 1] range as rate_drop: 1 passes and 1.01 gives 2108.
            if ((drop < 0) || drop > 1)
                throw new ParameterException(2108,
                        "skip_drop can be set only in range [0.0, 1.0]");
            else {
                this.params.put("skip_drop", skip);
                this.parameters.add("skip_drop");
            }
        } else throw new XGBoostRegressionException(2109,
                "skip_drop is supported only with dart booster !");

        return this;
    }

    public Object getFeatureSelector() throws XGBoostRegressionException {
        // Unlike most getters, this throws instead of defaulting. It needs booster "gblinear" in
        // the map and feature_selector in the name list, and a missing booster entry makes equals
        // run on null. "cyclic" is returned only when the name is recorded but the map holds null
        // for it, as after a setMap whose map lacks the key.
        if (params.get("booster").equals("gblinear") && this.parameters.contains("feature_selector")) {
            if (this.params.get("feature_selector") == null) {
                return "cyclic";
            }
            return this.params.get("feature_selector");
        } else throw new XGBoostRegressionException(2111,
                "feature_selector is supported only with linear booster !");
    }

    public XGBoostRegressionParams setFeatureSelector(Object selector) throws XGBoostRegressionException, ParameterException {
        if (params.get("booster").equals("gblinear")) {
            // Under gblinear, the five names are matched against String.valueOf(selector);
            // anything else gives code 2110.
            if (!String.valueOf(selector).equals("cyclic") && !String.valueOf(selector).equals("shuffle") && !String.valueOf(selector).equals("random") &&
                    !String.valueOf(selector).equals("greedy") && !String.valueOf(selector).equals("thrifty"))
                throw new ParameterException(2110,
                        "feature_selector can be set to only cyclic, shuffle, random, greedy or thrifty !");
            else {
                this.params.put("feature_selector", selector);
                this.parameters.add("feature_selector");
            }
        } else throw new XGBoostRegressionException(2111,
                "feature_selector is supported only with linear booster !");

        return this;
    }

    public Object getTopK() throws XGBoostRegressionException {
        // Follows the same rule as getFeatureSelector: code 2112 unless booster is "gblinear" and
        // top_k is recorded, and "0" only when it is recorded but null in the map.
        if (this.params.get("booster").equals("gblinear") && this.parameters.contains("top_k")) {
            if (this.params.get("top_k") == null) {
                return "0";
            }
            return this.params.get("top_k");
        } else
            throw new XGBoostRegressionException(2112,
                    "top_k is supported only with linear booster and greedy or thrifty feature_selector !");
    }

    public XGBoostRegressionParams setTopK(Object k) throws XGBoostRegressionException {
        // Needs booster "gblinear" and feature_selector "greedy" or "thrifty" in the map, so
        // setBooster and setFeatureSelector come first. A missing feature_selector entry makes
        // equals run on null. The value k itself is not checked.
        if (params.get("booster").equals("gblinear")
                && (this.params.get("feature_selector").equals("greedy") || this.params.get("feature_selector").equals("thrifty"))) {
            this.parameters.add("top_k");
            this.params.put("top_k", k);
        } else
            throw new XGBoostRegressionException(2112,
                    "top_k is supported only with linear booster and greedy or thrifty feature_selector !");

        return this;
    }

    // Learning Task Parameters
    public Object getObjective() {
        if (this.parameters.contains("objective"))
            return this.params.get("objective");
        // When objective has not been recorded, "reg:squarederror" is returned, but nothing is
        // written to the map, so the objective-dependent setters below still reject their calls.
        return "reg:squarederror";
    }

    public XGBoostRegressionParams setObjective(Object obj) throws XGBoostRegressionException {

        // The list is rebuilt on each call. contains uses each entry's equals against obj, so only
        // a String equal to one of the ten names matches.
        List<String> validObjectives = new ArrayList<>();

        validObjectives.add("reg:squarederror");
        validObjectives.add("reg:squaredlogerror");
        validObjectives.add("reg:pseudohubererror");
        validObjectives.add("reg:absoluteerror");
        validObjectives.add("reg:quantileerror");
        validObjectives.add("count:poisson");
        validObjectives.add("survival:cox");
        validObjectives.add("survival:aft");
        validObjectives.add("reg:gamma");
        validObjectives.add("reg:tweedie");

        if (validObjectives.contains(obj)) {
            this.params.put("objective", obj);
            this.parameters.add("objective");
        } else
            throw new XGBoostRegressionException(2113,
                    "unsupported objective given !");

        return this;
    }

    public Object getBaseScore() {
        // There is no default: this returns null until base_score is set.
        return this.params.get("base_score");
    }

    public XGBoostRegressionParams setBaseScore(Object score) throws XGBoostRegressionException {

        double baseScore = 0;

        try {
            // Unlike the other setters, the parsed double is what gets stored. For example "0.5"
            // comes back from getBaseScore as the Double 0.5.
            baseScore = Double.parseDouble(String.valueOf(score));
        } catch (Exception e) {
            throw new XGBoostRegressionException(2114,
                    "base score needs to be set to a double !");
        }

        this.params.put("base_score", baseScore);
        this.parameters.add("base_score");
        return this;
    }

    public Object getEvalMetric() {
        // There is no default: this returns null until eval_metric is set.
        return this.params.get("eval_metric");
    }

    public XGBoostRegressionParams setEvalMetric(Object metric) throws XGBoostRegressionException {
        // The thirteen names are matched against String.valueOf(metric). The metric is not checked
        // against the chosen objective, so rmse is stored even under survival:cox.
        if (String.valueOf(metric).equals("rmse") ||
                String.valueOf(metric).equals("rmsle") ||
                String.valueOf(metric).equals("mae") ||
                String.valueOf(metric).equals("mape") ||
                String.valueOf(metric).equals("mphe") ||
                String.valueOf(metric).equals("logloss") ||
                String.valueOf(metric).equals("poisson-nloglik") ||
                String.valueOf(metric).equals("gamma-nloglik") ||
                String.valueOf(metric).equals("cox-nloglik") ||
                String.valueOf(metric).equals("gamma-deviance") ||
                String.valueOf(metric).equals("tweedie-nloglik") ||
                String.valueOf(metric).equals("aft-nloglik") ||
                String.valueOf(metric).equals("interval-regression-accuracy")
        ) {
            this.params.put("eval_metric", metric);
            this.parameters.add("eval_metric");
        } else
            throw new XGBoostRegressionException(2115,
                    "eval_metric not supported !");

        return this;
    }

    public Object getSeed() {
        if (this.parameters.contains("seed"))
            return this.params.get("seed");
        // When seed has not been recorded, the String "0" is returned.
        return "0";
    }

    public XGBoostRegressionParams setSeed(Object seed) throws XGBoostRegressionException {

        try {
            // Only confirms the value parses as an int. The original object is stored, so "42"
            // stays a String.
            Integer.parseInt(String.valueOf(seed));
        } catch (Exception e) {
            throw new XGBoostRegressionException(2116,
                    "seed needs to be set to an int");
        }

        this.params.put("seed", seed);
        this.parameters.add("seed");
        return this;
    }

    public Object getSeedPerIteration() {
        if (this.parameters.contains("seed_per_iteration"))
            return this.params.get("seed_per_iteration");
        // When seed_per_iteration has not been recorded, the String "false" is returned.
        return "false";
    }

    public XGBoostRegressionParams setSeedPerIteration(Object seed) throws XGBoostRegressionException {

        try {
            Boolean.parseBoolean(String.valueOf(seed));
        } catch (Exception e) {
            throw new XGBoostRegressionException(2117,
                    "seed_per_iteration needs to be set to a boolean");
        }

        this.params.put("seed_per_iteration", seed);
        this.parameters.add("seed_per_iteration");
        return this;
    }

    public Object getTweedieVariancePower() throws XGBoostRegressionException {
        // Both the name list and the map must show "reg:tweedie", so the default objective does
        // not qualify. Under that objective "1.5" is the default; otherwise code 2120 is thrown.
        if (this.parameters.contains("objective") && this.params.get("objective").equals("reg:tweedie")) {
            if (this.parameters.contains("tweedie_variance_power"))
                return this.params.get("tweedie_variance_power");
            return "1.5";
        } else throw new XGBoostRegressionException(2120,
                "tweedie_variance_power is supported only with twiddie regression !");
    }

    public XGBoostRegressionParams setTweedieVariancePower(Object power) throws XGBoostRegressionException, ParameterException {

        double tweedie;

        try {
            // A parse failure gives code 2118 before the objective is checked.
            tweedie = Double.parseDouble(String.valueOf(power));
        } catch (Exception e) {
            throw new XGBoostRegressionException(2118,
                    "tweedie_variance_power has to be set to a double !");
        }

        if (this.parameters.contains("objective") && this.params.get("objective").equals("reg:tweedie")) {
            // The double negation means strictly between 1 and 2: 1.5 is stored, while 1.0 and 2.0
            // give 2119.
            if (!(tweedie <= 1) && !(tweedie >= 2)) {
                this.params.put("tweedie_variance_power", power);
                this.parameters.add("tweedie_variance_power");
            } else throw new ParameterException(2119,
                    "tweedie_variance_power has to be set in range (1,2) !");
        } else throw new XGBoostRegressionException(2120,
                "tweedie_variance_power is supported only with twiddie regression !");

        return this;
    }

    public Object getHuberSlope() throws XGBoostRegressionException {
        // Under "reg:pseudohubererror" the default is "1.0"; any other recorded objective, or
        // none, gives code 2121.
        if (this.parameters.contains("objective") && this.params.get("objective").equals("reg:pseudohubererror")) {
            if (this.parameters.contains("huber_slope"))
                return this.params.get("huber_slope");
            return "1.0";
        } else throw new XGBoostRegressionException(2121,
                "huber_slope is supported only with pseudohubererror regression !");
    }

    public XGBoostRegressionParams setHuberSlope(Object slope) throws XGBoostRegressionException, ParameterException {

        try {
            // A parse failure here is reported as ParameterException 2122, whereas the tweedie
            // setter reports the same case with XGBoostRegressionException.
            Double.parseDouble(String.valueOf(slope));
        } catch (Exception e) {
            throw new ParameterException(2122,
                    "huber_slope has to be set to a double !");
        }

        // The slope is stored as passed, with no range check once it parses.
        if (this.parameters.contains("objective") && this.params.get("objective").equals("reg:pseudohubererror")) {
            this.params.put("huber_slope", slope);
            this.parameters.add("huber_slope");
        } else throw new XGBoostRegressionException(2121,
                "huber_slope is supported only with pseudohubererror regression !");

        return this;
    }

    public Object getQuantileAlpha() throws XGBoostRegressionException, ParameterException {
        // There is no default: under "reg:quantileerror" an unset value gives code 2124, and any
        // other objective gives 2123.
        if (this.parameters.contains("objective") && this.params.get("objective").equals("reg:quantileerror")) {
            if (this.parameters.contains("quantile_alpha"))
                return this.params.get("quantile_alpha");
            else
                throw new ParameterException(2124,
                        "quantile_alpha not set, thus cant fetch it from the parameters !");
        } else throw new XGBoostRegressionException(2123,
                "quantile_alpha is supported only with quantileerror regression !");
    }

    public XGBoostRegressionParams setQuantileAlpha(Object alpha) throws XGBoostRegressionException {
        // alpha is stored without parsing or a range check, once the objective is
        // "reg:quantileerror".
        if (this.parameters.contains("objective") && this.params.get("objective").equals("reg:quantileerror")) {
            this.params.put("quantile_alpha", alpha);
            this.parameters.add("quantile_alpha");
        } else throw new XGBoostRegressionException(2123,
                "quantile_alpha is supported only with quantileerror regression !");
        return this;
    }

    public Object getAftLossDistribution() throws XGBoostRegressionException, ParameterException {
        // Accepts objective "survival:aft" or "aft-nloglik". setObjective's list holds only the
        // first, so the second can be present only when it came in through setMap or getMap. There
        // is no default: an unset value gives 2126.
        if (this.parameters.contains("objective") && (this.params.get("objective").equals("survival:aft") ||
                this.params.get("objective").equals("aft-nloglik"))) {
            if (this.parameters.contains("aft_loss_distribution"))
                return this.params.get("aft_loss_distribution");
            else
                throw new ParameterException(2126,
                        "aft_loss_distribution not set, thus cant fetch it from the parameters !");
        } else throw new XGBoostRegressionException(2125,
                "aft_loss_distribution is supported only with aft survival loss and aft nloglik objectives !");
    }

    public XGBoostRegressionParams setAftLossDistribution(Object aft) throws XGBoostRegressionException, ParameterException {
        if (this.parameters.contains("objective") && (this.params.get("objective").equals("survival:aft") ||
                this.params.get("objective").equals("aft-nloglik"))) {
            // Only "normal", "logistic" and "extreme" are stored, compared after String.valueOf;
            // anything else gives code 2127.
            if (String.valueOf(aft).equals("normal") ||
                    String.valueOf(aft).equals("logistic") ||
                    String.valueOf(aft).equals("extreme")
            ) {
                this.params.put("aft_loss_distribution", aft);
                this.parameters.add("aft_loss_distribution");
            } else throw new ParameterException(2127,
                    "aft_loss_distribution can only be set to normal, logistic or extreme !");
        } else throw new XGBoostRegressionException(2124,
                "aft_loss_distribution is supported only with aft survival loss and aft nloglik objectives !");
        return this;
    }

}
