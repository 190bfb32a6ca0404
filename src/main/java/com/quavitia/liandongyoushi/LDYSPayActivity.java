/*
 * Runs a credit-card payment screen. init reads the order result JSON, a payment config string and
 * a status URL from the launching intent, fills the order summary and wires the fields and
 * buttons. The get-code button validates card and phone, sends an SMS verification-code request
 * and starts a 60-second countdown; a Timer posts one tick per second to HandlerLDYS. The pay
 * button validates every field, encrypts the card data with enCode and sends the payment request
 * under a loading dialog. HandlerLDYS takes the countdown ticks and the HTTP replies, told apart
 * by the type string passed to LDYSHttpUtil.request, and after a successful payment it polls order
 * status a bounded number of times before the screen finishes.
 */
package com.quavitia.liandongyoushi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.view.LoadDialog;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LDYSPayActivity extends Activity {

    /**
     * Intent extra keys read by init and setData: the bank name, the string handed to the
     * LianDongYouShi constructor, the order result JSON and the base URL for order-status queries.
     */
    public static final String BANKNAME   = "bankname";
    public static final String UMP        = "ump";
    public static final String ORDERSRESULT        = "orderresult";
    public static final String ORDER_STATUS_URL        = "order_status_url";

    /**
     * Intent extra key for the text shown in mTvOrderOta by setData.
     */
    public static final String OTA        = "ota";
    /**
     * Created in init during onCreate, so it is bound to the main thread's looper and
     * handleMessage runs on the UI thread; the TimerTask and the HTTP replies reach the views only
     * through it.
     */
    private HandlerLDYS mHandlerLDYS;
    private TextView mTvBankName;
    private TextView mTvOrderId;
    private TextView mTvOrderStatus;
    private TextView mTvOrderOta;
    private EditText mEtCardNumber;
    /**
     * A Button rather than a text field: its text is set only by the date picker in
     * youxiaoqiClickListener, in MM/YY form, and pay splits that text on the slash.
     */
    private Button mEtCardAvailableDate;
    private EditText mEtCardBackThree;
    private EditText mEtCardMobileNumber;
    private EditText mEtCardYZCode;

    private LianDongYouShi ldys;
    /**
     * Filled by getOrderResultParams with token, order_id, mer_date, trade_state and trade_no.
     * Requests read trade_no from it, and order_id for the status URL.
     */
    private Map<String,String> map;
    /**
     * Set by showDialog just before the payment request and cleared by cancelDialog, so a null
     * value means no loading dialog is open.
     */
    private  LoadDialog loadDialog ;
    private LDYSPriceView orderAmount;
    private String mOrderStatusUrl;
    /**
     * The countdown timer. Its task runs on a background thread, which is why the ticks go through
     * mHandlerLDYS; cancelTimner, onResume and the failed get-code reply cancel it and set it to
     * null.
     */
    private Timer timer = null;
    /**
     * Seconds left on the get-code countdown. disAbleGetSmsBtn sets it, handleMessage shows and
     * then decrements it on each tick, and the TimerTask and onResume read it.
     */
    private int time;
    /**
     * Status queries still allowed after a successful payment. The success reply uses one and each
     * retry in the status branch uses one, so at most three queries are sent.
     */
    private int orderStatusQuestTime = 3;
    /**
     * Keeps the CVV field to digits and to three characters. Each setText inside afterTextChanged
     * fires the watcher again, and the loop stops once the text equals the value saved in
     * beforeTextChanged.
     */
    private TextWatcher cvvTextWatcher = new TextWatcher() {

        private String old;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Saves the trimmed text before the edit so afterTextChanged can skip passes where
            // nothing changed, which ends the loop caused by its own setText.
            old = s.toString().trim();
        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString().trim();
            // Example: the field holds "123" and the user types "4". The first pass sees "1234",
            // cuts it to "123" and sets it. The second pass sees "123" against the old "1234",
            // finds only digits and sets "123" again. The third pass sees "123" equal to old and
            // stops.
            if (!input.equals(old) && input.length() > 0) {
                if (input.length() <= 3) {
                    char c;
                    // Only the first non-digit found is handled: every copy of that character is
                    // replaced with the NUL character, and the loop exits.
                    for (int i = 0; i < input.length(); i++) {
                        c = input.charAt(i);
                        if (!Character.isDigit(c)) {
                            input = input.replace(c, '\0');
                            break;
                        }
                    }
                    mEtCardBackThree.setText(input);
                    // Moves the cursor to the end, since setText would otherwise leave it at the
                    // start.
                    mEtCardBackThree.setSelection(mEtCardBackThree.getText().length());
                } else {
                    input = input.substring(0, 3);
                    mEtCardBackThree.setText(input);
                    mEtCardBackThree.setSelection(mEtCardBackThree.getText().length());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plane_ldys_pay_activity);
        init();
    }

    /**
     * Order matters: map must exist before getOrderResultParams fills it, and ldys must be built
     * before setData reads the order id and amount from it.
     */
    private void init(){
        mHandlerLDYS = new HandlerLDYS();
        map         = new HashMap<String, String>();
        getOrderResultParams(getIntent().getStringExtra(ORDERSRESULT));
        ldys = new LianDongYouShi(getIntent().getStringExtra(UMP));
        mOrderStatusUrl = getIntent().getStringExtra(ORDER_STATUS_URL);
        mTvBankName     = (TextView)findViewById(R.id.TextView_bank);
        mTvOrderStatus  = (TextView)findViewById(R.id.TextView_order_status);
        mTvOrderId      = (TextView)findViewById(R.id.TextView_order_id);
        mTvOrderOta     = (TextView)findViewById(R.id.TextView_order_ota);
        mEtCardNumber   = (EditText)findViewById(R.id.EditText_Bank_number);

        mEtCardAvailableDate   = (Button) findViewById(R.id.Button_Bank_youxiaoqi);
        mEtCardAvailableDate.setOnClickListener(youxiaoqiClickListener);

        mEtCardBackThree    = (EditText)findViewById(R.id.EditText_Bank_back_three);
        mEtCardBackThree.addTextChangedListener(cvvTextWatcher);
        mEtCardMobileNumber = (EditText)findViewById(R.id.EditText_Bank_mobile_number);
        mEtCardYZCode       = (EditText)findViewById(R.id.EditText_Bank_Code);
        orderAmount         = (LDYSPriceView)findViewById(R.id.order_amount_ldys);
        orderAmount.setColor(Color.WHITE);
        // The amount view is styled here; setData later gives it the formatted price.
        orderAmount.setPriceSize(20);

        findViewById(R.id.back).setOnClickListener(onClickListener);
        findViewById(R.id.Button_get_code).setOnClickListener(onClickListener);
        findViewById(R.id.Button_pay).setOnClickListener(onClickListener);
        findViewById(R.id.RelativeLayout_Bank_back_youxiaoqi_ask).setOnClickListener(onClickListener);
        findViewById(R.id.RelativeLayout_Bank_back_three_ask).setOnClickListener(onClickListener);
        findViewById(R.id.Button_tip_avaiable).setOnClickListener(onClickListener);
        findViewById(R.id.Button_tip_back_three).setOnClickListener(onClickListener);

        // Runs last because it writes to the views found above and reads ldys.
        setData();
    }
    /**
     * Back first closes whichever tip overlay is open, checking the valid-date tip before the CVV
     * tip, and consumes the key. It leaves the screen only when neither overlay is visible; the
     * on-screen back button in onClickListener follows the same order.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if(findViewById(R.id.RelativeLayout_all_tip_avaibale).getVisibility() == View.VISIBLE) {
                findViewById(R.id.RelativeLayout_all_tip_avaibale).setVisibility(View.GONE);
                return true;
            }else if(findViewById(R.id.RelativeLayout_all_tip_back_three).getVisibility() == View.VISIBLE) {
                findViewById(R.id.RelativeLayout_all_tip_back_three).setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restarts the countdown on each resume. Any running timer is dropped, then the button is
     * reset when time is 0 or less, which covers the first resume after onCreate. Otherwise a new
     * timer continues from the seconds left, so if 42 remain the button keeps counting down from
     * 42.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(timer != null) {
            timer.cancel();
        }
        timer = null;
        if(time <= 0) {
            findViewById(R.id.Button_get_code).setClickable(true);
            findViewById(R.id.Button_get_code).setBackgroundResource(R.drawable.plane_btn_ldys_get_code);
            ((TextView)findViewById(R.id.Button_get_code)).setText("获取验证码");
        }else{
            disAbleGetSmsBtn(time);
        }
    }

    /**
     * Message what 1 is a countdown tick from disAbleGetSmsBtn. Any other message must carry an
     * LDYSHttpUtil.LDSYResult in obj, and its type string is matched against the request types
     * used in getSmsCode, pay and the status queries.
     */
    public class HandlerLDYS extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1) {
                ((TextView)findViewById(R.id.Button_get_code)).setText("重新获取"+time +"秒");
                time--;
                if(time < 0) {
                    cancelTimner();
                    findViewById(R.id.Button_get_code).setClickable(true);
                    findViewById(R.id.Button_get_code).setBackgroundResource(R.drawable.plane_btn_ldys_get_code);
                    ((TextView)findViewById(R.id.Button_get_code)).setText("重新获取验证码");
                }
            } else {
                LDYSHttpUtil.LDSYResult ldsyResult = (LDYSHttpUtil.LDSYResult)msg.obj;
                if(ldsyResult != null) {
                    if("联动优势获取验证码".equals(ldsyResult.type)) {
                        // The sign and trade checks only decide whether the reply is logged; the
                        // ret_code handling below runs either way.
                        if(ldsyResult.checkSignSuccess && ldsyResult.checkTradeSuccess) {
                            if(LDYSHttpUtil.LOG)Log.i("LDYSHttpUtil",ldsyResult.type + " date = " + ldsyResult.data);
                        }
                        try {
                            JSONObject data = new JSONObject(ldsyResult.data);
                            String code = data.optString("ret_code");
                            String mssage = data.optString("ret_msg");
                            // On any ret_code other than "0000" the countdown is stopped and the
                            // button re-enabled at once, so the user can ask again, and the
                            // server's ret_msg is shown in a dialog.
                            if(!"0000".equals(code)) {
                                if(timer != null) {
                                    timer.cancel();
                                }
                                timer = null;
                                findViewById(R.id.Button_get_code).setClickable(true);
                                findViewById(R.id.Button_get_code).setBackgroundResource(R.drawable.plane_btn_ldys_get_code);
                                ((TextView)findViewById(R.id.Button_get_code)).setText("重新获取验证码");
                                AlertDialog  dlg = new AlertDialog.Builder(LDYSPayActivity.this).create();
                                dlg.setButton("关闭", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                    }
                                });
                                dlg.setMessage(mssage);
                                dlg.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if("联动优势支付".equals(ldsyResult.type)) {
                        if(ldsyResult.checkSignSuccess && ldsyResult.checkTradeSuccess) {
                            if(LDYSHttpUtil.LOG)Log.i("LDYSHttpUtil",ldsyResult.type + " date = " + ldsyResult.data);
                        }
                        try {
                            // One dialog is built up front and given a message by whichever
                            // ret_code branch below matches; the success branch never shows it.
                            AlertDialog dlg = new AlertDialog.Builder(LDYSPayActivity.this).create();
                            dlg.setButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            JSONObject data = new JSONObject(ldsyResult.data);
                            String code = data.optString("ret_code");
                            // Any non-success reply closes the loading dialog here. On success it
                            // stays open until the status branch finishes the screen.
                            if(!"0000".equals(code)) {
                                cancelDialog();
                            }
                            if("0000".equals(code)){
                                // The status query uses the part of order_id before the first
                                // underscore, so an order_id of "12345_1" queries orderid=12345.
                                // The reply returns with the status type and is handled below.
                                LDYSHttpUtil.request(mOrderStatusUrl + "?" + "orderid" + "=" + map.get("order_id").split("_")[0],"订单状态",mHandlerLDYS);
                                orderStatusQuestTime--;
                                if(LDYSHttpUtil.LOG)Log.i("test","pay success");

                            } else if("00060700".equals(code)) {
                                dlg.setMessage("数据校验未通过");
                                dlg.show();
                            } else if("00060711".equals(code)) {
                                dlg.setMessage("商户未开通");
                                dlg.show();
                            } else if("00060750".equals(code)) {
                                dlg.setMessage("支付失败");
                                dlg.show();
                            } else if("00060720".equals(code)) {
                                dlg.setMessage("用户手机号错误");
                                dlg.show();
                            } else if("00060721".equals(code)) {
                                dlg.setMessage("用户未开通该银行");
                                dlg.show();
                            } else if("00060723".equals(code)) {
                                dlg.setMessage("支付密码错误请重新输入");
                                dlg.show();
                            } else if("00060724".equals(code)) {
                                dlg.setMessage("支付密码错误次数超过3次，支付失败");
                                dlg.show();
                            } else if("00060730".equals(code)) {
                                dlg.setMessage("用户余额不足请充值");
                                dlg.show();
                            } else if("00060780".equals(code) ||
                                      "00060781".equals(code)) {
                                dlg.setMessage("订单已支付成功,无须再次支付");
                                dlg.show();
                            } else if("00060761".equals(code)) {
                                dlg.setMessage("订单正在支付中请稍后");
                                dlg.show();
                            } else if("00080711".equals(code)) {
                                dlg.setMessage("短信验证码失效");
                                dlg.show();
                            } else if("00080710".equals(code)) {
                                dlg.setMessage("请求手机号和上次获取验证码手机号不一致");
                                dlg.show();
                            } else if("00080732".equals(code)) {
                                dlg.setMessage("系统不支持该类卡支付");
                                dlg.show();
                            } else if("00080745".equals(code)) {
                                dlg.setMessage("商户的账户信息不存在");
                                dlg.show();
                            } else if("00080746".equals(code)) {
                                dlg.setMessage("商户的账户状态不正确");
                                dlg.show();
                            } else if("00080705".equals(code)) {
                                dlg.setMessage("验证码错误");
                                dlg.show();
                            } else if("00080706".equals(code)) {
                                dlg.setMessage("验证码一分钟内获取多次");
                                dlg.show();
                            } else if("00060924".equals(code)) {
                                dlg.setMessage("短信验证码不正确");
                                dlg.show();
                            } else if("00060999".equals(code)) {
                                dlg.setMessage("未知错误,系统忙，请稍后再试");
                                dlg.show();
                            } else if("00009999".equals(code)) {
                                dlg.setMessage("未知错误");
                                dlg.show();
                            } else if("00060874".equals(code)) {
                                dlg.setMessage("该时间段交易暂停");
                                dlg.show();
                            } else if("00080709".equals(code)) {
                                dlg.setMessage("验证码错误次数超过最大次数");
                                dlg.show();
                            } else if("00060490".equals(code) ||
                                      "00060491".equals(code)) {
                                dlg.setMessage("银行卡日限额超限");
                                dlg.show();
                            } else if("00060492".equals(code) ||
                                      "00060493".equals(code)) {
                                dlg.setMessage("银行卡日交易次数超限");
                                dlg.show();
                            } else if("00060494".equals(code)) {
                                dlg.setMessage("手机号次限额超限");
                                dlg.show();
                            } else if("00060495".equals(code)) {
                                dlg.setMessage("手机号日限额超限");
                                dlg.show();
                            } else if("00060496".equals(code)) {
                                dlg.setMessage("手机号月限额超限");
                                dlg.show();
                            } else if("00060497".equals(code) ||
                                      "00060498".equals(code)) {
                                dlg.setMessage("手机号日交易次数超限");
                                dlg.show();
                            } else if("00060499".equals(code)) {
                                dlg.setMessage("银行卡次限额超限");
                                dlg.show();
                            } else {
                                dlg.setMessage("支付失败");
                                dlg.show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if("订单状态".equals(ldsyResult.type)) {
                        // The type is rewritten to the payment type before the result reaches
                        // callBackOnLDYSSuccess, so that callback gets a status reply labelled as
                        // a payment.
                        ldsyResult.type = "联动优势支付";
                        // Statuses 3 and 2 lead to another query while any remain. Trace: after
                        // the payment success the count is 2. A pending reply sends query two and
                        // leaves 1, the next sends query three and leaves 0, and a third pending
                        // reply closes the dialog and finishes. Any other status finishes at once.
                        if(ldsyResult.orderStatus == 3 ||
                           ldsyResult.orderStatus == 2) {
                            if(orderStatusQuestTime > 0) {
                                LDYSHttpUtil.request(mOrderStatusUrl +
                                                     "?" +
                                                     "orderid" +
                                                     "=" +
                                                     map.get("order_id").split("_")[0],
                                                     "订单状态",
                                                     mHandlerLDYS);
                                if(LDYSHttpUtil.LOG)Log.i("LDYSHttpUtil","请求次数" + (3 -orderStatusQuestTime + 1));
                                orderStatusQuestTime--;
                                // Returning here skips callBackOnLDYSSuccess, so the callback runs
                                // only once polling stops or for the get-code and payment replies.
                                return;
                            } else {
                                cancelDialog();
                                finish();
                            }
                        } else {
                            cancelDialog();
                            finish();
                        }
                    }
                    // Reached for every non-tick message with a non-null result, after its branch
                    // above, unless the status retry returned early.
                    LDYSHttpUtil.callBackOnLDYSSuccess(ldsyResult);
                }
            }
        }

    }

    /**
     * The status text is set only when the view is empty. Example amount: getAmount of 12345
     * divided by 100f gives "123.45".
     */
    private void setData() {
        mTvBankName.setText(getIntent().getStringExtra(BANKNAME) + "(信用卡)");
        if(LDYSHttpUtil.isEmpty(mTvOrderStatus.getText().toString())) {
            mTvOrderStatus.setText("等待支付");
        }
        mTvOrderId.setText(ldys.getOrder_id());
        mTvOrderOta.setText(getIntent().getStringExtra(OTA));
        orderAmount.setPrice(String.format("%.2f", ldys.getAmount()/100f));
    }

    /**
     * The string must parse to a JSON object. Missing keys are stored as empty strings by
     * optString. A null or empty string, or a JSONException, leaves the map without entries, and
     * later map.get calls then return null.
     */
    public void getOrderResultParams(String str) {
        if(!LDYSHttpUtil.isEmpty(str)) {
            try {
                JSONObject orderResult = (JSONObject) new JSONTokener(str).nextValue();
                map.put("token",orderResult.optString("token"));
                map.put("order_id",orderResult.optString("order_id"));
                map.put("mer_date",orderResult.optString("mer_date"));
                map.put("trade_state",orderResult.optString("trade_state"));
                map.put("trade_no",orderResult.optString("trade_no"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private View.OnClickListener youxiaoqiClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            PDateDialog ddlg = new PDateDialog(LDYSPayActivity.this, new PDateDialog.OnSelectedDateListener() {

                @Override
                public void onSelectedDate(int year, int month) {
                    // Keeps the last two digits of the year and pads month and year to two digits
                    // each, so month 3 of a year ending in 07 shows "03/07", the five-character
                    // shape checkAvailableFormat expects.
                    int y = year%100;
                    mEtCardAvailableDate.setText((month < 10? "0"+month : month) +
                                                 "/" +
                                                 (y < 10 ? "0" + y :y));
                }
            });
            ddlg.show();
        }
    };

    /**
     * Dispatches every button set up in init by view id; the ask and tip buttons only show or hide
     * the two tip overlays.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    if(findViewById(R.id.RelativeLayout_all_tip_avaibale).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.RelativeLayout_all_tip_avaibale).setVisibility(View.GONE);
                        return;
                    } else if(findViewById(R.id.RelativeLayout_all_tip_back_three).getVisibility() == View.VISIBLE) {
                        findViewById(R.id.RelativeLayout_all_tip_back_three).setVisibility(View.GONE);
                        return;
                    }
                    finish();
                    break;
                case R.id.Button_pay:
                    pay();
                    break;
                case R.id.RelativeLayout_Bank_back_youxiaoqi_ask:
                    findViewById(R.id.RelativeLayout_all_tip_avaibale).setVisibility(View.VISIBLE);
                    break;
                case R.id.RelativeLayout_Bank_back_three_ask:
                    findViewById(R.id.RelativeLayout_all_tip_back_three).setVisibility(View.VISIBLE);
                    break;
                case R.id.Button_get_code:
                    // The countdown starts only when getSmsCode passes validation and sends the
                    // request. A later reply with a failed ret_code stops it early in
                    // handleMessage.
                    if(getSmsCode()){
                        disAbleGetSmsBtn(60);
                    }
                    break;
                case R.id.Button_tip_avaiable:
                    findViewById(R.id.RelativeLayout_all_tip_avaibale).setVisibility(View.GONE);
                    break;
                case R.id.Button_tip_back_three:
                    findViewById(R.id.RelativeLayout_all_tip_back_three).setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Checks run in order: card number present, phone present, then phone of exactly 11
     * characters, all digits, starting with '1'. The first failure shows a dialog whose button
     * focuses that field and forces the soft keyboard up; the result is true only when every check
     * passes.
     */
    private boolean checkMobileNumber() {
        boolean result = false;
        String cardNumber = mEtCardNumber.getText().toString();
        String mobileNumber = mEtCardMobileNumber.getText().toString();
        if(LDYSHttpUtil.isEmpty(cardNumber)) {
            AlertDialog  dlg = new AlertDialog.Builder(this).create();
            dlg.setMessage("请输入信用卡号码");
            dlg.setButton("确定",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mEtCardNumber.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEtCardNumber, InputMethodManager.SHOW_FORCED);
                }
            });
            dlg.show();
        } else if(LDYSHttpUtil.isEmpty(mobileNumber)) {
            AlertDialog  dlg = new AlertDialog.Builder(this).create();
            dlg.setMessage("请输入办理信用卡时的手机号码");
            dlg.setButton("确定",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mEtCardMobileNumber.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEtCardMobileNumber, InputMethodManager.SHOW_FORCED);
                }
            });
            dlg.show();
        } else if(! (mobileNumber.length() == 11 &&
                   LDYSHttpUtil.isAllDigit(mobileNumber) &&
                   mobileNumber.charAt(0) == '1')) {
            AlertDialog  dlg = new AlertDialog.Builder(this).create();
            dlg.setMessage("请填写正确的手机号码");
            dlg.setButton("确定",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mEtCardMobileNumber.requestFocus();
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mEtCardMobileNumber, InputMethodManager.SHOW_FORCED);
                }
            });
            dlg.show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Sets the seconds, disables and restyles the button, then ticks every 1000 ms with no first
     * delay, so the label changes at once. Each tick only posts message 1; decrementing and
     * re-enabling happen in handleMessage on the UI thread.
     */
    private void disAbleGetSmsBtn (final int time) {
        this.time = time;
        timer = new  Timer();
        findViewById(R.id.Button_get_code).setClickable(false);
        findViewById(R.id.Button_get_code).setBackgroundResource(R.drawable.plane_ldys_get_code_press_btn);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mHandlerLDYS.sendEmptyMessage(1);
                // The task also cancels the timer when it reads time as exactly 0, which can
                // happen before handleMessage takes time below 0 on the last tick.
                if(LDYSPayActivity.this.time== 0) {
                    timer.cancel();
                    timer = null;
                }
            }
        };
        timer.schedule(task, 0, 1000);
    }

    /**
     * Safe to call when no timer is running; it does nothing when timer is null.
     */
    private void cancelTimner() {
        if(timer != null){
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Returns the result of checkMobileNumber even when map or ldys is null and no request is
     * sent. The trade number comes from the order result map and the typed phone number is sent as
     * MOBILE media; when getMer_id is empty a fixed literal id is used.
     */
    private boolean getSmsCode() {
        boolean res = checkMobileNumber();
        if(res && map != null && ldys != null){
            StringBuffer strBufTemp = new StringBuffer("");
            Map<String,String> mapParams = new HashMap<String,String>();
            mapParams.put("service","req_sms_verifycode");
            mapParams.put("charset","UTF-8");
            mapParams.put("version", "4.0");
            mapParams.put("mer_id", LDYSHttpUtil.isEmpty(ldys.getMer_id()) ? "MER_ID_PLACEHOLDER" : ldys.getMer_id());
            mapParams.put("trade_no",map.get("trade_no"));
            mapParams.put("media_id",mEtCardMobileNumber.getText().toString());
            mapParams.put("media_type","MOBILE");
            // getLDYSParmas turns the parameter map into the request string that is passed to
            // LDYSHttpUtil.request.
            strBufTemp.append(LDYSHttpUtil.getLDYSParmas(mapParams));
            if(LDYSHttpUtil.LOG)Log.i("test","获取验证码 url = " +strBufTemp.toString());

            LDYSHttpUtil.init();

            // The reply comes back to mHandlerLDYS with this type string, which selects the
            // get-code branch in handleMessage.
            LDYSHttpUtil.request(strBufTemp.toString(), "联动优势获取验证码", mHandlerLDYS);

        }
        return res;
    }

    /**
     * Validates all fields first, then sends the payment request with card number, valid date and
     * CVV each RSA-encrypted by enCode. The loading dialog shown here is dismissed in cancelDialog
     * on the order-status path or when the payment reply is not a success.
     */
    private void pay() {
        // Nothing is sent unless checkPay passes, and nothing is sent or shown when map or ldys is
        // null.
        if(checkPay()){
            StringBuffer strBufTemp = new StringBuffer("");
            if(map != null && ldys != null){
                Map<String,String> mapParams = new HashMap<String,String>();
                mapParams.put("service","pay_confirm");
                mapParams.put("charset","UTF-8");
                mapParams.put("version", "4.0");
                mapParams.put("mer_id", LDYSHttpUtil.isEmpty(ldys.getMer_id()) ? "MER_ID_PLACEHOLDER" : ldys.getMer_id());
                mapParams.put("trade_no",map.get("trade_no"));
                mapParams.put("media_id",mEtCardMobileNumber.getText().toString());
                mapParams.put("media_type","MOBILE");
                mapParams.put("pay_category","01");
                mapParams.put("verify_code", mEtCardYZCode.getText().toString());
                String encode = enCode(mEtCardNumber.getText().toString());
                mapParams.put("card_id",encode);
                // the date field shows MM/YY, the valid date is sent as YYMM
                String [] avail= mEtCardAvailableDate.getText().toString().split("/");
                // Example: "03/27" splits into "03" and "27", so "2703" is encrypted. checkPay has
                // already required the five-character two-part shape, so both indexes exist.
                encode = enCode(avail[1]+avail[0]);
                mapParams.put("valid_date",encode);

                encode = enCode(mEtCardBackThree.getText().toString());
                mapParams.put("cvv2",encode);

                strBufTemp.append(LDYSHttpUtil.getLDYSParmas(mapParams));
                if(LDYSHttpUtil.LOG)Log.i("test","联动支付url = " + strBufTemp);

                // Shown before the request so the user cannot interact while waiting; it is closed
                // only by cancelDialog from the payment or status branches of handleMessage.
                showDialog();

                LDYSHttpUtil.init();

                LDYSHttpUtil.request(strBufTemp.toString(), "联动优势支付", mHandlerLDYS);
            }
        }
    }
    /**
     * Each call makes a new dialog and overwrites loadDialog, so only the newest one can be closed
     * by cancelDialog.
     */
    private void showDialog() {
        loadDialog = new LoadDialog(LDYSPayActivity.this, "正在支付，请稍候",null);
        loadDialog.show();
    }

    /**
     * Nulls the reference so later calls do nothing, letting both the payment-failure and status
     * branches call it.
     */
    private void cancelDialog() {
        if(loadDialog != null){
            loadDialog.cancel();
            loadDialog = null;
        }
    }

    /**
     * Encodes the text as GBK bytes and encrypts them with LDYSRSA.encryptByPublicKey and
     * LDYSHttpUtil.publicKey. Returns null when the GBK encoding is not supported, and pay then
     * puts that null into the request map.
     */
    public String enCode(String str){
        String encode = null;
        try {
            encode = LDYSRSA.encryptByPublicKey(str.getBytes("GBK"), LDYSHttpUtil.publicKey);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encode;
    }

    /**
     * Runs checkMobileNumber first, then checks in order the card number, the valid date being
     * set, its format, the CVV, the phone and the verification code. The first missing or
     * malformed field shows a dialog that focuses it and yields false; true only when every step
     * passes.
     */
    private boolean checkPay() {
        boolean res = checkMobileNumber();
        if(res) {
            if(!(LDYSHttpUtil.isEmpty(mEtCardNumber.getText().toString()))) {
                if(!(LDYSHttpUtil.isEmpty(mEtCardAvailableDate.getText().toString()))) {
                    if(checkAvailableFormat()) {
                        if(!(LDYSHttpUtil.isEmpty(mEtCardBackThree.getText().toString()))) {
                            if(!(LDYSHttpUtil.isEmpty(mEtCardMobileNumber.getText().toString()))) {
                                if(!(LDYSHttpUtil.isEmpty(mEtCardYZCode.getText().toString()))){
                                    res = true;
                                } else {
                                    AlertDialog  dlg = new AlertDialog.Builder(this).create();
                                    dlg.setMessage("请输入验证码");
                                    dlg.setButton("确定",new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            mEtCardYZCode.requestFocus();
                                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                            imm.showSoftInput(mEtCardYZCode, InputMethodManager.SHOW_FORCED);
                                        }
                                    });
                                    dlg.show();
                                    res = false;
                                }
                            } else {
                                res = checkMobileNumber();
                            }
                        } else {
                            AlertDialog  dlg = new AlertDialog.Builder(this).create();
                            dlg.setMessage("请输入信用卡背面最后三位数字");
                            dlg.setButton("确定",new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mEtCardBackThree.requestFocus();
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(mEtCardBackThree, InputMethodManager.SHOW_FORCED);
                                }
                            });
                            dlg.show();
                            res = false;
                        }
                    } else {
                        AlertDialog  dlg = new AlertDialog.Builder(this).create();
                        dlg.setMessage("请输入正确格式的信用卡有效期");
                        dlg.setButton("确定",new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mEtCardAvailableDate.requestFocus();
                                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(mEtCardAvailableDate, InputMethodManager.SHOW_FORCED);
                            }
                        });
                        dlg.show();
                        res = false;
                    }
                } else {
                    AlertDialog  dlg = new AlertDialog.Builder(this).create();
                    dlg.setMessage("请输入信用卡有效期");
                    dlg.setButton("确定",new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mEtCardAvailableDate.requestFocus();
                            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mEtCardAvailableDate, InputMethodManager.SHOW_FORCED);
                        }
                    });
                    dlg.show();
                    res = false;
                }
            } else {
                AlertDialog  dlg = new AlertDialog.Builder(this).create();
                dlg.setMessage("请输入信用卡号码");
                dlg.setButton("确定",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mEtCardNumber.requestFocus();
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mEtCardNumber, InputMethodManager.SHOW_FORCED);
                    }
                });
                dlg.show();
                res = false;
            }
        }
        return res;
    }

    /**
     * Checks only shape: exactly five characters that split on '/' into two parts of two
     * characters each. "03/27" passes, "3/27" and "03-27" fail; digits and month range are not
     * tested.
     */
    private boolean checkAvailableFormat() {
        boolean result = true;
        if(mEtCardAvailableDate.getText().toString().length() == 5) {
            String s[] = mEtCardAvailableDate.getText().toString().split("/");
            if(s.length == 2) {
                if(s[0].length() != 2 ||
                   s[1].length() != 2)
                   return false;
            } else {
                return false;
            }
        } else {
            return false;
        }
        return result;
    }
}
