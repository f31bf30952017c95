/*
 * Subclass of the shared pull-to-refresh list that only adds initRefresh; the constructors pass
 * straight through, so the pull modes stay as the base class sets them until initRefresh is
 * called.
 */
package com.um.yobo.main.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.um.mplayer.R;

/**
 * The main version's pull-down list (com.um.player.phone.pulltorefresh), set up for pulling
 * down to reload; there is no "load more" footer.
 */
public class PullToRefreshListView extends com.um.player.phone.pulltorefresh.PullToRefreshListView {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Turns pulling on and resets the header to its idle hint. */
	public void initRefresh() {
		setPullRefreshEnable(true);
		setPullLoadEnable(false);
		setHeaderTipLabel(getContext().getString(R.string.refresh_xlistview_header_hint_normal), "");
	}
}
