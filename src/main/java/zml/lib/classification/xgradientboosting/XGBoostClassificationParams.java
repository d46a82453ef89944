/*
 * Collects named training options for a gradient-boosting classifier as name/value pairs, checking
 * each value before it is stored. Two pieces of state work together: a map holds the values that
 * getMap hands out, and a list records which names have been set, which most getters consult to
 * choose between the stored value and a fixed default string. Every setter returns this so calls
 * can be chained, and several setters read other entries (tree_method, booster, feature_selector,
 * objective) straight from the map, so those must be set first. Rejected values raise
 * ParameterException, XGBoostClassificationException or, for some unparseable numbers, a plain
 * NumberFormatException.
 */
package zml.lib.classification.xgradientboosting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;

/**
 * Mutable holder with no synchronisation; each setter both writes the map and appends to the name
 * list, and the getters rely on the two staying in step.
 */
public class XGBoostClassificationParams
{
    /**
     * Option values keyed by option name; getMap returns this very map, and after setMap it is the
     * caller's own map, so writes through either side are seen by both.
     */
    private Map<String, Object> params;
    /**
     * Names recorded by setMap and by each successful setter; getters test membership here, not in
     * the map, to decide whether to return the stored value or their default. Names are appended
     * on every set, so a name can appear several times, which contains tolerates.
     */
    private List<String>        parameters;

    /**
     * Starts with both collections empty, so every getter that has a default returns it and the
     * others return null until something is set.
     */
    public XGBoostClassificationParams()
    {
        this.params = new HashMap<String, Object>();
        this.parameters = new ArrayList<String>();
    }

    /**
     * Accepts a prefilled map of options in one step; an empty map is rejected, and a null map
     * fails with NullPointerException from isEmpty.
     */
    public XGBoostClassificationParams setMap(Map<String, Object> params) throws InputDataException
    {
        if (params.isEmpty())
        {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "map of parameters can not be empty !");
        }
        // The caller's map is kept by reference, not copied, so later setter calls write into it.
        this.params = params;


        // The list is not cleared first, so names recorded before this call stay listed even if
        // the new map lacks them; a getter for such a name then returns null from the map instead
        // of its default.
        this.parameters.addAll(this.params.keySet());


        // Only the map gains the fallback objective; the name is not added to the list, so
        // getObjective still answers through its own default and setObjective later treats the
        // objective as unset and validates its argument.
        if (!this.parameters.contains("objective"))
        {
            this.params.put("objective", "multi:softmax");
        }

