/*
 * Registers a fixed list of classes with a Kryo instance: standard Java types, this library's
 * model wrappers, and the Smile and XGBoost classes they use. One method does the work, calling
 * the register helper with each class and the given Kryo in a set order grouped by model family,
 * then logging once. Classes with no usable source name are loaded through Class.forName, so a
 * name the runtime lacks throws ClassNotFoundException out of registerClasses. That stops
 * registration at that point and skips the log message.
 */
package zml.lib.serialization;

import com.esotericsoftware.kryo.kryo5.Kryo;

import java.util.Vector;
import java.util.logging.Level;

import ml.dmlc.xgboost4j.java.Booster;

import smile.base.cart.DecisionNode;
import smile.base.cart.RegressionNode;
import smile.base.cart.SplitRule;
import smile.base.svm.LinearKernelMachine;
import smile.classification.AdaBoost;
import smile.classification.Classifier;
import smile.classification.LDA;
import smile.classification.LogisticRegression;
import smile.classification.Maxent;
import smile.classification.OneVersusRest;
import smile.classification.PlattScaling;
import smile.classification.SVM;
import smile.data.formula.Formula;
import smile.data.formula.Term;
import smile.data.type.DoubleType;
import smile.data.type.IntegerType;
import smile.data.type.StructField;
import smile.data.type.StructType;
import smile.math.blas.Diag;
import smile.math.blas.UPLO;
import smile.math.kernel.GaussianKernel;
import smile.math.matrix.Matrix;
import smile.regression.GradientTreeBoost;
import smile.regression.LinearModel;
import smile.regression.Regression;
import smile.regression.RegressionTree;
import smile.util.IntSet;

import zml.lib.classification.adaptiveboosting.AdaptiveBoostingModel;
import zml.lib.classification.gradientboosting.GradientBoostingModel;
import zml.lib.classification.lineardiscriminantanalysis.LinearDiscriminantAnalysisModel;
import zml.lib.classification.logisticregression.LogisticRegressionModel;
import zml.lib.classification.maxentropy.MaxEntropyModel;
import zml.lib.classification.supportvectormachine.SupportVectorModel;
import zml.lib.classification.xgradientboosting.XGBoostClassificationModel;
import zml.lib.clustering.constream.ClusterDroplet;
import zml.lib.clustering.constream.ConstreamModel;
import zml.lib.clustering.constream.GroupConstreamModel;
import zml.lib.clustering.constream.GroupDroplet;
import zml.lib.clustering.constream.StaticConstreamModel;
import zml.lib.learning.decisiontree.ContinuousNode;
import zml.lib.learning.decisiontree.DecisionTree;
import zml.lib.learning.decisiontree.DecisionTreeLeaf;
import zml.lib.learning.decisiontree.OrdinalNode;
import zml.lib.learning.decisiontree.TargetType;
import zml.lib.learning.decisiontree.TreeNode;
import zml.lib.learning.randomforest.RandomForestClassification;
import zml.lib.learning.randomforest.RandomForestRegression;
import zml.lib.regression.gradientboosting.GradientTreeBoostRegressionModel;
import zml.lib.regression.lasso.LassoModel;
import zml.lib.regression.ols.ModelDesign;
import zml.lib.regression.ols.OLSRegressionResult;
import zml.lib.regression.ridge.RidgeRegressionModel;
import zml.lib.regression.supportvectormachine.SVMRegressionModel;
import zml.lib.regression.xgradientboosting.XGBoostRegressionModel;

/**
 * Its only method takes the Kryo instance to fill and adds every registration below to that same
 * instance.
 */
