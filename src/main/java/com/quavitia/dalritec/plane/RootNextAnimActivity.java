/*
 * Base for forward screens, giving finish the closing animation that pairs with startNextActivity.
 */
package com.quavitia.dalritec.plane;

import com.quavitia.dalritec.huoche.R;

public abstract class RootNextAnimActivity extends RootActivity {
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.plane_next_activity_close_enter,
				R.anim.plane_next_activity_close_exit);
	}
}
