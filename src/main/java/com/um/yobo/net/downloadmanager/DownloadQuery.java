/*
 * Builder passed to DownloadManager.query; its setters return the query so calls chain, and query
 * reads the package-private fields.
 */
package com.um.yobo.net.downloadmanager;

/**
 * Which downloads DownloadManager.query returns. Status bits are android.app.DownloadManager's
 * STATUS_* values; 0 means any status.
 */
public class DownloadQuery {

	int statusFilter = 0;
	boolean onlyVisible = false;

	/** true: only the downloads meant to be listed to the user. */
	public DownloadQuery setOnlyVisible(boolean onlyVisible) {
		this.onlyVisible = onlyVisible;
		return this;
	}

	/**
	 * Bits combine with |: STATUS_RUNNING | STATUS_PAUSED selects both.
	 */
	public DownloadQuery setStatusFilter(int statusFilter) {
		this.statusFilter = statusFilter;
		return this;
	}
}
