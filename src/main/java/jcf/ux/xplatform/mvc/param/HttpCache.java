/*
 * Reports whether the cached data named by a group and a key is unmodified.
 */
package jcf.ux.xplatform.mvc.param;

public interface HttpCache {
	boolean isNotModified(String cacheGroup, String cacheDataKey);
}
