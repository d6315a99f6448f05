package jcf.naming;

/**
 * 대소문자를 가리지 않고 맞출 수 있도록 소문자로 바꾼다.
 */
public class LowerCaseColumnNameConverter implements ColumnNameConverter {
    public String encode(String name) {
        return name.toLowerCase();
    }

    public String decode(String name) {
        return name;
    }
}
