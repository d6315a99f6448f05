/*
 * Serves requests on the USERS table through jdbcTemplate, which must be set before any handler
 * that queries runs. search reads every row as User beans; saveTx and codes both end by calling
 * search, so their responses carry the current table. find and get filter by name pattern or by
 * id, illegalArgument writes an error code and message into response variables, and the remaining
 * handlers greet, echo the request body or refuse access.
 */
package sample;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jcf.exception.MessageException;
import jcf.ux.xplatform.mvc.controller.XPlatformController;
import jcf.ux.xplatform.mvc.param.XPlatformRequest;
import jcf.ux.xplatform.mvc.param.XPlatformResponse;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.AccessDeniedException;
import org.springframework.util.FileCopyUtils;

/**
 * 예제 컨트롤러: /user/{메서드명}.do
 */
public class UserController extends XPlatformController {

	private JdbcTemplate jdbcTemplate;

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/** 사용자 전체 조회 */
	public void search(XPlatformRequest request, XPlatformResponse response) {
		// BeanPropertyRowMapper fills User properties from columns with matching names, and ORDER
		// BY USER_ID gives the client a stable row order.
		List users = jdbcTemplate.query("SELECT * FROM USERS ORDER BY USER_ID", new BeanPropertyRowMapper(User.class));
		response.setList(users, User.class);
	}

	/** 행 상태에 따라 입력, 수정, 삭제한 뒤 전체 조회. 이름이 Tx 로 끝나므로 한 트랜잭션에서 실행된다. */
	public void saveTx(XPlatformRequest request, XPlatformResponse response) {
		for (Iterator it = request.getList(User.class).iterator(); it.hasNext();) {
			User user = (User) it.next();
			// Comparing against the literal keeps a null rowStatus from throwing; rows with null,
			// UNKNOWN or any other status match no branch and are skipped.
			if ("DELETE".equals(user.getRowStatus())) {
				jdbcTemplate.update("DELETE FROM USERS WHERE USER_ID = ?", user.getUserId());
			} else if ("INSERT".equals(user.getRowStatus())) {
				jdbcTemplate.update("INSERT INTO USERS (USER_ID, USER_NAME, AGE) VALUES (?, ?, ?)", user.getUserId(), user.getUserName(), user.getAge());
			} else if ("UPDATE".equals(user.getRowStatus())) {
				jdbcTemplate.update("UPDATE USERS SET USER_NAME = ?, AGE = ? WHERE USER_ID = ?", user.getUserName(), user.getAge(), user.getUserId());
			}
		}
		// Re-reading after the loop returns the table as it stands once every change has been
		// applied, not the rows the client sent.
		search(request, response);
	}

	/** USER_NAME 을 LIKE 패턴으로 조회. 결과 Map 의 키(USER_ID ...)는 userId ... 컬럼으로 나간다. */
	public void find(XPlatformRequest request, XPlatformResponse response) {
		Map condition = request.getSingleMap();
		// The USER_NAME value is bound unchanged, so any % or _ wildcards must come from the
		// client; a missing key binds null, which matches no rows.
		response.setList(jdbcTemplate.queryForList("SELECT * FROM USERS WHERE USER_NAME LIKE ? ORDER BY USER_ID", condition.get("USER_NAME")));
	}

	/** 한 사용자 조회. 없으면 헤더만 나간다. */
	public void get(XPlatformRequest request, XPlatformResponse response) {
		User user = (User) request.getSingle(User.class);
		// A request without userId is rejected before any query runs.
		if (user.getUserId() == null) {
			throw new IllegalArgumentException("userId 가 없습니다.");
		}
		List users = jdbcTemplate.query("SELECT * FROM USERS WHERE USER_ID = ?", new BeanPropertyRowMapper(User.class), user.getUserId());
		// If several rows share the id, only the first is returned.
		response.set(users.isEmpty() ? null : users.get(0), User.class);
	}

	/** IllegalArgumentException 과 그 하위 예외의 처리 */
	public void illegalArgument(XPlatformRequest request, XPlatformResponse response, IllegalArgumentException e) {
		response.setVariable("ErrorCode", "-1");
		response.setVariable("ErrorMsg", e.getMessage());
	}

	public void greet(XPlatformRequest request, XPlatformResponse response) {
		Object name = request.getParameter("name");
		// Both a missing parameter and an empty string are rejected; greet.empty is a message code
		// looked up later, not the text shown.
		if (name == null || "".equals(name)) {
			throw new MessageException("greet.empty");
		}
		// For a name parameter of World the variable holds "Hello, World".
		response.setVariable("greeting", "Hello, " + name);
	}

	/** 변경되지 않았으면 304 */
	public void codes(XPlatformRequest request, XPlatformResponse response) {
		// When the cache check for the codes key reports no change, the handler writes nothing and
		// returns.
		if (request.getHttpCache().isNotModified("codes", null)) {
			return;
		}
		search(request, response);
	}

	/** 요청 본문을 그대로 돌려준다. */
	public void copy(XPlatformRequest request, XPlatformResponse response) throws IOException {
		// FileCopyUtils.copy closes both streams once copying ends.
		FileCopyUtils.copy(request.getInputStream(), response.getOutputStream());
	}

	public void deny(XPlatformRequest request, XPlatformResponse response) {
		// Every call is refused, whatever the request holds.
		throw new AccessDeniedException("sample.denied");
	}
}
