/*
 * Wraps the inflated city input layout, which holds departure, arrival and swap buttons plus an
 * overlaid CitiesInputAnimationView that draws the city names. Tapping swap exchanges the stored
 * names at once and starts the animation. The animation listener hides the real buttons while it
 * runs; when it ends, it shows them again and forwards the tap to the caller's swap listener.
 * After the first layout pass, the view measures itself and the departure button, snapshots that
 * button into a bitmap and passes the sizes to the animation view.
 */
package com.quavitia.dalritec.plane.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quavitia.dalritec.huoche.R;
import com.quavitia.dalritec.plane.util.Tools;

public class CitiesInputView extends FrameLayout {

	private int width;
	private int buttonWidth;
	private int buttonHeight;

	private Bitmap bgBitmap;

	private String depart;
	private String arrive;

	private Button departButton;
	private Button arriveButton;
	private Button swapButton;

	private OnClickListener swapClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Taps during a running animation are ignored, so the names cannot be swapped twice
			// mid-flight.
			if (isSwapAniming == false) {
				String tmp = depart;
				depart = arrive;
				arrive = tmp;
				// The animation view swaps its own copy of the names halfway through, keeping both
				// copies in step.
				animationView.startAnimation(swapAnimationListener);
			}
		}
	};

	private Animation.AnimationListener swapAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation arg0) {
			isSwapAniming = true;
			departButton.setVisibility(View.INVISIBLE);
			arriveButton.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}

		@Override
		public void onAnimationEnd(Animation arg0) {
			isSwapAniming = false;
			departButton.setVisibility(View.VISIBLE);
			arriveButton.setVisibility(View.VISIBLE);
			// The caller hears of the swap only after the animation, when getDepart and getArrive
			// already return the exchanged names.
			if (onSwapClickListener != null) {
				onSwapClickListener.onClick(swapButton);
			}
		}
	};
	private View.OnClickListener onSwapClickListener;

	private boolean isSwapAniming;

	private CitiesInputAnimationView animationView;

	public CitiesInputView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public CitiesInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CitiesInputView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		depart = "\u5317\u4eac";
		arrive = "\u4e0a\u6d77";

		View view = LayoutInflater.from(context).inflate(R.layout.plane_view_cities_input, null);
		addView(view);
		departButton = (Button) view.findViewById(R.id.depart);
		arriveButton = (Button) view.findViewById(R.id.arrive);
		swapButton = (Button) view.findViewById(R.id.swapcity);
		swapButton.setOnClickListener(swapClickListener);
		animationView = (CitiesInputAnimationView) view.findViewById(R.id.animation);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				width = getWidth();

				// Removed at once, so measurement runs only on the first layout.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);

				// The button's size is read in a second listener on the button itself, after its
				// own layout.
				departButton.getViewTreeObserver().addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {

							@Override
							public void onGlobalLayout() {
								buttonWidth = departButton.getWidth();
								buttonHeight = departButton.getHeight();

								departButton.getViewTreeObserver().removeGlobalOnLayoutListener(
										this);

								// Snapshot of the departure button, used as the moving background
								// during the swap animation.
								bgBitmap = Tools
										.convertViewToBitmap(departButton, buttonWidth, buttonHeight);

								animationView.setWidth(width);
								animationView.setButtonWidth(buttonWidth);
								animationView.setButtonHeight(buttonHeight);
								animationView.setBgBitmap(bgBitmap);
							}
						});
			}
		});
	}

	public void setDepart(String depart) {
		this.depart = depart;
		animationView.setDepart(this.depart);
	}

	public void setArrive(String arrive) {
		this.arrive = arrive;
		animationView.setArrive(this.arrive);
	}

	public String getDepart() {
		return depart;
	}

	public String getArrive() {
		return arrive;
	}

	public void setDepartClickListener(OnClickListener listener) {
		departButton.setOnClickListener(listener);
	}

	public void setArriveClickListener(OnClickListener listener) {
		arriveButton.setOnClickListener(listener);
	}

	public void setOnSwapClickListener(OnClickListener listener) {
		onSwapClickListener = listener;
	}
}
