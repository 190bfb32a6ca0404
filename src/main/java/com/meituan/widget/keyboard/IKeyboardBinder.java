package com.meituan.widget.keyboard;

import android.widget.EditText;

/**
 * 此接口是使得keyboard与使用者（目前是Activity）解耦的一个桥梁。
 * <p>
 * 目的：活动调用统一的接口，根据参数的不同，使得一个EditText注册到其所绑定的keyboard的属性上面。
 */
public interface IKeyboardBinder {
    /**
     * 使得一个EditText注册进Keyboard的属性，使得EditText可以拥有键盘的部分属性。
     *
     * @param editText
     */
    void registerEditText(EditText editText);

    /**
     * 从绑定的keyboard中取消editText的绑定。
     * 将清除editText的所有属性。
     *
     * @param editText
     */
    void unregisterEditText(EditText editText);
}
