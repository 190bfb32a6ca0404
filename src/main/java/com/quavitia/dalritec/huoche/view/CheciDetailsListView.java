/*
 * Shows one train's detail as a list. The header carries the segment's stations, times, duration,
 * train type and up to nine seat-price cells in three rows; the adapter rows list the stops; the
 * footer switches between the rider's segment and every stop. The constructor builds the header
 * and footer. setPriceItemWide should come before setPricesView, and setCheciInfo before
 * setAdapterSelf, because setAdapterSelf reads the adapter's depart and arrive indices. The two
 * booking buttons read header text, checi, date and the stored tickets to open MoreAppActivity
 * with a purchase URL.
 */
package com.quavitia.dalritec.huoche.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.MoreAppActivity;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.adapter.CheciDetailItemAdapter;
import com.quavitia.dalritec.huoche.bean.CheCiDetailResultInfo;
import com.quavitia.dalritec.huoche.bean.CheType;
import com.quavitia.dalritec.huoche.bean.CheciDetail;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci;
import com.quavitia.dalritec.huoche.bean.YupiaoCheci.Ticket;
import com.quavitia.dalritec.huoche.dialog.LoadingDialogForBuy;
import com.quavitia.dalritec.huoche.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * ListView holding one header and one footer that it inflates itself; callers choose when to
 * attach them through the *Self methods.
 */
public class CheciDetailsListView extends ListView {

    private CheciDetailItemAdapter mCheciDetailItemAdapter;
    private Context mContext;
    /**
     * Used by the footer listener for analytics events; set from the constructor's context and
     * replaceable through setActivity.
     */
    private Activity activity;
    private View mHeadView, mFootView;
    private TextView mTvDepertName, mTvArriveName, mTvDepertTime, mTvArriveTime, mTvTime, mCheCiType;
    private RelativeLayout mLlPrices;
    /**
     * Width in pixels given to every price cell; stays 0 until setPriceItemWide is called.
     */
    private int mPriceItemWide;
    /**
     * Last ticket list passed to setPricesView; the booking methods take their seat parameter from
     * it.
     */
    private ArrayList<YupiaoCheci.Ticket> mTicket;
    private LoadingDialogForBuy mLoadingDialogForBuy;
    /**
     * Train number and travel date copied into the dialog text and booking URL; checi stays null
     * until setCheciInfo runs, and date starts empty.
     */
    private String checi, date = "";

    public CheciDetailsListView(Context context) {
        super(context);
        init(context);
    }

