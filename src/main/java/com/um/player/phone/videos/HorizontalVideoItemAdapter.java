/*
 * List adapter that shows each video with a thumbnail, a trimmed name and an HTML line of playback
 * progress. getView reuses row views through ViewHolder tags, so findViewById runs only when a row
 * is first inflated. The progress line puts the last played position in color before the total
 * duration, and when isShowDate is set and a last play time exists it adds the label and that
 * time. getItem and getItemId both return the position, not the video.
 */
package com.um.player.phone.videos;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.data.IVideo;

import java.util.ArrayList;
import java.util.List;

public class HorizontalVideoItemAdapter extends BaseVideoAdapter {

    private Context context;
    private ArrayList<IVideo> videos;
    private LayoutInflater inflater;
    private boolean isShowDate;

    public HorizontalVideoItemAdapter(Context context, ArrayList<IVideo> videos,
                                      boolean isShowDate) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.videos = videos;
        this.isShowDate = isShowDate;
    }

    @Override
    public List<IVideo> getVideos() {
        return videos;
    }

    /**
     * Takes effect on the next getView call; this setter does not refresh the list.
     */
    public void setDateShow(boolean isShowDate) {
        this.isShowDate = isShowDate;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row in that case.
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IVideo video = videos.get(position);
        ViewHolder holder;
        if(convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.video_item4, null);
            holder.videoThumbnail = (ImageView) convertView.findViewById(R.id.video_thumbnail);
            holder.videoName = (TextView) convertView.findViewById(R.id.video_name);
            holder.videoLength = (TextView) convertView.findViewById(R.id.video_length);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A video with no thumbnail gets the default image; the else branch is needed because a
        // reused row could still show the previous video's picture.
        Bitmap videoThumbanil = video.getThumbnail();
        if (videoThumbanil != null) {
            holder.videoThumbnail.setImageBitmap(videoThumbanil);
        } else {
            holder.videoThumbnail.setImageResource(R.drawable.video_default_thumbnail);
        }
        holder.videoName.setText(video.getName().trim());
        // For a last played position "00:10" and a duration "01:30", the text is "00:10/01:30"
        // followed by four non-breaking spaces, with "00:10" shown in color.
        String lengthInfo = "<font color='#85B5D7'>" + video.getFormattedLastPlayDuration() + "</FONT>/"
                + video.getFormattedDuration() + "&nbsp;&nbsp;&nbsp;&nbsp;";
        if (isShowDate) {
            String lastPlayTime = video.getFormattedLastPlayTime();
            // An empty last play time adds no date at all, not even the label.
            if (!"".equals(lastPlayTime)) {
                lengthInfo += this.context.getResources().getString(R.string.last_played_time) + lastPlayTime;
            }
        }
        holder.videoLength.setText(Html.fromHtml(lengthInfo));
        return convertView;
    }
    
    class ViewHolder {
        ImageView videoThumbnail;
        TextView videoName;
        TextView videoLength;
    }

}
