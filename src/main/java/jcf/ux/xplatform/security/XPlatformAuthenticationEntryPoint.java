package jcf.ux.xplatform.security;

import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.VariableList;
import com.tobesoft.xplatform.tx.HttpPlatformRequest;
import com.tobesoft.xplatform.tx.HttpPlatformResponse;
import com.tobesoft.xplatform.tx.PlatformException;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.ux.xplatform.XPlatformConstant;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.security.AuthenticationException;
import org.springframework.security.ui.AuthenticationEntryPoint;

/**
 * x-platform 프레임웍에서 인증을 위한 EntryPoint
 * 
 * 이 클래스에서는,
 * 
 * 인증되지 않은 사용자의 요청에 대해 에러코드(-2)와 로그인 예외 메시지를 플랫폼 데이터로 구성하여
 * 플랫폼 클라이언트에게 전송한다. 클라이언트는 이 응답을 받아 재로그인 처리를 하도록 한다.
 *  
 */
public class XPlatformAuthenticationEntryPoint implements AuthenticationEntryPoint, MessageSourceAware {

    /**
     * 메시지 소스 접근자
     */
    private MessageSourceAccessor messageSource;

    /**
     * 메시지 소스를 설정한다.
     * 
     * @param messageSource 메시지 소스
     */
    @Override
    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = new MessageSourceAccessor(messageSource);
    }

    /**
     * 인증되지 않은 사용자에 대한 예외 처리를 수행한다.
     *  
     * @param request 요청 정보 객체
     * @param response 응답 정보 객체
     * @param authException 인증 예외
     */
    @Override
    public void commence(ServletRequest request, ServletResponse response, AuthenticationException authException) throws IOException, ServletException {
        // Only HTTP responses get the platform error data; any other response type returns without
        // writing anything.
        if (response instanceof HttpServletResponse) {
            try {
                // Response 객체 및 데이터 객체를 생성한다.
                HttpPlatformResponse platformResponse = new HttpPlatformResponse((HttpServletResponse) response, new HttpPlatformRequest((HttpServletRequest) request));
                PlatformData data = new PlatformData();
                VariableList varList = new VariableList();

                // 에러메시지 구성
                varList.add(XPlatformConstant.ERROR_CODE_KEY, XPlatformConstant.ERROR_CODE_LOGIN_REQUIRED);
                // The key "exception.login" must exist in the message source; Spring's accessor
                // throws NoSuchMessageException otherwise.
                varList.add(XPlatformConstant.ERROR_MSG_KEY, messageSource.getMessage("exception.login"));
                data.setVariableList(varList);

                // 처리 결과 출력
                platformResponse.setData(data);
                // Writes the response body, so the data has to be set before this call.
                platformResponse.sendData();
            } catch (PlatformException e) {
                // Wrapped because commence may only throw IOException or ServletException.
                throw new ServletException("error rendering LOGIN page.", e);
            }
        }
    }

}
