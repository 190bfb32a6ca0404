/*
 * Shows one hotel's details from a HotelDetailActModel and lets the user collect the hotel, open
 * related screens, and book or call a provider. onCreate binds the views and registers a broadcast
 * receiver; onContentViewShowed draws the grade bitmap and asks the model for the detail info and
 * the room list. onUpdateViewsWithActModel copies model data into the views and rebuilds the
 * service icons, groupon rows and room rows. The room-list load callbacks switch between the
 * progress view and the lists, and the row views report booking taps back to this activity.
 * Collection state lives in MainApplication and is mirrored on the title bar's first right button.
 */
package com.quavitia.hotel;

import static android.graphics.Bitmap.Config.ARGB_8888;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.apps.MainApplication;
import com.quavitia.core.KxActModel;
import com.quavitia.util.Tools;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.hotel.view.HotelCallSlider;
import com.quavitia.hotel.view.HotelGrouponItemView;
import com.quavitia.hotel.view.HotelRoomItemView;
import com.quavitia.model.KxUMGestureActivity;
import com.quavitia.model.hotel.HotelDetailActModel;
import com.quavitia.model.hotel.HotelDetailActModel.OnLoadRoomListListener;
import com.quavitia.model.hotel.HotelDetailImagesActModel;
import com.quavitia.model.hotel.bean.HotelGrouponOta;
import com.quavitia.model.hotel.bean.HotelOta;
import com.quavitia.model.hotel.bean.HotelRoom;
import com.quavitia.dalritec.huoche.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Acts as the click listener for its own buttons, the model's room-list load listener and the
 * booking listener for both kinds of row view, so all these events arrive here.
 */
