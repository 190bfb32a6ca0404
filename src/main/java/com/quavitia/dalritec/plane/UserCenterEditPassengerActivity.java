/*
 * Passenger editor for the user centre: isCommitOrder returns false, and finishing plays the close
 * animation pair.
 */
package com.quavitia.dalritec.plane;

import com.quavitia.dalritec.huoche.R;

public class UserCenterEditPassengerActivity extends BaseEditPassengerActivity {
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
