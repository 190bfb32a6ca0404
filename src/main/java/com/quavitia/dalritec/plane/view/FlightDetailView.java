/*
 * Draws one flight inside a button, using hand-placed text and bitmaps. init computes fixed dp
 * offsets once, converting them to pixels, and builds one Paint per text item. setFlightDetail or
 * setOrder copies strings from a price-check result or an order into fields, stores the source
 * object as the view's tag, and requests a redraw. onDraw then paints whatever the fields
 * currently hold, so placeholder sample text shows until a setter runs.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.bean.Order;
import com.quavitia.dalritec.plane.model.http.CheckFlightPriceResult;
import com.quavitia.dalritec.plane.util.Tools;

/**
 * 一个航班的详细信息
 */
public class FlightDetailView extends Button {
	/**
	 * Kept so the setters can convert 16dp to pixels when scaling the airline icon.
	 */
	private Context context;
	private Paint fnPaint;//航班号
	private Paint coPaint;//航空公司
	private Paint dtPaint;//出发时间
	private Paint atPaint;//到达时间
	private Paint dfPaint;//出发机场
	private Paint afPaint;//到达机场
	
	private Paint seatspacePaint;//仓位
	
	private Bitmap arraw;
	private Bitmap icon;//航空公司ICON
	
	/**
	 * Refreshed on each onDraw and used only to place the arrow against the right edge and centre
	 * it vertically.
	 */
	private int width;//这个view的宽
	private int height;//这个view的高
	
	//显示内容每个相对于整个view的位置
	private int iconx;
	private int icony;
	private int arrawHeight;
	private int arrawLeftMargin;
	
	/**
	 * Sample values that are drawn until setFlightDetail or setOrder replaces them.
	 */
	private String fn = "CA1234";//航班号
	private int fnx;
	private int fny;
	
	private String co = "首都航空";//航空公司
	private int cox;
	private int coy;
	
	private String dt = "07:50";//出发时间
	/**
	 * Shared x for both times, as dafx is for both airports, so each pair lines up in a column.
	 */
	private int datx;
	private int dty;
	
	private String at = "10:10";//到达时间
	private int aty;
	
	private String df = "北京首都机场T1";//出发机场
	private int dafx;
	private int dfy;
	
	private String af = "上海虹桥机场T2";//到达机场
	private int afy;
	
	private String seatspace = "经济舱";
	private int seatspacex;
	private int seatspacey;
	
