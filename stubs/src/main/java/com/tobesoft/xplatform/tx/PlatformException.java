/* Stand-in for Tobesoft's XPlatform X-API, which no registry serves: only what jcf-ux-xplatform calls. */
package com.tobesoft.xplatform.tx;

public class PlatformException extends Exception {

    private static final long serialVersionUID = 1L;

    PlatformException(String message, Throwable cause) {
        super(message, cause);
    }
}
