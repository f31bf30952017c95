/*
 * Holds every scanned video in one singleton, in a concurrent map from parent directory path to a
 * list sorted by path, plus a combined list under the key "全部视频" that also appears among the
 * directory keys. getAllUMVideoDir fills the map from the video table once, and the lookups read
 * it afterwards. The static part runs a background thread that fills in missing video info and
 * thumbnails, writes each video to the database and notifies a Handler. GetAllVedioThumbnail stops
 * any running thread and calls CheckThread, which starts a new thread or posts a delayed
 * ThumbnailCheck message.
 */
package com.um.player.phone.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.um.fun.PrintLog;
import com.um.player.phone.db.DbAssist;
import com.um.player.phone.db.DbConstants;
import com.um.util.GetVedioInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 所有扫描到的视频文件都保存在这里 视频分为三个部分：1.所有的视频目录 2，包含所有视频的一个单独的目录 3.每个文件夹下面的视频的列表
 * 
 * **/
public class UMVideoManager {
	/**
	 * Compares full path strings, so the combined list orders videos by directory and then by file
	 * name, e.g. /a/z.mp4 comes before /b/a.mp4.
	 */
	private final Comparator cwjComparator = new Comparator<IVideo>() {
		/**
		 * 按视频路径比较大小
		 */
		public int compare(IVideo lhs, IVideo rhs) {
			return lhs.getPath().compareTo(rhs.getPath());
		}
	};

	Context context;

	/**
	 * 把每一个文件的目录当做一个key 值，该目录下所有的视频是一个ArrayList 集合
	 * **/

	private ConcurrentHashMap<String, ArrayList<IVideo>> dataMap;

	private static UMVideoManager defaultInstance;

	private UMVideoManager() {
	};

	/**
	 * Synchronized, so threads calling at the same time all get the same single instance.
	 */
	public synchronized static UMVideoManager getDefault() {
		if (defaultInstance == null) {
			defaultInstance = new UMVideoManager();
		}
		return defaultInstance;
	}

	/**
	 * 功能：获取所有的数据库目录，UM视频项目启动，
	 * 
	 * 启动时，先尝试从数据库取出之前保存的数据数据，并且将所有的目录列表返回 *
	 **/
	public synchronized Collection<String> getAllUMVideoDir(
			ContentResolver cr) {

		// The table is read only while the map is still null; once any video is held, later calls
		// just return the current keys. A null resolver skips loading, which lets the static
		// thumbnail code fetch keys without a query.
		if (dataMap == null && cr != null) {
			Cursor cursor = cr.query(DbConstants.UMVideoTable.CONTENT_URI, null, null,
					null, null);
			if (cursor == null) {
				return null;
			}
			// With zero rows the map stays null and the caller gets null rather than an empty
			// collection.
			if (cursor.getCount() == 0) {
				cursor.close();
				return null;
			}
			cursor.moveToFirst();

			do // 循环取出每一行
			{
				IVideo video;

				int col = cursor.getColumnIndex("path");
				// 根据列的名字得到列的索引；
				String path = cursor.getString(col);
				File file = new File(path);
				// Inside a do-while, continue jumps to the moveToNext condition, so a row whose
				// file no longer exists is skipped without ending the loop.
				if (!file.exists()) {
					continue;
				}
				// The constructor derives a thumbnail path from the file name; the stored
				// thumbnailPath column then replaces it.
				video = new UMVideo(file);

				col = cursor.getColumnIndex("duration");
				video.setDuration(cursor.getInt(col));

				col = cursor.getColumnIndex("width");
				video.setVideoWidth(cursor.getInt(col));
				col = cursor.getColumnIndex("height");
				video.setVideoHeight(cursor.getInt(col));

				col = cursor.getColumnIndex("lastPlayTime");
				video.setLastPlayTime(cursor.getString(col));

				col = cursor.getColumnIndex("lastPlayDuration");
				video.setLastPlayDuration(cursor.getInt(col));

				col = cursor.getColumnIndex("thumbnailPath");
				video.setThumbnailPath(cursor.getString(col));

				col = cursor.getColumnIndex("subTilePath");
				video.setSubTitlePath(cursor.getString(col));

				Log.d("启动从数据库获取数据", "视频名字:" + video.getName());

				addUMVideo(video);

			} while (cursor.moveToNext());

			cursor.close();

		}
		// The returned key view includes "全部视频" along with the real directories.
		return dataMap == null ? null : dataMap.keySet();
	}

