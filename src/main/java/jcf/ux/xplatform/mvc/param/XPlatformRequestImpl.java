/*
 * Reads an XPlatform request for a controller. The parsed PlatformRequest is fetched again from a
 * request attribute on each call. Its datasets and variables are turned into beans, maps or lists
 * of them through DataSetUtil. Methods called without a dataset name first infer one: the only
 * dataset in the request, or DS_DEFAULT when there are none or several. The inferred name is
 * stored as a request attribute so the response side can name its output dataset the same way.
 * That only works if a name-less read runs before the name-less write in the same request.
 */
package jcf.ux.xplatform.mvc.param;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.PlatformData;
import com.tobesoft.xplatform.data.VariableList;
import com.tobesoft.xplatform.tx.PlatformRequest;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.ux.xplatform.XPlatformConstant;
import jcf.ux.xplatform.mvc.XPlatformControllerException;

import net.sf.ehcache.CacheManager;

import org.springframework.web.context.request.ServletWebRequest;
import org.springframework.web.context.request.WebRequest;

/**
 * {@linkplain XPlatformRequest} 구현.
 * <br>'Infer DataSetName'기능이 지원되어 DataSet명 없이 호출하는 메소드를 사용하면, 요청에 DataSet 이 하나뿐일 때는 그 이름을,
 * 그 밖의 경우에는 DS_DEFAULT 를 DataSet명으로 사용한다.(inferDataSetName 참고)
 * @see XPlatformResponseImpl
 *
 */
public class XPlatformRequestImpl implements XPlatformRequest {
	
	private HttpServletRequest request;
	/**
	 * Optional; only getHttpCache needs it, and that method fails when it is null.
	 */
	private CacheManager cacheManager;
	/**
	 * Does every row-to-bean and row-to-map conversion; this class only picks the dataset and the
	 * row indexes.
	 */
	private DataSetUtil dataSetUtil;
	
	private HttpServletResponse response;

	public XPlatformRequestImpl(DataSetUtil dataSetUtil, HttpServletRequest request, HttpServletResponse response, CacheManager cacheManager) {
		this.request = request;
		this.response = response;
		this.cacheManager = cacheManager;
		this.dataSetUtil = dataSetUtil;
	}

	/**
	 * Re-reads the attribute on every call, so it must be set before any data method runs. A
	 * missing attribute, or one of another type, fails with a configuration error.
	 */
	private PlatformData getPlatformData() {
		Object platformRequest = request.getAttribute(XPlatformConstant.PLATFORM_REQUEST);
		if (platformRequest != null && platformRequest instanceof PlatformRequest) {
			return ((PlatformRequest) platformRequest).getData();
		} else {
			throw new XPlatformControllerException("configuration problem : platformData not found. make sure to set xPlatformDataInterceptor in HandlerMapping/interceptors.");
		}
	}

	private DataSet getDataSet(String dsName) {
		return getPlatformData().getDataSet(dsName);
	}

	private VariableList getVariableList() {
		return getPlatformData().getVariableList();
	}
	
	//--------------------------------------------------------------------------------
	// General Interface
	//--------------------------------------------------------------------------------
	@Override
	public HttpCache getHttpCache() {
		if (cacheManager == null) {
			throw new XPlatformControllerException("cacheManager is not set");
		}
		// A new wrapper is built on each call, and it carries both the request and the response.
		return new EhCacheBasedHttpCache(new ServletWebRequest(request, response), cacheManager);
	}

