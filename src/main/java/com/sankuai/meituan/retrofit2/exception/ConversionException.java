package com.sankuai.meituan.retrofit2.exception;

/**
 * <p>
 * Exception thrown when data conversion to a certain object type fails.
 * </p>
 */
public final class ConversionException extends RuntimeException {

    /**
     * Unchecked, so conversion code need not declare it; the original failure travels as the
     * cause.
     */
    public ConversionException(String message, Throwable t) {
        super(message, t);
    }
}