	/**
	 * 功能：添加扫描到的视频文件
	 * 
	 * 将视频同时加入其所在目录的列表和全部视频的列表，列表按路径排序
	 **/
	public void addUMVideo(IVideo video) {
		if (dataMap == null) {
			dataMap = new ConcurrentHashMap<String, ArrayList<IVideo>>();
		}
		String key = video.getDirName();
		// Each add sorts the whole list again, so adding n videos one at a time sorts n times.
		if (dataMap.containsKey(key)) {// 如果有了这个对应关系
			ArrayList<IVideo> videos = dataMap.get(key);
			videos.add(video);
			Collections.sort(videos, cwjComparator);

		} else {
			ArrayList<IVideo> videos = new ArrayList<IVideo>();
			videos.add(video);
			dataMap.put(key, videos);

		}
		// Every video goes into two lists, its directory's list and the combined one, so the same
		// object appears in both.
		String Allkey = "全部视频";
		if (dataMap.containsKey(Allkey)) {
			ArrayList<IVideo> videos = dataMap.get(Allkey);
			videos.add(video);
			Collections.sort(videos, cwjComparator);
		} else {
			ArrayList<IVideo> videos = new ArrayList<IVideo>();
			videos.add(video);
			dataMap.put(Allkey, videos);

		}
	}

	/**
	 * 功能：更新视频文件库
	 * 
	 * 对视频所在目录的列表和全部视频的列表重新按路径排序
	 **/
	public void updateUMVideo(IVideo video) {
		// Adds nothing: it only sorts the video's directory list and the combined list again, so a
		// video that is not in the map changes only their order.
		if (dataMap == null) {
			dataMap = new ConcurrentHashMap<String, ArrayList<IVideo>>();
		}
		String key = video.getDirName();
		if (dataMap.containsKey(key)) {// 如果有了这个对应关系
			ArrayList<IVideo> videos = dataMap.get(key);

			Collections.sort(videos, cwjComparator);
		}

		String Allkey = "全部视频";
		if (dataMap.containsKey(Allkey)) {
			ArrayList<IVideo> videos = dataMap.get(Allkey);

			Collections.sort(videos, cwjComparator);

		}
	}

	/**
	 * 从对应的视频组中位置中删除一个视频
	 * 
	 * @return--如果删除失败则返回false,否则返回true
	 */
	public boolean removeUMVideo(IVideo video) {
		// Reports success when there is nothing to remove, that is, when no map exists or the
		// video is null.
		if (dataMap == null || video == null)
			return true;
		String key = video.getDirName();
		boolean bRet = true;
		if (dataMap.containsKey(key)) {
			ArrayList<IVideo> videos = dataMap.get(key);
			// The result reflects only the directory list; removal from the combined list is not
			// checked. Each remove-then-put stores the same list object back under the same key.
			bRet = videos.remove(video);
			dataMap.remove(key);
			dataMap.put(key, videos);

			String allDirKey = "全部视频";
			ArrayList<IVideo> AllVideos = dataMap.get(allDirKey);
			AllVideos.remove(video);
			dataMap.remove(allDirKey);
			dataMap.put(allDirKey, AllVideos);
		}
		return bRet;
	}

	/**
	 * Gives the index within the video's own directory list, not the combined list, or -1 when
	 * absent. UMVideo does not override equals, so indexOf matches the same object only.
	 */
	public int getUMVideoPosition(IVideo video) {
		int result = -1;
		if (dataMap != null) {
			String key = video.getDirName();
			if (dataMap.containsKey(key)) {
				ArrayList<IVideo> videos = dataMap.get(key);
				result = videos.indexOf(video);
			}
		}
		return result;
	}

	public IVideo getUMVideo(String dirName, int position) {
		if (dataMap == null || position < 0)
			return null;
		ArrayList<IVideo> list = dataMap.get(dirName);
		// A negative index or one past the end gives null instead of throwing.
		if (list != null && position < list.size())
			return (IVideo) list.get(position);
		else
			return null;
	}

