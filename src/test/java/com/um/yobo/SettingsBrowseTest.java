/*
 * Drives the settings screen, the folder browser, the pan and site lists, the channel category
 * grids and the download list through Robolectric. Each test checks what the screens show and also
 * what they leave behind in shared preferences, files and server requests. Small static helpers
 * read row texts, switch states and nested view text, so tests assert on rendered views rather
 * than on adapter internals. Tests that use the network start a VendorServer on the temporary
 * folder or a loopback HttpServer, and close it in a finally block. Decoder modes and the default
 * locale are global state, so the settings test restores them before it returns.
 */
package com.um.yobo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.um.mplayer.R;
import com.um.page.Aboutpage;
import com.um.page.settingActivity;
import com.um.player.phone.GuideActivity;
import com.um.player.phone.HostApplication;
import com.um.player.phone.HostTest;
import com.um.player.phone.Media;
import com.um.yobo.dialog.ConfirmDialog2;
import com.um.yobo.dialog.DecodeModelDialog;
import com.um.yobo.main.AddPanActivity;
import com.um.yobo.main.AddSiteActivity;
import com.um.yobo.main.BrowseActivity;
import com.um.yobo.main.ChannelCategoryActivity;
import com.um.yobo.main.DeclareActivity;
import com.um.yobo.main.MyDownloadActivity;
import com.um.yobo.main.SetDefaultDLNAActivity;
import com.um.yobo.main.SettingActivity;
import com.um.yobo.main.WebViewActivity;
import com.um.yobo.net.downloadmanager.DownloadManager;
import com.um.yobo.net.downloadmanager.DownloadQuery;
import com.um.yobo.net.httppacket.ChannelInfo;
import com.um.yobo.player.DecoderMode;
import com.um.yobo.util.DeviceUtil;
import com.um.yobo.util.ListStore;
import com.um.yobo.view.SettingItemView;

import standin.VendorServer;

