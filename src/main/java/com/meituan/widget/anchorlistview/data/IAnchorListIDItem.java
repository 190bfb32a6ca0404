package com.meituan.widget.anchorlistview.data;

/**
 * 加入锚点属性的item
 */
public interface IAnchorListIDItem extends IAnchorListItem {

    /**
     * 设置锚点ID，多为指定方向，方向用前缀+position信息标识（在数据初始化时赋值）
     * 比如LA1
     * LA1_2、LA1_3，表示有一层嵌套时指定的二维数据索引
     * @param anchorID 锚点ID
     */
    void setAnchorID(String anchorID);

}