	/**
	 * 通过文件路径映射到对应的视频对象
	 * 
	 * @return--如果找不到对应的视频，则返回null
	 */
	public IVideo getUMVideo(String path) {
		// Searches only the list keyed by the path's parent directory and compares full paths
		// exactly, so a /sdcard/ path will not match an entry stored under /mnt/sdcard/.
		if (dataMap == null)
			return null;
		File file = new File(path);
		String dirName = file.getParent();
		ArrayList<IVideo> list = dataMap.get(dirName);
		if (list != null) {
			Iterator<IVideo> it = list.iterator();
			while (it.hasNext()) {
				IVideo video = it.next();
				if (video.getPath().equals(path))
					return video;
			}
		}
		return null;
	}

	/**
	 * 将所有的UMVideo对象以数组形式放回指定目录的所有视频
	 * 
	 * **/

	public IVideo[] getDirUMVideosArray(String dirName) {
		if (dataMap == null) {
			return null;
		}
		ArrayList<IVideo> list = dataMap.get(dirName);
		return list.toArray(new UMVideo[] {});
	}

	/**
	 * 将所有的UMVideo对象以ArrayList形式放回指定目录的所有视频
	 * **/
	public ArrayList<IVideo> getDirUMVideosList(String dirName) {
		if (dataMap == null) {
			return null;
		}
		// Returns the list held in the map itself, so changes a caller makes to it change the
		// manager's data.
		return dataMap.get(dirName);
	}

	public int getDirVideoSize(String dirName) {
		if (dataMap != null) {
			return dataMap.get(dirName).size();
		}
		return 0;
	}

	/**
	 * Once the map is null, the next getAllUMVideoDir call with a resolver reloads the data from
	 * the database.
	 */
	public void clealAllData() {
		if (dataMap != null) {
			dataMap.clear();
			dataMap = null;
		}
	}

	/**
	 * 功能：判断是否有数据
	 **/

	public boolean isHaveData() {
		// The map is null until the first video is added and again after clealAllData.
		return dataMap != null;
	}

	/**
	 * 获取全部视频的缩略图
	 * */

	static ContentResolver cr;
	/**
	 * Saved by GetAllVedioThumbnail so that CheckThread, which takes no resolver or handler, can
	 * pass them to startThreadForThumbnail.
	 */
	static Handler mHandler;
	private static Thread mThumbnailThrean = null;

	/**
	 * Passing a null resolver means no database query runs; without loaded data this returns
	 * early. Otherwise it stops any running worker, stores the arguments and lets CheckThread
	 * start a new worker or schedule a retry.
	 */
	public static void GetAllVedioThumbnail(ContentResolver cr, Handler mHandler) {
		Collection<String> mCollection = UMVideoManager.getDefault()
				.getAllUMVideoDir(null);
		if (mCollection == null) {
			return;
		}
		String[] mapArray = UMVideoManager.getDefault()
				.getAllUMVideoDir(null).toArray(new String[] {});
		if (mapArray != null) {
			StopGetThumbnail();
			UMVideoManager.cr = cr;
			UMVideoManager.mHandler = mHandler;
			CheckThread(true);
		}
	}

	/**
	 * Static stop flag that the worker checks before each video and after a caught exception.
	 * StopGetThumbnail sets it, and it is cleared just before a new thread starts.
	 */
	static boolean bExit = false;

