/*
 * Robolectric tests run the app's splash screen, main screen, home menu, folder page, settings and
 * local tab against a VendorServer. Each test gets a fresh temporary folder. startServer builds
 * the server on that folder's root and switches the locale to China. stopServer restores the
 * locale and closes the server. The tests put files under the root with offer and then watch what
 * the app shows, starts and stores. The static helpers read texts from the view tree and check
 * which activity was started. They also wait for background work by repeated Media.settle calls
 * and replay a pull-down drag on a list.
 */
package com.um.yobo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.um.DownService.MobileDownService;
import com.um.mplayer.R;
import com.um.page.settingActivity;
import com.um.player.phone.HostTest;
import com.um.player.phone.Media;
import com.um.yobo.main.BrowseActivity;
import com.um.yobo.main.HistoryActivity;
import com.um.yobo.main.MainUIActivity;
import com.um.yobo.main.MyDownloadActivity;
import com.um.yobo.main.SettingActivity;
import com.um.yobo.main.VideoFileActivity;
import com.um.yobo.main.WelcomeActivity;
import com.um.yobo.player.VideoActivity;
import com.um.yobo.player.data.VideoInfo;
import com.um.yobo.player.data.VideoInfoStore;

import standin.VendorServer;

/** The other version's start, home menu and folder page (Y1-Y3), its shared settings and the local tab's folders. */
public class HomeTest extends HostTest {
	/**
	 * JUnit creates a new empty directory for each test and deletes it afterwards. Both offer and
	 * the server work on its root.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Created anew in startServer before each test and closed in stopServer after it.
	 */
	private VendorServer server;
	/**
	 * Captured when the test instance is built, before startServer changes the default. JUnit
	 * builds one instance per test, so stopServer always gets back the locale that was in force
	 * before that test.
	 */
	private final Locale locale = Locale.getDefault();
	/**
	 * The first test checks that YoboApp.getInstance() is this very object, so config and
	 * preferences read through either one are the same.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds the server on the temporary folder's root, routes the app through it with useAsProxy,
	 * then switches the locale. The closing assertions of the first test show that the online tab
	 * and search button disappear under another locale.
	 */
	@Before
	public void startServer() throws Exception {
		server = new VendorServer(folder.getRoot(), 0);
		server.useAsProxy();
		Locale.setDefault(Locale.CHINA); // the online parts are the China version's
	}

	@After
	public void stopServer() throws Exception {
		// The locale is restored before close, so it is back even if closing the server throws.
		Locale.setDefault(locale);
		server.close();
	}

