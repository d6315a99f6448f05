/*
 * Unchecked exception for data conversion failures, created either with no details or wrapping the
 * underlying cause.
 */
package jcf.ux.xplatform.mvc.param;

public class DataConversionException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public DataConversionException() {
    }

    public DataConversionException(Throwable t) {
        super(t);
    }

}
