/*
 * Static helpers for the anchor list: null-safe empty checks, measuring a view's height, a
 * selected-or-normal color list, and buildAnchorList. buildAnchorList flattens tab-keyed data into
 * the row list that AnchorListAdapter.setDataList consumes. That list holds one tab-bar group when
 * any tab has data, then each tab's items stamped with their tab ID in tab order, then an optional
 * filler row tied to the last tab.
 */
package com.meituan.widget.anchorlistview;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.meituan.widget.anchorlistview.data.AnchorListTabBlankSupplyItem;
import com.meituan.widget.anchorlistview.data.AnchorListTabGroupData;
import com.meituan.widget.anchorlistview.data.AnchorTabData;
import com.meituan.widget.anchorlistview.data.IAnchorListData;
import com.meituan.widget.anchorlistview.data.IAnchorListIDItem;
import com.meituan.widget.anchorlistview.data.IAnchorListItem;
import com.meituan.widget.anchorlistview.data.IAnchorTabData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class AnchorListUtils {
    /**
     * 工具类禁止实例化
     */
    private AnchorListUtils() {
    }

    /**
     * 判断一个集合是否为空
     */
    public static boolean isEmpty(Map map) {
        // A null map counts as empty.
        return map == null ? true : map.isEmpty();
    }

    /**
     * 判断一个集合是否为空
     */
    public static boolean isEmpty(Collection collection) {
        // A null collection counts as empty.
        return collection == null ? true : collection.isEmpty();
    }

    /**
     * 获取View的高度
     */
    public static int getViewHeight(View view) {
        // Measures with widthUsed 0, so the negative-value parent fallback below is not taken.
        return getViewHeight(view, 0);
    }

    /**
     * 获取View的高度
     */
    public static int getViewHeight(View view, int widthUsed) {
        // Measures with an unspecified width. The height spec starts unspecified with size
        // widthUsed, or the parent's measured height when widthUsed is negative, and is then
        // resolved against the layout params' height by getChildMeasureSpec. A fixed height in the
        // params therefore yields exactly that height. A null view gives 0.
        int height = 0;

        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            View parent = null;
            ViewParent viewParent = view.getParent();
            if (viewParent instanceof View) {
                parent = (View) viewParent;
            }
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            if (widthUsed < 0) {
                widthUsed = parent == null ? 0 : parent.getMeasuredHeight();
            }
            int heightSpec = View.MeasureSpec.makeMeasureSpec(widthUsed, View.MeasureSpec.UNSPECIFIED);
            if (params != null) {
                heightSpec = ViewGroup.getChildMeasureSpec(heightSpec, 0, params.height);
            }

            view.requestLayout();
            view.measure(widthSpec, heightSpec);
            height = view.getMeasuredHeight();
        }

        return height;
    }

    /**
     * 创建一个ColorStateList
     *
     * @param normalColor  正常状态下的颜色
     * @param selectedColor 选中状态下的颜色
     */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        // Selected comes first because a ColorStateList uses the first state set that matches; the
        // empty set matches any state, so it must come last as the default.
        int[] colors = new int[]{selectedColor, normalColor};
        int[][] states = new int[2][];
        states[0] = new int[]{android.R.attr.state_selected};
        states[1] = new int[]{};
        return new ColorStateList(states, colors);
    }

    /**
     * {@link AnchorListUtils#buildAnchorList(IAnchorListData, boolean)}
     */
    public static List<IAnchorListItem> buildAnchorList(IAnchorListData anchorListData) {
        // Includes the filler row by default.
        return buildAnchorList(anchorListData, true);
    }

    /**
     * 将给定的{@link IAnchorListData}数据转成标签列表
     *
     * @param anchorListData             {@link IAnchorListData}数据。IAnchorListData相当于一个标签列表，包含了标签列表下所有标签信息
     * @param isNeedTabBlankSupplyItem   是否需要空白补充布局
     * @return AnchorList
     */
    public static List<IAnchorListItem> buildAnchorList(IAnchorListData anchorListData, boolean isNeedTabBlankSupplyItem) {
        // Returns null, not an empty list, for null or empty data; setDataList treats null as
        // empty.
        List<IAnchorListItem> anchorList = null;

        if (anchorListData != null && !anchorListData.isEmpty()) {
            anchorList = new ArrayList<>();

            List<String> tabIDList = anchorListData.getTabIDList();

            //标签列表
            List<IAnchorTabData> anchorTabDataList = new ArrayList<>();
            // A tab whose getTabData is null is left out of the tab bar, but the loop below still
            // adds its items.
            for (String tabID : tabIDList) {
                IAnchorTabData tabData = anchorListData.getTabData(tabID);
                if (tabData != null) {
                    String title = tabData.getTitle();
                    anchorTabDataList.add(new AnchorTabData(tabID, title));
                }
            }
            if (!AnchorListUtils.isEmpty(anchorTabDataList)) {
                anchorList.add(new AnchorListTabGroupData(anchorTabDataList));//标签列表跟标签下的列表是分开的两个列表
            }

            //每个标签下的列表列表
            int tabSize = tabIDList.size();
            for (int i = 0; i < tabSize; i++) {
                String tabID = tabIDList.get(i);

                List<IAnchorListIDItem> tabItemList = anchorListData.getTabItemList(tabID);

                if (!AnchorListUtils.isEmpty(tabItemList)) {
                    int dataSize = tabItemList.size();
                    for (int j = 0; j < dataSize; j++) {
                        IAnchorListIDItem anchorListIDItem = tabItemList.get(j);
                        // Changes the caller's item objects, stamping each with the tab it is
                        // listed under.
                        anchorListIDItem.setAnchorID(tabID);
                    }

                    anchorList.addAll(tabItemList);
                }
            }

            if (isNeedTabBlankSupplyItem) {//空白补充布局放到列表的最后一个位置
                // The filler takes the last tab's ID, or null when there are no tab IDs. Example:
                // tabs [A, B, C] give a filler tied to C.
                String lastTabID = tabSize > 0 ? tabIDList.get(tabSize - 1) : null;
                anchorList.add(new AnchorListTabBlankSupplyItem(lastTabID));
            }
        }

        return anchorList;
    }
}
