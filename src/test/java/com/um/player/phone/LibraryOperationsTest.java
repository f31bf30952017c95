/*
 * Exercises the main screen's video list: the long-press menu's play, info, delete and rename
 * entries, pull-to-refresh, rename checks, the rating dialog on back, and the top menu's entries.
 * menu() finds a row by the path in its tag, calls the list's long-click listener and clicks an
 * entry in the latest popup. listed() counts rows without the headers. Videos are made on the card
 * before Media.main() opens the screen.
 */
package com.um.player.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.player.UMVideoActivity;
import com.um.player.phone.videos.MainUIActivity;

public class LibraryOperationsTest extends HostTest {

	/** Long-presses the row of the named file and taps the menu entry. */
	static void menu(MainUIActivity main, String name, int entry) {
		ListView files = (ListView) main.findViewById(R.id.videos_file);
		for (int i = files.getHeaderViewsCount(); i < files.getAdapter().getCount(); i++) {
			View row = files.getAdapter().getView(i, null, files);
			// Row tags hold full paths, and matching "/" plus the name keeps b.mp4 from matching a
			// row such as ab.mp4.
			if (((String) row.getTag()).endsWith("/" + name)) {
				// The listener is called directly with the built row, not through a touch.
				files.getOnItemLongClickListener().onItemLongClick(files, row, i, i);
				popup().getContentView().findViewById(entry).performClick();
				return;
			}
		}
		// A missing name fails the test instead of clicking nothing.
		throw new AssertionError(name + " not listed");
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static int listed(MainUIActivity main) {
		ListView files = (ListView) main.findViewById(R.id.videos_file);
		return files.getAdapter().getCount() - files.getHeaderViewsCount();
	}

	@Test
	public void longPressMenuPlaysDeletesRenamesAndShowsInfo() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		File a = Media.mp4(new File(sd, "movies/a.mp4"), 5000, 320, 240);
		File b = Media.mp4(new File(sd, "movies/b.mp4"), 5000, 640, 480);
		MainUIActivity main = Media.main();
		assertEquals(2, listed(main));

		menu(main, "a.mp4", R.id.play_menufun);
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(UMVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(a.getPath(), play.getStringExtra("video_path"));

		menu(main, "b.mp4", R.id.vedioinfo_menufun);
		View info = popup().getContentView();
		assertTrue(((TextView) info.findViewById(R.id.filepath_vidioinfo)).getText().toString().contains(b.getPath()));
		// The info popup must show b's path and its 640-pixel width.
		assertTrue(((TextView) info.findViewById(R.id.fileresolution_menufun)).getText().toString().contains("640"));

		menu(main, "a.mp4", R.id.del_menufun);
		// Deleting asks for confirmation in a second popup.
		popup().getContentView().findViewById(R.id.ok_bottom_delvideo).performClick();
		Media.settle(1);
		assertFalse(a.exists());
		assertEquals(1, listed(main));

		menu(main, "b.mp4", R.id.rename_menufun);
		Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.input_rename)).setText("c");
		rename.findViewById(R.id.submit_rename).performClick();
		Media.settle(1);
		assertFalse(b.exists());
		// The new name keeps the old extension, so typing c turns b.mp4 into c.mp4.
		assertTrue(new File(sd, "movies/c.mp4").exists());
		assertEquals(1, listed(main));
	}

	@Test
	public void pullingTheListDownRescans() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		Media.mp4(new File(sd, "movies/a.mp4"), 5000, 320, 240);
		MainUIActivity main = Media.main();
		assertEquals(1, listed(main));
		// Added after the screen opened, so only a rescan can list it.
		Media.mp4(new File(sd, "movies/new.mp4"), 5000, 320, 240);
		ListView files = (ListView) main.findViewById(R.id.videos_file);
		long t = android.os.SystemClock.uptimeMillis();
		// A down at y 50, moves to 150, 300 and 450, then an up at 450, 20 ms apart: a 400-pixel
		// drag down the list.
		float[] ys = { 50, 150, 300, 450 };
		for (int i = 0; i <= ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			files.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 100, ys[Math.min(i, ys.length - 1)], 0));
		}
		Media.settle(3);
		assertEquals(2, listed(main));
	}

	@Test
	public void renameRefusesEmptyUnchangedAndTakenNames() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		Media.mp4(new File(sd, "movies/a.mp4"), 5000, 320, 240);
		Media.mp4(new File(sd, "movies/b.mp4"), 5000, 320, 240);
		MainUIActivity main = Media.main();
		menu(main, "a.mp4", R.id.rename_menufun);
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText input = (EditText) rename.findViewById(R.id.input_rename);
		// Each input is paired with its tip: blank, the unchanged name a, and b, which is taken.
		// After each one the dialog stays open.
		String[] names = { " ", "a", "b" };
		int[] tips = { R.string.filenameisnotnull_string, R.string.inputnewfilename_string,
				R.string.fileexistinputonemore_string };
		for (int i = 0; i < names.length; i++) {
			input.setText(names[i]);
			rename.findViewById(R.id.submit_rename).performClick();
			assertEquals(main.getString(tips[i]), ShadowToast.getTextOfLatestToast());
			assertTrue(rename.isShowing());
		}
		input.setText("c/d");
		// The slash is dropped while typing, as the field's text shows.
		assertEquals("cd", input.getText().toString());
	}

	@Test
	public void backAsksForARatingByItsTimeRuleThenTwiceExits() throws Exception {
		MainUIActivity main = Media.main();
		// The first back shows the rating dialog; "later" stores status 2 in the score
		// preferences.
		main.onBackPressed();
		Dialog score = ShadowDialog.getLatestDialog();
		assertTrue(score.isShowing());
		score.findViewById(R.id.btn_latter).performClick();
		assertEquals(2, RuntimeEnvironment.getApplication().getSharedPreferences("score", 0).getInt("status", -1));

		MainUIActivity again = Media.main();
		// Clears the dialog record, so the null check below sees only dialogs from this screen.
		ShadowDialog.reset();
		again.onBackPressed(); // "later" less than a week ago: no dialog, the exit hint
		assertEquals(null, ShadowDialog.getLatestDialog());
		assertEquals(again.getString(R.string.pressonemoreexitapp_string), ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());
		again.onBackPressed();
		assertTrue(again.isFinishing());

		// Backdates the timestamp by eight days, 691,200,000 ms, past the week, so the dialog
		// comes back.
		RuntimeEnvironment.getApplication().getSharedPreferences("score", 0).edit()
				.putLong("timestamp", System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
		MainUIActivity weekLater = Media.main();
		weekLater.onBackPressed();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void menuReachesTheLiveShowAndTiebaStandIns() throws Exception {
		MainUIActivity main = Media.main();
		// Each entry is checked from a new popup opened by confirm_next.
		main.findViewById(R.id.confirm_next).performClick();
		popup().getContentView().findViewById(R.id.tieba_tv).performClick();
		assertEquals("贴吧: 悠播交流", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.confirm_next).performClick();
		popup().getContentView().findViewById(R.id.brocast_tv).performClick();
		assertEquals("live show app not installed", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.confirm_next).performClick();
		popup().getContentView().findViewById(R.id.setting_tv).performClick();
		// The settings entry starts settingActivity.
		assertEquals("com.um.page.settingActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
