/*
 * Runs the app's launch screen. onCreate sets up the shared client model, posts a start request
 * and, over Wi-Fi, refreshes two cached cover images on a background thread. On first launch it
 * shows four intro pages whose last button opens the cover gallery; later launches open the
 * gallery at once. Opening the gallery sends an app config request over Wi-Fi, or otherwise
 * schedules a delayed redirect to SlidingMenuActivity. A config response with force set to 1
 * reveals an update panel whose buttons run DownloadTask, install the APK or quit, and the fields
 * name and url link those steps.
 */
package com.quavitia.dalritec.hotel;

import android.content.Intent;
import android.gesture.GestureOverlayView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.hotel.adapter.MyStartAdapter;
import com.quavitia.dalritec.hotel.adapter.MyViewPageAdapter;
import com.quavitia.dalritec.hotel.bean.CoverImage;
import com.quavitia.dalritec.hotel.bean.client.QueryCoverImageResult;
import com.quavitia.dalritec.hotel.bean.client.RequestStart;
import com.quavitia.dalritec.hotel.connection.Request;
import com.quavitia.dalritec.hotel.connection.RequestMethod;
import com.quavitia.dalritec.hotel.connection.SclConnection;
import com.quavitia.dalritec.hotel.custom.CustomView;
import com.quavitia.dalritec.hotel.gallery.AutoScrollGallery;
import com.quavitia.dalritec.hotel.model.ClientModel;
import com.quavitia.dalritec.hotel.util.Sp;
import com.quavitia.dalritec.hotel.util.Tools;
import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.util.SclTools;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Also serves as the gesture listener, but touches reach it only through the ViewPager's
 * touchListener.
 */
public class WelcomeActivity extends BaseActivity implements GestureDetector.OnGestureListener {

	private static final String DEBUG_TAG = "WelcomeActivity";

	/**
	 * Provides the client model and the cover and cache directory paths that every file step below
	 * reads.
	 */
	private TheApplication mApplication;

	/**
	 * Created on the main thread in onCreate and given to both the start request and the app
	 * config request.
	 */
	private Handler handler;

	private CustomView myView;

	private ClientModel mClientModel;

	/**
	 * Holds the app config connection so goToUrlDetail can clear it; stays null until
	 * requestConnect runs.
	 */
	private SclConnection conn;
	/**
	 * Set by redirectTo; goToUrlDetail cancels it so the delayed redirect cannot start a second
	 * activity after the user has already left.
	 */
	private Timer timer;

	/**
	 * Update panel views, kept hidden by initUI until a config response carries force 1.
	 */
	private RelativeLayout rlUpdateDownloadRoot;
	private TextView tvTitle;
	private TextView tvContent;
	private ProgressBar pbProgressBar;
	private TextView tvBili;

	private Button bLeft;
	private Button bRight;

	/**
	 * Filled from the config version object; name also builds the APK file name "hotel_" + name +
	 * ".apk", so a name of 2.1 gives hotel_2.1.apk for download, delete and install alike.
	 */
	private String name;
	private String title;
	private String url;
	private String log;

	/**
	 * Switches bLeft from starting a download to installing; only onPostExecute sets it.
	 */
	private boolean downloadOK = false;
	private DownloadTask downloadTask;

	private GestureDetector mGestureDetector;
	private ViewPager mViewPager;
	/**
	 * Index of the last selected intro page, compared against the new index in onPageSelected.
	 */
	private int currIndex = 0;
	private AutoScrollGallery mAutoScrollGallery;
	private LinearLayout mReturnLayout;

	private Button mGoButton;

	private MyStartAdapter mMyStartAdapter;
	private LinearLayout mGalleryLayout;
	private RelativeLayout mStartLayout;
	/**
	 * Cover result state, written by getCoverImage on its background thread.
	 */
	private List<CoverImage> mCoverList;
	private CoverImage mCoverImage;
	private Bitmap mBit1, mBit2;
	/**
	 * Always holds exactly two bitmaps, image1 then image2, which become the gallery adapter's
	 * data.
	 */
	private List<Bitmap> mListBitmap;
	private RelativeLayout mRelativeLayout;
	private QueryCoverImageResult mQueryCoverImageResult;

