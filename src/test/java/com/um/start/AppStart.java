/*
 * Runs the app under Robolectric as if launched on a device and reports what ends up on screen.
 * start prepares storage, Wi-Fi and preferences, opens the first Activity and then repeats step.
 * Each step advances real and looper time together and gives new SurfaceViews their surface.
 * Whenever the current Activity starts another one that resolves to a class here, the run switches
 * to it and restarts the step count. After optional clicks, show lays out the final Activity at
 * 720x1280, prints the visible texts of its windows and saves the PNG; copyMedia and mp4Duration
 * feed shadow media data for the copied videos.
 */
package com.um.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.*;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.net.wifi.*;
import android.os.*;
import android.view.*;
import android.widget.TextView;
import java.io.File;
import java.net.InetAddress;
import java.io.*;
import java.nio.file.*;
import java.nio.file.Path;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Stream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

/**
 * The app's start command, Robolectric being the host: runs the launcher Activity (or start.activity), follows the
 * Activities it starts, prints the texts on screen and writes a PNG of the screen. Not a test (no "Test" suffix):
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.activity=CLASS] [-Dstart.media=DIR]
 *     [-Dstart.out=target/screen.png] [-Dstart.seconds=3] [-Dstart.extra.KEY=VALUE ...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi", shadows = AppStart.AnyTimeFrames.class)
public class AppStart {
	/**
	 * W and H are the qualifier's 360x640 dp at xhdpi (2x) in pixels. MAX_HOPS caps followed
	 * Activity switches, and DEFAULT_MS is the duration of files without a readable mvhd.
	 */
	static final int W = 720, H = 1280, STEP_MS = 50, MAX_HOPS = 20, DEFAULT_MS = 60000;
	/**
	 * Matched against the whole lower-cased file name.
	 */
	static final String VIDEO = ".*\\.(mp4|3gp|mkv|avi|rmvb|rm|flv|mov|wmv|ts)";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * A cached pool, so step can ask getActiveCount whether background work is still running.
	 */
	private final ThreadPoolExecutor pool = (ThreadPoolExecutor) Executors.newCachedThreadPool();
	/**
	 * SurfaceViews that already got their surface calls; View keeps identity equality, so each
	 * view is driven once.
	 */
	private final Set<View> driven = new HashSet<>();

	/** A frame registered for a file answers at any time (Robolectric's own shadow wants the exact time). */
	@Implements(MediaMetadataRetriever.class)
	public static class AnyTimeFrames extends ShadowMediaMetadataRetriever {
		@Implementation
		protected Bitmap getFrameAtTime(long timeUs, int option) {
			// A miss at the requested time falls back to the frame at time 0, which is where
			// copyMedia registers frames.
			Bitmap b = super.getFrameAtTime(timeUs, option);
			return b != null ? b : super.getFrameAtTime(0, option);
		}
	}

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// linked marks that /sdcard was made here, so it is deleted at the end.
		boolean linked = com.um.player.phone.HostTest.linkSdcard(); // a device's /sdcard leads to its card
		com.um.player.phone.HostTest.wifi();
		File card = Environment.getExternalStorageDirectory(); // its free space is this machine's
		// Storage sizes are passed as counts of 4096-byte blocks.
		ShadowStatFs.registerStats(card, (int) (card.getTotalSpace() / 4096), (int) (card.getFreeSpace() / 4096),
				(int) (card.getUsableSpace() / 4096));
		if (!System.getProperty("start.media", "").isEmpty()) {
			copyMedia(Paths.get(System.getProperty("start.media")), Environment.getExternalStorageDirectory().toPath());
			// a device mounts its card under /mnt, the app's default scan root; here the card is elsewhere
			app.getSharedPreferences("umplayer", 0).edit()
					.putString("auto_search_path", Environment.getExternalStorageDirectory().getPath()).commit();
		}
		// With start.server, a VendorServer over that folder answers the app's requests.
		if (!System.getProperty("start.server", "").isEmpty())
			new standin.VendorServer(new File(System.getProperty("start.server")), 0).useAsProxy();
		if (!System.getProperty("start.locale", "").isEmpty()) // the device's language and country
			Locale.setDefault(Locale.forLanguageTag(System.getProperty("start.locale")));
		// An empty start.wifi leaves the connection info unset.
		String wifi = System.getProperty("start.wifi", "127.0.0.1"); // the device's Wi-Fi address: this machine
		if (!wifi.isEmpty()) {
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setInetAddress(InetAddress.getByName(wifi));
			shadowOf(info).setSSID("host");
			shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
		}
		com.um.player.phone.HostApplication.begin(pool); // real threads, as by default, but a step can see them busy
		Intent intent = firstIntent();
		Class<? extends Activity> first = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> ctl = Robolectric.buildActivity(first, intent).setup().windowFocusChanged(true);
		// start.seconds becomes a number of steps: 3 s * 1000 / 50 gives 60, with a minimum of 1.
		long steps = Math.max(1, Math.round(Double.parseDouble(System.getProperty("start.seconds", "3")) * 1000 / STEP_MS));
		int hops = 0;
		// left counts the steps remaining on the current screen and resets after each followed
		// switch, so the run ends once a screen has stayed for start.seconds.
		for (long left = steps; left > 0; left--) {
			step(ctl.get());
			Intent next = shadowOf(ctl.get()).getNextStartedActivity();
			Class<? extends Activity> cls = next == null ? null : activityClass(next);
			// An intent is reported as not followed when it names no class here or when the hop
			// count passes MAX_HOPS; after 20 hops, later starts are only printed.
			if (next != null && (cls == null || ++hops > MAX_HOPS))
				System.out.println("STARTED, not followed: " + next);
			if (cls == null || hops > MAX_HOPS)
				continue;
			System.out.println("STARTED: " + cls.getName());
			// The old Activity pauses before the new one is set up and stops after it, in
			// Android's lifecycle order; it is destroyed only if it was finishing.
			ActivityController<? extends Activity> old = ctl.pause();
			ctl = Robolectric.buildActivity(cls, next).setup().windowFocusChanged(true);
			if (old.stop().get().isFinishing())
				old.destroy();
			left = steps;
		}
		String click = System.getProperty("start.click", "");
		if (!click.isEmpty()) { // a user's taps on the settled screen, then the screen runs on as long again
			for (String id : click.split(","))
				ctl.get().findViewById(app.getResources().getIdentifier(id.trim(), "id", app.getPackageName())).performClick();
			for (long left = steps; left > 0; left--)
				step(ctl.get());
		}
		// Runs what is left on the main looper before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		show(ctl.get());
		// Stops the pool's threads once the screen is saved.
		pool.shutdownNow();
		if (linked)
			Files.delete(Paths.get("/sdcard"));
	}

	/** The launcher Activity from the merged manifest, or start.activity; with the start.extra.* String extras. */
	private Intent firstIntent() {
		String name = System.getProperty("start.activity", "");
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// Without start.activity, the first launcher Activity of the app's own package is used.
		if (name.isEmpty()) {
			intent.addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
			List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
			if (found.isEmpty())
				throw new AssertionError("no launcher Activity in the merged manifest: give -Dstart.activity=<class>");
			name = found.get(0).activityInfo.name;
		}
		intent.setClassName(app.getPackageName(), name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Every start.extra.KEY system property becomes a String extra named KEY.
		for (String key : System.getProperties().stringPropertyNames())
			if (key.startsWith("start.extra."))
				intent.putExtra(key.substring("start.extra.".length()), System.getProperty(key));
		return intent;
	}

	/** The Activity class that an intent names or resolves to through the manifest; null when there is none here. */
	private Class<? extends Activity> activityClass(Intent intent) {
		ComponentName c = intent.getComponent();
		// An explicit component wins; otherwise the package manager resolves the intent, and an
		// empty name makes Class.forName fail, giving null.
		ResolveInfo ri = c == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
		String name = c != null ? c.getClassName() : ri != null ? ri.activityInfo.name : "";
		try {
			// A class that exists but is no Activity also yields null, through ClassCastException.
			return Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException | ClassCastException e) {
			return null;
		}
	}

	/** One step of app time, real time for background threads (AsyncTasks up to 100 ms more); gives SurfaceViews
	 * their surface once (surfaceCreated, surfaceChanged). */
	private void step(Activity act) throws InterruptedException {
		Thread.sleep(STEP_MS);
		// Waits at most 20 x 5 ms more while pool threads are busy, so a step takes at most 150 ms
		// of real time.
		for (int i = 0; i < 20 && pool.getActiveCount() > 0; i++)
			Thread.sleep(5);
		// The looper then runs the same 50 ms, so app time keeps pace with the real sleep.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
		for (View root : windows(act))
			for (View v : tree(root, new ArrayList<>()))
				if (v instanceof SurfaceView && v.getWidth() > 0 && driven.add(v)) {
					ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) v).getFakeSurfaceHolder();
					// Iterates over a copy, so a callback that registers another does not disturb
					// the loop.
					for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks()))
						cb.surfaceCreated(holder);
					holder.emitSurfaceChanged(PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
				}
	}

	/** The Activity's window, then the windows (dialogs, popups) added after it, bottom to top. */
	private static List<View> windows(Activity act) {
		// Every view the window manager holds, in the order the views were added.
		List<View> all = ((ShadowWindowManagerImpl) Shadow.extract(act.getWindowManager())).getViews();
		List<View> out = new ArrayList<>(List.of(act.getWindow().getDecorView()));
		// Starts just after the Activity's decor. If the decor is not in the list, indexOf gives
		// -1, i starts at 0, and the loop never runs.
		for (int i = all.indexOf(out.get(0)) + 1; i > 0 && i < all.size(); i++)
			if (all.get(i).getVisibility() == View.VISIBLE)
				out.add(all.get(i));
		return out;
	}

	/** The shown views of a window in tree order (a view that is not VISIBLE hides its subtree). */
	private static List<View> tree(View v, List<View> out) {
		// out is an ArrayList, so add always returns true and only appends; only VISIBLE
		// ViewGroups are descended into.
		if (v.getVisibility() == View.VISIBLE && out.add(v) && v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				tree(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	/** Prints the Activity and the shown texts of its windows (one line per TextView), and draws them into the PNG. */
	private static void show(Activity act) throws IOException {
		View decor = act.getWindow().getDecorView();
		// Lays the decor out at exactly 720x1280 before drawing, whatever layout the steps
		// produced.
		decor.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, W, H);
		System.out.println("ON SCREEN: " + act.getClass().getName());
		Bitmap bmp = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.drawColor(Color.BLACK);
		for (View root : windows(act)) {
			Rect at = new Rect(0, 0, W, H);
			// Other windows are placed by their gravity and x/y offsets within the screen; the
			// decor fills the screen from 0,0.
			if (root != decor && root.getLayoutParams() instanceof WindowManager.LayoutParams) {
				WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
				System.out.println("WINDOW: " + lp.getTitle());
				if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
					canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
				Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, W, H), lp.x, lp.y, at);
			}
			for (View v : tree(root, new ArrayList<>()))
				if (v instanceof TextView && ((TextView) v).length() > 0 && v.getGlobalVisibleRect(new Rect()))
					System.out.println(((TextView) v).getText().toString().replace('\n', ' '));
			// Moves the origin to the window's position; the reverse translate restores it for the
			// next window.
			canvas.translate(at.left, at.top);
			root.draw(canvas);
			canvas.translate(-at.left, -at.top);
		}
		File out = new File(System.getProperty("start.out", "target/screen.png")).getAbsoluteFile();
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("SCREEN: " + out);
	}

	/** Copies the media folder's tree into the external storage; each video gets a solid frame for thumbnails and a
	 * MediaInfo for MediaPlayer, under its path and its file: Uri. */
	private void copyMedia(Path from, Path to) throws IOException {
		try (Stream<Path> files = Files.walk(from)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				// Resolving the relative path as a string lets from and to lie on different file
				// systems.
				Path q = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(q);
					continue;
				}
				// Every file is copied; only files with video names get shadow data afterwards.
				Files.copy(p, q, StandardCopyOption.REPLACE_EXISTING);
				if (!q.getFileName().toString().toLowerCase(Locale.ROOT).matches(VIDEO))
					continue;
				String path = q.toString();
				Uri uri = Uri.fromFile(q.toFile());
				int ms = mp4Duration(q.toFile());
				Bitmap frame = Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888);
				frame.eraseColor(0xff336699);
				// The frame is registered at time 0, which AnyTimeFrames falls back to for any
				// requested time.
				ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
				ShadowMediaMetadataRetriever.addFrame(app, uri, 0, frame);
				ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
				for (DataSource ds : List.of(DataSource.toDataSource(path), DataSource.toDataSource(app, uri)))
					ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo(ms, 0));
			}
		}
	}

	/** Duration in ms from the moov/mvhd box of an MP4/3GP/MOV file; DEFAULT_MS for any other file. */
	static int mp4Duration(File f) {
		try (RandomAccessFile r = new RandomAccessFile(f, "r")) {
			// Walks sibling boxes from pos to end; a box needs at least its 8-byte header.
			for (long pos = 0, end = r.length(); pos + 8 <= end;) {
				r.seek(pos);
				// size is the unsigned 32-bit field; the body starts after the header, at 16 bytes
				// when size 1 announces a 64-bit size.
				long size = r.readInt() & 0xffffffffL, type = r.readInt(), body = pos + (size == 1 ? 16 : 8);
				// Size 0 means the box runs to end, which is the file's end or the enclosing
				// moov's end.
				size = size == 1 ? r.readLong() : size == 0 ? end - pos : size;
				if (type == 0x6d766864) { // mvhd: version and flags, two times, timescale, duration
					r.seek(body);
					boolean v1 = r.readByte() == 1;
					// Skips the flags and both times: version 1 needs 3 + 8 + 8 = 19 bytes,
					// version 0 needs 3 + 4 + 4 = 11.
					r.skipBytes(v1 ? 19 : 11);
					long scale = r.readInt() & 0xffffffffL, d = v1 ? r.readLong() : r.readInt() & 0xffffffffL;
					// Milliseconds are d * 1000 / scale: scale 1000 with d 65000 gives 65000, and
					// scale 600 with d 3000 gives 5000.
					return scale > 0 && d > 0 ? (int) Math.min(Integer.MAX_VALUE, d * 1000 / scale) : DEFAULT_MS;
				}
				// On moov the walk narrows end to that box and steps into its body; other boxes
				// are skipped whole.
				end = type == 0x6d6f6f76 ? Math.min(end, pos + size) : end; // moov: look inside it
				// A size below 8 would never advance the walk, so it ends the walk instead.
				pos = type == 0x6d6f6f76 ? body : size < 8 ? end : pos + size;
			}
		} catch (IOException e) { // not an MP4 box tree: the default
		}
		return DEFAULT_MS;
	}
}
