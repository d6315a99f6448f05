/*
 * Tests the XPlatform MVC layer end to end by sending mock HTTP requests through a
 * DispatcherServlet built once from test-context.xml. It also covers a few parts directly: the
 * response, the view resolver, the login entry point, DataSetUtil and the column name converter.
 * Every dispatched test swaps the shared controller's action, posts to /t/<method>.do, and parses
 * the answer back into PlatformData to check its variables and datasets. The controller, context
 * and servlet are static and shared by all tests, so each test must set action itself. Any other
 * controller setting a test changes must be restored before the test ends.
 */
package jcf.ux.xplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.PlatformXml;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jcf.exception.MessageException;
import jcf.naming.UnderScoreColumnNameConverter;
import jcf.ux.xplatform.mvc.XPlatformControllerException;
import jcf.ux.xplatform.mvc.controller.XPlatformController;
import jcf.ux.xplatform.mvc.param.BeanWrapperPostProcessorAdapter;
import jcf.ux.xplatform.mvc.param.DataSetUtil;
import jcf.ux.xplatform.mvc.param.XPlatformRequest;
import jcf.ux.xplatform.mvc.param.XPlatformResponse;
import jcf.ux.xplatform.mvc.param.XPlatformResponseImpl;
import jcf.ux.xplatform.mvc.view.BeanMappingViewResolver;
import jcf.ux.xplatform.mvc.view.DefaultExceptionView;
import jcf.ux.xplatform.mvc.view.XPlatformView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.jdbc.InvalidResultSetAccessException;
import org.springframework.jdbc.UncategorizedSQLException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;
import org.springframework.security.AccessDeniedException;
import org.springframework.security.AuthenticationCredentialsNotFoundException;
import org.springframework.security.ui.AuthenticationEntryPoint;
import org.springframework.security.ui.ExceptionTranslationFilter;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.context.support.XmlWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;
import org.springframework.web.servlet.View;

/**
 * One test a job of ../shared/jobs.md, through a DispatcherServlet on test-context.xml, then the rules they rest on.
 */
public class XPlatformJobsTest {

	/**
	 * The handler body a test plugs in. Both run and runTx delegate to it, so one controller bean
	 * serves every test.
	 */
	public interface Action {
		void run(XPlatformRequest request, XPlatformResponse response) throws Exception;
	}

	/** /t/run.do and /t/runTx.do run the action that the test sets. */
	public static class TestController extends XPlatformController {
		/**
		 * Shared by every test through the one controller bean. A test that posts without
		 * assigning it runs whatever an earlier test left here, or fails on null if none did.
		 */
		Action action;
		/**
		 * Where an action stores what it received, so the test can inspect it after
		 * servlet.service has returned.
		 */
		Object result;

		public void run(XPlatformRequest request, XPlatformResponse response) throws Exception {
			action.run(request, response);
		}

		/**
		 * txMethodRollsBackWhenItThrows expects writes made here to be undone when the action
		 * throws. This holds even when onIllegalArgument turns the exception into a normal answer.
		 */
		public void runTx(XPlatformRequest request, XPlatformResponse response) throws Exception {
			action.run(request, response);
		}

		/**
		 * Also receives subclasses such as NumberFormatException. Writing "handled" replaces the
		 * ErrorCode and ErrorMsg answer, which then stay absent.
		 */
		public void onIllegalArgument(XPlatformRequest request, XPlatformResponse response, IllegalArgumentException e) {
			response.setVariable("handled", e.getMessage());
		}
	}

	/**
	 * Bean target for the list, single and set calls. toString gives userId:age:rowStatus, for
	 * example "d:2:DELETE", so assertions compare one string.
	 */
	public static class Person {
		private String userId;
		private Integer age;
		private String rowStatus;

		public String getUserId() { return userId; }
		public void setUserId(String userId) { this.userId = userId; }
		public Integer getAge() { return age; }
		public void setAge(Integer age) { this.age = age; }
		public String getRowStatus() { return rowStatus; }
		public void setRowStatus(String rowStatus) { this.rowStatus = rowStatus; }
		public String toString() { return userId + ":" + age + ":" + rowStatus; }
	}

	private static XmlWebApplicationContext context;
	private static DispatcherServlet servlet;
	private static TestController controller;

