/*
 * Starts downloads by sending a service intent, limited to the app's own package, whose action is
 * set beforehand with setDownloadServiceAction.
 */
package com.quavitia.core.download;

import android.content.Intent;

import com.quavitia.core.KxApplication;

/**
 * A model's side of the download service: starts the service named by the download service
 * action with the bean to fetch.
 */
public abstract class ActDownloadModel {
	protected KxApplication app;
	private String serviceAction;

	protected ActDownloadModel(KxApplication _app) {
		app = _app;
	}

	public void setDownloadServiceAction(String _action) {
		serviceAction = _action;
	}

	public void startDownload(KxDownloadBean _bean) {
		// Without a bean, an application or an action, the call does nothing and reports nothing.
		if (_bean == null || app == null || serviceAction == null || serviceAction.length() == 0)
			return;
		Intent i = new Intent(serviceAction);
		i.setPackage(app.getPackageName());
		// The bean is copied into a Parcelable so it can travel in the intent.
		i.putExtra("com.quavitia.core.download.KxDownloadService.DownloadBean", new DownloadBeanImpl(_bean));
		app.startService(i);
	}
}
