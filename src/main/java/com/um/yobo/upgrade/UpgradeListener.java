package com.um.yobo.upgrade;

/**
 * Result of an UpgradeTask, on the main thread.
 */
public interface UpgradeListener {

	/**
	 * result: 0 no newer version (or the server could not be asked), 1 a newer version, 4 a newer
	 * version that must be installed. tip: the server's prompt text, may be empty.
	 */
	void onUpgradeChecked(int result, String tip);
}
