/*
 * Booking panel that inflates a four-button layout and reports each tap as an integer code to a
 * single listener. show() and hide() play animations loaded from resources. The shadow button
 * stays hidden while the panel animates and reappears 50 ms after the show animation ends, posted
 * back through the Handler created in init. hide() leaves the whole view GONE, and show() does not
 * change the view's own visibility, so callers must make it visible again themselves.
 */
package com.quavitia.dalritec.huoche.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quavitia.dalritec.huoche.R;

import java.util.Timer;
import java.util.TimerTask;

public class BookingView extends LinearLayout{
	/**
	 * Codes passed to onItemClickListener.onCLick, one per button.
	 */
	public	static final int TIEYOU=1;
	public	static final int	GANHUOCHE=2;
	public	static final int CANCEL=3;
	public  static final int  SHADOW=4;
	private View mViewBooking;
	private Context mContext;
	private Button mBtnTieYou;
	private Button mBtnGanHuoChe;
	private Button mBtnCancel;
	private Button mBtnShadow;
	private onItemClickListener mOnItemClickListener;
	/**
	 * Created in init on the thread that builds the view, normally the UI thread, so Runnables
	 * posted here from the Timer thread run there.
	 */
	private Handler mHandler;

	public interface onItemClickListener {
		void onCLick(int which);
	}

	public BookingView(Context context) {
		super(context);
		init(context);
	}

	public BookingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The layout is inflated without a parent and added as this LinearLayout's only child. All
	 * four buttons share one listener that dispatches on the view id.
	 */
	private void init(Context context) {
		mContext = context;
		mHandler=new Handler();
		setOrientation(VERTICAL);
		mViewBooking = View.inflate(mContext, R.layout.huoche_booking, null);
		mBtnTieYou = (Button) mViewBooking.findViewById(R.id.button_tieyou);
		mBtnGanHuoChe = (Button)mViewBooking.findViewById(R.id.Button_ganghuoche);
		mBtnCancel = (Button)mViewBooking.findViewById(R.id.button_cancel);
		mBtnTieYou.setOnClickListener(this.onClickListener);
		mBtnGanHuoChe.setOnClickListener(this.onClickListener);
		mBtnCancel.setOnClickListener(this.onClickListener);
		mBtnShadow = (Button)mViewBooking. findViewById(R.id.Button_shadow);
		mBtnShadow.setOnClickListener(this.onClickListener);
		addView(mViewBooking);
	}
	/**
	 * Maps each button id to its code. Taps that arrive before a listener is set are dropped
	 * silently.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View view) {
			switch (view.getId()){
			case R.id.button_tieyou:
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onCLick(TIEYOU);
				}
				break;
			case R.id.Button_ganghuoche:
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onCLick(GANHUOCHE);
				}
				break;
				
			case R.id.button_cancel:
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onCLick(CANCEL);
				}
				break;
			case R.id.Button_shadow:
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onCLick(SHADOW);
				}
				break;
		  default:
			  break;
			}
		}
	};

	public void setOnClickListenerBooking(onItemClickListener onItemClickListner) {
		mOnItemClickListener = onItemClickListner;
	}

	/**
	 * The shadow button is removed before the animation starts so it does not appear while the
	 * panel slides in.
	 */
	public void show() {
		mBtnShadow.setVisibility(View.GONE);
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.huoche_show_booking);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A java.util.Timer runs its task on a background thread, so the visibility change
				// must go through mHandler.post. A new Timer is created on every show call.
				Timer timer = new Timer();
				TimerTask showShadow = new TimerTask() {
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mBtnShadow.setVisibility(View.VISIBLE);
							}
						});
					}
				};
				// The shadow reappears 50 ms after the show animation finishes.
				timer.schedule(showShadow, 50L);
			}
		});
		setAnimation(animation);
		animation.start();
	}

	/**
	 * The shadow disappears as soon as the hide animation starts, and the whole panel becomes GONE
	 * when it ends.
	 */
	public void hide() {
		Animation animation = AnimationUtils.loadAnimation(mContext,
				R.anim.huoche_hide_booking);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				mBtnShadow.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				setVisibility(View.GONE);
			}
		});
		setAnimation(animation);
		animation.start();
	}
}
