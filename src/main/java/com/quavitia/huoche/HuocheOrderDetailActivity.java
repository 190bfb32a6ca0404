/*
 * Shows one train-ticket order, loaded by the id passed in the intent, and offers one action
 * button whose job depends on the order's status code: 2 cancels, 1 dials customer service, 3
 * pays. Query callbacks from the base activity run the loading dialog, the pay-tip overlay and the
 * screen fill, choosing by each query's action string. When the screen is opened from order
 * submission, or after a wallet payment reports {9000}, an overlay is shown and the detail is
 * fetched again after one second. Payment first tries the Alipay wallet service, bound on a worker
 * thread. If that service has not connected within 1.5 seconds, it falls back to a web payment
 * screen. The flags isFormePay, alipayPackage and mbPaying are shared between the UI thread, timer
 * threads and that worker.
 */
package com.quavitia.huoche;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.quavitia.alipay.android.sdk.BaseHelper;
import com.quavitia.core.KxActModel;
import com.quavitia.core.query.QueryResult;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.huoche.adapter.HuochePassOrderListAdapter;
import com.quavitia.huoche.view.CustomListView;
import com.quavitia.huoche.view.HuocheLoadView;
import com.quavitia.huoche.view.HuocheOrderPayTipView;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.huoche.HuocheOrderDetailActModel;
import com.quavitia.model.huoche.bean.HuocheOrderDetail;
import com.quavitia.model.huoche.bean.HuochePassenger;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HuocheOrderDetailActivity extends KxUMActivity {

    /**
     * Intent extra key for the order id, which is used by every detail fetch, by the cancel
     * request and by the web payment hand-off.
     */
    public static final String HUOCHE_ORDERID = "huoche_orderid";

    /**
     * Intent extra key for a boolean. True means the screen was opened right after submitting an
     * order; this turns on the overlay, the delayed fetch and, on back, the closing of the listed
     * activities.
     */
    public static final String HUOCHE_IS_FROME_SUBMIT = "huoche_is_from_submit";

    private KxTitleView titleView;

    private String orderId;

    private HuocheOrderDetailActModel actModel;

    private TextView mOrderId;

    private TextView mOrderPrice;

    private TextView mOrderStatus;

    private TextView mGetTicket;

    private LinearLayout mGetTicketLayout;

    private Button mButton;

    private RelativeLayout mButtonLayout;

    private HuocheOrderDetail detail;

    /**
     * isFormePay is true while a fetch that follows a payment is pending, and onQueryStart then
     * hides the loading dialog instead of showing it. isFormePayBack keeps the intent value for
     * the whole life of the screen, so finishsAll still closes the stacked activities after
     * isFormePay has been cleared.
     */
    private boolean isFormePay;
    private boolean isFormePayBack;

    private TextView mCheciPort;

    private TextView mTimeCheci;

    private TextView mSeatType;

    private TextView mContactsName;

    private TextView mContactsPhone;

    private CustomListView mPassList;

    private HuochePassOrderListAdapter mAdapter;

    private TextView mCheTicket;

    private TextView mBaoxian;

    private TextView mAllCost;

    private TextView mSumPrice;

    private TextView mTimeOutText;
    private LinearLayout mRefundLayout;
    private TextView refundfeeTV;
    private LinearLayout mOrderAllLayout;
    private LinearLayout mBackLayout;

    private String[] mWeek = {"日", "一", "二", "三", "四", "五", "六"};

    /**
     * Container that the pay-tip view is added to and removed from.
     */
    private RelativeLayout mHuocheOrderPayTipView;

    @Override
    protected KxActModel onCreateActModel() {
        return new HuocheOrderDetailActModel(app);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huoche_order_detail);
        orderId = getIntent().getStringExtra(HUOCHE_ORDERID);
        actModel = (HuocheOrderDetailActModel) getActModel();
        mHuocheOrderPayTipView = (RelativeLayout) findViewById(R.id.order_pay_tip);
        // Defaults to false, so screens opened without the extra fetch at once and show the normal
        // loading dialog.
        isFormePay = getIntent().getBooleanExtra(HUOCHE_IS_FROME_SUBMIT, false);
        isFormePayBack = isFormePay;
        if (isFormePay) {
            addPayTipView();
            hideLoadDialog();
            // The fetch runs on the Timer's own thread after 1000 ms. The overlay stays until
            // onQueryCompleled removes it.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    actModel.getOrderDetail(orderId);
                }
            }, 1000);
        } else {
            removePayTipView();
            actModel.getOrderDetail(orderId);
        }
        titleView = (KxTitleView) findViewById(R.id.title_view);
        // ARGB colors: opaque green for the bar and its bottom line, opaque white for the title
        // text.
        titleView.setBackgroundColor(0xff2aa274);
        titleView.setBottomLineColor(0xff2aa274);
        titleView.setTitleTextColor(0xffffffff);
        titleView.setTitle("我的订单");
        titleView.setLeftButtonBackgroundResource(R.drawable.btn_huoche_back_menu);
        titleView.setLeftButtonOnClickListener(titleLeftClickListener);
        mOrderId = (TextView) findViewById(R.id.order_id);
        mOrderPrice = (TextView) findViewById(R.id.order_price);
        mOrderStatus = (TextView) findViewById(R.id.order_status_text);
        mGetTicket = (TextView) findViewById(R.id.get_order_contacts);
        mGetTicketLayout = (LinearLayout) findViewById(R.id.get_order_layout);
        mButton = (Button) findViewById(R.id.button_sub);
        mButtonLayout = (RelativeLayout) findViewById(R.id.button_layout);
        // A single button serves cancel, call and pay; cancelOrderClickListener picks the action
        // from the loaded status code.
        mButton.setOnClickListener(cancelOrderClickListener);


        mCheciPort = (TextView) findViewById(R.id.tv_checi_port);
        mTimeCheci = (TextView) findViewById(R.id.tv_date_time);
        mSeatType = (TextView) findViewById(R.id.tv_seat_checi);
        mContactsName = (TextView) findViewById(R.id.tv_contacts_name);
        mContactsPhone = (TextView) findViewById(R.id.tv_contacts_phone);

        mPassList = (CustomListView) findViewById(R.id.passenger_list);

        mCheTicket = (TextView) findViewById(R.id.tv_cost_chefei);
        mBaoxian = (TextView) findViewById(R.id.tv_cost_baoxian);
        mAllCost = (TextView) findViewById(R.id.tv_cost_all);

        mSumPrice = (TextView) findViewById(R.id.price_all_text);
        mTimeOutText = (TextView) findViewById(R.id.timeout_text);
        refundfeeTV = (TextView) findViewById(R.id.refundfee_cost);
        mRefundLayout = (LinearLayout) findViewById(R.id.layout_refundfee);
        mOrderAllLayout = (LinearLayout) findViewById(R.id.order_all_layout);
        mBackLayout = (LinearLayout) findViewById(R.id.order_back_layout);

        // Left empty here; notifityView fills it once the detail arrives.
        mAdapter = new HuochePassOrderListAdapter(this);
        mPassList.setAdapter(mAdapter);

        // The same entry event is reported to the three analytics libraries.
        MobclickAgent.onEvent(this, "orderdetails_enter");
        FlurryAgent.onEvent("orderdetails_enter");
        EasyTracker easyTracker = EasyTracker.getInstance(this);

        if(easyTracker != null) {//Google的统计
            easyTracker.send(MapBuilder.createEvent("orderdetails", "orderdetails_enter", "", null).build());
            // "&cd" sets the screen name used by the app-view hit sent next.
            easyTracker.set("&cd", "orderdetails");
            easyTracker.send(MapBuilder.createAppView().build());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default handling does not also finish the
        // activity; finishsAll does the closing. Other keys go to the superclass.
        boolean bret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            bret = true;
            finishsAll();
        } else {
            bret = super.onKeyDown(keyCode, event);
        }
        return bret;
    }

    private void addPayTipView() {
        // Clearing first means repeated calls, from onCreate and after a payment, leave only one
        // tip view.
        mHuocheOrderPayTipView.removeAllViews();
        HuocheOrderPayTipView tipView = new HuocheOrderPayTipView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);
        tipView.setLayoutParams(params);
        mHuocheOrderPayTipView.addView(tipView);
        Log.i("test", "add");
    }

    private void removePayTipView() {
        // Each child is hidden before all of them are detached.
        for (int i = 0; i < mHuocheOrderPayTipView.getChildCount(); i++) {
            mHuocheOrderPayTipView.getChildAt(i).setVisibility(View.GONE);
        }
        mHuocheOrderPayTipView.removeAllViews();
        Log.i("test", "remo");
    }

    @Override
    public void onQueryCompleled(QueryResult result) {
        super.onQueryCompleled(result);
        hideLoadDialog();
        removePayTipView();
        hideBg();
        if ("HttpHuocheOrderDetailActModel_QueryAction".equals(result.getQuery().getAction())) {
            if (null != actModel) {
                detail = actModel.getHuocheOrderDetail();
                if (null != detail) {
                    notifityView(detail);
                }
                // Runs even when the detail is null, so the call button is always labelled and
                // wired after a detail query.
                call();
            }
            // Cleared so that later queries show the normal loading dialog.
            isFormePay = false;
        } else if ("HttpCancelOrder_QueryAction".equals(
                result.getQuery().getAction())) {
            // Only API code "10000" counts as a successful cancel. The status text is then set to
            // pending refund and the button row is hidden, whether or not a message came back.
            if (!Tools.isEmpty(result.getApiCode()) && result.getApiCode().equals("10000")) {
                // 取消成功
                Object object = result.getObjectWithJsonKey("data");
                // The instanceof test already rules out null. The server's "msg" is shown if it is
                // non-empty; otherwise a fixed text is shown.
                if (object != null && object instanceof JSONObject) {
                    JSONObject mJSONObject = (JSONObject) object;
                    if (mJSONObject != null) {
                        String str = mJSONObject.optString("msg");
                        if (!Tools.isEmpty(str)) {
                            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "取消订单成功！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                mOrderStatus.setText("待退款");
                mButtonLayout.setVisibility(View.GONE);
            } else if(!Tools.isEmpty(result.getApiCode()) && result.getApiCode().equals("10003") ||
                    !Tools.isEmpty(result.getApiCode()) && result.getApiCode().equals("10006") ){
                // 取消失败
                Object object = result.getObjectWithJsonKey("data");
                // Reached for codes "10003" or "10006"; && binds tighter than ||, so either code
                // matches when it is non-empty. The order state shown on screen is left as it was.
                if (object != null && object instanceof JSONObject) {
                    JSONObject mJSONObject = (JSONObject) object;
                    if (mJSONObject != null) {
                        String str = mJSONObject.optString("msg");
                        if (!Tools.isEmpty(str)) {
                            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "取消订单成功！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
    }
    /**
     * Labels the service button with HTML-coloured text and sets it to open the dialer with a tel:
     * URI. The dialer starts in a new task.
     */
    private void call(){
        Button call_btn = (Button)findViewById(R.id.call_btn);
        call_btn.setText(Html
                .fromHtml("火车票客服电话：<font color=\"#0c70c6\">400-0000000</font>"));
        findViewById(R.id.call_btn).
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("android.intent.action.VIEW",
                        Uri.parse("tel:" + "4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /**
     * Fills every field from one detail. Visibility of the button row, the refund row and the
     * timeout text depends on getORDER_STATUS and on the refund fee.
     */
    private void notifityView(HuocheOrderDetail detail) {
        mOrderId.setText("订单号：" + detail.getOrderid());
        // The amount is concatenated into a string before the emptiness check.
        if (!Tools.isEmpty(detail.getAmount() + "")) {
            mOrderAllLayout.setVisibility(View.VISIBLE);
            mOrderPrice.setText("￥" + detail.getAmount());
        } else {
            mOrderAllLayout.setVisibility(View.GONE);
        }

        mOrderStatus.setText(detail.getStatus());
        if (!Tools.isEmpty(detail.getTicketid())) {
            mGetTicketLayout.setVisibility(View.VISIBLE);
            mGetTicket.setText(detail.getTicketid());
        } else {
            mGetTicketLayout.setVisibility(View.GONE);
        }

        // A non-zero status shows the action button with the server-supplied text. Status 0 shows
        // the refund row instead and hides the button.
        if (detail.getORDER_STATUS() != 0) {
            mButton.setVisibility(View.VISIBLE);
            mBackLayout.setVisibility(View.GONE);
            mButtonLayout.setVisibility(View.VISIBLE);
            mButton.setText(detail.getShowText());
        } else if (detail.getORDER_STATUS() == 0) {
            mBackLayout.setVisibility(View.VISIBLE);
            mButton.setVisibility(View.GONE);
            // The refund fee is shown only when it is non-zero; otherwise both the button and the
            // refund row are hidden.
            if (null != detail && detail.getRefundfee() != 0 && detail.getRefundfee() != 0) {
                refundfeeTV.setText("￥" + detail.getRefundfee());
            } else {
                mButton.setVisibility(View.GONE);
                mBackLayout.setVisibility(View.GONE);
            }
            if (null != detail || detail.getRefundfee() != 0 || detail.getRefundfee() != 0 ||
                    detail.getListTicket() != null || detail.getListTicket().size() == 0) {
                mButtonLayout.setVisibility(View.GONE);
            }
        }

        // 订单超时的时候
        if (detail.getORDER_STATUS() == 0 &&
                !Tools.isEmpty(detail.getStatus()) && detail.getStatus().equals("超时未支付")) {
            // Shown only for status 0 when the status text equals the unpaid-timeout label; every
            // other case hides it.
            mTimeOutText.setVisibility(View.VISIBLE);
        } else {
            mTimeOutText.setVisibility(View.GONE);
        }


        // From station, a dash, to station, then the train code after a run of spaces.
        mCheciPort.setText(
                detail.getFromstation() + "-" + detail.getTostation() + "      "
                + detail.getTraicode());


        if (!Tools.isEmpty(detail.getFromdate())) {
            // Date, departure and arrival times are joined and passed through Tools.ToDBC. If the
            // date is empty, the label keeps its layout text.
            mTimeCheci.setText(
                    Tools.ToDBC(detail.getFromdate() + "  " + detail.getDeparttime() + "—" + detail.getArrivetime()))
                    ;
        }

        mSeatType.setText(detail.getSeat());

        mContactsName.setText("联系人：" + detail.getContactname());
        mContactsPhone.setText("联系人手机号：" + detail.getContacttel());

        // 乘车人
        ArrayList<HuochePassenger> mPassenList = detail.getList();
        // Passengers and their ticket list go to the adapter together. A null or empty passenger
        // list hides the list view.
        if (mPassenList != null && mPassenList.size() > 0) {
            mAdapter.setPassList(mPassenList, detail.getListTicket());
        } else {
            mPassList.setVisibility(View.GONE);
        }

        // Amount and seat price are taken as floats for the price-difference check below.
        float sum = Float.valueOf(detail.getAmount());
        float price = Float.valueOf(detail.getSeatPrice());

        if ((null != detail.getListTicket()) &&
                detail.getListTicket().size() > 0 && sum > 0) {
            // The difference is passenger count times seat price minus the amount. For example, 2
            // passengers at 100 with an amount of 150 gives 50, which is shown in the refund row
            // under a difference label and replaces the refund-fee text. It applies only with a
            // non-empty ticket list and a positive amount.
            float chaE = mPassenList.size() * price - sum;
            if (chaE > 0) {
                mBackLayout.setVisibility(View.VISIBLE);
                mSumPrice.setVisibility(View.VISIBLE);
                mSumPrice.setText("差价金额：");
                refundfeeTV.setText(chaE + "");
            }
        }


        if ((null != mPassenList) && mPassenList.size() > 0) {
            // Fare reads seat price "x" passenger count. Insurance follows the first passenger's
            // flag only, at 20 per passenger; for example, 3 insured passengers show "20x3".
            mCheTicket.setText("车票费： ￥ " + detail.getSeatPrice()
                    + "x" + mPassenList.size());
            if (mPassenList.get(0).getInsurance() == 1) {
                mBaoxian.setText("保险费： ￥  20x" + mPassenList.size());
            } else {
                mBaoxian.setText("保险费： ￥ 0");
            }

        } else if (mPassenList != null && mPassenList.size()==0){
            // With an empty list, the fare shows without a count and insurance shows as 0. A null
            // list leaves both labels untouched.
            mCheTicket.setText("车票费： ￥ " + detail.getSeatPrice());
            mBaoxian.setText("保险费： ￥ 0");
        }
        mAllCost.setText("订单总价：￥ " + detail.getAmount());
    }

    @Override
    public void onQueryStart(String query) {
        super.onQueryStart(query);
        try {
            String action = new JSONObject(query).optString("action");
            if ("HttpHuocheOrderDetailActModel_QueryAction".equals(action)
                    || "HttpCancelOrder_QueryAction".equals(action)) {
                if (isFormePay) {
                    hideLoadDialog();
                } else {
                    showLoadDialog();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View onCreateLoadDialog() {
        HuocheLoadView view = new HuocheLoadView(this, "订单详情");
        view.setCloseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                HuocheOrderDetailActModel model = (HuocheOrderDetailActModel) getActModel();
                model.cancelHttpHuocheOperation();
                model.cancelHttpOrderOperation();
                hideLoadDialog();
                finish();
            }
        });
        return view;
    }

    /**
     * Acts only when the button text is non-blank and a detail has been loaded. Status 2 sends a
     * cancel, 1 places a call, and 3 starts payment if a pay object exists. Any other status does
     * nothing.
     */
    private OnClickListener cancelOrderClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Tools.isEmpty(mButton.getText().toString().trim()) && ((null != detail) &&
                    (detail.getORDER_STATUS() == 2))) {// 取消订单
                if (null != actModel) {
                    // The reply arrives in onQueryCompleled's cancel branch.
                    actModel.cancelOrder(orderId);
                }
                MobclickAgent.onEvent(HuocheOrderDetailActivity.this, "orderdetails_cancel_button");
                FlurryAgent.onEvent("orderdetails_cancel_button");
                EasyTracker easyTracker = EasyTracker.getInstance(HuocheOrderDetailActivity.this);

                if(easyTracker != null) {//Google的统计
                    easyTracker.send(MapBuilder.createEvent("orderdetails", "orderdetails_cancel_button", "", null).build());
                }
            } else if (!Tools.isEmpty(mButton.getText().toString().trim()) && ((null != detail) &&
                    (detail.getORDER_STATUS() == 1))) {// 退款中订单
                // ACTION_CALL places the call directly instead of opening the dialer, unlike
                // call().
                Intent mint = new Intent("android.intent.action.CALL", Uri.parse("tel:4000000000"));
                startActivity(mint);
                MobclickAgent.onEvent(HuocheOrderDetailActivity.this, "orderdetails_refund_button");
                FlurryAgent.onEvent("orderdetails_refund_button");
                EasyTracker easyTracker = EasyTracker.getInstance(HuocheOrderDetailActivity.this);

                if(easyTracker != null) {//Google的统计
                    easyTracker.send(MapBuilder.createEvent("orderdetails", "orderdetails_refund_button", "", null).build());
                }
            } else if (!Tools.isEmpty(mButton.getText().toString().trim()) && ((null != detail) &&
                    (detail.getORDER_STATUS() == 3)) // 待支付订单
                    && (null != detail)
                    && null != (detail.getPayObJ())) {
                // The pay object must carry "appsign" for the wallet and "webpayurl" for the web
                // fallback.
                payAliPay(detail.getPayObJ());
                MobclickAgent.onEvent(HuocheOrderDetailActivity.this, "orderdetails_pay_button");
                FlurryAgent.onEvent("orderdetails_pay_button");
                EasyTracker easyTracker = EasyTracker.getInstance(HuocheOrderDetailActivity.this);
                if(easyTracker != null) {//Google的统计
                    easyTracker.send(MapBuilder.createEvent("orderdetails", "orderdetails_pay_button", "", null).build());
                }
            }
        }
    };

    private OnClickListener titleLeftClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            finishsAll();
        }
    };

    /**
     * When the screen came from order submission, every activity in the list kept by Tools is
     * finished; then this one finishes.
     */
    private void finishsAll() {
        if (isFormePayBack) {
            List<Activity> list = Tools.getListActivity();
            if (null != list) {
                Activity activity;
                for (int i = 0; i < list.size(); i++) {
                    activity = list.get(i);
                    activity.finish();
                }
            }
        }
        finish();
    }

    /**
     * Shows the all_btn cover and resets alipayPackage before trying. If the wallet check passes
     * and appsign is non-empty, a wallet payment starts. If the appsign is empty, no payment
     * starts. Without the wallet, the web route is taken at once.
     */
    private void payAliPay(final JSONObject payObj) {
        findViewById(R.id.all_btn).setVisibility(View.VISIBLE);
        alipayPackage = false;
        if (Tools.isAlipayQianBao()) {
            String payInfo = payObj.optString("appsign");
            if (!TextUtils.isEmpty(payInfo)) {
                alipayQianbaoPay(payInfo, alipayQianbaoPayCallback, alipayQianbaoPayCallbackWhat);
                // 钱包服务未及时连上时改走网页支付
                new Timer().schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (!alipayPackage) {
                            // Runs on the Timer thread 1500 ms later. The web route is taken only
                            // if the wallet worker never got past waiting for the service
                            // connection.
                            payWap(payObj);
                        }
                    }
                }, 1500);
            }
        } else {
            payWap(payObj);
        }
    }

    /**
     * Posted to the activity's handler, so it can be called from timer threads and from the binder
     * thread in mCallback.
     */
    private void hideBg() {
        getHandler().post(new Runnable() {

            @Override
            public void run() {
                findViewById(R.id.all_btn).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passes the web pay URL and order id to HuocheSubmitOrderActivity under "pay_rul" and
     * "order_id", hides the cover and finishes. If either value is empty, nothing happens.
     */
    private void payWap(final JSONObject payObj) {
        String payUrl = payObj.optString("webpayurl");
        if (!TextUtils.isEmpty(payUrl) && !TextUtils.isEmpty(orderId)) {
            Intent intent = new Intent(this, HuocheSubmitOrderActivity.class);
            intent.putExtra("pay_rul", payUrl);
            intent.putExtra("order_id", orderId);
            startActivity(intent);
            hideBg();
            finish();
        }
    }

    /**
     * Message code that marks wallet results sent by the worker to alipayQianbaoPayCallback.
     */
    private final int alipayQianbaoPayCallbackWhat = 111111;
    private String alipayResult;

    /**
     * Set true by the worker once the wallet service is connected; read by the 1500 ms fallback
     * timer.
     */
    private boolean alipayPackage = false;

    /**
     * 添加支付回调
     */
    protected Handler alipayQianbaoPayCallback = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The result string, or the exception text on failure, comes from the worker thread in
            // alipayQianbaoPay.
            if (msg.what == alipayQianbaoPayCallbackWhat) {
                Log.i("CommitOrderDetailActivity", "alipayQianbaoPayCallback payEnd : what = " + msg.what + "; obj = "
                        + msg.obj + "  ************************");
                alipayResult = (String) msg.obj;
                // The status is the text between "resultStatus=" and ";memo=". For example,
                // "resultStatus={9000};memo=..." gives start 13, end 19 and "{9000}". If ";memo="
                // is absent, end is -1, substring throws, and the empty catch swallows it.
                int start = alipayResult.indexOf("resultStatus=") + "resultStatus=".length();
                int end = alipayResult.indexOf(";memo=");
                if(start >=0){
                	if(end < alipayResult.length()){
                		 try {
                             tradeStatus = alipayResult.substring(start, end);
         					
         					// Only {9000} leads to a refetch. It shows the overlay, marks the
         					// fetch as one following payment so no loading dialog appears, and
         					// fetches again after one second.
         					if ("{9000}".equals(tradeStatus)) {
         						orderStatusTimes = 0;
         						addPayTipView();
         						isFormePay = true;
         						new Timer().schedule(new TimerTask() {
     								@Override
     								public void run() {
     									actModel.getOrderDetail(orderId);
     								}
     							}, 1000);
         					}
         				} catch (Exception e) {//支付宝钱包调起成功，位置异常
         				}
                	}
                }
                
            }
        }
    };

    /**
     * Blocks a second wallet payment while one is running; the worker clears it after Pay returns.
     */
    private boolean mbPaying = false;
    /**
     * Holds the last status text parsed from a wallet result.
     */
    private String tradeStatus = "resultStatus=";
    private int orderStatusTimes = 0;
    /**
     * On connect, stores the wallet interface and wakes the waiting worker under lock. On
     * disconnect, drops the interface.
     */
    private ServiceConnection mAlixPayConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (lock) {
                mAlixPay = IAlixPay.Stub.asInterface(service);
                lock.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mAlixPay = null;
        }
    };

    /**
     * Monitor shared by the service connection and the payment worker.
     */
    private Integer lock = 0;
    private IAlixPay mAlixPay = null;

    /**
     * Returns false without doing anything if a payment is already running. Otherwise it binds the
     * wallet service if needed and starts a worker that waits for the connection and calls Pay.
     * Each result, or exception text, is sent to callback tagged with myWhat.
     */
    private boolean alipayQianbaoPay(final String strOrderInfo, final Handler callback, final int myWhat) {
        boolean bRet = false;
        if (mbPaying) {
            bRet = false;
        } else {
            mbPaying = true;
            bRet = true;
            Intent intent = new Intent("com.eg.android.AlipayGphone.IAlixPay");
            intent.setPackage("com.eg.android.AlipayGphone");

            if (null == mAlixPay) {
                // 绑定远程service
                getApplicationContext().bindService(intent, mAlixPayConnection, Context.BIND_AUTO_CREATE);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (lock) {
                            // The check and the wait sit under the same lock as notify, so a
                            // connection that arrives between them cannot be missed.
                            if (null == mAlixPay) {
                                // 等待绑定成功
                                lock.wait();
                            }
                        }
                        // Set before Pay so that the 1500 ms fallback timer skips the web route.
                        alipayPackage = true;
                        mAlixPay.registerCallback(mCallback);
                        // Blocks this worker until the wallet returns its result string. The
                        // callback is then unregistered, the service unbound and the interface
                        // cleared, so the next payment binds afresh.
                        String strRet = mAlixPay.Pay(strOrderInfo);
                        BaseHelper.log("CommitOrderDetailActivity", "After Pay: " + strRet);
                        mbPaying = false;
                        mAlixPay.unregisterCallback(mCallback);
                        getApplicationContext().unbindService(mAlixPayConnection);
                        mAlixPay = null;
                        Message msg = new Message();
                        msg.what = myWhat;
                        msg.obj = strRet;
                        callback.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.what = myWhat;
                        msg.obj = e.toString();
                        callback.sendMessage(msg);
                    }
                }
            }).start();
        }
        return bRet;
    }

    /**
     * Callbacks from the wallet service, run on a binder thread.
     */
    private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {

        @Override
        public void startActivity(String packageName, String className, int iCallingPid, Bundle bundle)
                throws RemoteException {
            // Launches the wallet-chosen activity by package and class with ACTION_MAIN. The
            // caller's pid is added to the supplied or new bundle. The cover is then hidden
            // through the handler.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            if (null == bundle) {
                bundle = new Bundle();
            }
            try {
                bundle.putInt("CallingPid", iCallingPid);
                intent.putExtras(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.setClassName(packageName, className);
            HuocheOrderDetailActivity.this.startActivity(intent);

            hideBg();
        }

        @Override
        public void payEnd(boolean arg0, String arg1) throws RemoteException {
            Log.i("CommitOrderDetailActivity", "alipayQianbaoPay payEnd : arg0 = " + arg0 + "; arg1 = " + arg1
                    + "  ************************");
        }

        @Override
        public boolean isHideLoadingScreen() throws RemoteException {
            return false;
        }
    };

}
