/*
 * Immutable pair of a HashInfo list and an int; the list is kept by reference and not checked for
 * null.
 */
package com.meituan.android.common.fingerprint.info;

import java.util.List;

public class HashInfoWithNumber {
    public final List<HashInfo> hashInfo;
    public final int number;

    public HashInfoWithNumber (List<HashInfo> hash, int number) {
        this.hashInfo = hash;
        this.number = number;
    }
}
