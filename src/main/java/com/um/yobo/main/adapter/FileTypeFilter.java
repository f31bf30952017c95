/*
 * One object both filters the listing and handles row taps, so FileListAdapter needs only this
 * hook.
 */
package com.um.yobo.main.adapter;

import java.io.File;

/**
 * Decides which files FileListAdapter lists and what a tap or a long press on a row does.
 */
public interface FileTypeFilter {
	/** true if the file is listed */
	boolean accept(File file);

	void onFileClick(File file);

	void onFileLongClick(File file);
}
