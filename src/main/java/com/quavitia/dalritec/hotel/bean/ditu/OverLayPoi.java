/*
 * Shows one hotel as a single marker on a Baidu MapView, with a pop-up giving its name and address
 * and a button that runs a caller-supplied Runnable. The pop-up is attached to the map once,
 * hidden, in the constructor. onTap(int) then updates its position and text and makes it visible,
 * while map taps and removePop only hide it.
 */
package com.quavitia.dalritec.hotel.bean.ditu;

import android.content.Context;
import android.graphics.Canvas;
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
import com.quavitia.dalritec.hotel.bean.HotelDetail;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;

import java.util.ArrayList;
import java.util.List;

public class OverLayPoi extends ItemizedOverlay<OverlayItem> {

    private Context mContext;
    private MapView mMapView;
    private List<OverlayItem> mGeoList;

    private View mPopView;// 气泡
    private Button mGoButton;
    private TextView mHotelName;
    private TextView mHotelAddress;
    private HotelDetail mHotelDetail;
    private Drawable marker;

    public OverLayPoi(MapView mapview, Drawable maker, Context context,
                      GeoPoint pt, HotelDetail hotelDetail, final Runnable run) {
        // Bottom-centre anchoring puts the icon's base on pt, and onTap raises the pop-up by the
        // icon height to match.
        super(boundCenterBottom(maker));
        mContext = context;
        mMapView = mapview;
        mHotelDetail = hotelDetail;
        marker = maker;

        mGeoList = new ArrayList<OverlayItem>();

        // 创建View
        mPopView = LayoutInflater.from(mContext).inflate(
                R.layout.hotel_map_flag_view, null);
        mGoButton = (Button) mPopView.findViewById(R.id.hotel_go_info);
        mHotelName = (TextView) mPopView.findViewById(R.id.map_hotel_name);
        mHotelAddress = (TextView) mPopView.findViewById(R.id.map_hotel_address);

        mGoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // run may be null, in which case the button does nothing.
                if (run != null) {
                    run.run();
                }
            }
        });

        mGeoList.add(new OverlayItem(pt, null, null));
        // 创建关于view弹出的属性
        MapView.LayoutParams screenLP = new MapView.LayoutParams(
                MapView.LayoutParams.WRAP_CONTENT,
                MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER);
        // Attached now with no geo point so that onTap can later move it with updateViewLayout,
        // which needs the view already on the map.
        mapview.addView(mPopView, screenLP);
        mPopView.setVisibility(View.GONE);

        // Comes after mGeoList holds its one item, since the base class reads it through size()
        // and createItem().
        populate();
    }

    @Override
    protected OverlayItem createItem(int i) {
        return mGeoList.get(i);
    }

    @Override
    public int size() {
        return mGeoList.size();
    }

    @Override
    protected boolean onTap(int index) {
        // Without a HotelDetail nothing is shown, but the tap is still reported as handled.
        if (mHotelDetail != null) {

            mHotelName.setText(mHotelDetail.mName);
            mHotelAddress.setText(mHotelDetail.mAddress);

            setFocus(mGeoList.get(index));
            // The point goes to pixels, moves up by the marker height and comes back as a geo
            // point; with a 40-pixel icon at (200, 500) the anchor is (200, 460).
            GeoPoint pt = mGeoList.get(index).getPoint();
            // 获取这个点在屏幕上的坐标
            Point p = mMapView.getProjection().toPixels(pt, null);
            // 重新定位到pop
            pt = mMapView.getProjection().fromPixels(p.x,
                    p.y - marker.getIntrinsicHeight());
            // 更新布局
            mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
                    MapView.LayoutParams.WRAP_CONTENT,
                    MapView.LayoutParams.WRAP_CONTENT, pt,
                    MapView.LayoutParams.BOTTOM_CENTER));
            mPopView.setVisibility(View.VISIBLE);
            // setCenter moves the map straight to the anchor without animating.
            mMapView.getController().setCenter(pt);
        }

        // Always true, so every marker tap counts as handled.
        return true;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        super.draw(canvas, mapView, shadow);
        boundCenterBottom(marker);
    }

    @Override
    public boolean onTap(GeoPoint pt, MapView mapView) {
        mPopView.setVisibility(View.GONE);
        return super.onTap(pt, mapView);
    }

    /**
     * Only hides the pop-up; it stays attached so the next tap can reposition it.
     */
    public void removePop() {
        mPopView.setVisibility(View.GONE);
    }

}
