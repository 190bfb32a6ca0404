/*
 * Reads the flags s and ump from the root object. Each getter reports true only when its flag is
 * true and the API code is exactly the string 10000, so a flag set alongside any other code is
 * ignored.
 */
package com.quavitia.dalritec.plane.model.http;

/**
 * 是否是减免
 *
 */
public class IsReductionResult extends BaseResult {
    private boolean isReduction=false;
    private boolean isUMP=false;

    public IsReductionResult(String result) {
        super(result);
        if (mJsonRootObject != null) {
            isReduction = mJsonRootObject.optBoolean("s");
            isUMP = mJsonRootObject.optBoolean("ump");
        }
    }

    public boolean isReduction() {
        return isReduction&&"10000".equals(getApiCode());
    }
    public boolean isUMP() {
        return isUMP&&"10000".equals(getApiCode());
    }
}
