package com.quavitia.app.services.apkpackage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import com.quavitia.dalritec.plane.RootActivity;
import com.quavitia.dalritec.plane.util.Tools;

public class ForceUpdateTipActivity extends RootActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final String appName = getIntent().getStringExtra("appName");
		String newVersionName = getIntent().getStringExtra("newVersionName");
		final String newVersionTitle = getIntent().getStringExtra("newVersionTitle");
		String newVersionLog = getIntent().getStringExtra("newVersionLog");
		final String downloadUrl = getIntent().getStringExtra("downloadUrl");
		
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		// Back presses and outside touches can't dismiss it, so the user must pick one of the two
		// buttons, and both exit.
		dlg.setCancelable(false);
		dlg.setTitle(newVersionTitle);
		// Name and log are joined with an HTML line break and parsed as HTML, so markup in the log
		// is rendered; a missing extra shows as the text null.
		dlg.setMessage(Html.fromHtml(newVersionName + "<br />" + newVersionLog));
		dlg.setButton("升级", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 下载最新安装包
				if (Tools.isXiaomiOS()) { // 小米手机 使用隐式启动下载
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
					ForceUpdateTipActivity.this.startActivity(intent);
				} else {
					String urlString = "kxplane://download?apk_url=" + downloadUrl;
					Intent intent = new Intent("com.dalritec.services.download.Service", Uri.parse(urlString));
					ForceUpdateTipActivity.this.startService(intent);
				}

				// 发送强制升级广播
				Intent bi = new Intent(ForceUpdateReceiver.NEED_FORCE_UPDATE_BROADCAST);
				bi.putExtra("APPNAME", appName);
				ForceUpdateTipActivity.this.sendBroadcast(bi);
				
				// 结束程序
				ForceUpdateTipActivity.this.finish();
				// Ends the whole process right after finish(), so every other activity of the app
				// closes too, not only this one.
				System.exit(0);
			}
		});
		dlg.setButton2("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 发送强制升级广播
				Intent bi = new Intent(ForceUpdateReceiver.NEED_FORCE_UPDATE_BROADCAST);
				bi.putExtra("APPNAME", appName);
				ForceUpdateTipActivity.this.sendBroadcast(bi);
				
				// 结束程序
				ForceUpdateTipActivity.this.finish();
				System.exit(0);
			}
		});
		dlg.show();
	}

	@Override
	protected void onQueryStart(String queryAction) {}

	@Override
	protected void onQueryError(String queryAction) {}

	@Override
	protected void onQueryEnd(String queryAction, String result) {}

}
