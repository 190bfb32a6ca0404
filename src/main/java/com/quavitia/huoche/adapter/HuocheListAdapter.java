/*
 * Adapter that shows one train per list row, with the seat classes of the train in an expandable
 * booking panel under each row. The row data starts as the model's own list when the model has
 * one. The constructor draws two small grey rounded badges, one with 始 and one with 终, plus one
 * blank badge of the same size. getDepartArrive puts one of these in front of a station name.
 * getView reuses a row's Views holder, rebuilds the seat rows, sums the seats that count as
 * available, and expands or collapses the panel from the item's showBooking flag.
 * setShowBookingPosition keeps at most one panel open and redraws the list.
 */
package com.quavitia.huoche.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.apps.view.PointLoadView;
import com.quavitia.util.Tools;
import com.quavitia.core.view.KxPriceView;
import com.quavitia.model.huoche.HuocheListActModel;
import com.quavitia.model.huoche.bean.Huoche;
import com.quavitia.model.huoche.bean.HuocheSeat;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.Sp;

import java.util.ArrayList;
import java.util.List;

public class HuocheListAdapter extends BaseAdapter {

    private Context context;
    private List<Huoche> mItems;
    private OnClickListener onBookingClickListener;
    private OnClickListener onItemClickListener;
    private HuocheListActModel model;

    /**
     * If the model has no list yet, mItems is a new empty list that the model does not hold. In
     * that case the adapter only sees new data after setItems is called.
     */
    public HuocheListAdapter(Context context, HuocheListActModel m) {
        this.context = context;
        model = m;
        mItems = model.getHuoches();
        if (mItems == null) {
            mItems = new ArrayList<Huoche>();
        }
        Log.i("test", "mitems.s = " + mItems.size() + "  model se = " + (model.getHuoches() == null ? "null" : model.getHuoches().size()));

        // Each badge is a square of 21dp in pixels. The glyph is drawn at 17dp so it fits inside
        // the square.
        int diff = Tools.dp2px(context, 21);
        noneIcon = Bitmap.createBitmap(diff, diff, Bitmap.Config.ARGB_8888);
        departIcon = Bitmap.createBitmap(diff, diff, Bitmap.Config.ARGB_8888);
        arriveIcon = Bitmap.createBitmap(diff, diff, Bitmap.Config.ARGB_8888);
        Canvas departCanvas = new Canvas(departIcon);
        Canvas arriveCanvas = new Canvas(arriveIcon);
        int textSize = Tools.dp2px(context, 17);

        Paint departPaint = new Paint();
        departPaint.setAntiAlias(true);
        departPaint.setColor(0xffc7c7c7);
        RectF drect = new RectF(0, 0, diff, diff);
        departCanvas.drawRoundRect(drect, 5, 5, departPaint);
        Paint departPaint1 = new Paint();
        departPaint1.setAntiAlias(true);
        departPaint1.setColor(0xffffffff);
        departPaint1.setTextAlign(Paint.Align.CENTER);
        departPaint1.setTextSize(textSize);
        // Align.CENTER centres the glyph on x = diff / 2. The baseline sits at y = textSize, so
        // the glyph rests just inside the top of the badge.
        departCanvas.drawText("始", diff / 2, textSize, departPaint1);

        Paint arrivePaint = new Paint();
        arrivePaint.setAntiAlias(true);
        arrivePaint.setColor(0xffc7c7c7);
        RectF arect = new RectF(0, 0, diff, diff);
        arriveCanvas.drawRoundRect(arect, 5, 5, arrivePaint);
        Paint arrivePaint1 = new Paint();
        arrivePaint1.setAntiAlias(true);
        arrivePaint1.setColor(0xffffffff);
        arrivePaint1.setTextAlign(Paint.Align.CENTER);
        arrivePaint1.setTextSize(textSize);
        arriveCanvas.drawText("终", diff / 2, textSize, arrivePaint1);
    }

    /**
     * Nothing is ever drawn on noneIcon, so it stays transparent. It only takes up the same width
     * as a real badge, so names without a badge line up with names that have one.
     */
    private Bitmap noneIcon;
    private Bitmap departIcon;
    private Bitmap arriveIcon;

