package com.sankuai.meituan.retrofit2.cache;

public final class R {
}
