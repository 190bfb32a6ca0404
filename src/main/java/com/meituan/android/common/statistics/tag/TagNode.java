/*
 * Holds one page's entry in the tag stack: its name, a concurrent map from pvId to tag values, and
 * a link to the node pushed before it.
 */
package com.meituan.android.common.statistics.tag;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TagManager使用的节点，维护从根至当前节点的链;
 */
public class TagNode {
    private String pageName;// 页面名称
    /**
     * A concurrent map rejects null keys or values with an exception.
     */
    private Map<String, Map<String, Object>> dataNode;// (Para_name, values)，存储该页面的Tag数据
    private TagNode previousNode;// 指向上一个节点

    public TagNode(String pageName, TagNode previousNode) {
        this.pageName = pageName;
        this.dataNode = new ConcurrentHashMap<>();
        this.previousNode = previousNode;
    }

    /**
     * This constructor builds a root node; previousNode stays null, which ends the backward chain.
     */
    public TagNode(String pageName) {
        this.pageName = pageName;
        this.dataNode = new ConcurrentHashMap<>();
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    /**
     * @return get Tag values
     */
    public Map<String, Map<String, Object>> getDataNode() {
        return dataNode;
    }

    /**
     * @param dataNode set Tag values;
     */
    public void setDataNode(Map<String, Map<String, Object>> dataNode) {
        this.dataNode = dataNode;
    }

    /**
     * @return Get parent node
     */
    public TagNode getPreviousNode() {
        return previousNode;
    }

    /**
     * @param previousNode Set parent node
     */
    public void setPreviousNode(TagNode previousNode) {
        this.previousNode = previousNode;
    }
}
