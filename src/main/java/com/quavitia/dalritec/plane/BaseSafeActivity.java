/*
 * Shows a static information screen with a back button and several public handlers that take a
 * View, the signature Android requires for layout onClick methods. Each handler opens a screen
 * through RootActivity's startNextActivity. It opens another activity, a WebViewActivity given a
 * title and a page under the keys title and load_url, or the dialer. The query hooks do nothing.
 */
package com.quavitia.dalritec.plane;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quavitia.dalritec.huoche.R;

public abstract class BaseSafeActivity extends RootActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.plane_safe_activity);

        ((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void toQuavitiaSafe(View view) {
        Intent intent = new Intent(this, SafeQuavitiaActivity.class);
        startNextActivity(intent);
    }

    public void to315Beian(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "工商局经营性网站备案");
        intent.putExtra("load_url", "http://www.hd315.gov.cn/beian/view.asp?bianhao=010202006082400005");
        startNextActivity(intent);
    }

    public void toInternetBeian(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "中国互联网协会信用证书");
        intent.putExtra("load_url", "http://www.itrust.org.cn/yz/pjwx.asp?wm=1278686048");
        startNextActivity(intent);
    }

    /**
     * ACTION_VIEW on a tel: URI opens the dialer with the number filled in and does not place the
     * call, so no call permission is needed.
     */
    public void callCustomer(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:010-55550100"));
        startNextActivity(intent);
    }

    public void toAddress(View view) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "示例公司详细地址");
        intent.putExtra("load_url", "http://map.baidu.com/?shareurl=1&poiShareUid=a039b6b08d62e0305e0d02f4");
        startNextActivity(intent);
    }

    @Override
    protected void onQueryStart(String queryAction) {

    }

    @Override
    protected void onQueryError(String queryAction) {

    }

    @Override
    protected void onQueryEnd(String queryAction, String result) {

    }
}
