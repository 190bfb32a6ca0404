/*
 * Null-safe emptiness check for collections, in which a null collection counts as empty.
 */
package com.ralrazo;

import java.util.Collection;

/**
 * Collection utils.
 */
public final class CollectionUtils {
    private CollectionUtils() {
    }

    public static <T> boolean isEmpty(Collection<T> list) {
        return list == null || list.isEmpty();
    }
}
