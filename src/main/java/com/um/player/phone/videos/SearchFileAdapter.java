/*
 * Binds the caller's IVideo list to file-browser rows. The icon is chosen by checking the path on
 * disk, and the background by the focus index.
 */
package com.um.player.phone.videos;

import java.io.File;
import java.util.ArrayList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.data.IVideo;

/**
 * Rows of the file browsers: a folder or a video with its name. The list is the caller's own,
 * refilled by it before notifyDataSetChanged. The focused row (-1 for none) is highlighted.
 */
public class SearchFileAdapter extends BaseAdapter {
	private final Context pcontext;
	/**
	 * Shared with the caller, not copied; changes show after notifyDataSetChanged.
	 */
	private final ArrayList<IVideo> mList;
	private int nFocusIndex = -1;

	public SearchFileAdapter(Context context, ArrayList<IVideo> list) {
		pcontext = context;
		mList = list;
	}

	public int getFocusIndex() {
		return nFocusIndex;
	}

	public void setFocusIndex(int index) {
		// Only stores the index; the caller must call notifyDataSetChanged for the rows to
		// repaint.
		nFocusIndex = index;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(pcontext).inflate(R.layout.search_file_item, parent, false);
		IVideo video = mList.get(position);
		((TextView) convertView.findViewById(R.id.file_name)).setText(video.getName());
		// Checked on each bind; a path that no longer exists is not a directory and gets the file
		// icon.
		boolean isDir = new File(video.getPath()).isDirectory();
		((ImageView) convertView.findViewById(R.id.dir_icon))
				.setImageResource(isDir ? R.drawable.folder_icon : R.drawable.file_icon);
		// Set on every bind, because a recycled row would otherwise keep the highlight of the
		// position it showed before.
		convertView.setBackgroundResource(position == nFocusIndex ? R.drawable.videodomedir : R.drawable.btn_dir_bg);
		return convertView;
	}
}
