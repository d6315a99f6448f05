/*
 * Unchecked exception for controller failures; each constructor passes a message, a cause, or both
 * straight to RuntimeException.
 */
package jcf.ux.xplatform.mvc;

public class XPlatformControllerException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public XPlatformControllerException(Throwable t) {
        super(t);
    }

    public XPlatformControllerException(String msg, Throwable t) {
        super(msg, t);
    }

    public XPlatformControllerException(String msg) {
        super(msg);
    }

}
