package zml.lib.classification.xgradientboosting;

import zml.lib.exception.ZMLException;

/**
 * <pre>
 * The Exception Class for XGBoostClassification
 * </pre>
 * 
 */
public class XGBoostClassificationException extends ZMLException{
	/**
     * Constructor for XGBoostClassificationException
     * 
     * @param code
     *            The error code for exception
     * @param message
     *            The Exception message
     */
    public XGBoostClassificationException(int code,String message)
    {
        // The numeric code identifies the failing operation; the codes used in this package are in
        // the 2300 range.
        super(code,message);
    }

}
