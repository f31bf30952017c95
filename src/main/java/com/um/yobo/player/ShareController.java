/*
 * Creates a full-screen white view on first use and fades it from opaque to clear over 400 ms;
 * ScreenshotDoneTask later calls finish() to hide it.
 */
package com.um.yobo.player;

import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

/**
 * The shutter of the screenshot: a white flash over the player, after which (getDelay) the share
 * screen comes.
 */
public class ShareController {

	private static final int DELAY = 400;

	private final VideoActivity owner;
	private View flashView;

	public ShareController(VideoActivity owner) {
		this.owner = owner;
	}

	/** Flashes the screen. */
	public void prepare() {
		if (flashView == null) {
			flashView = new View(owner);
			flashView.setBackgroundColor(Color.WHITE);
			flashView.setVisibility(View.GONE);
			// Added on top of the existing content once, then reused for every later flash.
			owner.addContentView(flashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		AlphaAnimation fade = new AlphaAnimation(1f, 0f);
		fade.setDuration(DELAY);
		// Fill-after holds the transparent end state until finish() clears the animation.
		fade.setFillAfter(true);
		flashView.setVisibility(View.VISIBLE);
		flashView.startAnimation(fade);
	}

	/** Milliseconds from prepare to the share screen. */
	public long getDelay() {
		return DELAY;
	}

	/** The flash is over. */
	void finish() {
		if (flashView != null) {
			flashView.clearAnimation();
			flashView.setVisibility(View.GONE);
		}
	}
}
