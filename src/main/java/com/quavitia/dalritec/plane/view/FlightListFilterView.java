/*
 * Hosts a two-page pager inside a frame. Page 0 is an empty transparent button and page 1 is an
 * inflated panel with two checklists, a time list and a co list, each headed by a catch-all entry.
 * show() makes the frame visible and slides to page 1; hide() slides back to page 0, and the frame
 * turns invisible once the pager reports it has come to rest there. Each checklist row wraps a
 * shared Item, so checking a row updates the model that the selection getters read. The complete
 * button hands the selections to a CompleteListener, whose result decides whether the panel
 * closes, and every update of either item list rebuilds the rows of both lists.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.model.AirlinesDatabaseHelper;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.ArrayList;

/**
 * Implements the page-change callbacks itself so it can track which page is current and go
 * invisible after sliding back to page 0.
 */
public class FlightListFilterView extends FrameLayout implements
        ViewPager.OnPageChangeListener {

    private Context context;
    private ViewPager pager;
    private ContentPagerAdapter contentPagerAdapter;

    /**
     * Last page reported by onPageSelected; onPageScrollStateChanged relies on it to tell a
     * closing slide from an opening one.
     */
    private int currentPagerIndex;

    /**
     * Outside observer that receives forwarded scroll offsets and the scroll-end event, the latter
     * only after this view has already made itself invisible.
     */
    private ViewPager.ScrollEndPageListener scrollEndPageListener;

    private CompleteListener completeListener;

    private View filterContentView;
    private LinearLayout filterTimeItemContent;
    private LinearLayout filterCoItemContent;

    /**
     * Model lists; once filled by the update methods, index 0 of each is the catch-all Item, which
     * the selection getters skip.
     */
    private ArrayList<Item> filterTimeItems = new ArrayList<Item>();
    private ArrayList<Item> filterCoItems = new ArrayList<Item>();

    /**
     * Row views built by ContentPagerAdapter in the same order as the Item lists, so a row's tag
     * is also its Item's index.
     */
    private ArrayList<ItemView> filterTimeItemViews = new ArrayList<FlightListFilterView.ItemView>();
    private ArrayList<ItemView> filterCoItemViews = new ArrayList<FlightListFilterView.ItemView>();

    /**
     * Runs after the row's own handler has already flipped its Item, so the selection read here
     * includes this click. Example with the catch-all plus four times: checking a third time
     * leaves item 0 off; checking the fourth makes four selected, equal to size - 1, so the list
     * collapses back to only the catch-all; unchecking the last selected time leaves none, so the
     * catch-all is checked again.
     */
    private OnClickListener filterTimeItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (index == 0) {
                filterTimeItemViews.get(0).setCheck(true);
                for (int i = 1; i < filterTimeItemViews.size(); i++) {
                    filterTimeItemViews.get(i).setCheck(false);
                }
            } else {
                ArrayList<Item> sftis = getSelectedFilterTimeItems();
                if (sftis.size() == 0) {
                    if (filterTimeItems.size() > 0)
                        filterTimeItemViews.get(0).setCheck(true);
                } else {
                    if (sftis.size() == filterTimeItems.size() - 1) {
                        // With just one real option, selecting it would otherwise collapse
                        // straight back to the catch-all, so the option stays checked and the
                        // catch-all is cleared instead.
                        if (filterTimeItems.size() == 2 && index == 1) {
                            filterTimeItemViews.get(0).setCheck(false);
                            filterTimeItemViews.get(1).setCheck(true);
                        } else {
                            filterTimeItemViews.get(0).setCheck(true);
                            for (int i = 1; i < filterTimeItemViews.size(); i++) {
                                filterTimeItemViews.get(i).setCheck(false);
                            }
                        }
                    } else {
                        filterTimeItemViews.get(0).setCheck(false);
                    }
                }
            }
        }
    };

    /**
     * Same selection rules as the time handler, applied to the co rows.
     */
    private OnClickListener filterCoItemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (index == 0) {
                filterCoItemViews.get(0).setCheck(true);
                for (int i = 1; i < filterCoItemViews.size(); i++) {
                    filterCoItemViews.get(i).setCheck(false);
                }
            } else {
                ArrayList<Item> sfcis = getSelectedFilterCoItems();
                if (sfcis.size() == 0) {
                    if (filterCoItems.size() > 0)
                        filterCoItemViews.get(0).setCheck(true);
                } else {
                    if (sfcis.size() == filterCoItems.size() - 1) {
                        // Row and Item lists have equal length after each adapter rebuild, so
                        // testing the row count here matches the Item-count test in the time
                        // handler.
                        if (filterCoItemViews.size() == 2 && index == 1) {
                            filterCoItemViews.get(0).setCheck(false);
                            filterCoItemViews.get(1).setCheck(true);
                        } else {
                            filterCoItemViews.get(0).setCheck(true);
                            for (int i = 1; i < filterCoItemViews.size(); i++) {
                                filterCoItemViews.get(i).setCheck(false);
                            }
                        }
                    } else {
                        filterCoItemViews.get(0).setCheck(false);
                    }
                }
            }
        }
    };

    /**
     * Time selections are passed on as their display texts, while co selections go through
     * getCodeWithShortName before being passed on. An empty list for either group goes with its
     * catch-all being checked. Without a listener the panel just closes.
     */
    private OnClickListener completeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (completeListener != null) {
                ArrayList<String> sfts = new ArrayList<String>();
                ArrayList<String> sfcs = new ArrayList<String>();
                ArrayList<Item> sftis = getSelectedFilterTimeItems();
                ArrayList<Item> sfcis = getSelectedFilterCoItems();
                for (Item item : sftis) {
                    sfts.add(item.text);
                }
                AirlinesDatabaseHelper adh = AirlinesDatabaseHelper
                        .getAirlinesDatabaseHelper(context);
                for (Item item : sfcis) {
                    sfcs.add(adh.getCodeWithShortName(item.text));
                }
                // Returning false from the listener keeps the panel open with the current
                // selection.
                if (completeListener.onCompleted(sfts, sfcs))
                    hide();
            } else {
                hide();
            }
        }
    };

    public FlightListFilterView(Context context) {
        super(context);
        init(context);
    }

    public FlightListFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlightListFilterView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void setCompleteListener(CompleteListener listener) {
        this.completeListener = listener;
    }

    /**
     * Builds the full-size pager, wires its scroll callbacks, then loads the time options from
     * resources, which installs a second adapter holding the filled time list; co rows stay empty
     * until updateFilterCoItems is called.
     */
    private void init(Context context) {
        this.context = context;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        pager = new ViewPager(this.context);
        pager.setLayoutParams(lp);
        pager.setId(551169);
        addView(pager);
        pager.setScrollEndPageListener(new ViewPager.ScrollEndPageListener() {

            @Override
            public void onScrollEndPage() {
                // Reaching the end of the scroll hides the frame before the outside listener hears
                // of it.
                setVisibility(INVISIBLE);
                if (scrollEndPageListener != null)
                    scrollEndPageListener.onScrollEndPage();
            }

            @Override
            public void onScroll(int x) {
                if (scrollEndPageListener != null)
                    scrollEndPageListener.onScroll(x);
            }
        });
        contentPagerAdapter = new ContentPagerAdapter();
        pager.setAdapter(contentPagerAdapter);
        pager.setOnPageChangeListener(this);
        updateFilterTimeItems();
    }

    public void setScrollEndPageListener(ViewPager.ScrollEndPageListener listener) {
        this.scrollEndPageListener = listener;
    }

    /**
     * Ignores calls while already visible, so a second call does not restart the slide; the frame
     * is made visible first so the pager's slide to the panel page can be seen.
     */
    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            pager.setCurrentItem(1, true);
        }
    }

    /**
     * Posted to the pager's queue, so the slide starts after the current event, such as the
     * complete-button click, has finished. Visibility is not changed here; the frame becomes
     * invisible only when the pager's callbacks report the scroll has ended on page 0, so
     * isShowing stays true during the slide.
     */
    public void hide() {
        pager.post(new Runnable() {

            @Override
            public void run() {
                pager.setCurrentItem(0, true);
            }
        });
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * Reads the checked flags straight from the Item models, starting at index 1 so the catch-all
     * never appears in the result.
     */
    public ArrayList<Item> getSelectedFilterTimeItems() {
        ArrayList<Item> is = new ArrayList<FlightListFilterView.Item>();
        for (int i = 1; i < filterTimeItems.size(); i++) {
            Item item = filterTimeItems.get(i);
            if (item.checked)
                is.add(item);
        }
        return is;
    }

    public ArrayList<Item> getSelectedFilterCoItems() {
        ArrayList<Item> is = new ArrayList<FlightListFilterView.Item>();
        for (int i = 1; i < filterCoItems.size(); i++) {
            Item item = filterCoItems.get(i);
            if (item.checked)
                is.add(item);
        }
        return is;
    }

    /**
     * Loads the time texts from a string-array resource and hands them to the list-based overload.
     */
    public void updateFilterTimeItems() {
        String[] filterTimeItemTexts = this.context.getResources()
                .getStringArray(R.array.plane_filter_time_items);
        ArrayList<String> ts = new ArrayList<String>();
        for (String s : filterTimeItemTexts) {
            ts.add(s);
        }
        updateFilterTimeItems(ts);
    }

    /**
     * Replaces the time Items with the catch-all plus one unchecked Item per text, dropping
     * earlier selections, then installs a new adapter so the rows are rebuilt. Co Items are kept
     * and get fresh rows carrying their current checked state.
     */
    public void updateFilterTimeItems(ArrayList<String> ts) {
        filterTimeItems.clear();
        Item item = new Item();
        item.text = "不限";
        item.checked = true;
        filterTimeItems.add(item);
        for (String s : ts) {
            Item newItem = new Item();
            newItem.text = s;
            filterTimeItems.add(newItem);
        }
        contentPagerAdapter = new ContentPagerAdapter();
        pager.setAdapter(contentPagerAdapter);
    }

    /**
     * Shows each given value by the result of getShortNameWithCode, opening and closing the helper
     * around every single lookup. Like the time update, it resets selection to the catch-all and
     * rebuilds the rows of both lists.
     */
    public void updateFilterCoItems(ArrayList<String> cs) {
        filterCoItems.clear();
        Item item = new Item();
        item.text = "不限";
        item.checked = true;
        filterCoItems.add(item);
        for (String s : cs) {
            Item newItem = new Item();
            AirlinesDatabaseHelper adh = AirlinesDatabaseHelper
                    .getAirlinesDatabaseHelper(context);
            adh.open();
            newItem.text = adh.getShortNameWithCode(s);
            adh.close();
            filterCoItems.add(newItem);
        }
        contentPagerAdapter = new ContentPagerAdapter();
        pager.setAdapter(contentPagerAdapter);
    }

    /**
     * Restores a selection onto the rows: a null list leaves that group unchanged, an empty list
     * selects only the catch-all, and otherwise every row whose text equals an entry is checked.
     * Time entries are compared as they are; co entries first go through getShortNameWithCode,
     * mirroring the conversion done by the complete button. Entries with no matching row are
     * ignored.
     */
    public void updateSelectedItems(ArrayList<String> selectedFilterTimes,
            ArrayList<String> selectedFilterCos) {
        if (selectedFilterTimes != null) {
            for (int i = 0; i < filterTimeItemViews.size(); i++) {
                filterTimeItemViews.get(i).setCheck(false);
            }
            if (selectedFilterTimes.size() == 0) {
                filterTimeItemViews.get(0).setCheck(true);
            } else {
                for (String t : selectedFilterTimes) {
                    for (int i = 0; i < filterTimeItemViews.size(); i++) {
                        ItemView iv = filterTimeItemViews.get(i);
                        if (iv.getText().equals(t)) {
                            iv.setCheck(true);
                        }
                    }
                }
            }
        }

        if (selectedFilterCos != null) {
            for (int i = 0; i < filterCoItemViews.size(); i++) {
                filterCoItemViews.get(i).setCheck(false);
            }
            if (selectedFilterCos.size() == 0) {
                filterCoItemViews.get(0).setCheck(true);
            } else {
                // The helper is opened once for the whole loop here, unlike the per-value open in
                // updateFilterCoItems.
                AirlinesDatabaseHelper adh = AirlinesDatabaseHelper
                        .getAirlinesDatabaseHelper(context);
                adh.open();
                for (String t : selectedFilterCos) {
                    for (int i = 0; i < filterCoItemViews.size(); i++) {
                        ItemView iv = filterCoItemViews.get(i);
                        if (iv.getText().equals(adh.getShortNameWithCode(t))) {
                            iv.setCheck(true);
                        }
                    }
                }
                adh.close();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Hide once the pager has settled back on the transparent first page
        if (currentPagerIndex == 0) {
            if (state == 0) {
                setVisibility(INVISIBLE);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Recorded so the scroll-state callback can tell that the pager is moving to or resting on
        // page 0.
        currentPagerIndex = position;
    }

    /**
     * Holds a fixed pair of pages built once in the constructor. The constructor also rewires the
     * outer class: it inflates a fresh panel, points the outer content fields at it, and recreates
     * both row lists from the current Items, so building an adapter is how the rows get refreshed.
     */
    private class ContentPagerAdapter extends PagerAdapter {

        private ArrayList<View> pages;

        public ContentPagerAdapter() {
            pages = new ArrayList<View>();

            // Page 0 is a full-size see-through button, the page the pager rests on while the
            // panel is closed.
            Button b = new Button(context);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            b.setLayoutParams(lp);
            b.setBackgroundColor(Color.TRANSPARENT);
            pages.add(b);

            filterContentView = LayoutInflater.from(context).inflate(
                    R.layout.plane_flight_list_filter_view, null);

            Button completeButton = (Button) filterContentView
                    .findViewById(R.id.filter_complete);
            completeButton.setOnClickListener(completeClickListener);

            filterTimeItemContent = (LinearLayout) filterContentView
                    .findViewById(R.id.filter_timer_items_content);
            filterCoItemContent = (LinearLayout) filterContentView
                    .findViewById(R.id.filter_co_items_content);

            filterTimeItemViews.clear();
            for (int i = 0; i < filterTimeItems.size(); i++) {
                Item item = filterTimeItems.get(i);
                ItemView iv = new ItemView(context);
                // The index tag is read back by the list click handlers through the row's
                // background button.
                iv.setTag(i);
                iv.setItem(item);
                iv.setItemClickListener(filterTimeItemClickListener);
                filterTimeItemContent.addView(iv);
                filterTimeItemViews.add(iv);
            }

            filterCoItemViews.clear();
            for (int i = 0; i < filterCoItems.size(); i++) {
                Item item = filterCoItems.get(i);
                ItemView iv = new ItemView(context);
                iv.setTag(i);
                iv.setItem(item);
                iv.setItemClickListener(filterCoItemClickListener);
                filterCoItemContent.addView(iv);
                filterCoItemViews.add(iv);
            }

            pages.add(filterContentView);
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * Pages are fixed views reused by position, so the view itself serves as the page key and
         * isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page, 0);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View page = pages.get(position);
            container.removeView(page);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * One checklist row, sized from Tools.dp2px(context, 45): a selector button takes the click,
     * with the label on the left, a check icon on the right and a divider on top.
     */
    class ItemView extends RelativeLayout {

        private int HEIGHT = 0;

        private Item item;
        private OnClickListener itemClickListener;

        private TextView text;
        private ImageView check;
        private Button bg;

        /**
         * Flips the shared Item first and then forwards to the list handler, passing the
         * background button, whose tag mirrors the row's through the setTag override.
         */
        private OnClickListener bgClickListener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                setCheck(!item.checked);
                if (itemClickListener != null)
                    itemClickListener.onClick(v);
            }
        };

        public ItemView(Context context) {
            super(context);

            // Placeholder Item so the row has a model before setItem supplies the shared one.
            item = new Item();

            HEIGHT = Tools.dp2px(context, 45);

            setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, HEIGHT));

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    HEIGHT);
            lp.leftMargin = lp.rightMargin = Tools.dp2px(context, 10);
            bg = new Button(context);
            bg.setLayoutParams(lp);
            bg.setBackgroundResource(R.drawable.plane_list_selector);
            bg.setOnClickListener(bgClickListener);
            addView(bg);

            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, HEIGHT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            text = new TextView(context);
            text.setLayoutParams(lp);
            text.setHeight(HEIGHT);
            text.setGravity(Gravity.CENTER_VERTICAL);
            text.setTextColor(0xFF666666);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            text.setPadding(Tools.dp2px(context, 20), 0, 0, 0);
            addView(text);

            lp = new LayoutParams(Tools.dp2px(context, 20),
                    Tools.dp2px(context, 20));
            lp.addRule(ALIGN_PARENT_RIGHT);
            lp.addRule(CENTER_VERTICAL);
            lp.rightMargin = Tools.dp2px(context, 20);
            check = new ImageView(context);
            check.setLayoutParams(lp);

            addView(check);

            // One-pixel-high line along the top edge, inset like the button, separating
            // consecutive rows.
            lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lp.leftMargin = lp.rightMargin = Tools.dp2px(context, 10);
            ImageView line = new ImageView(context);
            line.setLayoutParams(lp);
            line.setBackgroundColor(0xFFCCCCCC);
            addView(line);
        }

        /**
         * Copies the tag to the background button because that button, not the row, is the view
         * passed to the list click handlers.
         */
        @Override
        public void setTag(Object tag) {
            super.setTag(tag);
            bg.setTag(tag);
        }

        public void setText(String t) {
            item.text = t;
            text.setText(item.text);
        }

        public String getText() {
            return item == null ? "" : item.text;
        }

        /**
         * Writes through to the Item, so the outer selection getters see the change, and swaps the
         * icon to match.
         */
        @SuppressWarnings("deprecation")
        public void setCheck(boolean c) {
            item.checked = c;
            check.setImageResource(item.checked ? R.drawable.plane_btn_check_on
                    : R.drawable.plane_btn_check_off);
        }

        /**
         * Keeps a reference to the caller's Item rather than a copy, which is what ties the row to
         * the model list.
         */
        public void setItem(Item newItem) {
            item = newItem;
            setText(item.text);
            setCheck(item.checked);
        }

        public void setItemClickListener(OnClickListener listener) {
            this.itemClickListener = listener;
        }
    }

    /**
     * Model for one option: its display text and whether it is selected, shared between the outer
     * list and its row.
     */
    class Item {
        public String text;
        public boolean checked;
    }

    /**
     * Receives the selected time texts and converted co values; returning true lets the panel
     * close, false keeps it open.
     */
    public interface CompleteListener {
        public boolean onCompleted(ArrayList<String> selectedFilterTimes,
                ArrayList<String> selectedFilterCos);
    }
}
