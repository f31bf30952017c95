/*
 * Completion callback of a folder load: it hands the list to the adapter and stops the
 * pull-to-refresh indicator. It then closes whichever of the loading dialog (first load) or the
 * progress dialog (reload after a delete) is showing, and shows a toast when the folder holds no
 * video.
 */
package com.um.yobo.main;

import com.um.mplayer.R;
import com.um.yobo.player.data.VideoInfo;
import com.um.yobo.player.task.LoadListener;
import com.um.yobo.util.ToastUtils;

import java.util.ArrayList;

/**
 * A folder load of VideoFileActivity finished: fills the list and ends the pull-down and the
 * dialogs.
 */
class LoadListenerImpl implements LoadListener {

	private final VideoFileActivity activity;

	LoadListenerImpl(VideoFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLoadFinished(ArrayList<VideoInfo> videos) {
		activity.adapter.setData(videos);
		activity.listView.stopRefresh();
		if (activity.loadingDialog.isShowing()) {
			activity.loadingDialog.dismiss();
		}
		if (activity.progressDialog != null && activity.progressDialog.isShowing()) {
			activity.progressDialog.dismiss();
		}
		if (videos.isEmpty()) {
			ToastUtils.show(activity.getString(R.string.filelist_toast_videos_no_found));
		}
	}
}
