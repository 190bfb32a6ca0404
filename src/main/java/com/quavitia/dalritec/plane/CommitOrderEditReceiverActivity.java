/*
 * Receiver editor for order commit that plays the input-close slide animation whenever the
 * activity finishes.
 */
package com.quavitia.dalritec.plane;

import com.quavitia.dalritec.huoche.R;

public class CommitOrderEditReceiverActivity extends BaseEditReceiverActivity {

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.plane_input_activity_close_enter, R.anim.plane_input_activity_close_exit);
	}
	

}
