package com.um.yobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.HostTest;
import com.um.player.phone.Media;
import com.um.yobo.dialog.ConfirmDialog;
import com.um.yobo.dialog.DeviceListDialog;
import com.um.yobo.dlna.control.AvTransportController;
import com.um.yobo.dlna.device.DeviceManager;
import com.um.yobo.main.SetDefaultDLNAActivity;
import com.um.yobo.remote.FloatService;
import com.um.yobo.remote.RemoteControlActivity;

import standin.RendererStandIn;

/** Y9: TVs (the stand-in renderer) on loopback, found, picked, cast to and driven by the remote. */
public class DlnaTest extends HostTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void loopbackOnly() {
		HostInterface.setInterface("127.0.0.1");
		DeviceManager.getInstance().release(); // no TV known from an earlier test
		DeviceManager.getInstance().setCurrentDevice(null);
	}

	@After
	public void forgetTheTvs() throws Exception {
		DeviceManager.getInstance().release();
		DeviceManager.getInstance().setCurrentDevice(null);
		// An empty interface name clears the binding set before the test.
		HostInterface.setInterface("");
	}

	/**
	 * Polls for up to 15 s, sleeping 50 ms and then running due main-looper tasks each round, so
	 * replies from network threads reach the views. The last call is asserted, so a timeout fails
	 * the test.
	 */
	static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!c.call() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(c.call());
	}

	/**
	 * Returns the row whose Device has the given friendly name, or -1 if none does; the adapter's
	 * items must be Device objects.
	 */
	static int row(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(((Device) list.getAdapter().getItem(i)).getFriendlyName()))
				return i;
		return -1;
	}

	/**
	 * Depth-first search that returns v itself if it matches, otherwise the first match among its
	 * children in order, or null.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null)
					return t;
			}
		return null;
	}

	/**
	 * Sends a down and an up at one point 50 ms apart through dispatchTouchEvent, so the view's
	 * touch listeners see a tap.
	 */
	static void tap(View v, int x, int y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Byte k of the file is (byte) k, so a returned range can be checked by its first and last
	 * values.
	 */
	static File video(String name, int size) throws Exception {
		File f = new File("/sdcard/Movies", name);
		f.getParentFile().mkdirs();
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
			data[i] = (byte) i;
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void defaultTvIsPickedThenTheRemoteDrivesItSwitchesTvsAndFloats() throws Exception {
		final RendererStandIn tv = new RendererStandIn("客厅电视", 4004);
		final RendererStandIn bedroom = new RendererStandIn("Bedroom TV", 4005);
		assertTrue(tv.start());
		try {
			// settings: the TV found is made the default
			final SetDefaultDLNAActivity set = Robolectric.buildActivity(SetDefaultDLNAActivity.class).setup().get();
			final ListView found = (ListView) set.findViewById(R.id.dlna_list);
			assertTrue(((TextView) set.findViewById(R.id.device_tv)).getText().toString().endsWith(set.getString(R.string.yb_unsetting_tips)));
			// The search ends when its progress bar is hidden; the row must also be present so the
			// click below has a target.
			waitFor(() -> set.findViewById(R.id.search_progressbar).getVisibility() == View.GONE && row(found, "客厅电视") >= 0);
			assertEquals(View.GONE, set.findViewById(R.id.device_not_found_lay).getVisibility());
			found.performItemClick(null, row(found, "客厅电视"), 0);
			// The right button of the dialog confirms the choice, which sets the app's device, the
			// label and the result intent's "name".
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
			assertEquals("客厅电视", YoboApp.getInstance().getDevice().getFriendlyName());
			assertEquals("客厅电视", ((TextView) set.findViewById(R.id.default_device_tv)).getText().toString());
			assertEquals("客厅电视", shadowOf(set).getResultIntent().getStringExtra("name"));

			// the remote casts a local video to it
			String url = DeviceManager.getInstance().getPlayUrl(Media.mp4(new File("/sdcard/Movies/holiday.mp4"), 95000, 320, 240).getPath());
			Intent cast = new Intent(app, RemoteControlActivity.class).putExtra("video_path", url).putExtra("video_name", "Holiday");
			ActivityController<RemoteControlActivity> rc = Robolectric.buildActivity(RemoteControlActivity.class, cast).setup();
			final RemoteControlActivity remote = rc.get();
			View decor = remote.getWindow().getDecorView();
			// The decor view is measured and laid out at 1080x1920 so the touch pad gets a real
			// width and height for the taps below.
			decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			decor.layout(0, 0, 1080, 1920);
			assertEquals("客厅电视", ((TextView) remote.findViewById(R.id.tv_device)).getText().toString());
			final View play = remote.findViewById(R.id.btn_play);
			// Casting starts on its own; the play button is selected while the renderer reports
			// PLAYING.
			waitFor(() -> "PLAYING".equals(tv.getState()) && play.isSelected());
			assertEquals(url, tv.getURI());
			assertTrue(tv.getFetchedBytes() > 0);
			assertEquals(remote.getString(R.string.yb_remote_playing) + "Holiday", ((TextView) remote.findViewById(R.id.tv_video_title)).getText().toString());

			// play/pause
			play.performClick();
			waitFor(() -> "PAUSED_PLAYBACK".equals(tv.getState()) && !play.isSelected());
			Thread.sleep(1200); // the remote reads the paused position

			// the pad: the top triangle raises the volume a tenth of its range, the right one seeks on
			View pad = remote.findViewById(R.id.layout_touch_pad);
			int w = pad.getWidth(), h = pad.getHeight();
			tap(pad, w / 2, 20);
			// The renderer starts at volume 50 of 100, so a tenth of the range puts it at 60.
			waitFor(() -> tv.getVolume() == 60);
			// 95 / 20 truncates to 4, so one right tap moves the position 4 s on.
			final int target = tv.getPosition() + 4; // a twentieth of the 95 s the TV gives
			tap(pad, w - 20, h / 2);
			waitFor(() -> tv.getPosition() == target);
			play.performClick();
			waitFor(() -> "PLAYING".equals(tv.getState()) && play.isSelected());
			// held down, the seek steps grow and stop at the video's end
			long t = SystemClock.uptimeMillis();
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 20, h / 2, 0));
			// Each round lets 200 ms of looper time run the repeat step, then sleeps 150 ms of
			// real time so the seek reaches the renderer.
			for (int i = 0; i < 10; i++) { // two seconds, a step each 200 ms as on a device, each seek sent before the next
				ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
				Thread.sleep(150);
			}
			// The tip shows 95 s, the video's end, so the growing steps are capped there.
			assertEquals(remote.getString(R.string.yb_remote_progress) + "00:01:35", ((TextView) remote.findViewById(R.id.tv_tip)).getText().toString());
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, w - 20, h / 2, 0));
			// Releasing the pad leaves the renderer at 95 s, and it reports STOPPED.
			waitFor(() -> tv.getPosition() == 95 && "STOPPED".equals(tv.getState()));

			// another TV: the video follows
			assertTrue(bedroom.start());
			remote.findViewById(R.id.btn_device).performClick();
			Dialog pick = ShadowDialog.getLatestDialog();
			assertTrue(pick instanceof DeviceListDialog);
			// The device list dialog's ListView is found by type, so its rows can be waited on and
			// clicked.
			final ListView tvs = find(pick.getWindow().getDecorView(), ListView.class);
			waitFor(() -> row(tvs, "Bedroom TV") >= 0);
			tvs.performItemClick(null, row(tvs, "Bedroom TV"), 0);
			// Picking a renderer closes the dialog and casts the same URL to it, which also
			// becomes the app's device.
			assertFalse(pick.isShowing());
			waitFor(() -> "PLAYING".equals(bedroom.getState()));
			assertEquals(url, bedroom.getURI());
			assertEquals("Bedroom TV", ((TextView) remote.findViewById(R.id.tv_device)).getText().toString());
			assertEquals("Bedroom TV", YoboApp.getInstance().getDevice().getFriendlyName());

			// back, with overlays allowed: the one-time guide, then the floating remote
			ShadowSettings.setCanDrawOverlays(true);
			remote.onBackPressed();
			Dialog guide = ShadowDialog.getLatestDialog();
			assertTrue(guide instanceof ConfirmDialog);
			// The guide's first Button is clicked; after it the remote finishes, the guide is
			// switched off in the config and FloatService is started.
			find(guide.getWindow().getDecorView(), Button.class).performClick();
			assertTrue(remote.isFinishing());
			assertFalse(YoboApp.getInstance().getConfig().isFloatGuideEnabled());
			Intent floating = shadowOf(app).getNextStartedService();
			assertEquals(FloatService.class.getName(), floating.getComponent().getClassName());
			rc.pause().stop().destroy();
			// The window manager's views are counted so the floating button's window can be told
			// apart from those already there.
			ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
			int windows = wm.getViews().size();
			// startCommand(0, 1) runs the service with the intent the remote sent, which adds one
			// window.
			ServiceController<FloatService> fs = Robolectric.buildService(FloatService.class, floating).create().startCommand(0, 1);
			assertEquals(windows + 1, wm.getViews().size());
			// Tapping the floating button starts RemoteControlActivity again, and destroying the
			// service removes its window.
			tap(wm.getViews().get(windows), 5, 5); // the floating button
			Intent again = shadowOf(app).getNextStartedActivity();
			assertEquals(RemoteControlActivity.class.getName(), again.getComponent().getClassName());
			fs.destroy();
			assertEquals(windows, wm.getViews().size());

			// the remote again, on the TV's video; close stops the TV
			ActivityController<RemoteControlActivity> rc2 = Robolectric.buildActivity(RemoteControlActivity.class, again).setup();
			final RemoteControlActivity remote2 = rc2.get();
			assertEquals("Bedroom TV", ((TextView) remote2.findViewById(R.id.tv_device)).getText().toString());
			// Close finishes the remote and stops the renderer, which keeps the last URL.
			remote2.findViewById(R.id.btn_close).performClick();
			waitFor(() -> remote2.isFinishing());
			assertEquals("STOPPED", bedroom.getState());
			assertEquals(url, bedroom.getURI());
			rc2.pause().stop().destroy();
		} finally {
			tv.stop();
			bedroom.stop();
		}
	}

	@Test
	public void localFileIsServedWithRangesAndTheActionsSetTheRenderersState() throws Exception {
		final RendererStandIn tv = new RendererStandIn("Living room TV", 4004);
		assertTrue(tv.start());
		try {
			DeviceManager manager = DeviceManager.getInstance();
			// Searches directly through DeviceManager, with no screen, and then sets the renderer
			// found as the current device.
			manager.startSearch();
			waitFor(() -> manager.getDevices().stream().anyMatch(d -> "Living room TV".equals(d.getFriendlyName())));
			Device device = manager.getDevices().stream().filter(d -> "Living room TV".equals(d.getFriendlyName())).findFirst().get();
			manager.setCurrentDevice(device);

			// the file server: the whole file, a byte range, a range past the end, an unknown path
			File clip = video("clip one.mp4", 200000);
			String url = manager.getPlayUrl(clip.getPath());
			assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith("/clip%20one.mp4"));
			assertEquals(url, manager.getPlayUrl("file://" + clip.getPath()));
			assertEquals("http://example.com/a.mp4", manager.getPlayUrl("http://example.com/a.mp4"));
			assertEquals("", manager.getPlayUrl("/sdcard/Movies/none.mp4"));
			HttpURLConnection whole = (HttpURLConnection) new URL(url).openConnection();
			assertEquals(200, whole.getResponseCode());
			assertEquals("video/mp4", whole.getContentType());
			assertEquals(200000, whole.getContentLengthLong());
			// Accept-Ranges: bytes tells the renderer it may ask for parts of the file.
			assertEquals("bytes", whole.getHeaderField("Accept-Ranges"));
			whole.disconnect();
			HttpURLConnection part = (HttpURLConnection) new URL(url).openConnection();
			part.setRequestProperty("Range", "bytes=100-199");
			assertEquals(206, part.getResponseCode());
			assertEquals("bytes 100-199/200000", part.getHeaderField("Content-Range"));
			InputStream in = part.getInputStream();
			// The buffer holds 300 bytes, so a body longer than the 100 asked for would show up in
			// n.
			byte[] bytes = new byte[300];
			int n = 0, r;
			while ((r = in.read(bytes, n, bytes.length - n)) > 0)
				n += r;
			in.close();
			assertEquals(100, n);
			assertEquals((byte) 100, bytes[0]);
			assertEquals((byte) 199, bytes[99]);
			HttpURLConnection tail = (HttpURLConnection) new URL(url).openConnection();
			// A suffix range asks for the last 10 bytes, which in a 200000-byte file are bytes
			// 199990 to 199999.
			tail.setRequestProperty("Range", "bytes=-10");
			assertEquals(206, tail.getResponseCode());
			assertEquals("bytes 199990-199999/200000", tail.getHeaderField("Content-Range"));
			tail.disconnect();
			HttpURLConnection past = (HttpURLConnection) new URL(url).openConnection();
			// A range starting at 200000, one past the last byte, cannot be met and gives 416.
			past.setRequestProperty("Range", "bytes=200000-");
			assertEquals(416, past.getResponseCode());
			past.disconnect();
			// Swapping the id in the path to one no file was given gives 404.
			assertEquals(404, ((HttpURLConnection) new URL(url.replace("/media/1/", "/media/9/")).openConnection()).getResponseCode());

			// the UPnP actions and the state they leave on the TV
			AvTransportController c = new AvTransportController();
			c.setDevice(device);
			assertEquals(100, c.getMaxVolume());
			assertEquals(50, c.getVolume());
			assertTrue(c.setVolume(80));
			assertEquals(80, tv.getVolume());
			assertEquals(80, c.getVolume());
			assertEquals("NO_MEDIA_PRESENT", c.getTransportState());
			// The title has &, < and >, which must be escaped in the XML the action sends.
			assertTrue(c.setUri(url, "Clip & <one>"));
			assertEquals(url, tv.getURI());
			assertEquals("STOPPED", c.getTransportState());
			assertTrue(c.play());
			assertEquals("PLAYING", tv.getState());
			assertTrue(tv.getFetchedBytes() > 0); // the TV read the file from the file server
			assertEquals(0, c.getDuration()); // no MP4 boxes: its length is unknown
			assertTrue(c.pause());
			assertEquals("PAUSED_PLAYBACK", tv.getState());
			// 3725 s is 1 hour, 2 minutes and 5 seconds, so the position reads 1:02:05.
			assertTrue(c.seek(3725));
			assertEquals(3725, tv.getPosition());
			assertEquals("1:02:05", c.getPositionTime());
			assertTrue(c.play());
			assertEquals("PLAYING", c.getTransportState());
			assertTrue(c.stop());
			assertEquals("STOPPED", tv.getState());
			// Stop puts the position back to 0.
			assertEquals("0:00:00", c.getPositionTime());
			assertFalse(c.pause()); // the TV refuses: nothing plays
			// Setting a URI on port 1 still succeeds; only play fails, when the renderer cannot
			// fetch it.
			assertTrue(c.setUri("http://127.0.0.1:1/none.mp4", "None"));
			assertFalse(c.play()); // the TV cannot fetch it
			// With no device, queries give null and actions give false.
			c.setDevice(null);
			assertNull(c.getTransportState());
			assertFalse(c.play());
		} finally {
			tv.stop();
		}
	}

	@Test
	public void noneFoundWhenNoTvAnswers() throws Exception {
		// No renderer is started here, so both the settings screen and the remote's device dialog
		// search and find nothing.
		final SetDefaultDLNAActivity set = Robolectric.buildActivity(SetDefaultDLNAActivity.class).setup().get();
		final RemoteControlActivity remote = Robolectric.buildActivity(RemoteControlActivity.class).setup().get();
		remote.findViewById(R.id.btn_device).performClick();
		Dialog pick = ShadowDialog.getLatestDialog();
		final View spinner = find(pick.getWindow().getDecorView(), android.widget.ProgressBar.class);
		assertEquals(View.VISIBLE, spinner.getVisibility());
		// Each search is done when its spinner is hidden.
		waitFor(() -> set.findViewById(R.id.search_progressbar).getVisibility() == View.GONE && spinner.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, set.findViewById(R.id.device_not_found_lay).getVisibility());
		assertEquals(0, ((ListView) set.findViewById(R.id.dlna_list)).getAdapter().getCount());
		assertEquals(0, find(pick.getWindow().getDecorView(), ListView.class).getAdapter().getCount());
		View note = null;
		// The not-found note is a TextView next to the dialog's list; if none has the text, note
		// stays null and the test fails.
		ViewGroup root = (ViewGroup) find(pick.getWindow().getDecorView(), ListView.class).getParent();
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof TextView && set.getString(R.string.yb_dlna_not_found).equals(((TextView) root.getChildAt(i)).getText().toString()))
				note = root.getChildAt(i);
		assertEquals(View.VISIBLE, note.getVisibility());
	}

	@Test
	public void padTimesAreShownInHoursMinutesSecondsWithinTheirBounds() {
		// Negative seconds show as zero.
		assertEquals("00:00:00", RemoteControlActivity.formatTime(-5));
		assertEquals("00:00:59", RemoteControlActivity.formatTime(59));
		assertEquals("00:01:00", RemoteControlActivity.formatTime(60));
		assertEquals("01:02:05", RemoteControlActivity.formatTime(3725));
		// 360000 s, 100 hours, is capped at 99:59:59, the largest value with two-digit hours.
		assertEquals("99:59:59", RemoteControlActivity.formatTime(100 * 3600));
	}
}
