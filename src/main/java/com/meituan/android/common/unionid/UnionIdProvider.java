/*
 * Lets other apps or processes read and write a single stored union id through content URIs built
 * from a package name. A query on the "/query" path returns a one-column cursor read from
 * UnionIdSharedPref. An update on the "/save" path writes the "unionid" value back to it. onCreate
 * must register both paths on the shared static matcher before either call can match, and any
 * other URI makes query and update throw IllegalArgumentException, while insert, delete and
 * getType do nothing.
 */
package com.meituan.android.common.unionid;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

public class UnionIdProvider extends ContentProvider {
    public final static int TYPE_QUERY_UNIONID = 0x00;
    public final static int TYPE_SAVE_UNIONID = 0x01;

    public final static String AUTHORITY = ".UnionIdProvider";
    public final static String SCHEME = "content://";
    private final String TAG_LOG = UnionIdProvider.class.getSimpleName();
    private final static UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private String mThisPackageName = null;
    private Context mContext = null;

    public final static Uri getUri(String packageName, int type) {
        String param = "";
        switch (type) {
            case TYPE_QUERY_UNIONID:
                param = "/query";
                break;
            case TYPE_SAVE_UNIONID:
                param = "/save";
                break;
            default:
                break;
        }
        return Uri.parse(SCHEME + packageName + AUTHORITY + param);
    }

    @Override
    public boolean onCreate() {
        // Keeps the application context so the preference lookups in query and update are not tied
        // to a shorter-lived context.
        mContext = getContext().getApplicationContext();
        mThisPackageName = getContext().getPackageName();
        // The matcher is static, so these registrations are shared by every instance; the
        // authority is this package's name plus AUTHORITY, the same form getUri builds.
        mUriMatcher.addURI(mThisPackageName + AUTHORITY, "query", TYPE_QUERY_UNIONID);
        mUriMatcher.addURI(mThisPackageName + AUTHORITY, "save", TYPE_SAVE_UNIONID);
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (mUriMatcher.match(uri)) {
            case TYPE_QUERY_UNIONID:
                // A missing or empty id, or any failure while reading it, gives the caller a null
                // cursor rather than an exception.
                try {
                    String unionId = UnionIdSharedPref.getInstance(mContext).getUnionId();
                    if (!TextUtils.isEmpty(unionId)) {
                        cursor = createCursor(unionId);
                    }
                } catch (Exception e) {
                    Log.e(TAG_LOG, "query is error:" + e.getMessage(), e);
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Stays 0 unless a non-empty id was stored, so callers get 1 only on a successful save.
        int return_code = 0;
        switch (mUriMatcher.match(uri)) {
            case TYPE_SAVE_UNIONID:
                // The value must sit under the key "unionid", the same column name createCursor
                // uses for reads.
                String unionId = values.getAsString("unionid");
                if (!TextUtils.isEmpty(unionId)) {
                    try {
                        UnionIdSharedPref.getInstance(mContext).setUnionId(unionId);
                        return_code = 1;
                    } catch (Exception e) {
                        Log.e(TAG_LOG, "update is error" + e.getMessage(), e);
                    }
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return return_code;
    }

    /**
     * Wraps the id in an in-memory cursor with one row and one column named "unionid".
     */
    private Cursor createCursor(String uuid) {
        String[] table = new String[]{"unionid"};
        MatrixCursor cursor = new MatrixCursor(table);
        cursor.addRow(new Object[]{uuid});
        return cursor;
    }
}
