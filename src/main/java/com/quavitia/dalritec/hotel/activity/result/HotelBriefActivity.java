/*
 * Shows a hotel's brief-introduction screen, built from a HotelDetail and an optional DefaultRoom
 * passed in the launching Intent. onCreate runs initData, initUI and setData in that order:
 * initData reads the extras and adds the activity to the application's activity list, initUI binds
 * the views and the price strip, and setData fills or hides each section depending on which detail
 * fields are empty. onClick handles the buttons: it finishes the screen, goes back to
 * QueryHotelActivity through the application, or dials a number through CallTelNumber, trying the
 * room's number before the stored default.
 */
package com.quavitia.dalritec.hotel.activity.result;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.BaseActivity;
import com.quavitia.dalritec.hotel.QueryHotelActivity;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.bean.DefaultRoom;
import com.quavitia.dalritec.hotel.bean.HotelDetail;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 点击没订房前酒店简介界面
 */
public class HotelBriefActivity extends BaseActivity implements View.OnClickListener{
    
    /**
     * Created in initData with a Handler made on the thread running onCreate. Both call paths in
     * onClick use it through callHotelTel.
     */
    private CallTelNumber callTelNumber;
    
    //所有的RelativeLayout
    private RelativeLayout mHotelNameLayout, mAddressLayout, mAroundLayout, mServiceLayout,
                           mFacilitiesLayout, mOpenDecorLayout, mDescriptionLayout,
                           mTrafficLayout;
    
    //所有的TextView
    private TextView mHotelName, mAddressText, mAroundText, mFacilitiesText, mOpenText,
                     mDecorationText, mDescriptionText, mTrafficText;
    //所有的imageView
    private ImageView mInternetPic, mMeetingPic, mParkPic, mEnterPic, mBigRoomPic;
    
    //全局的application
    private TheApplication mApplication;
    /**
     * Either field may be null when its Intent extra is missing, so setData and callHotelTel check
     * for null before use.
     */
    private HotelDetail mHotelDetail;
    private DefaultRoom mDefaultRoom;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because initData already calls findViewById for the scroll
        // view root.
        setContentView(R.layout.hotel_brief_activity);
        
