/*
 * Robolectric tests that drive the player app's screens and helpers: the file browser and its
 * playlist and history tabs, the play history database, UMVideoPlayer on both UMEngine and the
 * system VideoView, the options menu with its update download, the connectivity receiver, and link
 * list parsing. The static helpers are shared. rm writes small RealMedia files under
 * /sdcard/media, rows, tap and rowMenu work a ListView through its adapter, confirm presses a
 * dialog's positive button, and player builds a player and hands it a surface. Screens load
 * asynchronously, so tests call Media.settle after each step before reading views. updateServer
 * points the JVM's HTTP proxy at a loopback socket, and those properties stay set until a test
 * clears them.
 */
package com.um.mplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.um.mplayer.data.UMFileItem;
import com.um.mplayer.data.UMPlayHistory;
import com.um.mplayer.uibase.UMTab;
import com.um.mplayer.util.PinyinComparator;
import com.um.mplayer.util.UMInputStream;
import com.um.player.phone.HostTest;
import com.um.player.phone.Media;
import com.um.rmvb_engine.UMEngine;

import standin.VendorServer;

public class OlderVersionTest extends HostTest {
	/**
	 * Gives each test a fresh root directory, which VendorServer serves for the links and updates
	 * files.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Names may hold subfolders, as in "set/one.rm", because rm creates the parent folders before
	 * writing.
	 */
	static File media(String name) {
		return new File("/sdcard/media", name);
	}

	/** A RealMedia file whose header gives ms milliseconds. */
	static File rm(String name, int ms) throws Exception {
		// The .RMF chunk is 4 tag + 4 size + 2 + 4 + 4 = 18 bytes, the size it declares. ms is the
		// sixth int after the PROP chunk's 10-byte header, so rm("film.rmvb", 4000) is later read
		// back as a total time of 4000.
		ByteBuffer b = ByteBuffer.allocate(120);
		b.put(".RMF".getBytes()).putInt(18).putShort((short) 0).putInt(0).putInt(2);
		b.put("PROP".getBytes()).putInt(50).putShort((short) 0);
		b.putInt(0).putInt(0).putInt(0).putInt(0).putInt(0).putInt(ms);
		File f = media(name);
		f.getParentFile().mkdirs();
		// The whole 120-byte array is written, so the bytes after the PROP fields stay zero in the
		// file.
		Files.write(f.toPath(), b.array());
		return f;
	}

