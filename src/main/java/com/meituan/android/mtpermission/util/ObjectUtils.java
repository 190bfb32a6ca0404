/*
 * Null-or-empty test: whitespace-only strings, empty maps, empty lists and zero-length object
 * arrays count as empty. Any other non-null object, including other collections and primitive
 * arrays, counts as non-empty.
 */
package com.meituan.android.mtpermission.util;

import java.util.List;
import java.util.Map;

public class ObjectUtils {

    public static boolean isEmpty(Object s) {
        if (s == null) {
            return true;
        } else if ((s instanceof String) && (((String) s).trim().length() == 0)) {
            return true;
        } else if (s instanceof Map) {
            return ((Map<?, ?>) s).isEmpty();
        } else if (s instanceof List) {
            return ((List<?>) s).isEmpty();
        } else if (s instanceof Object[]) {
            return (((Object[]) s).length == 0);
        }
        return false;
    }

}
