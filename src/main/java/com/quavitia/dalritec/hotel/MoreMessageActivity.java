/*
 * Builds the "more" screen: return, about page, contact call, copying a fixed account id, an
 * image-saving toggle, picture-cache clearing and a share popup. onCreate inflates the layout,
 * initUI looks up the views and builds the popup, and onClickListener routes every button,
 * including those inside the popup, to the single onClick switch. The window attributes in
 * layoutParams are shared state: showing the popup sets alpha to 0.5 and hidePopwindow restores
 * 1.0. mLoadingDialog is shared by the cache-clear path, onPause and a delayed handler callback,
 * and each of them may set it to null.
 */
package com.quavitia.dalritec.hotel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.quavitia.dalritec.hotel.activity.tab.ShareMessageWithWeixin;
import com.quavitia.dalritec.hotel.custom.CustomToast;
import com.quavitia.dalritec.hotel.dialog.CallTelNumber;
import com.quavitia.dalritec.hotel.dialog.LoadingDialog;
import com.quavitia.dalritec.hotel.dialog.ShowDialog;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class MoreMessageActivity extends BaseActivity implements View.OnClickListener{
	private TextView mHeadText;
	private Button mReturnButton;
	private Button mAboutQuavitiaButton;
	private Button mShareButton;
	private Button mClearCacheButton;
	private Button mKeeptouchButton;
	private Button mKxWeixin;
	private ToggleButton mSaveDataButton;
	
	private Button mShareWeixin;
	private Button mShareSina;
	private Button mShareMessage;
	private Button mCancelButton;
	private LinearLayout mLinear;
	private RelativeLayout mPopLayout;
	
	private PopupWindow mPopView;
	private TheApplication mApplication;
	/**
	 * The window's own attribute object, fetched once in initUI; a new alpha only takes effect
	 * after it is passed back through setAttributes.
	 */
	private WindowManager.LayoutParams layoutParams;
	
	/**
	 * Appended to the share text for SMS and passed to the share helper as the target page.
	 */
	private static final String URL_DOWNLOAD_HOTEL = "http://mobile.hotelapp.example/specialvaluehotel.html";
	private ShowDialog mShowDialog;
	private Handler mHandler;
	private LoadingDialog mLoadingDialog;
	
	/**
	 * Share text loaded from resources in initUI and used by both the SMS and the app share paths.
	 */
	private String message;
	private IWXAPI iwxapi;
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView must come before initUI so that findViewById finds the views, and initUI
		// must come before onClickListener, which sets listeners on fields that initUI assigns.
		setContentView(R.layout.hotel_more_message_activity);
		initUI();
		onClickListener();
	}

	private void initUI() {
		mApplication = (TheApplication)getApplication();
		List<Activity> mListActivty = mApplication.getActivityList();
		mShowDialog = new ShowDialog(this);
		// The runtime class is compared by name, so only an instance whose class is
		// QueryHotelActivity is left out of the application's activity list.
		if(!getClass().getName().equals(QueryHotelActivity.class.getName())){
			mListActivty.add(this);
		}
		iwxapi = mApplication.getWXapi();
		message = getResources().getString(R.string.share_message);
		mHandler = new Handler();
		
		findViewById(R.id.left_button).setVisibility(View.GONE);
		findViewById(R.id.right_button).setVisibility(View.GONE);
		
		mHeadText = (TextView) findViewById(R.id.text_title);
		mReturnButton = (Button) findViewById(R.id.return_button);
		mAboutQuavitiaButton = (Button) findViewById(R.id.about_quavitia_button);
		mShareButton = (Button) findViewById(R.id.share_button);
		mClearCacheButton = (Button) findViewById(R.id.clear_cache_button);
		mKeeptouchButton = (Button) findViewById(R.id.keep_touch_button);
		mKxWeixin = (Button)findViewById(R.id.kxweixin_button);
		mSaveDataButton = (ToggleButton) findViewById(R.id.save_data_button);
		// The toggle starts from the stored preference, which onClick flips on each press.
		mSaveDataButton.setChecked(Sp.getStateGetPic());
		
		View view = LayoutInflater.from(mApplication).inflate(R.layout.hotel_share_popwindow, null);
		mPopView = new PopupWindow(view, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		mPopView.setAnimationStyle(R.style.MyPopwindow_anim_style);  
		mPopView.update();
		// Being focusable lets the popup take key events, so the back key reaches the key listener
		// set on mPopLayout.
		mPopView.setOutsideTouchable(true);
		mPopView.setFocusable(true);
		
		mPopLayout = (RelativeLayout)view.findViewById(R.id.relativeLayout_pop);
		mLinear = (LinearLayout)view.findViewById(R.id.lineare);
		mShareWeixin = (Button) view.findViewById(R.id.weixin_button);
		mShareSina = (Button) view.findViewById(R.id.sina_button);
		mShareMessage = (Button) view.findViewById(R.id.message_button);
		mCancelButton = (Button) view.findViewById(R.id.cancle_button);
		layoutParams = getWindow().getAttributes(); 
		
		mHeadText.setText("更多");
		mReturnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.hotel_button_return));
	}

	private void onClickListener() {
		mReturnButton.setOnClickListener(this);
		mAboutQuavitiaButton.setOnClickListener(this);
		mShareButton.setOnClickListener(this);
		mClearCacheButton.setOnClickListener(this);
		mKeeptouchButton.setOnClickListener(this);
		mKxWeixin.setOnClickListener(this);
		mSaveDataButton.setOnClickListener(this);
		
		mShareWeixin.setOnClickListener(this);
		mShareSina.setOnClickListener(this);
		mShareMessage.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		
		// A back-key press hides the popup and restores the window alpha; returning false leaves
		// the event unconsumed.
		mPopLayout.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					hidePopwindow();
				}
				return false;
			}
		});
		
		// Any touch event on mLinear, not only a tap, closes the popup; returning false does not
		// consume the touch.
		mLinear.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hidePopwindow();
				return false;
			}
		});
		//对话框
		mLoadingDialog = new LoadingDialog(this, getResources().getString(R.string.cleaning_cache_pic), true, new Runnable() {
			
			@Override
			public void run() {
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The loading dialog is created in onClickListener, and nulled here and after a
		// clear. A later clear creates it again before showing it.
		if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
			mLoadingDialog.cancel();
			mLoadingDialog = null;
		}
		if (mShowDialog != null) {
			mShowDialog.dismissDialog();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.return_button:	//返回
			finish();
			break;
			
		case R.id.clear_cache_button:	//清除缓存
			showClearCacheDialog();
			break;
			
		case R.id.save_data_button:		//省流量
			// The stored value is read before the flip on the next line, so the notice shows only
			// when turning saving on: stored false shows the dialog, then the stored value becomes
			// true.
			if(!Sp.getStateGetPic()){
				showSaveDataDialog("非WIFI情况下将不再显示图片");
			}
			Sp.putStateGetPic(!Sp.getStateGetPic());
			// Analytics events are sent only while the Tools.UMENG flag is set.
			if(Tools.UMENG){
				MobclickAgent.onEvent(this, "MENU-SAVETRAFFIC");
			}
			break;
			
		case R.id.share_button:		//分享
			if(mPopView.isShowing()) {
				mPopView.dismiss();
			}else {
				// Dimming happens before the popup shows; hidePopwindow sets the alpha back to
				// 1.0.
				layoutParams.alpha = 0.5f;   //当弹出Pop时，背景变半透明
			    getWindow().setAttributes(layoutParams); 
			    mPopView.showAtLocation((Button) findViewById(R.id.share_button), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
			
		case R.id.keep_touch_button:	//联系我们
			showDialog();
			break;
			
		case R.id.kxweixin_button:
			// A toast appears only when Tools.copyContent returns false.
			if(!Tools.copyContent("mobilehotelapp", this)){
				CustomToast.show(this, getResources().getString(R.string.copy_kxwx_alert));
			}
			if(Tools.UMENG){
				MobclickAgent.onEvent(this, "MORE-WEIXIN");
			}
			break;
			
		case R.id.about_quavitia_button:	//关于
			Intent intent = new Intent(this, AboutQuavitiaActivity.class);
			startActivity(intent);
			break;
			
		case R.id.cancle_button:		//分享取消
			hidePopwindow();
			
			break;
			
		case R.id.weixin_button:		//分享微信
			// The share is sent only if Tools.packageName finds that package; the popup closes
			// either way.
			boolean isConnetWeixin = Tools.packageName(mApplication, "com.tencent.mm");
			if(isConnetWeixin){
				shareWithWeixin(message);
			}else{
				CustomToast.show(this, getResources().getString(R.string.no_tencent_weixin));
			}
			hidePopwindow();
			break;
			
		case R.id.sina_button:			//分享微博
			// This button only closes the popup and sends nothing.
			hidePopwindow();
			break;
			
		case R.id.message_button:		//短信息
			shareWithShortMessage(message);
			hidePopwindow();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * The parameter hides the message field; the confirm button has an empty handler, so it just
	 * closes the dialog.
	 */
	private void showSaveDataDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setMessage(message);
	    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	/**
	 * The runnable runs when the user confirms the clear.
	 */
	private void showClearCacheDialog() {
		mShowDialog.showAlert("提示：", "您确定清除图片缓存？", "清除", "取消", new Runnable() {
			
			@Override
			public void run() {
				
				// Nothing happens without a root path; deletion also needs an existing directory
				// with at least one entry.
				if (!SclTools.isEmpty(mApplication.getRootPath())) {
					File mFile = new File(mApplication.getRootPath());
					
					if (mFile.exists() && mFile.isDirectory() && mFile.listFiles().length > 0) {
						// onPause or an earlier clear may have set the dialog to null, so a new
						// one is built here.
						if (mLoadingDialog == null) {
							mLoadingDialog = new LoadingDialog(MoreMessageActivity.this, getResources().getString(R.string.cleaning_cache_pic), true, new Runnable() {
								
								@Override
								public void run() {
								}
							});
						}
						if(mLoadingDialog != null && !mLoadingDialog.isShowing()){
							mLoadingDialog.show();
							// Deletion runs inline on this thread after the dialog is shown,
							// before the runnable returns.
							deletePicCache(mFile);
							
							if(Tools.UMENG){
								MobclickAgent.onEvent(MoreMessageActivity.this, "OTHER-CLEAN");
							}
						}
					}
				
					
					// Scheduled whenever the root path is set, even if nothing was deleted. After
					// 3000 ms it closes the dialog and shows a toast only if the dialog is still
					// showing; for an empty folder the dialog never showed, so no toast appears.
					mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							if(mLoadingDialog != null && mLoadingDialog.isShowing()){
								mLoadingDialog.dismiss();
								mLoadingDialog.cancel();
								mLoadingDialog = null;
								CustomToast.show(MoreMessageActivity.this, "图片缓存清除完毕");
							}
						}
					}, 3000);
				}
			}
		});;
	}

	/**
	 * Depth-first and recursive: files are deleted, but directories are only walked into, never
	 * removed. For root/a/b.png, b.png goes and both root and a remain.
	 */
	private void deletePicCache(File file) {
        if (file.exists()) {                  
            if (file.isFile()) {              
                file.delete();                  
            } else if (file.isDirectory()) {  
                File[] files = file.listFiles();      
                for (int i = 0; i < files.length; i++) {  
                	deletePicCache(files[i]);                 
                }                                          
            }               
        } 
	}
	
	private void showDialog() {
		// Confirming hands the number to CallTelNumber along with the activity's handler.
		mShowDialog.showAlert("联系我们：", "010-55501234 (周一至周五  10:00--18:00)", "拨打", "取消", new Runnable() {
			
			@Override
			public void run() {
				String telNum = "010-55501234";
				if (!SclTools.isEmpty(telNum)) {
					CallTelNumber callTelNumber = new CallTelNumber(MoreMessageActivity.this, mHandler);
					callTelNumber.callTel(telNum);
				}
			}
		});
	}
	
	//pop消失
	private void hidePopwindow() {
		// Alpha is restored only when the popup was showing, so calling this while it is hidden
		// changes nothing.
		if(mPopView != null) {
			if(mPopView.isShowing()) {
				mPopView.dismiss();
				layoutParams.alpha = 1.0f;	//消失后，背景变成不透明
				getWindow().setAttributes(layoutParams); 
			}
		}
	}
	
	/**
	 * 短信分享
	 * @param msg
	 */
	private void shareWithShortMessage(String msg) {
		// The text and the page are joined with no separator in between.
		String message = msg + URL_DOWNLOAD_HOTEL;
		Tools.sendSMS(message, this);
	}

	/**
	 * 微信分享
	 * @param msg
	 */
	private void shareWithWeixin(String msg) {
		String title = getResources().getString(R.string.title_share_weixin);
		Drawable mBitmap = mApplication.getResources().getDrawable(R.drawable.huoche_icon);
		// The cast requires the icon resource to load as a BitmapDrawable.
		BitmapDrawable bitmapDrawable = (BitmapDrawable)mBitmap;
		Bitmap bitmap = bitmapDrawable.getBitmap();
		ShareMessageWithWeixin withWeixin = new ShareMessageWithWeixin();
		// Sends the application's API handle together with the title, icon bitmap, text and page.
		withWeixin.sendMessge(iwxapi, title, bitmap, msg, URL_DOWNLOAD_HOTEL);
	}

	/**
	 * The base class hook is overridden with an empty body, so swipes do nothing on this screen.
	 */
	@Override
	public void swipe(MotionEvent m1, MotionEvent m2) {
		
	}
}
