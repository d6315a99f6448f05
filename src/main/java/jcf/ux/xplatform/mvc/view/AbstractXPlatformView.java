/*
 * Renders a Spring MVC model as XPlatform PlatformData: subclasses build the data in
 * getPlatformData, and renderMergedOutputModel fills in default success variables when none were
 * set, logs the data at debug level and writes it through HttpPlatformResponse. Rendering depends
 * on two request attributes set before this view runs: a dirty-output flag that stops it early,
 * and the PlatformRequest stored under PLATFORM_REQUEST.
 */
package jcf.ux.xplatform.mvc.view;

import com.tobesoft.xplatform.data.Debugger;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.Variable;
import com.tobesoft.xplatform.tx.HttpPlatformResponse;
import com.tobesoft.xplatform.tx.PlatformRequest;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.ux.xplatform.XPlatformConstant;

import org.springframework.web.servlet.view.AbstractView;

/**  
 * Send PlatformData to the XPlatform Client.
 */
abstract public class AbstractXPlatformView extends AbstractView {

	protected void renderMergedOutputModel(Map model, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
			
		// Only the presence of the dirty flag is checked, not its value, and rendering stops
		// before getPlatformData is called.
		if (request.getAttribute(XPlatformConstant.OUTPUTSTREAM_IS_DIRTY) != null) {
			logger.info("output stream is dirty.");
			return;
		}
		
        Object platformRequestObject = request.getAttribute(XPlatformConstant.PLATFORM_REQUEST);
        // When the attribute is missing or of another type, only a warning is logged and nothing
        // is written to the response.
        if (platformRequestObject != null) {
        	if (platformRequestObject instanceof PlatformRequest) {
        		PlatformRequest platformRequest = (PlatformRequest)platformRequestObject;
        		// 전송할 PlatformData를 구성한다.
        		PlatformData platformData = getPlatformData(model, request, response);
        		// The exception views below always add their own message and code variables, so
        		// this default success pair applies only to views that return empty data.
        		if (platformData.getVariableList().size()==0) {
        			// 정상 종료: 설정된 변수가 없는 경우
        			platformData.addVariable(new Variable(XPlatformConstant.ERROR_MSG_KEY, 2, "SUCCESS"));
        			platformData.addVariable(new Variable(XPlatformConstant.ERROR_CODE_KEY, 2, "0"));
        		} 
        		if (logger.isDebugEnabled()) {
        			logger.debug(new Debugger().detail(platformData));
        		}
        		// PlatformData를 전송
        		HttpPlatformResponse httpPlatformResponse = new HttpPlatformResponse(response, platformRequest);
        		httpPlatformResponse.setData(platformData);
        		httpPlatformResponse.sendData();
        	} else {
        		logger.warn("XPlatformConstant.PLATFORM_REQUEST is not of type PlatformRequest. : " + platformRequestObject.getClass());
        	}
        } else {
        	logger.warn("XPlatformConstant.PLATFORM_REQUEST is not set in HttpRequest. check XPlatformController class.");
        }
        
    }
	
	/**
	 * Must not return null, because renderMergedOutputModel calls getVariableList on the result
	 * directly.
	 */
	abstract protected PlatformData getPlatformData(Map model, HttpServletRequest request, HttpServletResponse response);
	
}
