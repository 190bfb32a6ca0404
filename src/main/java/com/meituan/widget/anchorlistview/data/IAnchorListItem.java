package com.meituan.widget.anchorlistview.data;

/**
 * 列表条目（目前是tab、2类item、loading）
 */
public interface IAnchorListItem {

    /**
     * item类（viewType）型用int分支无法判断，不如将类型和处理直接放到item里
     * 一个数据的可能数据type(泛指某种样式)
     * @return 数据的viewType
     */
    public int getViewType();

    /**
     * 判断是否是参照的tab
     * @param tabID 指定的tab栏ID
     * @return 若数据是tab，判断是否为参照的tabID
     */
    public boolean isAnchor(String tabID);

}
