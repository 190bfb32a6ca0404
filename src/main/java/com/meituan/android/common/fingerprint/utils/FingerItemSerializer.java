/*
 * Gson serializer for FingerItem that writes only one payload: data when success is true,
 * otherwise reason. The JSON therefore carries no success flag of its own.
 */
package com.meituan.android.common.fingerprint.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.meituan.android.common.fingerprint.info.FingerprintInfo;

import java.lang.reflect.Type;

/**
 * 处理失败时返回的原因
 */
public class FingerItemSerializer<T> implements JsonSerializer<FingerprintInfo.FingerItem<T>> {
    @Override
    public JsonElement serialize(FingerprintInfo.FingerItem<T> src, Type typeOfSrc, JsonSerializationContext context) {
        return src.success ? context.serialize(src.data) : context.serialize(src.reason);
    }
}
