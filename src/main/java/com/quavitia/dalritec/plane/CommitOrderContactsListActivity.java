/*
 * Fixes the contacts list base in order mode and plays a closing animation whenever the screen
 * finishes.
 */
package com.quavitia.dalritec.plane;

import com.quavitia.dalritec.huoche.R;

public class CommitOrderContactsListActivity extends BaseContactsListActivity {
    @Override
    protected boolean isCommitOrder() {
        return true;
    }

    @Override
    public void finish() {
        // overridePendingTransition must follow finish so that it applies to this closing
        // transition.
        super.finish();
        overridePendingTransition(R.anim.plane_input_activity_close_enter, R.anim.plane_input_activity_close_exit);
    }
}
