/*
 * About screen: a title bar with a back button, intro text with an inline link, the app version,
 * and buttons that open related pages. onCreate sets the layout and title. The remaining views are
 * looked up and wired in onContentViewShowed. Tapping the icon counts clicks, and every sixth one
 * shows the channel value stored in the manifest meta-data. Two shared click listeners switch on
 * view id: one opens the more-apps page in HotelWebViewActivity, and the others open pages in an
 * external viewer.
 */
package com.quavitia.hotel;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavitia.core.view.KxTitleView;
import com.quavitia.model.KxUMGestureActivity;
import com.quavitia.dalritec.huoche.R;

public class HotelAboutQuavitiaActivity extends KxUMGestureActivity{
	
	private TextView quavitiaSinaTV;
	private TextView moreAppTV;
	private TextView quavitiaTv;
	private TextView mVersionTV;
    private Button mBLawannounce;
    private Button mBPrivacy;
    private PackageInfo info;
    /**
     * Taps on the icon, reset to 0 in onCreate; the channel toast shows only when it is a multiple
     * of 6.
     */
    private int iconClickCount;

    private KxTitleView titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout and title bar are set up before the base onCreate runs.
        setContentView(R.layout.activity_about_quavitia);
        titleView = (KxTitleView) findViewById(R.id.title_view);
        titleView.setLeftButtonBackgroundResource(R.drawable.btn_hotel_back_menu);
        titleView.setTitle("关于星途");
        titleView.setLeftButtonOnClickListener(titleLeftClickListener);
        super.onCreate(savedInstanceState);
        iconClickCount = 0;
    }

    /**
     * The left title button closes the screen.
     */
    private View.OnClickListener titleLeftClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onContentViewShowed() {
        super.onContentViewShowed();
        quavitiaTv = (TextView) findViewById(R.id.QuavitiaCn);
        // Html.fromHtml renders the formatted intro with its link. LinkMovementMethod below is
        // needed for that link to respond to taps.
        quavitiaTv.setText(Html.fromHtml("&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp" +
                " 星途旅游网（<font color='#ff9000'><a href = 'http://www.xingtu.example'>www.xingtu.example" +
                "</a></font>）是中国领先的在线旅游媒体，是全球最大在线旅游媒体TripAdvisor旗下企业。<br />" +
                "&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp&nbsp 星途无线产品整合国内领先的旅游垂直搜索技术。" +
                "旗下星途旅游宝典，星途机票，星途酒店，星途超级火车票，一起玩旅游等多款专业手机应用，" +
                "帮助用户随时随地查询并购买旅行产品，为手机用户提供全方位的在线旅游服务。"));

        quavitiaTv.setMovementMethod(LinkMovementMethod.getInstance());
        moreAppTV = (TextView) findViewById(R.id.moreApp);
        quavitiaSinaTV = (TextView) findViewById(R.id.quavitiaSina);
	    moreAppTV.setOnClickListener(aboutMoreInforClickListener);
	    quavitiaSinaTV.setOnClickListener(aboutMoreInforClickListener);
	    //法律声明和隐私权声明
	    mBPrivacy = (Button) findViewById(R.id.ButtonPrivacy);
	    mBLawannounce = (Button) findViewById(R.id.ButtonLawannounce);
	    
	    mBPrivacy.setOnClickListener(buttonsClickListener);
	    mBLawannounce.setOnClickListener(buttonsClickListener);

        try{
           // The version label shows the package's versionName. If the package lookup fails, the
           // trace is printed and the label keeps its layout text.
           info = getPackageManager().getPackageInfo(getPackageName(), 0);
               mVersionTV = (TextView) findViewById(R.id.quavitiaBaoDianVersion);
               mVersionTV.setText("版本:" + info.versionName);
        }catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        ImageView iconIV = (ImageView) findViewById(R.id.icon);
        iconIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconClickCount++;
                // Shows the toast on taps 6, 12, 18 and so on.
                if (iconClickCount % 6 == 0) {
                    // 显示渠号码
                    try {
                        // GET_META_DATA is needed for metaData to be filled. A missing bundle
                        // skips the toast, and a missing key shows a toast made from a null
                        // string.
                        ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                        if (null != ai) {
                            Bundle b = ai.metaData;
                            if (null != b) {
                                String channel = b.getString("UMENG_CHANNEL");
                                Toast.makeText(HotelAboutQuavitiaActivity.this, channel, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
	}

    /**
     * The more-apps entry opens the in-app web view with its title and URL as "title" and
     * "load_url" extras. The weibo entry hands its URL to whatever app handles ACTION_VIEW.
     */
    private View.OnClickListener aboutMoreInforClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.moreApp:
                Intent intent = new Intent(HotelAboutQuavitiaActivity.this, HotelWebViewActivity.class);
				intent.putExtra("title", "星途应用");
				intent.putExtra("load_url", "http://m.xingtu.example/spread.html");
				startActivity(intent);
				break;
		    case R.id.quavitiaSina:
		    	Intent intentSina = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.weibo.cn/u/1000000000"));
		    	startActivity(intentSina);
		    	break;
		    }
		}
	};
    /**
     * Privacy and legal buttons both open their pages through ACTION_VIEW.
     */
    private View.OnClickListener buttonsClickListener = new View.OnClickListener() {
	
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.ButtonPrivacy:
				Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://home.xingtu.example/about/category/privacy"));
				startActivity(intent1);
				break;
			case R.id.ButtonLawannounce:
				Intent intent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://home.xingtu.example/about/category/lawannounce"));
	            startActivity(intent2);
				break;
			}
		}
	};

}
