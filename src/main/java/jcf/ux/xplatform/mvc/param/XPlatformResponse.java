package jcf.ux.xplatform.mvc.param;

import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * XPlatform 응답 데이터인 DataSet, VariableList 를 설정하기 위한 Interface 입니다.
 * <br>이 인터페이스는 {@link XPlatformResponseImpl}에서 그 구현을 볼 수 있습니다.
 *
 * <br><pre>
 * 사용시 주의할점은
 *   Map 을 이용한 DataSet 생성시(set(String dsName, Map map), setList(String dsName, List mapList))에는
 *   컬럼의 데이터 타입을 알 수 없으므로 모든 컬럼이 타입 미정으로 만들어지고,
 *   리스트가 비어 있으면 컬럼을 알 수 없으므로 DataSet 이 만들어지지 않습니다.
 * </pre>
 *
 */
public interface XPlatformResponse {

	/*-------------------- core methods -----------------*/
	/**
	 * dsName 의 이름에 해당하는 DataSet 하나만 생성합니다.
	 * DataSet 의 Header 는 list 의 첫 element 의 형식을 이용하여 생성하며, list 가 비었을 경우 mapClass 의 형식을 이용하여 만듭니다.
	 * @param dsName
	 * @param mapList
	 * @param mapClass
	 */
	void setList(String dsName, List mapList, Class mapClass);
	/**
	 * dsName 의 이름에 해당하는 DataSet 하나만 생성합니다. 
	 * 컬럼은 첫 Map 의 key 를 이용하여 만들며, mapList 가 비어 있으면 DataSet 을 만들지 않습니다.
	 * 따라서, 리스트가 비어 있을 수 있는 상황에서는 bean 과 bean 의 Class 를 인자로 받는 메소드를 추천드립니다.
	 * 그 메소드에서는 beanClass 를 통해 리스트가 비어 있어도 DataSet Header 를 만들 수 있습니다.
	 * @param dsName
	 * @param mapList
	 */
	void setList(String dsName, List mapList);
	/**
	 * bean 이 null 가 아닐 때는 dsName 의 이름에 해당하는 DataSet 을 하나 만듭니다.
	 * bean 이 null 일 때는 mapClass 의 형식을 이용하여 빈 DataSet 을 만듭니다.
	 * bean 이 Map 이면 예외가 발생합니다.
	 * @param dsName
	 * @param bean
	 * @param mapClass
	 */
	void set(String dsName, Object bean, Class mapClass);
	/**
	 * dsName 의 이름에 해당하는 DataSet 하나만 생성합니다. 
	 * 컬럼은 map 의 key 를 이용하여 만들며, 컬럼의 데이터 타입은 정해지지 않습니다.
	 * @param dsName
	 * @param map
	 */
	void set(String dsName, Map map);
	
	
	/*-------------------- helper methods -----------------*/
	/**
	 * {@code setList(String dsName, List beanList, Class beanClass);} 과 같음 
	 * <br>설명: DataSet명으로는 추론된 이름(없으면 DS_DEFAULT)을 사용합니다.
	 * @param beanList
	 * @param beanClass
	 */
	void setList(List beanList, Class beanClass);
	/**
	 * {@code setList(String dsName, List mapList)} 와 같음
	 * <br>설명 : DataSet명으로는 추론된 이름(없으면 DS_DEFAULT)을 사용합니다.
	 * @param mapList
	 */
	void setList(List mapList);
	/**
	 * {@code set(String dsName, Object bean, Class beanClass);} 와 같음
	 * <br>설명 : DataSet명으로는 추론된 이름(없으면 DS_DEFAULT)을 사용합니다.
	 * @param bean
	 * @param beanClass
	 */
	void set(Object bean, Class beanClass);
	/**
	 * {@code set(String dsName, Map map);} 와  같음 
	 * <br>설명 : DataSet명으로는 추론된 이름(없으면 DS_DEFAULT)을 사용합니다.
	 * @param map
	 */
	void set(Map map);

	
	/*-------------------- general Interface  -----------------*/
	OutputStream getOutputStream();

	void setVariable(String key, Object value);
}
