/*
 * Keeps one shared stack of page nodes, each holding tag maps keyed by pvId. Tags written on a
 * page are read back merged with those of earlier pages. insertPageName pushes a node for a new
 * page, pops the top when the page beneath it reappears, and ignores repeats. writeTag and
 * removeTag touch only the top node.
 */
package com.meituan.android.common.statistics.tag;

import android.text.TextUtils;

import com.meituan.android.common.statistics.utils.JsonUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

/**
 * Tag管理类，管理Tag在链表中的插入、删除操作以及取值。
 */
public class TagManager {
    /**
     * The last element is the current page, and each node's previous link points to the element
     * before it here.
     */
    private LinkedList<TagNode> mTagNodes;// 从根节点至当前节点的队列

    private TagManager() {
        mTagNodes = new LinkedList<>();
    }

    public static TagManager getInstance() {
        return TagManagerHelper.tagManager;
    }

    /**
     * @param pageName 插入的页面名称
     * @return true -- 插入成功
     */
    public synchronized boolean insertPageName(String pageName) {
        try {
            if (TextUtils.isEmpty(pageName)) {
                return false;
            }
            // The first page becomes the root, with no previous link.
            if (mTagNodes.size() == 0) {
                TagNode tagNode = new TagNode(pageName);
                mTagNodes.addLast(tagNode);
                return true;
            }
            TagNode currentTagNode = mTagNodes.getLast();
            // 1.当前页面名称与上一次插入的页面名称相同,则直接返回
            if (pageName.equals(currentTagNode.getPageName())) {
                return true;
            }
            // 2.进入上一个页面，删除当前Tag
            TagNode previousTagNode = currentTagNode.getPreviousNode();
            // Returning to the page below drops the top node and empties the revealed page's tags,
            // so A→B→A leaves only A, with no tags.
            if (previousTagNode != null && pageName.equals(previousTagNode.getPageName())) {
                // 删除当前页面的Tag数据
                mTagNodes.remove(currentTagNode);
                previousTagNode.getDataNode().clear();
            } else {
                // 3、进入新页面，插入新页面Id
                TagNode newCurrentTagNode = new TagNode(pageName, currentTagNode);
                mTagNodes.addLast(newCurrentTagNode);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 在当前节点中写入Tag值。
     *
     * @param pvId  Tag关键字
     * @param value Tag值
     * @return true -- 插入成功
     */
    public synchronized boolean writeTag(String pvId, Map<String, Object> value) {
        try {
            // With no page inserted, getLast throws and the write returns false.
            TagNode currentTagNode = mTagNodes.getLast();
            // This replaces any earlier map under the same pvId; a null value makes the concurrent
            // map throw, which also returns false.
            currentTagNode.getDataNode().put(pvId, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 将JSONObject转为Map后写入当前节点
     *
     * @param pvId  Tag关键字
     * @param value Tag值
     * @return true -- 插入成功
     */
    public synchronized boolean writeTag(String pvId, JSONObject value) {
        try {
            TagNode currentTagNode = mTagNodes.getLast();
            currentTagNode.getDataNode().put(pvId, JsonUtil.jsonObjectToMap(value));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除当前Tag值
     *
     * @param pvId 需删除的Tag的key值
     * @return true -- 删除成功
     */
    public synchronized boolean removeTag(String pvId) {
        try {
            TagNode currentTagNode = mTagNodes.getLast();
            currentTagNode.getDataNode().remove(pvId);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 获取全部JSON格式的元素值
     *
     * @return 合并全部节点的Tag，key为Tag关键字，value为转换后的JSONObject
     */
    public Map<String, Object> getTags() {
        Map<String, Object> tags = null;
        // This check runs outside the lock, and an empty list yields null rather than an empty
        // map.
        if (mTagNodes == null || mTagNodes.size() == 0) {
            return null;
        }
        synchronized (this) {
            Map<String, Map<String, Object>> json_tags = new HashMap<>();
            int size = mTagNodes.size();
            for (int i = 0; i < size; i++) {
                Map<String, Map<String, Object>> dataNodes = mTagNodes.get(i).getDataNode();
                for (String key : dataNodes.keySet()) {
                    // When several pages hold the same pvId, fields are merged and later pages
                    // win: root {a:1,b:2} and top {b:3} give {a:1,b:3}.
                    if (json_tags.containsKey(key)) {
                        json_tags.get(key).putAll(dataNodes.get(key));
                    } else {
                        // The copy keeps later putAll calls from altering the map stored in the
                        // node.
                        json_tags.put(key, new HashMap<String, Object>(dataNodes.get(key)));
                    }
                }
            }
            tags = new HashMap<>();
            for (String key : json_tags.keySet()) {
                tags.put(key, JsonUtil.mapToJSONObject(json_tags.get(key)));
            }
        }
        return tags;

    }

    /**
     * Only the current page is read, without the lock, and the stored map itself is returned.
     */
    public Map<String, Object> getTag(String pvId) {
        if (mTagNodes == null || mTagNodes.size() == 0) {
            return null;
        }
        return mTagNodes.getLast().getDataNode().get(pvId);
    }

    /**
     * 单例持有类
     */
    private static class TagManagerHelper {
        public static TagManager tagManager = new TagManager();
    }

    /**
     * 清除数据
     */
    public void clear() {
        // Afterwards writes return false until a page is inserted again.
        if (mTagNodes != null) {
            mTagNodes.clear();
        }
    }
}
