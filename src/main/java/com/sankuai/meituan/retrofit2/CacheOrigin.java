/*
 * The maker's Retrofit fork (com.sankuai.meituan.retrofit2), the project's own library beside its
 * Request, Response, ResponseBody, RawResponse and cache classes: the members that the tree calls,
 * with the HTTP exchange run by okhttp3 (callfactory.okhttp3).
 */
package com.sankuai.meituan.retrofit2;

/** How a request is cached: the cache key (the URL when empty) and how long an entry lives. */
public final class CacheOrigin {
    /**
     * One day: 24 × 60 × 60 × 1000 = 86,400,000 ms, the default for both times.
     */
    public static final long DEFAULT_EXPIRES_MILLIS_TIME = 24 * 60 * 60 * 1000L;

    /**
     * Null unless the builder set it.
     */
    private final String key;
    private final long expiresMillisTime;
    /**
     * Retrofit.execute sets this from max-age, or to Long.MAX_VALUE when there is none, and leaves
     * expiresMillisTime at the default.
     */
    private final long validMillisTime;

    /**
     * Copies the builder's values, so changing the builder later does not change this origin.
     */
    private CacheOrigin(Builder builder) {
        this.key = builder.key;
        this.expiresMillisTime = builder.expiresMillisTime;
        this.validMillisTime = builder.validMillisTime;
    }

    public String key() {
        return key;
    }

    public long expiresMillisTime() {
        return expiresMillisTime;
    }

    public long validMillisTime() {
        return validMillisTime;
    }

    public static final class Builder {
        private String key;
        private long expiresMillisTime = DEFAULT_EXPIRES_MILLIS_TIME;
        private long validMillisTime = DEFAULT_EXPIRES_MILLIS_TIME;

        public Builder key(String key) {
            this.key = key;
            return this;
        }

        public Builder expiresMillisTime(long millis) {
            this.expiresMillisTime = millis;
            return this;
        }

        public Builder validMillisTime(long millis) {
            this.validMillisTime = millis;
            return this;
        }

        /**
         * Each call makes a new origin with final fields, so one builder can make several.
         */
        public CacheOrigin build() {
            return new CacheOrigin(this);
        }
    }
}