        return this;
    }


    /**
     * Returns the live map, not a copy; defaults that getters report are absent from it unless
     * they were set explicitly.
     */
    public Map<String, Object> getMap()
    {
        return this.params;
    }


    public Object getBooster()
    {
        if (this.parameters.contains("booster"))
        {
            return this.params.get("booster");
        }

        // The fallback is only returned, never written, so setters that read booster from the map
        // do not see it.
        return "gbtree";
    }


    public XGBoostClassificationParams setBooster(Object booster) throws ParameterException
    {
        // Compares String.valueOf of the argument, so any object whose text is gbtree, gblinear or
        // dart passes; the original object, not its text, is what gets stored.
        if (String.valueOf(booster).equals("gbtree") || String.valueOf(booster).equals("gblinear") || String.valueOf(booster).equals("dart"))
        {
            this.params.put("booster", booster);
            this.parameters.add("booster");
            return this;
        }

        throw new ParameterException(2344, "booster can only be set to gblinear, gbtree or dart");
    }


    public Object getVerbosity()
    {
        if (this.parameters.contains("verbosity"))
        {
            return this.params.get("verbosity");

        }

        return "1";
    }


    public XGBoostClassificationParams setVerbosity(Object verbosity) throws ParameterException
    {
        // Parsing happens before the range check, so text such as 2.5 throws NumberFormatException
        // rather than ParameterException; 0 through 3 inclusive pass, so 3 is stored and 4 is
        // rejected.
        int verb = Integer.parseInt(String.valueOf(verbosity));
        if (verb >= 0 && verb <= 3)
        {
            this.params.put("verbosity", verbosity);
            this.parameters.add("verbosity");

            return this;
        }

        throw new ParameterException(2345, "verbosity can only be set to an integer between 0 and 3");
    }


    public XGBoostClassificationParams setNThread(Object nthread)
    {
        // Unlike the other setters this stores the parsed Integer instead of the argument and
        // applies no range check; text that is not an integer throws NumberFormatException.
        this.params.put("nthread", Integer.parseInt(String.valueOf(nthread)));
        this.parameters.add("nthread");
        return this;
    }


    /**
     * Has no default: returns null until setNThread or setMap supplies a value.
     */
    public Object getNThread()
    {
        return this.params.get("nthread");
    }


    /**
     * Has no default and ignores the name list, so it returns null until a value is stored.
     */
    public Object getDisableDefaultEvalMetric()
    {
        return this.params.get("disable_default_eval_metric");
    }


    public XGBoostClassificationParams setDisableDefaultEvalMetric(Object metric) throws ParameterException
    {
        // Only the three texts true, false and 1 are accepted, compared exactly and
        // case-sensitively.
        if (String.valueOf(metric).equals("true") || String.valueOf(metric).equals("false") || String.valueOf(metric).equals("1"))
        {
            this.params.put("disable_default_eval_metric", metric);
            this.parameters.add("disable_default_eval_metric");
            return this;
        }

        throw new ParameterException(2346, "disable_default_eval_metric can only be set to true(1) or false");
    }


    public Object getETA()
    {
        if (this.parameters.contains("eta"))
        {
            return this.params.get("eta");
        }

        return "0.3";
    }


    public XGBoostClassificationParams setETA(Object eta) throws ParameterException
    {
        // Bounds are inclusive: 0 and 1 pass, while 1.5 or -0.1 raise ParameterException; text
        // that is not a number throws NumberFormatException first.
        double lr = Double.parseDouble(String.valueOf(eta));
        if (lr < 0 || lr > 1)
        {
            throw new ParameterException(2347, "eta can be set only in range [0, 1]");
        }

        this.params.put("eta", eta);
        this.parameters.add("eta");

        return this;
    }


    public Object getGamma()
    {
        if (this.parameters.contains("gamma"))
        {
            return this.params.get("gamma");
        }

        return "0";
    }


    public XGBoostClassificationParams setGamma(Object gamma) throws ParameterException
    {
        // Only negatives are rejected, so zero and any positive value, however large, are stored.
        double g = Double.parseDouble(String.valueOf(gamma));
        if (g < 0)
        {
            throw new ParameterException(2348, "gamma can only be set in range [0,∞] ");
        }

        this.params.put("gamma", gamma);
        this.parameters.add("gamma");

        return this;
    }


    public Object getMaxDepth()
    {
        if (this.parameters.contains("max_depth"))
        {
            return this.params.get("max_depth");
        }
        return "6";
    }


    public XGBoostClassificationParams setMaxDepth(Object depth) throws ParameterException
    {
        // Parsed as an int, so text like 6.0 throws NumberFormatException before the sign check;
        // zero passes.
        int maxDepth = Integer.parseInt(String.valueOf(depth));
        if (maxDepth < 0)
        {
            throw new ParameterException(2349, "max depth can be set only in range [0,∞]");
        }

        this.params.put("max_depth", depth);
        this.parameters.add("max_depth");

        return this;
    }


    public Object getMinChildWeight()
    {
        if (this.parameters.contains("min_child_weight"))
        {
            return this.params.get("min_child_weight");
        }

        return "1";
    }


    public XGBoostClassificationParams setMinChildWeight(Object min) throws ParameterException
    {
        // Parsed as an int, so a fractional weight such as 0.5 throws NumberFormatException before
        // the sign check is reached.
        int minChildWeight = Integer.parseInt(String.valueOf(min));
        if (minChildWeight < 0)
        {
            throw new ParameterException(2350, "min_child_weight can only be set in range [0,∞]");
        }

        this.params.put("min_child_weight", min);
        this.parameters.add("min_child_weight");

        return this;
    }


    public Object getMaxDeltaStep()
    {

        if (this.parameters.contains("max_delta_step"))
        {
            return this.params.get("max_delta_step");
        }

        return "0";
    }


    public XGBoostClassificationParams setMaxDeltaStep(Object step) throws ParameterException
    {
        // Same integer parse and non-negative rule as the other count-like setters; zero is
        // accepted.
        int delta = Integer.parseInt(String.valueOf(step));
        if (delta < 0)
        {
            throw new ParameterException(2351, "max_delta_step can only be set in range [0,∞]");
        }

        this.params.put("max_delta_step", step);
        this.parameters.add("max_delta_step");

        return this;
    }


    public Object getSubsample()
    {
        if (this.parameters.contains("subsample"))
        {
            return this.params.get("subsample");
        }

        return "1";
    }


    public XGBoostClassificationParams setSubsample(Object sub) throws ParameterException
    {
        double sample = Double.parseDouble(String.valueOf(sub));
        // Zero is excluded and one included: 0 raises ParameterException, while 0.5 and 1 are
        // stored.
        if (sample <= 0 || sample > 1)
        {
            throw new ParameterException(2352, "subsample can only be set in range (0,1]");
        }

        this.params.put("subsample", sub);
        this.parameters.add("subsample");

        return this;
    }


    public Object getSamplingMethod()
    {
        if (this.parameters.contains("sampling_method"))
        {
            return this.params.get("sampling_method");
        }

        return "uniform";
    }


    /**
     * Stores under sampling_method, the same key getSamplingMethod reads, accepting only uniform
     * or gradient_based.
     */
    public XGBoostClassificationParams setSamplingMethos(Object sample) throws ParameterException
    {
        if (String.valueOf(sample).equals("uniform") || String.valueOf(sample).equals("gradient_based"))
        {
            this.params.put("sampling_method", sample);
            this.parameters.add("sampling_method");
            return this;
        }

        throw new ParameterException(2353, "sampling method can either be set to uniform or gradient_based");
    }


    public Object getColsampleByTree()
    {

        if (this.parameters.contains("colsample_bytree"))
        {
            return this.params.get("colsample_bytree");
        }

        return "1";
    }


    public XGBoostClassificationParams setColSampleByTree(Object col) throws ParameterException
    {
        // Parsed as a float; the three column-sampling setters share this (0, 1] rule and the same
        // exception, so 0.8 is stored and 0 or 1.2 are rejected.
        float sample = Float.parseFloat(String.valueOf(col));
        if (sample <= 0 || sample > 1)
        {
            throw new ParameterException(2354, "colsample_by* family of parameters can only be set in range (0, 1]");
        }

        this.params.put("colsample_bytree", col);
        this.parameters.add("colsample_bytree");

        return this;
    }


    public Object getColsampleByLevel()
    {
        if (this.parameters.contains("colsample_bylevel"))
        {
            return this.params.get("colsample_bylevel");
        }

        return "1";
    }


    public XGBoostClassificationParams setColSampleByLevel(Object col) throws ParameterException
    {
        // Same (0, 1] rule as setColSampleByTree, applied to the per-level key.
        float sample = Float.parseFloat(String.valueOf(col));
        if (sample <= 0 || sample > 1)
        {
            throw new ParameterException(2354, "colsample_by* family of parameters can only be set in range (0, 1]");
        }

        this.params.put("colsample_bylevel", col);
        this.parameters.add("colsample_bylevel");

        return this;
    }


    public Object getColsampleByNode()
    {
        if (this.parameters.contains("colsample_bynode"))
        {
            return this.params.get("colsample_bynode");

        }

        return "1";
    }


    public XGBoostClassificationParams setColSampleByNode(Object col) throws ParameterException
    {
        // Same (0, 1] rule as the other column-sampling setters, applied to the per-node key.
        float sample = Float.parseFloat(String.valueOf(col));
        if (sample <= 0 || sample > 1)
        {
            throw new ParameterException(2354, "colsample_by* family of parameters can only be set in range (0, 1]");
        }

        this.params.put("colsample_bynode", col);
        this.parameters.add("colsample_bynode");

        return this;
    }


    public Object getLambda()
    {
        if (this.parameters.contains("lambda"))
        {
            return this.params.get("lambda");
        }

        return "1";
    }


    public XGBoostClassificationParams setLambda(Object lambda) throws ParameterException
    {
        // Only a negative value is rejected; zero and positive values pass, and unparseable text
        // throws NumberFormatException.
        if (Float.parseFloat(String.valueOf(lambda)) < 0)
        {
            throw new ParameterException(2355, "lambda can only be set in range [0,∞]");
        }
        this.params.put("lambda", lambda);
        this.parameters.add("lambda");

        return this;
    }


    public Object getAlpha()
    {
        if (this.parameters.contains("alpha"))
        {
            return this.params.get("alpha");
        }

        return "0";
    }


    public XGBoostClassificationParams setAlpha(Object alpha) throws ParameterException
    {
        // Same non-negative float rule as setLambda, applied to alpha.
        if (Float.parseFloat(String.valueOf(alpha)) < 0)
        {
            throw new ParameterException(2356, "alpha can only be set in range [0,∞]");
        }

        this.params.put("alpha", alpha);
        this.parameters.add("alpha");

        return this;
    }


    public Object getTreeMethod()
    {
        if (this.parameters.contains("tree_method"))
        {
            return this.params.get("tree_method");
        }

        return "auto";
    }


    public XGBoostClassificationParams setTreeMethod(Object tree) throws ParameterException
    {

        // The value stored here is what setGrowPolicy, setMaxLeaves, setMaxBin, setMaxCatToOneHot
        // and setMaxCatThreshold read from the map, so this (or setMap with a tree_method key)
        // must run before them.
        if (String.valueOf(tree).equals("auto") || String.valueOf(tree).equals("exact") || String.valueOf(tree).equals("approx") || String.valueOf(tree).equals("hist"))
        {
            this.params.put("tree_method", tree);
            this.parameters.add("tree_method");
            return this;
        }

        throw new ParameterException(2357, "tree_method can only be set to auto, exact, approx or hist");
    }


    public Object getScalePosWeight()
    {
        if (this.parameters.contains("scale_pos_weight"))
        {
            return this.params.get("scale_pos_weight");
        }

        return "1";
    }


    public XGBoostClassificationParams setScalePosWeight(Object weight) throws ParameterException
    {
        // Zero and positive weights pass; a negative weight raises ParameterException.
        if (Float.parseFloat(String.valueOf(weight)) < 0)
        {
            throw new ParameterException(2358, "scale_pos_weight should not be set to a negative value !");
        }

        this.params.put("scale_pos_weight", weight);
        this.parameters.add("scale_pos_weight");

        return this;
    }


    public Object getUpdater()
    {
        // Reads the map without consulting the name list and reports a fixed message instead of a
        // value when the entry is absent, null, or the text null.
        if (this.params.get("updater") == null || this.params.get("updater").equals("null"))
        {
            return "updater not set explicitly";
        }
        return this.params.get("updater");
    }


    public XGBoostClassificationParams setUpdater(Object updater) throws ParameterException
    {
        String update = String.valueOf(updater);
        // Uses substring tests, so a combined list such as grow_colmaker,prune passes because it
        // contains grow_colmaker; the text is not split, and the remaining parts are not checked.
        if (update.contains("grow_colmaker") || update.contains("grow_histmaker") || update.contains("grow_quantile_histmaker") || update.contains("sync") || update.contains("refresh") || update.contains("prune"))
        {
            this.params.put("updater", updater);
            this.parameters.add("updater");
            return this;
        }

        throw new ParameterException(2359, "updater can be set to any or a combination of \"grow_colmaker, grow_histmaker, grow_quantile_histmaker, sync, refresh or prune\"");
    }


    public Object getRefreshLeaf()
    {
        if (this.parameters.contains("refresh_leaf"))
        {
            return this.params.get("refresh_leaf");
        }

        return "1";
    }


    public XGBoostClassificationParams setRefreshLeaf(Object leaf) throws ParameterException
    {
        // The text is parsed as an int twice; anything other than 0 or 1 raises
        // ParameterException, and non-integer text throws NumberFormatException.
        if (Integer.parseInt(String.valueOf(leaf)) == 0 || Integer.parseInt(String.valueOf(leaf)) == 1)
        {
            this.params.put("refresh_leaf", leaf);
            this.parameters.add("refresh_leaf");

            return this;
        }

        throw new ParameterException(2360, "refresh leaf can only be set to either 1 or 0");
    }


    public XGBoostClassificationParams setProcessType(Object process) throws ParameterException
    {
        // Accepts exactly default or update; the argument object itself is stored.
        if (String.valueOf(process).equals("default") || String.valueOf(process).equals("update"))
        {
            this.params.put("process_type", process);
            this.parameters.add("process_type");
            return this;
        }

        throw new ParameterException(2361, "process_type can either be set to default or update");
    }


    /**
     * Falls back to default when the name has not been listed.
     */
    public Object getProcessType()
    {
        if (this.parameters.contains("process_type"))
        {
            return this.params.get("process_type");
        }

        return "default";
    }


    public Object getGrowPolicy()
    {
        if (this.parameters.contains("grow_policy"))
        {
            return this.params.get("grow_policy");
        }

        return "depthwise";
    }


    public XGBoostClassificationParams setGrowPolicy(Object policy) throws XGBoostClassificationException, ParameterException
    {
        // Reads tree_method straight from the map and calls equals on it, so tree_method must
        // already be stored or a NullPointerException results; the auto default of getTreeMethod
        // is not consulted. Under hist or approx the policy must then be depthwise or lossguide.
        if (this.params.get("tree_method").equals("hist") || this.params.get("tree_method").equals("approx"))
        {
            if (!String.valueOf(policy).equals("depthwise") && !String.valueOf(policy).equals("lossguide"))
            {
                throw new ParameterException(2362, "grow_policy can either be set to depthwise or lossguide");
            }

            this.params.put("grow_policy", policy);
            this.parameters.add("grow_policy");
            return this;
        }
        throw new XGBoostClassificationException(2363, "grow_policy is supported only when tree_method is set to hist or approx !");
    }


    public Object getMaxLeaves()
    {
        if (this.parameters.contains("max_leaves"))
        {
            return this.params.get("max_leaves");
        }

        return "0";
    }


    public XGBoostClassificationParams setMaxLeaves(Object leaves) throws XGBoostClassificationException, ParameterException
    {
        int num = Integer.parseInt(String.valueOf(leaves));
        // The integer is parsed before the tree check, so bad text throws NumberFormatException
        // even under exact. Any tree_method other than exact, such as hist or auto, accepts a
        // non-negative count, and tree_method must already be in the map.
        if (!this.params.get("tree_method").equals("exact"))
        {
            if (num < 0)
            {
                throw new ParameterException(2364, "maximum number of nodes to be added can not be negative !");
            }

            this.params.put("max_leaves", leaves);
            this.parameters.add("max_leaves");
            return this;
        }
        throw new XGBoostClassificationException(2365, "max_leaves is not used by the exact tree_method !");
    }


    public Object getMaxBin()
    {
        if (this.parameters.contains("max_bin"))
        {
            return this.params.get("max_bin");
        }

        return "256";
    }


    public XGBoostClassificationParams setMaxBin(Object bin) throws ParameterException, XGBoostClassificationException
    {
        int bins = Integer.parseInt(String.valueOf(bin));
        // Only hist or approx accept a bin count, and only negative counts are rejected, so zero
        // is stored; tree_method must already be in the map.
        if (this.params.get("tree_method").equals("hist") || this.params.get("tree_method").equals("approx"))
        {
            if (bins < 0)
            {
                throw new ParameterException(2366, "maximum number of discrete bins to bucket continuous features can not be set to negative !");
            }

            this.params.put("max_bin", bin);
            this.parameters.add("max_bin");
            return this;
        }

        throw new XGBoostClassificationException(2367, "max_bin is only used if tree_method is set to hist or approx !");
    }


    public Object getNumberParallelTrees()
    {
        if (this.parameters.contains("num_parallel_tree"))
        {
            return this.params.get("num_parallel_tree");
        }

        return "1";
    }


    public XGBoostClassificationParams setNumberParallelTrees(Object trees) throws ParameterException
    {
        // Only negative counts are rejected, so zero passes.
        int num = Integer.parseInt(String.valueOf(trees));
        if (num < 0)
        {
            throw new ParameterException(2368, "number of parallel trees can not be set to negative ! ");
        }
        this.params.put("num_parallel_tree", trees);
        this.parameters.add("num_parallel_tree");
        return this;
    }


    public Object getMonotoneConstraints()
    {
        // Has no default and returns null until a value is stored.
        return this.params.get("monotone_constraints");
    }


    public XGBoostClassificationParams setMonotoneConstraints(Object constraints)
    {
        // Stored as given, with no check of type or shape.
        this.params.put("monotone_constraints", constraints);
        this.parameters.add("monotone_constraints");
        return this;
    }


    public Object getInteractionConstraints()
    {
        return this.params.get("interaction_constraints");
    }


    public XGBoostClassificationParams setInteractionConstraints(Object constraints) throws XGBoostClassificationException
    {
        try
        {
            // the cast only checks that the constraints are an int[][]
            int[][] intArray = (int[][]) constraints;
        }
        catch (Exception e)
        {
            throw new XGBoostClassificationException(2369, "interaction constraints must be specified in the form of a nested int list !");
        }

        // A null argument passes the cast and is stored as null; any type other than int[][]
        // raises ClassCastException, which is rethrown as XGBoostClassificationException.
        this.params.put("interaction_constraints", constraints);
        this.parameters.add("interaction_constraints");
        return this;
    }


    public Object getMultiStrategy()
    {
        if (this.parameters.contains("multi_strategy"))
        {
            return this.params.get("multi_strategy");
        }

        return "one_output_per_tree";
    }


    public XGBoostClassificationParams setMultiStrategy(Object multi) throws ParameterException
    {
        // Accepts exactly one_output_per_tree or multi_output_tree.
        if (String.valueOf(multi).equals("one_output_per_tree") || String.valueOf(multi).equals("multi_output_tree"))
        {
            this.params.put("multi_strategy", multi);
            this.parameters.add("multi_strategy");
            return this;
        }

        throw new ParameterException(2370, "multi_strategy can either be set to one_output_per_tree or multi_output_tree");
    }


    public Object getMaxCachedHistNode()
    {
        if (this.parameters.contains("max_cached_hist_node"))
        {
            return this.params.get("max_cached_hist_node");
        }

        return "65536";
    }


    public XGBoostClassificationParams setMaxCachedHistNode(Object node) throws XGBoostClassificationException, ParameterException
    {
        int nodes;

        // Here a parse failure is wrapped in XGBoostClassificationException, unlike setMaxDepth,
        // where it escapes as NumberFormatException; a negative count then raises
        // ParameterException.
        try
        {
            nodes = Integer.parseInt(String.valueOf(node));
        }
        catch (Exception e)
        {
            throw new XGBoostClassificationException(2371, "max_cached_hist_node has to be set to an integer !");
        }

        if (nodes < 0)
        {
            throw new ParameterException(2372, "max_cached_hist_node can not be set to a negative number");
        }

        this.params.put("max_cached_hist_node", node);
        this.parameters.add("max_cached_hist_node");

        return this;
    }


    public Object getMaxCatToOnehot()
    {
        return this.params.get("max_cat_to_onehot");
    }


    public XGBoostClassificationParams setMaxCatToOneHot(Object cat) throws XGBoostClassificationException, ParameterException
    {
        int category;
        try
        {
            category = Integer.parseInt(String.valueOf(cat));
        }
        catch (Exception e)
        {
            throw new XGBoostClassificationException(2373, "max_cat_to_onehot has to be set to an integer !");
        }

        // The parse check runs before the tree check, so under exact bad text gets the parse error
        // first; otherwise any tree_method but exact accepts a non-negative integer. tree_method
        // must already be in the map.
        if (!this.params.get("tree_method").equals("exact"))
        {
            if (category < 0)
            {
                throw new ParameterException(2374, "max_cat_to_onehot can not be set to a negative integer !");
            }

            this.params.put("max_cat_to_onehot", cat);
            this.parameters.add("max_cat_to_onehot");
            return this;
        }

        throw new XGBoostClassificationException(2375, "parameters for categorical features not supported by exact tree_method !");
    }


    public Object getMaxCatThreshold()
    {
        return this.params.get("max_cat_threshold");
    }


    public XGBoostClassificationParams setMaxCatThreshold(Object threshold) throws XGBoostClassificationException
    {
        try
        {
            Double.parseDouble(String.valueOf(threshold));
        }
        catch (Exception e)
        {
            throw new XGBoostClassificationException(2376, "max_cat_threshold has to be set to a double ! ");
        }

        // Any parseable double is accepted, negatives included; the only other condition is that
        // the stored tree_method is not exact, and it must be present.
        if (!this.params.get("tree_method").equals("exact"))
        {
            this.params.put("max_cat_threshold", threshold);
            this.parameters.add("max_cat_threshold");
            return this;
        }

        throw new XGBoostClassificationException(2377, "parameters for categorical features not supported by exact tree_method !");
    }


    public Object getSampleType()
    {
        if (this.parameters.contains("sample_type"))
        {
            return this.params.get("sample_type");
        }

        return "uniform";
    }


    public XGBoostClassificationParams setSampleType(Object type) throws ParameterException, XGBoostClassificationException
    {
        // Reads booster from the map, so setBooster or setMap must have stored it; with the
        // getBooster default only, this throws NullPointerException. Under dart, uniform and
        // weighted are accepted.
        if (this.params.get("booster").equals("dart"))
        {
            if (String.valueOf(type).equals("uniform") || String.valueOf(type).equals("weighted"))
            {
                this.params.put("sample_type", type);
                this.parameters.add("sample_type");
                return this;
            }

            throw new ParameterException(2378, "sample_type can only be set to either uniform or weighted ! ");
        }

        throw new XGBoostClassificationException(2379, "sample_type is supported only with dart booster !");
    }


    public Object getNormalizeType()
    {
        if (this.parameters.contains("normalize_type"))
        {
            return this.params.get("normalize_type");
        }

        return "tree";
    }


    public XGBoostClassificationParams setNormalizeType(Object type) throws ParameterException, XGBoostClassificationException
    {
        // Same booster precondition as setSampleType; under dart only tree or forest are accepted.
        if (this.params.get("booster").equals("dart"))
        {
            if (String.valueOf(type).equals("tree") || String.valueOf(type).equals("forest"))
            {
                this.params.put("normalize_type", type);
                this.parameters.add("normalize_type");
                return this;
            }

            throw new ParameterException(2380, "normalize_type can only be set to tree or forest !");
        }

        throw new XGBoostClassificationException(2381, "normalize_type is supported only with dart booster !");
    }


    public Object getRateDrop() throws XGBoostClassificationException
    {
        if (this.parameters.contains("rate_drop"))
        {
            return this.params.get("rate_drop");
        }

        // Falls back to the text 0.0 when the name has not been listed.
        return "0.0";
    }


    public XGBoostClassificationParams setRateDrop(Object rate) throws XGBoostClassificationException, ParameterException
    {
        double drop;
        try
        {
            drop = Double.parseDouble(String.valueOf(rate));
        }
        catch (Exception e)
        {
            throw new XGBoostClassificationException(2382, "rate_drop has to be set to a double");
        }

        if (this.params.get("booster").equals("dart"))
        {
            // Accepts values from 0 through 1 inclusive, so 0.1 is stored and 1.2 raises
            // ParameterException; booster must already be in the map.
            if (!(drop < 0) && !(drop > 1))
            {
                this.params.put("rate_drop", rate);
                this.parameters.add("rate_drop");
                return this;
            }

            throw new ParameterException(2383, "rate_drop has to be set in range [0.0, 1.0] !");
        }

        throw new XGBoostClassificationException(2384, "rate_drop is supported only with dart booster !");
    }


    public Object getOneDrop()
    {
        if (this.parameters.contains("one_drop"))
        {
            return this.params.get("one_drop");
        }

        return "0";
    }


    public XGBoostClassificationParams setOneDrop(Object drop) throws ParameterException, XGBoostClassificationException
    {
        // Parsed before the booster check, so non-integer text throws NumberFormatException even
        // when booster is not dart.
        int oneDrop = Integer.parseInt(String.valueOf(drop));
        if (this.params.get("booster").equals("dart"))
        {
            if (oneDrop == 0 || oneDrop == 1)
            {
                this.params.put("one_drop", drop);
                this.parameters.add("one_drop");
                return this;
            }

            throw new ParameterException(2385, "one_drop has to be set to either 0 - false or 1 - true");
        }

        throw new XGBoostClassificationException(2386, "one_drop is supported only with dart booster !");
    }


    public Object getSkipDrop()
    {
        if (this.parameters.contains("skip_drop"))
        {
            return this.params.get("skip_drop");
        }

        return "0.0";
    }


    public XGBoostClassificationParams setSkipDrop(Object skip) throws XGBoostClassificationException, ParameterException
    {
        double drop;
        try
        {
            drop = Double.parseDouble(String.valueOf(skip));
        }
        catch (Exception e)
        {
            throw new XGBoostClassificationException(2387, "skip_drop has to be set to a double !");
        }

        if (this.params.get("booster").equals("dart"))
        {
            // Accepts values in [0, 1]; parsing runs first, so bad text gets the wrapped parse
            // error whatever the booster.
            if (drop < 0 || drop > 1)
            {
                throw new ParameterException(2388, "skip_drop can be set only in range [0.0, 1.0]");
            }

            this.params.put("skip_drop", skip);
            this.parameters.add("skip_drop");
            return this;
        }

        throw new XGBoostClassificationException(2389, "skip_drop is supported only with dart booster !");
    }


    public Object getFeatureSelector() throws XGBoostClassificationException
    {
        // Throws unless the stored booster is gblinear and the name is listed, so it throws until
        // a selector has been set; the cyclic fallback covers only a listed name whose map value
        // is null. booster must already be in the map.
        if (this.params.get("booster").equals("gblinear") && this.parameters.contains("feature_selector"))
        {
            if (this.params.get("feature_selector") == null)
            {
                return "cyclic";
            }

            return this.params.get("feature_selector");
        }

        throw new XGBoostClassificationException(2390, "feature_selector is supported only with linear booster !");
    }


    public XGBoostClassificationParams setFeatureSelector(Object selector) throws XGBoostClassificationException, ParameterException
    {
        if (this.params.get("booster").equals("gblinear"))
        {
            // Under gblinear, exactly cyclic, shuffle, random, greedy or thrifty are accepted.
            if (String.valueOf(selector).equals("cyclic") || String.valueOf(selector).equals("shuffle") || String.valueOf(selector).equals("random") || String.valueOf(selector).equals("greedy") || String.valueOf(selector).equals("thrifty"))
            {
                this.params.put("feature_selector", selector);
                this.parameters.add("feature_selector");
                return this;
            }

            throw new ParameterException(2391, "feature_selector can be set to only cyclic, shuffle, random, greedy or thrifty !");
        }

        throw new XGBoostClassificationException(2392, "feature_selector is supported only with linear booster !");
    }


    public Object getTopK() throws XGBoostClassificationException
    {
        // Same pattern as getFeatureSelector: throws unless booster is gblinear and top_k is
        // listed, and 0 is returned only for a listed null value.
        if (this.params.get("booster").equals("gblinear") && this.parameters.contains("top_k"))
        {
            if (this.params.get("top_k") == null)
            {
                return "0";
            }
            
            return this.params.get("top_k");
        }

        throw new XGBoostClassificationException(2393, "top_k is supported only with linear booster and greedy or thrifty feature_selector !");
    }


    public XGBoostClassificationParams setTopK(Object k) throws XGBoostClassificationException
    {
        if (this.params.get("booster").equals("gblinear"))
        {
            // Needs both booster and feature_selector in the map: with gblinear but no stored
            // selector, equals on null throws NullPointerException. The value k is stored
            // unchecked; with greedy or thrifty, e.g. 5 is accepted, and any other selector raises
            // the exception below.
            if (this.params.get("feature_selector").equals("greedy") || this.params.get("feature_selector").equals("thrifty"))
            {
                this.parameters.add("top_k");
                this.params.put("top_k", k);
                return this;
            }
        }

        throw new XGBoostClassificationException(2394, "top_k is supported only with linear booster and greedy or thrifty feature_selector !");
    }


    public Object getObjective()
    {
        // Unlike setMap, this consults the name list, so an objective that setMap filled in is
        // still reported through this default.
        if (this.parameters.contains("objective"))
        {
            return this.params.get("objective");
        }

        return "multi:softmax";
    }


    public XGBoostClassificationParams setObjective(Object obj) throws XGBoostClassificationException
    {
        // Validation happens only while objective is not listed; once listed, by an earlier call
        // or by setMap with an objective key, any later value is stored unchecked.
        if (!this.parameters.contains("objective"))
        {
            List<String> validObjectives = Arrays.asList("binary:logistic",
                "binary:logitraw", "binary:hinge", "multi:softmax", "multi:softprob",
                "rank:pairwise", "rank:ndcg", "rank:map", "reg:logistic");

            // contains compares with equals, so only a String equal to one of these literals
            // matches: multi:softprob passes, reg:squarederror throws.
            if (validObjectives.contains(obj))
            {
                this.params.put("objective", obj);
                this.parameters.add("objective");
            }
            else
            {
                throw new XGBoostClassificationException(2395, "unsupported objective given !");
            }
        }
        else
        {
            // The name is already listed, so it is not appended again.
            this.params.put("objective", obj);
        }

        return this;
    }


    public Object getBaseScore()
    {
        return this.params.get("base_score");
    }


    public XGBoostClassificationParams setBaseScore(Object score) throws XGBoostClassificationException
    {
        try
        {
            // Only checks that the text parses as a double; the original argument, not the parsed
            // number, is stored, and any value such as -3 is accepted.
            Double.parseDouble(String.valueOf(score));
        }
        catch (Exception e)
        {
            throw new XGBoostClassificationException(2396, "base score needs to be set to a double !");
        }

        this.params.put("base_score", score);
        this.parameters.add("base_score");

        return this;
    }


    public Object getEvalMetric()
    {
        return this.params.get("eval_metric");
    }


    public XGBoostClassificationParams setEvalMetric(Object metric) throws XGBoostClassificationException
    {
        // Matching is exact and case-sensitive against the literals below, so auc passes and AUC
        // is rejected; a metric with a concrete threshold or cut-off in its text must equal one of
        // these strings character for character.
        if (String.valueOf(metric).equals("rmse") || 
            String.valueOf(metric).equals("rmsle") || 
            String.valueOf(metric).equals("mae") || 
            String.valueOf(metric).equals("mape") || 
            String.valueOf(metric).equals("auc") || 
            String.valueOf(metric).equals("logloss") || 
            String.valueOf(metric).equals("error") || 
            String.valueOf(metric).equals("error@t") || 
            String.valueOf(metric).equals("merror") || 
            String.valueOf(metric).equals("mlogloss") || 
            String.valueOf(metric).equals("aucpr") || 
            String.valueOf(metric).equals("pre") || 
            String.valueOf(metric).equals("ndcg") || 
            String.valueOf(metric).equals("map") || 
            String.valueOf(metric).equals("ndcg@n") || 
            String.valueOf(metric).equals("map@n") || 
            String.valueOf(metric).equals("pre@n") || 
            String.valueOf(metric).equals("ndcg-") || 
            String.valueOf(metric).equals("map-") || 
            String.valueOf(metric).equals("ndcg@n-") || 
            String.valueOf(metric).equals("map@n")
        )
        {
            // The argument object is stored as given, after its text matched.
            this.params.put("eval_metric", metric);
            this.parameters.add("eval_metric");
            return this;
        }

        throw new XGBoostClassificationException(2397, "eval_metric not supported !");
    }


    public Object getSeed()
    {
        if (this.parameters.contains("seed"))
        {
            return this.params.get("seed");
        }

        // Falls back to the text 0 until a seed is listed.
        return "0";
    }


    public XGBoostClassificationParams setSeed(Object seed) throws XGBoostClassificationException
    {
        try
        {
            // The text must parse as an int: 42 is stored, 4.2 raises the wrapped exception; no
            // range check follows.
            Integer.parseInt(String.valueOf(seed));
        }
        catch (Exception e)
        {
            throw new XGBoostClassificationException(2398, "seed needs to be set to an int");
        }

        this.params.put("seed", seed);
        this.parameters.add("seed");

        return this;
    }


    public Object getSeedPerIteration()
    {
        if (this.parameters.contains("seed_per_iteration"))
        {
            return this.params.get("seed_per_iteration");
        }

        return "false";
    }


    public XGBoostClassificationParams setSeedPerIteration(Object seed) throws XGBoostClassificationException
    {
        try
        {
            Boolean.parseBoolean(String.valueOf(seed));
        }
        catch (Exception e)
        {
            throw new XGBoostClassificationException(2399, "seed_per_iteration needs to be set to a boolean");
        }

        // The argument is stored as given rather than as the parsed boolean, so its original text
        // or type is what getMap exposes.
        this.params.put("seed_per_iteration", seed);
        this.parameters.add("seed_per_iteration");

        return this;
    }


    public Object getLambdaRankPairMethod() throws XGBoostClassificationException
    {
        // The rank gate shared by all lambdarank and ndcg accessors: objective must be listed and
        // equal rank:ndcg, rank:map or rank:pairwise, otherwise the exception below is thrown.
        // Inside the gate, a missing or null value yields mean.
        if (this.parameters.contains("objective") && (this.params.get("objective").equals("rank:ndcg") || this.params.get("objective").equals("rank:map") || this.params.get("objective").equals("rank:pairwise")))
        {
            if (this.params.get("lambdarank_pair_method") != null)
            {
                return this.params.get("lambdarank_pair_method");
            }
            
            return "mean";
        }
        throw new XGBoostClassificationException(2400, "lambdarank_pair_method is supported only with ndgc, map or pairwise rank objectives !");
    }


    public XGBoostClassificationParams setLambdaRankPairMethod(Object lambda) throws ParameterException, XGBoostClassificationException
    {
        // Same rank gate; under a rank objective only mean or topk are accepted.
        if (this.parameters.contains("objective") && (this.params.get("objective").equals("rank:ndcg") || this.params.get("objective").equals("rank:map") || this.params.get("objective").equals("rank:pairwise")))
        {
            if (String.valueOf(lambda).equals("mean") || String.valueOf(lambda).equals("topk"))
            {
                this.params.put("lambdarank_pair_method", lambda);
                this.parameters.add("lambdarank_pair_method");
                return this;
            }
            throw new ParameterException(2401, "lambdarank_pair_method can only be set to mean or topk !");
        }
        throw new XGBoostClassificationException(2402, "lambdarank_pair_method is supported only with ndgc, map or pairwise rank objectives !");
    }


    public Object getLambdaRankNumPairPerSample() throws XGBoostClassificationException
    {
        // No default inside the rank gate, so this returns null until a count is stored.
        if (this.parameters.contains("objective") && (this.params.get("objective").equals("rank:ndcg") || this.params.get("objective").equals("rank:map") || this.params.get("objective").equals("rank:pairwise")))
            return this.params.get("lambdarank_num_pair_per_sample");

        throw new XGBoostClassificationException(2403, "lambdarank_num_pair_per_sample is supported only with ndgc, map or pairwise rank objectives !");
    }


    public XGBoostClassificationParams setLambdaRankNumPairPerSample(Object lambda) throws XGBoostClassificationException, ParameterException
    {
        int num;
        try
        {
            // Parsing runs before the rank gate, so bad text gets the parse error regardless of
            // objective.
            num = Integer.parseInt(String.valueOf(lambda));
        }
        catch (Exception e)
        {
            throw new XGBoostClassificationException(2404, "lambdarank_num_pair_per_sample has to be set to an integer ! ");
        }
        if (this.parameters.contains("objective") && (this.params.get("objective").equals("rank:ndcg") || this.params.get("objective").equals("rank:map") || this.params.get("objective").equals("rank:pairwise")))
        {
            // The lower bound is inclusive: 1 is stored, 0 raises ParameterException.
            if (num >= 1)
            {
                this.params.put("lambdarank_num_pair_per_sample", lambda);
                this.parameters.add("lambdarank_num_pair_per_sample");
                return this;
            }

            throw new ParameterException(2405, "lambdarank_num_pair_per_sample has to be set in range [1, ∞] !");
        }
        throw new XGBoostClassificationException(2406, "lambdarank_num_pair_per_sample is supported only with ndgc, map or pairwise rank objectives !");
    }


    public Object getLambdaRankUnbiased() throws XGBoostClassificationException
    {
        // Inside the rank gate the fallback is the text false.
        if (this.parameters.contains("objective") && (this.params.get("objective").equals("rank:ndcg") || this.params.get("objective").equals("rank:map") || this.params.get("objective").equals("rank:pairwise")))
        {
            if (this.parameters.contains("lambdarank_unbiased"))
            {
                return this.params.get("lambdarank_unbiased");
            }
            
            return "false";
        }
        throw new XGBoostClassificationException(2407, "lambdarank_unbiased is supported only with ndgc, map or pairwise rank objectives !");
    }


    public XGBoostClassificationParams setLambdaRankUnbiased(Object lambda) throws XGBoostClassificationException
    {
        try
        {
            Boolean.parseBoolean(String.valueOf(lambda));
        }
        catch (Exception e)
        {
            throw new XGBoostClassificationException(2408, "lambdarank_unbiased can only be set to a boolean !");
        }

        // Same rank gate; the argument is stored as given.
        if (this.parameters.contains("objective") && (this.params.get("objective").equals("rank:ndcg") || this.params.get("objective").equals("rank:map") || this.params.get("objective").equals("rank:pairwise")))
        {
            this.params.put("lambdarank_unbiased", lambda);
            this.parameters.add("lambdarank_unbiased");
            return this;
        }
        throw new XGBoostClassificationException(2409, "lambdarank_unbiased is supported only with ndgc, map or pairwise rank objectives !");
    }
    

    public Object getLambdaRankBiasNorm() throws XGBoostClassificationException
    {
        // Inside the rank gate the fallback is the text 2.0.
        if (this.parameters.contains("objective") && (this.params.get("objective").equals("rank:ndcg") || this.params.get("objective").equals("rank:map") || this.params.get("objective").equals("rank:pairwise")))
        {
            if (this.parameters.contains("lambdarank_bias_norm"))
            {
                return this.params.get("lambdarank_bias_norm");
            }
            
            return "2.0";
        }
        throw new XGBoostClassificationException(2410, "lambdarank_bias_norm is supported only with ndgc, map or pairwise rank objectives !");
    }


    public XGBoostClassificationParams setLambdaRankBiasNorm(Object lambda) throws XGBoostClassificationException
    {
        try
        {
              Double.parseDouble(String.valueOf(lambda));
        }
        catch (Exception e)
        {
            throw new XGBoostClassificationException(2411, "lambdarank_bias_norm has to be set to a double !");
        }
        // No objective check here: the value is stored whatever the objective, while reading it
        // back through getLambdaRankBiasNorm still requires a rank objective.
        this.params.put("lambdarank_bias_norm", lambda);
        this.parameters.add("lambdarank_bias_norm");
        return this;
    }


    public Object getNdcgExpGain() throws XGBoostClassificationException
    {
        // Inside the rank gate the fallback is the text true.
        if (this.parameters.contains("objective") && (this.params.get("objective").equals("rank:ndcg") || this.params.get("objective").equals("rank:map") || this.params.get("objective").equals("rank:pairwise")))
        {
            if (this.parameters.contains("ndcg_exp_gain"))
            {
                return this.params.get("ndcg_exp_gain");
            }
            
            return "true";
        }
        throw new XGBoostClassificationException(2412, "ndcg_exp_gain is supported only with ndgc, map or pairwise rank objectives !");
    }


    public XGBoostClassificationParams setNdcgExpGain(Object ndcg) throws XGBoostClassificationException
    {
        try
        {
            Boolean.parseBoolean(String.valueOf(ndcg));
        }
        catch (Exception e)
        {
            throw new XGBoostClassificationException(2413, "ndcg_exp_gain has to be set to only boolean !");
        }
        // Same rank gate as the other ranking setters; outside a rank objective the value is not
        // stored.
        if (this.parameters.contains("objective") && (this.params.get("objective").equals("rank:ndcg") || this.params.get("objective").equals("rank:map") || this.params.get("objective").equals("rank:pairwise")))
        {
            this.params.put("ndcg_exp_gain", ndcg);
            this.parameters.add("ndcg_exp_gain");
            return this;
        }
        throw new XGBoostClassificationException(2414, "ndcg_exp_gain is supported only with ndgc, map or pairwise rank objectives !");

    }
}