	/**
	 * setServletContext and setConfigLocation must precede refresh. The servlet is given this
	 * context and initialised with a config on the same servlet context. Fetching "controller"
	 * from the context is what lets tests steer the instance the servlet dispatches to.
	 */
	@BeforeClass
	public static void startDispatcher() throws Exception {
		MockServletContext servletContext = new MockServletContext();
		context = new XmlWebApplicationContext();
		context.setServletContext(servletContext);
		context.setConfigLocation("classpath:test-context.xml");
		context.refresh();
		servlet = new DispatcherServlet(context);
		servlet.init(new MockServletConfig(servletContext));
		controller = (TestController) context.getBean("controller");
	}

	/**
	 * Every request body the tests build goes inside this Root element with the XPlatform Dataset
	 * namespace.
	 */
	private static String root(String body) {
		return "<Root xmlns=\"http://www.tobesoft.com/platform/Dataset\">" + body + "</Root>";
	}

	/**
	 * Each dataset declares userId as string, then age as int, so in a request column 0 is userId
	 * and column 1 is age.
	 */
	private static String ds(String id, String rows) {
		return "<Dataset id=\"" + id + "\"><ColumnInfo><Column id=\"userId\" type=\"string\"/><Column id=\"age\" type=\"int\"/></ColumnInfo><Rows>"
				+ rows + "</Rows></Dataset>";
	}

	/**
	 * A null type leaves out the type attribute, which the binding reports as UNKNOWN. For
	 * example, row("delete", "d", 2) gives <Row type="delete"> holding userId d and age 2.
	 */
	private static String row(String type, String userId, int age) {
		return "<Row" + (type == null ? "" : " type=\"" + type + "\"") + "><Col id=\"userId\">" + userId + "</Col><Col id=\"age\">" + age + "</Col></Row>";
	}

