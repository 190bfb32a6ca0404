package com.meituan.android.diskcache;

public final class R {}
