/*
 * Runs the splash screen of the train app. On creation it wires up the application's client,
 * database and preference helpers, shows a bundled WebP image, and seeds the city and offline
 * database files from assets. It then asks a server for the app configuration. If the version
 * object in the reply has force equal to 1, the hidden update panel appears with the new version's
 * title and log; any other outcome goes through redirectTo, which opens the main activity after
 * two seconds. In the panel, the left button runs DownloadTask to stream the APK into the cache
 * directory and later hands it to the installer. name, url and downloadOK are filled by the config
 * callback and the task, and the buttons read them.
 */
package com.quavitia.dalritec.huoche;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavitia.dalritec.huoche.bean.CheZhanToCity;
import com.quavitia.dalritec.huoche.bean.client.QueryCityUpdateResult;
import com.quavitia.dalritec.huoche.huoche.query.CityLitUpdateQueryParam;
import com.quavitia.dalritec.huoche.model.HuoCheClientModel;
import com.quavitia.dalritec.huoche.model.HuoCheDataBaseModelForOffLine;
import com.quavitia.dalritec.huoche.model.HuoCheDatabaseModel;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;
import com.dalritec.libs.connection.v2.Request;
import com.dalritec.libs.connection.v2.RequestMethod;
import com.dalritec.libs.connection.v2.SclConnection;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class WelcomeActivity extends Activity {

	static {
		// Loads the native webp library once, when the class is initialised, before any instance
		// exists.
		System.loadLibrary("webp");
	}

	/**
	 * Static handle to the most recently created instance. It is assigned at the start of onCreate
	 * and is not cleared anywhere in this class.
	 */
	public static WelcomeActivity ME = null;
	private HuoCheClientModel mClientModel;
	private HuocheTheApplication mApplication;
	private HuoCheDatabaseModel mDatabaseModel;
	private ImageView mIvCenterWelcome;

	private TextView tvTitle;
	private TextView tvContent;
	private ProgressBar pbProgressBar;
	private TextView tvBili;
	private Button bLeft;
	private Button bRight;

	/**
	 * name, title, log and url are set only by the forced-update branch of the config callback.
	 * name builds the file name "huoche_<name>.apk", which download, install and delete all share,
	 * so they agree on one path.
	 */
	private String name;
	private String title;
	private String log;
	private String url;

	private RelativeLayout rlUpdateDownloadRoot;

	private DownloadTask downloadTask;
	/**
	 * Switches the left button between downloading and installing. Only onPostExecute sets it.
	 */
	private boolean downloadOK = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ME = this;

		// 获取程序ApplicationContext对象
		mApplication = (HuocheTheApplication) this.getApplication();
		// 获取程序模型对象
		mClientModel = mApplication.getClientModelHuoChe();
		// 获取数据库model
		mDatabaseModel = mApplication.getDatabaseModelHuoChe();

		// 初始化
		Tools.set(this);
		// The helpers are initialised before the copying steps further down, which read Sp and the
		// application paths.
		mClientModel.setSiteRootUrl(this);
		mClientModel.initByActivity(this);
		Sp.init(mApplication);
		mApplication.createPath(); // 创建程序相关目录

		// 环境变量
		if (CheZhanToCity.city.size() < 1) {
			new CheZhanToCity(this);
		}

		// 界面
		setContentView(R.layout.huoche_welcome_activity);
		mIvCenterWelcome = (ImageView) findViewById(R.id.ImageViewCenterWelcome_huoche2);
		mIvCenterWelcome.setVisibility(View.VISIBLE);
		try {
			// From API 14 the platform decoder handles WebP and reads a fresh stream of the same
			// asset. Below that, the stream opened here goes through the Tools decoder.
			InputStream ins = getAssets().open("hello.webp");
			Bitmap b;
			if (Build.VERSION.SDK_INT >= 14)
				b = BitmapFactory.decodeStream(getAssets().open("hello.webp"));
			else
				b = Tools.readWebPInputStreamToBitmap(ins);
			// A null bitmap falls back to a plain white background. An exception leaves the image
			// view unchanged.
			if (b == null) {
				mIvCenterWelcome.setBackgroundColor(Color.WHITE);
			} else {
				mIvCenterWelcome.setBackgroundDrawable(new BitmapDrawable(b));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		rlUpdateDownloadRoot = (RelativeLayout) findViewById(R.id.RelativeLayoutUpdateDownload);
		// Stays invisible unless the config reply asks for a forced update.
		rlUpdateDownloadRoot.setVisibility(View.INVISIBLE);
		tvTitle = (TextView) findViewById(R.id.TextViewTitle);
		tvContent = (TextView) findViewById(R.id.TextViewContent);
		pbProgressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		tvBili = (TextView) findViewById(R.id.TextViewBili);
		pbProgressBar.setVisibility(View.INVISIBLE);
		tvBili.setVisibility(View.INVISIBLE);
		bLeft = (Button) findViewById(R.id.ButtonLeft);
		bRight = (Button) findViewById(R.id.ButtonRight);

		bLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once a download has finished, the click installs. Otherwise any running task is
				// cancelled first, so only one task writes the APK file at a time.
				if (downloadOK) {
					// 安装
					setupApk();
				} else {
					if (downloadTask != null) {
						downloadTask.cancel(true);
						downloadTask = null;
					}
					downloadTask = new DownloadTask();
					downloadTask.execute(url, "huoche_" + name + ".apk");
				}
			}
		});
		bRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining the update removes any partial APK and cancels the task before the
				// activity closes.
				deleteApkFile();
				if (downloadTask != null) {
					downloadTask.cancel(true);
					downloadTask = null;
				}
				finish();
			}
		});

		if (Tools.UMENG) {
			// 发送崩溃数据
			MobclickAgent.onError(this);
		}

		// The asset copy has to run before checkDb below, which inspects the database.
		writeDataBaseToData(); // 从assets拷贝数据库文件到数据库目录

		writeOffLineToSdcard(); // 写离线数据库到离线缓存目录

		// 检测数据库正常与否
		mApplication.getDatabaseModelHuoChe().checkDb(WelcomeActivity.this);

		// 检查强制升级，之后进入首页
		new SclConnection(5000).appendRequest(new AppConfigRequest(RequestMethod.GET,
				null, mClientModel.getAppConfigUrl(), new Handler()));

		if (Tools.DEBUG) {
			// 获取ip地址
			String ip = Tools.getLocalIpAddress();
			Log.i("test", "ip = " + ip);
		}

		// 调用创建城市列表
		story();

		// 请求城市列表更新
		checkCityListUpdate();

		if (Tools.DEBUG) {
			Log.e("test", "lib 路径" + System.getProperty("java.library.path"));
		}
	}

	/**
	 * Every config outcome except a forced update ends up here.
	 */
	private void redirectTo() {
		goToHomePage();
	}

	private void goToHomePage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Keeps the splash visible for about two seconds after the config reply. An
					// interrupt just ends the wait early.
					Thread.sleep(2000);
				} catch (InterruptedException exception) {
				}
				// startActivity and finish are called from this background thread, not the UI
				// thread.
				startActivity(new Intent(WelcomeActivity.this,
						HuocheMainActivity.class));
				finish();

				if (Tools.UMENG) {
					MobclickAgent.onEvent(WelcomeActivity.this, "HOME-IN");
				}
			}
		}).start();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Tools.UMENG) {
			// Starts the analytics session for this screen; onPause ends it.
			MobclickAgent.onResume(WelcomeActivity.this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (Tools.UMENG) {
			MobclickAgent.onPause(WelcomeActivity.this);
		}
	}

	private void deleteApkFile() {
		// Builds the same path as setupApk and DownloadTask. If name was never set, the name part
		// becomes "null".
		String filepath = mApplication.getCachePath() + File.separator
				+ "huoche_" + name + ".apk";
		File f = new File(filepath);
		// Deletes only a file that exists and resolves inside the cache directory.
		if (f != null && f.exists() && isInCachePath(f)) {
			f.delete();
		}
	}

	/**
	 * Both paths are made canonical, which resolves ".." and links. The base also gets a trailing
	 * separator, so a base of "/c/cache" matches "/c/cache/huoche_2.apk" but not "/c/cache2/x". A
	 * name of "../x" resolves outside the base and gives false. An IOException also gives false.
	 */
	private boolean isInCachePath(File file) {
		try {
			String base = new File(mApplication.getCachePath())
					.getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base
					: base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private void setupApk() {
		Intent i = new Intent();
		// 设置Intent的Flag
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 设置行为
		i.setAction(Intent.ACTION_VIEW);
		// 设置数据与类型
		String filepath = mApplication.getCachePath() + File.separator
				+ "huoche_" + name + ".apk";
		// Hands the downloaded file to the system as a file URI with the package-archive MIME
		// type. The splash then finishes.
		i.setDataAndType(Uri.parse("file://" + filepath),
				"application/vnd.android.package-archive");
		// 执行
		startActivity(i);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Swallows the Back key so the splash and the forced-update panel cannot be dismissed with
		// it. Other keys get the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 从assets拷贝数据库文件到数据库目录 */
	private void writeDataBaseToData() {
		// Removes any copy of the asset database left in the app's files directory before the
		// database directory is prepared.
		File file = new File("/data/data/com.quavitia.dalritec.huoche/files/"
				+ HuoCheDatabaseModel.QUAVITIA_DB_NAME5);
		if (file.exists())
			file.delete();
		// 数据库目录
		File cityDb = new File(HuoCheDatabaseModel.DB_MULU,
				HuoCheDatabaseModel.DB_NAME_NEW);
		File mul = new File(HuoCheDatabaseModel.DB_MULU);
		if (!mul.exists()) {
			mul.mkdirs();
		}
		File[] muls = mul.listFiles();
		// In a new or empty database directory, creates an empty file named 0.txt.
		if (muls.length == 0) {
			try {
				File versionMarker = new File(HuoCheDatabaseModel.DB_MULU, "0.txt");
				versionMarker.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// 数据库文件不存在时从assets拷贝
		if (!cityDb.exists()) {
			try {
				cityDb.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				FileOutputStream outStream = new FileOutputStream(cityDb);
				AssetManager am = getAssets();
				if (am != null) {
					InputStream is = am
							.open(HuoCheDatabaseModel.QUAVITIA_DB_NAME5);
					if (is != null) {
						// Streams the asset in 8 KB chunks.
						byte[] buffer = new byte[1024 * 8];
						int len;
						while ((len = is.read(buffer)) > 0) {
							outStream.write(buffer, 0, len);
						}
						if (Tools.DEBUG) {
							Log.i("test", "copyzhengzsai ");
						}
						outStream.flush();
						outStream.close();
						is.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Deletes a partly written copy so that the next launch tries the copy again.
				cityDb.delete();
			}
		}
		if (Tools.DEBUG) {
			File[] files = this.getFilesDir().listFiles();
			for (int i = 0; i < files.length; i++) {
				Log.i("test", "files = " + files[i].getAbsolutePath());
			}
			Log.i("test", "/data/data/com.quavitia.dalritec.huoche/files");
			for (int j = 0; j < mul.listFiles().length; j++) {
				Log.i("test",
						"db mulu  = " + mul.listFiles()[j].getAbsolutePath());
			}
		}
	}

	/** 写初始化离线数据库到sd卡 */
	private void writeOffLineToSdcard() {
		// 写离线数据库到离线缓存目录
		File offline = new File(mApplication.getOfflinePath());
		// The offline work happens only when the offline directory already exists.
		if (offline.exists()) {
			File[] files = offline.listFiles();
			int index = 0;
			if (Tools.DEBUG) {
				Log.i("test", "files.length = " + files.length);
			}
			// 第一次创建初始化
			if (files.length == 0) {
				Tools.writeOffLineToSd(mApplication,
						mApplication.getOfflinePath(), "quavitia_huoche_offline_v28.db");
				if (Tools.DEBUG)
					Log.i("test", "初始离线数据写到sd卡");
				Sp.putOffLineVersion(0);
			} else {
				if (Tools.DEBUG)
					Log.i("test", "sd卡已经有最新离线数据");
			}
			// Lists the directory again so the scan includes a file just written.
			files = offline.listFiles();
			if (files.length >= 1) {
				if (Tools.DEBUG) {
					Log.i("test", "files.length>=1");
				}
				int[] versions = new int[files.length];
				int max;
				for (int i = 0; i < files.length; i++) {
					// 获取数据库版本
					String[] s = files[i].getAbsolutePath().split("offline_v");
					if (Tools.DEBUG) {
						Log.i("test", "s[0] = " + s[0] + "s[1] = " + s[1]);
					}
					if (s.length == 2) {
						String[] s2 = s[1].split(".db");
						String v = s2[0];
						if (s2.length == 2) {
							versions[i] = 0;
							files[i].delete();
						} else {
							try {
								int vv = Integer.parseInt(v);
								versions[i] = vv;
								// index ends on the last file whose version parsed as a number.
								index = i;
							} catch (Exception e) {
								versions[i] = 0;
								files[i].delete();
							}
						}

						if (Tools.DEBUG) {
							Log.i("test", "v = " + v);
						}
					}
				}
				// The largest version seeds from the first entry, so a directory where every name
				// failed to parse gives 0.
				max = versions[0];
				for (int i = 1; i < versions.length; i++) {
					if (max < versions[i]) {
						max = versions[i];
					}
				}
				// 更新数据库
				if (max < Tools.OFFLINE_VERSION) {
					Tools.writeOffLineToSd(mApplication,
							mApplication.getOfflinePath(),
							"quavitia_huoche_offline_v28.db");
					// 删除老数据库
					File fileOld = new File(
							mApplication.getOfflinePath(),
							HuoCheDataBaseModelForOffLine.QUAVITIA_DB_NAME + max
									+ HuoCheDataBaseModelForOffLine.QUAVITIA_DB_NAME_POST_FIX);
					if (fileOld.exists()) {
						fileOld.delete();
					}
				}
				if (Tools.DEBUG) {
					Log.i("test", "max version = " + max);
				}

				Sp.putOffLineVersion(max);
				// Records the modification time of the file at index as the last offline update
				// time, and sets the flag that marks that time for showing. A file that was
				// deleted in the scan is skipped.
				if (index < files.length && files[index].exists()) {
					Sp.putLastOffLineUpdateTime(files[index].lastModified());
					if (Tools.DEBUG) {
						Log.i("test",
								"lastupdatetime = "
										+ files[index].lastModified());
					}
					Sp.putLastOffLineUpdateTimeIsShow(true);
				}
			}
		}

		// Debug only: logs the whole tree under the app's quavitia data directory.
		if (Tools.DEBUG) {
			File file = new File(
					"/data/data/com.quavitia.dalritec.huoche/files/quavitia");
			if (file.exists()) {
				File[] files = file.listFiles();
				for (int i = 0; i < file.listFiles().length; i++) {
					File f = file.listFiles()[i];
					Log.i("test", "data/quavitia pathname = " + f.getAbsolutePath());
					logFilesRecursively(f);
				}
			}
		}
	}

	/**
	 * Logs each child of the given directory and descends into subdirectories depth-first.
	 */
	private void logFilesRecursively(File file) {
		if (file.exists()) {
			File[] files = file.listFiles();
			for (int i = 0; i < file.listFiles().length; i++) {
				File f = file.listFiles()[i];
				Log.i("test", "data/quavitia pathname = " + f.getAbsolutePath());
				if (f.exists() && f.isDirectory()) {
					logFilesRecursively(f);
				}
			}
		}
	}

	/** 请求城市列表更新数据接口 */
	private void checkCityListUpdate() {
		CityLitUpdateQueryParam params = new CityLitUpdateQueryParam(this);
		// Sends the current city database version with type "sqlite". The activity is placed in a
		// static field of QueryCityUpdateResult, where the result handling can reach it.
		params.v = "" + Tools.getCityDBVersion();
		params.type = "sqlite";
		QueryCityUpdateResult.activity = this;
		mApplication.getQueryModelHuoChe().queryCityListUpdate(params);
	}

	/** 写城市列表到数据库 */
	private void story() {
		// Builds the city list on a background thread so onCreate is not held up by database
		// writes.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Tools.storyCityList(mDatabaseModel);
			}
		}).start();
	}

	/**
	 * 通过pm命令安装apk<br>
	 * 
	 * @param apkAbsolutePath
	 * @return pm命令的错误输出和标准输出
	 */
	public String install(String apkAbsolutePath) {
		String result = "";
		// "-r" makes pm replace an installed package. All of stderr is read first, then stdout,
		// and the two are joined by the literal characters "/n". On an exception the result stays
		// "".
		String[] args = { "pm", "install", "-r", apkAbsolutePath };
		ProcessBuilder processBuilder = new ProcessBuilder(args);
		Process process = null;
		InputStream errIs = null;
		InputStream inIs = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			process = processBuilder.start();
			errIs = process.getErrorStream();
			int read = -1;
			while ((read = errIs.read()) != -1) {
				baos.write(read);
			}
			baos.write("/n".getBytes());
			inIs = process.getInputStream();
			while ((read = inIs.read()) != -1) {
				baos.write(read);
			}
			byte[] data = baos.toByteArray();
			result = new String(data);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (errIs != null) {
					errIs.close();
				}
				if (inIs != null) {
					inIs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}

	/**
	 * Handles the config reply sent from onCreate, using the Handler created there.
	 */
	private class AppConfigRequest extends Request {

		public AppConfigRequest(RequestMethod method, String gets, String posts,
				Handler asyncTaskHandler) {
			super(method, gets, posts, asyncTaskHandler);
		}

		@Override
		public void onRequestStarted(SclConnection.RequestTask rt) {
			if (Tools.DEBUG) {
				Log.i("WelcomeActivity",
						"AppConfig Start ****************************");
			}
		}

		@Override
		public void onRequestSccessful(SclConnection.RequestTask rt, String result) {
			if (Tools.DEBUG) {
				Log.i("WelcomeActivity", "AppConfig Result : " + result
						+ " ****************************");
			}

			// Walks apicode, then data, then version. For
			// {"apicode":"10000","data":{"version":{"force":1,...}}} the panel is filled and
			// shown, and the activity stays on this screen. optString also turns a numeric apicode
			// 10000 into "10000". A missing level, a non-JSON body or a force of 0 (optInt's
			// default) leads to the home page.
			try {
				if (Tools.isJsonString(result)) {
					JSONTokener json = new JSONTokener(result);
					JSONObject obj = (JSONObject) json.nextValue();
					if (obj != null) {
						String code = obj.optString("apicode");
						if (code != null && code.equals("10000")) {
							JSONObject dataObj = obj.optJSONObject("data");
							if (dataObj != null) {
								JSONObject verObj = dataObj
										.optJSONObject("version");
								if (verObj != null) {
									int innercode = verObj.optInt("force");
									if (innercode == 1) {
										name = verObj
												.optString("new_version_name");
										title = verObj
												.optString("new_version_title");
										log = verObj
												.optString("new_version_log");
										url = verObj.optString("download_url");
										rlUpdateDownloadRoot
												.setVisibility(View.VISIBLE);
										tvTitle.setText(title);
										tvContent.setText(log);
									} else {
										redirectTo();
									}
								} else {
									redirectTo();
								}
							} else {
								redirectTo();
							}
						} else {
							redirectTo();
						}
					} else {
						redirectTo();
					}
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
			if (Tools.DEBUG) {
				Log.i("WelcomeActivity", "AppConfig Error : " + error
						+ " ****************************");
			}
			redirectTo();
		}
	}

	/**
	 * Takes the url and file name as parameters and yields "OK" on success and null on any
	 * failure. The UI callbacks run on the main thread.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tvContent.setVisibility(View.INVISIBLE);
			pbProgressBar.setVisibility(View.VISIBLE);
			tvBili.setVisibility(View.VISIBLE);
			pbProgressBar.setProgress(0);
			tvBili.setText("0%");
			// Disables the left button while downloading, so a click cannot start a second task.
			bLeft.setEnabled(false);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			if (Tools.DEBUG) {
				Log.i("WelcomeActivity", "Content Valur = " + values[0]);
			}
			pbProgressBar.setProgress(values[0]);
			tvBili.setText(values[0] + "%");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			tvContent.setVisibility(View.VISIBLE);
			pbProgressBar.setVisibility(View.INVISIBLE);
			tvBili.setVisibility(View.INVISIBLE);
			// Only "OK" turns the left button into an install button. Any other result keeps it as
			// a retry.
			if ("OK".equals(result)) {
				downloadOK = true;
				tvContent.setText("下载完成，点击安装");
				bLeft.setText("安装");
				bLeft.setEnabled(true);
			} else {
				downloadOK = false;
				tvContent.setText("升级失败，请重试");
				bLeft.setEnabled(true);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			tvContent.setVisibility(View.VISIBLE);
			pbProgressBar.setVisibility(View.INVISIBLE);
			tvBili.setVisibility(View.INVISIBLE);
			// Cancelling removes the partly downloaded APK.
			deleteApkFile();
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];
			String path = mApplication.getCachePath();
			String name = params[1];

			// Empty input, or a name that resolves outside the cache directory, returns null,
			// which is shown as a failure.
			if (Tools.isEmpty(url) || Tools.isEmpty(path)
					|| Tools.isEmpty(name)) {
				return null;
			}
			if (!isInCachePath(new File(path + "/" + name))) {
				return null;
			}

			HttpGet httpGet = new HttpGet(url);
			HttpResponse httpResponse = null;
			try {
				HttpParams httpParames = new BasicHttpParams();
				// Uses a 15 second timeout for connecting and for socket reads.
				HttpConnectionParams.setConnectionTimeout(httpParames, 15000);
				HttpConnectionParams.setSoTimeout(httpParames, 15000);
				HttpClient httpClient = new DefaultHttpClient(httpParames);

				httpResponse = httpClient.execute(httpGet);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				// Only a 200 response writes a file. Any other status falls through to null.
				if (statusCode == HttpStatus.SC_OK) {
					HttpEntity entity = httpResponse.getEntity();
					if (entity != null) {
						long cl = entity.getContentLength(); // 获取大小

						if (Tools.DEBUG) {
							Log.i("WelcomeActivity", "Content Length = " + cl);
						}

						// 写文件
						InputStream is = null;
						FileOutputStream fos = null;
						File file = new File(path + "/" + name);

						if (file != null) {
							if (file.exists()) {
								file.delete();
							}
							if (file.createNewFile()) {
								fos = new FileOutputStream(file);

								int lenght = 0;
								// Read Content By Buffer
								byte buff[] = new byte[1024 * 10];
								try {
									long sum = 0;
									is = entity.getContent();
									while ((lenght = is.read(buff)) > 0) {
										fos.write(buff, 0, lenght);
										sum += lenght;
										// Percent of the reported length, for example 5 MB read of
										// 20 MB gives 25. getContentLength returns -1 when the
										// length is unknown, which makes the value negative.
										int cle = (int) (((float) sum / (float) cl) * 100);
										this.publishProgress(cle);
									}
									fos.flush();
									// The finally block below closes the streams and consumes the
									// entity before "OK" reaches onPostExecute.
									return "OK";
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (is != null) {
										is.close();
									}
									if (fos != null) {
										fos.close();
									}
									entity.consumeContent();
								}
							}
						}
					}
				}
			} catch (Exception e) {
				// Any exception aborts the request and ends in a null result. A file left behind
				// is removed only by cancelling or by the right button.
				httpGet.abort();
				e.printStackTrace();
			}

			return null;
		}
	}
}
