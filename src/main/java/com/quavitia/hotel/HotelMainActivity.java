/*
 * Runs the hotel home screen: a horizontal drawer in which a menu panel sits to the left of a
 * full-width search panel, and a search form backed by HotelMainActModel. Drags, flings, the menu
 * key, the title's left button and an overlay button all move rootScroll between scrollX 0 (menu
 * open, overlay shown) and the menu width (menu hidden, overlay gone). Searching, shaking or
 * tapping the nearby button hands the HotelMainActModel to a HotelListActModel kept in the
 * application's per-activity registry, then starts HotelListActivity. A nearby search with no
 * located city first starts location and waits under a loading dialog until onFindMyLocation.
 */
package com.quavitia.hotel;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quavitia.apps.MainApplication;
import com.quavitia.apps.view.HotelMainSearchView;
import com.quavitia.core.KxActModel;
import com.quavitia.core.download.KxDownloadBean;
import com.quavitia.util.Tools;
import com.quavitia.core.view.KxTitleView;
import com.quavitia.hotel.adapter.HotelMainMenuAdapter;
import com.quavitia.hotel.view.HotelDrawerScrollView;
import com.quavitia.hotel.view.HotelLoadView;
import com.quavitia.model.KxUMActivity;
import com.quavitia.model.hotel.HotelListActModel;
import com.quavitia.model.hotel.HotelListSelectKeywordActModel;
import com.quavitia.model.hotel.HotelMainActModel;
import com.quavitia.model.hotel.HotelSelectKeywordActModel;
import com.quavitia.dalritec.huoche.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.util.HashMap;

public class HotelMainActivity extends KxUMActivity implements OnTouchListener, OnClickListener, HotelMainActModel.ShakeListener, HotelDrawerScrollView.OnDrawerListener, HotelMainActModel.NearbyListener, HotelMainSearchView.HotelMainSearchViewListener {
	/**
	 * Maps the labels of menu entries without their own branch to the URIs they open; filled in
	 * onCreate and read by mainMenuItemClickListener.
	 */
	private HashMap<String, String> mainMenuActUriMap = new HashMap<String, String>();
	/**
	 * Back presses left before the next one exits: reset to 1 on resume and on every touch,
	 * decremented by backTip.
	 */
	private int backCount = 1;
	private HotelDrawerScrollView rootScroll;

	private RelativeLayout leftContent;

	private RelativeLayout mainContent;
	private ListView mainMenuList;
	private KxTitleView titleView;
	private Button showMainContent;
	private HotelMainMenuAdapter mainMenuAdapter;
	private HotelMainSearchView hotelMainSearchView;
	private GestureDetector rootScrollGestureDetector;
	/**
	 * Set by onFling and cleared after each release, so onTouch skips its snap when a fling has
	 * already chosen the direction.
	 */
	private boolean rootScrollOnFling;

