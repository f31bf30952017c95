/*
 * Keeps one media file's info handle from UMCodecs in static fields. setDataSouece must run first:
 * it stores the path and creates the handle that the duration, size and snapshot calls read.
 * release must come last. While the handle is -1, the getters return 0 and the snapshots return
 * null.
 */
package com.um.player.codecs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class UMCodecsInfo {
    private static UMCodecs umCodecs;
    private static int info;
    private static String filePath;
    public static boolean ONLY_FOR_SNAP = false;

    /**
     * The path is kept so that a failed snapshot can recreate the handle from it.
     */
    public static void setDataSouece(String path) {
        filePath = path;
        umCodecs = UMCodecs.getInstance(false, false);
        info = umCodecs.infoCreate(path);
    }

    public static int getDuration() {
        if(info == -1) return 0;        
        return umCodecs.infoDuration(info);
    }

    public static int getVideoWidth() {
        if(info == -1) return 0;
        return umCodecs.infoWidth(info);
    }

    public static int getVideoHeight() {
        if(info == -1) return 0;
        return umCodecs.infoHeight(info);
    }

    public static Bitmap snapshot() {
        Bitmap ret = null;
        if(info != -1) {
            // Passes -1 as the time argument. If that yields no bytes, the code falls back to a
            // fresh handle at time 0.
            byte[] buf = umCodecs.infoSnapshot(info, -1);
            if(buf == null) {
                umCodecs.infoRelease(info);
                info = umCodecs.infoCreate(filePath);
                buf = umCodecs.infoSnapshot(info, 0);
            }
            if(buf != null) {
                ret = BitmapFactory.decodeByteArray(buf, 0, buf.length);
            }
        }
        return ret;
    }

    public static Bitmap snapshot(int csec) {
        Bitmap ret = null;
        if(info != -1) {
            byte[] buf = umCodecs.infoSnapshot(info, csec);
            // A failed snapshot at csec releases the handle, reopens it from filePath and retries
            // at time 0, so the returned frame may not be the one asked for.
            if(buf == null) {
                umCodecs.infoRelease(info);
                info = umCodecs.infoCreate(filePath);
                buf = umCodecs.infoSnapshot(info, 0);
            }
            if(buf != null) {
                ret = BitmapFactory.decodeByteArray(buf, 0, buf.length);
            }
        }
        return ret;
    }

    public static void release() {
        umCodecs.infoRelease(info);
        umCodecs = null;
    }
}
