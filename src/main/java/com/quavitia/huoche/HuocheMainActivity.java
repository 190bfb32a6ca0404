/*
 * Runs the app's three-tab home screen and handles the query results it receives. Selecting a tab
 * clears the content frame and shows a train, plane or user-center view; each view is built on
 * first use and reused after that. Query results either store passenger card types in the local
 * database, stage cover images as temp files, or open the forced-update screen. updateNewInfo
 * turns staged images into the real cover set; it runs for matched images and when the receiver
 * registered in onCreate reports a finished download. The back key must be pressed twice to exit,
 * and the counter resets on resume and on any touch.
 */
package com.quavitia.huoche;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.quavitia.analyst.utils.KxSysInfoUtils;
import com.quavitia.apps.view.HuocheUserCenterView;
import com.quavitia.apps.view.PlaneMainSearchView;
import com.quavitia.base.BaseActivity;
import com.quavitia.core.KxActModel;
import com.quavitia.core.download.KxDownloadBean;
import com.quavitia.core.query.QueryResult;
import com.quavitia.huoche.view.TabBarView;
import com.quavitia.model.ForceUpdateActivity;
import com.quavitia.model.huoche.HuocheMainActModel;
import com.quavitia.model.huoche.bean.HuocheSearchHistory;
import com.quavitia.dalritec.huoche.R;
import com.quavitia.util.BaseDataDBHelper;
import com.quavitia.util.SclDownloadImageHelper;
import com.quavitia.util.Sp;
import com.quavitia.util.Tools;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuocheMainActivity extends BaseActivity implements
		TabBarView.SelectedItemChangedListener {

	private FrameLayout content;

	private TabBarView tabbar;

	// View:机票首页
	private PlaneMainSearchView planeMainSearchView;

	public static final String ARG_URL = "url";

	public static final int REQUEST_MODAL = 13;

	// View:火车首页
	private TrainMainSearchView trainMainSearchView;

	// View:个人中心
	private HuocheUserCenterView huocheUserCenterView;

	/**
	 * Back presses left before exit: 1 means the next back press only warns, and 0 means it exits.
	 */
	private int backCount = 1;

	/**
	 * Push tag taken from the launch intent in onCreate and passed to KxSysInfoUtils, which
	 * receives it even when it is null.
	 */
	private String kxPush;

	// Act Model
	private HuocheMainActModel model;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (tabbar.getSelectedIndex() == 0 && trainMainSearchView != null) {
			trainMainSearchView.goBack();
		}
	}

	/** The train page's own pickers (station, date) answer through here. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from the train page's pickers go to the train view, whether or not its tab is
		// showing.
		super.onActivityResult(requestCode, resultCode, data);
		if (trainMainSearchView != null)
			trainMainSearchView.handleActivityResult(requestCode, resultCode, data);
	}

	public void onUpdateViewsWithActModel(KxActModel amodel) {
		HuocheMainActModel model = (HuocheMainActModel) amodel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huoche_main);
		Sp.init(this);
		MobclickAgent.updateOnlineConfig(this);

		// 订阅标签
		MiPushClient.subscribe(getApplicationContext(), "android_huoche", null);

		// Views
		content = (FrameLayout) findViewById(R.id.content);
		tabbar = (TabBarView) findViewById(R.id.tabbar);
		// The listener is attached before selectItem(0), so selecting the first tab can reach
		// onItemChanged and build the train view.
		tabbar.setSelectedItemChangedListener(this);
		tabbar.selectItem(0);

		// 启动广告图片下载接收器
		adImageDownloadReceiver = new AdImageDownloadReceiver();
		IntentFilter adImageDownloadIntentFilter = new IntentFilter();
		adImageDownloadIntentFilter
				.addAction("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH");
		registerReceiver(adImageDownloadReceiver, adImageDownloadIntentFilter);
		FlurryAgent.onEvent("home_enter");
		EasyTracker easyTracker = EasyTracker.getInstance(this);
		if (easyTracker != null) {
			easyTracker.send(MapBuilder.createEvent("home", "home_enter",
					"home_enter", null).build());
			easyTracker.set("&cd", "home");
			easyTracker.send(MapBuilder.createAppView().build());
		}
		if (getIntent() != null) {
			Intent intent = getIntent();
			// An extra named kxpush takes precedence; the query parameter of the launch URI is
			// used only when that extra is absent.
			if (intent.hasExtra("kxpush")) {
				kxPush = intent.getStringExtra("kxpush");
			} else if (intent.getData() != null) {
				kxPush = intent.getData().getQueryParameter("kxpush");
			}
		}
		KxSysInfoUtils.setKxPush(kxPush);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Leaving and returning resets the exit counter, so after a resume the next back press
		// warns again.
		backCount = 1;
		checkShowSearchHistory();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(adImageDownloadReceiver);
		MobclickAgent.updateOnlineConfig(this);
	}

	public void onLoadImageCompleled(String path) {

	}

	public void onDownloadCompleled(KxDownloadBean bean) {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Any touch resets the counter, so the two back presses must come without a touch between
		// them to exit.
		backCount = 1;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onItemChanged(int index) {
		// Only one page is shown at a time; an index other than 0, 1 or 2 leaves the frame empty.
		content.removeAllViews();
		switch (index) {
		case 0:
			if (trainMainSearchView == null)
				trainMainSearchView = new TrainMainSearchView(this);
			content.addView(trainMainSearchView);
			// The train page URL is rebuilt and reloaded each time tab 0 is selected, as the front
			// path followed by the URL wrapper.
			trainMainSearchView.loadFirstUrl(KxSysInfoUtils
					.getTrainFrontPath(getApplicationContext())
					+ KxSysInfoUtils.getUrlWrapper(getApplicationContext()));
			FlurryAgent.onEvent("home_train_enter");
			EasyTracker t = EasyTracker.getInstance(this);
			if (t != null) {
				t.send(MapBuilder.createEvent("home", "home_train_enter", "",
						null).build());
				t.set("&cd", "home_train");
				t.send(MapBuilder.createAppView().build());
			}

			break;
		case 1:
			if (planeMainSearchView == null)
				planeMainSearchView = new PlaneMainSearchView(this);
			content.addView(planeMainSearchView);
			planeMainSearchView
					.loadUrl("http://m.travel.example/plane.html?fromid=huocheapp");
			FlurryAgent.onEvent("home_flights_enter");
			t = EasyTracker.getInstance(this);
			if (t != null) {
				t.send(MapBuilder.createEvent("home", "home_flights_enter", "",
						null).build());
				t.set("&cd", "home_flights");
				t.send(MapBuilder.createAppView().build());
			}
			break;
		case 2:
			if (huocheUserCenterView == null)
				huocheUserCenterView = new HuocheUserCenterView(this);
			content.addView(huocheUserCenterView);
			MobclickAgent.onEvent(this, "home_personalcenter_enter");
			FlurryAgent.onEvent("home_personalcenter_enter");
			t = EasyTracker.getInstance(this);
			if (t != null) {
				t.send(MapBuilder.createEvent("home",
						"home_personalcenter_enter", "", null).build());
				t.set("&cd", "home_personalcenter");
				t.send(MapBuilder.createAppView().build());
			}
			break;
		}

	}

	/**
	 * Returns false and shows a toast on the first press (backCount 1 goes to 0), and returns true
	 * on the next press while the count is still 0.
	 */
	private boolean backTip() {
		boolean isExit = false;
		if (backCount > 0) {
			backCount = backCount - 1;
			Toast.makeText(this, "再次点击返回退出应用", Toast.LENGTH_SHORT).show();
		} else {
			isExit = true;
		}
		return isExit;
	}

	private void postPushToken() {
	}

	private void onLogin() {
		postPushToken();
	}

	private void checkShowSearchHistory() {
	}

	private void httpNearbyHotels() {
	}

	private void updateKeywords(String city) {
	}

	private AdImageDownloadReceiver adImageDownloadReceiver;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always reported as handled, so the system default is bypassed; finish runs only
		// when backTip allows it.
		boolean ishandled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backTip())
				finish();
		} else {
			ishandled = super.onKeyDown(keyCode, event);
		}
		return ishandled;
	}

	private class AdImageDownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!"com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH".equals(intent
					.getAction()))
				return;
			String flag = intent.getStringExtra("image_flag");
			// Only downloads tagged "info", the flag given to cover images in onQueryCompleled,
			// trigger promotion; isNewTu is passed as true here.
			if ("info".equals(flag)) {
				updateNewInfo(true);
			}
		}
	}

	public void onQueryCompleled(QueryResult result) {
		if (result != null
				&& result.getQuery().getAction()
						.equals("HttpGetCardtypeOperatio_QueryAction")) {
			if (!Tools.isEmpty(result.getApiCode())
					&& result.getApiCode().equals("10000")) {
				Object object = result.getObjectWithJsonKey("data");
				if (object != null && object instanceof JSONObject) {
					JSONObject mBaseDataJSONObject = (JSONObject) object;
					if (mBaseDataJSONObject != null) {
						JSONObject mJSONObject = mBaseDataJSONObject
								.optJSONObject("cardtype");
						if (mJSONObject != null) {
							// Each card-type key/value pair is written through one open database
							// session, and the database is closed after the loop; pairs with an
							// empty key or value are skipped.
							Iterator<String> it = mJSONObject.keys();
							if (it != null) {
								BaseDataDBHelper dbHelper = BaseDataDBHelper
										.getInstance(this);
								dbHelper.openDB();
								while (it.hasNext()) {
									try {
										String key = it.next();
										String value = mJSONObject
												.getString(key);
										if (!Tools.isEmpty(key)
												&& !Tools.isEmpty(value))
											dbHelper.updataPassengerCardtype(
													key, value);
									} catch (JSONException e) {
										// A bad entry is only logged, and the loop goes on with
										// the next key.
										e.printStackTrace();
									}
								}
								dbHelper.closeDB();
							}
						}
					}
				}
			}
		} else if (result != null
				&& result.getQuery().getAction()
						.equals("httphuocheyindao_queryaction")) {
			if (!Tools.isEmpty(result.getApiCode())
					&& result.getApiCode().equals("10000")) {
				JSONArray array = (JSONArray) result
						.getObjectWithJsonKey("data");
				if (array == null)
					return;
				String path = Tools.getInfoPath();
				File infoPath = new File(path);
				if (!infoPath.exists())
					infoPath.mkdirs();
				boolean isDownLoad = false;
				// Images are staged only when the network state type equals 100, and only the
				// first "bootchart" entry is processed (isDownLoad).
				if (Tools.getNetStateType(this) == 100) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						if (obj == null)
							continue;
						JSONArray arrayImage = obj.optJSONArray("images");
						if (!isDownLoad && arrayImage != null
								&& "bootchart".equals(obj.optString("type"))) {
							isDownLoad = true;// 限制只有wifi状态下下载一次封面图
							// 封面图是否有更新,包括更新和布局样式改变
							int length = arrayImage.length();
							File[] fileinfos = infoPath.listFiles();
							// Counts the current real cover images, meaning files without "temp"
							// in their name; a count different from the new image count marks the
							// set as new.
							int fileinfosLength = 0;
							if (fileinfos != null) {
								for (int m = 0; m < fileinfos.length; m++) {
									if (!fileinfos[m].getName()
											.contains("temp"))
										fileinfosLength = fileinfosLength + 1;
								}
							}
							boolean isNewTu = false;
							if (length != fileinfosLength) {
								isNewTu = true;
							}
							for (int k = 0; k < arrayImage.length(); k++) {
								JSONObject imagesObJ = arrayImage
										.optJSONObject(k);
								if (imagesObJ == null)
									continue;
								JSONArray urlsArray = imagesObJ
										.optJSONArray("urls");
								if (urlsArray == null)
									continue;
								// 获取封面图合适的尺寸 start
								int[] chaIdex = new int[urlsArray.length()];
								// Picks the size whose width plus height is closest to the
								// screen's: with a 3000 total, a 720x1280 entry scores 1000 and a
								// 1080x1920 entry scores 0, so index 1 is chosen; ties keep the
								// earlier entry.
								int wjiah = Tools.screenH + Tools.screenW;
								for (int n = 0; n < urlsArray.length(); n++) {
									JSONObject urlObj = urlsArray
											.optJSONObject(n);
									chaIdex[n] = Math.abs(wjiah
											- urlObj.optInt("width")
											- urlObj.optInt("height"));
								}
								int index = 0;
								if (chaIdex.length > 1) {
									int min = chaIdex[0];
									for (int p = 1; p < chaIdex.length; p++) {
										if (chaIdex[p] < min) {
											min = chaIdex[p];
											index = p;
										}
									}
								}
								// end
								if (index < 0 || index >= urlsArray.length())
									continue;
								JSONObject objImage = urlsArray
										.optJSONObject(index);
								if (objImage == null) {
									continue;
								}
								String url = objImage.optString("url");
								int flag = -1;
								File tempFlile = null;
								if (fileinfos != null) {
									for (int j = 0; j < fileinfos.length; j++) {
										if (fileinfos[j].getName().contains(
												"temp")) {
											continue;
										}
										// Real cover files are named md5(url)_k, so a two-part
										// name whose first part matches this URL's MD5 means the
										// image already exists locally.
										String[] oldNames = fileinfos[j]
												.getName().split("_");
										if (oldNames.length == 2) {
											if (Tools.MD5(url).trim()
													.equals(oldNames[0].trim())) {
												flag = 1;// 表示老文件中有对应的图片
												tempFlile = fileinfos[j];
												break;
											}
										}
									}
								}
								if (flag == -1) {
									SclDownloadImageHelper sclDownloadImageHelper = new SclDownloadImageHelper(
											this);
									SclDownloadImageHelper.Image image = new SclDownloadImageHelper.Image();
									image.mFlag = "info";
									// Temp name is md5_k_temp_total; updateNewInfo reads the
									// fourth part to know how many temp files make a complete set.
									image.mName = Tools.MD5(url) + "_" + k
											+ "_temp" + "_" + length;
									image.mPath = infoPath.getAbsolutePath();
									image.mUrl = url;
									image.mCheckFileExists = false;
									sclDownloadImageHelper.appendImage(image);
								} else if (flag == 1) {
									if (tempFlile != null) {
										// An existing image is copied under its temp name, so it
										// counts toward the complete set next to the freshly
										// downloaded ones.
										Tools.copyFile(
												this,
												tempFlile,
												tempFlile.getParent()
														+ "/"
														+ Tools.MD5(url) + "_"
														+ k + "_temp" + "_"
														+ length);
									}
									updateNewInfo(isNewTu);
								}
							}
						}
					}
				}
			}
		} else if (result != null
				&& result.getQuery().getAction()
						.equals("HuocheMainActModel_Force_Update_Query_Action")) {
			// The update screen opens only for api code "10000" with a "version" object, which is
			// passed to it as a JSON string.
			if ("10000".equals(result.getApiCode())) {
				Object object = result.getObjectWithJsonKey("data");
				if (object != null && object instanceof JSONObject) {
					JSONObject objdata = (JSONObject) object;
					if (objdata != null) {
						JSONObject data = objdata.optJSONObject("version");
						if (data == null)
							return;
						Intent intent = new Intent(this,
								ForceUpdateActivity.class);
						intent.putExtra(
								"ForceUpdateActivity.ContentJSONString",
								data.toString());
						startActivity(intent);
					}
				}
			}
		}
	}

	public void onSelectedSearchHistory(HuocheSearchHistory sh) {
		MobclickAgent.onEvent(this, "home_search_history");
		FlurryAgent.onEvent("home_search_history");
		EasyTracker t = EasyTracker.getInstance(this);
		if (t != null) {
			t.send(MapBuilder.createEvent("home", "home_search_history", "",
					null).build());
		}
	}

	public void onDeleteSearchHistory(final HuocheSearchHistory sh) {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setTitle("确认删除查询历史");
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, "删除",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dlg.setButton(AlertDialog.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dlg.show();
	}

	/**
	 * 临时封面图全部下载完成后，删除旧封面图并将临时图片改名为正式封面图
	 */
	private void updateNewInfo(boolean isNewTu) {
		// Promotion happens only when the number of temp files equals the total in the first temp
		// file's name; e.g. three "x_k_temp_3" files qualify, two do not.
		File info = new File(Tools.getInfoPath());
		if (info.exists()) {
			File[] fs = info.listFiles();
			List<File> listNewFs = new ArrayList<File>();
			List<File> listOldFs = new ArrayList<File>();
			for (int i = 0; i < fs.length; i++) {
				File file = fs[i];
				if (file.getName().contains("temp"))
					listNewFs.add(file);
				else
					listOldFs.add(file);
			}
			// 判断新文件夹下的图片数是否相等成功
			int flag = -1;
			if (listNewFs.size() >= 1) {
				File f = listNewFs.get(0);
				String[] str = f.getName().split("_");
				if (str.length == 4) {
					try {
						if (listNewFs.size() == Integer.parseInt(str[3]))
							flag = 1;
					} catch (Exception e) {

					}
				}
			}
			// All old covers are deleted first, then each temp file is renamed to its first two
			// name parts, e.g. "abc_0_temp_3" becomes "abc_0".
			if (flag == 1) {
				while (listOldFs.size() >= 1) {
					File f = listOldFs.get(0);
					f.delete();
					listOldFs.remove(0);
				}
				while (listNewFs.size() >= 1) {
					File f = listNewFs.get(0);
					String[] strs = f.getName().split("_");
					if (strs.length == 4) {
						String path = strs[0] + "_" + strs[1];
						f.renameTo(new File(f.getParent(), path));
					}
					listNewFs.remove(0);
				}
				// The show-guide preference is set only when the caller reported that the image
				// set changed.
				if (isNewTu)
					Sp.saveShowYindao(true, this);
			}
		}

	}
}
