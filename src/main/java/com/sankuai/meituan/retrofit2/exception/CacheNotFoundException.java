package com.sankuai.meituan.retrofit2.exception;

import java.io.FileNotFoundException;

/**
 * <p>
 * Thrown when requested cache data was not found.
 * </p>
 *
 */

public class CacheNotFoundException extends FileNotFoundException {

    /**
     * Subclassing FileNotFoundException lets callers that catch IOException also catch a cache
     * miss.
     */
    private static final long serialVersionUID = 2837077L;

    public CacheNotFoundException() {
    }

    public CacheNotFoundException(String detailMessage) {
        super(detailMessage);
    }
}
