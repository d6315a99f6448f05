/*
 * Collects the datasets and variables a controller returns to an XPlatform client and exposes them
 * through getModelMap. Beans give typed columns: from the first element's bean properties when the
 * list has data, or from the given class's fields when the list is empty or the bean is null. Maps
 * give untyped columns, with names decoded from their keys by the underscore converter. Name-less
 * setters reuse the dataset name XPlatformRequestImpl stored in the request, falling back to
 * DS_DEFAULT. Taking the raw output stream is flagged in a request attribute.
 */
package jcf.ux.xplatform.mvc.param;

import com.tobesoft.xplatform.data.DataSet;
import com.tobesoft.xplatform.data.DataSetList;
import com.tobesoft.xplatform.data.VariableList;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jcf.naming.ColumnNameConverter;
import jcf.naming.UnderScoreColumnNameConverter;
import jcf.ux.xplatform.XPlatformConstant;
import jcf.ux.xplatform.mvc.XPlatformControllerException;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * {@linkplain XPlatformResponse} 구현.
 * <br>'Infer DataSetName'기능이 지원되어 DataSet명 없이 호출하는 메소드를 사용하면, XPlatformRequestImpl 에서 추론한 이름을,
 * 그 이름이 없으면 DS_DEFAULT 를 DataSet명으로 사용한다.(inferDataSetName 참고)
 * @see XPlatformRequestImpl
 *
 */
public class XPlatformResponseImpl implements XPlatformResponse {

	/**
	 * Decodes map keys into dataset column names; one converter instance serves every response.
	 */
	private final static ColumnNameConverter underScoreConverter = new UnderScoreColumnNameConverter();

	private HttpServletRequest request;
	private HttpServletResponse response;
	/**
	 * Accumulates every dataset built here, in call order. The datasets only leave this object
	 * through getModelMap.
	 */
	private DataSetList dataSetList;
	private VariableList variableList;

	public XPlatformResponseImpl(HttpServletRequest request, HttpServletResponse response) {
		dataSetList = new DataSetList();
		variableList = new VariableList();
		this.request = request;
		this.response = response;
	}

	@Override
	public void set(String dsName, Map map) {
		// A single map is handled as a one-row list, so it gets the same untyped columns.
		setList(dsName, Collections.singletonList(map));
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setList(String dsName, List mapList) { // (String dsName, List<Map<String, ?>> mapList)
		// 주의: 리스트가 비어 있으면 컬럼을 알 수 없으므로 DataSet 을 만들지 않는다.
		if (mapList.size() == 0) {
			// Returns without adding anything, so no dataset of that name is produced at all. The
			// bean variant differs: it still adds a header-only dataset.
			return ;
		} 
		DataSet dataSet = new DataSet(dsName);
		// 컬럼명 결정
		Iterator columnIterator = ((Map)mapList.get(0)).entrySet().iterator();
		while (columnIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) columnIterator.next();
			dataSet.addColumn(underScoreConverter.decode((String) entry.getKey()), 0); // 타입 미정(UNDEFINED)
		}
		// 데이터초기화
		for (int rowIndex = 0; rowIndex < mapList.size(); rowIndex++) {
			Map row = (Map)mapList.get(rowIndex);
			dataSet.newRow();
			Iterator entryIterator = row.entrySet().iterator();
			while (entryIterator.hasNext()) {
				Map.Entry entry = (Map.Entry) entryIterator.next();
				dataSet.set(rowIndex, underScoreConverter.decode((String) entry.getKey()), entry.getValue());
			}
		}
		dataSetList.add(dataSet);
	}


	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public void set(String dsName, Object bean, Class dtoClass) {
		// A null bean still yields a dataset, with columns from dtoClass and no rows.
		if (bean == null) {
			DataSet dataSet = new DataSet(dsName);
			buildDataSetHeaderByReflection(dtoClass, dataSet);			
			dataSetList.add(dataSet);
		} else {
			// Maps are refused here because they carry no property types; set(String, Map) handles
			// them.
			if (bean instanceof Map) {
				throw new XPlatformControllerException("Invalid argument type (" + bean.getClass() + "). use addList(..) instead.");
			} else {
				setList(dsName, Collections.singletonList(bean), dtoClass);
			}	
		}
	}

