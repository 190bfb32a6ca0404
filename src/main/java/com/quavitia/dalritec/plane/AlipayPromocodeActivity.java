/*
 * Lets the user enter a promo code before paying for an order that the parent activity builds.
 * Every edit runs the native checkPromocode and, when it passes, stores the upper-cased code on
 * the inherited order. The pay button checks the code again and only then starts the parent's
 * validity check. A promotional image URL is read from remote config, queued with
 * SclDownloadImageHelper, and shown when a download-finished broadcast carrying this screen's flag
 * arrives. The receiver lives from onCreate to onDestroy.
 */
package com.quavitia.dalritec.plane;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.model.SclDownloadImageHelper;
import com.quavitia.dalritec.plane.util.Tools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;

public class AlipayPromocodeActivity extends CommitOrderDetailActivity {

	public static final String PROMOCODE = "promocode";
	/**
	 * Tags this screen's download so the receiver can ignore finish broadcasts meant for other
	 * images.
	 */
	private static final String ICON_DOWNLOAD_FLAG = "AlipayPromocodeImage.Flag";
	private static final String promocodeImagePath = Tools.getIconsPath();
	/**
	 * File name under the icons path; the receiver decodes the same path + "/" + name that the
	 * download was given.
	 */
	private static String promocodeName = "promocode";
	private RelativeLayout footer;
	private EditText promocode;
	private DisplayMetrics dm = new DisplayMetrics();
	private ImageView promocodeImageView;
	private int imageViewWidth = 0;
	private String promocodeImageUrl;
	private SclDownloadImageHelper downloadImageHelper;
	private DownloadImageReceiver downloadImageReceiver;

	static {
		System.loadLibrary("promocode");
	}

	public native boolean checkPromocode(String promocode);

	@Override
	protected String getUserLogFlag() {
		return "H";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Target image width in pixels is the screen width minus 10dp minus 26px. For example,
		// 1080px wide with dp2px returning 30 gives 1080 - 30 - 26 = 1024.
		imageViewWidth = dm.widthPixels - Tools.dp2px(this, 10.0F) - 26;
		downloadImageHelper = new SclDownloadImageHelper(this);
		downloadImageReceiver = new DownloadImageReceiver();
		IntentFilter filter = new IntentFilter(
				"com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH");
		// Registered before the download is queued below, so the finish broadcast cannot arrive
		// unheard; onDestroy unregisters it.
		registerReceiver(downloadImageReceiver, filter);
		MobclickAgent.updateOnlineConfig(this);

		setContentView(R.layout.plane_alipay_promocode_activity);
		((Button) findViewById(R.id.back))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		footer = (RelativeLayout) findViewById(R.id.footer);
		((TextView) findViewById(R.id.input_promocode_tip))
				.setText(Html
						.fromHtml("输入你获取到的优惠码，并确认正确后点击立即支付立减<font color=\"#ff7800\">￥15</font>，即可享受直降活动。"));
		promocodeImageView = (ImageView) findViewById(R.id.promocode_info);

		promocode = (EditText) findViewById(R.id.input_promocode);
		promocode.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());
		promocode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// A failing code sets the order's code to an empty string, so an earlier valid
				// entry never survives an edit. A passing code is stored trimmed and upper-cased.
				boolean pass = checkPromocode(s.toString().trim());
				order.setPromocode(pass ? s.toString().trim().toUpperCase()
						: "");
			}
		});
		payOrder = (Button) findViewById(R.id.pay_order);
		payOrder.setOnClickListener(soPayClickListener);
		// Refreshes the inherited price views once the layout exists.
		updateOrderPriceViews();

		try {
			String result = MobclickAgent.getConfigParams(this,
					"alipay_p2p_down_activity");
			JSONArray array = new JSONArray(result);
			// The config value must be a JSON array with at least four entries. Entry 3 is the
			// image URL, and it is queued only if it starts with http. An empty or non-array value
			// throws JSONException, and no image is fetched.
			if (array != null && array.length() >= 4) {
				promocodeImageUrl = array.optString(3);
				if (!Tools.isEmpty(promocodeImageUrl)
						&& promocodeImageUrl.startsWith("http")) {
					SclDownloadImageHelper.Image di = new SclDownloadImageHelper.Image();
					di.mCheckFileExists = false;
					di.mFlag = ICON_DOWNLOAD_FLAG;
					di.mName = promocodeName;
					di.mPath = promocodeImagePath;
					di.mUrl = promocodeImageUrl;
					downloadImageHelper.appendImage(di);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		unregisterReceiver(downloadImageReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity at once and consumes the key, so the parent's key handling
		// never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	protected View.OnClickListener soPayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks the current text again rather than relying on the order field. Only a passing
			// code sets payWay to 1, resets checkDataValidTime and runs the inherited
			// checkDataValid. A failing code shows an alert whose button asks the keyboard to
			// reopen on the input.
			boolean pass = checkPromocode(promocode.getText().toString().trim());
			if (pass) {
				payWay = 1;
				checkDataValidTime = 0;
				checkDataValid();
			} else {
				AlertDialog dlg = new AlertDialog.Builder(
						AlipayPromocodeActivity.this).create();
				dlg.setMessage("请输入正确的优惠码");
				dlg.setButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.showSoftInput(promocode,
									InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});
				dlg.show();
			}
		}
	};

	/**
	 * Handles finish broadcasts for this screen's flag by decoding the saved file and sizing the
	 * view to keep the image's aspect ratio at imageViewWidth.
	 */
	private class DownloadImageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String flag = intent.getStringExtra("image_flag");
			if ("com.quavitia.dalritec.BROADCAST_IMAGE_DOWNLOADED_FINISH"
					.equals(action)) {
				if (ICON_DOWNLOAD_FLAG.equals(flag)) {
					Bitmap b = BitmapFactory.decodeFile(promocodeImagePath
							+ "/" + promocodeName);
					// A missing or unreadable file leaves the view untouched.
					if (b != null) {
						RelativeLayout.LayoutParams imageLp = (RelativeLayout.LayoutParams) promocodeImageView
								.getLayoutParams();
						// Float division keeps the ratio. A width of 1024 with a 512x256 bitmap
						// gives 1024 / 512 * 256 = 512 px tall. Only the height is set; the width
						// comes from the layout.
						imageLp.height = (int) ((float) imageViewWidth
								/ b.getWidth() * b.getHeight());
						promocodeImageView.setLayoutParams(imageLp);
						promocodeImageView.setImageBitmap(b);
					}
				}
			}
		}

	}
}
