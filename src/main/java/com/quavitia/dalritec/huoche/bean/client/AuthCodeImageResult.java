/*
 * Wraps a response and exposes its "securitycodeimage" value through an AuthCodeImagepath, which
 * is created empty and filled only when the base class parsed an object root.
 */
package com.quavitia.dalritec.huoche.bean.client;

import com.quavitia.dalritec.huoche.bean.AuthCodeImagepath;

public class AuthCodeImageResult extends BaseQueryResult {

    private AuthCodeImagepath mAuthCodeImagepath;

    public AuthCodeImageResult(String json) {
        super(json);
        mAuthCodeImagepath = new AuthCodeImagepath();
        resolveAuthCodeImage();
    }

    public AuthCodeImagepath getAuthCodeImage() {
        return mAuthCodeImagepath;
    }

    private void resolveAuthCodeImage() {
        if (mJsonRootObject != null) {
            mAuthCodeImagepath.setImage(mJsonRootObject.optString("securitycodeimage", ""));
        }
    }
}
