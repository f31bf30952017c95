/*
 * Tears down a video activity when a broadcast arrives: unregisters its receivers, finishes it,
 * and flags the app's service as running.
 */
package com.um.yobo.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.um.yobo.YoboApp;

public class ShutdownReceiver extends BroadcastReceiver {
    final VideoActivity owner;
    VideoActivity activity = null;

    public ShutdownReceiver(VideoActivity owner, VideoActivity activity) {
        super();
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // An exception thrown during teardown is printed and goes no further than this method.
        try {
            if (activity != null) {
                activity.unregisterBatteryReceiver();
                activity.unregisterShutdownReceiver();
                activity.unregisterTimeReceiver();

                activity.finish();
                // Clearing the reference makes any later broadcast to this receiver do nothing.
                activity = null;

                YoboApp.getInstance().setServiceRunning(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
