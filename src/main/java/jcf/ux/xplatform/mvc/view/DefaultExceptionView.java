/*
 * Sends any exception from the model's "exception" entry as the error message variable, using its
 * message or, when that is null, its class's short name, followed by the default error code.
 */
package jcf.ux.xplatform.mvc.view;

import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.Variable;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.ux.xplatform.XPlatformConstant;

import org.springframework.util.ClassUtils;

/**
 * Translate Exception message to 'ErrorMsg' variable for XPlatform Client.
 */
public class DefaultExceptionView extends AbstractXPlatformView {
	
	protected PlatformData getPlatformData(Map model, HttpServletRequest request, HttpServletResponse response) {
		
		Throwable exception = (Exception)model.get("exception");
		if (exception == null) {
			// NullPointerException 대신 Throwable 생성.
			exception = new Throwable("서버 설정 오류 - 에러 화면 표시를 위한 예외가 설정되지 않았습니다.");
		}

		String message = exception.getMessage();
		// For example, a NullPointerException with no message yields "NullPointerException",
		// because getShortName drops the package.
		if (message == null) {
			message = ClassUtils.getShortName(exception.getClass());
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
