/*
 * Turns one row of an XPlatform DataSet into a LinkedHashMap or a bean. Three MapPopulator
 * instances decide which values are read: current values, saved values or removed values. Three
 * ColumnNameConverter instances decide how column names become keys. Each public method simply
 * pairs one populator with one converter, and the "IgnoreCase" bean methods use the lower-case
 * converter. The converters are static and shared by all instances, while the populators and their
 * BeanWrapperPostProcessor belong to each instance.
 */
package jcf.ux.xplatform.mvc.param;

import com.tobesoft.xplatform.data.DataSet;

import java.util.Map;

import jcf.naming.ColumnNameConverter;
import jcf.naming.DefaultColumnNameConverter;
import jcf.naming.LowerCaseColumnNameConverter;
import jcf.naming.UnderScoreColumnNameConverter;

/**
 * {@link DataSet}을 {@link java.util.Map} 인터페이스로 변경
 */
public class DataSetUtil {
    private static final ColumnNameConverter defaultConverter = new DefaultColumnNameConverter();
    private static final ColumnNameConverter lowerCaseConverter = new LowerCaseColumnNameConverter();
    private static final ColumnNameConverter underscoreConverter = new UnderScoreColumnNameConverter();

    /**
     * The same processor goes to all three populators, so it affects every bean conversion made by
     * this instance; passing null replaces the no-op default and makes later bean conversions
     * throw NullPointerException.
     */
    public void setBeanWrapperPostProcessor(
        BeanWrapperPostProcessor beanWrapperPostProcessor) {
        defaultPopulator.setBeanWrapperPostProcessor(beanWrapperPostProcessor);
        originalValuePopulator.setBeanWrapperPostProcessor(beanWrapperPostProcessor);
        deletedValuePopulator.setBeanWrapperPostProcessor(beanWrapperPostProcessor);
    }

    /**
     * Reads current cell values and then adds a "rowStatus" entry; because it is put after the
     * columns, it overwrites any column whose encoded name is also "rowStatus".
     */
    private MapPopulator defaultPopulator = new MapPopulator() {
        public Object getValue(DataSet dataSet, int row, int column) {
            return dataSet.getObject(row, column);
        }

        public void postProcess(DataSet dataSet, int row, Map map) {
            String rowStatus = convert(dataSet.getRowType(row));

            map.put("rowStatus", rowStatus);
        }

        // Maps 1 to INSERT, 2 to UPDATE and 3 to DELETE, while 0 and any other value (for example
        // 7) give "UNKNOWN".
        private String convert(int rowType) {
            final String strRowType;
            switch (rowType) {
                case 0:
                    strRowType = "UNKNOWN";
                    break;
                case 1:
                    strRowType = "INSERT";
                    break;
                case 2:
                    strRowType = "UPDATE";
                    break;
                case 3:
                    strRowType = "DELETE";
                    break;
                default:
                    strRowType = "UNKNOWN";
                    break;
            }
            return strRowType;
        }
    };

    /**
     * Reads saved values and adds no "rowStatus" entry, so these maps hold only the column
     * entries.
     */
    private MapPopulator originalValuePopulator = new MapPopulator() {
        public Object getValue(DataSet dataSet, int row, int column) {
            return dataSet.getSavedData(row, column);
        }

        public void postProcess(DataSet dataSet, int row, Map map) {
            // do nothing
        }

    };

    /**
     * Reads removed values and always sets "rowStatus" to "DELETE" without consulting the row
     * type.
     */
    private MapPopulator deletedValuePopulator = new MapPopulator() {
        public Object getValue(DataSet dataSet, int row, int column) {
            return dataSet.getRemovedData(row, column);
        }

        public void postProcess(DataSet dataSet, int row, Map map) {
            map.put("rowStatus", "DELETE");
        }

    };

    /**
     * Keys are column names passed through the default converter, followed by the "rowStatus"
     * entry.
     */
    public Map getRowAsMap(DataSet dataSet, int row) {
        return
            defaultPopulator.getRowAsMap(dataSet, row, defaultConverter);
    }

    public Map getRowAsLowerCaseMap(DataSet dataSet, int row) {
        return
            defaultPopulator.getRowAsMap(dataSet, row, lowerCaseConverter);
    }

    public Map getRowAsUnderScoredMap(DataSet dataSet, int row) {
        return
            defaultPopulator.getRowAsMap(dataSet, row, underscoreConverter);
    }

    public Map getOriginalRowAsMap(DataSet dataSet, int row) {
        return
            originalValuePopulator.getRowAsMap(dataSet, row, defaultConverter);
    }

    public Map getOriginalRowAsLowerCaseMap(DataSet dataSet, int row) {
        return
            originalValuePopulator.getRowAsMap(dataSet, row, lowerCaseConverter);
    }

    public Map getOriginalRowAsUnderScoredMap(DataSet dataSet, int row) {
        return
            originalValuePopulator.getRowAsMap(dataSet, row, underscoreConverter);
    }

    public Map getDeletedRowAsMap(DataSet dataSet, int row) {
        return
            deletedValuePopulator.getRowAsMap(dataSet, row, defaultConverter);
    }

    public Map getDeletedRowAsLowerCaseMap(DataSet dataSet, int row) {
        return
            deletedValuePopulator.getRowAsMap(dataSet, row, lowerCaseConverter);
    }

    public Map getDeletedRowAsUnderScoredMap(DataSet dataSet, int row) {
        return
            deletedValuePopulator.getRowAsMap(dataSet, row, underscoreConverter);
    }

    /**
     * Each call creates a new instance of clazz, which needs an accessible no-arg constructor or
     * DataConversionException is thrown.
     */
    public Object getRowAsBean(DataSet dataSet, int row, Class clazz) {
        return
            defaultPopulator.getRowAsBean(dataSet, row, clazz, defaultConverter);
    }

    /**
     * The lower-case converter encodes both the column names and the bean property names, so a
     * column and a property match when their encoded forms are equal.
     */
    public Object getRowAsBeanIgnoreCase(DataSet dataSet, int row, Class clazz) {
        return
            defaultPopulator.getRowAsBean(dataSet, row, clazz, lowerCaseConverter);
    }

    public Object getOriginalRowAsBean(DataSet dataSet, int row, Class clazz) {
        return
            originalValuePopulator.getRowAsBean(dataSet, row, clazz, defaultConverter);
    }

    public Object getOriginalRowAsBeanIgnoreCase(DataSet dataSet, int row, Class clazz) {
        return
            originalValuePopulator.getRowAsBean(dataSet, row, clazz, lowerCaseConverter);
    }

    public Object getDeletedRowAsBean(DataSet dataSet, int row, Class clazz) {
        return
            deletedValuePopulator.getRowAsBean(dataSet, row, clazz, defaultConverter);
    }

    public Object getDeletedRowAsBeanIgnoreCase(DataSet dataSet, int row, Class clazz) {
        return
            deletedValuePopulator.getRowAsBean(dataSet, row, clazz, lowerCaseConverter);
    }
}
