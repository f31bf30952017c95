/*
 * Reuses the downloading tab's list and observer, changing only the status filter to successful
 * and hiding the progress bar.
 */
package com.um.yobo.main.fragment;

/**
 * The "downloaded" tab: the finished downloads with their sizes.
 */
public class DownloadedFragment extends DownloadingFragment {

	@Override
	protected int getStatusFilter() {
		return android.app.DownloadManager.STATUS_SUCCESSFUL;
	}

	@Override
	protected boolean showProgress() {
		return false;
	}
}