	private File fileImage1, fileImage2;

	private ImageView mImage1;
	private ImageView mImage2;
	private ImageView mImage3;
	private ImageView mImage4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		handler = new Handler();

		mApplication = (TheApplication) getApplication();

		mClientModel = mApplication.getClientModel();

		mApplication.createPath();

		// These setup calls run before the start and cover requests below, which read their URLs
		// from mClientModel.
		Tools.set(this);
		mClientModel.setSiteRootUrl(this);
		mClientModel.initByActivity(this);

		setContentView(R.layout.hotel_welcome_activity);

		// Posting defers building the start request until after onCreate returns, still on the
		// main thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				SclConnection connection = new SclConnection(2000);
				RequestStart rs = new RequestStart(RequestMethod.GET, null,
						mClientModel.getStartURL(WelcomeActivity.this), handler);
				connection.appendRequest(rs);
			}
		});

		// Cover images are only refreshed over Wi-Fi
		new Thread() {
			// getCoverImage does network and file work, so it gets its own thread; exceptions are
			// only printed and never reach the launch flow.
			public void run() {
				try {
					if (Tools.isWifiConnect(WelcomeActivity.this) == true) {
						getCoverImage();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}.start();

		// onScroll is the only callback here that does work: it forwards scroll distances to
		// myView.
		mGestureDetector = new GestureDetector(this);

		DisplayMetrics display = this.getApplication().getResources()
				.getDisplayMetrics();

		mRelativeLayout = (RelativeLayout) findViewById(R.id.parent_layout);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);

		Bitmap imageMap = BitmapFactory.decodeResource(getResources(),
				R.drawable.hotel_start_bg);

		// The background view is sized to the full screen in pixels.
		myView = new CustomView(this, imageMap, display.widthPixels,
				display.heightPixels);
		myView.setClickable(true);

		// The overlay fills the parent layout and hides drawn gestures, so it only serves as a
		// full-size container for myView.
		GestureOverlayView total = new GestureOverlayView(this);
		total.setGestureVisible(false);
		total.setLayoutParams(layoutParams);
		total.addView(myView);

		mRelativeLayout.addView(total);

		if (Tools.UMENG)
			MobclickAgent.onError(WelcomeActivity.this);

		// initUI must come first because setButtonOnClickListener uses the buttons and gallery it
		// looks up.
		initUI();
		setButtonOnClickListener();

	}

	/**
	 * Requests the app config to check for a forced update.
	 */
	private void requestConnect() {
		// The reply is handled by AppConfigRequest, and every outcome except force 1 ends in
		// redirectTo.
		conn = new SclConnection(2000);
		AppConfigRequest appConfig = new AppConfigRequest(RequestMethod.GET,
				null, mClientModel.getAppConfigUrl(), handler);
		conn.appendRequest(appConfig);
	}

	/**
	 * Runs synchronously on the background thread. A result counts only when apiCode is "10000",
	 * and only the first cover is used. The cover is taken when its title is non-empty and either
	 * no title is stored or the stored title differs: stored "A" and server "B" refreshes, while
	 * "B" and "B" leaves the cache alone. A missing result or an empty list deletes the cached
	 * pair, so initUI falls back to the bundled images.
	 */
	private void getCoverImage() throws IOException {
		mQueryCoverImageResult = mClientModel.getCoverImage();
		if (mQueryCoverImageResult != null
				&& mQueryCoverImageResult.getApiCode().equals("10000")) {
			mCoverList = mQueryCoverImageResult.getCoverList();
			if (mCoverList != null && mCoverList.size() > 0) {
				mCoverImage = mCoverList.get(0);
				if (mCoverImage != null
						&& !SclTools.isEmpty(mCoverImage.getmTitle())
						&& !SclTools.isEmpty(Sp.getCoverTitle())
						&& !mCoverImage.getmTitle().equals(Sp.getCoverTitle())
						|| (mCoverImage != null
								&& !SclTools.isEmpty(mCoverImage.getmTitle()) && SclTools
									.isEmpty(Sp.getCoverTitle()))) {
					// Title and message URL are stored before the downloads, and goToUrlDetail
					// reads them to choose the web page.
					Sp.putCoverTitle(mCoverImage.getmTitle());
					Sp.putCoverURL(mCoverImage.getmMesUrl());
					// Images are fetched only when exactly two URLs arrive; entry 0 is saved as
					// image1.jpg and entry 1 as image2.jpg, the paths initUI decodes.
					if (mCoverImage.getmImageUrl() != null
							&& mCoverImage.getmImageUrl().size() == 2) {
						for (int i = 0; i < mCoverImage.getmImageUrl().size(); i++) {
							mCoverImage.getmImageUrl().get(0)
									.setImageName("image1");
							mCoverImage.getmImageUrl().get(1)
									.setImageName("image2");
							if (!SclTools.isEmpty(mCoverImage.getmImageUrl().get(i)
									.getmImageUrl())) {
								downloadFromUrl(mCoverImage.getmImageUrl().get(i)
										.getmImageUrl(), mCoverImage.getmImageUrl()
										.get(i).getImageName()
										+ ".jpg");
							}
						}
					}
				}
			} else {
				deletePicCache(mApplication.getConverPath());
			}
		} else {
			deletePicCache(mApplication.getConverPath());
		}
	}

	/**
	 * Deletes image1.jpg and image2.jpg under path and returns early when the directory does not
	 * exist.
	 */
	private void deletePicCache(String path) {
		if (!SclTools.isEmpty(path)) {
			File file = new File(path);
			if (!file.exists()) {
				return;
			}
			if (!SclTools.isEmpty(path + "/image1.jpg")
					&& !SclTools.isEmpty(path + "/image2.jpg")) {
				fileImage1 = new File(path + "/image1.jpg");
				fileImage2 = new File(path + "/image2.jpg");
				if (fileImage1 != null) {
					fileImage1.delete();
				}
				if (fileImage2 != null) {
					fileImage2.delete();
				}
			}
		}
	}

	/**
	 * Downloads an image and stores it as JPEG in the cover directory.
	 */
	public void downloadFromUrl(String imageURL, String fileName) {
		// Decodes the whole response into a Bitmap and re-encodes it as JPEG at quality 85 under
		// the cover path. If the body does not decode to an image, nothing is written and any
		// earlier file stays. IOExceptions are printed and swallowed.
		try {
			URL myImageURL = new URL(imageURL);
			HttpURLConnection conn = (HttpURLConnection) myImageURL
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(is);
			if (myBitmap == null) {
				is.close();
				return;
			}
			File file = new File(mApplication.getConverPath(), fileName);
			OutputStream fOut = new FileOutputStream(file);
			if (fOut != null) {
				myBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
				fOut.flush();
				fOut.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initUI() {
		// The progress bar and percent text stay hidden until DownloadTask.onPreExecute shows
		// them.
		rlUpdateDownloadRoot = (RelativeLayout) findViewById(R.id.RelativeLayoutUpdateDownload);
		rlUpdateDownloadRoot.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.TextViewTitle);
		tvContent = (TextView) findViewById(R.id.TextViewContent);
		pbProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		tvBili = (TextView) findViewById(R.id.TextViewBili);
		pbProgressBar.setVisibility(View.INVISIBLE);
		tvBili.setVisibility(View.INVISIBLE);

		bLeft = (Button) findViewById(R.id.ButtonLeft);
		bRight = (Button) findViewById(R.id.ButtonRight);

		// mReturnLayout and mGalleryLayout share the same id, so a click on the visible gallery
		// layout goes to goToUrlDetail.
		mReturnLayout = (LinearLayout) findViewById(R.id.garllery_start_layout);

		mViewPager = (ViewPager) findViewById(R.id.view_page_pic);
		mViewPager.setOnTouchListener(touchListener);
		mViewPager.setOnPageChangeListener(myPageChangerListener);

		mStartLayout = (RelativeLayout) findViewById(R.id.start_layout);
		mGalleryLayout = (LinearLayout) findViewById(R.id.garllery_start_layout);

		mListBitmap = new ArrayList<Bitmap>();
		// These names match the files getCoverImage writes.
		String path1 = mApplication.getConverPath() + "/image1.jpg";
		String path2 = mApplication.getConverPath() + "/image2.jpg";
		if (path1 != null && path2 != null) {
			mBit1 = BitmapFactory.decodeFile(path1);
			mBit2 = BitmapFactory.decodeFile(path2);
		}
		// Fall back to the bundled images when no cached cover is available
		if (mBit1 == null || mBit2 == null) {
			// Both images are replaced even if only one failed, so the pair always comes from the
			// same source.
			Drawable mDrawable1 = getResources().getDrawable(
					R.drawable.hotel_image_one);
			Drawable mDrawable2 = getResources().getDrawable(
					R.drawable.hotel_image_two);
			mBit1 = Tools.drawableToBitmap(mDrawable1);
			mBit2 = Tools.drawableToBitmap(mDrawable2);
		}
		mListBitmap.add(0, mBit1);
		mListBitmap.add(1, mBit2);

		mAutoScrollGallery = (AutoScrollGallery) findViewById(R.id.adv_asg);
		mMyStartAdapter = new MyStartAdapter(this);

		LayoutInflater mInflater = LayoutInflater.from(this);
		List<View> views = new ArrayList<View>();
		View mView1 = mInflater.inflate(R.layout.hotel_view_pic1, null);
		mImage1 = (ImageView) mView1.findViewById(R.id.top_image1);
		View mView2 = mInflater.inflate(R.layout.hotel_view_pic2, null);
		mImage2 = (ImageView) mView2.findViewById(R.id.top_image2);
		View mView3 = mInflater.inflate(R.layout.hotel_view_pic3, null);
		mImage3 = (ImageView) mView3.findViewById(R.id.top_image3);
		View mView4 = mInflater.inflate(R.layout.hotel_view_pic4, null);
		mImage4 = (ImageView) mView4.findViewById(R.id.top_image4);

		views.add(mView1);
		views.add(mView2);
		views.add(mView3);
		views.add(mView4);

		// The go button sits on the fourth intro page; its click opens the gallery.
		mGoButton = (Button) mView4.findViewById(R.id.go_button);
		mGoButton.setOnClickListener(startTryClickListener);

		// The intro pages are shown only on first launch
		if (Sp.getIsFirstShow() == 0) {
			MyViewPageAdapter mMyViewPageAdapter = new MyViewPageAdapter(views);
			mViewPager.setAdapter(mMyViewPageAdapter);
			// The flag is set as soon as the pages are shown, so the intro appears once even if
			// the user never reaches the last page.
			Sp.putFirstShow(1);
		} else {
			showGallery();
		}
	}

	private void setButtonOnClickListener() {
		// Before a download finishes, the click cancels any running task and starts a new one with
		// url and the hotel_ file name; after success it installs.
		bLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloadOK) {
					setupApk();
				} else {
					if (downloadTask != null) {
						downloadTask.cancel(true);
						downloadTask = null;
					}
					downloadTask = new DownloadTask();
					downloadTask.execute(url, "hotel_" + name + ".apk");
				}
			}
		});

		// Declining deletes any APK file, cancels a running download and closes the activity.
		bRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteApkFile();

				if (downloadTask != null) {
					downloadTask.cancel(true);
					downloadTask = null;
				}

				finish();
			}
		});

		// A tap on a gallery item and a tap on the gallery layout both lead to goToUrlDetail.
		mAutoScrollGallery
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						goToUrlDetail();

					}

				});

		mReturnLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				goToUrlDetail();
			}
		});
	}

	/**
	 * Clears the pending config connection and the redirect timer first, so no other path opens a
	 * second screen. When both a stored cover URL and title exist, it opens WebViewActivity with
	 * that page and FLAG_FROM set to true; otherwise it opens the main screen. It finishes either
	 * way.
	 */
	private void goToUrlDetail() {
		if (null != conn) {
			conn.clear();
			conn = null;
		}

		if (null != timer) {
			timer.cancel();
			timer = null;
		}
		if (!SclTools.isEmpty(Sp.getCoverURL())
				&& !SclTools.isEmpty(Sp.getCoverTitle())) {
			Intent intent = new Intent(WelcomeActivity.this,
					WebViewActivity.class);
			intent.putExtra(WebViewActivity.TITLE, Sp.getCoverTitle());
			intent.putExtra(WebViewActivity.LOAD_URL, Sp.getCoverURL());
			intent.putExtra(WebViewActivity.FLAG_FROM, true);

			startActivity(intent);
		} else {
			startActivity(new Intent(WelcomeActivity.this,
					SlidingMenuActivity.class));
		}

		finish();
	}

	/**
	 * Opens the main screen after a short delay.
	 */
	private void redirectTo() {
		if (Tools.DEBUG)Log.i(DEBUG_TAG, "WelcomeActivity onCreate");

		// The TimerTask runs on the timer's own thread 2000 ms later, then starts the main screen
		// and finishes.
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				startActivity(new Intent(WelcomeActivity.this,
						SlidingMenuActivity.class));

				finish();
			}
		}, 2000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the user leaves only by the redirect, a gallery tap, install or the
		// right button.
		if (KeyEvent.KEYCODE_BACK == keyCode)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// Returning false leaves the event unconsumed, so the ViewPager still pages.
		myView.handleScroll(distanceX, distanceY);
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void swipe(MotionEvent m1, MotionEvent m2) {
	}

	/**
	 * Moves an offset by 20 pixels per page index, from the previous page's position to the new
	 * one; going from page 1 to page 2 gives a translation from 20 to 40.
	 */
	private ViewPager.OnPageChangeListener myPageChangerListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		Animation animation = null;

		@Override
		public void onPageSelected(int position) {

			switch (position) {
			case 0:
				if (currIndex == position + 1) {

					animation = new TranslateAnimation((position + 1) * 20, position
							* 20, 0, 0);

				}

				break;
			case 1:
				if (currIndex == position - 1) {
					animation = new TranslateAnimation((position - 1) * 20, position * 20,
							0, 0);
				} else if (currIndex == position + 1) {
					animation = new TranslateAnimation((position + 1) * 20, position * 20,
							0, 0);
				}
				break;
			case 2:
				if (currIndex == position - 1) {
					animation = new TranslateAnimation((position - 1) * 20, position * 20,
							0, 0);
				} else if (currIndex == position + 1) {
					animation = new TranslateAnimation((position + 1) * 20, position * 20,
							0, 0);

				}
				break;
			case 3:
				if (currIndex == position - 1) {
					animation = new TranslateAnimation((position - 1) * 20, position * 20,
							0, 0);

				}
				break;
			}
			// Updated after the animation is chosen, so the next selection compares against this
			// page.
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300L);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Gives the image on the current page a translation from minus the scroll offset to
			// three times it; an offset of 100 pixels gives -100 to 300. Indexes above 3 match no
			// case.
			switch (position) {
			case 0:
				Animation mAnimation1 = new TranslateAnimation(-positionOffsetPixels, positionOffsetPixels * 3,
						0, 0);
				mImage1.setAnimation(mAnimation1);

				break;
			case 1:
				Animation mAnimation2 = new TranslateAnimation(-positionOffsetPixels, positionOffsetPixels * 3,
						0, 0);
				mImage2.setAnimation(mAnimation2);

				break;
			case 2:
				Animation mAnimation3 = new TranslateAnimation(-positionOffsetPixels, positionOffsetPixels * 3,
						0, 0);
				mImage3.setAnimation(mAnimation3);

				break;
			case 3:
				Animation mAnimation4 = new TranslateAnimation(-positionOffsetPixels, positionOffsetPixels * 3,
						0, 0);
				mImage4.setAnimation(mAnimation4);

				break;
			}

		}

	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector's result is returned as the touch result; with the callbacks above
			// returning false, the ViewPager keeps handling touches.
			return mGestureDetector.onTouchEvent(event);
		}
	};

	private View.OnClickListener startTryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showGallery();
		}
	};

	private void deleteApkFile() {
		// Builds the same path DownloadTask writes and setupApk installs; the right button and
		// onCancelled call it.
		String filepath = mApplication.getCachePath() + File.separator
				+ "hotel_" + name + ".apk";

		File f = new File(filepath);
		if (f != null && f.exists()) {
			f.delete();
		}
	}

	/**
	 * Sends a VIEW intent with the package archive MIME type for the cached APK, on a new task,
	 * then closes this screen.
	 */
	private void setupApk() {
		Intent i = new Intent();
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setAction(Intent.ACTION_VIEW);

		String filepath = mApplication.getCachePath() + File.separator
				+ "hotel_" + name + ".apk";
		i.setDataAndType(Uri.parse("file://" + filepath),
				"application/vnd.android.package-archive");
		startActivity(i);

		finish();
	}

	/**
	 * Reached from initUI on later launches and from the go button. It loads the two bitmaps into
	 * the gallery, swaps the start layout for the gallery, and then branches on Wi-Fi to either
	 * the config check or the timed redirect.
	 */
	private void showGallery() {
		mMyStartAdapter.setListBit(mListBitmap);
		mAutoScrollGallery.setAdapter(mMyStartAdapter);
		mStartLayout.setVisibility(View.GONE);
		mGalleryLayout.setVisibility(View.VISIBLE);
		// The update check only runs over Wi-Fi
		if (Tools.isWifiConnect(WelcomeActivity.this) == true) {
			requestConnect();
		} else {
			redirectTo();
		}
	}

	/**
	 * App config request; shows the update dialog when an update is forced.
	 */
	private class AppConfigRequest extends Request {

		public AppConfigRequest(RequestMethod method, String params, String url,
				Handler handler) {
			super(method, params, url, handler);
		}

		@Override
		public void onRequestStarted(SclConnection.RequestTask rt) {
			if (Tools.DEBUG)Log.i(DEBUG_TAG, "AppConfig Start ****************************");
		}

		@Override
		public void onRequestSccessful(SclConnection.RequestTask rt, String result) {
			// Every deviation falls back to redirectTo: non-JSON text, an apicode other than
			// "10000", a missing data or version object, or force not equal to 1. Only force 1
			// keeps the user on this screen.
			if (Tools.DEBUG)Log.i(DEBUG_TAG, "AppConfig Result : " + result
					+ " ****************************");

			try {
				if (!SclTools.isJsonString(result)) {
					redirectTo();
					return;
				}

				JSONObject obj = (JSONObject) new JSONTokener(result)
						.nextValue();
				if (obj == null) {
					redirectTo();
					return;
				}

				String code = obj.optString("apicode");
				if (code == null || !code.equals("10000")) {
					redirectTo();
					return;
				}

				JSONObject dataObj = obj.optJSONObject("data");
				if (dataObj == null) {
					redirectTo();
					return;
				}

				JSONObject verObj = dataObj.optJSONObject("version");
				if (verObj == null) {
					redirectTo();
					return;
				}

				// optInt gives 0 when force is absent, which counts as no update.
				int force = verObj.optInt("force");
				if (force == 1) {
					// optString gives an empty string for missing keys, so later steps get empty
					// names or URLs rather than null.
					name = verObj.optString("new_version_name");
					title = verObj.optString("new_version_title");
					log = verObj.optString("new_version_log");
					url = verObj.optString("download_url");

					rlUpdateDownloadRoot.setVisibility(View.VISIBLE);
					tvTitle.setText(title);
					tvContent.setText(Html.fromHtml(log.toString()));

				} else {
					redirectTo();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				redirectTo();
			}
		}

		@Override
		public void onRequestError(SclConnection.RequestTask rt, String error) {
			if (Tools.DEBUG)Log.i(DEBUG_TAG, "AppConfig Error : " + error
					+ " ****************************");

			redirectTo();
		}

	}

	/**
	 * Downloads the update APK into the cache directory.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// params[0] is the URL and params[1] the file name. The method returns "OK" only after
			// the whole body has been copied, and null on empty arguments, a status other than
			// 200, a missing entity or any exception.
			String url = params[0];
			String path = mApplication.getCachePath();
			String name = params[1];

			if (SclTools.isEmpty(url) || SclTools.isEmpty(path)
					|| SclTools.isEmpty(name))
				return null;

			HttpGet get = new HttpGet(url);
			try {
				HttpParams httpParames = new BasicHttpParams();
				// Connect and read timeouts are both 15 seconds.
				HttpConnectionParams.setConnectionTimeout(httpParames,
						15000);
				HttpConnectionParams.setSoTimeout(httpParames,
						15000);
				DefaultHttpClient client = new DefaultHttpClient(httpParames);

				HttpResponse response = client.execute(get);

				int resultCode = response.getStatusLine().getStatusCode();
				if (resultCode == 200) {
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						long cl = entity.getContentLength();

						if (Tools.DEBUG)Log.i(DEBUG_TAG, "Content Length = " + cl);

						InputStream is = null;
						File file = new File(path + "/" + name);

						if (file != null) {

							// Any earlier file is deleted first, so createNewFile succeeds and the
							// download always starts from an empty file.
							if (file.exists())
								file.delete();

							if (file.createNewFile()) {
								FileOutputStream fos = new FileOutputStream(
										file);

								byte[] buff = new byte[1024 * 10];
								try {
									long sum = 0;

									is = entity.getContent();
									while (true) {
										int lenght = is.read(buff, 0,
												buff.length);
										if (lenght <= 0)
											break;

										fos.write(buff, 0, lenght);

										sum += lenght;
										// Percent equals bytes so far divided by content length,
										// times 100; 5 MB of 10 MB gives 50.
										publishProgress((int) (((float) sum)
												/ cl * 100));
									}
									fos.flush();

									return "OK";
								} catch (Exception e) {
									e.printStackTrace();
									return null;
								} finally {
									// Runs after both the return "OK" and the failure path,
									// closing both streams and consuming the entity.
									if (is != null)
										is.close();

									if (fos != null)
										fos.close();

									entity.consumeContent();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception aborts the GET before the method falls through and returns null.
				get.abort();
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();

			// Puts the panel back to its text view and deletes the partial APK so a later attempt
			// starts fresh.
			tvContent.setVisibility(View.VISIBLE);
			pbProgressBar.setVisibility(View.INVISIBLE);
			tvBili.setVisibility(View.INVISIBLE);

			deleteApkFile();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			tvContent.setVisibility(View.VISIBLE);
			pbProgressBar.setVisibility(View.INVISIBLE);
			tvBili.setVisibility(View.INVISIBLE);

			// On success downloadOK becomes true, so the next bLeft click installs rather than
			// downloads; the texts here replace tvContent's message and bLeft's label.
			if ("OK".equals(result)) {
				downloadOK = true;
				tvContent.setText("\u4e0b\u8f7d\u5b8c\u6210\uff0c\u70b9\u51fb\u5b89\u88c5");
				bLeft.setText("\u5b89\u88c5");
				bLeft.setEnabled(true);
			} else {
				downloadOK = false;
				tvContent.setText("\u5347\u7ea7\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");

				// On failure bLeft is enabled again so the user can retry the download.
				bLeft.setEnabled(true);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			tvContent.setVisibility(View.INVISIBLE);
			pbProgressBar.setVisibility(View.VISIBLE);
			tvBili.setVisibility(View.VISIBLE);

			pbProgressBar.setProgress(0);
			tvBili.setText("0%");

			// Disabled while running, so bLeft cannot start a second download until onPostExecute
			// enables it.
			bLeft.setEnabled(false);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);

			if (Tools.DEBUG)Log.i(DEBUG_TAG, "Content Valur = " + values[0]);

			// values[0] is the percent that doInBackground computed and published.
			pbProgressBar.setProgress(values[0]);
			tvBili.setText(values[0] + "%");
		}
	}
}