        // Order matters: initUI reads mDefaultRoom, which initData sets, and setData writes to
        // view fields that stay null until initUI has bound them.
        initData();
        initUI();
        setData();
    }

    private void initData() {
        mApplication = (TheApplication) getApplication();
        // The key string must match the one the sender used; if the extra is absent,
        // getParcelableExtra returns null and setData leaves the whole page as laid out.
        mHotelDetail = getIntent().getParcelableExtra("hoteldetails_item");
        mDefaultRoom = getIntent().getParcelableExtra(QueryHotelDetailsActivity.HOTEL_DEAULT_ROOM);
        callTelNumber = new CallTelNumber(this, new Handler());
        // Adding this screen to the application's shared list lets the application close it later
        // from the home button in onClick.
        List<Activity> mListActivty = mApplication.getActivityList();
        
        if (!getClass().getName().equals(
                            QueryHotelActivity.class.getName())) {
            mListActivty.add(this);
        }
        //手势滑动
        findViewById(R.id.ScrollViewRoot).setOnTouchListener(gestureListener);
    }

    private void initUI() {
        ((TextView) findViewById(R.id.text_title)).setText("酒店简介");
        // The title bar's left and right buttons are reused here as a call button and a home
        // button; their backgrounds are swapped below to match.
        findViewById(R.id.left_button).setOnClickListener(this);
        findViewById(R.id.right_button).setOnClickListener(this);
        Button mReturnButton = (Button) findViewById(R.id.return_button);
        findViewById(R.id.left_button).setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_telphone));
        findViewById(R.id.right_button).setBackgroundDrawable(
                getResources().getDrawable(R.drawable.hotel_button_return_home));
        mReturnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_return));
        LinearLayout mCallLayout = (LinearLayout) findViewById(R.id.call_layout);
        TextView mCallText = (TextView) findViewById(R.id.price_text);
        TextView mSymbolRMB = (TextView) findViewById(R.id.symbol_rmb);
        View mLineView = findViewById(R.id.symbol_line);
        mReturnButton.setOnClickListener(this);
        mCallLayout.setOnClickListener(this);
        
        // The price strip shows only when a default room exists and its discounted price is
        // non-empty. The price text, the RMB symbol and the divider line are shown or hidden
        // together, so a symbol never appears without a price.
        if (mDefaultRoom != null && !SclTools.isEmpty(mDefaultRoom.getmDefaultPriceNowDayWithDisCount())) {
            mCallText.setVisibility(View.VISIBLE);
            mSymbolRMB.setVisibility(View.VISIBLE);
            mLineView.setVisibility(View.VISIBLE);
            mCallText.setText(mDefaultRoom.getmDefaultPriceNowDayWithDisCount());
        } else {
            mCallText.setVisibility(View.GONE);
            mSymbolRMB.setVisibility(View.GONE);
            mLineView.setVisibility(View.GONE);
        }
        
        // These bindings must all finish before setData runs, because setData uses each of these
        // fields.
        mHotelNameLayout = (RelativeLayout) findViewById(R.id.hotel_name_layout);
        mHotelName = (TextView) findViewById(R.id.hotel_name);
        mAddressLayout = (RelativeLayout) findViewById(R.id.hotel_address_layout);
        mAddressText = (TextView) findViewById(R.id.address_message);
        mAroundLayout = (RelativeLayout) findViewById(R.id.hotel_around_layout);
        mAroundText = (TextView) findViewById(R.id.around_message);
        
        mServiceLayout = (RelativeLayout) findViewById(R.id.hotel_service_layout);
        mInternetPic = (ImageView) findViewById(R.id.internet_pic);
        mMeetingPic = (ImageView) findViewById(R.id.meeting_pic);
        mParkPic = (ImageView) findViewById(R.id.park_pic);
        mEnterPic = (ImageView) findViewById(R.id.entertainment_pic);
        mBigRoomPic = (ImageView) findViewById(R.id.bigbedroom_pic);
        
        mFacilitiesLayout = (RelativeLayout) findViewById(R.id.hotel_facilitices_layout);
        mFacilitiesText = (TextView) findViewById(R.id.facilitices_message);
        mOpenDecorLayout = (RelativeLayout) findViewById(R.id.open_decoration_layout);
        mOpenText = (TextView) findViewById(R.id.opentime_message);
        mDecorationText = (TextView) findViewById(R.id.decoration_message);
        mDescriptionLayout = (RelativeLayout) findViewById(R.id.description_layout);
        mDescriptionText = (TextView) findViewById(R.id.description_message);
        mTrafficLayout = (RelativeLayout) findViewById(R.id.traffic_layout);
        mTrafficText = (TextView) findViewById(R.id.traffic_message);
    }

    private void setData() {
        // With no detail the method does nothing, and every section keeps the visibility set in
        // the layout.
        if (mHotelDetail != null) {
            if (!SclTools.isEmpty(mHotelDetail.mName)) {
                mHotelName.setText(mHotelDetail.mName);
            } else {
                mHotelNameLayout.setVisibility(View.GONE);
            }
            
            if (!SclTools.isEmpty(mHotelDetail.mAddress)) {
                mAddressText.setText(mHotelDetail.mAddress);
            } else {
                mAddressLayout.setVisibility(View.GONE);
            }
            
            if (!SclTools.isEmpty(mHotelDetail.mLandmark)) {
                mAroundText.setText(mHotelDetail.mLandmark);
            } else {
                mAroundLayout.setVisibility(View.GONE);
            }
            
            // Facility icons are only switched on here, never off, so their starting visibility
            // comes from the layout.
            if (!SclTools.isEmpty(mHotelDetail.mBigbedroom)) {
                mBigRoomPic.setVisibility(View.VISIBLE);
            }
            
            if (!SclTools.isEmpty(mHotelDetail.mInternet)) {
                mInternetPic.setVisibility(View.VISIBLE);
            }
            
            if (!SclTools.isEmpty(mHotelDetail.mEntertainment)) {
                mEnterPic.setVisibility(View.VISIBLE);
            }
            
            if (!SclTools.isEmpty(mHotelDetail.mMeeting)) {
                mMeetingPic.setVisibility(View.VISIBLE);
            }
            
            if (!SclTools.isEmpty(mHotelDetail.mPark)) {
                mParkPic.setVisibility(View.VISIBLE);
            }
            
            // The services text goes into the facilities section, which is separate from the icon
            // row handled next.
            if (!SclTools.isEmpty(mHotelDetail.mServices)) {
                mFacilitiesText.setText(mHotelDetail.mServices);
            } else {
                mFacilitiesLayout.setVisibility(View.GONE);
            }
            
            // The icon row is hidden only when all five flags are empty. For example, if only
            // mPark is set, the row stays and shows just the park icon.
            if (SclTools.isEmpty(mHotelDetail.mBigbedroom) && SclTools.isEmpty(mHotelDetail.mInternet)
                    && SclTools.isEmpty(mHotelDetail.mEntertainment) && SclTools.isEmpty(mHotelDetail.mMeeting)
                    && SclTools.isEmpty(mHotelDetail.mPark)) {
                mServiceLayout.setVisibility(View.GONE);
            }
            
            // The combined row is hidden only when both values are empty. If only the opening time
            // is missing, just that text is hidden below, and the decoration line remains.
            if (SclTools.isEmpty(mHotelDetail.mOpenTime) && SclTools.isEmpty(mHotelDetail.mDecoration)) {
                mOpenDecorLayout.setVisibility(View.GONE);
            }
            
            if (!SclTools.isEmpty(mHotelDetail.mOpenTime)) {
                // The opening time gets a label prefix; the decoration time below gets one in the
                // same way.
                mOpenText.setText("开业时间：" + mHotelDetail.mOpenTime);
            } else {
                mOpenText.setVisibility(View.GONE);
            }
            
            // There is no else branch here. An empty decoration value leaves mDecorationText as it
            // is, and the row itself was already hidden above when both values are empty.
            if (!SclTools.isEmpty(mHotelDetail.mDecoration)) {
                mDecorationText.setText("装修时间：" + mHotelDetail.mDecoration);
            }
            
            if (!SclTools.isEmpty(mHotelDetail.mDescription)) {
                mDescriptionText.setText(mHotelDetail.mDescription);
            } else {
                mDescriptionLayout.setVisibility(View.GONE);
            }
            
            if (!SclTools.isEmpty(mHotelDetail.mTraffic)) {
                mTrafficText.setText(mHotelDetail.mTraffic);
            } else {
                mTrafficLayout.setVisibility(View.GONE);
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The analytics event is sent only when the Tools.UMENG switch is on. The same check
        // guards each event sent from onClick.
        if (Tools.UMENG) {
            MobclickAgent.onEvent(this, "EQUIPMENT-IN");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.return_button:
                finish();
                break;
            case R.id.left_button:
                if (Tools.UMENG) {
                    MobclickAgent.onEvent(this, "EQUIPMENT-TOP-CALL");
                }
                callHotelTel();
                break;
            case R.id.right_button:
                // Hands QueryHotelActivity as the class to keep; this screen joined the
                // application's activity list in initData.
                mApplication.closeAllActivityExcept(
                                QueryHotelActivity.class);
                break;
            // The bottom call strip and the top left button both end in callHotelTel. Each logs
            // its own event name, so the two entry points can be told apart in analytics.
            case R.id.call_layout:
                if (Tools.UMENG) {
                    MobclickAgent.onEvent(this, "EQUIPMENT-BOTTOM-CALL");
                }
                callHotelTel();
                break;
            default:
                break;
        }
    }
    
    /**
     * The number is chosen in this order: the default room's telephone when the room exists and
     * its number is non-empty, otherwise the default number from Sp. If both are empty, the tap
     * does nothing.
     */
    private void callHotelTel() {
        if (mDefaultRoom != null && !SclTools.isEmpty(mDefaultRoom.getmDefaultOtatelphone())) {
            callTelNumber.callTel(mDefaultRoom.getmDefaultOtatelphone());
        } else if (!SclTools.isEmpty(Sp.getDefaultTel())) {
            callTelNumber.callTel(Sp.getDefaultTel());
        }
    }
    
    /**
     * The body is empty, so a swipe passed to this method has no effect on this screen.
     */
    @Override
    public void swipe(MotionEvent e1, MotionEvent e2) {
        
    }
}
