/*
 * Reads "authKey" from a parsed object response, falling back to "" when the key is absent or the
 * root is not an object.
 */
package com.quavitia.dalritec.huoche.bean.client;

public class AuthResult extends BaseQueryResult {

    private String mAuehKey;

    public AuthResult(String json) {
        super(json);
        if (mJsonRootObject != null) {
            mAuehKey = mJsonRootObject.optString("authKey", "");
        } else {
            mAuehKey = "";
        }
    }

    public String getAuthKey() {
        return mAuehKey;
    }
}
