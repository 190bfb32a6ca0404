/*
 * Holds log text in a StringBuilder capped at 4096 characters. insert and append refuse any write
 * that would take the length past the cap, return false and leave the buffer as it was.
 */
package com.sankuai.meituan.retrofit2;

class LogStringBuffer {
    private static final int maxCacheLength = 4 * 1024;
    private StringBuilder stringBuilder = new StringBuilder();

    boolean insert(int index, CharSequence str) {
        boolean result = true;
        long length = stringBuilder.length();
        // With 4000 characters held, a 100-character write gives 4100 > 4096 and is refused. An
        // empty write succeeds even at exactly 4096.
        if (length > maxCacheLength || length + str.length() > maxCacheLength) {
            result = false;
        } else {
            stringBuilder.insert(index, str);
            result = true;
        }
        return result;
    }

    boolean append(String str) {
        boolean result = true;
        long length = stringBuilder.length();
        if (length > maxCacheLength || length + str.length() > maxCacheLength) {
            result = false;
        } else {
            stringBuilder.append(str);
            result = true;
        }
        return result;
    }

    long length() {
        return stringBuilder.length();
    }

    /**
     * No cap check here: this can truncate or pad the buffer directly.
     */
    void setLength(int length) {
        stringBuilder.setLength(length);
    }

    @Override
    public String toString() {
        return stringBuilder.toString();
    }
}
