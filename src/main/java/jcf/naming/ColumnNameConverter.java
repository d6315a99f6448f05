package jcf.naming;

/**
 * DataSet 컬럼명과 자바 쪽 이름(빈 속성명, Map 키) 사이의 변환.
 */
public interface ColumnNameConverter {
    /** 컬럼명을 자바 쪽 이름으로 바꾼다. */
    String encode(String name);

    /** 자바 쪽 이름을 컬럼명으로 되돌린다. */
    String decode(String name);
}
