/*
 * Reuses ViewFlow's paging for layouts declared as children in XML, and adapts its switch listener
 * to OnViewChangeListener.
 */
package com.um.player.phone.videos;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The guide's swipe pages: its own children, one screen wide each, switched like the main
 * screen's ViewFlow.
 */
public class ScrollLayout extends ViewFlow {

	public interface OnViewChangeListener {
		void OnViewChange(int view);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewChangeListener(final OnViewChangeListener listener) {
		// ViewFlow keeps one switch listener, so this replaces any set earlier. The position is
		// the page snapToScreen settled on.
		setOnViewSwitchListener(new ViewSwitchListener() {
			public void onSwitched(View view, int position) {
				listener.OnViewChange(position);
			}
		});
	}
}