	/**
	 * Writes bytes to a path relative to the folder root and creates missing parent directories.
	 * Any file already there is overwritten. The File is returned so a caller can write real
	 * content over it, as the splash test does with ImageIO.
	 */
	File offer(String name, byte[] bytes) throws Exception {
		File f = new File(folder.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return f;
	}

	/** Lets the app run until done holds (at most about 30 s). */
	static void until(BooleanSupplier done) throws Exception {
		// done is checked before every settle, so a condition that already holds costs nothing.
		// When the 150 rounds run out this returns quietly, and the caller's next assertion
		// reports the failure.
		for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
			Media.settle(1);
	}

	/**
	 * Pops the next started activity from the shadow's queue, so each call consumes one start. If
	 * nothing was started the intent is null and the class check throws. The intent is returned so
	 * the test can build that screen from it.
	 */
	static Intent next(Activity activity, Class<?> expected) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Every text shown in the view tree. */
	static ArrayList<String> texts(View view) {
		// Only a TextView's own visibility is checked. A visible TextView inside a GONE parent is
		// still collected.
		ArrayList<String> out = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
			out.add(((TextView) view).getText().toString());
		// Walks children in index order, depth first, so texts come out in layout order.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) view).getChildAt(i)));
		return out;
	}

	/** The rows' texts (view id) of a list, its header left out. */
	static ArrayList<String> rows(ListView list, int id) {
		ArrayList<String> out = new ArrayList<String>();
		// Starts after the header count, so headers are skipped. Getting each row with a null
		// convertView builds it fresh, which also covers rows not on screen. Example: one header
		// and an adapter count of 3 read positions 1 and 2.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		return out;
	}

	/** The rows' texts (view id) of a list as they are on screen. */
	static ArrayList<String> shown(ListView list, int id) {
		ArrayList<String> out = new ArrayList<String>();
		// Only laid-out children are read, so only rows currently on screen. Children without the
		// given id, such as a header, are skipped by the null check.
		for (int i = 0; i < list.getChildCount(); i++) {
			View text = list.getChildAt(i).findViewById(id);
			if (text != null)
				out.add(((TextView) text).getText().toString());
		}
		return out;
	}

	static ListView localTab(MainUIActivity main) {
		// Relies on the local fragment's layout putting the folder list as the root's second
		// child.
		View root = main.getSupportFragmentManager().findFragmentByTag("local_tag").getView();
		return (ListView) ((ViewGroup) root).getChildAt(1);
	}

	static void pullDown(ListView list) {
		// A drag at x 100 from y 10 through 200 to 500 over 150 ms, released at 500. This is a
		// 490-pixel downward pull starting near the top of the list, meant to trigger its
		// pull-to-refresh.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 500, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	@Test
	public void startShowsTheServerSplashThenBothTabsAndTheUpgradeDownloads() throws Exception {
		assertSame(app, YoboApp.getInstance());
		assertTrue(YoboApp.getInstance().isConnected());
		// Only 6 pixels wide, so a bitmap width of 6 later proves the server's picture is shown
		// and not the default one.
		BufferedImage picture = new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB);
		// offer first creates the empty file, then ImageIO writes the PNG over it.
		ImageIO.write(picture, "png", offer("yobo/splash/1700000000.png", new byte[0]));
		byte[] apk = "yobo 9.0".getBytes();
		// The .tip file beside the apk holds the text that the upgrade dialog is expected to show.
		offer("updates/0x03000042-9.0.apk", apk);
		offer("updates/0x03000042-9.0.apk.tip", "悠播 9.0".getBytes("UTF-8"));

		// first start: the default picture, then the main screen; the server's splash is kept meanwhile
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The first start has no kept splash yet, so after three settles the main screen is
		// already started.
		Media.settle(3);
		next(welcome, MainUIActivity.class);
		assertTrue(welcome.isFinishing());
		// A splash time above zero shows that the server's splash information was stored during
		// the first start.
		until(() -> YoboApp.getInstance().getConfig().getSplashTime() > 0);
		// second start: a tap goes on at once; the kept splash's picture is fetched
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Tapping the splash goes on to the main screen without waiting.
		welcome.findViewById(R.id.splash_iv).performClick();
		next(welcome, MainUIActivity.class);
		File kept = new File(app.getCacheDir(), "images");
		// Waits until the image cache holds exactly one file whose name no longer ends in .part,
		// which is the fetched splash picture.
		until(() -> kept.list() != null && kept.list().length == 1 && !kept.list()[0].endsWith(".part"));
		// third start: the server's picture after the default one, then the main screen
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Three settles in, the server's picture is on screen and no activity has been started.
		// Two more settles then lead to the main screen.
		Media.settle(3);
		ImageView splash = (ImageView) welcome.findViewById(R.id.splash_iv);
		assertEquals(6, ((BitmapDrawable) splash.getDrawable()).getBitmap().getWidth());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		Media.settle(2);
		Intent toMain = next(welcome, MainUIActivity.class);

		MainUIActivity main = Robolectric.buildActivity(MainUIActivity.class, toMain).setup().get();
		// Waits for the upgrade dialog that the main screen raises for the offered 9.0 apk.
		until(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.online_tv).getVisibility());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("local_tag").isVisible());
		main.findViewById(R.id.online_tv).performClick();
		Media.settle(1);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("online_tag").isVisible());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag("local_tag").isVisible());

		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(texts(dialog).toString(), texts(dialog).contains("悠播 9.0"));
		// The preference flag reads 1 while the newer version is still pending.
		assertEquals(1, app.getSharedPreferences("umplayer", 0).getInt("isHasNewVer", 0));
		// Accepting with the right button clears the flag and starts MobileDownService.
		dialog.findViewById(R.id.btn_right).performClick();
		assertFalse(YoboApp.getInstance().getConfig().hasNewVersion());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MobileDownService.class.getName(), service.getComponent().getClassName());
		// Robolectric records the service start but does not run it, so the service is built and
		// given one start command here.
		Robolectric.buildService(MobileDownService.class, service).create().startCommand(0, 1);
		// A one-element array, because the lambda below may only capture effectively final
		// variables. Each check stores the popped intent so it can be inspected afterwards.
		Intent[] install = new Intent[1];
		until(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The install intent's file must hold exactly the bytes offered on the server.
		assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));

		// outside China the main screen has the local tab alone
		Locale.setDefault(Locale.US);
		// Built without the intent from the welcome screen, under the US locale set just above.
		MainUIActivity local = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		assertEquals(View.GONE, local.findViewById(R.id.online_tv).getVisibility());
		assertEquals(View.GONE, local.findViewById(R.id.search_iv).getVisibility());
	}

	@Test
	public void homeMenuOpensEachOfItsScreens() throws Exception {
		// Setting the flag makes the menu badge visible. The first menu tap below hides it.
		YoboApp.getInstance().getConfig().setMenuNew(true);
		MainUIActivity main = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		Media.settle(2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_menu_new).getVisibility());
		// Parallel arrays: each entry id opens the class at the same index. History and favorites
		// share HistoryActivity and are told apart by the titles checked at the end.
		int[] entries = { R.id.video_history_lay, R.id.video_favorite_lay, R.id.video_download_lay,
				R.id.video_browse_lay, R.id.video_import_lay, R.id.system_setting_lay };
		Class<?>[] screens = { HistoryActivity.class, HistoryActivity.class, MyDownloadActivity.class,
				BrowseActivity.class, com.um.page.WifiInportActivity.class, SettingActivity.class };
		ArrayList<Activity> opened = new ArrayList<Activity>();
		for (int i = 0; i < entries.length; i++) {
			// The menu is reopened each round because tapping an entry dismisses it.
			main.findViewById(R.id.menu_iv).performClick();
			assertEquals(View.GONE, main.findViewById(R.id.iv_menu_new).getVisibility());
			PopupWindow menu = shadowOf(app).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(entries[i]).performClick();
			assertFalse(menu.isShowing());
			Intent intent = next(main, screens[i]);
			@SuppressWarnings("unchecked")
			Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], intent).setup().get();
			// A screen that is not finishing right after setup accepted the intent it was given.
			assertFalse(screens[i].getName(), screen.isFinishing());
			opened.add(screen);
		}
		assertEquals(app.getString(R.string.yb_history), ((TextView) opened.get(0).findViewById(R.id.title_tv)).getText());
		assertEquals(app.getString(R.string.yb_collect), ((TextView) opened.get(1).findViewById(R.id.title_tv)).getText());
	}

	@Test
	public void folderPageListsRefreshesAndPlaysAndBackRefreshesTheLocalTab() throws Exception {
		File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
		// notes.txt is not a video, so the folder counts only its two videos.
		Media.mp4(new File(movies, "b.mp4"), 2000, 4, 2);
		Media.mp4(new File(movies, "A.mkv"), 1000, 4, 2);
		Files.write(new File(movies, "notes.txt").toPath(), "x".getBytes());
		// The scan path is the card root, the parent of Movies, so Movies shows as a folder row.
		YoboApp.getInstance().getConfig().setScanPath(movies.getParent());
		MainUIActivity main = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		ListView dirs = localTab(main);
		until(() -> shown(dirs, R.id.name_dir).size() > 0);
		assertEquals("[Movies (2)]", shown(dirs, R.id.name_dir).toString());
		// Position equal to the header count is the first folder row.
		dirs.performItemClick(null, dirs.getHeaderViewsCount(), 0);
		Intent open = next(main, VideoFileActivity.class);

		VideoFileActivity page = Robolectric.buildActivity(VideoFileActivity.class, open).setup().get();
		ListView files = (ListView) page.findViewById(R.id.listview);
		until(() -> files.getAdapter().getCount() > files.getHeaderViewsCount());
		assertEquals("Movies", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
		// Names sort without regard to case, so A.mkv comes before b.mp4.
		assertEquals("[A.mkv, b.mp4]", rows(files, R.id.name_file).toString());

		// Added after the first listing, so it appears only once the pull-down refresh rescans.
		Media.mp4(new File(movies, "c.mp4"), 1000, 4, 2);
		pullDown(files);
		until(() -> files.getAdapter().getCount() > files.getHeaderViewsCount() + 2);
		assertEquals("[A.mkv, b.mp4, c.mp4]", rows(files, R.id.name_file).toString());

		// Header count plus one is the second row, b.mp4. Its row view is built and clicked
		// directly.
		files.getAdapter().getView(files.getHeaderViewsCount() + 1, null, files).performClick();
		Intent play = next(page, VideoActivity.class);
		VideoInfo video = play.getParcelableExtra("video_info");
		assertEquals(new File(movies, "b.mp4").getPath(), video.getPath());

		// The main screen still shows the old count, because nothing has told it about the new
		// file yet.
		assertEquals("[Movies (2)]", shown(dirs, R.id.name_dir).toString());
		page.onBackPressed();
		assertTrue(page.isFinishing());
		// Robolectric does not send the result back by itself. Handing the page's result code to
		// the main screen makes it refresh the local tab, and the count becomes 3.
		shadowOf(main).receiveResult(open, shadowOf(page).getResultCode(), null);
		Media.settle(1);
		assertEquals("[Movies (3)]", shown(dirs, R.id.name_dir).toString());
		// a file deleted from the disk leaves the next listing and the player's neighbours
		File gone = new File(movies, "c.mp4");
		Files.delete(gone.toPath());
		// A new page built from the same intent lists the folder again after the file was deleted.
		ListView again = (ListView) Robolectric.buildActivity(VideoFileActivity.class, open).setup().get().findViewById(R.id.listview);
		until(() -> again.getAdapter().getCount() > again.getHeaderViewsCount());
		assertEquals("[A.mkv, b.mp4]", rows(again, R.id.name_file).toString());
		// The deleted file is no longer known to the video store either.
		assertEquals(null, VideoInfoStore.getInstance().findByPath(gone.getPath()));
	}

	@Test
	public void settingsAreTheMainVersionsAndTheScanPathIsNeverNull() throws Exception {
		AppConfig config = YoboApp.getInstance().getConfig();
		// defaults agree: both switches on in both versions
		assertEquals(1, config.getAutoPlay());
		assertTrue(config.isRememberPlay());
		assertEquals(1, config.getAutoUpgrade());
		assertEquals(0, config.getDecodeModel());
		// settingActivity reads the same stored preferences as AppConfig, so its check boxes
		// mirror the defaults asserted above.
		settingActivity settings = Robolectric.buildActivity(settingActivity.class).setup().get();
		assertTrue(((CheckBox) settings.findViewById(R.id.continued_play_chkbox)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.memory_play_chkbox)).isChecked());

		// the main settings' switches are what this version reads
		settings.findViewById(R.id.setting_1).performClick();
		settings.findViewById(R.id.setting_2).performClick();
		ExpandableListView groups = (ExpandableListView) settings.findViewById(R.id.setting_expandableListView_settingui);
		// The group view is built from the adapter and clicked directly, without laying the list
		// out.
		groups.getExpandableListAdapter().getGroupView(2, false, null, groups).performClick();
		assertEquals(0, config.getAutoPlay());
		assertFalse(config.isRememberPlay());
		assertEquals(0, config.getAutoUpgrade());
		// so the main screen offers a newer version only when it is a forced one, which cannot be put off
		offer("updates/0x03000042-9.0.apk", new byte[3]);
		Robolectric.buildActivity(MainUIActivity.class).setup();
		until(() -> config.hasNewVersion());
		Media.settle(1);
		assertNull(ShadowDialog.getLatestDialog());
		// A file name ending in -force marks a forced update, which raises the dialog even with
		// auto upgrade off.
		offer("updates/0x03000042-9.1-force.apk", new byte[3]);
		MainUIActivity main = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		until(() -> ShadowDialog.getLatestDialog() != null);
		// The left button of the forced dialog finishes the main screen instead of continuing.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertTrue(main.isFinishing());

		// and the other way round
		config.setAutoPlay(1);
		// Decode model 2 is expected to show the software decoding text in the settings screen.
		config.setDecodeModel(2);
		File clips = new File(Environment.getExternalStorageDirectory(), "clips");
		config.setScanPath(clips.getPath());
		settings = Robolectric.buildActivity(settingActivity.class).setup().get();
		assertTrue(((CheckBox) settings.findViewById(R.id.continued_play_chkbox)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.memory_play_chkbox)).isChecked());
		assertEquals("当前模式： 软件解码", ((TextView) settings.findViewById(R.id.setting_decode_txt)).getText().toString());
		assertEquals("当前路径：  " + clips.getPath(), ((TextView) settings.findViewById(R.id.playerMovie_path2)).getText().toString());
		// A fresh AppConfig reads the same path, so the value is stored and not only held in
		// memory.
		assertEquals(clips.getPath(), new AppConfig(app).getScanPath());

		// none stored: the card's root, and never null, not even without a card
		app.getSharedPreferences("umplayer", 0).edit().remove("auto_search_path").commit();
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), config.getScanPath());
		// With the card removed, a path is still returned.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNotNull(config.getScanPath());
	}

	@Test
	public void localTabGroupsTheLibraryByFolder() throws Exception {
		File card = Environment.getExternalStorageDirectory();
		AppConfig config = YoboApp.getInstance().getConfig();
		// nothing found: the empty text, after the scan
		new File(card, "media/empty").mkdirs();
		config.setScanPath(new File(card, "media/empty").getPath());
		MainUIActivity none = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		View root = none.getSupportFragmentManager().findFragmentByTag("local_tag").getView();
		until(() -> texts(root).contains(app.getString(R.string.not_find_video)));
		assertTrue(texts(root).contains(app.getString(R.string.not_find_video)));
		assertEquals("[]", rows(localTab(none), R.id.name_dir).toString());

		// The nested deep folder becomes a row of its own and is not counted under Alpha.
		// readme.txt is not counted at all.
		Media.mp4(new File(card, "media/b/x.mp4"), 1000, 2, 2);
		Media.mp4(new File(card, "media/Alpha/y.mp4"), 1000, 2, 2);
		Media.mp4(new File(card, "media/Alpha/z.avi"), 1000, 2, 2);
		Media.mp4(new File(card, "media/Alpha/deep/w.mp4"), 1000, 2, 2);
		Files.write(new File(card, "media/b/readme.txt").toPath(), "x".getBytes());
		// A new main screen is built after the files are written, so its scan sees them.
		config.setScanPath(new File(card, "media").getPath());
		MainUIActivity main = Robolectric.buildActivity(MainUIActivity.class).setup().get();
		until(() -> shown(localTab(main), R.id.name_dir).size() > 0);
		// one row a folder holding videos, by name whatever the case, with its count; no "all videos" row
		assertEquals("[Alpha (2), b (1), deep (1)]", shown(localTab(main), R.id.name_dir).toString());
	}
}
