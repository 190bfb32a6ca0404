/*
 * Activity base that, after the superclass finish, always plays the close-enter and close-exit
 * animations in place of the default transition.
 */
package com.quavitia.dalritec.plane;

import com.quavitia.dalritec.huoche.R;

public class MainSafeActivity extends BaseSafeActivity {

	@Override
	public void finish() {
		super.finish();

		// 结束时使用关闭动画
		overridePendingTransition(R.anim.plane_input_activity_close_enter, 
		        R.anim.plane_input_activity_close_exit);
	}
	
}
