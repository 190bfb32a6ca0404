/*
 * A three-tab bar that inflates huoche_jiaochatuiguan and wires buttons tagged 0, 1 and 2 to one
 * shared click listener. That listener highlights the chosen tab through setColer, updates
 * currentPos and forwards the position to onItemClickListener. The download, start and cancel text
 * views in the same layout read currentPos and call into the static QueryShikeActivity.ME. That
 * activity must therefore be set before any of them is tapped. clickHuoChe resets the bar to
 * position 1 and hides the app panels.
 */
package com.quavitia.dalritec.huoche.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quavitia.dalritec.huoche.QueryShikeActivity;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.huoche.download.StorageUtils;
import com.quavitia.dalritec.huoche.showad.DownloadApp;

public class TabBarView extends RelativeLayout{

	private Button btnHotel,btnHuoChe,btnPlane;
	private View view;
	private int height;
	private int lineSelectColor = 0xff53a800;
	private int lineNomorColor = 0xffcccccc;
	private int bgSelectColor = 0xffffffff;
	private int bgNomorColor = 0xffdddddd;
	/**
	 * Starts at 1 to match btnHuoChe's tag; changed only by the shared click listener and by
	 * clickHuoChe.
	 */
	private int currentPos = 1;
	private Context mContext;
	public TabBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public TabBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TabBarView(Context context) {
		super(context);
		init(context);
	}


