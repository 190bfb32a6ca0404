/*
 * Builds a vertical search form in code: a CitiesInputView on top, then a 65dp date row. In that
 * row a full-size Button serves as the tappable background, and a caption, two icons and two date
 * texts are stacked over it in a RelativeLayout. The depart and arrive getters, setters and click
 * listeners all forward to the cities view. The date is kept in the date field as a year-month-day
 * string split on '-'. setDate both stores that string and rewrites the two date labels, and init
 * calls it once with tomorrow's date so the row never starts blank. show and hide slide the whole
 * form horizontally by its own width.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.util.Tools;

import java.util.Calendar;

/**
 * Tab: search view
 */
public class TabSearchInputView extends LinearLayout {

    private CitiesInputView citiesInputView;
    private RelativeLayout dateInputRoot;
    private Button         dateInputView;
    private TextView       dateLeft;
    private TextView       dateRight;
    /**
     * Holds whatever string setDate last received, even one it could not parse, and getDate
     * returns it unchanged.
     */
    private String         date; // the depart date

    public TabSearchInputView(Context context) {
        super(context);
        init(context);
    }

    public TabSearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Replaced at the end of init by tomorrow's date through setDate, so callers never read
        // this value.
        date = "2013-3-15";
        setOrientation(LinearLayout.VERTICAL);
        setPadding(Tools.dp2px(context, 10), 0, Tools.dp2px(context, 10), 0);

        // -1 is MATCH_PARENT, so the cities row spans the full width inside the 10dp side padding
        // and is a fixed 65dp tall. The date row below uses the same height plus a 10dp top gap.
        LayoutParams lp = new LayoutParams(-1, Tools.dp2px(context, 65));
        citiesInputView = new CitiesInputView(context);
        citiesInputView.setLayoutParams(lp);
        addView(citiesInputView);

        // the departure date
        lp = new LayoutParams(-1, Tools.dp2px(context, 65));
        lp.topMargin = Tools.dp2px(context, 10);
        dateInputRoot = new RelativeLayout(context);
        dateInputRoot.setLayoutParams(lp);
        addView(dateInputRoot);

        // The button fills the whole RelativeLayout and is added first, so the caption, icons and
        // date texts added after it are drawn on top of it.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(-1, -1);
        dateInputView = new Button(context);
        dateInputView.setLayoutParams(rlp);
        dateInputView.setBackgroundResource(R.drawable.plane_btn_select);
        dateInputRoot.addView(dateInputView);

        rlp = new RelativeLayout.LayoutParams(-1, -2);
        TextView tip = new TextView(context);
        tip.setLayoutParams(rlp);
        // A left padding of 40dp lines the caption up with dateLeft's 40dp left margin. The 24dp
        // calendar icon placed 10dp from the left ends at 34dp, which leaves a 6dp gap before the
        // text.
        tip.setPadding(Tools.dp2px(context, 40), Tools.dp2px(context, 9), 0, 0);
        tip.setText("出发日期");
        tip.setTextColor(Color.GRAY);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        dateInputRoot.addView(tip);

        ImageView calendar = new ImageView(context);
        calendar.setBackgroundResource(R.drawable.plane_calendar_icon);
        rlp = new RelativeLayout.LayoutParams(Tools.dp2px(context, 24), Tools.dp2px(context, 24));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.topMargin = Tools.dp2px(context, 25);
        rlp.leftMargin = Tools.dp2px(context, 10);
        calendar.setLayoutParams(rlp);
        dateInputRoot.addView(calendar);

        ImageView arrow = new ImageView(context);
        arrow.setBackgroundResource(R.drawable.plane_arrow);
        rlp = new RelativeLayout.LayoutParams(-2, -2);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.rightMargin = Tools.dp2px(context, 10);
        rlp.topMargin = Tools.dp2px(context, 36);
        arrow.setLayoutParams(rlp);
        dateInputRoot.addView(arrow);

        // Both date texts are vertically centred and then pushed down by 20dp of top padding, so
        // they sit below the caption. dateLeft shows the relative-day word or month and day, and
        // dateRight shows the full date or the year and weekday.
        rlp = new RelativeLayout.LayoutParams(-2, -2);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.leftMargin = Tools.dp2px(context, 40);
        dateLeft = new TextView(context);
        dateLeft.setLayoutParams(rlp);
        dateLeft.setTextColor(0xffea7200);
        dateLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        dateLeft.setPadding(0, Tools.dp2px(context, 20), 0, 0);
        dateInputRoot.addView(dateLeft);

        // The 30dp right margin keeps dateRight clear of the arrow icon, which sits 10dp from the
        // right edge.
        rlp = new RelativeLayout.LayoutParams(-2, -2);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.rightMargin = Tools.dp2px(context, 30);
        dateRight = new TextView(context);
        dateRight.setLayoutParams(rlp);
        dateRight.setTextColor(0xff666666);
        dateRight.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
        dateRight.setPadding(0, Tools.dp2px(context, 20), 0, 0);
        dateInputRoot.addView(dateRight);

