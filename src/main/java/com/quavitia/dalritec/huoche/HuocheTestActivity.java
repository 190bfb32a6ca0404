/*
 * Displays the huoche_test_activity layout and writes the fixed text testuser into its title view.
 */
package com.quavitia.dalritec.huoche;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * 测试用界面
 *
 */
public class HuocheTestActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.huoche_test_activity);
		TextView TextViewTitle = (TextView)findViewById(R.id.TextViewTitle_huoche);
		TextViewTitle.setText("testuser");
	}
}