	/**
	 * Every constructor runs this, so each lookup below depends on the inflated view having these
	 * ids.
	 */
	private void init(Context context){
		mContext = context;
		view = View.inflate(context, R.layout.huoche_jiaochatuiguan, null);
		addView(view);
		btnHotel = (Button) view.findViewById(R.id.Button_hotel);
		btnHuoChe =(Button) view.findViewById(R.id.Button_huoche);
		btnPlane = (Button) view.findViewById(R.id.Button_plane);
		btnHotel.setOnClickListener(onClickListener);
		// The tags are the positions that the shared listener switches on and that setColer
		// accepts.
		btnHotel.setTag(0);
		btnHuoChe.setOnClickListener(onClickListener);
		btnHuoChe.setTag(1);
		btnPlane.setOnClickListener(onClickListener);
		btnPlane.setTag(2);
		// Acts only when the SD card is writable, and only for position 0 or 2; at position 1 the
		// tap does nothing.
		view.findViewById(R.id.TextView_no_app_download).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

		         // 检测 SDCARD 是否正常
					if(StorageUtils.isSdCardWrittenable()){
						if(currentPos == 0){
							
							QueryShikeActivity.ME.downloadUmengTongJi(true);
			            	
						}else if(currentPos == 2){
							//下载机票 
							DownloadApp.setDialogShowInCurrentActivity(QueryShikeActivity.ME);
								DownloadApp.downloadQuavitiaPlaneApp(QueryShikeActivity.ME);
								QueryShikeActivity.ME.downloadUmengTongJi(false);
						}
					}else
						Toast.makeText(mContext, "SD卡有问题", Toast.LENGTH_SHORT).show();
				}
		  });
		
		// Does something only while position 2 is selected.
		view.findViewById(R.id.TextView_start_app).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(currentPos == 2){
					  QueryShikeActivity.ME.startPlane();
				}
				
			}
		});
		
		view.findViewById(R.id.TextView_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// clickHuoChe sets currentPos to 1 first, so setTitleShiKe always receives 1 here.
				clickHuoChe();
				QueryShikeActivity.ME.setTitleShiKe(currentPos);
				
			}
		});
		
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is unboxed to an int; only the three tagged buttons use this listener.
			int pos = (Integer)v.getTag();
			boolean b = true;
			switch (pos) {
			case 0:
				setColer(true, 0);
				setColer(false, 1);
				setColer(false, 2);
				b = isHasHotelApp();
				
				if(onItemClickListener != null)
					onItemClickListener.onCLick(pos, b);
				
				break;
			case 1:
				clickHuoChe();
				if(onItemClickListener != null)
					onItemClickListener.onCLick(pos, true);
				
				break;
			case 2:
				setColer(true, 2);
				setColer(false, 0);
				setColer(false, 1);
				
				b = isHasPlaneApp();
				// Only position 2 swaps these images; position 0 leaves them as they are.
				view.findViewById(R.id.TextView_no_app_tu).setBackgroundResource(R.drawable.huoche_plane_big);
				view.findViewById(R.id.RelativeLayout_content).setBackgroundResource(R.drawable.huoche_plane_small);
				// The no-app panel is shown only when the check returns false.
				if(!b){
					showDownApp(b);
				}
				if(onItemClickListener != null)
					onItemClickListener.onCLick(pos, b);
				break;

			default:
				break;
			}
			// Runs after the listener call for every position, including unknown tags, so later
			// download or start taps use this position.
			currentPos = pos;
		}
	};
	
	public void clickHuoChe(){
		setColer(true, 1);
		setColer(false, 0);
		setColer(false, 2);
		// Hides both app panels and the shadow button, so no panel stays visible after leaving
		// another tab.
		view.findViewById(R.id.RelativeLayout_top_has_app).setVisibility(View.GONE);
		view.findViewById(R.id.RelativeLayout_top_no_app).setVisibility(View.GONE);
		view.findViewById(R.id.Button_has_app_shadow).setVisibility(View.GONE);
		
		currentPos = 1;
	}
	
	/**
	 * The selected tab gets the select colours for its button and its underline; the others get
	 * the normal colours. Values of pos other than 0 to 2 are ignored.
	 */
	private void setColer(boolean isSelect, int pos){
		switch (pos) {
		case 0:
			btnHotel.setBackgroundColor(isSelect ? bgSelectColor : bgNomorColor);
			view.findViewById(R.id.TextView_hotel_line).setBackgroundColor(isSelect ? lineSelectColor : lineNomorColor);
			break;
		case 1:
			btnHuoChe.setBackgroundColor(isSelect ? bgSelectColor : bgNomorColor);
			view.findViewById(R.id.TextView_huoche_line).setBackgroundColor(isSelect ? lineSelectColor : lineNomorColor);
			break;
		case 2:
			btnPlane.setBackgroundColor(isSelect ? bgSelectColor : bgNomorColor);
			view.findViewById(R.id.TextView_plane_line).setBackgroundColor(isSelect ? lineSelectColor : lineNomorColor);
			break;
		default:
			break;
		}
	}
	/**
	 * 没有安装时界图片高度
	 * @param displayWide
	 */
	public void setNoAppImageHeithr(int displayWide){
		// Scales the image height to the given width while keeping the bitmap's aspect ratio: a
		// 480x240 bitmap at width 720 gives 240*720/480 = 360. The result is truncated by the int
		// cast.
		Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.huoche_hotel_big);

		float chengji = bit.getHeight()*displayWide;
		height = (int)(chengji/bit.getWidth());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,  height);
		view.findViewById(R.id.TextView_no_app_tu).setLayoutParams(params);
		
	}
	
	private boolean isHasHotelApp(){
		return true;
	}
	private boolean isHasPlaneApp(){
		return true;
	}
	
	/**
	 * The two top panels are mutually exclusive, and the shadow button is shown only together with
	 * the has-app panel.
	 */
	private void showDownApp(boolean isHasAPP){
		if(isHasAPP){
			view.findViewById(R.id.RelativeLayout_top_has_app).setVisibility(View.VISIBLE);
			view.findViewById(R.id.RelativeLayout_top_no_app).setVisibility(View.GONE);
			view.findViewById(R.id.Button_has_app_shadow).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.RelativeLayout_top_no_app).setVisibility(View.VISIBLE);
			view.findViewById(R.id.RelativeLayout_top_has_app).setVisibility(View.GONE);
			view.findViewById(R.id.Button_has_app_shadow).setVisibility(View.GONE);
		}
	}
	public View getView(){
		return view;
	}
	
	/**
	 * Returns the visibility of the has-app panel, which is VISIBLE only after showDownApp(true),
	 * and not the visibility of the shadow button.
	 */
	public int getShadowVisibility(){
		return view.findViewById(R.id.RelativeLayout_top_has_app).getVisibility();
	}
	/**
	 * Holds a single listener that may be null; each click case checks for null before calling it.
	 */
	private onItemClickListener onItemClickListener ;
	public void setOnItemClickListener(onItemClickListener onItemClickListners){
		this.onItemClickListener = onItemClickListners;
	}
	
	public interface onItemClickListener {
		void onCLick(int pos, boolean isHasApp);
		
	}
	
}
