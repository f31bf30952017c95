/*
 * Scans a directory tree in the background and adds each accepted video file that the video
 * manager does not already hold to the database, reporting each file through ISearchListener.
 * doInBackground waits on UMVideoManager.CheckThread, may clear the database, resolves the start
 * path and then recurses through searchDir, which calls publishProgress so that onProgressUpdate
 * forwards results to the listener on the UI thread. terminate() and cancel() both stop the walk
 * at the next entry. UMCodecsInfo.ONLY_FOR_SNAP is set to true while the task exists and reset in
 * doInBackground's finally block.
 */
package com.um.player.phone.videos;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;

import com.um.player.codecs.UMCodecsInfo;
import com.um.player.phone.data.IVideo;
import com.um.player.phone.data.UMVideoManager;
import com.um.player.phone.data.VideoType;
import com.um.player.phone.db.DbAssist;
import com.um.util.GetVedioInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class AutoSearchTask extends AsyncTask<String, String, Boolean> {
    /**
     * Called without a null check by onProgressUpdate and onPostExecute, so setSearchListener must
     * be called before execute.
     */
    private ISearchListener listener;
    private ContentResolver cr;
    /**
     * Counts every non-directory entry seen so far and is sent as the first progress value.
     */
    private int allNumber = 0;
    private boolean isTerminated;
    private long mDuration = 0;
    private boolean isSearchRootDir;
    /**
     * Counts only names that VideoType.canAccept approves, whether new or already known, and is
     * sent as the third progress value.
     */
    private int mSearchVideoCount;

    public AutoSearchTask(Context context) {
        cr = context.getContentResolver();
        UMCodecsInfo.ONLY_FOR_SNAP = true;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            mSearchVideoCount = 0;
            // params[0] is the start path and params[1] is "true" or "false"; "true" clears the
            // database before the scan so that it is rebuilt from scratch.
            isSearchRootDir = Boolean.parseBoolean(params[1]);
            mDuration = System.currentTimeMillis();
            // Polls every millisecond until CheckThread(false) returns true; an interruption ends
            // the task with false, which leads to onError.
            while (!UMVideoManager.CheckThread(false)) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    return false;
                }
            }
            if (isSearchRootDir) {
                DbAssist.clearAll(cr);
            }
            if (params == null || params.equals("")) {
                String root = "/mnt";
                File dir = new File(root);
                if (!dir.exists()) {
                    dir = new File("/mnt/sdcard/mtv视频");
                }
                searchDir(dir);
            } else {
                String path = params[0];
                // Slashes are removed before the comparison, so "/sdcard", "sdcard/" and
                // "/SDCARD/" all match and are redirected to /mnt/sdcard when that folder exists.
                if (path.replaceAll("/", "").equalsIgnoreCase("sdcard")) {
                    String sdcardPath = "/mnt/sdcard";
                    File vSdcardFile = new File(sdcardPath);
                    if (vSdcardFile.exists()) {
                        path = sdcardPath;
                    }
                }

                File dir = new File(path);
                if (dir.exists()) {
                    searchDir(dir);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }finally {
            UMCodecsInfo.ONLY_FOR_SNAP = false;
        }
        return true;
    }

    private void fillVideos() {
        Collection<String> dirs = UMVideoManager.getDefault().getAllUMVideoDir(null);
        if (dirs != null) {
            for (String dir : dirs) {
                // Checked before each directory and again before each video, so terminate() or
                // cancel() stops filling within one item.
                if (isTerminated || isCancelled()) {
                    break;
                }
                ArrayList<IVideo> videos = UMVideoManager.getDefault().getDirUMVideosList(dir);
                if (videos != null) {
                    for (IVideo video : videos) {
                        if (isTerminated || isCancelled()) {
                            break;
                        }
                        fillVideo(video);
                    }
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean bFinish) {
        if (!isCancelled()) {
            if (bFinish)
            {
                // Turns the start timestamp into elapsed whole seconds, so 12500 ms becomes 12.
                mDuration = System.currentTimeMillis() - mDuration;
                mDuration = mDuration / 1000;
                listener.onCompleted();
            }
            else
            {
                listener.onError();
            }
            super.onPostExecute(bFinish);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (!isCancelled()) {
            listener.onFound(values);
            super.onProgressUpdate(values);
        }
    }

    public void setSearchListener(ISearchListener listener) {
        this.listener = listener;
    }

    private void searchDir(File file) {
        if (isTerminated || isCancelled()) {
            return;
        }
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }
        int len = files.length;
        for (int i = 0; i < len && !isTerminated ; i++) {
            // A directory path that contains "/." is not entered, which skips hidden folders and
            // everything below them.
            if (files[i].isDirectory() && files[i].getPath().indexOf("/.") == -1) {
                searchDir(files[i]);
            } else {
                allNumber++;
                if (VideoType.canAccept(files[i].getName())) {
                    mSearchVideoCount++;
                    IVideo vVideo = UMVideoManager.getDefault().getUMVideo(files[i].getPath());
                    // Only videos the manager does not yet hold are inserted and reported with
                    // their path; all other entries report a null path, so listeners still see the
                    // counters move.
                    if (vVideo == null) {
                        //插入数据库中
                        GetVedioInfo.putIntoDataBase(cr, files[i], false);
                        publishProgress(new String[]{String.format("%d", allNumber), files[i].getPath(), String.valueOf(mSearchVideoCount)});
                        continue;
                    }
                }
                publishProgress(new String[]{String.format("%d", allNumber), null, String.valueOf(mSearchVideoCount)});
            }
        }
    }

    /**
     * Only sets a flag; the recursion and the fill loops check it at each entry, so the walk stops
     * soon after but not at once.
     */
    public void terminate() {
        isTerminated = true;
    }

    /*
     *本地视频信息抓取
     */
    private void fillVideo(IVideo video) {
        GetVedioInfo.fill(video);
    }
}
