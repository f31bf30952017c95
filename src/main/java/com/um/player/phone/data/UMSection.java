/*
 * Describes one thumbnail frame of a video: an int called duration (treated as seconds by the
 * formatter), the path of the saved image, and the video it belongs to. setThumbnail saves the
 * bitmap through BitmapUtil and caches it under the returned path. getThumbnail reads it back from
 * BitmapCache by that same path, so the path is the key both methods share. Sections sort by
 * duration through compareTo.
 */
package com.um.player.phone.data;

import android.graphics.Bitmap;

import com.um.player.phone.util.BitmapUtil;

/**
 * 解析出的影片缩略图信息
 *
 */
public class UMSection implements Comparable<UMSection>{
    
    private String thumbnailPath;
    private int duration;
    private UMVideo video;
    
    public Bitmap getThumbnail() {
        
        // With no thumbnail saved the path is still null, so what comes back then depends on
        // BitmapCache.
        return BitmapCache.getBitmap(thumbnailPath);
    }
    
    public void setThumbnail(Bitmap thumbnail) {
        thumbnailPath = BitmapUtil.saveSectionThumbnail(this, thumbnail);
        // The bitmap is cached only when saving returned a path; a failed save leaves
        // thumbnailPath null and getThumbnail without a key.
        if(thumbnailPath != null){
            BitmapCache.addBitmap(thumbnailPath, thumbnail);
        }
    }
    
    public UMVideo getVideo() {
        return video;
    }
    
    public void setVideo(UMVideo video) {
        this.video = video;
    }
    
    
    /**
     * Splits seconds into hours, minutes and seconds, each padded to two digits: 3725 gives 1
     * hour, 125 left, 2 minutes, 5 seconds, so "01:02:05". Hours are not wrapped at 24.
     */
    private String getFormattedTime(int time){
        int hours = time / 3600;
        int reminning = time % 3600;
        int minuters = reminning / 60;
        int seconds = reminning % 60;
        
        return String.format("%02d:%02d:%02d", hours, minuters, seconds);
    }
    
    public String getFormattedDuration(){
        return getFormattedTime(duration);
    }
    
    public int getDuration() {
        return duration;
    }
    
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
    
    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @Override
    public int compareTo(UMSection another) {
        // Sorts by ascending duration: this at 10 against another at 20 gives -1. A null argument
        // keeps -1, so null sorts after every section.
        int compare = -1;
        if(another != null){
            long anotherDuration = another.getDuration();
            if(anotherDuration > duration){
                compare = -1;
            }else if(anotherDuration < duration){
                compare = 1;
            }else{
                compare = 0;
            }
        }
        
        return compare;
    }
    
}
