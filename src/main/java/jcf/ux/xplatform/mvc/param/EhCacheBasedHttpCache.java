/*
 * Decides whether a request can be answered as not modified, using a last-modified timestamp kept
 * in the Ehcache cache named "ibatis". The key joins the cache group, the request description and
 * the data key. The first lookup of a key stores the current time, and later lookups reuse that
 * time until the entry leaves the cache. A not-modified result also marks the output stream as
 * dirty on the request.
 */
package jcf.ux.xplatform.mvc.param;

import jcf.ux.xplatform.XPlatformConstant;

import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.WebRequest;

public class EhCacheBasedHttpCache implements HttpCache {
	private WebRequest request;
	private CacheManager cacheManager;
	
	public EhCacheBasedHttpCache(WebRequest request, CacheManager cacheManager) {
		this.request = request;
		this.cacheManager = cacheManager;
	}
	
	private static final Logger logger = LoggerFactory.getLogger(EhCacheBasedHttpCache.class);

	private static final String IBATIS_CACHE_NAME = "ibatis";
	
	public boolean isNotModified(String cacheGroup, String cacheDataKey) {
		String cacheKey = makeCacheKey(cacheGroup, cacheDataKey);
		Ehcache cache = cacheManager.getEhcache(IBATIS_CACHE_NAME);

        // If no "ibatis" cache exists, the request is always treated as modified.
        if (cache == null) {
        	logger.info("cache ({}) is not created.", cacheKey);
        	return false;
        }
        // Get element from cache, if it exists, otherwise define one
        Element e = cache.get(cacheKey);

        Long lastModified;
        if (e == null) {
            lastModified = new Long(System.currentTimeMillis());
            cache.put(new Element(cacheKey, lastModified));
			logger.info("creating new cache entry [{}] {}", cacheKey, lastModified); 
        } else {
            lastModified = (Long) e.getValue();
			logger.info("found cache entry [{}] {}", cacheKey, lastModified); 
        }

        // Spring compares the timestamp with the request's If-Modified-Since header.
        boolean notModified = this.request.checkNotModified(lastModified);
        if (notModified){
        	// 변경되지 않았으면 출력 스트림이 이미 사용된 것으로 표시한다.
        	this.request.setAttribute(XPlatformConstant.OUTPUTSTREAM_IS_DIRTY, "true", RequestAttributes.SCOPE_REQUEST); 
        }
        logger.info("http {}modified.", notModified?"not ":"");
        return notModified;
	}

	private String makeCacheKey(String ibatisCacheModel, String cacheDataKey) {
		// A null data key becomes empty, so group "g" gives "g:" + description + ":".
		if(cacheDataKey == null) {
        	logger.debug("cache key is null. convertiong to empty string.");
        	cacheDataKey = "";
        }
		String cacheKey = ibatisCacheModel + ":" + this.request.getDescription(false) + ":" + cacheDataKey;
		logger.info("cache key : {}", cacheKey);
		return cacheKey;
	}

}
