/*
 * Sends a SpringSecurityException as XPlatform error variables, treating its message as a message
 * key resolved through the injected message source in the request's locale. If no exception is in
 * the model, a fixed configuration-error text is sent instead. The default error code variable
 * always follows the message.
 */
package jcf.ux.xplatform.mvc.view;

import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.Variable;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.ux.xplatform.XPlatformConstant;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.security.SpringSecurityException;
import org.springframework.web.servlet.support.RequestContext;

/**
 * Translate Exception message to 'ErrorMsg' variable for XPlatform Client.
 */
public class SpringSecurityExceptionView extends AbstractXPlatformView implements MessageSourceAware{

	private MessageSourceAccessor messageSource;
	
    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = new MessageSourceAccessor(messageSource);
    }

	@SuppressWarnings("unchecked")
	protected PlatformData getPlatformData(Map model, HttpServletRequest request, HttpServletResponse response) {

		// The model entry must be a SpringSecurityException or absent; any other type makes this
		// cast throw.
		SpringSecurityException exception = (SpringSecurityException)model.get("exception");		
		String message;
		
		if (exception == null) {
			// NullPointerException 대신 안내 메시지 설정.
			message = "서버 설정 오류 - 에러 화면 표시를 위한 예외가 설정되지 않았습니다.";
		} else {
			// The RequestContext only supplies the locale resolved for this request, which drives
			// the lookup below.
			RequestContext requestContext = new RequestContext(request, model);
			// Unlike MessageExceptionView, no arguments are passed, and the message doubles as
			// default text, so an unknown key is sent unchanged.
			message = this.messageSource.getMessage(exception.getMessage(), exception.getMessage(), requestContext.getLocale());
		}

		// PlatformData 설정: platform runtime 에러화면 표시 짧은 메시지.
		PlatformData platformData = new PlatformData();
		Variable errorMsg;
		
		// SUCCESS: 0, FAILURE: -1
		errorMsg = new Variable(XPlatformConstant.ERROR_MSG_KEY, 2, message);
		platformData.addVariable(errorMsg);
		
		errorMsg = new Variable(XPlatformConstant.ERROR_CODE_KEY, 2, XPlatformConstant.ERROR_CODE_DEFAULT);
		platformData.addVariable(errorMsg);
		
		return platformData;
		
	}

}
