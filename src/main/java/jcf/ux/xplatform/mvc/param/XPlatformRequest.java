/*
 * Request contract for reading inputs: named datasets as typed object lists or map lists, single
 * rows as objects or maps, parameters, the input stream and an HttpCache.
 */
package jcf.ux.xplatform.mvc.param;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface XPlatformRequest {
    HttpCache getHttpCache();

    List getList(String datasetName, Class clazz);

    List getListMap(String datasetName);

    Object getSingle(final String rowName, final Class clazz);

    Map getSingleMap(String rowName);

    Object getParameter(String name);

    InputStream getInputStream();

    /**
     * These overloads repeat the named lookups above without a dataset or row name.
     */
    List getList(Class clazz);

    List getListMap();

    Object getSingle(final Class clazz);

    Map getSingleMap();
}
