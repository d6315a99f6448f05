/*
 * Passes names through unchanged both ways, so columns and properties must match exactly.
 */
package jcf.naming;

/**
 * 이름을 그대로 쓴다.
 */
public class DefaultColumnNameConverter implements ColumnNameConverter {
    public String encode(String name) {
        return name;
    }

    public String decode(String name) {
        return name;
    }
}
