/*
 * Base for video list adapters; it adds getVideos so callers can reach the backing list, and
 * records the app data directory's parent.
 */
package com.um.player.phone.videos;

import android.content.Context;
import android.widget.BaseAdapter;

import com.um.player.phone.data.IVideo;

import java.util.List;

public abstract class BaseVideoAdapter extends BaseAdapter {
    private String appPath;
    private boolean dataChangeFromFill;
    public BaseVideoAdapter(Context context) {
        appPath = context.getFilesDir().getParent();
    }

    public abstract List<IVideo> getVideos();

}
