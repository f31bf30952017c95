/*
 * Supplies ViewFlow with its two main-screen pages as layouts inflated from fixed resource ids.
 */
package com.um.player.phone.videos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.um.mplayer.R;

/**
 * The two pages of the main screen's ViewFlow: the folder list, then the file list.
 */
public class DiffViewAdapter extends BaseAdapter {
	private static final int[] PAGES = { R.layout.layout_videos_dir, R.layout.layout_videos_file };
	private final LayoutInflater mInflater;
	private MainUIActivity mParent;

	public DiffViewAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setParent(MainUIActivity parent) {
		mParent = parent;
	}

	@Override
	public int getCount() {
		return PAGES.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the page's layout id, not a view.
		return PAGES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ViewFlow.setAdapter passes null, so each page is inflated once there. Passing false for
		// attachToRoot leaves adding the view to ViewFlow.
		if (convertView == null)
			convertView = mInflater.inflate(PAGES[position], parent, false);
		return convertView;
	}
}
