/* Stand-in for Tobesoft's XPlatform X-API, which no registry serves: only what jcf-ux-xplatform calls. */
package com.tobesoft.xplatform.tx;

import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.PlatformXml;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the PlatformData the first time it is asked for; an empty body gives empty PlatformData.
 */
public abstract class PlatformRequest {
    private PlatformData data;

    abstract InputStream openStream() throws Exception;

    public PlatformData getData() {
        if (data == null) {
            try {
                InputStream in = openStream();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    body.write(buffer, 0, n);
                }
                data = body.size() == 0 ? new PlatformData() : PlatformXml.read(new ByteArrayInputStream(body.toByteArray()));
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot read XPlatform data: " + e.getMessage(), e);
            }
        }
        return data;
    }
}
