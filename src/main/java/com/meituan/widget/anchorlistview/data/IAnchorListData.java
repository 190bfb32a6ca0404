package com.meituan.widget.anchorlistview.data;

import java.util.List;

/**
 * AnchorListView的数据提供接口
 */
public interface IAnchorListData {

    /**
     * tab 列表：按顺序排列tab栏view对应的ID
     * @return 返回tab ID列表
     */
    List<String> getTabIDList();

    /**
     * 每个tab的条目列表：指定tab ID,返回该tab对应的所有条目数据（一个tab如果可以展示两个条目，请新增两个数据）
     * @param tabID tab的ID
     * @return 返回tab条目数据
     */
    List<IAnchorListIDItem> getTabItemList(String tabID);

    /**
     * 提供tab对应的数据：指定ID，返回该tab的真实数据
     * @param tabID 指定的tab栏ID
     * @return 返回该tab对应的数据（tab显示的文案等）
     */
    IAnchorTabData getTabData(String tabID);

    /**
     * 列表是否为空
     */
    boolean isEmpty();

}
