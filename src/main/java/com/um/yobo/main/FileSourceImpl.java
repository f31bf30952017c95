/*
 * Shows VideoFileActivity's loading dialog before starting the load, so that LoadListenerImpl
 * finds it showing and dismisses it when the list arrives.
 */
package com.um.yobo.main;

import com.um.yobo.main.adapter.FileSource;

/**
 * VideoFileActivity's adapter asks for a folder: the loading dialog shows while LoadTask lists it.
 */
class FileSourceImpl implements FileSource {

	private final VideoFileActivity activity;

	FileSourceImpl(VideoFileActivity activity) {
		this.activity = activity;
	}

	@Override
	public void load(String path) {
		activity.loadingDialog.show();
		activity.startLoading(path);
	}
}
