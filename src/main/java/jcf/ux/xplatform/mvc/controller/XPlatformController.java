package jcf.ux.xplatform.mvc.controller;

import com.tobesoft.xplatform.tx.HttpPlatformRequest;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.ux.xplatform.XPlatformConstant;
import jcf.ux.xplatform.mvc.XPlatformControllerException;
import jcf.ux.xplatform.mvc.param.BeanWrapperPostProcessor;
import jcf.ux.xplatform.mvc.param.DataSetUtil;
import jcf.ux.xplatform.mvc.param.XPlatformRequest;
import jcf.ux.xplatform.mvc.param.XPlatformRequestImpl;
import jcf.ux.xplatform.mvc.param.XPlatformResponse;
import jcf.ux.xplatform.mvc.param.XPlatformResponseImpl;

import net.sf.ehcache.CacheManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.util.Assert;
import org.springframework.util.ReflectionUtils;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.AbstractController;
import org.springframework.web.servlet.mvc.LastModified;
import org.springframework.web.servlet.mvc.multiaction.InternalPathMethodNameResolver;
import org.springframework.web.servlet.mvc.multiaction.MethodNameResolver;
import org.springframework.web.servlet.mvc.multiaction.NoSuchRequestHandlingMethodException;

/**
 * Multi-action controller. Each public void method taking (XPlatformRequest, XPlatformResponse)
 * handles the request path of the same name, and a method whose name ends in "Tx" runs inside a
 * transaction. Public void methods taking a Throwable subtype as a third parameter handle
 * exceptions of that type.
 */
public class XPlatformController extends AbstractController implements LastModified, InitializingBean {
	/**
	 * logSupport.
	 */
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Logs under this class's name even in subclasses, unlike logger, which uses the runtime
	 * class.
	 */
	private final Logger cLogger = LoggerFactory.getLogger(XPlatformController.class);

	private DataSetUtil dataSetUtil = new DataSetUtil();

	private TransactionTemplate transactionTemplate;

	private CacheManager cacheManager;

