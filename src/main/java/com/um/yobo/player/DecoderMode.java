/*
 * Keeps one process-wide decoder mode that starts as AUTO. setCurMode derives it from the app
 * config's decode model: 1 gives HA, 2 gives UM, and any other value gives AUTO. forceSetCurMode
 * overrides it directly.
 */
package com.um.yobo.player;

import com.um.yobo.YoboApp;

public enum DecoderMode {
	// the video decoder mode
	AUTO, HA, UM;

	private static DecoderMode Default = DecoderMode.AUTO;

	private static DecoderMode curMode = Default;

	public static void forceSetCurMode(DecoderMode mode) {
		curMode = mode;
	}

	public static DecoderMode getCurMode() {
		// A null passed to forceSetCurMode reads back as AUTO.
		return curMode==null?AUTO:curMode;
	}

	public static void setCurMode() {
		switch (YoboApp.getInstance().getConfig().getDecodeModel()) {
		case 1:
			curMode = HA;
			break;
		case 2:
			curMode = UM;
			break;
		default:
			curMode = Default;
		}
	}
}