public class HotelDetailActivity extends KxUMGestureActivity implements
        OnClickListener, OnLoadRoomListListener,
        HotelRoomItemView.OnBookingClickListener,
        HotelGrouponItemView.OnBookingClickListener {
    private LinearLayout hotelServices;
    private TextView hotelNameTextView;

    private Button selectDateButton;
    /**
     * Progress container shown only while a room-list load is running (between onLoadRoomListStart
     * and onLoadRoomListEnd).
     */
    private LinearLayout loadRoomlistProgressRoot;
    private LinearLayout loadRoomlistRoot;
    private LinearLayout loadGrouponlistRoot;

    private KxTitleView titleView;

    private Button hotelNameButton;
    private Button hotelImageButton;
    private Button hotelGradeButton;
    private Button hotelAddressButton;
    private TextView hotelImageCountTextView;
    private ImageView hotelImageView;

    /**
     * Paint and bitmap used to draw the grade text; both are created in onContentViewShowed, and
     * the bitmap is recycled and cleared in onDestroy.
     */
    private Paint gradePaint;
    private Bitmap gradeImage;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private UpdateCollectHotelListReceiver updateCollectHotelListReceiver;

    private OnClickListener titleLeftClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            HotelDetailActivity.this.finish();
        }
    };

    private OnClickListener likeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            HotelDetailActModel model = (HotelDetailActModel) getActModel();
            MainApplication mainApp = (MainApplication) app;
            // collectHotel is called first and the state is read back afterwards, so the toast
            // shows whatever state collectHotel left, not a value assumed here.
            mainApp.collectHotel(model.getHotelDetail());
            boolean like = mainApp.isHotelCollected(model.getHotelDetail()
                    .getId());
            Toast toast = Toast.makeText(HotelDetailActivity.this,
                    like ? ("已收藏") : ("已取消收藏"), Toast.LENGTH_SHORT);
            // Places the toast at the top centre, pushed down by 100 dp converted to pixels.
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, Tools.dp2px(
                    HotelDetailActivity.this, 100));
            toast.show();
            MobclickAgent.onEvent(HotelDetailActivity.this, "DETAIL-TOP-COLLECTION");
        }
    };

    /**
     * Records an analytics event on tap.
     */
    private OnClickListener shareClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            MobclickAgent.onEvent(HotelDetailActivity.this, "DETAIL-TOP-SHARE");
        }
    };

    @Override
    protected KxActModel onCreateActModel() {
        return new HotelDetailActModel(app);
    }

    @Override
    public void onUpdateViewsWithActModel(KxActModel model) {
        super.onUpdateViewsWithActModel(model);
        HotelDetailActModel hdmodel = (HotelDetailActModel) model;

        hotelNameTextView.setText(getHotelName(hdmodel));

        // The count label is hidden when the model reports zero images; its text is still set, so
        // it is ready if a later update makes it visible.
        hotelImageCountTextView
                .setVisibility(hdmodel.getHotelImageCount() > 0 ? View.VISIBLE
                        : View.GONE);
        hotelImageCountTextView
        .setText(hdmodel.getHotelImageCount() + "张");

        hotelImageView.setBackgroundDrawable(new BitmapDrawable(hdmodel
                .getHotelHeaderImage()));

        hotelGradeButton.setText(hdmodel.getHotelGradeCommont());

        hotelAddressButton.setText(hdmodel.getHotelAddress());

        ArrayList<Integer> icons = hdmodel.getServiceIcons();
        updateHotelServices(icons);

        selectDateButton.setText(hdmodel.getCheckTimeString());
        
        ArrayList<HotelGrouponOta> grouponOtas = hdmodel.getGrouponOtas();
        updateHotelGrouponOtas(grouponOtas);
        
        ArrayList<HotelRoom> rooms = hdmodel.getRooms();
        updateHotelRooms(rooms);
        
        // The call slider is shown only when the OTA telephone is non-null and non-empty, for
        // example hidden for an empty string. The number and price are set in either case.
        HotelCallSlider callSlider = (HotelCallSlider) findViewById(R.id.call_view);
        String otaTelephone = hdmodel.getHotelDetail().getOtaTelephone();
        boolean hasOtaTelephone = otaTelephone != null
                && otaTelephone.length() > 0 ? true : false;
        callSlider.setVisibility(!hasOtaTelephone ? View.GONE : View.VISIBLE);
        callSlider.setCallNumber(otaTelephone);
        callSlider.setCallPrice(hdmodel.getHotelDetail().getOtaPrice());
        // The slider runs this when its call button is pressed; it only logs an analytics event.
        callSlider.setCallButtonClickRunnable(new Runnable() {
            
            @Override
            public void run() {
                MobclickAgent.onEvent(HotelDetailActivity.this, "DETAIL-BOTTOM-CALL");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // All views are looked up and the three list areas hidden before super.onCreate runs, so
        // they start hidden until the room-list callbacks change them.
        setContentView(R.layout.activity_hotel_detail);

        titleView = (KxTitleView) findViewById(R.id.title_view);
        titleView.setLeftButtonBackgroundResource(R.drawable.btn_hotel_back_menu);
        titleView.setTitle("酒店详情");
        titleView.setLeftButtonOnClickListener(titleLeftClickListener);
        titleView.setRightButton1BackgroundResource(R.drawable.btn_main_like);
        titleView.setRightButton1OnClickListener(likeClickListener);
        titleView.setRightButton2BackgroundResource(R.drawable.btn_main_share);
        titleView.setRightButton2OnClickListener(shareClickListener);

        hotelImageCountTextView = (TextView) findViewById(R.id.detail_photo_count);
        hotelImageView = (ImageView) findViewById(R.id.detail_photo);

        hotelNameButton = (Button) findViewById(R.id.hotel_name_button);
        hotelImageButton = (Button) findViewById(R.id.detail_photo_button);
        hotelGradeButton = (Button) findViewById(R.id.hotel_comment_button);
        hotelAddressButton = (Button) findViewById(R.id.hotel_address_button);

        hotelServices = (LinearLayout) findViewById(R.id.service);

        hotelNameTextView = (TextView) findViewById(R.id.hotel_name);

        selectDateButton = (Button) findViewById(R.id.select_date_button);

        hotelNameButton.setOnClickListener(this);
        hotelImageButton.setOnClickListener(this);
        hotelGradeButton.setOnClickListener(this);
        hotelAddressButton.setOnClickListener(this);

        selectDateButton.setOnClickListener(this);

        loadRoomlistProgressRoot = (LinearLayout) findViewById(R.id.load_roomlist_progress_root);
        loadGrouponlistRoot = (LinearLayout) findViewById(R.id.load_grouponlist_root);
        loadRoomlistRoot = (LinearLayout) findViewById(R.id.load_roomlist_root);

        loadRoomlistProgressRoot.setVisibility(View.GONE);
        loadGrouponlistRoot.setVisibility(View.GONE);
        loadRoomlistRoot.setVisibility(View.GONE);

        super.onCreate(savedInstanceState);

        updateCollectHotelListReceiver = new UpdateCollectHotelListReceiver();

        IntentFilter filter = new IntentFilter();
        // Listens for the collect-list update action so the like icon follows collection changes
        // made elsewhere.
        filter.addAction("HotelCollectListActModel.UpdateCollectHotelListBroadcast");
        registerReceiver(updateCollectHotelListReceiver, filter);
        
        MobclickAgent.onEvent(this, "DETAIL-IN");
    }

    @Override
    protected void onDestroy() {
        // Recycling frees the bitmap memory, and nulling the field makes getHotelName fall back to
        // the plain hotel name from then on.
        if (gradeImage != null) {
            gradeImage.recycle();
        }
        gradeImage = null;
        unregisterReceiver(updateCollectHotelListReceiver);
        super.onDestroy();
    }

    @Override
    protected void onContentViewShowed() {
        super.onContentViewShowed();

        // Grey text, centred on the x it is drawn at, 13 dp high.
        gradePaint = new Paint();
        gradePaint.setAntiAlias(true);
        gradePaint.setColor(0xff999999);
        gradePaint.setTextAlign(Align.CENTER);
        gradePaint.setTextSize(Tools.dp2px(this, 13));

        HotelDetailActModel model = (HotelDetailActModel) getActModel();
        // Render the grade text into a bitmap shown inline after the hotel name
        gradeImage = Bitmap.createBitmap(Tools.dp2px(this, 50),
                Tools.dp2px(this, 15), ARGB_8888);
        Canvas canvas = new Canvas(gradeImage);
        canvas.drawText(model.getGradeString(), gradeImage.getWidth() / 2,
                Tools.dp2px(this, 10), gradePaint);

        // Until this point gradeImage was null, so any name already set has no grade image; from
        // now on getHotelName appends it.
        model.notifyDataSetChanged();

        // Starts the detail-info request and then the room-list request; the room-list progress is
        // reported through onLoadRoomListStart and onLoadRoomListEnd.
        model.httpHotelDetailInfo();

        model.httpHotelDetailRoomList();
        
        // Sets the like icon from the current collection state when the content first appears.
        updateLikeStatus();
    }

    /**
     * With a grade bitmap, returns the name as HTML followed by an img tag; the ImageGetter
     * answers every image request with the grade bitmap, sized to its own pixel dimensions.
     * Without the bitmap it returns the plain name.
     */
    private CharSequence getHotelName(HotelDetailActModel model) {
        if (gradeImage != null)
            return Html.fromHtml(model.getHotelName() + "<img src='grade' />",
                    new ImageGetter() {
                        @Override
                        public Drawable getDrawable(String name) {

                            BitmapDrawable d = new BitmapDrawable(gradeImage);
                            d.setBounds(0, 0, gradeImage.getWidth(),
                                    gradeImage.getHeight());
                            return gradeImage == null ? null : d;
                        }
                    }, null);
        else {
            return model.getHotelName();
        }
    }

    /**
     * Reorders the given list in place and then shows at most six icons, one per child ImageView
     * of the service container.
     */
    private void updateHotelServices(ArrayList<Integer> icons) {
        if (icons == null)
            return;
        
        // Move parking, then wifi, to the front so wifi shows first
        if (icons.contains(R.drawable.icon_parking)) {
            icons.remove((Integer)R.drawable.icon_parking);
            icons.add(0, R.drawable.icon_parking);
        }
        if (icons.contains(R.drawable.icon_wifi)) {
            icons.remove((Integer)R.drawable.icon_wifi);
            icons.add(0, R.drawable.icon_wifi);
        }

        // Stops at six or at the child count, whichever is smaller; icons past that point are
        // never shown.
        for (int i = 0; i < hotelServices.getChildCount() && i < 6; i++) {
            ImageView icon = (ImageView) hotelServices.getChildAt(i);
            // Each slot is first hidden and cleared so that icons from an earlier, longer list do
            // not remain; only slots with a matching list entry are shown again.
            icon.setVisibility(View.GONE);
            icon.setBackgroundColor(Color.TRANSPARENT);

            if (i >= 0 && i < icons.size()) {
                icon.setVisibility(View.VISIBLE);
                icon.setBackgroundResource(icons.get(i));
            }
        }
    }
    

    /**
     * Clears the container and adds one row per groupon OTA, in list order. Each row gets this
     * activity as its listener, so its booking tap reaches onBookingClick(HotelGrouponOta,
     * boolean).
     */
    private void updateHotelGrouponOtas(ArrayList<HotelGrouponOta> otas) {
        loadGrouponlistRoot.removeAllViews();
        for (int i = 0; i < otas.size(); i++) {
            HotelGrouponOta ota = otas.get(i);
            HotelGrouponItemView itemView = new HotelGrouponItemView(this);
            itemView.setHotelGrouponOta(ota, this);
            loadGrouponlistRoot.addView(itemView);
        }
    }

    /**
     * Rebuilds the room rows the same way; their booking taps reach onBookingClick(HotelOta,
     * boolean).
     */
    private void updateHotelRooms(ArrayList<HotelRoom> rooms) {
        loadRoomlistRoot.removeAllViews();
        for (int i = 0; i < rooms.size(); i++) {
            HotelRoom room = rooms.get(i);
            HotelRoomItemView itemView = new HotelRoomItemView(this);
            itemView.setHotelRoom(room, this);
            loadRoomlistRoot.addView(itemView);
        }
    }


    /**
     * Shows the pressed like icon when MainApplication reports this hotel's id as collected, and
     * the normal button drawable otherwise. Called on first show and again by the broadcast
     * receiver.
     */
    private void updateLikeStatus() {
        HotelDetailActModel model = (HotelDetailActModel) getActModel();
        MainApplication mainApp = (MainApplication) app;
        boolean like = mainApp.isHotelCollected(model.getHotelDetail()
                .getId());
        titleView.setRightButton1BackgroundResource(like ? R.drawable.main_like_pressed_icon : R.drawable.btn_main_like);
    }

    @Override
    public void onClick(View v) {
        HotelDetailActModel hdmodel;
        HotelDetailImagesActModel model;
        switch (v.getId()) {
        // The images screen reads its model from the application registry under its class name.
        // The model is created and registered here if missing, and the hotel detail is stored in
        // it before the activity starts.
        case R.id.detail_photo_button:
            hdmodel = (HotelDetailActModel) getActModel();
            model = ((HotelDetailImagesActModel) app
                    .getActModelWithActivityName(HotelDetailImagesActivity.class
                            .getName()));
            if (model == null) {
                model = new HotelDetailImagesActModel(app);
                app.putActModelWithActivityName(
                        HotelDetailImagesActivity.class.getName(), model);
            }
            model.setHotelDetail(hdmodel.getHotelDetail());
            Intent intent = new Intent(this, HotelDetailImagesActivity.class);
            startActivity(intent);
            
            MobclickAgent.onEvent(this, "DETAIL-PICTURE");
            break;
            
        case R.id.hotel_name_button:
            HotelDetailActModel model1 = (HotelDetailActModel) getActModel();
            Intent intent1 = new Intent(this, HotelDescriptionActivity.class);
            intent1.putExtra("HotelDescriptionActivity.HotelDetail",
                    model1.getHotelDetail());
            startActivity(intent1);
            
            MobclickAgent.onEvent(this, "DETAIL-EQUIPMENT");
            break;

        case R.id.hotel_comment_button:
            HotelDetailActModel model2 = (HotelDetailActModel) getActModel();
            // The comment screen opens only when the model reports comments, but the analytics
            // event is logged in either case.
            if (model2.hasCommont()) {
                Intent intent2 = new Intent(this, HotelCommentActivity.class);
                intent2.putExtra("HotelCommentActivity.HotelDetail",
                        model2.getHotelDetail());
                startActivity(intent2);
            }
            
            MobclickAgent.onEvent(this, "DETAIL-COMMENT");
            break;

        case R.id.hotel_address_button:
            HotelDetailActModel model3 = (HotelDetailActModel) getActModel();
            Intent intent3 = new Intent(this, HotelLocationActivity.class);
            intent3.putExtra("HotelLocationActivity.HotelDetail",
                    model3.getHotelDetail());
            startActivity(intent3);
            
            MobclickAgent.onEvent(this, "DETAIL-MAP");
            break;

        // Passes the current check date so the date screen can start from it. The extra key must
        // match the one that screen reads.
        case R.id.select_date_button:
            HotelDetailActModel model4 = (HotelDetailActModel) getActModel();
            Intent intent4 = new Intent(this,
                    HotelDetailSelectDateActivity.class);
            intent4.putExtra(
                    "HotelSelectDateActivity.SelectedDate",
                    model4.getCheckDate());
            startActivity(intent4);
            
            MobclickAgent.onEvent(this, "DETAIL-CALENDAR");
            break;
        }
    }

    @Override
    public void onLoadRoomListStart() {
        // View changes are posted to the handler instead of being made directly in the caller's
        // context.
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                // While loading, the empty tip and both lists are hidden and only the progress
                // view shows.
                findViewById(R.id.null_tip).setVisibility(View.GONE);
                loadRoomlistProgressRoot.setVisibility(View.VISIBLE);
                loadGrouponlistRoot.setVisibility(View.GONE);
                loadRoomlistRoot.setVisibility(View.GONE);
            }
        });
        
    }

    @Override
    public void onLoadRoomListEnd() {
        handler.post(new Runnable() {
            
            @Override
            public void run() {
                HotelDetailActModel model = (HotelDetailActModel) getActModel();
                // The empty tip appears only when loading has finished and there are no rooms.
                // Example: not loading and zero rooms means the tip is visible and the room list
                // is gone; three rooms means the tip is gone and the room list is visible.
                findViewById(R.id.null_tip).setVisibility(!model.isRoomListLoading() && model.getRooms().size() <= 0 ? View.VISIBLE : View.GONE);
                
                loadRoomlistProgressRoot.setVisibility(View.GONE);
                // The groupon list is shown only when there is at least one groupon OTA,
                // independently of the rooms.
                loadGrouponlistRoot.setVisibility(model.getGrouponOtas().size() > 0 ? View.VISIBLE : View.GONE);
                loadRoomlistRoot.setVisibility(model.getRooms().size() <= 0 ? View.GONE : View.VISIBLE);
            }
        });
    }
    @Override
    public void onBookingClick(HotelGrouponOta ota, boolean isDefaultOta) {
        if (ota != null) {
            String url = ota.getBookurl();
            if (url != null && url.length() > 0 && url.startsWith("http")) {
                Intent intent = new Intent(this, HotelBookingActivity.class);
                // The title shown on the booking screen is built around the provider's name.
                intent.putExtra("title", "酒店预订由" + ota.getName() + "提供");
                intent.putExtra("load_url", url);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onBookingClick(HotelOta hotelOta, boolean isDefaultOta) {
        if (hotelOta != null) {
            String url = hotelOta.getBookingUrl();
            if (url != null && url.length() > 0 && url.startsWith("http")) {
                Intent intent = new Intent(this, HotelBookingActivity.class);
                intent.putExtra("title", "酒店预订由" + hotelOta.getName() + "提供");
                intent.putExtra("load_url", url);
                intent.putExtra("HotelBookingActivity.CallNumber", hotelOta.getTelephone());
                intent.putExtra("HotelBookingActivity.CallPrice", hotelOta.getPriceNowDay());
                startActivity(intent);
                
                // isDefaultOta selects which analytics event to log, the default-OTA one or the
                // list one.
                if (isDefaultOta) {
                    MobclickAgent.onEvent(this, "DETAIL-ROOMLEADS");
                } else {
                    MobclickAgent.onEvent(this, "DETAIL-LIST-ONLINE");
                }
                
            } else {
                String telephone = hotelOta.getTelephone();
                // A call is started only when a telephone is present. The call events below are
                // logged even when no call starts, for example with a null URL and an empty
                // telephone.
                if (telephone != null && telephone.length() > 0) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri
                            .parse("tel:" + telephone));
                    startActivity(intent);
                }
                
                if (isDefaultOta) {
                    MobclickAgent.onEvent(this, "DETAIL-ROOMCALL");
                } else {
                    MobclickAgent.onEvent(this, "DETAIL-LIST-CALL");
                }
                
            }
        }
    }

    /**
     * Receives the collect-list update broadcast registered in onCreate and refreshes the like
     * icon for this hotel.
     */
    private class UpdateCollectHotelListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateLikeStatus();
        }
    }
}
