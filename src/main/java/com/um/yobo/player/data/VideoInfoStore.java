package com.um.yobo.player.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The local videos known in memory, one list per folder, as LoadTask found them. The player
 * takes a video's neighbours for previous/next from here. Entries are matched by path, since the
 * player holds parcelled copies.
 */
public class VideoInfoStore {

	private static VideoInfoStore instance;

	private final HashMap<String, ArrayList<VideoInfo>> folders = new HashMap<String, ArrayList<VideoInfo>>();

	private VideoInfoStore() {
	}

	public static synchronized VideoInfoStore getInstance() {
		if (instance == null) {
			instance = new VideoInfoStore();
		}
		return instance;
	}

	private static String parentOf(VideoInfo video) {
		String parent = video.getParentPath();
		return parent == null ? "" : parent;
	}

	private static String nameOf(VideoInfo video) {
		String name = video.getFileName();
		return name == null ? "" : name;
	}

	private static int find(ArrayList<VideoInfo> list, String path) {
		if (list != null && path != null) {
			for (int i = 0; i < list.size(); i++) {
				if (path.equals(list.get(i).getPath())) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Adds the video to its folder, or replaces the entry with the same path. With sort the
	 * video goes to its place by file name (ignoring case, as LoadTask lists), otherwise to the
	 * end.
	 */
	public synchronized void save(VideoInfo video, boolean sort) {
		if (video == null || video.getPath() == null) {
			return;
		}
		String parent = parentOf(video);
		ArrayList<VideoInfo> list = folders.get(parent);
		if (list == null) {
			list = new ArrayList<VideoInfo>();
			folders.put(parent, list);
		}
		int index = find(list, video.getPath());
		if (index >= 0) {
			list.set(index, video);
			return;
		}
		int at = list.size();
		if (sort) {
			for (int i = 0; i < list.size(); i++) {
				if (nameOf(video).compareToIgnoreCase(nameOf(list.get(i))) < 0) {
					at = i;
					break;
				}
			}
		}
		list.add(at, video);
	}

	/** Null when no folder holds the path. */
	public synchronized VideoInfo findByPath(String path) {
		if (path == null) {
			return null;
		}
		for (ArrayList<VideoInfo> list : folders.values()) {
			int index = find(list, path);
			if (index >= 0) {
				return list.get(index);
			}
		}
		return null;
	}

	public synchronized void remove(VideoInfo video) {
		if (video == null) {
			return;
		}
		String parent = parentOf(video);
		ArrayList<VideoInfo> list = folders.get(parent);
		int index = find(list, video.getPath());
		if (index >= 0) {
			list.remove(index);
			if (list.isEmpty()) {
				folders.remove(parent);
			}
		}
	}

	/** The video's place in its folder, or -1 when it is not kept. */
	public synchronized int indexOf(VideoInfo video) {
		if (video == null) {
			return -1;
		}
		return find(folders.get(parentOf(video)), video.getPath());
	}

	/** A copy of the folder's videos in order, or null when none is kept. */
	public synchronized VideoInfo[] listByParent(String parent) {
		ArrayList<VideoInfo> list = folders.get(parent == null ? "" : parent);
		if (list == null) {
			return null;
		}
		return list.toArray(new VideoInfo[list.size()]);
	}
}
