package com.um.player.phone;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.os.AsyncTask;

import com.um.player.phone.videos.MyApplication;

/**
 * The app's Application as the host starts it (robolectric.properties). Background tasks that
 * the app starts while the host is still setting itself up wait until a test or the start
 * begins: a task finishing earlier would reach the host before it can take broadcasts.
 */
public class HostApplication extends MyApplication {
	private static final ArrayList<Runnable> waiting = new ArrayList<Runnable>();

	@Override
	public void onCreate() {
		waiting.clear();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				waiting.add(task);
			}
		});
		super.onCreate();
	}

	/** From now on tasks run on the given executor, those that waited first. */
	public static void begin(Executor executor) {
		ShadowPausedAsyncTask.overrideExecutor(executor);
		for (Runnable task : waiting)
			executor.execute(task);
		waiting.clear();
	}

	public static void begin() {
		begin(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
