package com.meituan.android.example;

public final class R {}
