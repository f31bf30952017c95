/*
 * Builds the listing of one directory through a FileTypeFilter, which decides both what appears
 * and what taps do. load fills and sorts the list synchronously on the calling thread, and setPath
 * reloads and redraws. Each row view carries its File as a tag, which the shared click listeners
 * read back.
 */
package com.um.yobo.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.mplayer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The entries of one folder that the filter accepts: folders first, then files, each by name.
 * Rows use the main version's file browser row (search_file_item).
 */
public class FileListAdapter extends BaseAdapter {

	private Context context;
	private FileTypeFilter filter;
	private ArrayList<File> files = new ArrayList<File>();

	public FileListAdapter(Context context, String path, FileTypeFilter filter) {
		this.context = context;
		this.filter = filter;
		load(path);
	}

	/**
	 * Lists another folder, or the same one again after a change.
	 */
	public void setPath(String path) {
		load(path);
		notifyDataSetChanged();
	}

	private void load(String path) {
		files.clear();
		// A null path, a missing folder or an unreadable one makes listFiles return null, which
		// leaves the list empty.
		File[] list = path == null ? null : new File(path).listFiles();
		if (list == null) {
			return;
		}
		for (File file : list) {
			// With no filter, every entry is listed.
			if (filter == null || filter.accept(file)) {
				files.add(file);
			}
		}
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Directories sort before files, and within each group names compare
				// case-insensitively, so "b.mp4" follows "A.mp4".
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public File getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.search_file_item, parent, false);
			// Listeners are attached once per created view and shared by all rows; the tag set
			// below tells them which file was hit.
			convertView.setOnClickListener(rowClick);
			convertView.setOnLongClickListener(rowLongClick);
		}
		File file = files.get(position);
		((ImageView) convertView.findViewById(R.id.dir_icon))
				.setImageResource(file.isDirectory() ? R.drawable.folder_icon
						: R.drawable.file_icon);
		((TextView) convertView.findViewById(R.id.file_name)).setText(file
				.getName());
		convertView.setTag(file);
		return convertView;
	}

	private View.OnClickListener rowClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (filter != null) {
				filter.onFileClick((File) v.getTag());
			}
		}
	};

	private View.OnLongClickListener rowLongClick = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (filter != null) {
				filter.onFileLongClick((File) v.getTag());
			}
			// Returning true consumes the long press, so it is not also delivered as a click.
			return true;
		}
	};
}