	private boolean showArraw = true;
	public FlightDetailView(Context context) {
		super(context);
		init(context);
	}
	public FlightDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FlightDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    /**
     * 是否在button的右侧显示一个向右的箭头，默认是true
     * @param show 如果show == true表示显示提示，其他则反之不显示
     */
    public void showRightArrawImage(boolean show){
    	// postInvalidate only schedules a redraw, so the change appears on the next onDraw.
    	showArraw = show;
    	postInvalidate();
    }
    /**
     * 设置</br>要显示的flight的信息
     * @param flight
     */
    public void setFlightDetail(CheckFlightPriceResult flight){
    	if(flight != null){
    		// The tag lets code that handles this button get back the flight object it shows.
    		setTag(flight);
    		fn = flight.getFlightFn();
    		
    		//设置ICON
    		icon = null;
    		// The icon file is named by the first two characters of the flight number, so "CA1234"
    		// loads "<iconsPath>/CA". A null flight number, or one shorter than two characters,
    		// throws here. A missing or unreadable file leaves icon null, and no icon is drawn.
    		Bitmap temp = BitmapFactory.decodeFile(Tools.getIconsPath()+"/"+fn.substring(0,2));
    		if(temp != null){
	    		// Scaled to a fixed 16dp square, whatever size the file is.
	    		icon = Bitmap.createScaledBitmap(temp,Tools.dp2px(context, 16), Tools.dp2px(context, 16), true);
    		}
    		
    		co = flight.getFlightCoName();
    		dt = flight.getFlightDepartTime();
    		at = flight.getFlightArriveTime();
    		df = flight.getFlightDepartAirport();
    		af = flight.getFlightArriveAirport();
    		seatspace = flight.getFlightSeatspace();
    		
    		postInvalidate();
    	}
    }
    /**
     * 设置</br>要显示的order的信息
     * @param order
     */
    public void setOrder(Order order){
    	if(order != null){
    		setTag(order);
    		fn = order.getFlightFn();
    		
    		//设置ICON
    		icon = null;
    		// Same icon lookup and scaling as in setFlightDetail, with the same failure cases.
    		Bitmap temp = BitmapFactory.decodeFile(Tools.getIconsPath()+"/"+fn.substring(0,2));
    		if(temp != null){
	    		icon = Bitmap.createScaledBitmap(temp,Tools.dp2px(context, 16), Tools.dp2px(context, 16), true);
    		}
    		
    		co = order.getFlightCoName();
    		dt = order.getFlightDepartTime();
    		at = order.getFlightArriveTime();
    		df = order.getFlightDepartAirport();
    		af = order.getFlightArriveAirport();
    		seatspace = order.getFlightSeatspace();
    		
    		postInvalidate();
    	}
        	
    }
    /**
     * Each position is an offset from the view's top-left corner. Every y value is a text
     * baseline, because drawText draws at the baseline.
     */
    private void init(Context context){
    	this.context = context;
    	
    	setBackgroundResource(R.drawable.plane_list_selector);
	    arraw = BitmapFactory.decodeResource(context.getResources(),R.drawable.plane_arrow);
	    // Cached for the vertical centring in onDraw. decodeResource is expected to return a
	    // bitmap here, since a null would throw on this line.
	    arrawHeight = arraw.getHeight();
	    iconx = Tools.dp2px(context, 12);
	    icony = Tools.dp2px(context, 10);
	    
	    fnx = Tools.dp2px(context, 98);
	    cox = Tools.dp2px(context, 34);
	    fny = Tools.dp2px(context, 26);
	    coy = Tools.dp2px(context, 25);
	    
	    datx = Tools.dp2px(context, 15);
	    dafx = Tools.dp2px(context, 95);
	    dty = Tools.dp2px(context, 56);
	    aty = Tools.dp2px(context, 78);
	    dfy = Tools.dp2px(context, 55);
	    afy = Tools.dp2px(context, 78);
	    
	    seatspacex = Tools.dp2px(context, 205);
	    seatspacey = Tools.dp2px(context, 25);
	    
	    arrawLeftMargin = Tools.dp2px(context, 20);
    	
    	fnPaint = new Paint();
    	fnPaint.setAntiAlias(true);
    	fnPaint.setTextAlign(Align.LEFT);
    	fnPaint.setTextSize(Tools.dp2px(context, 15));
    	fnPaint.setColor(0xff666666);
    	
    	coPaint = new Paint();
    	coPaint.setAntiAlias(true);
    	coPaint.setTextAlign(Align.LEFT);
    	coPaint.setTextSize(Tools.dp2px(context, 15));
    	coPaint.setColor(0xff666666);
    	
    	dtPaint = new Paint();
    	dtPaint.setAntiAlias(true);
    	dtPaint.setTextAlign(Align.LEFT);
    	dtPaint.setTextSize(Tools.dp2px(context, 20));
    	dtPaint.setTypeface(Typeface.DEFAULT_BOLD);
    	dtPaint.setColor(0xff333333);
    	
    	atPaint = new Paint();
    	atPaint.setAntiAlias(true);
    	atPaint.setTextAlign(Align.LEFT);
    	atPaint.setTextSize(Tools.dp2px(context, 18));
    	atPaint.setTypeface(Typeface.DEFAULT_BOLD);
    	atPaint.setColor(0xff444444);
    	
    	dfPaint = new Paint();
    	dfPaint.setAntiAlias(true);
    	dfPaint.setTextAlign(Align.LEFT);
    	dfPaint.setTextSize(Tools.dp2px(context, 15));
    	dfPaint.setColor(0xff666666);
    	
    	afPaint = new Paint();
    	afPaint.setAntiAlias(true);
    	afPaint.setTextAlign(Align.LEFT);
    	afPaint.setTextSize(Tools.dp2px(context, 15));
    	afPaint.setColor(0xff666666);
    	
    	seatspacePaint = new Paint();
    	seatspacePaint.setAntiAlias(true);
    	// Right alignment makes seatspacex the right edge, so a seat-class label of any length
    	// ends at 205dp.
    	seatspacePaint.setTextAlign(Align.RIGHT);
    	seatspacePaint.setTextSize(Tools.dp2px(context, 15));
    	seatspacePaint.setColor(0xff999999);
    }
    @Override
    protected void onDraw(Canvas canvas) {
    	// Called first so the selector background is painted beneath the custom text.
    	super.onDraw(canvas);
    	width = getWidth();
		height = getHeight();
		
		if(icon!=null){
			canvas.drawBitmap(icon, iconx, icony, null);
		}
		
		canvas.drawText(fn, fnx, fny, fnPaint);
		canvas.drawText(co, cox, coy, coPaint);
		
		canvas.drawText(dt, datx, dty, dtPaint);
		canvas.drawText(at, datx, aty, atPaint);
		
		canvas.drawText(df, dafx, dfy, dfPaint);
		canvas.drawText(af, dafx, afy, afPaint);
		
		canvas.drawText(seatspace, seatspacex, seatspacey, seatspacePaint);
		
		
		if(showArraw && arraw!= null){
			// The arrow's left edge sits 20dp in from the right edge. Its top uses integer
			// division, so a 100px-tall view and a 30px arrow give (100-30)/2 = 35.
			canvas.drawBitmap(arraw, width - arrawLeftMargin, (height-arrawHeight)/2, null);
		}
    }
    
}
