/*
 * On the download broadcast, sets the menu-new flag in the app config and also shows the badge
 * view at once. Setting the flag alone would not change the view already on screen.
 */
package com.um.yobo.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.um.mplayer.R;
import com.um.yobo.YoboApp;

/**
 * A download finished while MainUIActivity is up: marks the menu (where the downloads are) as
 * new and shows its badge, until the menu is opened.
 */
class DownloadCompleteReceiver extends BroadcastReceiver {

	private final MainUIActivity activity;

	DownloadCompleteReceiver(MainUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		YoboApp.getInstance().getConfig().setMenuNew(true);
		activity.findViewById(R.id.iv_menu_new).setVisibility(View.VISIBLE);
	}
}