    /**
     * Type 1 picks the 始 badge and type 3 picks the 终 badge. Type -1 returns the plain text. Any
     * other value, such as 2, puts the blank noneIcon in front. The ImageGetter ignores the img
     * source and always returns the chosen bitmap at its own pixel size.
     */
    private CharSequence getDepartArrive(int type, String s) {
        var bitmap = type == 1 ? departIcon : type == 3 ? arriveIcon : type == -1 ? null : noneIcon;
        var ss = (CharSequence) s;
        if (bitmap != null) {
            ss = Html.fromHtml("<img src='grade' /> " + s, new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                    BitmapDrawable d = new BitmapDrawable(bitmap);
                    d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    return d;
                }
            }, null);
        }
        return ss;
    }

    /**
     * A null list is ignored and the current items stay in place.
     */
    public void setItems(List<Huoche> items) {
        if (items != null) {
            mItems = items;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live list, so changes made by the caller show up on the next redraw.
     */
    public List<Huoche> getItmes() {
        return mItems;
    }

    public void setOnBookingCliskListener(OnClickListener l) {
        onBookingClickListener = l;
    }

    public void setOnItemClickListener(OnClickListener l) {
        onItemClickListener = l;
    }

    /**
     * Every other item is closed first and then the target item is toggled, so at most one panel
     * is open. Example: if row 2 is open and row 2 is tapped again, it closes and the method
     * returns false. If the position is out of range, nothing changes and the method returns
     * false.
     */
    public boolean setShowBookingPosition(int position) {
        boolean isShow = false;
        if (position >= 0 && position < mItems.size()) {
            for (var i = 0; i < mItems.size(); i++) {
                if (i != position) mItems.get(i).setShowBooking(false);
            }
            if (mItems.get(position).getShowBooking()) {
                mItems.get(position).setShowBooking(false);
            } else {
                mItems.get(position).setShowBooking(true);
            }
            notifyDataSetChanged();
            isShow = mItems.get(position).getShowBooking();
        }
        return isShow;
    }

    /**
     * Row holder stored as the tag of the inflated row view, so that a recycled row skips the
     * findViewById lookups.
     */
    private class Views {
        public TextView name;
        public TextView time;
        public TextView count;
        public TextView departtime;
        public TextView arrivetime;
        public TextView depart;
        public TextView arrive;
        public KxPriceView price;
        public TextView seat;
        public PointLoadView load;
        private LinearLayout yudingll;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Huoche getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Adds a 1dp grey separator that spans the width of the layout.
     */
    public void addLine(LinearLayout linearlayout) {
        TextView tvLine = new TextView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Tools.dp2px(context, 1));
        tvLine.setBackgroundColor(0xffd4d4d4);
        tvLine.setLayoutParams(params);
        linearlayout.addView(tvLine);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Views views;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.view_huoche_list_item, null);

            views = new Views();
            convertView.setTag(views);
            views.name = (TextView) (convertView.findViewById(R.id.name));
            views.time = (TextView) (convertView.findViewById(R.id.time));
            views.count = (TextView) (convertView.findViewById(R.id.count));
            views.departtime = (TextView) (convertView.findViewById(R.id.depart_time));
            views.arrivetime = (TextView) (convertView.findViewById(R.id.arrive_time));
            views.depart = (TextView) (convertView.findViewById(R.id.depart));
            views.arrive = (TextView) (convertView.findViewById(R.id.arrive));
            views.price = (KxPriceView) (convertView.findViewById(R.id.price));
            views.price.setTextBold(false);
            views.price.setColor(0xffed6d50);
            views.price.setPriceSize(25);
            views.seat = (TextView) (convertView.findViewById(R.id.seat));
            views.load = (PointLoadView) (convertView.findViewById(R.id.count_load));
            views.yudingll = (LinearLayout) convertView.findViewById(R.id.book_list);
        } else {
            views = (Views) convertView.getTag();
        }

        final Huoche o = mItems.get(position);
        views.name.setText(o.getName());
        views.time.setText(o.getUsetime());
        views.departtime.setText(o.getDeparttime());
        views.arrivetime.setText(o.getArrivetime());
        // has is false only when both fromstop and tostop equal 2; then both names get type -1 and
        // show no badge. Example: fromstop 1 and tostop 2 gives 始 before the departure and a blank
        // badge before the arrival.
        var has = !(o.getFromstop() == 2 && o.getTostop() == 2);
        views.depart.setText(getDepartArrive(has ? o.getFromstop() : -1, o.getDepart()));
        views.arrive.setText(getDepartArrive(has ? o.getTostop() : -1, o.getArrive()));

        // 绘制预订
        ArrayList<HuocheSeat> seat = o.getSeats();
        // A recycled row still holds the seat views of the row it showed before, so they are
        // cleared first.
        views.yudingll.removeAllViews();
        // Separators go before the first seat and between seats, but not after the last one.
        addLine(views.yudingll);
        int count = 0;
        if (seat != null) {
            for (int i = 0; i < seat.size(); i++) {
                HuocheSeat s = seat.get(i);
                View v = View.inflate(context, R.layout.view_huoche_detail_seat_item, null);
                ((TextView) v.findViewById(R.id.name)).setText(s.getName());
                // Only seats above the limit from Sp add to the row total. Seats at or below it
                // have their count set to 0 in the bean itself. Example: with a limit of 5, seat
                // counts 3 and 20 become 0 and 20, and count ends at 20.
                if (s.getCount() > Sp.getYuPiaoLimit(context)) {
                    count += s.getCount();
                } else {
                    s.setCount(0); // 设置为0 前端显示为无票
                }
                ((TextView) v.findViewById(R.id.count)).setText(s.getCountString());
                ((TextView) v.findViewById(R.id.count)).setTextColor(s.getCountColor());
                ((KxPriceView) v.findViewById(R.id.price)).setPrice(s.getPrice());
                ((KxPriceView) v.findViewById(R.id.price)).setTextBold(false);
                ((KxPriceView) v.findViewById(R.id.price)).setColor(0xffed6d50);
                ((KxPriceView) v.findViewById(R.id.price)).setPriceSize(25);
                Button booking = (Button) v.findViewById(R.id.booking);
                booking.setBackgroundResource(s.canBooking() ? R.drawable.btn_huoche_main_search : R.drawable.huoche_list_item_count_bg);
                booking.setTextColor(s.canBooking() ? 0xffffffff : 0xffb0b0b0);
                if (onBookingClickListener != null) {
                    // The tag is "row_seat". For example, "3_1" means seat 1 of row 3, so one
                    // shared listener can tell which seat was tapped. Both booking_2 and the
                    // button get the same tag and listener, or a null listener when the seat
                    // cannot be booked.
                    var pos = "" + position + "_" + i;
                    v.findViewById(R.id.booking_2).setOnClickListener(s.canBooking() ? onBookingClickListener : null);
                    v.findViewById(R.id.booking_2).setTag(pos);
                    booking.setOnClickListener(s.canBooking() ? onBookingClickListener : null);
                    booking.setTag(pos);
                }
                views.yudingll.addView(v);

                if (i != seat.size() - 1) addLine(views.yudingll);
            }
        }
        RelativeLayout.LayoutParams params;
        // The panel is collapsed by giving it a height of 0 instead of changing its visibility.
        // The arrow image changes along with it.
        if (o.getShowBooking()) {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ((ImageView) convertView.findViewById(R.id.arraw)).setImageResource(R.drawable.main_select_icon_arrow2);
        } else {
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 0);
            ((ImageView) convertView.findViewById(R.id.arraw)).setImageResource(R.drawable.main_select_icon_arrow);
        }
        views.yudingll.setLayoutParams(params);

        // The total is stored on the item before getTicketCountString reads it. A total of 0 gives
        // the row the grey count background and the grey price.
        o.setAllTicketCount(count);
        views.count.setText(o.getTicketCountString());
        views.count.setBackgroundResource(count == 0 ? R.drawable.huoche_list_item_count_bg : R.drawable.huoche_list_item_count_bg2);
        views.count.setTextColor(count == 0 ? 0xff999999 : 0xffffffff);
        // The count shows only when loading has finished and the tickets have been loaded. While
        // loading, the PointLoadView is shown in its place.
        views.count.setVisibility(
                model.isLoadingHuocheTicket() ? View.INVISIBLE :
                        model.isLoadedHuocheTicket() ? View.VISIBLE : View.INVISIBLE);
        views.load.setVisibility(model.isLoadingHuocheTicket() ? View.VISIBLE : View.GONE);

        views.seat.setText(o.getShowSeatType());
        views.price.setPrice(o.getShowSeatTypePrice());
        views.price.setColor(count == 0 ? 0xff888888 : 0xfff37709);

        // The row position is stored as the tag, so the shared item listener can find which train
        // was tapped.
        if (onItemClickListener != null) {
            convertView.findViewById(R.id.checi_info_RL).setTag(position);
            convertView.findViewById(R.id.checi_info_RL).setOnClickListener(onItemClickListener);

        }
        return convertView;
    }
}
