/*
 * Routes the fragment's full-screen request into the activity by simulating a tap on the play
 * bar's full-screen layout, so both paths run one handler.
 */
package com.um.yobo.main;

import com.um.mplayer.R;
import com.um.yobo.main.fragment.TiebaFragment;

/**
 * The page's own full-screen button plays the found video in the player, as the play bar's
 * full-screen button does.
 */
class TiebaPlayListener implements TiebaFragment.PlayListener {

	private WebViewActivity activity;

	TiebaPlayListener(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPlayFullScreen() {
		activity.findViewById(R.id.play_fullscreen_layout).performClick();
	}
}
