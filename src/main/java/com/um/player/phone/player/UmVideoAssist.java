/*
 * Wraps the UMEngine singleton to read a file's length and capture single frames as RGB_565
 * bitmaps. prepare must run before any other call, since it creates the engine with the app's lib
 * folder. Frames are taken between startSection and stopSection. release destroys the engine and
 * clears the field, so a new prepare is needed afterwards.
 */
package com.um.player.phone.player;

import android.graphics.Bitmap;

import com.um.rmvb_engine.UMEngine;
import com.um.rmvb_engine.rmvb_def;

import java.nio.ByteBuffer;

public class UmVideoAssist {
    private UMEngine engine;

    public void prepare(String appPath) {
        engine = UMEngine.getDefault();
        String mAppPath = appPath + "/lib/";
        engine.createRmvbEngine(mAppPath);
        engine.setDisplaySize(0, 0);
    }

    public long getDuration(String filePath) {
        // The engine's time is divided by 1000 here and multiplied by 1000 in getSection, so
        // callers pass back the same unit they receive.
        return engine.getTotalTime(filePath) / 1000;
    }

    public void startSection(String filePath) {
        engine.startSeekCapture(filePath);
    }

    public Bitmap getSection(long time) {
        rmvb_def def = new rmvb_def();
        rmvb_def.TRgbData rgbdata = def.new TRgbData();
        engine.seekCapture((int)time * 1000, rgbdata);

        Bitmap bitmap = null;
        // Null data means no frame, and the caller gets null; the data must hold width*height*2
        // bytes for RGB_565, or copyPixelsFromBuffer throws.
        if(rgbdata.data != null) {
            ByteBuffer buf = ByteBuffer.wrap(rgbdata.data);
            bitmap = Bitmap.createBitmap(rgbdata.width, rgbdata.height, Bitmap.Config.RGB_565);
            bitmap.copyPixelsFromBuffer(buf);
        }

        return bitmap;
    }

    public void stopSection() {
        engine.stopSeekCapture();
    }

    public void release() {
        if(engine != null) {
            engine.destroyRmvbEngine();
            engine.release();
            engine = null;
        }
    }
}