    public CheciDetailsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The context is cast to Activity, so it must be one or the cast throws. Header child views
     * are looked up once here and kept; the footer and its toggle listener are also built here.
     */
    private void init(Context context) {
        mContext = context;
        // This cast is the Activity precondition the comment above init describes.
        activity = (Activity) context;
        mCheciDetailItemAdapter = new CheciDetailItemAdapter(context);
        mHeadView = View.inflate(mContext, R.layout.huoche_headview_for_chechi_detail, null);
        mTvDepertName = (TextView) mHeadView.findViewById(R.id.TextView_depert);
        mTvArriveName = (TextView) mHeadView.findViewById(R.id.TextView_arrive);
        mTvDepertTime = (TextView) mHeadView.findViewById(R.id.TextView_depert_time);
        mTvArriveTime = (TextView) mHeadView.findViewById(R.id.TextView_arrive_time);
        mTvTime = (TextView) mHeadView.findViewById(R.id.TexView_spend_time);
        mCheCiType = (TextView) mHeadView.findViewById(R.id.TextView_seat_type);
        // This is the same view as the LinearLayoutPrices11 slot, so setPricesView clears it
        // through this field.
        mLlPrices = (RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices11);
        mTicket = new ArrayList<Ticket>();
        setFootView();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * hideJingTingCheZhan reads the adapter's indices and item list, so the items from
     * setCheciInfo must already be in place when this runs.
     */
    public void setAdapterSelf() {
        setAdapter(mCheciDetailItemAdapter);
        hideJingTingCheZhan();
    }

    public void addHeadViewSelf() {
        addHeaderView(mHeadView);
    }

    public void setFootViewSelf() {
        addFooterView(mFootView);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPriceItemWide(int w) {
        mPriceItemWide = w;
    }

    /**
     * Fills the adapter with the stop list, then writes the header labels. Where the summary lacks
     * a time, it takes it from the matching stop. It also shows the first and last stops of the
     * whole route whenever the ridden segment does not start or end there.
     */
    public void setCheciInfo(CheCiDetailResultInfo mCheciDetailResultInfo,
            ArrayList<CheciDetail> checis) {

        if (checis != null && mCheciDetailResultInfo != null) {
            mCheciDetailItemAdapter.setItems(checis, mCheciDetailResultInfo.mDepart,
                    mCheciDetailResultInfo.mArrive);
        }

        mTvDepertName.setText(mCheciDetailResultInfo.mDepart);
        mTvArriveName.setText(mCheciDetailResultInfo.mArrive);
        mTvDepertTime.setText(mCheciDetailResultInfo.mDepertTime);
        // An arrival time carrying the 当天 marker is cut to its first five characters, for example
        // "18:30当天" shows "18:30". If such a value is shorter than five characters, the label
        // keeps its previous text.
        if (mCheciDetailResultInfo.mArriveTime.contains("当天")) {
            if (mCheciDetailResultInfo.mArriveTime.length() >= 5) {
                mTvArriveTime.setText(mCheciDetailResultInfo.mArriveTime.subSequence(0, 5));
            }
        } else {
            mTvArriveTime.setText(mCheciDetailResultInfo.mArriveTime);
        }
        mTvTime.setText(mCheciDetailResultInfo.mSpantime);
        checi = mCheciDetailResultInfo.mCheci;
        // The first character of the train number is the lookup key. When CheType yields an empty
        // name, the type label falls back to 普快.
        if (Tools.isEmpty(
                CheType.getNameByType(mCheciDetailResultInfo.mCheci.substring(0, 1)))) {
            mCheCiType.setText("普快");
        } else {
            mCheCiType.setText(CheType.getNameByType(
                    mCheciDetailResultInfo.mCheci.substring(0, 1)));
        }

        if (checis != null && mCheciDetailResultInfo != null) {
            // Scans every stop, matching the segment's stations against the stop names in mDepart.
            // Both checks run for each stop, so a single pass sets the before and after rows.
            for (int i = 0; i < checis.size(); i++) {
                if (mCheciDetailResultInfo.mDepart.equals(checis.get(i).mDepart)) {
                    // Boarding at index 0 means no earlier stop exists, so the "before" row is
                    // hidden; otherwise it shows the route's first station.
                    if (i == 0) {
                        mHeadView.findViewById(R.id.RelativeLayout_depert_before)
                                .setVisibility(View.GONE);
                    } else {
                        ((TextView) mHeadView.findViewById(R.id.TextView_depert_befor))
                                .setText(checis.get(0).mDepart);
                        mHeadView.findViewById(R.id.RelativeLayout_depert_before)
                                .setVisibility(View.VISIBLE);
                    }
                    // A summary departure time without a colon is not treated as a clock time, so
                    // the matching stop's departure time is shown instead.
                    if (!mCheciDetailResultInfo.mDepertTime.contains(":")) {
                        mTvDepertTime.setText(checis.get(i).mDeparttime);
                    }
                }
                // The arrival station is also matched against the stop name field mDepart, since
                // each stop's name is stored there.
                if (mCheciDetailResultInfo.mArrive.equals(checis.get(i).mDepart)) {
                    // Alighting at the last index hides the "after" row; otherwise it shows the
                    // route's final station.
                    if (i == checis.size() - 1) {
                        mHeadView.findViewById(R.id.RelativeLayout_arrive_after)
                                .setVisibility(View.GONE);
                    } else {
                        ((TextView) mHeadView.findViewById(R.id.TextView_arrive_after))
                                .setText(checis.get(checis.size() - 1).mDepart);
                        mHeadView.findViewById(R.id.RelativeLayout_arrive_after)
                                .setVisibility(View.VISIBLE);
                    }
                    if (!mCheciDetailResultInfo.mArriveTime.contains(":")) {
                        mTvArriveTime.setText(checis.get(i).mArrivetime);
                    }
                }
            }
        }
    }

    /**
     * Lays tickets into nine fixed slots, three rows of three. Seats with a nonzero count come
     * first, then sold-out seats that still have a price. Tickets past the ninth get no slot.
     * Empty trailing rows are then hidden, and gaps in a used row are filled with blank cells.
     */
    public void setPricesView(ArrayList<Ticket> tcs) {
        mTicket = tcs;
        // All nine slots are cleared before filling, so calling this again does not stack old
        // cells under new ones.
        mLlPrices.removeAllViews();
        for (int id : new int[] {R.id.LinearLayoutPrices12, R.id.LinearLayoutPrices13,
                R.id.LinearLayoutPrices21, R.id.LinearLayoutPrices22, R.id.LinearLayoutPrices23,
                R.id.LinearLayoutPrices31, R.id.LinearLayoutPrices32, R.id.LinearLayoutPrices33}) {
            ((RelativeLayout) mHeadView.findViewById(id)).removeAllViews();
        }
        // The price area and rows two and three are made visible first; the checks after filling
        // hide whatever stayed empty.
        mHeadView.findViewById(R.id.RelativeLayout_prices).setVisibility(View.VISIBLE);
        mHeadView.findViewById(R.id.TableLayout2).setVisibility(View.VISIBLE);
        mHeadView.findViewById(R.id.TableLayout3).setVisibility(View.VISIBLE);
        if (tcs != null) {
            int count = tcs.size(), n = 0, i;
            for (i = 0; i < count; i++) {
                Ticket tc = tcs.get(i);
                // n counts the slots filled so far and picks the next one. For example, the third
                // ticket with seats left goes into slot 13, the third cell of row one.
                if (tc.mCount != 0) {
                    n++;
                    if (n == 1) {
                        ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices11))
                                .addView(makeNewPriceItemView(tc));
                    } else if (n == 2) {
                        ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices12))
                                .addView(makeNewPriceItemView(tc));

                    } else if (n == 3) {
                        ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices13))
                                .addView(makeNewPriceItemView(tc));
                    } else if (n == 4) {
                        ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices21))
                                .addView(makeNewPriceItemView(tc));
                    } else if (n == 5) {
                        ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices22))
                                .addView(makeNewPriceItemView(tc));
                    } else if (n == 6) {
                        ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices23))
                                .addView(makeNewPriceItemView(tc));
                    } else if (n == 7) {
                        ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices31))
                                .addView(makeNewPriceItemView(tc));
                    } else if (n == 8) {
                        ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices32))
                                .addView(makeNewPriceItemView(tc));
                    } else if (n == 9) {
                        ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices33))
                                .addView(makeNewPriceItemView(tc));
                    }
                }
            }
            // Sold-out seats only fill the space left by available ones. A sold-out seat without a
            // price is skipped.
            if (n < 9) {
                for (i = 0; i < tcs.size(); i++) {
                    Ticket tc = tcs.get(i);
                    if (tc.mCount == 0 && !Tools.isEmpty(tc.mPrice)) {
                        n++;
                        if (n == 1) {
                            ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices11))
                                    .addView(makeNewPriceItemView(tc));
                        } else if (n == 2) {
                            ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices12))
                                    .addView(makeNewPriceItemView(tc));

                        } else if (n == 3) {
                            ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices13))
                                    .addView(makeNewPriceItemView(tc));
                        } else if (n == 4) {
                            ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices21))
                                    .addView(makeNewPriceItemView(tc));
                        } else if (n == 5) {
                            ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices22))
                                    .addView(makeNewPriceItemView(tc));
                        } else if (n == 6) {
                            ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices23))
                                    .addView(makeNewPriceItemView(tc));
                        } else if (n == 7) {
                            ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices31))
                                    .addView(makeNewPriceItemView(tc));
                        } else if (n == 8) {
                            ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices32))
                                    .addView(makeNewPriceItemView(tc));
                        } else if (n == 9) {
                            ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices33))
                                    .addView(makeNewPriceItemView(tc));
                        }
                    }
                }
            }
        }

        // An empty first slot means no ticket was shown, so the whole price area is hidden. For
        // example, with four tickets shown, row one is full, slot 21 is filled, slots 22 and 23
        // get blank cells, and row three is hidden.
        if (((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices11))
                .getChildCount() < 1) {
            ((RelativeLayout) mHeadView.findViewById(R.id.RelativeLayout_prices))
                    .setVisibility(View.GONE);
        } else {
            // Blank cells made from null keep row one at three equal columns when it holds fewer
            // than three tickets.
            if (((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices12))
                    .getChildCount() < 1) {
                ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices12))
                        .addView(makeNewPriceItemView(null));
            }
            if (((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices13))
                    .getChildCount() < 1) {
                ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices13))
                        .addView(makeNewPriceItemView(null));
            }
            // With nothing in the second row's first slot, the third row is empty as well, so both
            // tables are hidden together.
            if (((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices21))
                    .getChildCount() < 1) {
                ((TableLayout) mHeadView.findViewById(R.id.TableLayout2)).setVisibility(View.GONE);
                ((TableLayout) mHeadView.findViewById(R.id.TableLayout3)).setVisibility(View.GONE);
            } else {
                if (((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices22))
                        .getChildCount() < 1) {
                    ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices22))
                            .addView(makeNewPriceItemView(null));
                }
                if (((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices23))
                        .getChildCount() < 1) {
                    ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices23))
                            .addView(makeNewPriceItemView(null));
                }
                if (((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices31))
                        .getChildCount() < 1) {
                    ((TableLayout) mHeadView.findViewById(R.id.TableLayout3))
                            .setVisibility(View.GONE);
                } else {
                    if (((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices32))
                            .getChildCount() < 1) {
                        ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices32))
                                .addView(makeNewPriceItemView(null));
                    }
                    if (((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices33))
                            .getChildCount() < 1) {
                        ((RelativeLayout) mHeadView.findViewById(R.id.LinearLayoutPrices33))
                                .addView(makeNewPriceItemView(null));
                    }
                }
            }
        }
    }

    /**
     * Inflates one price cell. With null it returns a blank cell of the same size, used only as
     * filler. The width comes from mPriceItemWide, so a cell is 0 pixels wide if setPriceItemWide
     * was never called.
     */
    private View makeNewPriceItemView(Ticket tc) {
        View rv = View
                .inflate(mContext, R.layout.huoche_price_item_in_detail_table_rowl, null);
        if (tc != null) {
            // When the ticket asks for it, the seat name is followed by the remaining count and
            // (张).
            if (tc.isShowCount) {
                ((TextView) rv.findViewById(R.id.TextViewType))
                        .setText(tc.mSeat + tc.mCount + "(张)");
            } else {
                ((TextView) rv.findViewById(R.id.TextViewType)).setText(tc.mSeat);
            }
            TextView prices = ((TextView) rv.findViewById(R.id.TextViewPrice));
            // A missing price shows 暂无价格; otherwise the price is prefixed with ￥.
            if (Tools.isEmpty(tc.mPrice)) {
                prices.setText("暂无价格");
            } else {
                prices.setText("￥" + tc.mPrice);
            }
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mPriceItemWide,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rv.setLayoutParams(params);
        return rv;
    }

    /**
     * Registers the header's first booking button. A click shows the leaving dialog, then at once
     * starts the booking activity.
     */
    public void buyFromTieYou(final Activity activity) {
        mHeadView.findViewById(R.id.RelativeLayout_tieyou).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dialog text in the form "checi date depart-arrive", taken from the header labels
                // as currently shown.
                String content = checi + " " + date + " "
                        + mTvDepertName.getText().toString() + "-"
                        + mTvArriveName.getText().toString();
                String message = "即将离开易行,前往铁友网";
                showLoadingDialog(activity, content, message);
                bookingFromTieYou(activity);
            }
        });
    }

    /**
     * Builds the purchase URL from the shown station names, the train number, the travel time and
     * the first available seat. It opens that URL in MoreAppActivity with target=tieyou and
     * records an analytics event when enabled.
     */
    private void bookingFromTieYou(Activity activity) {
        // The one-argument URLEncoder.encode uses the platform default charset.
        String depert = URLEncoder.encode(mTvDepertName.getText().toString());
        String arrive = URLEncoder.encode(mTvArriveName.getText().toString());
        String number = URLEncoder.encode(checi);
        // The travel time comes from the hosting activity's TimeInMillis extra, defaulting to now,
        // and is divided by 1000. For example, 1500000000000 ms is sent as date=1500000000.
        long time = activity.getIntent().getLongExtra("TimeInMillis",
                System.currentTimeMillis()) / 1000;
        String seat = "";
        // The seat parameter is the first ticket with a nonzero count, in list order. If no such
        // ticket exists or no prices were set, it stays an empty parameter.
        if (mTicket != null) {
            for (Ticket tc : mTicket) {
                if (tc.mCount != 0) {
                    seat = URLEncoder.encode(tc.mSeat);
                    break;
                }
            }
        }
        // MoreAppActivity receives the page title and the complete URL as intent extras.
        Intent intent = new Intent(activity, MoreAppActivity.class);
        intent.putExtra("title", "预订车票");
        intent.putExtra("url",
                com.quavitia.dalritec.huoche.activity.result.QueryCheciListResultFromZhanzhanActivity.buyUrl(mContext) + "?depart=" + depert + "&arrive="
                        + arrive + "&date=" + time + "&" + "number=" + number + "&seat=" + seat
                        + "&target=tieyou&pagetype=m.android");

        if (Tools.DEBUG)
            Log.i("CheciDetailActivity", com.quavitia.dalritec.huoche.activity.result.QueryCheciListResultFromZhanzhanActivity.buyUrl(mContext) + "?depart=" + depert
                    + "&arrive=" + arrive + "&date=" + time + "&" + "number=" + number + "&seat="
                    + seat + "&target=tieyou&pagetype=m.android");

        activity.startActivity(intent);
        // UMENG统计
        if (Tools.UMENG) {
            MobclickAgent.onEvent(activity, "Detail-Booking-Tieyou");
        }
    }

    /**
     * Same wiring as buyFromTieYou for the second booking button, which leads to
     * bookingFromGanHuoChe.
     */
    public void buyFromGanHuoChe(final Activity activity) {
        mHeadView.findViewById(R.id.RelativeLayout_ganhuoche).setOnClickListener(
                new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String content = checi + " " + date + " "
                                + mTvDepertName.getText().toString() + "-"
                                + mTvArriveName.getText().toString();
                        String message = "即将离开易行,前往赶火车网";
                        showLoadingDialog(activity, content, message);
                        bookingFromGanHuoChe(activity);
                    }
                });
    }

    /**
     * Builds the URL the same way as bookingFromTieYou, differing only in target=ganhuoche and the
     * analytics event name.
     */
    private void bookingFromGanHuoChe(Activity activity) {
        String depert = URLEncoder.encode(mTvDepertName.getText().toString());
        String arrive = URLEncoder.encode(mTvArriveName.getText().toString());
        String number = URLEncoder.encode(checi);
        // Travel time in seconds, from the activity's TimeInMillis extra or the current time.
        long time = activity.getIntent().getLongExtra("TimeInMillis",
                System.currentTimeMillis()) / 1000;
        // Takes the first ticket with seats left, the same rule as bookingFromTieYou.
        String seat = "";
        if (mTicket != null) {
            for (Ticket tc : mTicket) {
                if (tc.mCount != 0) {
                    seat = URLEncoder.encode(tc.mSeat);
                    break;
                }
            }
        }
        Intent intent = new Intent(activity, MoreAppActivity.class);
        intent.putExtra("title", "预订车票");
        intent.putExtra("url",
                com.quavitia.dalritec.huoche.activity.result.QueryCheciListResultFromZhanzhanActivity.buyUrl(mContext) + "?depart=" + depert + "&arrive=" + arrive
                        + "&date=" + time + "&" + "number=" + number + "&seat=" + seat
                        + "&target=ganhuoche&pagetype=m.android");

        if (Tools.DEBUG)
            Log.i("CheciDetailActivity",
                    com.quavitia.dalritec.huoche.activity.result.QueryCheciListResultFromZhanzhanActivity.buyUrl(mContext) + "?depart=" + depert + "&arrive=" + arrive
                            + "&date=" + time + "&" + "number=" + number + "&seat=" + seat
                            + "&target=ganhuoche&pagetype=m.android");
        activity.startActivity(intent);
        // UMENG统计
        if (Tools.UMENG) {
            MobclickAgent.onEvent(activity, "Detail-Booking-Ganhuoche");
        }
    }

    /**
     * Keeps the dialog in a field so cancelDialog can dismiss it when the host returns.
     */
    public void showLoadingDialog(Activity activity, String content, String message) {
        mLoadingDialogForBuy = new LoadingDialogForBuy(activity, content, message);
    }

    /**
     * Cancels the dialog, stops its animation and drops the reference. A second call, or a call
     * with no dialog open, does nothing.
     */
    public void cancelDialog() {
        if (mLoadingDialogForBuy != null) {
            mLoadingDialogForBuy.cancel();
            mLoadingDialogForBuy.clearAnimnation();
            mLoadingDialogForBuy = null;
        }
    }

    /**
     * Inflates the footer and wires its toggle. Each click flips the adapter's all-stations flag,
     * then swaps the label and arrow to match the new state.
     */
    private void setFootView() {
        mFootView = View.inflate(mContext, R.layout.huoche_footview_for_chechi_detail, null);
        mFootView.findViewById(R.id.RelativeLayout_all_station).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCheciDetailItemAdapter != null) {
                            // When every station is already shown, the click collapses the list
                            // back to the ridden segment and offers the expand label again.
                            if (mCheciDetailItemAdapter.getAllStation()) {
                                mCheciDetailItemAdapter.setAllStation(false);
                                ((TextView) mFootView.findViewById(R.id.TextView_jingtingchezhan))
                                        .setText("显示所有经停车站");
                                mFootView.findViewById(R.id.TextView_arrow)
                                        .setBackgroundResource(R.drawable.huoche_arrow_checi_down);

                                if (Tools.UMENG) {
                                    MobclickAgent.onEvent(activity, "Detail-shouqi");
                                }
                            } else {
                                // Otherwise the click expands the list to every station and offers
                                // the collapse label.
                                mCheciDetailItemAdapter.setAllStation(true);
                                ((TextView) mFootView.findViewById(R.id.TextView_jingtingchezhan))
                                        .setText("收起不经过的车站");
                                mFootView.findViewById(R.id.TextView_arrow)
                                        .setBackgroundResource(R.drawable.huoche_arrow_checi_up);
                                if (Tools.UMENG) {
                                    MobclickAgent.onEvent(activity, "Detail-Zhankai");
                                }
                            }
                        }
                    }
                });
    }

    /**
     * When the segment runs from the first stop to the last, there is nothing to expand. For
     * example, with ten stops, departIndex 0 and arriveIndex 9 hide the toggle and flag the last
     * row's background.
     */
    private void hideJingTingCheZhan() {
        int depertindex = mCheciDetailItemAdapter.getDepartIndex();
        int arriveindex = mCheciDetailItemAdapter.getArriveIndex();
        if (depertindex == 0 && arriveindex == mCheciDetailItemAdapter.getItems().size() - 1) {
            mFootView.findViewById(R.id.RelativeLayout_all_station).setVisibility(View.GONE);
            mCheciDetailItemAdapter.setLastPositionBg(true);
        } else {
            mFootView.findViewById(R.id.RelativeLayout_all_station).setVisibility(View.VISIBLE);
            mCheciDetailItemAdapter.setLastPositionBg(false);
            // In this branch the footer is attached here as well as shown, so it appears whenever
            // the segment covers only part of the route.
            addFooterView(mFootView);
        }
    }
}
