package com.meituan.widget.anchorlistview.data;

/**
 * 有首条目位置的tab条目
 */
public interface IAnchorPositionTabData extends IAnchorTabData {

    /**
     * 返回首条目位置，需要用在根据tab索引找到条目索引并处理吸顶偏移的场景
     * @return 首条目位置
     */
    int getFirstPosition();

}
