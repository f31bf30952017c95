/*
 * Forwards every touch on the view to the activity's onTouchEvent and returns true, so the view
 * keeps receiving the rest of each gesture.
 */
package com.um.yobo.player;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the touches on the video surface to the activity's gestures.
 */
public class TouchListener implements View.OnTouchListener {
	private final VideoActivity owner;

	public TouchListener(VideoActivity owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		owner.onTouchEvent(event);
		return true;
	}
}
