/*
 * Validates the training inputs and builds a gradient-boosting regression model from them, keeping
 * the one built last.
 */
package zml.lib.regression.xgradientboosting;

import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT;
import static zml.lib.exception.InputDataException.InputDataExceptions.INPUT_DATA_INVALID;

import zml.lib.exception.InputDataException;

public class XGBoostRegressionImpl {
    private XGBoostRegressionModel model = null;

    /**
     * Refuses null data, targets or params, and empty data or targets. round is passed through
     * unchecked, and the model constructor does the training.
     */
    public XGBoostRegressionModel createModel(float[][] data, float[] targets, XGBoostRegressionParams params, int round) throws XGBoostRegressionException, InputDataException {
        if(data == null || targets == null || params == null) throw new InputDataException(INPUT_DATA_INVALID,"input data must not be null !");
        if(data.length == 0 || targets.length ==0 ) throw new InputDataException(INPUT_DATA_INSUFFICIENT,"input data must not be empty");
        this.model = new XGBoostRegressionModel(data,targets,params,round);
        return this.model;
    }


}
