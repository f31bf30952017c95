/*
 * Robolectric tests cover the search page, the web page screen, the history and favorites list,
 * FavoriteDao records and the page-video parser. The search and web screens hold a WebView as
 * their first fragment's view. No page really loads, so the tests call the WebViewClient and
 * WebChromeClient callbacks by hand through ShadowWebView. Records are saved with a flag: true for
 * history, false for favorites. Short sleeps between saves fix their newest-first order.
 * ParseManager is one shared instance bound to a WebView by initWebView and released by
 * uninitWebView. ParseUtil fetches and unwraps JSON from a local HttpServer.
 */
package com.um.yobo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

import org.cybergarage.upnp.Device;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.HostTest;
import com.um.player.phone.Media;
import com.um.yobo.db.FavoriteDao;
import com.um.yobo.dlna.device.DeviceManager;
import com.um.yobo.main.HistoryActivity;
import com.um.yobo.main.SearchActivity;
import com.um.yobo.main.WebViewActivity;
import com.um.yobo.model.PlayItem;
import com.um.yobo.parse.interfaces.ParseCallback;
import com.um.yobo.parse.interfaces.VideoInfo;
import com.um.yobo.parser.util.ParseUtil;
import com.um.yobo.parser.video.BaseVideoParse;
import com.um.yobo.parsing.ParseManager;
import com.um.yobo.player.VideoActivity;
import com.um.yobo.remote.RemoteControlActivity;

import standin.VendorServer;

/**
 * Only the hot-words test uses the temporary folder, as the root served by its VendorServer.
 */