	private OnClickListener titleLeftClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Posted so the scroll runs on the UI queue after pending layout; scrollX 0 reveals
			// the whole menu, and the overlay is shown so a tap on it closes the menu again.
			rootScroll.post(new Runnable() {
				@Override
				public void run() {
					rootScroll.smoothScrollTo(0, 0);
					showMainContent.setVisibility(View.VISIBLE);
				}
			});
		}
	};

	private OnClickListener titleRight2ClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			MainApplication app = (MainApplication) getApplication();
			String phone = app.getHotelDefaultPhone();
			// The call starts only when the application supplies a non-empty number, but the
			// analytics event below fires on every tap.
			if (phone != null && phone.length() > 0) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				startActivity(intent);
			}
			MobclickAgent.onEvent(HotelMainActivity.this, "HOME-TOP-CALL");
		}
	};

	// Opens a companion app when it is installed, otherwise offers to download it;
	// other menu entries are resolved through mainMenuActUriMap.
	@SuppressLint("SdCardPath")
	private OnClickListener mainMenuItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Button bt = (Button) v;
			String str = (String) bt.getTag();
			String path;
			File file;
			Intent intent;
			// A companion app counts as installed when its data directory exists; if so an
			// explicit intent with the given scheme opens the named activity, otherwise the
			// download dialog is offered.
			if ("酷讯机票".equals(str)) {
				path = "/data/data/com.quavitia.dalritec.plane";
				file = new File(path);
				if (file.exists()) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kxplane://welcome"));
					intent.setClassName("com.quavitia.dalritec.plane", "com.quavitia.dalritec.plane.WelcomeActivity");
					startActivity(intent);
				} else {
					showDownloadTipDialog(str, "https://downloads.example/plane.apk");
				}
			} else if ("酷讯火车票".equals(str)) {
				path = "/data/data/com.quavitia.dalritec.huoche";
				file = new File(path);
				if (file.exists()) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kxtrain://com.quavitia.homepage"));
					intent.setClassName("com.quavitia.dalritec.huoche", "com.quavitia.dalritec.huoche.WelcomeActivity");
					startActivity(intent);
				} else {
					showDownloadTipDialog(str, "https://downloads.example/train.apk");
				}
			} else if ("旅游宝典".equals(str)) {
				path = "/data/data/com.quavitia.dalritec.travel";
				file = new File(path);
				if (file.exists()) {
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kxtravel://main"));
					intent.setClassName("com.quavitia.dalritec.travel", "com.quavitia.dalritec.travel.TravelMainActivity");
					startActivity(intent);
				} else {
					showDownloadTipDialog(str, "https://downloads.example/travel.apk");
				}
			} else {
				// Labels not in the map fall through and the tap does nothing; the feedback URI is
				// handled by the feedback agent instead of an intent.
				String uri = mainMenuActUriMap.get(bt.getTag());
				if (uri != null) {
					if ("kxhuoche://feedback_umeng".equals(uri)) {
						FeedbackAgent agent = new FeedbackAgent(HotelMainActivity.this);
						agent.startFeedbackActivity();
					} else {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
						startActivity(intent);
					}
				}
			}
		}
	};

	private void startShakeAnimation(View v) {
		// The rotation is scaled by sin(2π·3·t), so within each 1000 ms run the view swings
		// between -15 and +15 degrees three times, about a pivot at half its width and 78% of its
		// height.
		CycleInterpolator ci = new CycleInterpolator(3.0f);
		RotateAnimation ra = new RotateAnimation(0.0f, 15.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.78f);
		ra.setStartOffset(1000);
		ra.setDuration(1000);
		ra.setRepeatCount(Animation.INFINITE);
		ra.setInterpolator(ci);
		// Clearing first keeps a repeated onResume from starting on top of a running animation.
		v.clearAnimation();
		v.startAnimation(ra);
	}

	private void stopShakeAnimation(View v) {
		v.clearAnimation();
	}

	@Override
	protected KxActModel onCreateActModel() {
		return new HotelMainActModel(app);
	}

	@Override
	public void onUpdateViewsWithActModel(KxActModel model) {
		super.onUpdateViewsWithActModel(model);
		HotelMainActModel mmodel = (HotelMainActModel) model;
		// Must run before setSelectedCity, because updateKeywords compares the model's city with
		// the one the search view still shows and only refetches landmarks when they differ.
		updateKeywords(mmodel.getCity());
		hotelMainSearchView.setSelectedCity(mmodel.getCity());
		hotelMainSearchView.setCheckDate(mmodel.getCheckInCalendar(), mmodel.getCheckOutCalendar());
		// Keyword shown by precedence: a non-empty landmark title, else a non-empty brand title,
		// else the free-text keyword.
		hotelMainSearchView.setKeyword(mmodel.getLandmark() != null && mmodel.getLandmark().title.length() > 0 ? mmodel.getLandmark().title : mmodel.getBrand() != null && mmodel.getBrand().title.length() > 0 ? mmodel.getBrand().title : mmodel.getKeyword());
		hotelMainSearchView.setPrice(mmodel.getPriceString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views are looked up and wired before super.onCreate; the model is fetched and its
		// listeners registered only after it.
		setContentView(R.layout.activity_hotel_main);

		mainMenuList = (ListView) findViewById(R.id.main_menu);
		rootScroll = (HotelDrawerScrollView) findViewById(R.id.root_scroll);
		leftContent = (RelativeLayout) findViewById(R.id.left_content);
		mainContent = (RelativeLayout) findViewById(R.id.main_content);
		titleView = (KxTitleView) findViewById(R.id.title_view);
		showMainContent = (Button) findViewById(R.id.show_main_content);

		hotelMainSearchView = (HotelMainSearchView) findViewById(R.id.main_search_view);
		hotelMainSearchView.setHotelMainSearchViewListener(this);
		hotelMainSearchView.setTitleBackgroundColor(0xFFf1f1f1);
		hotelMainSearchView.setTitlesetBottomLineColor(0xFF6d2f81);
		hotelMainSearchView.setTitleColor(0xFF2d2d2d);
		hotelMainSearchView.setTitle("酷讯酒店");
		updateMainViewLayout();

		mainMenuActUriMap.put("我的收藏", "kxhuoche://hotel_collecthotels");
		mainMenuActUriMap.put("消息中心", "kxhuoche://hotel_messagecenter");
		mainMenuActUriMap.put("意见反馈", "kxhuoche://feedback_umeng");
		mainMenuActUriMap.put("设置", "kxhuoche://hotel_setting");

		mainMenuAdapter = new HotelMainMenuAdapter(this);
		mainMenuAdapter.setOnClickListener(mainMenuItemClickListener);
		mainMenuList.setAdapter(mainMenuAdapter);
		// rootScroll is given the menu width, which was set by updateMainViewLayout just above.
		rootScroll.setNoResponseWidth(leftContent.getLayoutParams().width);
		rootScroll.setOnTouchListener(this);
		rootScrollGestureDetector = new GestureDetector(this, new RootScrollGestureListener());
		// Posted so the initial scroll to the menu width happens after layout, starting the screen
		// with the menu hidden and the overlay gone.
		rootScroll.post(new Runnable() {
			@Override
			public void run() {
				rootScroll.scrollTo(leftContent.getLayoutParams().width, 0);
				showMainContent.setVisibility(View.GONE);
			}
		});

		titleView.setLeftButtonBackgroundResource(R.drawable.btn_main_menu);
		titleView.setLeftButtonOnClickListener(titleLeftClickListener);
		titleView.setRightButton2BackgroundResource(R.drawable.btn_call_menu);
		titleView.setRightButton2OnClickListener(titleRight2ClickListener);

		showMainContent.setOnClickListener(this);

		super.onCreate(savedInstanceState);

		HotelMainActModel model = (HotelMainActModel) getActModel();
		model.setShakeListener(this);
		model.setNearbyListener(this);

		((MainApplication) app).checkForceUpdate();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// A fresh visit means the next back press only shows the hint.
		backCount = 1;

		// The icon animates only while the screen is in the foreground; onPause clears it.
		startShakeAnimation(findViewById(R.id.round_icon));
	}

	@Override
	protected void onPause() {
		super.onPause();

		stopShakeAnimation(findViewById(R.id.round_icon));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch between two back presses rearms the exit hint, so only consecutive presses
		// exit.
		backCount = 1;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Menu key toggles the drawer: from scrollX 0 it scrolls to the menu width, from
			// anywhere else back to 0; the key then still reaches super.onKeyDown.
			rootScroll.post(new Runnable() {
				@Override
				public void run() {
					rootScroll.smoothScrollTo(rootScroll.getScrollX() == 0 ? leftContent.getLayoutParams().width : 0, 0);
					showMainContent.setVisibility(rootScroll.getScrollX() == 0 ? View.GONE : View.VISIBLE);
				}
			});
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is consumed here without calling super, so the first press only shows the toast
			// and the second consecutive press finishes.
			if (backTip()) {
				finish();
			}
			return handled;
		}
		handled = super.onKeyDown(keyCode, event);

		return handled;
	}

	// Shows a hint on the first back press; returns true when the app should exit.
	private boolean backTip() {
		boolean exit = false;
		// With backCount at 1 the first call decrements it to 0 and returns false; the next call
		// finds 0 and returns true.
		if (backCount > 0) {
			backCount--;
			Toast.makeText(this, "再次点击返回退出应用", Toast.LENGTH_SHORT).show();
		} else {
			exit = true;
		}
		return exit;
	}

	private void updateMainViewLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The menu panel is the screen width less the pixel value of 60 dp, leaving a strip of
		// main content visible when open; e.g. 1080 px wide with 60 dp at 180 px gives a 900-px
		// menu and a 1080-px main panel.
		int leftWidth = dm.widthPixels - Tools.dp2px(this, 60.0f);
		int mainWidth = dm.widthPixels;
		LayoutParams lp = new LayoutParams(leftWidth, LayoutParams.MATCH_PARENT);
		leftContent.setLayoutParams(lp);
		lp = new LayoutParams(mainWidth, LayoutParams.MATCH_PARENT);
		mainContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.root_scroll) {
			// The detector is fed first because it reports a fling while handling ACTION_UP, so
			// rootScrollOnFling is set before the check below.
			rootScrollGestureDetector.onTouchEvent(event);
			if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_UP) {
				// Without a fling, snap the drawer open or closed depending on the scroll position
				if (!rootScrollOnFling) {
					// The snap line is menu width minus half the main width; with 900 and 1080 it
					// is 360, so a release at scrollX 200 opens the menu and at 500 hides it.
					int line = leftContent.getLayoutParams().width - mainContent.getLayoutParams().width / 2;
					if (rootScroll.getScrollX() < line) {
						rootScroll.post(new Runnable() {
							@Override
							public void run() {
								rootScroll.smoothScrollTo(0, 0);
								showMainContent.setVisibility(View.VISIBLE);
							}
						});
					} else {
						rootScroll.post(new Runnable() {
							@Override
							public void run() {
								rootScroll.smoothScrollTo(leftContent.getLayoutParams().width, 0);
								showMainContent.setVisibility(View.GONE);
							}
						});
					}
				}
				rootScrollOnFling = false;
			}
		}
		// Returning false leaves the scroll view to handle the drag itself; this listener only
		// observes it.
		return false;
	}

	private class RootScrollGestureListener extends SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			rootScrollOnFling = true;
			// A positive velocityX (finger moving right) opens the menu; zero or leftward hides
			// it.
			if (velocityX > 0.0f) {
				rootScroll.post(new Runnable() {
					@Override
					public void run() {
						rootScroll.smoothScrollTo(0, 0);
						showMainContent.setVisibility(View.VISIBLE);
					}
				});
			} else {
				rootScroll.post(new Runnable() {
					@Override
					public void run() {
						rootScroll.smoothScrollTo(leftContent.getLayoutParams().width, 0);
						showMainContent.setVisibility(View.GONE);
					}
				});
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	@Override
	public void onClick(View v) {
		// The overlay only appears while the menu is open, so tapping it always hides the menu.
		if (v.getId() == R.id.show_main_content) {
			rootScroll.post(new Runnable() {
				@Override
				public void run() {
					rootScroll.smoothScrollTo(leftContent.getLayoutParams().width, 0);
					showMainContent.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	protected View onCreateLoadDialog() {
		HotelLoadView view = new HotelLoadView(this, "正在定位，请稍等");
		view.setCloseClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				HotelMainActModel model = (HotelMainActModel) getActModel();
				model.resetShake();
				hideLoadDialog();
			}
		});
		return view;
	}

	@Override
	public boolean onShaked() {
		// Shakes count only when scrollX is above 0, so they are ignored while the menu is fully
		// open.
		if (rootScroll.getScrollX() > 0) {
			Vibrator vib = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
			// Pattern in milliseconds: wait 100, vibrate 100, pause 100, vibrate 100; -1 plays it
			// once.
			vib.vibrate(new long[] { 100, 100, 100, 100 }, -1);
			HotelMainActModel model = (HotelMainActModel) getActModel();
			// Clearing the found city makes httpNearbyHotels locate the device again instead of
			// reusing an older result.
			model.resetFindCity();
			httpNearbyHotels();
			MobclickAgent.onEvent(HotelMainActivity.this, "HOME-SHAKE");
			return true;
		}
		return false;
	}

	private void httpNearbyHotels() {
		HotelMainActModel model = (HotelMainActModel) getActModel();
		// Without a city, location starts and the loading dialog stays up until onFindMyLocation
		// calls back here, when the city is set.
		if (model.getFindCity() == null || model.getFindCity().length() == 0) {
			model.startFindLocation();
			showLoadDialog();
		} else {
			// The list model is created and registered on first use so HotelListActivity finds it
			// under its class name; true marks this as a nearby search, unlike the false passed by
			// onSearchClicked.
			HotelListActModel listModel = (HotelListActModel) app.getActModelWithActivityName(HotelListActivity.class.getName());
			if (listModel == null) {
				listModel = new HotelListActModel(app);
				app.putActModelWithActivityName(HotelListActivity.class.getName(), listModel);
			}
			listModel.setHotelMainActModel(model, true);
			Intent intent = new Intent(this, HotelListActivity.class);
			startActivity(intent);
		}
	}

	private void updateKeywords(String city) {
		// A null city or one equal to the city already shown sends no request.
		if (city != null && !city.equals(hotelMainSearchView.getSelectedCity())) {
			HotelSelectKeywordActModel skm = (HotelSelectKeywordActModel) app.getActModelWithActivityName(HotelSelectKeywordActivity.class.getName());
			if (skm == null) {
				skm = new HotelSelectKeywordActModel(app);
				app.putActModelWithActivityName(HotelSelectKeywordActivity.class.getName(), skm);
			}
			HotelListSelectKeywordActModel brother = (HotelListSelectKeywordActModel) app.getActModelWithActivityName(HotelListSelectKeywordActivity.class.getName());
			if (brother == null) {
				brother = new HotelListSelectKeywordActModel(app);
				app.putActModelWithActivityName(HotelListSelectKeywordActivity.class.getName(), brother);
			}
			// Both keyword models are created on demand and linked before the landmark request, so
			// both can share the results.
			skm.setBrother(brother);
			skm.httpLandmarks(city);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showDownloadTipDialog(final String name, final String url) {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage(name + " 没有安装，是否下载？");
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, "下载", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				HotelMainActModel model = (HotelMainActModel) getActModel();
				model.startDownload(new KxDownloadBean() {
					@Override
					public String url() {
						return url;
					}

					@Override
					public String showDownloadTitle() {
						return name;
					}

					@Override
					public boolean showDownloadProgress() {
						return true;
					}

					@Override
					public String path() {
						return ((MainApplication) HotelMainActivity.this.app).getDbPath();
					}

					@Override
					public String name() {
						// Hashing the URL gives each download URL a fixed file name in the
						// application's database path.
						return Tools.MD5(url) + ".apk";
					}

					@Override
					public String downloadFlag() {
						return "HotelMainActivity.DownloadApk";
					}

					@Override
					public boolean checkFileExists() {
						return false;
					}

					@Override
					public long timeout() {
						return 0;
					}
				});
			}
		});
		dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.show();
	}

	@Override
	public void onDrawer(int scrollx, int scrolly) {
	}

	@Override
	public void onFindMyLocation() {
		// The dialog is only showing while a nearby search waits for location, so this resumes
		// that search; a location found after the user closed the dialog just fires the analytics
		// event.
		if (isLoadDialogShowed()) {
			hideLoadDialog();
			httpNearbyHotels();
		}
		MobclickAgent.onEvent(HotelMainActivity.this, "HOME-LOCATED-SUCCESS");
	}

	@Override
	public String getFindCity() {
		HotelMainActModel model = (HotelMainActModel) getActModel();
		return model.getFindCity();
	}

	@Override
	public int[] getSelectedDate() {
		HotelMainActModel model = (HotelMainActModel) getActModel();
		return model.getCheckDate();
	}

	@Override
	public void onShakeClicked() {
		HotelMainActModel model = (HotelMainActModel) getActModel();
		model.resetFindCity();
		// Same nearby flow as onShaked but with no drawer check and no vibration.
		httpNearbyHotels();
		MobclickAgent.onEvent(HotelMainActivity.this, "HOME-NEARBY");
	}

	@Override
	public String getKeyword() {
		HotelMainActModel model = (HotelMainActModel) getActModel();
		return model.getKeyword();
	}

	@Override
	public int[] getSelectedPriceIndexs() {
		HotelMainActModel model = (HotelMainActModel) getActModel();
		// Two-element array: the model's price start then price end.
		return new int[] { model.getPriceStart(), model.getPriceEnd() };
	}

	@Override
	public void onSearchClicked() {
		HotelMainActModel model = (HotelMainActModel) getActModel();
		// A city is required; without one only the toast is shown and nothing is tracked.
		if (model.getCity() != null && model.getCity().length() > 0) {
			HotelListActModel listModel = (HotelListActModel) app.getActModelWithActivityName(HotelListActivity.class.getName());
			if (listModel == null) {
				listModel = new HotelListActModel(app);
				app.putActModelWithActivityName(HotelListActivity.class.getName(), listModel);
			}
			listModel.setHotelMainActModel(model, false);
			Intent intent = new Intent(this, HotelListActivity.class);
			startActivity(intent);

			MobclickAgent.onEvent(HotelMainActivity.this, "HOME-SEARCHBUTTON");
			if (model.getKeyword() != null && model.getKeyword().length() > 0) {
				MobclickAgent.onEvent(HotelMainActivity.this, "HOME-SERACH-SUGGESTION");
			}
			if (model.getLandmark() != null || model.getBrand() != null) {
				MobclickAgent.onEvent(HotelMainActivity.this, "HOME-SERACH-FILTER");
			}
			// The landmark's cls holds a class name, compared with the nested District, Brand and
			// Traffic classes to tag the kind of filter used.
			if (model.getLandmark() != null && HotelSelectKeywordActModel.District.class.getName().equals(model.getLandmark().cls)) {
				MobclickAgent.onEvent(HotelMainActivity.this, "HOME-SERACH-FILTER-ZONE");
			}
			if (model.getLandmark() != null && HotelSelectKeywordActModel.Brand.class.getName().equals(model.getLandmark().cls)) {
				MobclickAgent.onEvent(HotelMainActivity.this, "HOME-SERACH-FILTER-BRAND");
			}
			if (model.getLandmark() != null && HotelSelectKeywordActModel.Traffic.class.getName().equals(model.getLandmark().cls)) {
				MobclickAgent.onEvent(HotelMainActivity.this, "HOME-SERACH-FILTER-JICHANGCHEZHAN");
			}
			// Exactly one of these two events fires per search: keyword when any text, landmark or
			// brand is set, unkeyword otherwise.
			if ((model.getKeyword() != null && model.getKeyword().length() > 0) || model.getLandmark() != null || model.getBrand() != null) {
				MobclickAgent.onEvent(HotelMainActivity.this, "HOME-SERACH-KEYWORD");
			} else {
				MobclickAgent.onEvent(HotelMainActivity.this, "HOME-SERACH-UNKEYWORD");
			}

		} else {
			Toast.makeText(this, "请选择入住城市", Toast.LENGTH_SHORT).show();
		}
	}
}
