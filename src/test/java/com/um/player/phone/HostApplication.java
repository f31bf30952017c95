/*
 * onCreate mounts the card, sends AsyncTask work into a static list and only then runs the app's
 * own setup. begin() moves tasks to a real executor and hands it the queued ones first; end()
 * shuts that pool down and drains the main looper.
 */
package com.um.player.phone;

import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.os.Environment;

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
		// a device starts with its card mounted (the host's default is removed)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The list is static, so tasks held back for an earlier application are dropped here.
		waiting.clear();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable task) {
				waiting.add(task);
			}
		});
		super.onCreate();
	}

	private static ExecutorService tasks;

	/** From now on tasks run on the given executor, those that waited first. */
	public static void begin(Executor executor) {
		ShadowPausedAsyncTask.overrideExecutor(executor);
		for (Runnable task : waiting)
			executor.execute(task);
		waiting.clear();
	}

	public static void begin() {
		tasks = Executors.newCachedThreadPool();
		begin(tasks);
	}

	/** Lets the test's tasks end and hand their results over, so none reaches the next test. */
	public static void end() throws InterruptedException {
		tasks.shutdown();
		// Waits at most 5 seconds; tasks still running after that keep going into the next test.
		tasks.awaitTermination(5, TimeUnit.SECONDS);
		ShadowLooper.idleMainLooper();
	}
}