	/**
	 * Each row is built fresh through getView with a null convertView and read from its R.id.text
	 * label. Navigation rows such as the root and previous-folder entries count as rows too.
	 */
	static ArrayList<String> rows(ListView list) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text)).getText().toString());
		return names;
	}

	/** Taps the row's menu button, then the first entry of the menu. */
	void rowMenu(ListView list, String name) {
		// The name must be a listed row: indexOf gives -1 otherwise and the getView call below
		// fails.
		int i = rows(list).indexOf(name);
		View button = list.getAdapter().getView(i, null, list).findViewById(R.id.button_menu_item);
		// Only an ACTION_UP is sent to the button. The menu it opens is then read as the
		// application's latest popup window.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listmenu);
		// In the file list the first entry adds the row to the playlist, and in the playlist it
		// removes it.
		menu.getAdapter().getView(0, null, menu).performClick();
	}

	static void tap(ListView list, String name) {
		int i = rows(list).indexOf(name);
		// The row's position is passed as both the position and the id.
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
	}

	static String content() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_content)).getText().toString();
	}

	/**
	 * Returns the dialog so a caller can inspect it after pressing yes.
	 */
	static Dialog confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.button_positive).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle(); // its dismissal lets the next one show
		return d;
	}

	@Test
	public void fileListBrowsesTheMediaFolderSortedFoldersFirstAndPlays() throws Exception {
		// b.mp4 gets 8 extra bytes after the generated movie. notes.txt is one byte and must not
		// appear in the list.
		Files.write(Media.mp4(media("b.mp4"), 1000, 2, 2).toPath(), new byte[8], java.nio.file.StandardOpenOption.APPEND);
		rm("a.rmvb", 1000);
		media("z").mkdirs();
		media("c/inner").mkdirs();
		Files.write(media("notes.txt").toPath(), new byte[1]);
		FileList files = Robolectric.buildActivity(FileList.class).setup().get();
		Media.settle(1);
		ListView list = (ListView) files.findViewById(R.id.listview_filelist);
		// Expected order: the two navigation rows, then folders c and z, then videos a.rmvb and
		// b.mp4 sorted by name, with the text file left out.
		assertEquals(Arrays.asList(files.getString(R.string.fileadapter_root_dir),
				files.getString(R.string.fileadapter_previous_dir), "c", "z", "a.rmvb", "b.mp4"), rows(list));
		tap(list, "c");
		Media.settle(1);
		assertTrue(rows(list).contains("inner"));
		tap(list, files.getString(R.string.fileadapter_previous_dir));
		Media.settle(1);
		tap(list, "b.mp4");
		// Tapping a video starts UMVideoPlayer and passes the file's path in the VIDEOFILE extra.
		Intent play = shadowOf(files).getNextStartedActivity();
		assertEquals(UMVideoPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(media("b.mp4").getPath(), play.getStringExtra("VIDEOFILE"));
	}

	@Test
	public void playlistTakesFilesAndFoldersOnceAndTheHistorySwitchClearsHistory() throws Exception {
		rm("a.rmvb", 1000);
		rm("set/one.rm", 1000);
		rm("set/two.rm", 1000);
		FileList files = Robolectric.buildActivity(FileList.class).setup().get();
		Media.settle(1);
		ListView list = (ListView) files.findViewById(R.id.listview_filelist);
		rowMenu(list, "a.rmvb");
		// The second add of the same file is refused with the "already in playlist" toast.
		rowMenu(list, "a.rmvb");
		assertEquals(files.getString(R.string.filelist_toast_video_file_is_in_playlist), ShadowToast.getTextOfLatestToast());
		// Adding the folder adds its videos, one.rm and two.rm.
		rowMenu(list, "set");
		Media.settle(1);
		UMTab tabs = (UMTab) files.findViewById(R.id.tabwidget_IMManageView);
		tabs.getChildAt(1).performClick();
		ListView playlist = (ListView) files.findViewById(R.id.listview_playlist);
		ArrayList<String> listed = rows(playlist);
		// Sorted first because the test checks the playlist's contents, not its order.
		Collections.sort(listed);
		assertEquals("[a.rmvb, one.rm, two.rm]", listed.toString());
		rowMenu(playlist, "one.rm"); // remove
		assertEquals(2, playlist.getAdapter().getCount());

		UMPlayHistory db = new UMPlayHistory();
		db.open(app);
		UMFileItem item = new UMFileItem();
		item.setFilePath(media("a.rmvb").getPath());
		// The apostrophe in the name must survive the database insert.
		item.setFileName("it's a.rmvb");
		db.addHistroyItem(item);
		db.close();
		// Tab 3 holds the keep-record checkbox. Switching it clears the history, so tab 2 then
		// shows no rows although one entry was just added.
		tabs.getChildAt(3).performClick();
		((CheckBox) files.findViewById(R.id.checkbox_keep_record)).performClick();
		tabs.getChildAt(2).performClick();
		assertEquals(0, ((ListView) files.findViewById(R.id.listview_history)).getAdapter().getCount());
	}

	@Test
	public void playlistAndHistorySql() {
		UMPlayHistory db = new UMPlayHistory();
		db.open(app);
		UMFileItem item = new UMFileItem();
		item.setFilePath("/sdcard/media/it's.rm");
		item.setFileName("it's.rm");
		db.addPlayListItem(item);
		// Adding the same item twice still leaves one playlist row. The history below also keeps
		// one row for two adds.
		db.addPlayListItem(item);
		assertEquals(1, db.getPlayList().size());
		assertTrue(db.isInPlayList(item));
		db.delPlayListItem(item);
		assertFalse(db.isInPlayList(item));
		db.addHistroyItem(item);
		db.addHistroyItem(item);
		assertEquals("it's.rm", db.getHistoryList().get(0).getFileName());
		assertEquals(1, db.getHistoryList().size());
		db.delAllHistoryItem();
		assertEquals(0, db.getHistoryList().size());
		db.close();
	}

	@Test
	public void pinyinOrderAndTheTwoExtensionTables() throws Exception {
		ArrayList<UMFileItem> items = new ArrayList<UMFileItem>();
		for (String name : new String[] { "中.mp4", "北.mp4", "安.mp4" }) {
			UMFileItem i = new UMFileItem();
			i.setFileName(name);
			items.add(i);
		}
		// Pinyin order is an, bei, zhong, so 安 comes first and 中 last.
		Collections.sort(items, new PinyinComparator());
		assertEquals("安.mp4", items.get(0).getFileName());
		assertEquals("中.mp4", items.get(2).getFileName());

		// a.f4v is a valid RealMedia header with 60000 ms. b.wmv is 10 zero bytes and is listed by
		// its extension alone.
		rm("a.f4v", 60000);
		Files.write(media("b.wmv").toPath(), new byte[10]);
		FileList files = Robolectric.buildActivity(FileList.class).setup().get();
		Media.settle(1);
		ArrayList<String> listed = rows((ListView) files.findViewById(R.id.listview_filelist));
		assertTrue(listed.contains("b.wmv"));
		assertFalse(listed.contains("a.f4v")); // not listed, yet the engine plays it
		player(new Intent().putExtra("VIDEOFILE", media("a.f4v").getPath()).putExtra("FILENAME", "a.f4v"));
		UMEngine engine = UMEngine.getInstance();
		// Play state 1 is the same value the player test reads right after a file starts on the
		// engine.
		assertEquals(1, engine.mPlayState);
		engine.release();
	}

	static UMVideoPlayer player(Intent intent) throws Exception {
		UMVideoPlayer p = Robolectric.buildActivity(UMVideoPlayer.class, intent).setup().get();
		SurfaceView surface = (SurfaceView) p.findViewById(R.id.layout_videoview);
		// Robolectric creates no real surface, so every registered callback is told the surface
		// exists and is 1280 by 720.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
			cb.surfaceChanged(surface.getHolder(), 0, 1280, 720);
		}
		Media.settle(3); // it starts two seconds after it opens
		return p;
	}

	@Test
	public void playerPlaysEngineFilesAndOthersOnTheSystemViewAndKeepsHistory() throws Exception {
		// Port 0 lets the server pick a free port. links.txt holds one record, a name and an
		// address separated by "|", which the player shows as a recommendation when playback ends.
		VendorServer server = new VendorServer(folder.getRoot(), 0);
		server.useAsProxy();
		new File(folder.getRoot(), "links").mkdirs();
		Files.write(new File(folder.getRoot(), "links/links.txt").toPath(),
				"音乐|http://music.example/a\n".getBytes("UTF-8"));
		try {
			File film = rm("film.rmvb", 4000);
			UMVideoPlayer p = player(new Intent().putExtra("VIDEOFILE", film.getPath()).putExtra("FILENAME", "film.rmvb"));
			assertEquals("film.rmvb", ((TextView) p.findViewById(R.id.textview_filename)).getText().toString());
			UMEngine engine = UMEngine.getInstance();
			assertEquals(1, engine.mPlayState);
			// 4000 is the duration written into film.rmvb's header by rm.
			assertEquals(4000, engine.getTotalTime());
			p.findViewById(R.id.btn_menu).performClick(); // mute
			p.findViewById(R.id.btn_play).performClick(); // pause
			// Pausing moves the engine from state 1 to 2, and the next click on the same button
			// resumes.
			assertEquals(2, engine.mPlayState);
			p.findViewById(R.id.btn_play).performClick();
			Media.settle(5); // to its end: the recommended links
			GridView links = (GridView) shadowOf(app).getLatestPopupWindow().getContentView()
					.findViewById(R.id.gridview_recommendations);
			assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
			links.getAdapter().getView(0, null, links).findViewById(R.id.imageview_recommendatiositem).performClick();
			Intent web = shadowOf(p).getNextStartedActivity();
			assertEquals(UMWeb.class.getName(), web.getComponent().getClassName());
			// The opened address is the record's address followed by an "&" query suffix, and the
			// record's name becomes the Title extra.
			assertTrue(web.getStringExtra("URL").startsWith("http://music.example/a&"));
			assertEquals("音乐", web.getStringExtra("Title"));
			engine.release();

			p.findViewById(R.id.btn_return).performClick();
			// Leaving asks for confirmation, and only after yes is the film found first in the
			// history.
			confirm();
			UMPlayHistory db = new UMPlayHistory();
			db.open(app);
			assertEquals(film.getPath(), db.getHistoryList().get(0).getFilePath());
			db.close();

			File talk = media("talk.wmv");
			Files.write(talk.toPath(), new byte[10]);
			UMVideoPlayer sdk = player(new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + talk.getPath())));
			assertEquals(talk.getPath(), shadowOf((VideoView) sdk.findViewById(R.id.layout_sdkvideoview)).getVideoPath());

			// another view intent while it is open: an address is played as it is
			sdk.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://v.example/show.wmv")));
			Media.settle(3);
			VideoView view = (VideoView) sdk.findViewById(R.id.layout_sdkvideoview);
			assertEquals("http://v.example/show.wmv", shadowOf(view).getVideoPath());
			// a video larger than the screen keeps its shape when a double tap leaves full screen
			shadowOf(view).getOnPreparedListener().onPrepared(new android.media.MediaPlayer() {
				public int getVideoWidth() {
					return 4000;
				}

				public int getVideoHeight() {
					return 1000;
				}
			});
			doubleTap(sdk);
			doubleTap(sdk);
			view.measure(0, 0);
			assertEquals(4.0, (double) view.getMeasuredWidth() / view.getMeasuredHeight(), 0.05);
		} finally {
			server.close();
		}
	}

	/**
	 * Sends down at t, up at t+60, down at t+120 and up at t+180, then runs one second of the main
	 * looper so delayed tap handling completes.
	 */
	static void doubleTap(UMVideoPlayer p) {
		long t = android.os.SystemClock.uptimeMillis();
		for (int i = 0; i < 4; i++)
			p.onTouchEvent(MotionEvent.obtain(t, t + 60 * i, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
	}

	@Test
	public void previousAndNextStopAtTheEndsOfThePlaylist() throws Exception {
		UMPlayHistory db = new UMPlayHistory();
		db.open(app);
		// Both files go into the playlist in this order, so a.rm is first and b.rm last.
		for (String name : new String[] { "a.rm", "b.rm" }) {
			UMFileItem item = new UMFileItem();
			item.setFilePath(rm(name, 60000).getPath());
			item.setFileName(name);
			db.addPlayListItem(item);
		}
		db.close();
		UMVideoPlayer p = player(new Intent().putExtra("VIDEOFILE", media("a.rm").getPath()).putExtra("FILENAME", "a.rm"));
		// On the first file, previous shows the "current is first file" dialog instead of moving.
		p.findViewById(R.id.btn_previous).performClick();
		assertEquals(p.getString(R.string.videoplayer_dialog_body_current_is_first_file),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_content)).getText().toString());
		confirm();
		p.findViewById(R.id.btn_next).performClick();
		assertEquals("b.rm", ((TextView) p.findViewById(R.id.textview_filename)).getText().toString());
		Media.settle(3);
		// After the switch to b.rm settles, next on the last file shows the "current is last file"
		// dialog.
		p.findViewById(R.id.btn_next).performClick();
		assertEquals(p.getString(R.string.videoplayer_dialog_body_current_is_lase_file),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_content)).getText().toString());
	}

	@Test
	public void menuOffersHelpAboutAndTheUpdateFromTheServer() throws Exception {
		VendorServer server = new VendorServer(folder.getRoot(), 0);
		server.useAsProxy();
		byte[] apk = "older version's new package".getBytes();
		new File(folder.getRoot(), "updates").mkdirs();
		// The server offers this file as the available update, and its bytes are compared with
		// what the install intent points at.
		Files.write(new File(folder.getRoot(), "updates/0x03000042-01.09.00.apk").toPath(), apk);
		try {
			FileList files = Robolectric.buildActivity(FileList.class).setup().get();
			// Menu position 0 opens help, 2 the about dialog and 1 the update check.
			menu(files, 0);
			assertEquals(UMHelp.class.getName(), shadowOf(files).getNextStartedActivity().getComponent().getClassName());
			menu(files, 2);
			assertTrue(confirm().findViewById(R.id.textview_content) != null); // about, closed again
			menu(files, 1);
			Media.settle(2);
			// The first confirm accepts the offered version, and the second, after the download
			// settles, asks to install it.
			confirm(); // a newer version: download it
			Media.settle(2);
			confirm(); // downloaded: install it
			Intent install = shadowOf(files).getNextStartedActivity();
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));

			FileList offline = Robolectric.buildActivity(FileList.class).setup().get();
			// With no active network the update check shows the no-network dialog, whose yes opens
			// the wireless settings.
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
			menu(offline, 1);
			assertEquals(offline.getString(R.string.filelist_dialog_no_vaild_network), content());
			confirm();
			assertEquals(android.provider.Settings.ACTION_WIRELESS_SETTINGS, shadowOf(offline).getNextStartedActivity().getAction());
			((UMTab) offline.findViewById(R.id.tabwidget_IMManageView)).getChildAt(1).performClick();
			// Back on the playlist tab asks whether to exit, and yes finishes the activity.
			offline.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
			assertEquals(offline.getString(R.string.filelist_dialog_body_whether_exit), content());
			confirm();
			assertTrue(offline.isFinishing());
		} finally {
			server.close();
		}
	}

	/**
	 * Lets each case choose exactly how the download reply is written, including a missing length,
	 * a cut connection or a stall.
	 */
	interface Download {
		void send(Socket s, OutputStream out) throws Exception;
	}

	/** Takes the app's plain HTTP: offers a new version, and sends its download as the test says. */
	static ServerSocket updateServer(final Download download) throws Exception {
		// Port 0 picks a free port, with a backlog of 5, bound to loopback only.
		final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// Plain HTTP from the app then goes to this socket. The properties stay set after the
		// socket closes until a test clears them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		// Serves one connection at a time: reads the request line, then skips header lines up to
		// the blank line.
		new Thread(() -> {
			while (!socket.isClosed()) {
				try (Socket s = socket.accept()) {
					java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
					String request = in.readLine();
					// A request that ends before the blank line makes readLine return null, and
					// the exception is caught with the socket closed.
					while (in.readLine().length() > 0)
						;
					OutputStream out = s.getOutputStream();
					// Download requests go to the callback, and continue skips the version reply
					// while try-with-resources closes the socket.
					if (request.contains("/new.apk")) {
						download.send(s, out);
						continue;
					}
					// A request containing "downvc" gets "200|" plus this server's download
					// address. Any other request gets an empty 404. The body is ASCII, so its
					// character count equals its byte length.
					String check = request.contains("downvc") ? "200|http://127.0.0.1:" + socket.getLocalPort() + "/new.apk\n" : "";
					out.write(("HTTP/1.1 " + (check.isEmpty() ? "404 Not Found" : "200 OK") + "\r\nContent-Length: "
							+ check.length() + "\r\n\r\n" + check).getBytes());
				} catch (Exception e) {
					// closed
				}
			}
		}).start();
		return socket;
	}

	/** The options menu's update check, and yes to the new version it finds. */
	static FileList download() throws Exception {
		// Runs the update check from menu position 1 and accepts the offered version. Whatever
		// dialog follows the download is left for the caller.
		FileList files = Robolectric.buildActivity(FileList.class).setup().get();
		menu(files, 1);
		Media.settle(1);
		confirm();
		Media.settle(1);
		return files;
	}

	@Test
	public void anUpdateWithoutALengthIsOfferedACutOneIsToldAsFailedAndACancelledOneIsNotOffered() throws Exception {
		final byte[] apk = "package sent without a length".getBytes();
		// No Content-Length is sent, so the body ends when the socket closes, and the app still
		// offers the complete file for install.
		ServerSocket server = updateServer((s, out) -> {
			out.write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
			out.write(apk);
		});
		try {
			FileList files = download();
			confirm();
			Intent install = shadowOf(files).getNextStartedActivity();
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			server.close();
		}

		server = updateServer((s, out) -> {
			// Promises 1000 bytes but sends 10. Linger of 0 makes the close a reset, and the app
			// must then show update_failed.
			out.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n0123456789".getBytes());
			out.flush();
			Thread.sleep(300);
			s.setSoLinger(true, 0); // the connection breaks
		});
		try {
			FileList files = download();
			Media.settle(1);
			assertEquals(files.getString(R.string.update_failed), content());
		} finally {
			server.close();
		}

		final java.util.concurrent.CountDownLatch cancelled = new java.util.concurrent.CountDownLatch(1);
		server = updateServer((s, out) -> {
			// Promises 102400 bytes: 1024 now and 101376 after the latch opens. The latch holds
			// the download in progress while the cancel button is pressed.
			out.write("HTTP/1.1 200 OK\r\nContent-Length: 102400\r\n\r\n".getBytes());
			out.write(new byte[1024]);
			out.flush();
			cancelled.await();
			out.write(new byte[101376]);
		});
		try {
			download();
			Dialog progress = ShadowDialog.getLatestDialog();
			progress.findViewById(R.id.button_negative).performClick();
			cancelled.countDown();
			Media.settle(2);
			// The progress dialog is still the latest one, so finishing the stalled transfer after
			// the cancel raised no install prompt.
			assertTrue(progress == ShadowDialog.getLatestDialog()); // no install prompt followed
		} finally {
			server.close();
			// Cleared here so later tests do not send plain HTTP to a closed proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	static void menu(FileList files, int position) {
		// Calls onMenuOpened directly and then clicks an item of the grid shown in the latest
		// popup.
		files.onMenuOpened(0, null);
		GridView grid = find((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/**
	 * Searches depth first and returns the first GridView found, or null when the tree holds none.
	 */
	static GridView find(ViewGroup g) {
		for (int i = 0; i < g.getChildCount(); i++) {
			View v = g.getChildAt(i);
			if (v instanceof GridView)
				return (GridView) v;
			if (v instanceof ViewGroup && find((ViewGroup) v) != null)
				return find((ViewGroup) v);
		}
		return null;
	}

	@Test
	public void aConnectivityChangeReachesTheEngine() {
		// Holds the event and result code of the last notification the observer receives.
		final int[] heard = new int[2];
		UMEngine engine = UMEngine.getInstance();
		engine.registerObserver(new UMEngine.IObserver() {
			public void notify(int event, int resultCode, Object data) {
				heard[0] = event;
				heard[1] = resultCode;
			}
		});
		new UMReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertEquals(260, heard[0]); // the host's network is up
		assertEquals(1, heard[1]); // through Wi-Fi
		engine.release();
	}

	@Test
	public void aTruncatedLinkReplyKeepsTheWholeRecordsOnly() throws Exception {
		// The reply is 36 bytes. The first record declares 12 bytes, which its three following
		// fields fill as 4 + 4 + 4 with "good" last. The second declares 40 but ends after one
		// int.
		final ServerSocket socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		final ByteBuffer reply = ByteBuffer.allocate(64);
		reply.putInt(0x00aabbcc).putInt(1).putInt(12).putInt(0x10).putInt(4).put("good".getBytes());
		reply.putInt(1).putInt(40).putInt(0x10); // says 40 bytes, holds 4
		new Thread() {
			public void run() {
				try {
					Socket s = socket.accept();
					// The 100 ms wait happens before the reply is sent, after the connection is
					// accepted.
					Thread.sleep(100);
					OutputStream out = s.getOutputStream();
					out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + reply.position() + "\r\n\r\n").getBytes());
					out.write(reply.array(), 0, reply.position());
					s.close();
				} catch (Exception e) {
				}
			}
		}.start();
		UMInputStream in = new UMInputStream(app, "http://127.0.0.1:" + socket.getLocalPort() + "/link.aspx");
		in.GetLinkList();
		socket.close();
		// Only the complete record is kept. The cut one adds no entry and raises no error.
		assertEquals(1, in.mArrayLinklist.size());
		assertEquals("good", in.mArrayLinklist.get(0).getLinkName());
	}
}
