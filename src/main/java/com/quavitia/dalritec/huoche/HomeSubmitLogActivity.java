package com.quavitia.dalritec.huoche;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.KeyEvent;

import com.quavitia.dalritec.huoche.bean.TongJiMessage;
import com.quavitia.dalritec.huoche.model.HuoCheClientModel;
import com.quavitia.dalritec.huoche.util.Sp;
import com.quavitia.dalritec.huoche.util.Tools;

import java.util.List;

/**
 * Sends stored log messages each time this activity stops.
 */
public class HomeSubmitLogActivity extends ActivityGroup {
	private static final Object SENDING = new Object();
	private HuoCheClientModel mClientModel;
	private HuocheTheApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (HuocheTheApplication) getApplication();
		mClientModel = application.getClientModelHuoChe();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Reading, posting and clearing run on one thread at a time (the network is not used on the
		// main thread), so pages that stop together send each record once. Duplicates are removed
		// before the post; only the records sent leave the store, and only when submitLog succeeds.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (SENDING) {
					List<TongJiMessage> messages = Sp.getLogMessages();
					if (null != messages && messages.size() > 0
							&& mClientModel.submitLog(Tools.removeDuplicate(messages))) {
						List<TongJiMessage> now = Sp.getLogMessages();
						now.subList(0, Math.min(messages.size(), now.size())).clear();
						Sp.putLogMessage(now);
					}
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

}
