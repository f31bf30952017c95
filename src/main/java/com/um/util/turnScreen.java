/*
 * Holds one screen-bright wake lock shared by all callers through static fields, counting On calls
 * so that nested users keep the screen lit. On creates and acquires the lock only when none
 * exists, Off decrements the count and releases once it reaches zero, and MustOff releases at once
 * and resets the count.
 */
package com.um.util;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

public class turnScreen {

    private static PowerManager.WakeLock screenLock = null;
    private static int times = 0;

	public static void Off(){
        times--;
        Log.v("", "turnScreenOff()");
        // Two On calls then one Off leave the count at 1 and the lock held; a second Off releases
        // it.
        if(times<=0){
            if(screenLock !=null  &&  screenLock.isHeld()){
            	screenLock.release();
                screenLock = null;
                Log.v("turnScreen", "关闭常亮");
            }
            times = 0;
        }
	}
	public static void On(Context dev,String className){
        if(dev==null){
            Log.v("turnScreen.on()", "context is null");
            return;
        }
        times++;
        if(screenLock == null){
            PowerManager mgr = (PowerManager)dev.getSystemService(Context.POWER_SERVICE);
            // className serves only as the lock's tag, and is used only when a new lock is
            // created.
            screenLock = mgr.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, className);
            screenLock.acquire();
            Log.v("turnScreen", "打开常亮");
        }
    }
    public static void MustOff(){
        if(screenLock !=null  &&  screenLock.isHeld()){
        	screenLock.release();
            screenLock = null;
            Log.v("turnScreen","强制关闭MustOff");
        }
        times = 0;
    }
}