	/**
	 * A fresh response each call. service runs the whole dispatch before it returns, so the body
	 * is complete.
	 */
	private static MockHttpServletResponse send(MockHttpServletRequest request) throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		servlet.service(request, response);
		return response;
	}

	/**
	 * The path segment picks the controller method by name, so "nosuch" finds none. An empty body
	 * is still sent, and it carries no datasets or parameters.
	 */
	private static MockHttpServletResponse post(String method, String body) throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/t/" + method + ".do");
		request.setContent(body.getBytes("UTF-8"));
		return send(request);
	}

	private static PlatformData read(MockHttpServletResponse response) throws Exception {
		return PlatformXml.read(new ByteArrayInputStream(response.getContentAsByteArray()));
	}

	/**
	 * Gives null for a variable the answer does not hold. Tests use that to prove ErrorCode was
	 * not written.
	 */
	private static Object var(PlatformData data, String name) {
		return data.getVariableList().getObject(name);
	}

	/** @return ErrorCode|ErrorMsg of the answer to a handler that throws e */
	private static String error(final Exception e) throws Exception {
		// The lambda may throw e even when it is checked, because Action.run declares Exception.
		// For example, IllegalStateException("boom") comes back as "-1|boom".
		controller.action = (request, response) -> { throw e; };
		PlatformData data = read(post("run", ""));
		return var(data, "ErrorCode") + "|" + var(data, "ErrorMsg");
	}

	@Test
	public void dispatchAnswersSuccessWhenNoVariableIsSet() throws Exception {
		// The handler sets no variable, so the framework itself answers ErrorCode 0 and ErrorMsg
		// SUCCESS.
		controller.action = (request, response) -> controller.result = "ran";
		PlatformData data = read(post("run", ""));
		assertEquals("ran", controller.result);
		assertEquals("0", var(data, "ErrorCode"));
		assertEquals("SUCCESS", var(data, "ErrorMsg"));
	}

	@Test
	public void unknownMethodIs404() throws Exception {
		assertEquals(404, post("nosuch", "").getStatus());
	}

	@Test
	public void txMethodRollsBackWhenItThrows() throws Exception {
		final JdbcTemplate jdbc = context.getBean(JdbcTemplate.class);
		controller.action = (request, response) -> {
			jdbc.update("INSERT INTO T VALUES ('a')");
			throw new IllegalStateException("boom");
		};
		// The exception's message becomes ErrorMsg, and the count of 0 shows the insert did not
		// survive.
		assertEquals("boom", var(read(post("runTx", "")), "ErrorMsg"));
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM T", Integer.class));
		controller.action = (request, response) -> {
			jdbc.update("INSERT INTO T VALUES ('a')");
			throw new IllegalArgumentException("handled boom");
		};
		// The handler method answers normally, yet the insert is still rolled back.
		assertEquals("handled boom", var(read(post("runTx", "")), "handled"));
		assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM T", Integer.class));
	}

	@Test
	public void exceptionHandlerMethodHandlesSubclasses() throws Exception {
		// NumberFormatException extends IllegalArgumentException, so onIllegalArgument catches it.
		controller.action = (request, response) -> { throw new NumberFormatException("bad"); };
		PlatformData data = read(post("run", ""));
		assertEquals("bad", var(data, "handled"));
		assertNull(var(data, "ErrorCode"));
	}

	@Test
	public void datasetAsBeansRemovedRowsFirst() throws Exception {
		final List seen = new ArrayList();
		// The post-processor sees each bound bean. Comparing seen with the result proves it ran
		// once per bean, in the same order.
		controller.setBeanWrapperPostProcessor(bw -> seen.add(bw.getWrappedInstance()));
		controller.action = (request, response) -> controller.result = request.getList("ds", Person.class);
		post("run", root(ds("ds", row("insert", "i", 1) + row("delete", "d", 2) + row("update", "u", 3) + row(null, "n", 4))));
		// Restored right after the post, before any assertion can fail, because the controller
		// outlives this test.
		controller.setBeanWrapperPostProcessor(new BeanWrapperPostProcessorAdapter());
		// Deleted rows come first, then the other rows in document order. Row type words become
		// INSERT, UPDATE or DELETE, and a row with no type becomes UNKNOWN.
		assertEquals("[d:2:DELETE, i:1:INSERT, u:3:UPDATE, n:4:UNKNOWN]", controller.result.toString());
		assertEquals(controller.result, seen);
	}

	@Test
	public void datasetAsMapsWithUnderScoreKeys() throws Exception {
		controller.action = (request, response) -> controller.result = request.getListMap("ds");
		post("run", root(ds("ds", row("insert", "i", 1) + row("delete", "d", 2))));
		// Keys go from userId and age to USER_ID and AGE, while rowStatus keeps its own name. The
		// deleted row again leads.
		assertEquals("[{USER_ID=d, AGE=2, rowStatus=DELETE}, {USER_ID=i, AGE=1, rowStatus=INSERT}]", controller.result.toString());
	}

	@Test
	public void datasetNameInferredFromTheOnlyDataset() throws Exception {
		// Neither call names a dataset. The name comes from the request's only dataset, and the
		// answer reuses it.
		controller.action = (request, response) -> response.set(request.getSingle(Person.class), Person.class);
		DataSet one = read(post("run", root(ds("ds_a", row(null, "a", 1))))).getDataSet("ds_a");
		// Column 1 holds userId because outgoing bean columns put age first, as
		// beansOutWithTheirTypes shows.
		assertEquals("a", one.getObject(0, 1));
		assertNotNull(read(post("run", root(ds("ds_a", "") + ds("ds_b", "")))).getDataSet("DS_DEFAULT"));
		assertNotNull(read(post("run", "")).getDataSet("DS_DEFAULT"));
	}

	@Test
	public void variablesInAndOut() throws Exception {
		// getParameter reads an XPlatform Parameter. Setting a variable suppresses the default
		// ErrorCode, unlike the test where none is set.
		controller.action = (request, response) -> response.setVariable("greeting", "Hello, " + request.getParameter("name"));
		PlatformData data = read(post("run", root("<Parameters><Parameter id=\"name\" type=\"string\">Kim</Parameter></Parameters>")));
		assertEquals("Hello, Kim", var(data, "greeting"));
		assertNull(var(data, "ErrorCode"));
	}

	@Test
	public void beansOutWithTheirTypes() throws Exception {
		controller.action = (request, response) -> {
			Person person = new Person();
			person.setUserId("u1");
			person.setAge(7);
			response.setList("out", Collections.singletonList(person), Person.class);
		};
		MockHttpServletResponse response = post("run", "");
		// Column types follow the property types: Integer gives int and String gives string.
		// rowStatus is not written out.
		assertTrue(response.getContentAsString().contains("<ColumnInfo><Column id=\"age\" type=\"int\"/><Column id=\"userId\" type=\"string\"/></ColumnInfo>"));
		assertEquals(Integer.valueOf(7), read(response).getDataSet("out").getObject(0, 0));
	}

	@Test
	public void beansOutHeaderFromTheClassAndRefusals() {
		// Built outside the servlet so the model's dataSetList can be inspected before any view
		// renders it.
		XPlatformResponseImpl response = new XPlatformResponseImpl(new MockHttpServletRequest(), new MockHttpServletResponse());
		response.setList("empty", new ArrayList(), Person.class);
		response.set("none", null, Person.class);
		DataSetList list = (DataSetList) response.getModelMap().get("dataSetList");
		assertEquals("userId", list.get(0).getColumn(0).getName());
		// An empty list and a null bean both still get a header built from Person. It has two
		// columns, fewer than Person's three properties.
		assertEquals(2, list.get(0).getColumnCount());
		assertEquals(2, list.get(1).getColumnCount());
		// Elements that are not of the declared class are refused, and Map is refused as a bean
		// class.
		assertThrows(XPlatformControllerException.class, () -> response.setList("x", Collections.singletonList("s"), Person.class));
		assertThrows(XPlatformControllerException.class, () -> response.set("x", new HashMap(), Map.class));
	}

	@Test
	public void mapsOutInCamelCase() throws Exception {
		controller.action = (request, response) -> {
			// LinkedHashMap keeps USER_ID ahead of AGE, so the outgoing column order can be
			// asserted.
			Map map = new LinkedHashMap();
			map.put("USER_ID", "u1");
			map.put("AGE", 3);
			response.setList("out", Collections.singletonList(map));
			response.setList("empty", new ArrayList());
		};
		PlatformData data = read(post("run", ""));
		DataSet out = data.getDataSet("out");
		assertEquals("userId age u1", out.getColumn(0).getName() + " " + out.getColumn(1).getName() + " " + out.getObject(0, 0));
		// An empty list of maps gives no dataset at all, since there is no class to build a header
		// from.
		assertNull(data.getDataSet("empty"));
	}

	@Test
	public void rawStreams() throws Exception {
		// When the handler reads the raw stream, the body is not parsed as XPlatform XML. The
		// answer holds only the bytes the handler copied, with no error variables added.
		controller.action = (request, response) -> FileCopyUtils.copy(request.getInputStream(), response.getOutputStream());
		assertEquals("raw body", post("run", "raw body").getContentAsString());
	}

	@Test
	public void httpCacheAnswersNotModified() throws Exception {
		controller.action = (request, response) -> {
			// The first GET has no If-Modified-Since, so isNotModified is false and the handler
			// writes fresh. The second GET echoes the Last-Modified it received and gets 304.
			if (!request.getHttpCache().isNotModified("codes", null)) {
				response.setVariable("fresh", "y");
			}
		};
		MockHttpServletResponse first = send(new MockHttpServletRequest("GET", "/t/run.do"));
		assertEquals("y", var(read(first), "fresh"));
		MockHttpServletRequest again = new MockHttpServletRequest("GET", "/t/run.do");
		again.addHeader("If-Modified-Since", first.getHeader("Last-Modified"));
		MockHttpServletResponse second = send(again);
		assertEquals(304, second.getStatus());
		// Adding the content length to the byte count shows the 304 has neither a length header
		// nor a body.
		assertEquals(0, second.getContentLength() + second.getContentAsByteArray().length);
	}

	@Test
	public void errorViewsChosenByTheExceptionResolver() throws Exception {
		assertEquals("-1|boom", error(new IllegalStateException("boom")));
		// With no message, the exception's simple class name stands in for ErrorMsg.
		assertEquals("-1|IllegalStateException", error(new IllegalStateException()));
		// The code is looked up as a message and the arguments are filled in, so "test.hello" with
		// Kim gives "Hello, Kim".
		assertEquals("-1|Hello, Kim", error(new MessageException("test.hello", "Kim")));
		assertEquals("-1|데이터 무결성 제약 조건에 위배됩니다.", error(new DataIntegrityViolationException("duplicate")));
		// The AccessDeniedException message is used as a code and resolved to "Denied".
		assertEquals("-1|Denied", error(new AccessDeniedException("test.denied")));
	}

	@Test
	public void messageExceptionViewFallsBackToTheCode() throws Exception {
		// A code with no message behind it comes back unchanged as ErrorMsg.
		assertEquals("-1|no.such.code", error(new MessageException("no.such.code")));
	}

	@Test
	public void dataAccessExceptionViewBranches() throws Exception {
		assertEquals("-1|조회 결과를 읽을 수 없습니다.", error(new InvalidResultSetAccessException(new SQLException("x"))));
		assertEquals("-1|조회 결과의 건수가 올바르지 않습니다.", error(new IncorrectResultSizeDataAccessException(1)));
		// Only the data access types matched by their own branch get a fixed message. Other types
		// keep their own message.
		assertEquals("-1|plain", error(new DataRetrievalFailureException("plain")));
		controller.action = (request, response) -> {
			// The SQLException inside the nested cause supplies the reason, vendor code 42 and
			// SQLState 42000. These go into ErrorMsg, SQLErrorCode and SQLState.
			throw new UncategorizedSQLException("task", "sql", new NestedSQLException("nested", new SQLException("bad", "42000", 42)));
		};
		PlatformData data = read(post("run", ""));
		assertEquals("SQL 오류 - bad 42 42000", var(data, "ErrorMsg") + " " + var(data, "SQLErrorCode") + " " + var(data, "SQLState"));
	}

	@Test
	public void viewResolverGivesTheMappedViewElseTheDefault() throws Exception {
		BeanMappingViewResolver resolver = new BeanMappingViewResolver();
		View mapped = new XPlatformView();
		View fallback = new DefaultExceptionView();
		resolver.setViewMap(Collections.singletonMap("a", mapped));
		resolver.setDefaultView(fallback);
		// Resolved with a null locale. A name in the map gives its view, and any other name gives
		// the default view.
		assertSame(mapped, resolver.resolveViewName("a", null));
		assertSame(fallback, resolver.resolveViewName("b", null));
	}

	@Test
	public void entryPointAnswersLoginRequired() throws Exception {
		ExceptionTranslationFilter filter = new ExceptionTranslationFilter();
		filter.setAuthenticationEntryPoint((AuthenticationEntryPoint) context.getBean("entryPoint"));
		MockHttpServletResponse response = new MockHttpServletResponse();
		// The chain throws as if no one is logged in, so the filter hands over to the entry point.
		// The entry point writes an XPlatform answer with ErrorCode -2.
		filter.doFilter(new MockHttpServletRequest("GET", "/secure/x.do"), response, (request, ignored) -> {
			throw new AuthenticationCredentialsNotFoundException("none");
		});
		PlatformData data = read(response);
		assertEquals("-2|로그인이 필요합니다.", var(data, "ErrorCode") + "|" + var(data, "ErrorMsg"));
	}

	@Test
	public void dataSetUtilRowConversions() throws Exception {
		// OrgRow holds the values before the update, so age 1 is the original and age 2 the
		// current value.
		String update = "<Row type=\"update\"><Col id=\"userId\">u</Col><Col id=\"age\">2</Col><OrgRow><Col id=\"userId\">u</Col><Col id=\"age\">1</Col></OrgRow></Row>";
		DataSet dataSet = PlatformXml.read(new ByteArrayInputStream(root(ds("ds", update + row("delete", "d", 5))).getBytes("UTF-8"))).getDataSet("ds");
		DataSetUtil util = new DataSetUtil();
		assertEquals("{userId=u, age=2, rowStatus=UPDATE}", util.getRowAsMap(dataSet, 0).toString());
		assertEquals("{userid=u, age=2, rowStatus=UPDATE}", util.getRowAsLowerCaseMap(dataSet, 0).toString());
		// The original row uses underscored keys and carries no rowStatus.
		assertEquals("{USER_ID=u, AGE=1}", util.getOriginalRowAsUnderScoredMap(dataSet, 0).toString());
		// Index 0 here is the first deleted row, counted apart from the ordinary rows.
		assertEquals("{userId=d, age=5, rowStatus=DELETE}", util.getDeletedRowAsMap(dataSet, 0).toString());
		// The bean gets the original age 1. rowStatus stays null because original rows carry none.
		assertEquals("u:1:null", util.getOriginalRowAsBeanIgnoreCase(dataSet, 0, Person.class).toString());
	}

	@Test
	public void underScoreConverterBothWays() {
		UnderScoreColumnNameConverter converter = new UnderScoreColumnNameConverter();
		assertEquals("USER_ID", converter.encode("userId"));
		// Decoding ignores case, so USER_ID and user_id both give userId, and AGE gives age.
		assertEquals("userId userId age", converter.decode("USER_ID") + " " + converter.decode("user_id") + " " + converter.decode("AGE"));
	}
}
