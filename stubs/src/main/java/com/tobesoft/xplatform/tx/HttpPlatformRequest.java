/* Stand-in for Tobesoft's XPlatform X-API, which no registry serves: only what jcf-ux-xplatform calls. */
package com.tobesoft.xplatform.tx;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * The body is read only when getData() is first called, so a handler may read the raw stream instead.
 */
public class HttpPlatformRequest extends PlatformRequest {
    private final HttpServletRequest request;

    public HttpPlatformRequest(HttpServletRequest request) {
        this.request = request;
    }

    InputStream openStream() throws Exception {
        return request.getInputStream();
    }
}
