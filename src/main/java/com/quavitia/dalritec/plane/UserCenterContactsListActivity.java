/*
 * Contacts list for the user centre: isCommitOrder returns false, the user log flag is "V", and
 * finishing plays the close animation pair.
 */
package com.quavitia.dalritec.plane;

import com.quavitia.dalritec.huoche.R;

public class UserCenterContactsListActivity extends BaseContactsListActivity {
    @Override
    protected boolean isCommitOrder(){
        return false;
    }

    @Override
    protected String getUserLogFlag() {
        return "V";
    }

    @Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.plane_next_activity_close_enter, R.anim.plane_next_activity_close_exit);
	}
}
