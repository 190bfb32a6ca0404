/*
 * Plays the same closing animation whenever the contact editor finishes, including back and save.
 */
package com.quavitia.dalritec.plane;

import com.quavitia.dalritec.huoche.R;

public class CommitOrderEditContactsActivity extends BaseEditContactsActivity {
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.plane_input_activity_close_enter, R.anim.plane_input_activity_close_exit);
    }
}
