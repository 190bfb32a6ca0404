/*
 * Builds view intents whose data URI has a fixed scheme and authority plus an action path, or
 * starts from an existing URI. The nested Builder pairs a Uri.Builder with an Intent set to
 * ACTION_VIEW and the default category.
 */
package com.quavitia.util;

import android.content.Intent;
import android.net.Uri;

public class UriUtils {

    public static final String URI_SCHEME = "imeituan";
    public static final String URI_AUTHORITY = "www.meituan.com";

    public static final String KEY_ID = "id";

    public static class Builder {

        private Uri.Builder builder;

        private Intent intent;

        public Builder(String action) {
            builder = new Uri.Builder();
            builder.scheme(URI_SCHEME);
            builder.authority(URI_AUTHORITY);
            // appendEncodedPath adds action as given, so it must already be percent-encoded.
            builder.appendEncodedPath(action);
            intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_VIEW);
        }

        public Builder(Uri uri) {
            intent = new Intent();
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setAction(Intent.ACTION_VIEW);
            builder = uri.buildUpon();
        }

        public Intent toIntent() {
            // Sets the current URI on the same Intent each call, so later calls overwrite its
            // data.
            return intent.setData(builder.build());
        }

        public Uri build() {
            return builder.build();
        }

        @Override
        public String toString() {
            return builder.toString();
        }

    }
}
