package com.meituan.widget.anchorlistview.data;

/**
 * tab数据，仅包括一些tab的基本信息，需要展示的tab样式的信息，此处只需要2个基本信息
 */
public interface IAnchorTabData {

    /**
     * 获取tab的ID
     * @return 对应的ID字符串
     */
    String getTabID();

    /**
     * 获取tab要显示的title
     * @return 显示文案
     */
    String getTitle();

}
