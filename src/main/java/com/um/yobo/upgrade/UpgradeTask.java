/*
 * Runs the VerUpdater server check, then on the main thread stores whether a newer version exists.
 * It then maps the answer to the listener's result code.
 */
package com.um.yobo.upgrade;

import android.content.Context;

import com.um.player.phone.update.VerUpdater;

/**
 * Asks the update server about a newer version of the app, with the main version's VerUpdater
 * (same request and answer). Whether a newer version is known is kept for the settings' mark
 * (AppConfig.hasNewVersion), then reported to the listener.
 */
public class UpgradeTask extends VerUpdater {

	private UpgradeListener listener;

	public UpgradeTask(Context context) {
		super(context, true);
	}

	/** A check nobody waits for: only the new-version mark is set. */
	public static void check(Context context) {
		// With no listener set, onPostExecute only stores the preference.
		new UpgradeTask(context).execute();
	}

	public void setListener(UpgradeListener listener) {
		this.listener = listener;
	}

	public String getNewRbd() {
		return newRbd;
	}

	public String getNewVer() {
		return newVer;
	}

	public int getTotalSize() {
		return nTotalSize;
	}

	public int getUpdateWary() {
		return nUpdateWary;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		SetPreferenceIsHaveNewVer(result);
		if (listener != null) {
			// false gives 0, and true gives 4 only when nUpdateWary is exactly 4, else 1. For
			// example, a newer version with nUpdateWary 2 reports 1.
			listener.onUpgradeChecked(result ? (nUpdateWary == 4 ? 4 : 1) : 0, tip);
		}
	}
}
