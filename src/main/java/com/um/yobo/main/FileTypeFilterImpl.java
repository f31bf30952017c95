/*
 * Works directly on BrowseActivity's fields. accept reads selectMode. A folder click pushes a
 * breadcrumb and points the adapter at the folder, and a file click plays the file. A long press
 * stores the file in selectedFile for the menu that SortClickListener handles.
 */
package com.um.yobo.main;

import java.io.File;

import com.um.yobo.main.adapter.FileTypeFilter;
import com.um.yobo.player.VideoActivity;
import com.um.yobo.player.data.StringUtils;

/**
 * BrowseActivity's list rules: hidden entries are left out; select mode lists folders only,
 * browsing lists folders and video files. A folder opens as the next breadcrumb level, a video
 * plays, and a long press on a file opens the file menu (play, delete).
 */
class FileTypeFilterImpl implements FileTypeFilter {

	private BrowseActivity activity;

	FileTypeFilterImpl(BrowseActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean accept(File file) {
		if (file.isHidden()) {
			return false;
		}
		if (file.isDirectory()) {
			return true;
		}
		// In select mode even video files are left out; non-video files never show.
		return !activity.selectMode && StringUtils.isVideoFile(file.getPath());
	}

	@Override
	public void onFileClick(File file) {
		if (file.isDirectory()) {
			// The new breadcrumb's level is the stack size before it is added: with two levels on
			// the stack, the new one gets level 2.
			int level = activity.pathStack.size();
			activity.currentPath = file.getPath();
			activity.addPathView(file.getName(), file, level, level);
			activity.adapter.setPath(activity.currentPath);
		} else {
			VideoActivity.launch(activity, file.getPath());
		}
	}

	@Override
	public void onFileLongClick(File file) {
		// Folders get no menu.
		if (!file.isFile()) {
			return;
		}
		activity.selectedFile = file;
		activity.sortPopup.show();
	}
}
