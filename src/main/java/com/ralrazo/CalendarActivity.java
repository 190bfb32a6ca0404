/*
 * Shows a vertical single-select calendar and returns the day that was tapped. onCreate must call
 * init before parseUriData, because parsing only overrides the defaults that init sets (30 days
 * and an empty tip), and its plain-text fallback writes into the CalendarTip that init created.
 * initView has CalendarPresenter fill two Calendar-keyed maps, builds a Config from them and wires
 * the click handlers. It then asks the presenter for network data and redraws when the callback
 * fires. Tapping a day returns its epoch milliseconds as a string under "result" with RESULT_OK.
 */
package com.ralrazo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quavitia.dalritec.huoche.R;
import com.meituan.widget.calendarcard.AdapterFactory;
import com.meituan.widget.calendarcard.Config;
import com.meituan.widget.calendarcard.daycard.BaseDayCard;
import com.meituan.widget.calendarcard.monthcardadapter.BaseCardAdapter;
import com.meituan.widget.calendarcard.monthcardadapter.CalendarCardVerticalAdapter;
import com.meituan.widget.calendarcard.monthcardbackground.MonthCardBackground;
import com.meituan.widget.calendarcard.vertical.VerticalCalendar;
import com.meituan.widget.interfaces.OnCardClick;
import com.meituan.widget.interfaces.OnPreCalendarClick;
import com.meituan.widget.model.PriceCalendarModel;
import com.meituan.widget.model.SelectedMessage;
import com.meituan.widget.model.style.DayStyle;
import com.meituan.widget.model.style.GlobalStyle;
import com.meituan.widget.utils.BaseConfig;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CalendarActivity extends AppCompatActivity {
    public static final int CONST_4 = 3;
    public static final int CONST_5 = 4;
    public static final int CALENDAR_TITLE_HEIGHT = 44;// 头部高度
    private List<RangeItem> presellTimeRange;// 预设日历显示信息
    private List<RangeItem> reserveTimeRange;// 不可选日期信息
    private long selectedDate;// 当前选中时间
    private int predays;// 预加载日历天数
    private CalendarPresenter calendarPresenter;

    private CalendarTip calendarTip;// 顶部提示

    /**
     * The Uri's parameters: selectedDate (epoch milliseconds, compared with
     * Calendar.getTimeInMillis()), days (how many days are offered, 30 without it), tips (the tip
     * text, or a CalendarTip as JSON), presellTimeRange and reserveTimeRange (JSON lists of
     * RangeItem).
     */
    private void parseUriData() {
        // Any failure here, including an Intent with no Uri (getData() returns null, which causes
        // a NullPointerException), falls back to the start of today.
        try {
            String selectedDateStr = getIntent().getData().getQueryParameter("selectedDate");
            selectedDate = Long.parseLong(selectedDateStr);
        } catch (Exception e) {// 未带selectedDate参数或解析失败时取今天
            selectedDate = TrafficTimeUtils.getToday(TrafficTimeUtils.getCalendar().getTimeInMillis()).getTimeInMillis();
        }
        // This null check comes only after the selectedDate block, which has already absorbed a
        // missing Uri; every step below reads from it.
        Uri data = getIntent().getData();
        if (data == null) {
            return;
        }
        try {
            // parseInt throws on a null string too, so a missing days parameter leaves predays at
            // 30.
            predays = Integer.parseInt(data.getQueryParameter("days"));
        } catch (Exception e) {
            // the default stays
        }
        Gson gson = new Gson();
        Type ranges = new TypeToken<List<RangeItem>>() { }.getType();
        // Gson returns null for a missing parameter. If presellTimeRange fails to parse, the
        // reserveTimeRange line never runs.
        try {
            presellTimeRange = gson.fromJson(data.getQueryParameter("presellTimeRange"), ranges);
            reserveTimeRange = gson.fromJson(data.getQueryParameter("reserveTimeRange"), ranges);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String tips = data.getQueryParameter("tips");
        if (!TextUtils.isEmpty(tips)) {
            // tips may be a CalendarTip as JSON or plain text. Text that Gson cannot read as a
            // CalendarTip falls into the catch and is stored on the tip created by init, with no
            // style.
            try {
                calendarTip = gson.fromJson(tips, CalendarTip.class);
            } catch (Exception e) {
                calendarTip.setTips(tips);
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trip_train_activity_calendar);
        init();
        parseUriData();

        // Passes the field, which init or parseUriData has set.
        initView(calendarTip);
        getSupportActionBar().setTitle("选择日期");
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * 初始化变量
     */
    public void init() {
        // Fills the defaults that parseUriData may override later.
        calendarPresenter = new CalendarPresenter();
        calendarTip = new CalendarTip();
        calendarTip.setTips("");
        predays = 30;
    }

    /**
     * 初始化主要view
     *
     * @param calendarTip 提示信息
     */
    public void initView(CalendarTip calendarTip) {
        Context context = getApplicationContext();
        final VerticalCalendar verticalCalendar = new VerticalCalendar(context);

        //初始化数据源
        final Map<Calendar, PriceCalendarModel> calendarModelMap = new LinkedHashMap<Calendar, PriceCalendarModel>();
        final Map<Calendar, DayStyle> dayStyleMap = new LinkedHashMap<Calendar, DayStyle>();
        // 设置预设和不可预定的数据
        calendarPresenter.getCalendarData(predays, presellTimeRange, reserveTimeRange, calendarModelMap, dayStyleMap);

        final Config config = new Config(calendarModelMap);
        // 设置"2015年12月"之类的时间格式
        config.setHeadTimeSimpleDateFormat(TrafficTimeUtils.buildSimpleDateFormat("yyyy年 MM月"));
        // 自定义日样式
        config.dayStyleMap = dayStyleMap;

        /** 日历卡片适配器 */
        verticalCalendar.setAdapterFactory(new AdapterFactory() {
            @Override
            public BaseCardAdapter cardAdapterFactory(Context context) {
                TrainCalendarCardVerticalAdapter cardAdapter = new TrainCalendarCardVerticalAdapter(context);
                cardAdapter.selectMode = BaseConfig.SelectMode.single;
                // 单击事件
                cardAdapter.setOnPreCalendarClick(new OnPreCalendarClick() {
                    @Override
                    public boolean onClick(BaseDayCard cardView) {
                        config.getSelectedMessageMap().clear();
                        SelectedMessage message = new SelectedMessage();
                        message.dayInfo = null;
                        message.messageInfo = "出发";
                        config.getSelectedMessageMap().put(cardView.getDate(), message);
                        return false;
                    }
                });
                // 日历单击事件
                cardAdapter.setOnCardClick(new OnCardClick() {
                    @Override
                    public void onClick(BaseDayCard cardView) {
                        long date = cardView.getDate().getTimeInMillis();
                        Bundle bundle = new Bundle();
                        bundle.putString("result", String.valueOf(date));
                        Intent intent = new Intent();
                        intent.putExtras(bundle);
                        CalendarActivity.this.setResult(RESULT_OK, intent);
                        CalendarActivity.this.finish();
                    }
                });
                return cardAdapter;
            }
        });
        ViewGroup.LayoutParams fl =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        verticalCalendar.setLayoutParams(fl);

        // The selected day is used as the key for the initial label, in the same map that the
        // pre-click handler clears.
        Calendar selectedCalendar = TrafficTimeUtils.getCalendar(selectedDate);
        config.setSelectedCalendar(selectedCalendar);
        SelectedMessage selectedMessage = new SelectedMessage();
        selectedMessage.dayInfo = null;
        selectedMessage.messageInfo = "出发";
        // 周六周日字体颜色
        if (config.globalStyle == null) {
            config.globalStyle = new GlobalStyle();
            config.globalStyle.weekend = "#FF9210";
            config.globalStyle.weekbackgroundColor = "#FFFAFAFA";
        } else {
            config.globalStyle.weekend = "#FF9210";
        }

        config.getSelectedMessageMap().put(selectedCalendar, selectedMessage);

        // Called after every Config field is set, so the calendar receives the complete setup.
        verticalCalendar.setConfig(config);
        // 设置顶部提示
        if (null != calendarTip && !TextUtils.isEmpty(calendarTip.getTips())) {
            // 顶部提示
            LinearLayout viewTip = (LinearLayout) getLayoutInflater().inflate(R.layout.trip_train_layout_tip, null);
            // The tip layout is inflated with no parent and then handed to addTipsView.
            TextView tvTips = (TextView) viewTip.findViewById(R.id.tv_calendar_tip);
            parseTipAndSet(tvTips, calendarTip);
            verticalCalendar.addTipsView(viewTip);
        }
        // Draws the local data at once, without waiting for the network result.
        verticalCalendar.notifyDataChanged();
        // The tips string the callback receives is ignored; only a redraw follows.
        calendarPresenter.getCalendarFromNet(this, calendarModelMap, dayStyleMap, new CalendarFetchCallback() {
            @Override
            public void calendarFetchTaskFinished(String tips) {
                verticalCalendar.notifyDataChanged();
            }
        });

        ((ViewGroup) findViewById(R.id.content)).addView(verticalCalendar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back. super still runs for every item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 日历普通样式
     */
    class TrainCalendarCardVerticalAdapter extends CalendarCardVerticalAdapter {

        private static final float CALENDAR_CARD_HEIGHT = 55;
        private Context context;

        public TrainCalendarCardVerticalAdapter(Context context) {
            super(context);
            this.context = context;
        }

        /**
         * Supplies the train-specific day cell and month background to the library adapter.
         */
        @Override
        public BaseDayCard generaterDayCard(Context context) {
            return new TrainDayCardPlus(context);
        }

        @Override
        public MonthCardBackground generaterMonthCardBackground(Context context) {
            return new TrainMonthCardBackground(context);
        }
    }

    private void parseTipAndSet(@NonNull TextView tvTip, @NonNull CalendarTip calendarTip) {
        // The @NonNull annotations are not enforced, so nulls are still checked here.
        if (calendarTip == null || calendarTip.getTips() == null) return;
        SpannableString ss = new SpannableString(calendarTip.getTips());
        List<CalendarTip.StyleBean> list = calendarTip.getStyle();
        // With no style entries, the tip text is shown unstyled.
        if (CollectionUtils.isEmpty(list)) {
            tvTip.setText(ss);
        } else {
            for (CalendarTip.StyleBean style : list) {
                int color;
                String colorStr = style.getColor();
                try {
                    // A colour that cannot be parsed skips only this style entry; later entries
                    // still apply.
                    color = Color.parseColor(colorStr);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                int[] indexs = style.getIndex();
                // An index array needs at least two values; only the first two are read.
                if (indexs == null || indexs.length < 2) continue;
                int start = indexs[0];
                int end = indexs[1];
                // end is inclusive, hence end + 1 below. With the text "Hello" (length 5), [1,3]
                // colours "ell"; [3,5] is skipped because 5 >= 5, and [2,2] is skipped because
                // start must be less than end.
                if (start >= end || end >= ss.length()) continue;
                ss.setSpan(new ForegroundColorSpan(color), start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            tvTip.setText(ss);
        }
    }
}
