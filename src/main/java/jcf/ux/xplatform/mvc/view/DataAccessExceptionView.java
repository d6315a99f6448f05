/*
 * Turns a DataAccessException found under the model's "exception" key into XPlatform error
 * variables. Three Spring exception types map to fixed message-source keys; for any other
 * exception the cause chain is searched for the first plain SQLException, whose message, vendor
 * error code and SQL state are sent. When no such cause exists, the exception's own message is
 * used. Every result ends with the error message and default error code variables, and the message
 * source must be injected before rendering.
 */
package jcf.ux.xplatform.mvc.view;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.Variable;

import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.ux.xplatform.XPlatformConstant;

import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.context.support.MessageSourceAccessor;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.InvalidResultSetAccessException;

/**
 * Translate Exception message to 'ErrorMsg' variable for XPlatform Client.
 */
public class DataAccessExceptionView extends AbstractXPlatformView implements MessageSourceAware {
	
	private MessageSourceAccessor messageSource;
	
    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = new MessageSourceAccessor(messageSource);
    }

	protected PlatformData getPlatformData(Map model, HttpServletRequest request, HttpServletResponse response) {
		
		// The model entry must be a DataAccessException or absent; any other type makes this cast
		// throw.
		DataAccessException exception = (DataAccessException)model.get("exception");
		// An anonymous subclass is needed here because DataAccessException is abstract.
		if (exception == null) {
			// NullPointerException 대신 Exception 생성.
			exception = new DataAccessException("서버 설정 오류 - 에러 화면 표시를 위한 예외가 설정되지 않았습니다.") {
				private static final long serialVersionUID = 1L;
			};
		}
		
		PlatformData platformData = new PlatformData();
		Variable errorMsg;

		String message;
		
		// The checks run in order and the first match wins; each key must exist in the message
		// source, or MessageSourceAccessor throws NoSuchMessageException.
		if (exception instanceof DataIntegrityViolationException) {
			message = this.messageSource.getMessage("exception.DataIntegrityViolationException");
		} else if (exception instanceof InvalidResultSetAccessException) {
			message = this.messageSource.getMessage("exception.InvalidResultSetAccessException");
		} else if (exception instanceof IncorrectResultSizeDataAccessException) {
			message = this.messageSource.getMessage("exception.IncorrectResultSizeDataAccessException");
		} else {
			SQLException sqlException = getSqlException(exception);
			if (sqlException != null) {
				message = "SQL 오류 - " + sqlException.getMessage();
				// These two variables exist only in the SQL branch and come before ErrorMsg in the
				// variable list.
				platformData.addVariable(new Variable("SQLErrorCode", 2, new Integer(sqlException.getErrorCode())));
				platformData.addVariable(new Variable("SQLState", 2, sqlException.getSQLState()));
			} else {
				message = exception.getMessage();
			}
		}

		// SUCCESS: 0, FAILURE: -1
		errorMsg = new Variable(XPlatformConstant.ERROR_MSG_KEY, 2, message);
		platformData.addVariable(errorMsg);
		
		errorMsg = new Variable(XPlatformConstant.ERROR_CODE_KEY, 2, XPlatformConstant.ERROR_CODE_DEFAULT);
		platformData.addVariable(errorMsg);
		
		return platformData;
	}
	
	/**
	 * Looks at the cause of e, never e itself, and steps past iBATIS NestedSQLException wrappers:
	 * for DataAccessException, then NestedSQLException, then SQLException, the innermost
	 * SQLException is returned, and null once the chain ends.
	 */
	private SQLException getSqlException(Throwable e) {
		if (e.getCause() == null) {
			return null;
		}
		if (e.getCause() instanceof SQLException && !(e.getCause() instanceof NestedSQLException)) {
			return (SQLException) e.getCause();
		}
		return getSqlException(e.getCause());
	}

}