        // set date text
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        date = c.get(Calendar.YEAR) + "-" + (1 + c.get(Calendar.MONTH)) + "-"
                + (c.get(Calendar.DATE));
        setDate(date);
    }

    /**
     * Set depart city
     * 
     * @param depart
     */
    public void setDepart(String depart) {
        citiesInputView.setDepart(depart);
    }

    /**
     * Set arrive city
     * 
     * @param arrive
     */
    public void setArrive(String arrive) {
        citiesInputView.setArrive(arrive);
    }

    /**
     * Set date
     * 
     * @param date
     */
    public void setDate(String date) {
        // Stores the string first, then derives the labels from it. The string must split into
        // exactly three numeric parts. Any other part count leaves both labels as they were. A
        // non-numeric part throws NumberFormatException before any setText, which is printed and
        // likewise leaves the labels untouched.
        this.date = date;
        String[] ds = date.split("-");
        int length = ds.length;
        try {
            if (length == 3) {
                int year = Integer.parseInt(ds[0]);
                // Converted to Calendar's zero-based month, then turned back with +1 wherever it
                // is shown.
                int month = Integer.parseInt(ds[1]) - 1;
                int day = Integer.parseInt(ds[2]);

                // Both calendars are truncated to local midnight, so sub measures days from today
                // in milliseconds: 0 for today, 86,400,000 for tomorrow.
                Calendar c = Calendar.getInstance();
                c.set(year, month, day, 0, 0, 0);
                c.set(Calendar.MILLISECOND, 0);
                Calendar nc = Calendar.getInstance();
                nc.set(Calendar.HOUR_OF_DAY, 0);
                nc.set(Calendar.MINUTE, 0);
                nc.set(Calendar.SECOND, 0);
                nc.set(Calendar.MILLISECOND, 0);
                long sub = c.getTimeInMillis() - nc.getTimeInMillis();
                // Worked example: a date two days ahead gives sub = 172,800,000. That value fails
                // the first two ranges and falls in [172,800,000, 259,200,000), the third branch.
                // Past dates give a negative sub and reach the last branch.
                if (sub >= 0 && sub < 24 * 60 * 60 * 1000) {
                    dateLeft.setText("今天");
                    dateRight.setText(year + "年" + (month + 1) + "月" + day + "日");
                }
                else if (sub >= 24 * 60 * 60 * 1000 && sub < 48 * 60 * 60 * 1000) {
                    dateLeft.setText("明天");
                    dateRight.setText(year + "年" + (month + 1) + "月" + day + "日");
                }
                else if (sub >= 48 * 60 * 60 * 1000 && sub < 48 * 60 * 60 * 1000 + 24 * 60 * 60
                        * 1000) {
                    dateLeft.setText("后天");
                    dateRight.setText(year + "年" + (month + 1) + "月" + day + "日");
                }
                else {
                    // Dates before today, or three or more days ahead, show month and day on the
                    // left. The right shows the year plus Tools.getWeekString applied to
                    // Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday.
                    dateLeft.setText((month + 1) + "月" + day + "日");
                    int week = c.get(Calendar.DAY_OF_WEEK);
                    String weekString = Tools.getWeekString(week);
                    dateRight.setText(year + "年， " + weekString);
                }
            }
        }
        catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Get depart
     * 
     * @return
     */
    public String getDepart() {
        return citiesInputView.getDepart();
    }

    /**
     * Get arrive
     * 
     * @return
     */
    public String getArrive() {
        return citiesInputView.getArrive();
    }

    /**
     * Get date
     * 
     * @return
     */
    public String getDate() {
        return date;
    }

    /**
     * Depart city select button OnClick Listener
     * 
     * @param listener
     */
    public void setDepartClickListener(View.OnClickListener listener) {
        citiesInputView.setDepartClickListener(listener);
    }

    /**
     * Arrive city select button OnClick Listener
     * 
     * @param listener
     */
    public void setArriveClickListener(View.OnClickListener listener) {
        citiesInputView.setArriveClickListener(listener);
    }

    /**
     * Swap OnClick Listener
     * 
     * @param listener
     */
    public void setSwapClickListener(View.OnClickListener listener) {
        citiesInputView.setOnSwapClickListener(listener);
    }

    /**
     * Date select button OnClick Listener
     * 
     * @param listener
     */
    public void setDateClickListener(View.OnClickListener listener) {
        // Only the full-size button gets this listener; the caption, icons and date texts have
        // none.
        dateInputView.setOnClickListener(listener);
    }

    /**
     * Show tab search view
     */
    public void show(boolean useAnim) {
        // Slides in from one own width to the right (fromXDelta 1 to 0, relative to self) over the
        // platform's medium animation time, with deceleration. VISIBLE is set only when the slide
        // ends; the non-animated path sets it at once.
        if (useAnim) {
            TranslateAnimation searchAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            searchAnim.setDuration(getResources().getInteger(
                    android.R.integer.config_mediumAnimTime));
            searchAnim.setInterpolator(new DecelerateInterpolator());
            searchAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(View.VISIBLE);
                }
            });
            startAnimation(searchAnim);
        }
        else {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide tab search view
     */
    public void hide(boolean useAnim) {
        // Mirror of show, sliding from 0 to one own width to the right. INVISIBLE is applied as
        // the slide starts, not at its end. INVISIBLE keeps the view's layout space, so siblings
        // do not move.
        if (useAnim) {
            TranslateAnimation searchAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0);
            searchAnim.setDuration(getResources().getInteger(
                    android.R.integer.config_mediumAnimTime));
            searchAnim.setInterpolator(new DecelerateInterpolator());
            searchAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            startAnimation(searchAnim);
        }
        else {
            setVisibility(View.INVISIBLE);
        }
    }

}
