/*
 * encode turns camelCase property names into upper-case underscored column names, and decode turns
 * such names back into camelCase.
 */
package jcf.naming;

/**
 * camelCase 와 UNDER_SCORE 사이의 변환. (userId &lt;-&gt; USER_ID)
 */
public class UnderScoreColumnNameConverter implements ColumnNameConverter {
    public String encode(String name) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // An underscore goes only before a capital that follows a non-capital, so userId gives
            // USER_ID and userURL gives USER_URL.
            if (i > 0 && Character.isUpperCase(c) && !Character.isUpperCase(name.charAt(i - 1))) {
                sb.append('_');
            }
            sb.append(Character.toUpperCase(c));
        }
        return sb.toString();
    }

    public String decode(String name) {
        StringBuffer sb = new StringBuffer();
        boolean upper = false;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '_') {
                // A leading underscore sets no capital, so _ID decodes to id, while USER_ID
                // decodes to userId.
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
                upper = false;
            }
        }
        return sb.toString();
    }
}
