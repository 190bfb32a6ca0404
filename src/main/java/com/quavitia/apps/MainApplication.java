package com.quavitia.apps;

import com.baidu.mapapi.BMapManager;
import com.meituan.android.common.analyse.MtAnalyzer;
import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.time.SntpClock;
import com.quavitia.base.BaseConfig;
import com.quavitia.base.analyse.KxAnalyzerFactory;
import com.quavitia.dalritec.huoche.HuocheTheApplication;
import com.quavitia.model.ForceUpdateActModel;

import roboguice.RoboGuice;

/**
 * The app's one Application object: the train application (and through it the hotel
 * TheApplication and the core's KxApplication), with what the com.quavitia screens and services
 * ask of it.
 */
public class MainApplication extends HuocheTheApplication {
	/** The push registration id (Xiaomi push) that QuavitiaPushService registers with the push server. */
	public static String REGID = "";

	private ForceUpdateActModel forceUpdateActModel;

	/** Also sets up what the RoboGuice screens (base.BaseActivity) report to: Statistics, the clock, BaseConfig and MtAnalyzer. */
	@Override
	public void onCreate() {
		super.onCreate();
		Statistics.init(this);
		SntpClock.syncTime(this);
		BaseConfig.init(this);
		MtAnalyzer.init(this, RoboGuice.getOrCreateBaseApplicationInjector(this).getInstance(KxAnalyzerFactory.class));
	}

	/** Asks the server for a newer version; a forced one opens the update screen. */
	public void checkForceUpdate() {
		if (forceUpdateActModel == null)
			forceUpdateActModel = new ForceUpdateActModel(this);
		forceUpdateActModel.checkForceUpdate();
	}

	public BMapManager getBaiduMapManager() {
		return getBMapManager();
	}
}
