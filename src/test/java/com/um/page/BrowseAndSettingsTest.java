/*
 * Drives the folder browser, the scan-path picker, the settings screen and the guide pages through
 * their views, checking their lists, breadcrumbs, stored preferences and the activities they
 * start. tree() fills the card with folders, videos and other files, and points both last_path and
 * auto_search_path at the new folder, so both browsers open there. rows() reads the file_name text
 * of every adapter row, and tap() clicks a row by that text, so list contents and order are
 * compared as strings.
 */
package com.um.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.HostTest;
import com.um.player.phone.GuideActivity;
import com.um.player.phone.Media;
import com.um.player.phone.player.DecoderMode;
import com.um.player.phone.player.UMVideoActivity;
import com.um.player.phone.videos.MainUIActivity;
import com.um.player.phone.videos.ScanningPathActivity;
import com.um.util.V5DecodeManage;

public class BrowseAndSettingsTest extends HostTest {

	/**
	 * The app's preferences file: read to check what screens store, and written by tree() to
	 * choose the folder they start in.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("umplayer", 0);
	}

	static ArrayList<String> rows(ListView list) {
		ArrayList<String> names = new ArrayList<String>();
		// Each row view is built from the adapter rather than taken from laid-out children, so
		// rows outside the visible area are counted too.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.file_name)).getText().toString());
		return names;
	}

	static void tap(ListView list, String name) {
		// The name must be listed, because indexOf gives -1 for a missing one.
		int i = rows(list).indexOf(name);
		list.performItemClick(null, i, i);
	}

	/** A folder tree on the card, away from the app's own folder there; both browsers start in it. */
	static File tree() throws Exception {
		File sd = new File(Environment.getExternalStorageDirectory(), "media");
		Media.mp4(new File(sd, "movies/z.mp4"), 1000, 2, 2);
		Media.mp4(new File(sd, "movies/a.mkv"), 1000, 2, 2);
		// An empty folder, a dot folder and a text file: later checks expect old to be listed but
		// not .hidden or notes.txt.
		new File(sd, "movies/old").mkdirs();
		new File(sd, "movies/.hidden").mkdirs();
		new FileWriter(new File(sd, "movies/notes.txt")).append("x").close();
		Media.mp4(new File(sd, "clips/c.mp4"), 1000, 2, 2);
		// commit writes synchronously, so both paths are stored before any activity is built.
		prefs().edit().putString("last_path", sd.getPath()).putString("auto_search_path", sd.getPath()).commit();
		return sd;
	}

