/*
 * Runs the splash and main screens under Robolectric's paused looper and checks the video library.
 * The splash hands over to MainUIActivity, and the main screen scans storage into a folder list
 * and a file list. VideoType filters paths by extension, and ViewFlow keeps page switches within
 * its two pages. The library test writes MP4s with Media and lets the scan settle. It then clicks
 * a folder row and reads the name, duration and size views of the resulting file row; label reads
 * a folder row's name in the same way.
 */
package com.um.player.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.data.VideoType;
import com.um.player.phone.videos.MainUIActivity;
import com.um.player.phone.videos.ViewFlow;

@LooperMode(LooperMode.Mode.PAUSED)
public class StartAndLibraryTest extends HostTest {

	@Test
	public void splashGoesOnToTheMainScreen() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup()
				.windowFocusChanged(true).get();
		// Advances the paused looper by 2 s so the splash's delayed start of the next Activity can
		// run.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainUIActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainScreenScansTheStorageAndListsFoldersAndFiles() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		Media.mp4(new File(sd, "movies/a.mp4"), 65000, 320, 240);
		Media.mp4(new File(sd, "clips/b.mp4"), 3000, 640, 480);
		new FileWriter(new File(sd, "clips/notes.txt")).append("not a video").close();

		MainUIActivity main = Media.main();
		ListView dirs = (ListView) main.findViewById(R.id.videos_dir);
		// Three rows: the fixed first entry, then one per folder with a video; the text file adds
		// no row.
		assertEquals(3, dirs.getAdapter().getCount());
		assertEquals("全部视频", label(dirs, 0));

		ListView files = (ListView) main.findViewById(R.id.videos_file);
		int clips = -1;
		// Starts at 1 to skip the fixed entry, and looks up the clips row by its label rather than
		// assuming an order.
		for (int i = 1; i < dirs.getAdapter().getCount(); i++)
			if (label(dirs, i).equals("clips"))
				clips = i;
		// The click passes a freshly built row view; the file list is filled only after settle
		// lets the looper run.
		dirs.performItemClick(dirs.getAdapter().getView(clips, null, dirs), clips, clips);
		Media.settle(1);
		// Header views are subtracted so that only file rows count: one, since notes.txt is not a
		// video.
		assertEquals(1, files.getAdapter().getCount() - files.getHeaderViewsCount());
		View row = files.getAdapter().getView(files.getHeaderViewsCount(), null, files);
		assertEquals("b.mp4", ((TextView) row.findViewById(R.id.name_file)).getText().toString());
		// b.mp4 was written with 3000 ms, so its duration text ends with 00:00:03.
		assertTrue(((TextView) row.findViewById(R.id.duration_file)).getText().toString().endsWith("00:00:03"));
		assertTrue(((TextView) row.findViewById(R.id.size_file)).getText().length() > 0);
	}

	static String label(ListView list, int position) {
		// getView with no recycled view builds a new row, so the label comes from the adapter's
		// data at that position.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.name_dir)).getText().toString();
	}

	@Test
	public void onlyVideoExtensionsAreAccepted() {
		assertTrue(VideoType.canAccept("/sdcard/a/MOVIE.MKV"));
		assertTrue(VideoType.canAccept("/x/y.rmvb"));
		assertFalse(VideoType.canAccept("/x/y.txt"));
		// Blank and null paths are rejected with false instead of throwing.
		assertFalse(VideoType.canAccept("  "));
		assertFalse(VideoType.canAccept(null));
	}

	@Test
	public void viewFlowSwitchesBetweenItsTwoPages() {
		MainUIActivity main = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		ViewFlow flow = (ViewFlow) main.findViewById(R.id.viewflow);
		final int[] switched = { -1 };
		flow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			public void onSwitched(View view, int position) {
				switched[0] = position;
			}
		});
		// snapToScreen(0) reports page 0 to the listener and records it in mOnClick.
		flow.snapToScreen(0);
		assertEquals(0, switched[0]);
		assertEquals(0, flow.mOnClick);
		// 5 lies past the last page, so the flow ends on page 1.
		flow.snapToScreen(5);
		assertEquals(1, switched[0]);
		assertEquals(1, flow.mOnClick);
	}
}