	public static void startThreadForThumbnail(ContentResolver cr,
			Handler mHandler) {
		final ContentResolver cr1 = cr;
		final Handler mHandler1 = mHandler;
		final ContentResolver cr2 = cr1;
		final Handler mHandler2 = mHandler1;
		// Directory keys are taken once when the thread is created, "全部视频" among them, so each
		// video is visited twice, once per list. The hasThumbnail check skips work when a
		// thumbnail file already exists.
		final String[] mapArray = UMVideoManager.getDefault()
				.getAllUMVideoDir(null).toArray(new String[] {});
		mThumbnailThrean = new Thread() {
			public void run() {
				Log.d("GetAllVedioThumbnail()", "正在获取缩微图线程开始运行");

				super.run();
				// The body runs exactly once; the interrupt check only stops a thread interrupted
				// before it began, and later stops rely on bExit.
				do {
					if (isInterrupted()) {
						break;
					}
					for (String mapKey : mapArray) {
						ArrayList<IVideo> mlist = UMVideoManager.getDefault()
								.getDirUMVideosList(mapKey);
						// A missing list ends the loop over directories, so the directories after
						// it are not scanned.
						if (mlist == null) {
							break;
						}
						for (IVideo mVedio : mlist) {
							Log.d("GetAllVedioThumbnail()",
									"正在获取缩微图  获取到一个视频对象");
							if (bExit) {
								Log.d("GetAllVedioThumbnail()",
										"正在获取缩微图被打断退出1");
								return;
							}
							if (mVedio != null) {
								// Only videos without a non-empty thumbnail file are filled
								// through GetVedioInfo and then written back with DbAssist.update.
								if (!mVedio.hasThumbnail()) {
									GetVedioInfo.fill(mVedio);
									DbAssist.update(cr2, mVedio);
									Log.d("GetAllVedioThumbnail()",
											"正在获取缩微图4");
									try {
										if (mHandler2 != null) {

											if (mHandler2 != null) {
												Message msg = new Message();
												msg.what = UMVideoManager.ThumbnailFindone;
												// Removing any pending ThumbnailFindone before
												// sending keeps at most one such message queued, so
												// many quick updates lead to fewer refreshes.
												mHandler2
														.removeMessages(UMVideoManager.ThumbnailFindone);
												try {
													// An interrupt from StopGetThumbnail surfaces here
													// as an exception, and the thread then returns if
													// bExit is set.
													sleep(1);
												} catch (Exception e) {
													e.printStackTrace();
													if (bExit) {
														PrintLog.d(
																"GetAllVedioThumbnail()",
																"正在获取缩微图被打断退出3");
														return;
													}
												}
												mHandler2
														.sendMessage(msg);
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
										if (bExit) {
											PrintLog.d("GetAllVedioThumbnail()",
													"正在获取缩微图被打断退出4");
											return;
										}
									}
								}

							}
							Log.d("GetAllVedioThumbnail()",
									"正在获取缩微图  一个视频对象处理结束");
						}
					}

				} while (false);
				Log.d("GetAllVedioThumbnail()", "正在获取缩微图线程运行完毕");

			}

		};
		// Cleared before start so that an earlier stop request does not end the new thread at
		// once.
		bExit = false;
		mThumbnailThrean.start();
	}

	/**
	 * Returns true when no worker exists or it has terminated. With bSendMsg set, it starts a new
	 * worker from the saved resolver and handler, or else posts ThumbnailCheck to the saved
	 * handler after 200 ms. The handler must already be stored by GetAllVedioThumbnail.
	 */
	public static boolean CheckThread(boolean bSendMsg) {
		Log.d("GetAllVedioThumbnail()", "进入CheckThread()");
		boolean bCanStart = true;
		if (mThumbnailThrean != null) {
			Thread.State s = mThumbnailThrean.getState();
			if (Thread.State.TERMINATED != s) {
				bCanStart = false;
			}
		}
		if (bSendMsg)
			if (bCanStart) {
				Log.d("GetAllVedioThumbnail()",
						"CheckThread() 启动获取缩微的线程");
				startThreadForThumbnail(cr, mHandler);
			} else {
				Log.d("GetAllVedioThumbnail()",
						"CheckThread() 发送线程停止检查消息");
				Message msg = new Message();
				msg.what = ThumbnailCheck;
				mHandler.sendMessageDelayed(msg, 200);
			}
		Log.d("GetAllVedioThumbnail()", "退出CheckThread()");
		return bCanStart;
	}

	/**
	 * Message.what codes for the handler: ThumbnailFindone is sent after each processed video, and
	 * ThumbnailCheck is the retry that CheckThread posts.
	 */
	public final static int ThumbnailFindone = 0x00022001;
	public final static int ThumbnailFinish = 0x00022002;
	public final static int ThumbnailCheck = 0x00022003;

	/**
	 * Only sets the flag and interrupts a live thread without waiting for it to end, which is why
	 * CheckThread may still find it running and schedule a retry.
	 */
	public static void StopGetThumbnail() {
		PrintLog.d("GetAllVedioThumbnail()", "停止截取缩略图 进入");
		if (mThumbnailThrean != null) {
			if (mThumbnailThrean.isAlive()) {
				try {
					bExit = true;
					mThumbnailThrean.interrupt();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		PrintLog.d("GetAllVedioThumbnail()", "停止截取缩略图 退出");
	}
}
