/*
 * Shows toasts on the main looper from any thread. It also holds small screen helpers: the help
 * screen, launching the live-show app, system-bar support, thumbnail paths and %-decoding.
 */
package com.um.yobo.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewConfiguration;
import android.widget.Toast;

import com.um.player.phone.GuideActivity;
import com.um.player.phone.util.BitmapUtil;
import com.um.yobo.AppConstants;
import com.um.yobo.YoboApp;
import com.um.yobo.player.data.VideoInfo;
import com.ys.youshow.LaunchUtil;

import java.io.File;

/**
 * Toasts from anywhere (shown on the main thread, with the application context), and the small
 * screen helpers the screens share.
 */
public class ToastUtils {

	/**
	 * The handler is bound to the main looper, so posts from worker threads run where a toast may
	 * be shown.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void show(String text) {
		show(text, Toast.LENGTH_SHORT);
	}

	public static void show(int resId) {
		show(YoboApp.getInstance().getString(resId));
	}

	/** duration: Toast.LENGTH_SHORT/LENGTH_LONG, or milliseconds (3500 and more show long). */
	public static void show(final String text, int duration) {
		// Toast only takes its two constants, so milliseconds are mapped. For example, 2000 gives
		// short and 4000 gives long, while LENGTH_SHORT (0) stays short.
		final int length = (duration == Toast.LENGTH_LONG || duration >= 3500) ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT;
		Runnable toast = new Runnable() {
			public void run() {
				// The application context keeps the toast independent of the screen that asked for
				// it.
				Toast.makeText(YoboApp.getInstance(), text, length).show();
			}
		};
		// On the main thread the toast shows at once instead of waiting in the queue.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			toast.run();
		} else {
			handler.post(toast);
		}
	}

	public static void showLong(String text) {
		show(text, Toast.LENGTH_LONG);
	}

	/** The usage guide of the app. */
	public static void showHelp(Activity activity) {
		activity.startActivity(new Intent(activity, GuideActivity.class));
	}

	/** Opens the live-show app, as the main version's menu does. */
	public static void openUshow(Activity activity) {
		LaunchUtil launcher = LaunchUtil.GetInstance(activity, "YOUR_LAUNCH_APP_ID");
		// GetInstance may give null, and then nothing is launched.
		if (launcher != null) {
			launcher.Launch(new Intent(), 0, null, false);
		}
	}

	/** Whether the system bars can be hidden: the device has on-screen keys, no menu key. */
	public static boolean isSystemUiSupported() {
		return !ViewConfiguration.get(YoboApp.getInstance()).hasPermanentMenuKey();
	}

	/** Where the thumbnail of a video is kept: its path under DATA_DIR/thumbnail, plus ".jpg". */
	public static String getThumbnailPath(String videoPath) {
		// getAbsolutePath mirrors the video's full folders. For example, "/sdcard/a/b.mp4" becomes
		// DATA_DIR + "/thumbnail/sdcard/a/b.mp4.jpg", so equal names in different folders never
		// share a thumbnail.
		return AppConstants.DATA_DIR + "/thumbnail" + new File(videoPath).getAbsolutePath() + ".jpg";
	}

	/** Saves the thumbnail of the video; its path, or null when it could not be written. */
	public static String getThumbnailPath(VideoInfo video, Bitmap thumbnail) {
		if (thumbnail == null || video.getPath() == null) {
			return null;
		}
		String path = getThumbnailPath(video.getPath());
		// The mirrored folders under thumbnail may not exist yet.
		new File(path).getParentFile().mkdirs();
		return BitmapUtil.saveBitmap(thumbnail, path);
	}

	/** A path or address with its %-escapes decoded. */
	public static String decodePath(String path) {
		// For example, "a%20b.mp4" becomes "a b.mp4".
		return Uri.decode(path);
	}
}
