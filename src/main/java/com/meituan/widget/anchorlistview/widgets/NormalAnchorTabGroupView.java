/*
 * Tab row for the anchored list whose tabs are TextViews built from a list of
 * IAnchorPositionTabData. It listens to its own tab changes and uses them to update which tab is
 * selected. An inner adapter maps each tab index to its first list position, and setData feeds
 * that adapter. Tab clicks pass the clicked tab's data to an OnAnchorTabClickListener. Title
 * colour and size come from setters or, when inflated from XML, from styled attributes.
 */
package com.meituan.widget.anchorlistview.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.meituan.widget.R;
import com.meituan.widget.anchorlistview.AnchorListUtils;
import com.meituan.widget.anchorlistview.AnchorTabGroupAdapter;
import com.meituan.widget.anchorlistview.OnAnchorTabChangeListener;
import com.meituan.widget.anchorlistview.OnAnchorTabClickListener;
import com.meituan.widget.anchorlistview.data.IAnchorPositionTabData;
import com.meituan.widget.anchorlistview.data.IAnchorTabData;

import java.util.List;

/**
 * 正常的Tab组的View
 * <p/>
 */
public class NormalAnchorTabGroupView extends AnchorTabGroupView implements OnAnchorTabChangeListener {

    private NormalTabGroupAdapter normalTabsAdapter;

    protected OnAnchorTabClickListener onAnchorTabClickListener;

    private ColorStateList titleTextColor;
    private int titleTextSize;

    /**
     * List position returned for tabs without data, used as the end anchor.
     */
    private int count;

    public NormalAnchorTabGroupView(Context context) {
        // The base constructor chain stays inside the base class, so this path reads no styled
        // attributes. Title colour stays null and size stays 0, and the tabs keep the layout's own
        // text style.
        super(context);

        setOnAnchorTabChangeListener(this);

        setUnderlineColor(getResources().getColor(R.color.trip_hplus_anchorlistview_gray));
        setUnderlineHeight(getResources().getDimensionPixelOffset(R.dimen.trip_hplus_anchorlistview_anchor_tab_under_line_height));
        
        setIndicatorColor(getResources().getColor(R.color.trip_hplus_anchorlistview_orange));
        setIndicatorHeight(getResources().getDimensionPixelOffset(R.dimen.trip_hplus_anchorlistview_anchor_tab_under_line_height));
    }

    public NormalAnchorTabGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NormalAnchorTabGroupView(Context context, AttributeSet attrs, int defStyle) {
        // Colours and heights are not set on this path, so underline and indicator keep colour 0
        // until set.
        super(context, attrs, defStyle);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TripHPlusNormalAnchorTabGroupView, defStyle, 0);
        final ColorStateList titleTextColor = typedArray.getColorStateList(R.styleable.TripHPlusNormalAnchorTabGroupView_normalAnchorTabTitleTextColor);
        // -1 marks an absent size; getTitleView applies only positive sizes.
        final int titleTextSize = typedArray.getDimensionPixelSize(R.styleable.TripHPlusNormalAnchorTabGroupView_normalAnchorTabTitleTextSize, -1);
        typedArray.recycle();

        setTitleTextColor(titleTextColor);
        setTitleTextSize(titleTextSize);
    }

    /**
     * 设置tab数据
     *
     * @param anchorTitleDataList
     */
    public void setData(List<IAnchorPositionTabData> anchorTitleDataList, int count) {
        // The adapter is created and attached once; setAdapter immediately builds an empty row
        // because no data is set yet.
        if (normalTabsAdapter == null) {
            normalTabsAdapter = new NormalTabGroupAdapter();
            setAdapter(normalTabsAdapter);
        }
        // Notifies the observer, which rebuilds all tabs for the new list.
        normalTabsAdapter.setData(anchorTitleDataList);
        this.count = count;
    }

    /**
     * 设置Tab点击响应
     *
     * @param onAnchorTabClickListener
     */
    public void setOnAnchorTabClickListener(OnAnchorTabClickListener onAnchorTabClickListener) {
        this.onAnchorTabClickListener = onAnchorTabClickListener;
    }

    public void setTitleTextColor(ColorStateList titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    /**
     * Builds a ColorStateList from the two colours through AnchorListUtils.
     */
    public void setTitleTextColor(int normalColor, int selectedColor) {
        titleTextColor = AnchorListUtils.createColorStateList(normalColor, selectedColor);
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    /**
     * 获取标题View, 不推荐外部重写. 若定制样式差别较大, 可以自定义View实现
     *
     * @param convertView
     * @param parent
     * @param data
     * @return
     */
    public View getTitleView(View convertView, ViewGroup parent, IAnchorTabData data) {
        TextView titleView;
        // Colour, size and click listener are set only on newly inflated views. refresh always
        // passes null here, so every tab gets them; a recycled view keeps whatever it already had.
        if (convertView == null) {
            titleView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.trip_hplus_anchorlistview_anchor_title_view, parent, false);

            if (titleTextColor != null) {
                titleView.setTextColor(titleTextColor);
            }

            if (titleTextSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }

            titleView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener reads the tag rather than a captured variable, so it reports
                    // the data most recently bound to this view.
                    IAnchorTabData data = (IAnchorTabData) view.getTag();

                    if (onAnchorTabClickListener != null) {
                        onAnchorTabClickListener.onTabClick(view, data);
                    }
                }
            });
        } else {
            titleView = (TextView) convertView;
        }

        titleView.setText(data.getTitle());
        // Tag is refreshed on each bind so clicks report the data currently shown.
        titleView.setTag(data);

        return titleView;
    }

    @Override
    public void onTabChanged(int oldIndex, int curIndex) {
        // Selection is updated here before the base class records the new index and updates
        // selection itself.
        resetTabSelectedStatus(curIndex);
    }

    private class NormalTabGroupAdapter extends BaseAdapter implements AnchorTabGroupAdapter {

        private List<IAnchorPositionTabData> dataList;

        public NormalTabGroupAdapter() {
        }

        public void setData(List<IAnchorPositionTabData> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getAnchorListViewPosition(int position) {
            IAnchorPositionTabData data = getItem(position);
            // Returns count, the value given to setData, for indexes outside the list and for null
            // entries.
            return data != null ? data.getFirstPosition() : count;
        }

        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public IAnchorPositionTabData getItem(int position) {
            // Out-of-range positions yield null instead of throwing.
            return position >= 0 && position < getCount() ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            IAnchorTabData data = getItem(position);
            return getTitleView(convertView, parent, data);
        }
    }
}
