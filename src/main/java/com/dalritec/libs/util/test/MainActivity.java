/*
 * Test activity that wires a two-step key exchange and a button that builds a postal-code
 * database. onCreate creates the Handler and the shared SclRsadesUtil, then sets the layout. The
 * exchange runs as a chain: GetSKConnection fetches a JSON reply and wraps it in GetSKResult.
 * mGetSKListener takes the server key from that result and stores it in mSclRsadesUtil. It then
 * builds the post body from the same helper and sends it with PostKConnection, whose results go to
 * mPostKListener. Both listeners depend on onCreate having already set these fields.
 */
package com.dalritec.libs.util.test;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.quavitia.dalritec.huoche.R;
import com.dalritec.libs.connection.SclBaseConnection;
import com.dalritec.libs.connection.SclBaseConnectionParams;
import com.dalritec.libs.connection.SclBaseConnectionResult;
import com.dalritec.libs.connection.SclConnectionListener;
import com.dalritec.libs.image.SclUploadImageModel;
import com.dalritec.libs.util.SclHttpUtil;
import com.dalritec.libs.util.SclRsadesUtil;
import com.dalritec.libs.util.SclTools;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends Activity {

	/**
	 * Shared between onCreate and mGetSKListener; it must be set before any key reply arrives,
	 * because the listener uses it without a null check.
	 */
	private SclRsadesUtil mSclRsadesUtil;
	/**
	 * Created in onCreate, so it belongs to the main thread's looper; it is passed on only to the
	 * post request's params.
	 */
	private Handler mHandler;
	
	/**
	 * Supplies only the fixed request URI for fetching the server key; everything else is
	 * inherited.
	 */
	public class GetSKParams extends SclBaseConnectionParams {
		@Override
		public String getFullUri() {
			return "http://10.30.1.28/auth/server.php?task=getAuthKey";
		}
	}
	
	/**
	 * Carries the body text, which PostKConnection reads back after casting its params to this
	 * type.
	 */
	public class PostKParams extends SclBaseConnectionParams {
		private String mContent;
		@Override
		public String getFullUri() {
			return "http://10.30.1.28/auth/server.php?task=pushClientKey";
		}
		public String getContent() {
			return mContent;
		}
		public void setContent(String content) {
			mContent = content;
		}
	}
	
	/**
	 * The base constructor parses the reply; "authKey" is then read from the root object, and
	 * optString gives "" when the key is absent, so mPublicKey stays null only when there is no
	 * root object.
	 */
	public class GetSKResult extends SclBaseConnectionResult {
		private String mPublicKey;
		public GetSKResult(String json) {
			super(json);
			if (mJsonRootObject != null) {
				mPublicKey = mJsonRootObject.optString("authKey");
			}
		}
		public String getPublicKey() {
			return mPublicKey;
		}
	}
	
	public class PostKResult extends SclBaseConnectionResult {
		public PostKResult(String json) {
			super(json);
		}
	}
	
	public class GetSKConnection extends SclBaseConnection {
		@Override
		protected SclBaseConnectionResult operator(
				SclBaseConnectionParams params) {
			// Plain GET using the inherited httpParames; protocol or I/O failures are logged and
			// give a null result, which mGetSKListener treats as no key.
			HttpGet get = new HttpGet(params.getFullUri());
			try {
				HttpResponse httpResponse = new DefaultHttpClient(httpParames).execute(get);
				String res = SclHttpUtil.httpEntityToString(httpResponse.getEntity());
				Log.i("GetServerKey Result", res);
				return new GetSKResult(res);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	public class PostKConnection extends SclBaseConnection {
		@Override
		protected SclBaseConnectionResult operator(
				SclBaseConnectionParams params) {
			try {
				// The cast assumes PostKConnection is only given PostKParams; any other type
				// throws here and falls into the catch below, giving null.
				PostKParams pkParams = (PostKParams) params;
				String content = pkParams.getContent();
				Log.i("Post Content", content);
				String res = SclUploadImageModel.uploadBitmapToHttpServer(
						params.getFullUri(), content, null, 15000);
				Log.i("Post Result", res);
				return new PostKResult(res);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
	
	private SclConnectionListener mGetSKListener = new SclConnectionListener() {
		@Override
		public void onQueryStart() {
		}
		
		@Override
		public void onQueryError(String error) {
		}
		
		@Override
		public void onQueryEnd(SclBaseConnectionResult result) {
			// A null result means the GET failed; the cast holds because this listener is only
			// meant for GetSKConnection replies.
			if (result!=null) {
				GetSKResult res = (GetSKResult) result;
				String spk = res.getPublicKey();
				if (!SclTools.isEmpty(spk)) {
					// The server key is stored before the post body is built, because both use the
					// same helper instance.
					mSclRsadesUtil.setServerPublicKeyString(spk);
					
					// The second request reuses mHandler and chains to mPostKListener, so the
					// exchange runs one step after another without blocking here.
					PostKParams params = new PostKParams();
					params.setContent(mSclRsadesUtil.encryptDeviceidPublicKeyUseSendtoServer());
					params.setHandler(mHandler);
					params.setConnectionListener(mPostKListener);				
					PostKConnection conn = new PostKConnection();
					conn.connect(params);
				}
			}
		}
		
		@Override
		public void onQueryCanceled() {
		}
	};
	
	/**
	 * Every callback is empty, so the outcome of the post is not acted on.
	 */
	private SclConnectionListener mPostKListener = new SclConnectionListener() {
		@Override
		public void onQueryStart() {
		}
		
		@Override
		public void onQueryError(String error) {
		}
		
		@Override
		public void onQueryEnd(SclBaseConnectionResult result) {
		}
		
		@Override
		public void onQueryCanceled() {
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		mSclRsadesUtil = SclRsadesUtil.defaultInstance(this);
		
		setContentView(R.layout.hotel_about_quavitia_activity);
		mSclRsadesUtil.dt("Q3LrA7pA4XWtYaCFPf8+/yzU3rvcoCKApyidvKuQcfCSo4lNPnRnShQsmTPGjU+bZDTAs3zbFYQ8pP0BYaW1zjwiXDZxHy0f+xn3XL75x2eaMqdlugiiCCuslDJ/PqJ60HpDBc8CZQzZ5iv76HheT0TG2nxf0w+L+c4N4WCu3qg=");
		
		Button btn = (Button) findViewById(R.dimen.activity_horizontal_margin);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All the work runs in the constructor on the UI thread. Each click reads the
				// asset again and inserts every row once more.
				new SclMakeDatabaseUtil(MainActivity.this);
			}});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.color.huoche_main_color, menu);
		return true;
	}

}
