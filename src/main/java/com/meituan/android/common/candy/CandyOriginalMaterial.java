/*
 * Exposes each part of a request through its own getter, so the signer can read requests from any
 * HTTP client through one adapter that implements this.
 */
package com.meituan.android.common.candy;

import java.net.URI;
import java.util.Map;

/** The parts of an outgoing request that CandyPreprocessor signs. */
public interface CandyOriginalMaterial {
    String getSignatureKey();

    URI getOriginalUri();

    String getUserAgent();

    String getScheme();

    byte[] getPostContent();

    String getHttpMethod();

    String getUser();

    String getPass();

    int getPort();

    String getHost();

    String getPath();

    Map<String, String> getOriginalHeaders();

    String getContentType();
}
