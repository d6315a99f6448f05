/*
 * Template that copies one DataSet row into a LinkedHashMap keyed by converted column names, and
 * from that map into a bean. Subclasses supply getValue for each cell and postProcess for each
 * row. getRowAsBean builds the map, wraps the bean in a BeanWrapper, runs the
 * BeanWrapperPostProcessor, then sets each bean property whose encoded name is a key in the map.
 */
package jcf.ux.xplatform.mvc.param;

import com.tobesoft.xplatform.data.DataSet;

import java.beans.PropertyDescriptor;
import java.util.LinkedHashMap;
import java.util.Map;

import jcf.naming.ColumnNameConverter;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;

abstract public class MapPopulator {

    private BeanWrapperPostProcessor beanWrapperPostProcessor = new BeanWrapperPostProcessorAdapter();

    public void setBeanWrapperPostProcessor(BeanWrapperPostProcessor beanWrapperPostProcessor) {
        this.beanWrapperPostProcessor = beanWrapperPostProcessor;
    }

    public Map getRowAsMap(DataSet dataSet, int row, ColumnNameConverter converter) {
        Map map = new LinkedHashMap();
        // A null DataSet yields an empty map and postProcess is skipped; otherwise the map keeps
        // column order.
        if (dataSet != null) {
            int columnCount = dataSet.getColumnCount();
            for (int column = 0; column < columnCount; column++) {
                this.fillMap(dataSet, row, map, column, converter);
            }

            this.postProcess(dataSet, row, map);
        }

        return map;
    }

    protected abstract void postProcess(DataSet dataSet, int row, Map map);

    public Object getRowAsBean(DataSet dataSet, int row, Object bean, ColumnNameConverter converter) {
        Map map = this.getRowAsMap(dataSet, row, converter);

        BeanWrapper bw = PropertyAccessorFactory.forBeanPropertyAccess(bean);

        PropertyDescriptor[] pds = bw.getPropertyDescriptors();
        // Runs before any property is set, so it can adjust the wrapper that performs the value
        // conversions.
        this.beanWrapperPostProcessor.postProcess(bw);

        for (int i = 0; i < pds.length; i++) {
            PropertyDescriptor pd = pds[i];
            //우선 Bean정의에 클래스 필드위주로 검색을 한다.
            //즉, Bean의 필드중에 Map에 있는것 찾는다.
            //[!] Map에 있는 키중에 빈에 없는 것을 검색하지는 않는다.
            if (!pd.getDisplayName().equals("class")) {
                String name = pd.getName();
                // The property name goes through the same converter used for column names, so both
                // sides are compared in encoded form.
                String key = converter.encode(name);
                if (map.containsKey(key)) {
                    // Map keys with no matching property are ignored, and a value the wrapper
                    // cannot convert makes Spring throw.
                    bw.setPropertyValue(name, map.get(key));
                }
            }
        }
        return bean;
    }

    public Object getRowAsBean(DataSet dataSet, int row, Class clazz, ColumnNameConverter converter) {
        return this.getRowAsBean(dataSet, row, createNewInstance(clazz), converter);
    }

    protected void fillMap(DataSet dataSet, int row, Map map, int column, ColumnNameConverter converter) {
        String columnId = dataSet.getColumn(column).getName();
        // If two columns encode to the same key, the later column's value replaces the earlier
        // one.
        map.put(converter.encode(columnId), this.getValue(dataSet, row, column));
    }

    private static Object createNewInstance(Class clazz) {
        try {
            // Instantiation failures are wrapped in the unchecked DataConversionException.
            return clazz.newInstance();
        } catch (InstantiationException e) {
            throw new DataConversionException(e);
        } catch (IllegalAccessException e) {
            throw new DataConversionException(e);
        }
    }

    protected abstract Object getValue(DataSet dataSet, int row, int column);
}
