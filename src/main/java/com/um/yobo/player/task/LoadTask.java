package com.um.yobo.player.task;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.um.player.phone.data.IVideo;
import com.um.player.phone.data.UMVideoManager;
import com.um.player.phone.db.DbAssist;
import com.um.util.GetVedioInfo;
import com.um.yobo.player.data.StringUtils;
import com.um.yobo.player.data.VideoInfo;
import com.um.yobo.player.data.VideoInfoStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lists the videos of one folder (execute(path)), sorted by name. On the way it brings the
 * library up to date for that folder: new files are added to UMVideoManager and the database,
 * files gone from the disk are dropped from both and from VideoInfoStore, and every listed video
 * is kept in VideoInfoStore so the player finds it and its neighbours.
 */
public class LoadTask extends AsyncTask<String, Void, ArrayList<VideoInfo>> {

	private ContentResolver resolver;
	private LoadListener listener;

	public LoadTask(Context context) {
		resolver = context.getApplicationContext().getContentResolver();
	}

	public void setLoadListener(LoadListener listener) {
		this.listener = listener;
	}

	/** Drops the listener, so a task still running reports to nobody. */
	public void release() {
		listener = null;
	}

	@Override
	protected ArrayList<VideoInfo> doInBackground(String... params) {
		ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
		String dir = params[0];
		UMVideoManager library = UMVideoManager.getDefault();
		// loads the library from the database when nothing has loaded it yet
		library.getAllUMVideoDir(resolver);
		removeMissing(library, dir);

		File[] files = new File(dir).listFiles();
		if (files == null) {
			return videos;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		});
		VideoInfoStore store = VideoInfoStore.getInstance();
		for (File file : files) {
			if (isCancelled()) {
				break;
			}
			if (!file.isFile() || !StringUtils.isVideoFile(file.getName())) {
				continue;
			}
			VideoInfo info = new VideoInfo(file);
			if (library.getUMVideo(info.getPath()) == null) {
				GetVedioInfo.putIntoDataBase(resolver, file, false);
			}
			VideoInfo known = store.findByPath(info.getPath());
			if (known == null) {
				store.save(info, true);
			} else {
				info = known;
			}
			videos.add(info);
		}
		return videos;
	}

	/** Drops the folder's library entries whose file is gone. */
	private void removeMissing(UMVideoManager library, String dir) {
		ArrayList<IVideo> known = library.getDirUMVideosList(dir);
		if (known == null) {
			return;
		}
		for (IVideo video : new ArrayList<IVideo>(known)) {
			if (!new File(video.getPath()).exists()) {
				library.removeUMVideo(video);
				DbAssist.delete(resolver, video);
				VideoInfoStore.getInstance().remove(VideoInfoStore.getInstance().findByPath(video.getPath()));
			}
		}
	}

	@Override
	protected void onPostExecute(ArrayList<VideoInfo> videos) {
		if (listener != null && !isCancelled()) {
			listener.onLoadFinished(videos);
		}
	}
}
