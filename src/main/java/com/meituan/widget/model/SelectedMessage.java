package com.meituan.widget.model;

/**
 * 选择消息框的数据结构
 */
public class SelectedMessage {
    //dayInfo       日期的文字
    //messageInfo   选择完日期后的消息框文字
    public String dayInfo;
    /**
     * Both fields are public, start as null, and are never checked here.
     */
    public String messageInfo;
}
