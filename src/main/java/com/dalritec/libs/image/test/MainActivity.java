/*
 * Displays the hotel_about_quavitia_activity layout when created and inflates a resource into the
 * options menu, returning true so the menu is shown.
 */
package com.dalritec.libs.image.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

import com.quavitia.dalritec.huoche.R;

public class MainActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_about_quavitia_activity);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.color.huoche_main_color, menu);
		return true;
	}
}
