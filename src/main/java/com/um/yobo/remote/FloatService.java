/*
 * Runs a service that owns at most one FloatWindow. show and hide start and stop the service. show
 * sends no "action" extra, so onStartCommand treats it as a show request. Stopping the service
 * reaches onDestroy, which hides the window and drops the reference. A later start then builds a
 * fresh window.
 */
package com.um.yobo.remote;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class FloatService extends Service {

	public static void show(Context app) {
		Intent intent = new Intent(app, FloatService.class);
		app.startService(intent);
	}

	public static void hide(Context app) {
		Intent intent = new Intent(app, FloatService.class);
		app.stopService(intent);
	}

	private FloatWindow floatWindow;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (floatWindow != null) {
			floatWindow.hide();
			floatWindow = null;
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as when the system restarts the service, changes nothing. Actions other
		// than 0 or 1 are ignored.
		if (intent != null) {
			// A missing "action" counts as 0 (show). Repeated 0s never create a second window. 1
			// hides it and keeps it for a later 0.
			int action = intent.getIntExtra("action", 0);
			if (action == 0) {
				if (floatWindow == null) {
					floatWindow = new FloatWindow(this);
				}
				floatWindow.show();
			} else if (action == 1) {
				if (floatWindow != null) {
					floatWindow.hide();
				}
			}
		}
		// The start mode comes from the base Service implementation.
		return super.onStartCommand(intent, flags, startId);
	}

}
