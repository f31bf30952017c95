/*
 * Runs before each draw, when the new breadcrumb already has its width, and acts once per change
 * by clearing pathChanged and scrolling the bar fully right.
 */
package com.um.yobo.main;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;

import com.um.mplayer.R;

/**
 * After the breadcrumb bar changed, scrolls it to the end so the current folder shows.
 */
class PathScrollListener implements ViewTreeObserver.OnPreDrawListener {

	private BrowseActivity activity;

	PathScrollListener(BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onPreDraw() {
		if (activity.pathChanged) {
			activity.pathChanged = false;
			((HorizontalScrollView) activity.findViewById(R.id.scroll_view))
					.fullScroll(View.FOCUS_RIGHT);
		}
		// Returning true lets the draw go ahead.
		return true;
	}
}