public class WebAndHistoryTest extends HostTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Assumes the first fragment's root view is itself the WebView.
	 */
	static WebView page(FragmentActivity a) {
		return (WebView) a.getSupportFragmentManager().getFragments().get(0).getView();
	}

	static String text(View row) {
		return ((TextView) row.findViewById(R.id.title_tv)).getText().toString();
	}

	/**
	 * Unlike playedPath, this returns null when nothing was started, so a test can assert that a
	 * tap launched nothing.
	 */
	static String started(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Reads the player's VideoInfo, not the parser's VideoInfo imported above. It fails unless the
	 * next started activity is VideoActivity.
	 */
	static String playedPath(Activity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
		return ((com.um.yobo.player.data.VideoInfo) next.getParcelableExtra("video_info")).getPath();
	}

	/**
	 * The tests use type 0 for a local file and type 1 for a video found on a web page.
	 */
	static PlayItem item(String path, String pageUrl, String title, int type) {
		PlayItem p = new PlayItem();
		p.path = path;
		p.pageUrl = pageUrl;
		p.title = title;
		p.type = type;
		return p;
	}

	/** The texts a row of RecordAdapter shows. */
	static String rowTexts(ListView list, int position) {
		ArrayList<String> texts = new ArrayList<String>();
		collect(list.getAdapter().getView(position, null, list), texts);
		return texts.toString();
	}

	static void collect(View v, ArrayList<String> texts) {
		// CompoundButton extends TextView, so without this check the edit mode's check box text
		// would enter the list. Everything else is gathered depth first in layout order.
		if (v instanceof TextView && !(v instanceof CompoundButton)) // not the edit mode's check box
			texts.add(((TextView) v).getText().toString());
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), texts);
	}

	/**
	 * queryRecords returns a raw ArrayList, so each element is cast to PlayItem.
	 */
	static ArrayList<String> titles(ArrayList records) {
		ArrayList<String> names = new ArrayList<String>();
		for (Object r : records)
			names.add(((PlayItem) r).title);
		return names;
	}

	@Test
	public void searchShowsTheServersHotWordsAndATappedOneIsSearchedInTheWebFragment() throws Exception {
		File words = new File(folder.getRoot(), "yobo/hotwords.txt");
		words.getParentFile().mkdirs();
		// Four words, one per line, written as UTF-8 so the server returns them unchanged.
		Files.write(words.toPath(), "刘德华\n周星驰\n功夫熊猫\n变形金刚\n".getBytes("UTF-8"));
		VendorServer server = new VendorServer(folder.getRoot(), 0);
		server.useAsProxy();
		try {
			SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
			RelativeLayout hot = (RelativeLayout) a.findViewById(R.id.hot_search_layout);
			// Waits up to 50 settles for the hot-word views to arrive.
			for (int i = 0; i < 50 && hot.getChildCount() == 0; i++)
				Media.settle(1);
			assertEquals(4, hot.getChildCount());
			// Child order follows the file's line order, so index 2 is the third word.
			assertEquals("功夫熊猫", ((TextView) hot.getChildAt(2)).getText().toString());
			assertEquals(View.GONE, a.findViewById(R.id.history_item_1).getVisibility());

			// Tapping a hot word stores it as the only history entry, fills the first history slot
			// and loads the search address in the web fragment.
			hot.getChildAt(1).performClick();
			assertEquals(Arrays.asList("周星驰"), YoboApp.getInstance().getConfig().getSearchHistory());
			assertEquals("周星驰", text(a.findViewById(R.id.history_item_1)));
			assertEquals(View.VISIBLE, a.findViewById(R.id.search_container).getVisibility());
			ShadowWebView web = shadowOf(page(a));
			assertEquals("http://search.example/index/search/?k=周星驰&", web.getLastLoadedUrl());

			// back goes back inside the results first, then to the search page, then closes
			web.pushEntryToHistory("http://page1.example/");
			web.pushEntryToHistory("http://page2.example/");
			assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, null));
			assertEquals(1, web.getGoBackInvocations());
			assertEquals(View.VISIBLE, a.findViewById(R.id.search_container).getVisibility());
			// The second back key hides the results and shows the search page again. The third
			// closes the activity.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			assertEquals(View.INVISIBLE, a.findViewById(R.id.search_container).getVisibility());
			assertEquals(View.VISIBLE, a.findViewById(R.id.search_main).getVisibility());
			a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
			assertTrue(a.isFinishing());
		} finally {
			// Closed in finally so a failed assertion does not leave the proxy running.
			server.close();
		}
	}

	@Test
	public void searchHistoryIsNewestFirstMovesARepeatToTheFrontKeepsFourAndShowsThree() {
		// Four stored entries: the screen shows only the first three, in stored order.
		YoboApp.getInstance().getConfig().setSearchHistory(new LinkedList(Arrays.asList("a", "b", "c", "d")));
		SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals(Arrays.asList("a", "b", "c"), Arrays.asList(text(a.findViewById(R.id.history_item_1)),
				text(a.findViewById(R.id.history_item_2)), text(a.findViewById(R.id.history_item_3))));

		((TextView) a.findViewById(R.id.search_edit)).setText("e");
		a.findViewById(R.id.search_tv).performClick();
		assertEquals(Arrays.asList("e", "a", "b", "c"), YoboApp.getInstance().getConfig().getSearchHistory());

		// Tapping a known entry moves it to the front without duplicating it. [e, a, b, c] becomes
		// [b, e, a, c], and the size stays 4.
		a.findViewById(R.id.history_item_3).performClick(); // "b" again
		assertEquals(Arrays.asList("b", "e", "a", "c"), YoboApp.getInstance().getConfig().getSearchHistory());
		assertEquals("b", text(a.findViewById(R.id.history_item_1)));
		assertEquals("a", text(a.findViewById(R.id.history_item_3)));
		assertEquals("http://search.example/index/search/?k=b&", shadowOf(page(a)).getLastLoadedUrl());

		((TextView) a.findViewById(R.id.search_edit)).setText("");
		// An empty search leaves the history untouched.
		a.findViewById(R.id.search_tv).performClick(); // nothing typed: nothing kept
		assertEquals(4, YoboApp.getInstance().getConfig().getSearchHistory().size());
	}

	@Test
	public void webPagePlaysTheVideoFoundFullScreenAndOnATvAndTogglesItsFavorite() throws Exception {
		// The title and url extras set the screen's title and the first address loaded.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra("key_title", "T").putExtra("key_url", "http://v.youku.com/page.html");
		ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		WebViewActivity a = c.get();
		WebView wv = page(a);
		ShadowWebView web = shadowOf(wv);
		assertEquals("http://v.youku.com/page.html", web.getLastLoadedUrl());
		assertEquals("T", ((TextView) a.findViewById(R.id.title_tv)).getText().toString());
		View fullscreen = a.findViewById(R.id.play_fullscreen_layout);
		View favorite = a.findViewById(R.id.right_iv);
		// Full screen is disabled and the favorite button hidden until a video address has been
		// seen.
		assertFalse(fullscreen.isEnabled());
		assertEquals(View.GONE, favorite.getVisibility());

		// Page start, title and a loaded .mp4 resource together give the screen a playable video,
		// named after the received title.
		web.getWebViewClient().onPageStarted(wv, "http://v.youku.com/page.html", null);
		web.getWebChromeClient().onReceivedTitle(wv, "Page Title");
		web.getWebViewClient().onLoadResource(wv, "http://cdn.example/v/movie.mp4?k=1");
		assertTrue(fullscreen.isEnabled());
		assertEquals(View.VISIBLE, favorite.getVisibility());

		fullscreen.performClick();
		assertEquals("http://cdn.example/v/movie.mp4?k=1", playedPath(a));
		// the page's own full-screen button plays it in the player too
		web.getWebChromeClient().onShowCustomView(new View(a), new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {
			}
		});
		assertEquals("http://cdn.example/v/movie.mp4?k=1", playedPath(a));

		// a TV chosen before gets the video's address
		DeviceManager.getInstance().setCurrentDevice(new Device());
		try {
			a.findViewById(R.id.play_tv_layout).performClick();
			Intent tv = shadowOf(a).getNextStartedActivity();
			assertEquals(RemoteControlActivity.class.getName(), tv.getComponent().getClassName());
			assertEquals("http://cdn.example/v/movie.mp4?k=1", tv.getStringExtra("video_path"));
			assertEquals("Page Title", tv.getStringExtra("video_name"));
		} finally {
			DeviceManager.getInstance().setCurrentDevice(null);
		}

		// The favorite button toggles. The first tap saves a favorite with the title, video path
		// and source name. The second removes it.
		favorite.performClick();
		ArrayList favorites = FavoriteDao.getInstance(a).queryRecords(false);
		assertEquals(1, favorites.size());
		PlayItem p = (PlayItem) favorites.get(0);
		assertEquals("Page Title", p.title);
		assertEquals("http://cdn.example/v/movie.mp4?k=1", p.path);
		assertEquals("优酷", p.sourceName);
		// Saving a favorite adds nothing to the history list.
		assertEquals(0, FavoriteDao.getInstance(a).queryRecords(true).size());
		favorite.performClick();
		assertEquals(0, FavoriteDao.getInstance(a).queryRecords(false).size());

		// a new page drops the video found on the last one
		web.getWebViewClient().onPageStarted(wv, "http://other.example/", null);
		assertEquals(View.GONE, favorite.getVisibility());
		fullscreen.performClick();
		assertNull(started(a));
		// Runs the activity through pause, stop and destroy.
		c.pause().stop().destroy();
	}

	@Test
	public void historyListOpensEntriesEditsSelectsAllAndDeletesTheSelected() throws Exception {
		FavoriteDao dao = FavoriteDao.getInstance(RuntimeEnvironment.getApplication());
		// The 5 ms sleeps give each save a distinct time, so newest-first order is fixed. The
		// third record is a favorite and stays out of the history list.
		dao.save(item("/sdcard/Movies/local.mp4", null, "local", 0), true);
		Thread.sleep(5);
		dao.save(item("http://cdn.example/w.m3u8", "http://v.youku.com/w.html", "web", 1), true);
		Thread.sleep(5);
		dao.save(item("http://cdn.example/f.mp4", "http://v.youku.com/f.html", "fav", 1), false);

		HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class,
				new Intent().putExtra("ishistory", true)).setup().get();
		assertEquals(h.getString(R.string.yb_history), ((TextView) h.findViewById(R.id.title_tv)).getText().toString());
		ListView list = (ListView) h.findViewById(R.id.listview);
		// Only the two history records appear.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("[web, http://v.youku.com/w.html]", rowTexts(list, 0)); // newest first, a page's video shows its page
		assertEquals("[local, /sdcard/Movies/local.mp4]", rowTexts(list, 1));

		// a page's video opens its page, a file plays
		list.performItemClick(null, 0, 0);
		Intent web = shadowOf(h).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://v.youku.com/w.html", web.getStringExtra("key_url"));
		list.performItemClick(null, 1, 1);
		assertEquals("/sdcard/Movies/local.mp4", playedPath(h));

		// edit: pick one, delete it after confirming
		Button edit = (Button) h.findViewById(R.id.right_btn);
		// Entering edit mode turns the button into select all and shows the delete bar.
		edit.performClick();
		assertEquals(h.getString(R.string.yb_select_all), edit.getText().toString());
		assertEquals(View.VISIBLE, h.findViewById(R.id.delete_view).getVisibility());
		// In edit mode a row tap selects the row instead of opening it.
		list.performItemClick(null, 1, 1);
		assertNull(started(h));
		h.findViewById(R.id.delete_btn).performClick();
		// The right button of the confirm dialog deletes the selected local record, leaving only
		// web.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals(Arrays.asList("web"), titles(dao.queryRecords(true)));
		assertEquals(1, list.getAdapter().getCount());

		// select all, delete: the list is empty, the favorites stay
		edit.performClick();
		assertEquals(h.getString(R.string.yb_select_none), edit.getText().toString());
		h.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals(0, dao.queryRecords(true).size());
		assertEquals(View.VISIBLE, h.findViewById(R.id.empty_tv).getVisibility());
		// With no records left, the edit button is disabled.
		assertFalse(edit.isEnabled());
		assertEquals(Arrays.asList("fav"), titles(dao.queryRecords(false)));
	}

	@Test
	public void recordsKeepHistoryApartFromFavoritesAndTheParserFindsThePagesVideo() throws Exception {
		FavoriteDao dao = FavoriteDao.getInstance(RuntimeEnvironment.getApplication());
		PlayItem movie = item("http://cdn.example/m.mp4", "http://v.youku.com/m.html", "movie", 1);
		// With no path, this record is identified by its page address.
		PlayItem page = item(null, "http://v.youku.com/p.html", "page", 1); // no path: known by its page
		dao.save(movie, true);
		Thread.sleep(5);
		dao.save(page, true);
		Thread.sleep(5);
		// Saving the same item as a favorite adds a separate record. History still holds both
		// items.
		dao.save(movie, false);
		assertEquals(Arrays.asList("page", "movie"), titles(dao.queryRecords(true)));
		assertEquals(Arrays.asList("movie"), titles(dao.queryRecords(false)));
		// The page item was saved only to history, so the favorites lookup finds nothing.
		assertNull(dao.find(page, false));
		movie.title = "movie again";
		dao.save(movie, true); // same key: replaced, and now the newest
		assertEquals(Arrays.asList("movie again", "page"), titles(dao.queryRecords(true)));
		// Removing the favorite leaves both history records.
		dao.remove(movie, false);
		assertEquals(0, dao.queryRecords(false).size());
		assertEquals(2, dao.queryRecords(true).size());

		// Each report is joined as site, playable flag, video address, title and page address,
		// separated by spaces, so assertions can match parts of it.
		final ArrayList<String> found = new ArrayList<String>();
		ParseManager parser = ParseManager.getInstance();
		WebView wv = new WebView(RuntimeEnvironment.getApplication());
		// Binds the parser to this WebView. Loads reported for any other WebView are ignored, as
		// the next lines check.
		parser.initWebView(wv);
		parser.setParseCallback(new ParseCallback() {
			public void onSuccessful(int site, boolean playable, VideoInfo info) {
				found.add(site + " " + playable + " " + info.mVideoUrl + " " + info.mTitle + " " + info.mWebUrl);
			}
		});
		try {
			parser.onPageStarted(wv, "http://www.iqiyi.com/v_1.html", null);
			parser.onReceivedTitle(wv, "Film");
			// A stylesheet, a .ts segment and a load from a different WebView produce no report.
			parser.onLoadResource(wv, "http://cdn.example/style.css");
			parser.onLoadResource(wv, "http://cdn.example/seg/001.ts");
			parser.onLoadResource(new WebView(RuntimeEnvironment.getApplication()), "http://x.example/other.mp4");
			assertEquals(0, found.size());
			// Returning false lets the WebView follow the m3u8 link, yet the link is still
			// reported as a video.
			assertFalse(parser.shouldOverrideUrlLoading(wv, "http://cdn.example/live/list.m3u8")); // a link
			// A download counts only when its MIME type is video: the mp4 is reported, the pdf is
			// not.
			parser.onDownloadStart("http://files.example/get?id=7", "UA", "", "video/mp4", 10);
			parser.onDownloadStart("http://files.example/doc.pdf", "UA", "", "application/pdf", 10);
			// An upper-case extension followed by a query still matches. The repeat on the same
			// page is not reported again, so three reports in total.
			parser.onLoadResource(wv, "https://cdn.example/v/Movie.MP4?sig=1");
			parser.onLoadResource(wv, "https://cdn.example/v/Movie.MP4?sig=1"); // once per page
			assertEquals(3, found.size());
			assertTrue(found.get(0).contains(" http://cdn.example/live/list.m3u8 "));
			assertTrue(found.get(1).contains(" http://files.example/get?id=7 "));
			// The site token is picked from the page address, and the title is the one received
			// after the page started.
			assertEquals(VideoInfo.TOKEN_PARSE_IQIYI + " true https://cdn.example/v/Movie.MP4?sig=1 Film http://www.iqiyi.com/v_1.html",
					found.get(2));

			// a new page, on a site of no known name: its video is reported again, and the <video> tag
			// of the finished page
			found.clear();
			// A new page clears the once-per-page memory, so the same address is reported again,
			// under the unknown-site token.
			parser.onPageStarted(wv, "http://other.example/p", null);
			parser.onReceivedTitle(wv, "Other");
			parser.onLoadResource(wv, "https://cdn.example/v/Movie.MP4?sig=1");
			parser.onPageFinished(wv, "http://other.example/p");
			// The script result for the video tag arrives as a JSON string. An empty string
			// reports nothing, and an escaped address is reported after unescaping.
			shadowOf(wv).getLastEvaluatedJavascriptCallback().onReceiveValue("\"\"");
			assertEquals(1, found.size());
			shadowOf(wv).getLastEvaluatedJavascriptCallback().onReceiveValue("\"http:\\/\\/other.example\\/v.webm\"");
			assertEquals(Arrays.asList(
					VideoInfo.TOKEN_PARSE_UNKNOW + " true https://cdn.example/v/Movie.MP4?sig=1 Other http://other.example/p",
					VideoInfo.TOKEN_PARSE_UNKNOW + " true http://other.example/v.webm Other http://other.example/p"), found);

			// a released page reports nothing more
			parser.uninitWebView(wv);
			parser.onLoadResource(wv, "http://cdn.example/after.mp4");
			assertEquals(2, found.size());
		} finally {
			// Releases the WebView even when an assertion above fails, so the shared parser is not
			// left bound to it.
			parser.uninitWebView(wv);
		}
	}

	@Test
	public void parseUtilUnwrapsJsonAndJsonpAndHandsTheSiteParserItsObject() throws Exception {
		// The JSON is cut from the first brace through its matching close, dropping the callback
		// wrapper. Examples: a call wrapper with spaces, an assignment with nested braces, and
		// input cut short, which is returned from the brace to the end.
		assertEquals("{\"a\": \"b c\"}", ParseUtil.getJsonStr("cb( {\"a\": \"b c\"} );"));
		assertEquals("{\"a\":{\"b\":2}}", ParseUtil.getJsonStr("x = {\"a\":{\"b\":2}}\n"));
		assertEquals("{\"a\":1", ParseUtil.getJsonStr("cb({\"a\":1")); // cut short: taken as it is

		// Port 0 on the loopback address lets the system pick a free port, which is read back for
		// the request addresses.
		com.sun.net.httpserver.HttpServer site = com.sun.net.httpserver.HttpServer.create(
				new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
		site.createContext("/v", exchange -> {
			// A JSONP reply with a UTF-8 title containing a space, to check that unwrapping keeps
			// the text intact.
			byte[] body = "jsonp1({\"title\": \"新年 晚会\", \"url\": \"http://v.example/1.mp4\"})".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// A reply that is not JSON at all.
		site.createContext("/bad", exchange -> {
			exchange.sendResponseHeaders(200, 4);
			exchange.getResponseBody().write("oops".getBytes());
			exchange.close();
		});
		site.start();
		// Arrays carry the callback results out of the anonymous classes, since those may only
		// capture effectively final variables. The waits below end when a slot is filled.
		final Object[] got = new Object[2];
		final Boolean[] bad = new Boolean[1];
		try {
			// Request 7 is fetched, unwrapped and handed to getVideoInfo as a JSONObject. The
			// callback gets the same id and the built VideoInfo.
			ParseUtil.parseVideo(7, "http://127.0.0.1:" + site.getAddress().getPort() + "/v", null, new BaseVideoParse() {
				public VideoInfo getVideoInfo(org.json.JSONObject json) throws Exception {
					VideoInfo info = new VideoInfo();
					info.mTitle = json.getString("title");
					info.mVideoUrl = json.getString("url");
					return info;
				}
			}, new ParseCallback() {
				public void onSuccessful(int taskId, boolean successful, VideoInfo videoInfo) {
					got[0] = taskId;
					got[1] = videoInfo;
				}
			});
			Media.until(() -> got[1] != null);
			ParseUtil.parseVideo(8, "http://127.0.0.1:" + site.getAddress().getPort() + "/bad", null, new BaseVideoParse() {
				public VideoInfo getVideoInfo(org.json.JSONObject json) throws Exception {
					return new VideoInfo();
				}
			}, new ParseCallback() {
				public void onSuccessful(int taskId, boolean successful, VideoInfo videoInfo) {
					bad[0] = successful;
				}
			});
			Media.until(() -> bad[0] != null);
		} finally {
			// The server stops even if a wait fails, and the results are asserted after it is
			// down.
			site.stop(0);
		}
		assertEquals(7, got[0]);
		assertEquals("http://v.example/1.mp4", ((VideoInfo) got[1]).mVideoUrl);
		assertEquals("新年 晚会", ((VideoInfo) got[1]).mTitle);
		assertEquals(Boolean.FALSE, bad[0]); // a reply that is no JSON is reported as failed
	}
}