	public void setBeanWrapperPostProcessor(BeanWrapperPostProcessor beanWrapperPostProcessor) {
		this.dataSetUtil.setBeanWrapperPostProcessor(beanWrapperPostProcessor);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Both setTransactionManager and setCacheManager must have been called before the bean is
		// usable.
		Assert.notNull(this.transactionTemplate, "transactionTemplate is not set");
		Assert.notNull(this.cacheManager, "cacheManager is not set");
	}

	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		// Each call replaces the template with one using default transaction settings.
		this.transactionTemplate = new TransactionTemplate(transactionManager);
	}

	public void setCacheManager(CacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	/**
	 * Suffix for last-modified methods.
	 */
	public static final String LAST_MODIFIED_METHOD_SUFFIX = "LastModified";
	/**
	 * Log category to use when no mapped handler is found for a request.
	 */
	public static final String PAGE_NOT_FOUND_LOG_CATEGORY = "org.springframework.web.servlet.PageNotFound";
	/**
	 * Additional logger to use when no mapped handler is found for a request.
	 */
	protected static final Log pageNotFoundLogger = LogFactory.getLog(PAGE_NOT_FOUND_LOG_CATEGORY);

	private static final String VIEW_NAME = "xplatformView";

	/** Request attribute holding the status of the transaction a "Tx" method runs in. */
	private static final String TRANSACTION_STATUS = "XPlatformController.TRANSACTION_STATUS";

	/** Object we'll invoke methods on. Defaults to "this". */
	private Object delegate;

	/**
	 * Derives the handler method name from the request path.
	 */
	private MethodNameResolver methodNameResolver = new InternalPathMethodNameResolver();

	/** Methods, keyed by name */
	private final Map handlerMethodMap = new HashMap();

	private final Map lastModifiedMethodMap = new HashMap();

	private final Map exceptionHandlerMap = new HashMap();

	/**
	 * Create a new XPlatformController for delegate
	 */
	public XPlatformController() {
		// Handlers are always looked up on this instance. getClass() here is the runtime subclass,
		// so subclass methods are registered during construction.
		this.delegate = this;
		registerHandlerMethods(this.delegate);
	}

	/**
	 * Set the method name resolver that this class should use. The default is InternalPathMethodNameResolver.
	 * 
	 * @see InternalPathMethodNameResolver
	 */

	public final void setMethodNameResolver(MethodNameResolver methodNameResolver) {
		this.methodNameResolver = methodNameResolver;
	}

	public final MethodNameResolver getMethodNameResolver() {
		return this.methodNameResolver;
	}

	/**
	 * Register the handler and exception handler methods of the given delegate.
	 * 
	 * @param delegate
	 *            the object whose public methods are inspected
	 */

	private void registerHandlerMethods(Object delegate) {
		// Clearing keeps a repeated registration from leaving stale entries.
		handlerMethodMap.clear();
		lastModifiedMethodMap.clear();
		exceptionHandlerMap.clear();

		// Look at all public methods of the delegate, trying to find
		// methods that are handlers according to our criteria
		Method[] methods = delegate.getClass().getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method method = methods[i];
			// The two signatures differ in parameter count, so a method matches at most one kind.
			if (isExceptionHandlerMethod(method)) {
				registerExceptionHandlerMethod(method);
			} else if (isHandlerMethod(method)) {
				registerHandlerMethod(method);
			}
		}
	}

	/**
	 * Is the supplied method a request handler method?
	 */
	private boolean isHandlerMethod(Method method) {
		Class returnType = method.getReturnType();
		if (void.class.equals(returnType)) {
			Class[] parameterTypes = method.getParameterTypes();
			// Must take XPlatformRequest and XPlatformResponse.
			return parameterTypes.length == 2 && XPlatformRequest.class.equals(parameterTypes[0])
					&& XPlatformResponse.class.equals(parameterTypes[1]);
		} else {
			return false;
		}
	}

	/**
	 * Is the supplied method an exception handler method?
	 */
	private boolean isExceptionHandlerMethod(Method method) {
		Class returnType = method.getReturnType();
		if (void.class.equals(returnType)) {
			Class[] parameterTypes = method.getParameterTypes();
			// Must take XPlatformRequest, XPlatformResponse and Exception.
			return parameterTypes.length == 3 && XPlatformRequest.class.equals(parameterTypes[0])
					&& XPlatformResponse.class.equals(parameterTypes[1]) && Throwable.class.isAssignableFrom(parameterTypes[2]);
		} else {
			return false;
		}
	}

	private void registerHandlerMethod(Method method) {
		if (cLogger.isDebugEnabled()) {
			cLogger.debug("Found action method [" + method + "]");
		}
		// Keyed by simple name, so the resolved name must match the method name exactly.
		this.handlerMethodMap.put(method.getName(), method);
	}

	private void registerExceptionHandlerMethod(Method method) {
		// Keyed by the declared type of the third parameter. If two handlers declare the same
		// type, the one met later in getMethods() wins.
		this.exceptionHandlerMap.put(method.getParameterTypes()[2], method);
		if (cLogger.isDebugEnabled()) {
			cLogger.debug("Found exception handler method [" + method + "]");
		}
	}

	/**
	 * Always -1, so no Last-Modified header is set from here.
	 */
	@Override
	public long getLastModified(HttpServletRequest request) {
		// -1 indicates that no Last-Modified header should be set.
		return -1;
	}

    /**
     * Resolves the handler method name from the request and invokes it,
     * inside a transaction when the name ends with "Tx".
     * A missing handler method is passed to handleNoSuchRequestHandlingMethod.
     */
    @Override
	protected ModelAndView handleRequestInternal(final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        // 핸들러 메서드와 뷰가 XPlatform 요청 데이터를 읽을 수 있도록 요청 속성에 저장한다.
        request.setAttribute(XPlatformConstant.PLATFORM_REQUEST, new HttpPlatformRequest(request));
        // A Tx name whose handler is missing is answered inside the callback, so the catch below
        // only sees non-transactional names.
        try {
            final String methodName = this.methodNameResolver.getHandlerMethodName(request);

            if (isTransactionalMethodName(methodName)) {
                // The callback may throw only unchecked exceptions. Checked ones are wrapped in
                // XPlatformControllerException, and any exception escaping the callback rolls the
                // transaction back.
                return (ModelAndView) transactionTemplate.execute(new TransactionCallback(){
                    @Override
					public Object doInTransaction(TransactionStatus status){
                        // handleException reads this to mark the transaction rollback-only when a
                        // handler method turns an exception into a response.
                        request.setAttribute(TRANSACTION_STATUS, status);
                        try {
                            //메서드 이름이 있으면 해당 메서드를 호출한다.
                            return invokeNamedMethod(methodName, request, response);
                        } catch (NoSuchRequestHandlingMethodException ex){
                            try {
                                // A missing handler still answers with 404 while the transaction
                                // is open.
                                return handleNoSuchRequestHandlingMethod(ex, request, response);
                            } catch (Exception e) {
                                if (e instanceof RuntimeException)
                                    throw (RuntimeException)e;

                                throw new XPlatformControllerException("error handling no such request exception " + methodName, e);
                            }
                        } catch (Exception e) {
                            if (e instanceof RuntimeException)
                                throw (RuntimeException)e;

                            throw new XPlatformControllerException("error invoking handler method " + methodName, e);
                        }
                    }
                });
            }

            //메서드 이름이 있으면 해당 메서드를 호출한다.
            return invokeNamedMethod(methodName, request, response);

        } catch (NoSuchRequestHandlingMethodException ex) {
            return handleNoSuchRequestHandlingMethod(ex, request, response);
        }
    }

    private boolean isTransactionalMethodName(String methodName) {
        // Case-sensitive suffix: "saveTx" is transactional, "saveTX" is not.
        return methodName.endsWith("Tx");
    }

    /**
     * Logs a warning to the page-not-found logger and sends a 404 error.
     */
    protected ModelAndView handleNoSuchRequestHandlingMethod(NoSuchRequestHandlingMethodException ex,
                                                             HttpServletRequest request, HttpServletResponse response) throws Exception {
        pageNotFoundLogger.warn(ex.getMessage());
        // Returning null tells Spring MVC the response is already complete, so no view is
        // rendered.
        response.sendError(HttpServletResponse.SC_NOT_FOUND);
        return null;
    }

    /**
     * Invoke the named method with an XPlatform request and response.
     * @param methodName name of the method to invoke
     * @param request current HTTP request
     * @param response current HTTP response
     * @return ModelAndView for the XPlatform view
     * @throws NoSuchRequestHandlingMethodException if there is no such method
     */
    protected final ModelAndView invokeNamedMethod(String methodName, HttpServletRequest request,
                                                   HttpServletResponse response)
        throws Exception {

        Method method = (Method) this.handlerMethodMap.get(methodName);
        if (method == null) {
            throw new NoSuchRequestHandlingMethodException(methodName, getClass());
        }

        // New wrappers are built for every invocation, each sharing the one DataSetUtil and cache
        // manager.
        XPlatformRequestImpl xplatformRequest = new XPlatformRequestImpl(dataSetUtil, request, response, cacheManager);
        XPlatformResponseImpl xplatformResponse = new XPlatformResponseImpl(request, response);

        try {
            // Actually invoke the method.
        	method.invoke(this.delegate, new Object[] {xplatformRequest, xplatformResponse });
        	// The view name is always the same, and the model is whatever the handler put into the
        	// response.
        	return massageReturnValueIfNecessary(xplatformResponse);
        } catch (InvocationTargetException ex) {
        	// Unwrapped so the lookup matches the handler's own exception type, not
        	// InvocationTargetException.
        	return handleException(request, response, ex.getTargetException());
        } catch (Exception ex) {
        	return handleException(request, response, ex);
        }
    }

	private ModelAndView massageReturnValueIfNecessary(XPlatformResponseImpl xplatformResponse) {
		return new ModelAndView(VIEW_NAME, xplatformResponse.getModelMap());
	}

	/**
	 * Determine an exception handler for the given exception.
	 * 
	 * @param exception
	 *            the exception thrown
	 * @return a handler for the given exception type
	 */
	protected Method getExceptionHandler(Throwable exception) {

		// Exact class first, then each superclass up to Throwable; interfaces are not considered.
		// Example: with only a handler for Exception, an IllegalArgumentException is matched after
		// IllegalArgumentException and RuntimeException miss. Returns null when nothing matches.
		Class exceptionClass = exception.getClass();
		if (cLogger.isDebugEnabled()) {
			cLogger.debug("Trying to find handler for exception class [" + exceptionClass.getName() + "]");
		}
		Method handler = (Method) this.exceptionHandlerMap.get(exceptionClass);
		while (handler == null && !exceptionClass.equals(Throwable.class)) {
			if (cLogger.isDebugEnabled()) {
				cLogger.debug("Trying to find handler for exception superclass [" + exceptionClass.getName() + "]");
			}
			exceptionClass = exceptionClass.getSuperclass();
			handler = (Method) this.exceptionHandlerMap.get(exceptionClass);
		}
		return handler;
	}

	private ModelAndView handleException(HttpServletRequest request, HttpServletResponse response, Throwable ex) throws Exception {
		// Check for specific exception handler.
		Method handler = getExceptionHandler(ex);
		if (handler != null) {
			// 트랜잭션 안에서 예외 처리 메서드가 응답하더라도 트랜잭션은 롤백한다.
			TransactionStatus status = (TransactionStatus) request.getAttribute(TRANSACTION_STATUS);
			// Null outside a Tx method, where there is no transaction to mark.
			if (status != null) {
				status.setRollbackOnly();
			}
			if (cLogger.isDebugEnabled()) {
				cLogger.debug("Invoking exception handler [" + handler + "] for exception: " + ex);
			}

			// Fresh wrappers: model entries the failed handler already set are not carried into
			// this response.
			XPlatformRequestImpl xplatformRequest = new XPlatformRequestImpl(dataSetUtil, request, response, cacheManager);
			XPlatformResponseImpl xplatformResponse = new XPlatformResponseImpl(request, response);
			try {
				handler.invoke(this.delegate, new Object[] { xplatformRequest, xplatformResponse, ex });
				return massageReturnValueIfNecessary(xplatformResponse);
			} catch (InvocationTargetException ex2) {
				// Logs the original exception, then propagates the exception handler's own failure
				// unchanged.
				cLogger.error("Original exception overridden by exception handling failure", ex);
				ReflectionUtils.rethrowException(ex2.getTargetException());
			} catch (Exception ex2) {
				// Only reflective failures land here. They are logged, and execution falls through
				// to the IllegalStateException below.
				cLogger.error("Failed to invoke exception handler method", ex2);
			}
		} else {
			// Carry on with default exception handling.
			ReflectionUtils.rethrowException(ex);
		}
		// The rethrowException calls above never return, so only the logged reflective failure
		// reaches this line.
		throw new IllegalStateException("Should never get here");
	}

}