/** The other version's settings, file browser, lists and downloads (Y7, Y8, Y10, Y11). */
public class SettingsBrowseTest extends HostTest {
	/**
	 * A fresh folder for each test. The VendorServer is built on this root, and the update files
	 * and sites.txt used later live under it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The same "umplayer" preferences file, opened in mode 0 (private), that the screens under
	 * test write. Tests read keys with a default that differs from the expected value, so a key
	 * that was never written fails the check.
	 */
	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("umplayer", 0);
	}

	/**
	 * Relies on SettingItemView's layout: child 0 is a LinearLayout whose second child holds the
	 * tip text. Any change to that order makes the casts throw ClassCastException.
	 */
	static String tips(SettingItemView item) {
		return ((TextView) ((LinearLayout) item.getChildAt(0)).getChildAt(1)).getText().toString();
	}

	/**
	 * The switch is expected to be the item's second child. A different layout throws on the cast
	 * instead of returning false.
	 */
	static boolean switchOn(SettingItemView item) {
		return ((CheckBox) item.getChildAt(1)).isChecked();
	}

	/**
	 * Builds every row afresh with a null convertView, so the names come from the adapter's
	 * current data even when the ListView has not laid anything out.
	 */
	static ArrayList<String> rows(ListView list) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) row(list, i).findViewById(R.id.file_name)).getText().toString());
		return names;
	}

	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * A name that is not in the list gives index -1, which is passed on to getView unchanged.
	 */
	static View row(ListView list, String name) {
		return row(list, rows(list).indexOf(name));
	}

	/**
	 * Depth-first search of the view tree for any TextView whose text contains the given
	 * substring. It is used where a dialog's layout ids are not known.
	 */
	static boolean shows(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void settingsSwitchesWriteTheKeysTheMainVersionAndPlayerReadAndEachRowOpensItsPage() throws Exception {
		// Saved so the finally block can restore it, because the default locale is process-wide
		// and would leak into later tests.
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.CHINA); // help and declaration are China-only rows
		VendorServer server = new VendorServer(folder.getRoot(), 0);
		server.useAsProxy();
		try {
			File clips = new File(Environment.getExternalStorageDirectory(), "clips");
			Media.mp4(new File(clips, "a.mp4"), 1000, 2, 2);
			new File(clips, "movies").mkdirs();
			SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
			SettingItemView autoPlay = (SettingItemView) settings.findViewById(R.id.auto_play);
			SettingItemView remember = (SettingItemView) settings.findViewById(R.id.remember_play);
			SettingItemView autoUpdate = (SettingItemView) settings.findViewById(R.id.auto_update);
			// All three switches start on, so one click on each turns it off.
			assertTrue(switchOn(autoPlay) && switchOn(remember) && switchOn(autoUpdate));
			autoPlay.performClick();
			remember.performClick();
			autoUpdate.performClick();
			assertFalse(switchOn(autoPlay) || switchOn(remember) || switchOn(autoUpdate));
			// Reading with a default of 1 proves the click stored 0 and did not leave the key
			// unset.
			assertEquals(0, prefs().getInt("continuous_playback_switch", 1));
			assertEquals(0, prefs().getInt("memory_switch", 1));
			assertEquals(0, prefs().getInt("autoupdate_switch", 1));

			SettingItemView decode = (SettingItemView) settings.findViewById(R.id.decode_model);
			decode.performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog instanceof DecodeModelDialog && dialog.isShowing());
			dialog.findViewById(R.id.decode_ubo).performClick();
			assertFalse(dialog.isShowing());
			// The default here is 0, so 2 can only come from the dialog saving the decode_ubo
			// choice. The row's tip then shows the soft-decoding label.
			assertEquals(2, prefs().getInt("decode_mode", 0));
			assertEquals(String.format(settings.getString(R.string.yb_setting_decode_model_tips),
					settings.getString(R.string.yb_setting_decode_model_soft)), tips(decode));

			// scan path: the folder picker (select mode, folders only) hands back the folder
			SettingItemView scanPath = (SettingItemView) settings.findViewById(R.id.scan_path);
			prefs().edit().putString("auto_search_path", clips.getPath()).commit(); // where the picker starts
			scanPath.performClick();
			// Robolectric records the intent started for a result but does not deliver the result
			// back. The test builds the picker from that intent and later hands its result to
			// settings with receiveResult.
			Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
			BrowseActivity picker = Robolectric.buildActivity(BrowseActivity.class, pick).setup().get();
			ListView folders = (ListView) picker.findViewById(R.id.listview);
			// Only "movies" is listed although clips also holds a.mp4, because the picker in
			// select mode shows folders only.
			assertEquals("[movies]", rows(folders).toString());
			row(folders, "movies").performClick();
			picker.findViewById(R.id.confirm_tv).performClick();
			assertTrue(picker.isFinishing());
			// The picker finishes with result code 0, yet the settings screen still takes the path
			// from the "path" extra, as the next assertions show.
			assertEquals(0, shadowOf(picker).getResultCode());
			String chosen = new File(clips, "movies").getPath();
			assertEquals(chosen, shadowOf(picker).getResultIntent().getStringExtra("path"));
			shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
			assertEquals(chosen, prefs().getString("auto_search_path", ""));
			assertEquals(String.format(settings.getString(R.string.yb_setting_scan_path_tips), chosen), tips(scanPath));

			// the main version's settings and both players read the same keys
			settingActivity main = Robolectric.buildActivity(settingActivity.class).setup().get();
			// The lowercase settingActivity reads the same preference keys. The switches turned
			// off above show unchecked here, and the chosen folder shows as its path.
			assertFalse(((CheckBox) main.findViewById(R.id.continued_play_chkbox)).isChecked());
			assertFalse(((CheckBox) main.findViewById(R.id.memory_play_chkbox)).isChecked());
			assertEquals("当前模式： 软件解码", ((TextView) main.findViewById(R.id.setting_decode_txt)).getText().toString());
			assertEquals("当前路径：  " + chosen, ((TextView) main.findViewById(R.id.playerMovie_path2)).getText().toString());
			ExpandableListView groups = (ExpandableListView) main.findViewById(R.id.setting_expandableListView_settingui);
			// Group 2 is the one whose header carries the auto-update checkbox. A null convertView
			// makes the adapter inflate the header fresh.
			View autoUpdateGroup = groups.getExpandableListAdapter().getGroupView(2, false, null, groups);
			assertFalse(((CheckBox) autoUpdateGroup.findViewById(R.id.continued_updata_chkbox)).isChecked());
			// Both DecoderMode classes derive their current mode from decode_mode, which is 2 here
			// and maps to UM. They hold static state, so the finally block forces both back to
			// AUTO.
			DecoderMode.setCurMode();
			assertEquals(DecoderMode.UM, DecoderMode.getCurMode());
			com.um.player.phone.player.DecoderMode.setCurMode(prefs());
			assertEquals(com.um.player.phone.player.DecoderMode.UM, com.um.player.phone.player.DecoderMode.getCurMode());

			// default TV: the name the device list returns shows on the row
			SettingItemView tv = (SettingItemView) settings.findViewById(R.id.shadown_device);
			tv.performClick();
			Intent devices = shadowOf(settings).getNextStartedActivity();
			assertEquals(SetDefaultDLNAActivity.class.getName(), devices.getComponent().getClassName());
			// The device list is expected to return result code 1 with a "name" extra, and the row
			// then shows that name as its tip.
			shadowOf(settings).receiveResult(devices, 1, new Intent().putExtra("name", "客厅电视"));
			assertEquals("客厅电视", tips(tv));

			settings.findViewById(R.id.help).performClick();
			assertEquals(GuideActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
			settings.findViewById(R.id.feedback).performClick();
			Intent feedback = shadowOf(settings).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), feedback.getComponent().getClassName());
			// The feedback row passes its page address to WebViewActivity through the key_url
			// extra, built from the yb_setting_tieba string.
			assertEquals("http://tieba.baidu.com/f?kw=" + settings.getString(R.string.yb_setting_tieba),
					feedback.getStringExtra("key_url"));
			settings.findViewById(R.id.about).performClick();
			assertEquals(Aboutpage.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
			settings.findViewById(R.id.declare).performClick();
			// DeclareActivity is built from the recorded intent, so its title and back button can
			// be checked on a live instance.
			DeclareActivity declare = Robolectric.buildActivity(DeclareActivity.class, shadowOf(settings).getNextStartedActivity())
					.setup().get();
			assertEquals(declare.getString(R.string.yb_setting_declare),
					((TextView) declare.findViewById(R.id.title_tv)).getText().toString());
			// left_iv acts as the back button and finishes the page.
			declare.findViewById(R.id.left_iv).performClick();
			assertTrue(declare.isFinishing());

			// check update: the server's newer version and its prompt, "update now" opens the market
			new File(folder.getRoot(), "updates").mkdirs();
			Files.write(new File(folder.getRoot(), "updates/0x03000042-9.1.apk").toPath(), new byte[16]);
			Files.write(new File(folder.getRoot(), "updates/0x03000042-9.1.apk.tip").toPath(), "悠播 9.1 来了".getBytes("UTF-8"));
			settings.findViewById(R.id.check_update).performClick();
			// The update check answers asynchronously, so the test waits until a ConfirmDialog2 is
			// the latest dialog before inspecting it.
			Media.until(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog2);
			Dialog offer = ShadowDialog.getLatestDialog();
			assertTrue(offer instanceof ConfirmDialog2 && offer.isShowing());
			assertTrue(shows(offer.getWindow().getDecorView(), "悠播 9.1 来了"));
			// isHasNewVer becomes 1 once a newer build is found. A new SettingActivity reads it
			// and puts a badge drawable at index 2 (the right side) of the auto-update title.
			assertEquals(1, prefs().getInt("isHasNewVer", 0));
			SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get(); // the new-version badge
			assertTrue(((SettingItemView) again.findViewById(R.id.auto_update)).getTitleView().getCompoundDrawables()[2] != null);
			offer.findViewById(R.id.btn_right).performClick();
			assertEquals("market://details?id=" + settings.getPackageName(),
					shadowOf(settings).getNextStartedActivity().getData().toString());
		} finally {
			// Runs even when an assertion fails, so the static decoder modes, the proxy server and
			// the default locale never leak into other tests.
			DecoderMode.forceSetCurMode(DecoderMode.AUTO);
			com.um.player.phone.player.DecoderMode.forceSetCurMode(com.um.player.phone.player.DecoderMode.AUTO);
			server.close();
			Locale.setDefault(locale);
		}
	}

	@Test
	public void sizesAreFormattedInTheLargestUnitThatFits() {
		// Worked: 512 bytes is shown in K as 512/1024 = 0.50, with two decimals. 1536*1024 bytes
		// is 1.5 × 1024², giving 1.50M, and 2048*1024³ bytes gives 2.00G.
		assertEquals("0.50K", DeviceUtil.formatSize(512, "G", "M", "K"));
		assertEquals("1.50M", DeviceUtil.formatSize(1536L * 1024, "G", "M", "K"));
		assertEquals("2.00G", DeviceUtil.formatSize(2048L * 1024 * 1024, "G", "M", "K"));
	}

	@Test
	public void browserListsFoldersAndVideosGoesThroughBreadcrumbsDeletesAndReopensWhereItWas() throws Exception {
		// The movies folder mixes two videos, a hidden video and a hidden folder (leading dot), a
		// plain folder and a text file, so all the listing rules are checked in one directory.
		File tree = new File(Environment.getExternalStorageDirectory(), "tree");
		Media.mp4(new File(tree, "movies/b.mp4"), 1000, 2, 2);
		Media.mp4(new File(tree, "movies/A.mkv"), 1000, 2, 2);
		Media.mp4(new File(tree, "movies/.secret.mp4"), 1000, 2, 2);
		new File(tree, "movies/.hidden").mkdirs();
		new File(tree, "movies/old").mkdirs();
		new FileWriter(new File(tree, "movies/notes.txt")).append("x").close();
		new File(tree, "clips").mkdirs();

		// is_select false opens plain browse mode: the title is the video-browse string and the
		// bottom confirm bar is hidden.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), BrowseActivity.class).putExtra("is_select", false);
		ActivityController<BrowseActivity> browsing = Robolectric.buildActivity(BrowseActivity.class, open).setup();
		BrowseActivity browse = browsing.get();
		ListView list = (ListView) browse.findViewById(R.id.listview);
		LinearLayout crumbs = (LinearLayout) browse.findViewById(R.id.path_lay);
		// The crumb count at the start position. Each folder entered adds one crumb, so after tree
		// and movies there are top + 2.
		int top = crumbs.getChildCount(); // the card's levels
		assertEquals(browse.getString(R.string.yb_video_browse), ((TextView) browse.findViewById(R.id.title_tv)).getText().toString());
		assertEquals(View.GONE, browse.findViewById(R.id.bottom_lay).getVisibility());
		row(list, "tree").performClick();
		assertEquals("[clips, movies]", rows(list).toString());
		row(list, "movies").performClick();
		// Folders come before videos, and the hidden entries and the .txt file are left out.
		assertEquals("[old, A.mkv, b.mp4]", rows(list).toString());
		assertEquals(top + 2, crumbs.getChildCount());
		assertEquals("movies", ((TextView) crumbs.getChildAt(top + 1)).getText().toString());

		row(list, "b.mp4").performLongClick();
		Dialog menu = ShadowDialog.getLatestDialog();
		((ListView) menu.findViewById(R.id.listmenu)).performItemClick(null, 1, 1); // delete
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		// The confirmation names the file, and only the btn_right click removes it from disk and
		// from the list.
		assertTrue(shows(confirm.getWindow().getDecorView(), "b.mp4"));
		confirm.findViewById(R.id.btn_right).performClick();
		assertFalse(new File(tree, "movies/b.mp4").exists());
		assertEquals("[old, A.mkv]", rows(list).toString());

		// The crumb at index top is "tree". Tapping it drops the deeper crumb and lists that
		// folder again.
		crumbs.getChildAt(top).performClick(); // back to "tree" in one tap
		assertEquals(top + 1, crumbs.getChildCount());
		assertEquals("[clips, movies]", rows(list).toString());
		// The first instance is destroyed and a new one is opened with the same intent. It still
		// shows tree, so the last folder outlives the activity.
		browsing.pause().stop().destroy();
		BrowseActivity again = Robolectric.buildActivity(BrowseActivity.class, open).setup().get();
		assertEquals("[clips, movies]", rows((ListView) again.findViewById(R.id.listview)).toString());
	}

	@Test
	public void panAndSiteAreKeptTheSiteReachesTheServerAndTheCategoryGridOpensItsSites() throws Exception {
		VendorServer server = new VendorServer(folder.getRoot(), 0);
		server.useAsProxy();
		try {
			AddPanActivity pan = Robolectric.buildActivity(AddPanActivity.class).setup().get();
			((EditText) pan.findViewById(R.id.pan_edt)).setText("pan.example/s/1");
			((EditText) pan.findViewById(R.id.name_edt)).setText("我的网盘");
			pan.findViewById(R.id.confirm_btn).performClick();
			assertTrue(pan.isFinishing());
			assertEquals("http://pan.example/s/1", new ListStore().getPanList().get(0).mUrl);
			assertEquals("我的网盘", new ListStore().getPanList().get(0).mName);

			AddSiteActivity site = Robolectric.buildActivity(AddSiteActivity.class).setup().get();
			((EditText) site.findViewById(R.id.site_edt)).setText("not an address");
			((EditText) site.findViewById(R.id.name_edt)).setText("电视站");
			// Text that is not an address is refused with the wrong-url toast, and the screen
			// stays open for correction.
			site.findViewById(R.id.confirm_btn).performClick();
			assertEquals(site.getString(R.string.yb_site_wrong_url), ShadowToast.getTextOfLatestToast());
			assertFalse(site.isFinishing());
			((EditText) site.findViewById(R.id.site_edt)).setText("site.example/tv");
			((EditText) site.findViewById(R.id.name_edt)).setText("电视站");
			// Toggling share_iv turns sharing off, which shows up as the trailing 0 in the
			// recorded line.
			site.findViewById(R.id.share_iv).performClick(); // not shared with others
			site.findViewById(R.id.confirm_btn).performClick();
			assertTrue(site.isFinishing());
			assertEquals("http://site.example/tv", new ListStore().getSiteList().get(0).mUrl);
			File shared = new File(folder.getRoot(), "yobo/sites.txt");
			// The line appears under the server's root some time after confirm, so the test waits
			// for the file before reading it. Its format is name|url|flag followed by a newline.
			Media.until(() -> shared.exists());
			assertEquals("电视站|http://site.example/tv|0\n", new String(Files.readAllBytes(shared.toPath()), "UTF-8"));

			ChannelInfo channel = new ChannelInfo();
			// parser fills the channel from JSON: scname becomes the category title, and each
			// sclist entry becomes a site with a name and url.
			channel.parser(new JSONObject("{\"scname\":\"电影\",\"sclist\":[{\"name\":\"甲\",\"url\":\"http://a.example/\"},"
					+ "{\"name\":\"乙\",\"url\":\"http://b.example/\"}]}"));
			// The first screen lists categories. Tapping cell 0 starts a second
			// ChannelCategoryActivity titled with that category and listing its two sites.
			ChannelCategoryActivity.start(pan, new ArrayList<Object>(Collections.singletonList(channel)), "频道");
			ChannelCategoryActivity channels = Robolectric.buildActivity(ChannelCategoryActivity.class,
					shadowOf(pan).getNextStartedActivity()).setup().get();
			assertEquals("频道", ((TextView) channels.findViewById(R.id.title_tv)).getText().toString());
			GridView grid = (GridView) channels.findViewById(R.id.category_item_gv);
			grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
			ChannelCategoryActivity sites = Robolectric.buildActivity(ChannelCategoryActivity.class,
					shadowOf(channels).getNextStartedActivity()).setup().get();
			assertEquals("电影", ((TextView) sites.findViewById(R.id.title_tv)).getText().toString());
			GridView cells = (GridView) sites.findViewById(R.id.category_item_gv);
			assertEquals(2, cells.getAdapter().getCount());
			assertEquals("乙", ((TextView) cells.getAdapter().getView(1, null, cells)).getText().toString());
			// Position 1 is the second site, so its url is passed to WebViewActivity as key_url.
			cells.performItemClick(null, 1, 1);
			Intent page = shadowOf(sites).getNextStartedActivity();
			assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
			assertEquals("http://b.example/", page.getStringExtra("key_url"));
		} finally {
			server.close();
		}
	}

	/**
	 * Each download row is read as "name size", from its first and second TextView children.
	 */
	static List<String> downloadRows(ListView list) {
		ArrayList<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.getChildAt(0)).getText() + " " + ((TextView) row.getChildAt(1)).getText());
		}
		return rows;
	}

	/**
	 * The cursor is closed in finally even when getCount throws, so repeated polling does not leak
	 * cursors.
	 */
	static int count(DownloadManager downloads, int status) {
		Cursor c = downloads.query(new DownloadQuery().setStatusFilter(status));
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	/**
	 * A page's file, picked into a folder on the card: its server's first answer is cut short
	 * after 50000 bytes once the test lets it go on; the next start resumes it with a Range.
	 */
	@Test
	public void aPagesDownloadIsListedInMyDownloadsAndResumesAtTheNextStartIntoTheChosenFolder() throws Exception {
		// Casting i*7 to byte gives a varying pattern, so bytes written at the wrong offset on
		// resume would fail the final array comparison.
		final byte[] data = new byte[200000];
		for (int i = 0; i < data.length; i++)
			data[i] = (byte) (i * 7);
		// Holds the first response open after its first 50000 bytes until the test releases it.
		final CountDownLatch cut = new CountDownLatch(1);
		// Synchronized because the handler runs on server threads while the test polls the list. A
		// missing header is stored as the text "null".
		final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 takes any free loopback port, and a backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				String range = x.getRequestHeaders().getFirst("Range");
				ranges.add(String.valueOf(range));
				// Worked: "bytes=50000-" matches \D*(\d+)-.*, which leaves "50000" as the start
				// offset.
				int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D*(\\d+)-.*", "$1"));
				// Length 0 sends the body chunked with no declared length. 206 is the status that
				// answers a range request.
				x.sendResponseHeaders(range == null ? 200 : 206, 0);
				OutputStream out = x.getResponseBody();
				if (range == null) {
					out.write(data, 0, 50000);
					out.flush();
					try {
						cut.await();
					} catch (InterruptedException e) {
					}
					// Throwing from the handler breaks the exchange, so the client sees the
					// connection cut after 50000 bytes instead of a complete body.
					throw new IOException("cut short");
				}
				// Sends the rest from the requested offset, for example 150000 bytes starting at
				// offset 50000.
				out.write(data, from, data.length - from);
				out.close();
			}
		});
		server.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
			movies.mkdirs();
			// The page URL differs only in its path. The download is started directly through the
			// WebView's download listener below.
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/get?id=7";
			WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
					.putExtra("key_title", "T").putExtra("key_url", url.replace("get?id=7", "page.html"))).setup().get();
			shadowOf(WebAndHistoryTest.page(web)).getDownloadListener().onDownloadStart(url, "UA",
					"attachment; filename=\"film.mp4\"", "video/mp4", data.length);
			// The download first asks for a target folder. The picker chooses Movies, and its
			// result is fed back by hand.
			Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
			BrowseActivity picker = Robolectric.buildActivity(BrowseActivity.class, pick).setup().get();
			row((ListView) picker.findViewById(R.id.listview), "Movies").performClick();
			picker.findViewById(R.id.confirm_tv).performClick();
			shadowOf(web).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
			// One recorded request means the first, unranged download has started.
			Media.until(() -> ranges.size() == 1);

			MyDownloadActivity screen = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
			Media.settle(1);
			ViewPager pager = (ViewPager) screen.findViewById(R.id.viewpager);
			FragmentPagerAdapter tabs = (FragmentPagerAdapter) pager.getAdapter();
			// Tab 0 lists running downloads and tab 1 finished ones, and the fragments' views are
			// read directly.
			ListView downloading = (ListView) tabs.getItem(0).getView(), downloaded = (ListView) tabs.getItem(1).getView();
			assertTrue(downloadRows(downloading).toString(), downloadRows(downloading).get(0).startsWith("film.mp4 "));
			assertEquals(0, downloaded.getAdapter().getCount());

			DownloadManager downloads = YoboApp.getInstance().getDownloadManager();
			File film = new File(movies, "film.mp4");
			// Releasing the latch makes the handler throw, which should leave the download paused.
			// The test also waits for every thread named download- to end, so the file length is
			// final.
			cut.countDown();
			Media.until(() -> count(downloads, android.app.DownloadManager.STATUS_PAUSED) == 1
					&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("download-")));
			// Exactly the bytes sent before the cut remain on disk, and the resume must start from
			// there.
			assertEquals(50000, film.length());

			// Calling onCreate again, then begin, plays the part of a fresh app start, which picks
			// up the paused download.
			app.onCreate(); // the next start
			HostApplication.begin();
			Media.until(() -> count(downloads, android.app.DownloadManager.STATUS_SUCCESSFUL) == 1);
			// The second request carries Range bytes=50000-, so it continues from the saved length
			// instead of starting over.
			assertEquals("[null, bytes=50000-]", ranges.toString());
			// The joined file equals the full 200000-byte pattern, so the two parts line up with
			// no gap or overlap.
			assertArrayEquals(data, Files.readAllBytes(film.toPath()));
			assertTrue(shadowOf(app).getBroadcastIntents().stream()
					.anyMatch(i -> android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(i.getAction())));
			Media.settle(1);
			assertEquals(0, downloading.getAdapter().getCount());
			// Worked: 200000 / 1024 = 195.3125, shown as 195.31KB.
			assertEquals("[film.mp4 195.31KB]", downloadRows(downloaded).toString());
			screen.findViewById(R.id.downloaded_tv).performClick();
			assertEquals(1, pager.getCurrentItem());
			StatFs card = new StatFs(Environment.getExternalStorageDirectory().getPath());
			long total = card.getTotalBytes(), free = card.getAvailableBytes();
			assertEquals(String.format(screen.getString(R.string.yb_browse_video_storage), DeviceUtil.formatSize(total, "GB", "MB", "KB"),
					DeviceUtil.formatSize(free, "GB", "MB", "KB")), ((TextView) screen.findViewById(R.id.storage_tv)).getText().toString());
			// The used share of the card is scaled to the screen width, multiplying before
			// dividing in long arithmetic. For example, total 100, free 25 and width 1080 give
			// 75*1080/100 = 810.
			assertEquals((total - free) * screen.getResources().getDisplayMetrics().widthPixels / total,
					screen.findViewById(R.id.storage_v).getLayoutParams().width);
		} finally {
			// A delay of 0 stops the server without waiting for open exchanges to finish.
			server.stop(0);
		}
	}
}
