/*
 * Lists video folders from the shared UMVideoManager library and rebuilds that library on demand
 * with an AutoSearchTask. refresh copies the non-empty folders into the sorted folders list, which
 * FolderAdapter reads. scan clears the library and starts the task, and the task's completion or
 * error callback ends the pull-to-refresh state and calls refresh. searchTask also serves as the
 * running flag: non-null means a scan is in progress.
 */
package com.um.yobo.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.data.IVideo;
import com.um.player.phone.data.UMVideoManager;
import com.um.player.phone.pulltorefresh.IPullToRefresh;
import com.um.player.phone.videos.AutoSearchTask;
import com.um.player.phone.videos.ISearchListener;
import com.um.yobo.YoboApp;
import com.um.yobo.main.VideoFileActivity;
import com.um.yobo.main.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;

/**
 * The local tab: the folders of the video library (UMVideoManager, loaded from the provider), each
 * with its number of videos. A folder opens VideoFileActivity. When the library is empty, or when
 * the list is pulled down, the scan path from the settings is searched again.
 */
public class LocalVideoFragment extends Fragment implements ISearchListener,
		IPullToRefresh.OnRefreshListener, AdapterView.OnItemClickListener {

	// the library's key for the list of every video; not a folder
	private static final String ALL_VIDEOS_KEY = "全部视频";

	private PullToRefreshListView listView;
	private TextView emptyView;
	private FolderAdapter adapter;
	/**
	 * Folder paths sorted by their last path segment; FolderAdapter reads this list directly.
	 */
	private ArrayList<String> folders = new ArrayList<String>();
	private AutoSearchTask searchTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		FrameLayout root = new FrameLayout(context);
		emptyView = new TextView(context);
		emptyView.setText(R.string.not_find_video);
		emptyView.setTextColor(getResources().getColor(R.color.gray));
		emptyView.setGravity(Gravity.CENTER);
		emptyView.setVisibility(View.GONE);
		root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		listView = new PullToRefreshListView(context);
		listView.setCacheColorHint(0);
		root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		adapter = new FolderAdapter(context);
		listView.setAdapter(adapter);
		listView.initRefresh();
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		refresh();
		// A first scan starts automatically only when the library yields no folders.
		if (folders.isEmpty()) {
			scan();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (searchTask != null) {
			// Stops a running scan when the fragment is destroyed; the field is cleared so it no
			// longer reads as running.
			searchTask.terminate();
			searchTask.cancel(true);
			searchTask = null;
		}
	}

	/** Shows the library's folders again, e.g. after a folder's videos changed. */
	public void refresh() {
		// Before onCreateView has run there is no adapter or empty view to update, so the call is
		// ignored.
		if (adapter == null) {
			return;
		}
		folders.clear();
		UMVideoManager library = UMVideoManager.getDefault();
		Collection<String> dirs = library.getAllUMVideoDir(getActivity().getContentResolver());
		if (dirs != null) {
			for (String dir : dirs) {
				ArrayList<IVideo> videos = library.getDirUMVideosList(dir);
				// The all-videos entry and folders without videos are skipped, so only non-empty
				// folders appear.
				if (!ALL_VIDEOS_KEY.equals(dir) && videos != null && !videos.isEmpty()) {
					folders.add(dir);
				}
			}
		}
		Collections.sort(folders, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				// Only the folder name is compared, case-insensitively, so /a/Movies and /b/movies
				// compare equal and keep their relative order.
				return new File(lhs).getName().compareToIgnoreCase(new File(rhs).getName());
			}
		});
		adapter.notifyDataSetChanged();
		// The empty message shows only when no scan is running, so it does not appear during the
		// first scan.
		emptyView.setVisibility(folders.isEmpty() && searchTask == null ? View.VISIBLE : View.GONE);
	}

	/** Searches the scan path from scratch; the library is rebuilt from what is found. */
	private void scan() {
		// A second pull while a scan runs is ignored, which keeps at most one task alive.
		if (searchTask != null) {
			return;
		}
		UMVideoManager.StopGetThumbnail();
		// The library is emptied before the search, so afterwards it holds only what this scan
		// found.
		UMVideoManager.getDefault().clealAllData();
		emptyView.setVisibility(View.GONE);
		listView.startRefreshing();
		searchTask = new AutoSearchTask(getActivity());
		searchTask.setSearchListener(this);
		searchTask.execute(YoboApp.getInstance().getConfig().getScanPath(), "true");
	}

	private void scanEnded() {
		// The flag is cleared before refresh so the empty message can show if nothing was found.
		searchTask = null;
		listView.stopRefresh();
		listView.initRefresh();
		refresh();
	}

	@Override
	public void onRefresh() {
		scan();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onFound(String[] values) {
		listView.setHeaderTipLabel(String.format(
				getString(R.string.refresh_xlistview_header_hint_searching),
				Integer.parseInt(values[2])), "");
	}

	@Override
	public void onCompleted() {
		scanEnded();
	}

	@Override
	public void onError() {
		scanEnded();
	}

	@Override
	public void onDownCompleted(String data) {
	}

	@Override
	public void onDownCancel() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position counts any header rows, so the folder is read through the list view rather
		// than by index into folders; a null item is ignored.
		String dir = (String) parent.getItemAtPosition(position);
		if (dir != null) {
			VideoFileActivity.start(getActivity(), dir);
		}
	}

	/** One row per folder: its name and number of videos. */
	private class FolderAdapter extends BaseAdapter {
		private final Context context;

		FolderAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.itemlistview_dir, parent, false);
				convertView.findViewById(R.id.dir_icon).setBackgroundResource(R.drawable.folder_icon);
			}
			String dir = folders.get(position);
			// The count is read from the library on each bind, so it follows the library even
			// between refreshes.
			ArrayList<IVideo> videos = UMVideoManager.getDefault().getDirUMVideosList(dir);
			int count = videos == null ? 0 : videos.size();
			((TextView) convertView.findViewById(R.id.name_dir)).setText(
					new File(dir).getName() + " (" + count + ")");
			return convertView;
		}
	}
}
