/*
 * Adds nothing to CitiesTouchSelectView; both constructors pass straight through, so layouts can
 * name the view under the train package.
 */
package com.quavitia.huoche.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quavitia.dalritec.plane.view.CitiesTouchSelectView;

/** The city picker's letter strip: the plane part's CitiesTouchSelectView under the train's name. */
public class HuocheCitiesTouchSelectView extends CitiesTouchSelectView {
	public HuocheCitiesTouchSelectView(Context context) {
		super(context);
	}

	public HuocheCitiesTouchSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