public class LibModuleRegistrar implements KryoRegistrar
{
    @Override
    public void registerClasses(Kryo kryo) throws ClassNotFoundException
    {
        // Standard Library
        register(Double.class, kryo);
        // Kryo treats an array class as a class separate from its element type, so String,
        // String[] and String[][] each get their own entry, as do the other array types below.
        register(String.class, kryo);
        register(String[].class, kryo);
        register(String[][].class, kryo);
        register(Long.class, kryo);
        register(Long[].class, kryo);
        register(Class.class, kryo);
        register(Class[].class, kryo);

        // Constream
        register(ConstreamModel.class, kryo);
        register(ClusterDroplet.class, kryo);
        register(StaticConstreamModel.class, kryo);

        // Double Array
        register(double[][].class, kryo);
        // Regression Stats
        register(OLSRegressionResult.class, kryo);
        // RegressionModel is a nested type and is named through its outer class ModelDesign.
        register(ModelDesign.RegressionModel.class, kryo);

        // Random Forest Regression
        register(DecisionTree.class, kryo);
        register(DecisionTreeLeaf.class, kryo);
        register(TreeNode.class, kryo);
        // Vector, Object and Object[] are registered once here, on the same Kryo instance, and so
        // also serve every later group.
        register(Vector.class, kryo);
        register(Object.class, kryo);
        register(Object[].class, kryo);
        register(ContinuousNode.class, kryo);
        register(TargetType.class, kryo);
        register(OrdinalNode.class, kryo);
        register(RandomForestRegression.class, kryo);
        register(RandomForestClassification.class, kryo);

        register(LassoModel.class, kryo);
        register(LinearModel.class, kryo);

        // Ridge Regression
        register(RidgeRegressionModel.class, kryo);

        // Smile ADT
        register(Class.forName("smile.data.DataFrameImpl"), kryo);
        register(Class.forName("smile.data.vector.DoubleVectorImpl"), kryo);
        register(Class.forName("smile.data.formula.Dot"), kryo);

        // Gradient Tree Boost Regression
        register(GradientTreeBoostRegressionModel.class, kryo);
        register(GradientBoostingModel.class, kryo);
        register(GradientTreeBoost.class, kryo);
        // Two GradientTreeBoost classes exist, the imported one in smile.regression and this one
        // in smile.classification, so this one is fully qualified. smile.base.cart.OrdinalNode and
        // smile.classification.DecisionTree below are qualified for the same reason, since the
        // imports bind those simple names to this library's own classes.
        register(smile.classification.GradientTreeBoost.class, kryo);
        register(Formula.class, kryo);
        register(Term.class, kryo);
        register(Term[].class, kryo);
        register(StructField.class, kryo);
        register(StructField[].class, kryo);
        register(DoubleType.class, kryo);
        register(smile.base.cart.OrdinalNode.class, kryo);
        register(StructType.class, kryo);
        register(StructType[].class, kryo);
        register(RegressionNode.class, kryo);
        register(RegressionTree.class, kryo);
        register(RegressionTree[].class, kryo);
        register(RegressionTree[][].class, kryo);
        register(Class.forName("smile.data.formula.Variable"), kryo);

        // Support Vector Machine Regression
        register(SVMRegressionModel.class, kryo);
        register(Regression.class, kryo);
        // SVM$1 is the binary name of an anonymous class nested in smile.regression.SVM; it has no
        // source name, so Class.forName is the only way to reach it.
        register(Class.forName("smile.regression.SVM$1"), kryo);

        // Support Vector Machine Classification
        register(SupportVectorModel.class, kryo);
        register(SVM.class, kryo);
        register(GaussianKernel.class, kryo);
        register(PlattScaling.class, kryo);
        register(PlattScaling[].class, kryo);
        register(OneVersusRest.class, kryo);
        register(Classifier.class, kryo);
        register(Classifier[].class, kryo);
        // The classification SVM has its own anonymous class with the same suffix; it is a
        // different class from the regression one, so it needs its own entry.
        register(Class.forName("smile.classification.SVM$1"), kryo);
        register(LinearKernelMachine.class, kryo);

        //XGBoosting Regression
        register(XGBoostRegressionModel.class, kryo);
        // Booster is the native XGBoost type held in XGBoostRegressionModel's booster field; the
        // classification wrapper that follows is listed without a second Booster entry.
        register(Booster.class, kryo);

        // XGBoost Classification
        register(XGBoostClassificationModel.class, kryo);

        //Adaptive Boosting Classification
        register(AdaptiveBoostingModel.class, kryo);
        register(AdaBoost.class, kryo);
        register(IntSet.class, kryo);
        register(smile.classification.DecisionTree.class, kryo);
        register(smile.classification.DecisionTree[].class, kryo);
        register(IntegerType.class, kryo);
        register(DecisionNode.class, kryo);
        register(SplitRule.class, kryo);

        //Linear Discriminant Analysis
        register(LinearDiscriminantAnalysisModel.class, kryo);
        register(LDA.class, kryo);
        register(Matrix.class, kryo);
        register(Diag.class, kryo);
        register(UPLO.class, kryo);

        //Logistic Regression
        register(LogisticRegressionModel.class, kryo);
        register(LogisticRegression.class, kryo);
        // Binomial and Multinomial are nested classes of LogisticRegression, named with $ and
        // loaded by name; Maxent's two nested classes below are handled the same way.
        register( Class.forName("smile.classification.LogisticRegression$Multinomial"), kryo);
        register( Class.forName("smile.classification.LogisticRegression$Binomial"), kryo);

        //Maximum Entropy Method
        register(MaxEntropyModel.class, kryo);
        register(Maxent.class, kryo);
        register( Class.forName("smile.classification.Maxent$Binomial"), kryo);
        register( Class.forName("smile.classification.Maxent$Multinomial"), kryo);

        //Group Constream
        register(GroupConstreamModel.class, kryo);
        register(GroupDroplet.class, kryo);

        // Reached only after every registration above has returned; {0} is a java.util.logging
        // placeholder filled with this class's fully qualified name.
        LOGGER.log(Level.INFO, "Kryo registration completed for module: {0}", LibModuleRegistrar.class.getName());
    }
}
