/*
 * Null-or-empty check for strings; a blank string such as " " does not count as empty.
 */
package cn.t.util.common;

public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

}