	@Test
	public void openFileListsFoldersThenVideosGoesThroughBreadcrumbsAndPlays() throws Exception {
		File sd = tree();
		searchActivity browser = Robolectric.buildActivity(searchActivity.class).setup().get();
		Media.settle(1);
		ListView list = (ListView) browser.findViewById(R.id.search_listview);
		// At the start folder only the two folders are listed, sorted by name.
		assertEquals("[clips, movies]", rows(list).toString());
		LinearLayout crumbs = (LinearLayout) browser.findViewById(R.id.path_container);
		int rootCrumbs = crumbs.getChildCount();

		tap(list, "movies");
		Media.settle(1);
		// Inside movies, folders come before videos, and a.mkv precedes z.mp4; the dot folder and
		// the text file are left out.
		assertEquals("[old, a.mkv, z.mp4]", rows(list).toString());
		// Entering a folder adds one crumb and stores it as last_path, which the second browser at
		// the end of this test relies on.
		assertEquals(rootCrumbs + 1, crumbs.getChildCount());
		assertEquals(new File(sd, "movies").getPath(), prefs().getString("last_path", ""));

		tap(list, "old");
		// old is empty, so the wait ends once the list has emptied.
		Media.until(() -> rows(list).isEmpty());
		// With rootCrumbs crumbs at the start, index rootCrumbs - 1 is the start folder itself,
		// two levels above old.
		crumbs.getChildAt(rootCrumbs - 1).performClick(); // back to the start in one tap
		Media.until(() -> rows(list).size() == 2);
		assertEquals(rootCrumbs, crumbs.getChildCount());
		assertEquals("[clips, movies]", rows(list).toString());

		tap(list, "clips");
		Media.settle(1);
		browser.findViewById(R.id.secondtitle_search).performClick(); // up one level
		Media.settle(1);
		assertEquals("[clips, movies]", rows(list).toString());
		tap(list, "movies");
		Media.settle(1);
		tap(list, "z.mp4");
		// Tapping a video starts the player instead of descending, and the file's path goes in the
		// video_path extra.
		Intent play = shadowOf(browser).getNextStartedActivity();
		assertEquals(UMVideoActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(new File(sd, "movies/z.mp4").getPath(), play.getStringExtra("video_path"));

		// A new browser reopens movies, because the last folder entered was stored as last_path.
		searchActivity again = Robolectric.buildActivity(searchActivity.class).setup().get();
		Media.settle(1);
		assertEquals("[old, a.mkv, z.mp4]", rows((ListView) again.findViewById(R.id.search_listview)).toString());
	}

	@Test
	public void scanPathKeepsFoldersOnlyAndTheMainScreenOffersTheRefresh() throws Exception {
		File sd = tree();
		// the decoder plugin is in place, so the refresh does not wait for its download
		new File(V5DecodeManage.getinstance().getAppPath(RuntimeEnvironment.getApplication()),
				V5DecodeManage.getinstance().getV5DecodeFielName()).createNewFile();
		// The main screen is built and sent to the background before the path changes, so its
		// later return is what brings up the refresh dialog.
		ActivityController<MainUIActivity> main = Robolectric.buildActivity(MainUIActivity.class).setup();
		Media.settle(3);
		main.pause().stop();

		ScanningPathActivity scan = Robolectric.buildActivity(ScanningPathActivity.class).setup().get();
		Media.settle(1);
		ListView list = (ListView) scan.findViewById(R.id.listview);
		assertEquals("[clips, movies]", rows(list).toString());
		tap(list, "clips");
		Media.settle(1);
		// clips holds only c.mp4, and this list keeps folders only, so it is empty.
		assertEquals("[]", rows(list).toString());
		// Confirming stores the current folder as auto_search_path, sets need_refresh and finishes
		// the screen.
		scan.findViewById(R.id.confirm_next).performClick();
		assertEquals(new File(sd, "clips").getPath(), prefs().getString("auto_search_path", ""));
		assertTrue(prefs().getBoolean("need_refresh", false));
		assertTrue(scan.isFinishing());
		// The screen is finishing, but its views still respond, so the root button can be checked
		// after the confirm.
		scan.findViewById(R.id.predir_search).performClick(); // the root button
		Media.settle(1);
		assertEquals("/", ((TextView) scan.findViewById(R.id.path_handsearchui)).getText().toString());
		assertTrue(rows(list).size() > 0);

		// Returning to the front with need_refresh set shows the refresh dialog.
		main.restart().start().resume();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals(main.get().getString(R.string.refresh_tips),
				((TextView) dialog.findViewById(R.id.tip_updatever)).getText().toString());
		dialog.findViewById(R.id.smallok_updatever).performClick();
		Media.settle(3);
		ListView dirs = (ListView) main.get().findViewById(R.id.videos_dir);
		assertEquals(2, dirs.getAdapter().getCount()); // all videos, clips
	}

	@Test
	public void settingsSwitchesDecodeModeAutoUpdateFeedbackAndAbout() throws Exception {
		settingActivity settings = Robolectric.buildActivity(settingActivity.class).setup().get();
		// Each of the first two entries turns its switch off, stored as 0.
		settings.findViewById(R.id.setting_1).performClick();
		settings.findViewById(R.id.setting_2).performClick();
		assertEquals(0, prefs().getInt("continuous_playback_switch", 1));
		assertEquals(0, prefs().getInt("memory_switch", 1));

		// The third entry opens a decoder popup; picking decode_ubo stores decode_mode 2, sets
		// DecoderMode to UM and updates the shown text.
		settings.findViewById(R.id.setting_3).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.decode_ubo).performClick();
		assertEquals(2, prefs().getInt("decode_mode", 0));
		assertEquals(DecoderMode.UM, DecoderMode.getCurMode());
		assertTrue(((TextView) settings.findViewById(R.id.setting_decode_txt)).getText().toString()
				.endsWith(settings.getString(R.string.decode_ubo)));
		// The current mode is put back to AUTO so that later tests do not start in UM.
		DecoderMode.forceSetCurMode(DecoderMode.AUTO);

		ExpandableListView groups = (ExpandableListView) settings.findViewById(R.id.setting_expandableListView_settingui);
		// Group views are built from the adapter and clicked directly: group 2 switches
		// auto-update off, group 0 shows a toast and group 3 starts the about page.
		groups.getExpandableListAdapter().getGroupView(2, false, null, groups).performClick();
		assertEquals(0, prefs().getInt("autoupdate_switch", 1));
		groups.getExpandableListAdapter().getGroupView(0, false, null, groups).performClick();
		assertEquals("贴吧: 悠播交流", ShadowToast.getTextOfLatestToast());
		groups.getExpandableListAdapter().getGroupView(3, false, null, groups).performClick();
		Intent about = shadowOf(settings).getNextStartedActivity();
		// The about page is built from the very intent that settings started.
		Aboutpage page = Robolectric.buildActivity(Aboutpage.class, about).setup().get();
		assertEquals("1.0", ((TextView) page.findViewById(R.id.vernum_about)).getText().toString());

		// A new settings screen reads the stored switches back, so both boxes start unchecked.
		settingActivity back = Robolectric.buildActivity(settingActivity.class).setup().get();
		assertFalse(((CheckBox) back.findViewById(R.id.continued_play_chkbox)).isChecked());
		assertFalse(((CheckBox) back.findViewById(R.id.memory_play_chkbox)).isChecked());
	}

	@Test
	public void guidePagesFollowTheirDotsAndSkipGoesToTheMainScreen() {
		// The guide is started with spalshentern set to true, the case in which skip is checked to
		// open the main screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("spalshentern", true);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.dot_layout);
		// The dot for the current page is disabled: the first dot starts that way, and tapping dot
		// 2 moves the disabled state to it.
		assertFalse(dots.getChildAt(0).isEnabled());
		dots.getChildAt(2).performClick();
		assertFalse(dots.getChildAt(2).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		((ImageView) guide.findViewById(R.id.skip_3)).performClick();
		assertEquals(MainUIActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
