/*
 * Draws hotels as markers on a Baidu MapView, writes each hotel's price over its marker, and shows
 * a pop-up for the tapped hotel. The pop-up holds the name, the address and a details button.
 * Hotels map one-to-one and in order to OverlayItems, so onTap and draw index mItems with the
 * overlay's own index. The details button carries the tapped Hotel as its tag. Its listener opens
 * QueryHotelDetailsActivity with that hotel and the stored HotelFilter. Label text sizes are
 * chosen once in the constructor from the screen size.
 */
package com.quavitia.dalritec.hotel.bean.ditu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.quavitia.dalritec.hotel.QueryHotelActivity;
import com.quavitia.dalritec.hotel.TheApplication;
import com.quavitia.dalritec.hotel.activity.result.QueryHotelDetailsActivity;
import com.quavitia.dalritec.hotel.activity.result.QueryHotelListResultActivity;
import com.quavitia.dalritec.hotel.bean.Hotel;
import com.quavitia.dalritec.hotel.bean.HotelFilter;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyMapFlagOverlay extends ItemizedOverlay<OverlayItem> {

    private Activity mActivity;
    private List<OverlayItem> mOverlayItems;
    private List<Hotel> mItems;
    private TheApplication mApplication;
    private MapView mMapView;
    private View mPopView;
    private Projection projection;
    private Point point;
    private Drawable marker;
    private int screenWidth;
    private int screenHeight;
    private OverlayItem overlayItem;
    private HotelFilter mHotelFilter;
    // UI
    private TextView mHotelName;
    private TextView mHotelAddress;
    private Button mGoButton;
    private Paint paintPirce;// 绘制形状
    private Paint noPirce;

    /**
     * Reads the hotel that onTap(int) stored in the button's tag; while no hotel has been tapped,
     * the tag is null and a click does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Hotel mItem = (Hotel) v.getTag();

            if (mItem != null) {
                Intent intent = new Intent(mApplication, QueryHotelDetailsActivity.class);
                intent.putExtra(QueryHotelListResultActivity.HOTEL_ITEM, mItem);
                intent.putExtra(
                        QueryHotelActivity.HOTELFILTER_SELECT,
                        mHotelFilter);
                // Needed because the activity is started from the application context rather than
                // from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mApplication.startActivity(intent);
                // The analytics event is sent only when Tools.UMENG is set.
                if (Tools.UMENG) {
                    MobclickAgent.onEvent(mActivity, "RESULT-MAP-detail");
                }
            }
        }
    };

    public MyMapFlagOverlay(TheApplication application, Activity activity,
                            MapView mapView, Drawable marker, List<Hotel> items,
                            HotelFilter mHotelFilterTemp) {

        // Markers are bottom-centred on their hotel's location, and draw and onTap both offset
        // from that point.
        super(boundCenterBottom(marker));
        this.marker = marker;
        mApplication = application;
        mActivity = activity;
        mMapView = mapView;
        mItems = items;
        mHotelFilter = mHotelFilterTemp;

        mOverlayItems = new ArrayList<OverlayItem>();

        projection = mMapView.getProjection();
        point = new Point();

        screenWidth = Tools.getScreenWidth(mActivity);
        screenHeight = Tools.getScreenHeight(mActivity);

        if (mItems != null && mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {
                overlayItem = new OverlayItem(new GeoPoint(
                        (int) (mItems.get(i).mLa * 1E6), (int) (mItems.get(i).mLo * 1E6)), null, null);
                mOverlayItems.add(overlayItem);
            }
        }

        // Comes after the list is built because the base class reads the items through size() and
        // createItem().
        populate();

        // 创建View
        mPopView = LayoutInflater.from(mApplication).inflate(
                R.layout.hotel_map_flag_view, null);
        mPopView = View.inflate(application,
                R.layout.hotel_map_flag_view,
                null);
        mGoButton = (Button) mPopView.findViewById(R.id.hotel_go_info);
        mHotelName = (TextView) mPopView.findViewById(R.id.map_hotel_name);
        mHotelAddress = (TextView) mPopView.findViewById(R.id.map_hotel_address);
        mGoButton.setOnClickListener(onClickListener);

        paintPirce = new Paint();
        paintPirce.setARGB(255, 255, 255, 255);
        // Price label size by screen: 1080x1920 gives 35, and 720x1280 gives 30 because 720 is not
        // above 720. A 640x960 screen gives 20, and 320x480 falls through to the else branch and
        // gives 25.
        if ((screenWidth > 720) && (screenHeight > 1280)) {
            paintPirce.setTextSize(35);
        } else if (screenWidth > 640 && (screenHeight > 960)) {
            paintPirce.setTextSize(30);
        } else if ((screenWidth > 320 && screenWidth <= 640)
                && (screenHeight <= 960 && screenHeight > 480)) {
            paintPirce.setTextSize(20);
        } else {
            paintPirce.setTextSize(25);
        }

        paintPirce.setFakeBoldText(true);
        paintPirce.setAntiAlias(true);

        // Fixed-size paint for the no-price label, independent of screen size.
        noPirce = new Paint();
        noPirce.setARGB(255, 255, 255, 255);
        noPirce.setTextSize(18);
        noPirce.setFakeBoldText(true);
        noPirce.setAntiAlias(true);
    }

    @Override
    protected boolean onTap(int index) {

        // The index is into mItems because each overlay item was built from the hotel at the same
        // position.
        if (mItems != null && mItems.size() > 0) {
            Hotel item = mItems.get(index);

            if (item != null) {
                // 1.移除View
                mMapView.removeView(mPopView);
                // 2.显示数据
                mPopView.setVisibility(View.GONE);
                mHotelName.setText(item.mName);
                mHotelAddress.setText(item.mHoteladdress);
                // Lets the shared button listener know which hotel to open.
                mGoButton.setTag(item);

                // 1.获取标注点的在界面上的point
                Point mPoint = projection.toPixels(new GeoPoint(
                        (int) (item.mLa * 1E6), (int) (item.mLo * 1E6)), point);
                // 2.获取这个point的地图经纬度,并在这经度基础上抬高标注的高度
                GeoPoint pt = projection.fromPixels(mPoint.x, mPoint.y
                        - marker.getIntrinsicHeight());

                // The anchor is the marker point raised by the icon height, so the pop-up's bottom
                // centre sits at the top of the icon.
                MapView.LayoutParams screenLP = new MapView.LayoutParams(
                        MapView.LayoutParams.WRAP_CONTENT,
                        MapView.LayoutParams.WRAP_CONTENT, pt,
                        MapView.LayoutParams.BOTTOM_CENTER);

                // 3.给MapView添值
                mMapView.addView(mPopView, screenLP);
                mPopView.setVisibility(View.VISIBLE);
                // Animates the map to centre on the pop-up's anchor.
                mMapView.getController().animateTo(pt);

            }
        }

        return super.onTap(index);
    }

    @Override
    protected OverlayItem createItem(int i) {
        return mOverlayItems.get(i);
    }

    @Override
    public int size() {
        return mOverlayItems.size();
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        // Labels are drawn after super.draw so they appear over the markers.
        if (mItems != null && mItems.size() > 0) {
            for (int i = 0; i < mItems.size(); i++) {

                Point p = projection.toPixels(new GeoPoint(
                        (int) (mItems.get(i).mLa * 1E6), (int) (mItems.get(i).mLo * 1E6)), point);
                // An empty price, or the strings "0.0" or "0", counts as no quote and uses the
                // small paint with the "暂无报价" label; any other string is shown after a ￥ sign.
                if (Tools.isEmpty(mItems.get(i).mPrice) || mItems.get(i).mPrice.equals("0.0") || mItems.get(i).mPrice.equals("0")) {
                    // The text starts a third of the marker width left of the point and half its
                    // height above it; a 60x90 marker at (300, 500) starts the text baseline at
                    // (280, 455).
                    canvas.drawText(
                            "暂无报价",
                            p.x - marker.getIntrinsicWidth() / 3,
                            p.y - marker.getIntrinsicHeight() / 2,
                            noPirce);
                } else {
                    canvas.drawText("￥" + mItems.get(i).mPrice,
                            p.x - marker.getIntrinsicWidth() / 3,
                            p.y - marker.getIntrinsicHeight() / 2, paintPirce);
                }
            }
        }
        boundCenterBottom(marker);
    }

    @Override
    public boolean onTap(GeoPoint pt, MapView mapView) {
        // Hidden first; tapping a hotel makes it visible again through onTap(int).
        mPopView.setVisibility(View.GONE);
        return super.onTap(pt, mapView);
    }

    /**
     * Detaches without changing visibility; onTap(int) adds it back and shows it on the next hotel
     * tap.
     */
    public void removePopView() {
        mMapView.removeView(mPopView);
    }

}
