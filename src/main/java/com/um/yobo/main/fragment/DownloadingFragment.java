/*
 * Shows the app's downloads as a cursor-backed list that refreshes itself. Each reload runs a new
 * query and moves the content observer from the old cursor to the new one. It then swaps the
 * cursor into the adapter, which closes the old one. The observer is live only between onResume
 * and onPause; subclasses change what is shown through getStatusFilter and showProgress.
 */
package com.um.yobo.main.fragment;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.yobo.net.downloadmanager.DownloadManager;
import com.um.yobo.net.downloadmanager.DownloadQuery;
import com.um.yobo.util.DeviceUtil;

/**
 * The "downloading" tab: every visible download that has not succeeded yet, with its progress.
 * The list follows the download store while the tab is shown.
 */
public class DownloadingFragment extends Fragment {

	private ListView listView;
	private DownloadAdapter adapter;
	private DownloadManager downloadManager;
	/**
	 * The Handler binds to the thread that creates the fragment, normally the main thread, so
	 * onChange and the reload it triggers run there.
	 */
	private ContentObserver observer = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			reload();
		}
	};

	/**
	 * android.app.DownloadManager status bits: pending, running, paused and failed.
	 */
	protected int getStatusFilter() {
		// The flags are ORed together, so a download in any of these four states matches.
		return android.app.DownloadManager.STATUS_PENDING
				| android.app.DownloadManager.STATUS_RUNNING
				| android.app.DownloadManager.STATUS_PAUSED
				| android.app.DownloadManager.STATUS_FAILED;
	}

	protected boolean showProgress() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		adapter = new DownloadAdapter(getActivity());
		listView.setAdapter(adapter);
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume queries again, so changes made while the tab was paused appear at once.
		reload();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (adapter.getCursor() != null) {
			adapter.getCursor().unregisterContentObserver(observer);
		}
		// changeCursor(null) also closes the old cursor; the observer is removed first so no later
		// change can call reload on a paused tab.
		adapter.changeCursor(null);
	}

	private void reload() {
		// Guards against observer calls after the fragment has left its activity or before its
		// view exists.
		if (getActivity() == null || adapter == null) {
			return;
		}
		if (downloadManager == null) {
			downloadManager = new DownloadManager(getActivity()
					.getContentResolver(), getActivity().getPackageName());
			// Runs on the first reload only; the manager is then reused for every later query.
			downloadManager.setShowAllDownloads(true);
		}
		DownloadQuery query = new DownloadQuery().setOnlyVisible(true);
		query.setStatusFilter(getStatusFilter());
		Cursor cursor = downloadManager.query(query);
		Cursor old = adapter.getCursor();
		// The observer moves with the cursor: it leaves the old cursor before the new one is
		// attached, so one change never triggers two reloads.
		if (old != null) {
			old.unregisterContentObserver(observer);
		}
		if (cursor != null) {
			cursor.registerContentObserver(observer);
		}
		adapter.changeCursor(cursor);
	}

	private static String getString(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// A column absent from the cursor yields an empty string instead of an exception.
		return index < 0 ? "" : cursor.getString(index);
	}

	private static long getLong(Cursor cursor, String column) {
		int index = cursor.getColumnIndex(column);
		// Likewise, a missing column reads as 0, which bindView treats as an unknown size.
		return index < 0 ? 0 : cursor.getLong(index);
	}

	/**
	 * Rows: title, size line and, on this tab, a progress bar.
	 */
	private class DownloadAdapter extends CursorAdapter {

		DownloadAdapter(Context context) {
			// Starts with no cursor and flags 0, so there is no automatic requery and no built-in
			// observer; refreshes come only from reload.
			super(context, null, 0);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			float density = context.getResources().getDisplayMetrics().density;
			int pad = (int) (12 * density);
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(pad, pad, pad, pad);
			row.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			TextView title = new TextView(context);
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			title.setTextColor(context.getResources().getColor(R.color.textcolor));
			title.setSingleLine(true);
			row.addView(title);
			TextView info = new TextView(context);
			info.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			info.setTextColor(context.getResources().getColor(R.color.gray));
			row.addView(info);
			ProgressBar bar = new ProgressBar(context, null,
					android.R.attr.progressBarStyleHorizontal);
			bar.setMax(100);
			// The bar is always added so bindView can reach it as child 2; on tabs without
			// progress it is only hidden.
			bar.setVisibility(showProgress() ? View.VISIBLE : View.GONE);
			row.addView(bar, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
			return row;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			LinearLayout row = (LinearLayout) view;
			long total = getLong(cursor,
					android.app.DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
			long done = getLong(cursor,
					android.app.DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
			((TextView) row.getChildAt(0)).setText(getString(cursor,
					android.app.DownloadManager.COLUMN_TITLE));
			// An unknown or zero total shows as "--" and keeps the bar at 0, which also avoids a
			// division by zero.
			String totalText = total > 0 ? DeviceUtil.formatSize(total, "GB",
					"MB", "KB") : "--";
			((TextView) row.getChildAt(1)).setText(showProgress() ? DeviceUtil
					.formatSize(done, "GB", "MB", "KB") + "/" + totalText
					: totalText);
			((ProgressBar) row.getChildAt(2)).setProgress(total > 0 ? (int) (done
					* 100 / total) : 0);
		}
	}
}