	@Override
	public InputStream getInputStream() {
		try {
			return request.getInputStream();
		} catch (IOException e) {
			throw new XPlatformControllerException("error getting inputstresam.", e);
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public List getList(String dsName, Class clazz) {
		// Deleted rows come first, then current rows. With 2 removed and 3 current rows the list
		// holds 5 beans, and indexes 0 and 1 are the deleted ones.
		List list = new ArrayList();
		DataSet dataSet = getDataSet(dsName);
		int removedRowCnt = dataSet.getRemovedRowCount();
		for (int i = 0; i < removedRowCnt; i++) {
			Object bean = dataSetUtil.getDeletedRowAsBean(dataSet, i, clazz);
			list.add(bean);
		}
		int rowCnt = dataSet.getRowCount();
		for (int i = 0; i < rowCnt; i++) {
			Object bean = dataSetUtil.getRowAsBean(dataSet, i, clazz);
			list.add(bean);
		}
		return list;
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public List getListMap(String dsName) {
		// Same ordering as getList, but DataSetUtil's underscored-map methods convert each row
		// into a map.
		List list = new ArrayList();
		DataSet dataSet = getDataSet(dsName);
		int deletedRowCnt = dataSet.getRemovedRowCount();
		for (int i = 0; i < deletedRowCnt; i++) {
			Object bean = dataSetUtil.getDeletedRowAsUnderScoredMap(dataSet, i);
			list.add(bean);
		}
		int rowCnt = dataSet.getRowCount();
		for (int i = 0; i < rowCnt; i++) {
			Object bean = dataSetUtil.getRowAsUnderScoredMap(dataSet, i);
			list.add(bean);
		}
		return list;
	}

	@Override
	public Object getParameter(String paramName) {
		// Reads a request variable by name, not a dataset column.
		return getVariableList().getObject(paramName);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getSingle(String dsName, Class clazz) {
		// Only row 0 is read; any further rows and all removed rows are ignored.
		return dataSetUtil.getRowAsBean(getDataSet(dsName), 0, clazz);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Map getSingleMap(String dsName) {
		return dataSetUtil.getRowAsUnderScoredMap(getDataSet(dsName), 0);
	}
	
	public WebRequest getWebRequest() {
		// Unlike getHttpCache, this wrapper is built without the response.
		return new ServletWebRequest(request);
	}
	public HttpServletRequest getRequest() {
		return request;
	}
	
	@SuppressWarnings({"rawtypes"})
	@Override
	public List getList(Class clazz) {
		// Each name-less call repeats the inference and rewrites the request attribute.
		return getList(inferDataSetName(), clazz);
	}
	/**
	 * Starts from DS_DEFAULT and counts qualifying datasets. Zero datasets keeps DS_DEFAULT,
	 * exactly one gives its name, and two or more give DS_DEFAULT again. For datasets "A" and "B",
	 * the name is "A" after the first pass; after the second the count is 2 and the loop stops
	 * with DS_DEFAULT.
	 */
	private String inferDataSetName() {
		String dataSetName = XPlatformConstant.DEFAULT_DATASET_NAME;
		DataSetList dataSetList = getPlatformData().getDataSetList();
		int foundCount = 0;
		for (int i = 0; i < dataSetList.size(); i++) {
			String dsName = dataSetList.get(i).getName();
			if (qualify(dsName)) {
				foundCount++;
				dataSetName = dsName;
			}
			// Checked inside the loop so the scan stops at the second match instead of reading the
			// whole list.
			if (foundCount > 1){
				dataSetName = XPlatformConstant.DEFAULT_DATASET_NAME; // largger than 1, this is ambiguous
				break;
			}
		}
		// XPlatformResponseImpl 의 inferDataSetName 에서 같은 이름을 쓸 수 있도록 요청 속성에 저장한다.
		request.setAttribute(XPlatformConstant.DEFAULT_DATASET_NAME_ATTRIBUTE, dataSetName);
		return dataSetName;
	}
	/**
	 * Every dataset counts, so the inference reduces to how many datasets the request holds.
	 */
	private boolean qualify(String dataSetName) {
		// 현재는 모든 DataSet 을 대상으로 한다.
		return true;
	}
	
	@SuppressWarnings({"rawtypes"})
	@Override
	public List getListMap() {
		return getListMap(inferDataSetName());
	}

	@SuppressWarnings({"rawtypes"})
	@Override
	public Object getSingle(Class clazz) {
		return getSingle(inferDataSetName(), clazz);
	}
	@SuppressWarnings({"rawtypes"})
	@Override
	public Map getSingleMap() {
		return getSingleMap(inferDataSetName());
	}
	
}
