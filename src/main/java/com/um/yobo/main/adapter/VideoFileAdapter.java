/*
 * Binds VideoInfo records to list rows, filling each row from the file system and from whatever
 * the shared UMVideoManager already holds for that path. Loading happens in two steps: setPath
 * only delegates to the FileSource, and the rows change when the source calls setData. The adapter
 * is itself the click and long-click listener for every row and finds the video through the row's
 * tag.
 */
package com.um.yobo.main.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.data.IVideo;
import com.um.player.phone.data.UMVideoManager;
import com.um.yobo.player.data.VideoInfo;

import java.io.File;
import java.util.ArrayList;

/**
 * Rows for the videos of one folder: thumbnail, name, duration and size. The thumbnail and
 * duration come from the library (UMVideoManager) when it knows the file. setPath asks the
 * FileSource for the folder; the answer arrives in setData. A tap or a long press on a row goes
 * to the ItemClickListener.
 */
public class VideoFileAdapter extends BaseAdapter implements View.OnClickListener,
		View.OnLongClickListener {

	private Context context;
	private FileSource source;
	private ItemClickListener listener;
	/**
	 * setData copies the entries in, so later changes to the caller's list do not show until
	 * setData is called again.
	 */
	private ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();

	/**
	 * mode is the list style; 2, the only one used, is the plain list of a folder's videos. The
	 * folder (path) is loaded by setPath.
	 */
	public VideoFileAdapter(int mode, Context context, FileSource source,
			ItemClickListener listener, String path) {
		this.context = context;
		this.source = source;
		this.listener = listener;
	}

	/** Shows the folder: asks the FileSource to load it. */
	public void setPath(String path) {
		// Nothing changes here; the rows stay as they were until the source calls setData.
		source.load(path);
	}

	public void setData(ArrayList<VideoInfo> list) {
		videos.clear();
		// A null list clears the rows.
		if (list != null) {
			videos.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.itemlistview_file1, parent, false);
			convertView.setOnClickListener(this);
			convertView.setOnLongClickListener(this);
		}
		VideoInfo video = videos.get(position);
		convertView.setTag(video);
		((TextView) convertView.findViewById(R.id.name_file)).setText(video.getFileName());
		((TextView) convertView.findViewById(R.id.size_file)).setText(
				Formatter.formatFileSize(context, new File(video.getPath()).length()));

		String duration = "";
		View thumbnail = convertView.findViewById(R.id.thumbicon_file);
		// The default picture is set first, so a recycled row never keeps another video's
		// thumbnail when this video has none.
		thumbnail.setBackgroundResource(R.drawable.video_default_thumbnail);
		IVideo known = UMVideoManager.getDefault().getUMVideo(video.getPath());
		if (known != null) {
			// A duration of 0 or less leaves the field empty instead of showing a zero time.
			if (known.getDuration() > 0) {
				duration = known.getFormattedDuration();
			}
			Bitmap bitmap = known.getThumbnail();
			if (bitmap != null) {
				thumbnail.setBackgroundDrawable(new BitmapDrawable(context.getResources(), bitmap));
			}
		}
		((TextView) convertView.findViewById(R.id.duration_file)).setText(duration);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onItemClick((VideoInfo) v.getTag());
		}
	}

	@Override
	public boolean onLongClick(View v) {
		if (listener != null) {
			listener.onItemLongClick((VideoInfo) v.getTag());
		}
		// Consumes the long press so no click follows it.
		return true;
	}
}
