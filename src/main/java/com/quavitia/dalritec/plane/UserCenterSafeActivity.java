/*
 * User-center safety screen that keeps BaseSafeActivity's behavior and plays the close animation
 * when finishing.
 */
package com.quavitia.dalritec.plane;

import com.quavitia.dalritec.huoche.R;

public class UserCenterSafeActivity extends BaseSafeActivity {
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.plane_next_activity_close_enter, R.anim.plane_next_activity_close_exit);
	}
}
