/*
 * Tests the update, splash-picture, tab-switch and plugin jobs against a VendorServer that serves
 * files from a temporary folder. The server is set as the proxy before each test and closed after
 * it. offer puts a file into the served tree, so each test decides the answers by the names and
 * bytes it writes. Update file names carry the id, the version and an optional -force mark.
 * Results are read back from the umplayer preferences, the shown dialogs and popups, and the
 * intents started on the application.
 */
package com.um.player.phone.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.um.DownService.MobileDownService;
import com.um.mplayer.R;
import com.um.page.settingActivity;
import com.um.player.codecs.UMCodecs;
import com.um.player.phone.HostTest;
import com.um.player.phone.Media;
import com.um.player.phone.SplashScreenActivity;
import com.um.util.V5DecodeManage;

import standin.VendorServer;

public class VendorServerJobsTest extends HostTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private VendorServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port.
		server = new VendorServer(folder.getRoot(), 0);
		// From here on the app's requests reach this server; the @After method closes it even when
		// a test fails.
		server.useAsProxy();
	}

	@After
	public void stopServer() throws Exception {
		server.close();
	}

	File offer(String name, byte[] bytes) throws Exception {
		File f = new File(folder.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), bytes);
		return f;
	}

	SharedPreferences prefs() {
		return app.getSharedPreferences("umplayer", 0);
	}

	/**
	 * Builds the settings screen, clicks group 1 and lets the check run for 2 s. It returns the
	 * latest dialog's view, from which callers read tip_updatever.
	 */
	static View checkUpdateInSettings() throws Exception {
		settingActivity settings = Robolectric.buildActivity(settingActivity.class).setup().get();
		ExpandableListView groups = (ExpandableListView) settings.findViewById(R.id.setting_expandableListView_settingui);
		groups.getExpandableListAdapter().getGroupView(1, false, null, groups).performClick();
		Media.settle(2);
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	@Test
	public void settingsCheckOffersTheNewerVersionDownloadsItAndInstalls() throws Exception {
		byte[] apk = "the new version's package".getBytes();
		offer("updates/0x03000042-1.1.apk", apk);
		// The .tip file next to the apk holds the text that the dialog shows.
		offer("updates/0x03000042-1.1.apk.tip", "新版本 1.1".getBytes("UTF-8"));
		View dialog = checkUpdateInSettings();
		assertEquals("新版本 1.1", ((TextView) dialog.findViewById(R.id.tip_updatever)).getText().toString());
		// isHasNewVer becomes 1 once the check finds a newer version, and goes back to 0 when the
		// user accepts the download.
		assertEquals(1, prefs().getInt("isHasNewVer", 0));

		dialog.findViewById(R.id.smallok_updatever).performClick();
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(MobileDownService.class.getName(), service.getComponent().getClassName());
		assertEquals(0, prefs().getInt("isHasNewVer", 1));
		// The started intent is given to a real service instance, and startCommand begins the
		// download.
		Robolectric.buildService(MobileDownService.class, service).create().startCommand(0, 1);
		// Waits up to 20 s for the install Activity, which is started after the download ends.
		Media.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file that the install intent points at must hold exactly the offered bytes.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void leavingWhileTheUpdateDownloadsGoesHomeInstead() throws Exception {
		offer("updates/0x03000042-1.1.apk", new byte[100]);
		app.getSharedPreferences("score", 0).edit().putInt("status", 1).commit(); // rated already
		com.um.player.phone.videos.MainUIActivity main = Media.main();
		VerUpdater vu = new VerUpdater(app, false);
		// hasNewVer fills vu with the found version, so getDownIntent can describe the download.
		vu.hasNewVer(VerUpdater.UPDATE_URL, "0x03000042", false);
		Robolectric.buildService(MobileDownService.class, vu.getDownIntent()).create().startCommand(0, 1);
		// Two back presses while the download runs: the Activity starts the home screen and stays
		// alive rather than finishing.
		main.onBackPressed();
		main.onBackPressed();
		Intent home = shadowOf(main).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertFalse(main.isFinishing());
		Media.settle(2); // the download ends, and its install intent follows
	}

	@Test
	public void sameVersionGivesTheNoUpdateMessageAndABrokenServerTheFailure() throws Exception {
		offer("updates/0x03000042-1.0.apk", new byte[10]);
		View dialog = checkUpdateInSettings();
		// An offered 1.0 is not newer than the app's version, so the dialog shows no_upgrade.
		assertEquals(app.getString(R.string.no_upgrade), ((TextView) dialog.findViewById(R.id.tip_updatever)).getText().toString());
		// Once the server is closed the check fails, and the dialog shows check_upgrade_exception
		// instead.
		server.close();
		dialog = checkUpdateInSettings();
		assertEquals(app.getString(R.string.check_upgrade_exception),
				((TextView) dialog.findViewById(R.id.tip_updatever)).getText().toString());
	}

	@Test
	public void updateReplyRules() throws Exception {
		// Parts compare as numbers, so 10 > 9 makes 1.10 newer, and a missing part counts as 0.
		assertTrue(VendorServer.compareVersions("1.10", "1.9") > 0);
		assertEquals(0, VendorServer.compareVersions("1.0", "1.0.0"));
		offer("updates/0x03000042-1.2-force.apk", new byte[7]);
		offer("updates/0x03000042-1.1.apk", new byte[5]);
		VerUpdater vu = new VerUpdater(app, false);
		assertTrue(vu.hasNewVer(VerUpdater.UPDATE_URL, "0x03000042", false));
		// With 1.2-force and 1.1 offered, the newest, 1.2, wins. nUpdateWary is 4 for the -force
		// file, and the size is its 7 bytes.
		assertEquals("1.2", vu.newVer);
		assertEquals(4, vu.nUpdateWary);
		assertEquals(7, vu.getDownFileSize());
		// No file carries this id, so there is no update, and no exception is flagged.
		assertFalse(vu.hasNewVer(VerUpdater.UPDATE_URL, "0x0300ffff", false));
		assertFalse(vu.gethasException());
	}

	@Test
	public void mainScreenChecksByItselfAndShowsTheNewVersionDialog() throws Exception {
		offer("updates/0x03000042-2.0.apk", new byte[3]);
		// need_ver_update lets the main screen check by itself, and the check clears the flag
		// afterwards.
		prefs().edit().putBoolean("need_ver_update", true).commit();
		Media.main();
		Media.settle(2);
		assertEquals(1, prefs().getInt("isHasNewVer", 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(prefs().getBoolean("need_ver_update", true));
	}

	static String day(int offset) {
		// Today plus offset days at 86400000 ms per day, formatted as yyyy-MM-dd; the long
		// multiplier keeps the product from overflowing int.
		return new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + offset * 86400000L);
	}

	@Test
	public void splashPictureAndTabSwitchesComeFromTheServerAndShowInsideTheirWindow() throws Exception {
		// A real drawable of the app serves as the picture, and its width is what splashWidth
		// checks later.
		byte[] png = Files.readAllBytes(new File("src/main/res/drawable/bg_bottom_floatingview.png").toPath()); // 64x40
		// id 5, starting yesterday and ending two days ahead, so today lies inside the window.
		offer("splash/5_" + day(-1) + "_" + day(2) + ".png", png);
		// Each line of the tab file sets one switch; videodl also carries a URL after the comma.
		offer("tabs/mt_upushow.txt", "ushow=0\nmore=1\nvideodl=1,http://videos.example/dl\n".getBytes());
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		Media.settle(2);
		assertEquals(5, prefs().getInt("key_splash_id", 0));
		assertArrayEquals(png, Files.readAllBytes(new File(prefs().getString("key_splashpath", "")).toPath()));
		assertFalse(prefs().getBoolean("key_tab_ushow", true));
		assertTrue(prefs().getBoolean("key_tab_more", false));
		assertEquals("http://videos.example/dl", prefs().getString("key_tab_videodl_url", ""));

		// A second start shows the stored picture, 64 px wide.
		SplashScreenActivity next = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		assertEquals(64, splashWidth(next));
		prefs().edit().putString("key_splash_endtime", day(0)).commit(); // the end day is outside the window
		SplashScreenActivity after = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// Once the window has closed, the splash uses some other background.
		assertFalse(64 == splashWidth(after));
	}

	static int splashWidth(SplashScreenActivity splash) {
		android.graphics.drawable.Drawable d = splash.findViewById(R.id.bigicon_splash).getBackground();
		// -1 when the background is not a bitmap.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	@Test
	public void anEmptyReplyChangesNothing() throws Exception {
		server.close();
		// A separate loopback server that answers every request with an empty 200 reply.
		final ServerSocket empty = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Socket s = empty.accept();
						// Waits until request bytes arrive, then 50 ms more, so the reply never
						// comes before the request has been sent.
						while (s.getInputStream().available() == 0)
							Thread.sleep(5);
						Thread.sleep(50);
						OutputStream out = s.getOutputStream();
						out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
						s.close();
					}
				} catch (Exception e) {
				}
			}
		}).start();
		// The system proxy properties send the app's HTTP requests to this empty server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(empty.getLocalPort()));
		// Both jobs report false on an empty body, and no splash path gets stored.
		assertFalse(new managerResData(app).getStartPicData(0));
		assertFalse(new managerTab(app).getTabControlData());
		assertNull(prefs().getString("key_splashpath", null));
		empty.close();
	}

	@Test
	public void pluginPromptDownloadsAndUnpacksThePluginOnce() throws Exception {
		// The plugin zip holds one library entry with known bytes, so the unpacked file can be
		// compared byte for byte.
		File zip = new File(folder.getRoot(), "updates/0x05000042_0001-1.0.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(zip));
		z.putNextEntry(new ZipEntry("libSXDecoderv.so"));
		z.write("decoder".getBytes());
		z.close();
		// Where the unpacked library must end up; deleting it first makes the main screen offer
		// the download.
		File plugin = new File(V5DecodeManage.getinstance().getAppPath(app), V5DecodeManage.getinstance().getV5DecodeFielName());
		plugin.delete();
		plugin.getParentFile().mkdirs(); // the app keeps its first folder, which an earlier test's host may have removed

		Media.main();
		// The popup's download button starts fetching and unpacking the zip.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ok_bottom_downv5).performClick();
		Media.settle(2);
		assertArrayEquals("decoder".getBytes(), Files.readAllBytes(plugin.toPath()));
		UMCodecs.LoadLibrary();
		assertTrue(UMCodecs.getLoadLibFlag());
		// The downloaded zip is removed after unpacking.
		assertFalse(new File(plugin.getParent(), "libSXDecoderv5.zip").exists());
		Media.main();
		assertFalse(shadowOf(app).getLatestPopupWindow().isShowing()); // no prompt once it is there
	}
}
