/* Stand-in for Tobesoft's XPlatform X-API, which no registry serves: only what jcf-ux-xplatform calls. */
package com.tobesoft.xplatform.tx;

import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.PlatformXml;

import javax.servlet.http.HttpServletResponse;

/**
 * Sends PlatformData as XPlatform XML.
 */
public class HttpPlatformResponse {
    private final HttpServletResponse response;
    private PlatformData data = new PlatformData();

    public HttpPlatformResponse(HttpServletResponse response, PlatformRequest request) {
        this.response = response;
    }

    public void setData(PlatformData data) {
        this.data = data;
    }

    public void sendData() throws PlatformException {
        response.setContentType("text/xml; charset=UTF-8");
        try {
            PlatformXml.write(data, response.getOutputStream());
        } catch (Exception e) {
            throw new PlatformException("cannot send XPlatform data", e);
        }
    }
}
