package zml.lib.classification.lineardiscriminantanalysis;

import zml.lib.exception.ZMLException;

/**
 * class for linear discriminant analysis exceptions
 * 
 *
 */
public class LDAException extends ZMLException {

	
    /**
     * Carries the numeric error code, for example 2309 or 2310, thrown by the LDA model checks.
     */
    public LDAException(int errorCode, String message){
        super(errorCode, message);
    }

}
