/*
 * Bounds check for offset and count arguments; one OR tests both signs. Example: size 10, offset
 * 4, count 7 throws because only 6 bytes remain.
 */
package com.meituan.android.diskcache;

final class Util {
    private Util() {
    }

    static void checkOffsetAndCount(long arrayLength, long offset, long count) {
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException(
                    String.format("size=%s offset=%s byteCount=%s", arrayLength, offset, count));
        }
    }
}