	/**
	 * The column name is the descriptor's display name, which for introspected properties defaults
	 * to the property name.
	 */
	private static void buildDataSetHeader(DataSet dataSet, PropertyDescriptor[] pds) {
		for (int i = 0; i < pds.length; i++) {
			final PropertyDescriptor pd = pds[i];
			final String displayName = pd.getDisplayName();
			if (isNotForColumn(displayName)) {
				continue;
			}
			dataSet.addColumn(pd.getDisplayName(), translateDataType(pd.getPropertyType()));
		}

	}
	/**
	 * Used for property names and field names alike, so "class" and "rowStatus" are skipped on
	 * every path.
	 */
	private static boolean isNotForColumn(final String displayName) {
		return displayName.equals("class") || displayName.equals("rowStatus");
	}
	// 자바 타입을 XPlatform DataSet 컬럼 타입 코드로 변환한다.
	private static int translateDataType(final Class propertyType) {
		// Wrapper and primitive forms map to the same code; for example, int and Integer both give
		// 3. Only the exact classes listed match, so a subclass of Date or any other type falls to
		// 0.
		final int dataType;
		if (String.class.equals(propertyType)) {
			dataType = 2; // STRING
		} else if (Integer.class.equals(propertyType) || int.class.equals(propertyType)) {
			dataType = 3; // INT
		} else if (Boolean.class.equals(propertyType) || boolean.class.equals(propertyType)) {
			dataType = 4; // BOOLEAN
		} else if (Long.class.equals(propertyType) || long.class.equals(propertyType)) {
			dataType = 5; // LONG
		} else if (Float.class.equals(propertyType) || float.class.equals(propertyType)) {
			dataType = 6; // FLOAT
		} else if (Double.class.equals(propertyType) || double.class.equals(propertyType)) {
			dataType = 7; // DOUBLE
		} else if (BigDecimal.class.equals(propertyType)) {
			dataType = 8; // DECIMAL
		} else if ((byte[].class).equals(propertyType)) {
			dataType = 12; // BLOB
		} else if (Date.class.equals(propertyType)) {
			dataType = 11; // DATETIME
		} else {
			dataType = 0; // UNDEFINED
		}
		return dataType;
	}
	@SuppressWarnings("rawtypes")
	@Override
	public void setList(String dsName, List beanList, Class dtoClass) {
		DataSet dataSet = new DataSet(dsName);
		// With an empty list there is no instance to introspect, so columns come from dtoClass's
		// fields. The dataset is still added, with zero rows.
		if (beanList.size() == 0) {
			buildDataSetHeaderByReflection(dtoClass, dataSet);			
		} else {
			Object beanCandidate = beanList.iterator().next();
			// Only the first element is checked against dtoClass. Its descriptor array is then
			// reused for every later element.
			if (dtoClass.isAssignableFrom(beanCandidate.getClass())) {
					BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(beanCandidate);
					PropertyDescriptor[] pds = bw.getPropertyDescriptors();
					buildDataSetHeader(dataSet, pds);
					Iterator beanIterator = beanList.iterator();
					int rowIndex = 0;
					while (beanIterator.hasNext()) {
						Object bean = beanIterator.next();
						// Each bean gets a fresh wrapper, but the descriptors from the first bean
						// decide which properties are read.
						bw = PropertyAccessorFactory.forBeanPropertyAccess(bean);
						dataSet.newRow();
						for (int i = 0; i < pds.length; i++) {
							PropertyDescriptor pd = pds[i];
							if (isNotForColumn(pd.getDisplayName())) {
								continue;
							}
							// The value is read by pd.getName while the column uses the display
							// name; the two match while display names keep their default.
							dataSet.set(rowIndex, pd.getDisplayName(), bw.getPropertyValue(pd.getName()));
						}
						rowIndex++;
					}
			} else {
				throw new XPlatformControllerException("리스트에 담긴 요소의 타입("+ClassUtils.getShortName(beanCandidate.getClass())+")이 예상한 빈 타입("+ClassUtils.getShortName(dtoClass)+")과 맞지 않습니다.");
			}
				
		}
		dataSetList.add(dataSet);
	}

	@SuppressWarnings("rawtypes")
	private void buildDataSetHeaderByReflection(Class dtoClass, DataSet dataSet) {
		// doWithFields walks the class and its superclasses, static fields included. Columns
		// therefore follow field declarations rather than getters.
		ReflectionUtils.doWithFields(dtoClass, new ReflectionUtils.FieldCallback() {
			@Override
			public void doWith(Field field) throws IllegalArgumentException, IllegalAccessException {
				if (isNotForColumn(field.getName())) {
					return ;
				}
				dataSet.addColumn(field.getName(), translateDataType(field.getType()));
			}
		});
	}

	
	@Override
	public OutputStream getOutputStream() {
		try {
			// The flag is set only after the stream is obtained, so a failure leaves the attribute
			// unset.
			ServletOutputStream out = response.getOutputStream();
			// OutputStream 을 직접 사용했음을 요청 속성에 표시한다.
			request.setAttribute(XPlatformConstant.OUTPUTSTREAM_IS_DIRTY, "true");
			return out;
		} catch (IOException e) {
			throw new XPlatformControllerException("error getting outputstream" , e);
		}
	}

	@Override
	public void setVariable(String variableName, Object value) {
		// Variables are kept apart from datasets and exposed beside them by getModelMap.
		variableList.add(variableName, value);
	}


	//--------------------------------------------------------------------------------
	// Internal Interface
	//--------------------------------------------------------------------------------
	public Map getModelMap() {
		// Puts the live collections, not copies, under fixed keys, so setter calls made after this
		// still change what the map exposes.
		Map map = new HashMap(2);
		map.put("dataSetList", dataSetList);
		map.put("variableList", variableList);
		return map;
	}
	
	public HttpServletResponse getResponse() {
		return response;
	}

	@SuppressWarnings({"rawtypes"})
	@Override
	public void set(Object bean, Class beanClass) {
		set(inferDataSetName(), bean, beanClass);
	}

	@SuppressWarnings({"rawtypes"})
	@Override
	public void set(Map map) {
		set(inferDataSetName(), map);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setList(List beanList, Class beanClass) {
		setList(inferDataSetName(), beanList, beanClass);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void setList(List mapList) {
		setList(inferDataSetName(), mapList);
	}

	private String inferDataSetName() {
		// XPlatformRequestImpl#inferDataSetName 에서 저장한 이름을 사용하고, 없으면 DS_DEFAULT 를 사용한다.
		String dataSetName = (String)request.getAttribute(XPlatformConstant.DEFAULT_DATASET_NAME_ATTRIBUTE);
		// Null when the request side has not inferred a name during this request.
		if (dataSetName == null) {
			dataSetName = XPlatformConstant.DEFAULT_DATASET_NAME;
		}
		return dataSetName;
	}

}
