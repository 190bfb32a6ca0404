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
		List<TongJiMessage> messages = Sp.getLogMessages();
		// Duplicates are removed first. The store is emptied only when submitLog succeeds, so
		// failed messages stay saved for the next stop.
		if (null != messages && messages.size() > 0) {
			final List<TongJiMessage> toSend = Tools.removeDuplicate(messages);
			// The post goes out on its own thread: the network is not used on the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean result = mClientModel.submitLog(toSend);
					if (result) {
						toSend.clear();
						Sp.putLogMessage(toSend);
					}
				}
			}).start();
		}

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
