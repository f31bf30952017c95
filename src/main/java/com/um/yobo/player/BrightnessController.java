/*
 * Applies vertical drag steps to the window's brightness and the music volume, scaling each step
 * by its full range and showing the percent in a shared tip. Each gesture starts from the level
 * read at its first step and adds up in a float field until reset() ends it. saveLevel() and
 * restoreLevel() carry the brightness across player windows through a static field.
 */
package com.um.yobo.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The vertical gestures of the player: window brightness and music volume, each step a share of
 * the screen height, with the level shown in a tip in the middle of the screen. The brightness
 * chosen is kept for the next player screen.
 */
public class BrightnessController {

	private static final String TIP_TAG = "yb_brightness_tip";

	// the brightness last used on a player window; -1 while the system's applies
	private static float savedLevel = -1f;

	private final Activity activity;
	private final AudioManager audioManager;
	private final TextView tipView;
	private int width;
	// levels while a gesture runs; -1 until the gesture's first step reads them
	private float brightness = -1f;
	private float volume = -1f;

	public BrightnessController(VideoActivity activity, int width, DeviceListener listener) {
		this.activity = activity;
		this.width = width;
		audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		tipView = tip(activity, TIP_TAG);
	}

	/** The gesture tip of the screen, made once per window. */
	static TextView tip(Activity activity, String tag) {
		// Looking the tag up on the decor view lets controllers built again for the same window
		// reuse one tip; SeekController passes its own tag, so it gets a separate view.
		View found = activity.getWindow().getDecorView().findViewWithTag(tag);
		if (found instanceof TextView) {
			return (TextView) found;
		}
		TextView tip = new TextView(activity);
		tip.setTag(tag);
		tip.setTextColor(Color.WHITE);
		tip.setTextSize(18);
		tip.setGravity(Gravity.CENTER);
		tip.setBackgroundColor(0x99000000);
		int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
		tip.setPadding(pad, pad, pad, pad);
		tip.setVisibility(View.GONE);
		activity.addContentView(tip, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		return tip;
	}

	private void showTip(String text) {
		// The minimum is a quarter of the width stored last, e.g. 270 px on a 1080 px wide screen,
		// so short texts do not give a narrow tip.
		tipView.setMinWidth(width / 4);
		tipView.setText(text);
		tipView.setVisibility(View.VISIBLE);
	}

	private float windowBrightness() {
		float level = activity.getWindow().getAttributes().screenBrightness;
		// A negative window value means no override, so the system setting is read and divided by
		// 255; e.g. 128 gives about 0.5, and 0.5 is also used if the read fails.
		if (level >= 0) {
			return level;
		}
		try {
			return Settings.System.getInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
		} catch (Exception e) {
			return 0.5f;
		}
	}

	private void applyBrightness(float level) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = level;
		activity.getWindow().setAttributes(lp);
	}

	/** delta: the share of the screen height moved, upwards positive. */
	public void adjustBrightness(float delta) {
		if (brightness < 0) {
			brightness = windowBrightness();
		}
		// The lower bound stays above 0; e.g. 0.95 plus a 0.1 step is held at 1, and 0.02 minus
		// 0.05 at 0.01.
		brightness = Math.max(0.01f, Math.min(1f, brightness + delta));
		applyBrightness(brightness);
		showTip("亮度 " + Math.round(brightness * 100) + "%");
	}

	/** delta: the share of the screen height moved, upwards positive; the whole height is the whole range. */
	public void adjustVolume(float delta) {
		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// A stream with no steps gets no change and no tip, which also keeps the percent below
		// from dividing by zero.
		if (max <= 0) {
			return;
		}
		if (volume < 0) {
			volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		// The float keeps fractions between steps so slow drags add up; e.g. max 15, volume 7,
		// delta 0.1 gives 8.5, set as 9 and shown as 57%.
		volume = Math.max(0f, Math.min(max, volume + delta * max));
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Math.round(volume), 0);
		showTip("音量 " + Math.round(volume * 100 / max) + "%");
	}

	/** The gesture ended: the tip goes, and the next gesture starts from the levels then. */
	public void reset() {
		tipView.setVisibility(View.GONE);
		// Back to -1 so the next gesture reads the levels afresh, taking in changes made
		// elsewhere, such as with the hardware keys.
		brightness = -1f;
		volume = -1f;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	/** Keeps the window's brightness when the player goes to the background. */
	public void saveLevel() {
		float level = activity.getWindow().getAttributes().screenBrightness;
		// Only an explicit override is kept; a window left on the system level leaves the saved
		// value as it was.
		if (level >= 0) {
			savedLevel = level;
		}
	}

	/** Gives the window the brightness last chosen on a player. */
	public void restoreLevel() {
		if (savedLevel >= 0) {
			applyBrightness(savedLevel);
		}
	}
}
