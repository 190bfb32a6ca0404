/*
 * User-center passenger list that reuses BasePassengerListActivity, answers false to
 * isCommitOrder, and plays the close animation when finishing.
 */
package com.quavitia.dalritec.plane;

import com.quavitia.dalritec.huoche.R;

public class UserCenterPassengerListActivity extends BasePassengerListActivity {
	@Override
	protected String getUserLogFlag() {
		return "S";
	}
	@Override
	protected boolean isCommitOrder() {
		return false;
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.plane_next_activity_close_enter, R.anim.plane_next_activity_close_exit);
	}
}
