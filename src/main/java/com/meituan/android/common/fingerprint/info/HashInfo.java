/*
 * Immutable name/hash pair. Null arguments become empty strings, so neither field is ever null.
 */
package com.meituan.android.common.fingerprint.info;

/** The hash of one image that the app ships (its name and its hash). */
public class HashInfo {
    public final String name;
    public final String hash;

    public HashInfo(String name, String hash) {
        this.name = (name == null) ? "" : name;
        this.hash = (hash == null) ? "" : hash;
    }
}
