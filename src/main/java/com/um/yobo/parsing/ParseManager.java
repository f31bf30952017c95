/*
 * One shared instance follows one WebView at a time. initWebView makes a WebView the current one
 * and sets up its settings, and callbacks from any other WebView are ignored. Page state (address,
 * title, last reported video) resets when a page starts and is filled in by title and finish
 * events. Video candidates from resources, links, downloads and a script run on the finished page
 * all go through report, which builds a VideoInfo for the ParseCallback.
 */
package com.um.yobo.parsing;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.um.yobo.parse.interfaces.IVideoParser;
import com.um.yobo.parse.interfaces.ParseCallback;
import com.um.yobo.parse.interfaces.VideoInfo;

/**
 * Finds the video of the page shown in a WebView. The page's WebView client hands every callback
 * here; a video address seen in a resource request, a link, a download or a &lt;video&gt; tag of the
 * finished page is reported once per page through the ParseCallback, with the page title and the
 * site token of the page.
 */
public class ParseManager implements IVideoParser {

	private static final String[] VIDEO_EXTS = { ".mp4", ".m3u8", ".flv", ".f4v", ".3gp",
			".mkv", ".webm", ".mov", ".avi", ".wmv", ".rmvb", ".rm" };

	// Returns the first src of a <video> or of its <source>, or ""
	private static final String FIND_VIDEO_JS = "(function(){var v=document.getElementsByTagName('video');"
			+ "for(var i=0;i<v.length;i++){if(v[i].currentSrc)return v[i].currentSrc;if(v[i].src)return v[i].src;"
			+ "var s=v[i].getElementsByTagName('source');if(s.length>0&&s[0].src)return s[0].src;}return '';})()";

	private static ParseManager instance;

	/**
	 * Null until setParseCallback and again after the current WebView is released, so it must be
	 * set again after each initWebView; while null, report drops every find.
	 */
	private ParseCallback callback;
	// The one WebView parsed now: the last one set up by initWebView
	private WebView webView;
	private String pageUrl;
	private String pageTitle;
	/**
	 * Only a repeat of the most recent report is suppressed, so a.mp4, b.mp4 and then a.mp4 on one
	 * page give three reports.
	 */
	private String lastVideoUrl;

	public static ParseManager getInstance() {
		if (instance == null) {
			instance = new ParseManager();
		}
		return instance;
	}

	// The WebView keeps its own cache; the parser caches nothing
	@Override
	public void setCachePath(String path) {
	}

	@Override
	public void setParseCallback(ParseCallback callback) {
		this.callback = callback;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initWebView(WebView webView) {
		this.webView = webView;
		// A new WebView starts with no page state, so a video seen in the previous one does not
		// count as already reported.
		pageUrl = null;
		pageTitle = null;
		lastVideoUrl = null;
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
	}

	/**
	 * Releasing the parsed WebView also drops the callback, so a closed screen gets no results. A
	 * WebView that another one has replaced is left alone.
	 */
	@Override
	public void uninitWebView(WebView webview) {
		if (webview == webView) {
			webView = null;
			callback = null;
		}
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (view != webView)
			return;
		pageUrl = url;
		pageTitle = null;
		lastVideoUrl = null;
	}

	@Override
	public void onPageFinished(final WebView view, String url) {
		if (view != webView)
			return;
		pageUrl = url;
		// A title from onReceivedTitle is kept; the WebView's current title is used only when none
		// came.
		if (TextUtils.isEmpty(pageTitle)) {
			pageTitle = view.getTitle();
		}
		// The script's answer arrives later, so its report may follow other finds for the same
		// page.
		view.evaluateJavascript(FIND_VIDEO_JS, new ValueCallback<String>() {

			@Override
			public void onReceiveValue(String value) {
				// The result comes JSON-encoded: "\"http:\\/\\/...\""
				try {
					String src = new JSONArray("[" + value + "]").optString(0);
					if (src.startsWith("http")) {
						report(view, src);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		if (view == webView && isVideoUrl(url)) {
			report(view, url);
		}
	}

	// A link to a video is reported; the WebView still opens it
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (view == webView && isVideoUrl(url)) {
			report(view, url);
		}
		return false;
	}

	// A page that fails to load has no video to report
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
	}

	@Override
	public void onDownloadStart(String url, String userAgent, String contentDisposition,
			String mimetype, long contentLength) {
		// A download is not tied to a view here and counts for the current WebView; a video MIME
		// type is enough even without a video extension, such as video/mp4 for .../get?id=1.
		if (webView != null && (isVideoUrl(url)
				|| (mimetype != null && mimetype.startsWith("video/")))) {
			report(webView, url);
		}
	}

	// Progress says nothing about the video
	@Override
	public void onProgressChanged(WebView view, int newProgress) {
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		if (view == webView) {
			pageTitle = title;
		}
	}

	@Override
	public String getVersion() {
		return "1.0";
	}

	private void report(WebView view, String videoUrl) {
		// Returns before lastVideoUrl is set, so a find made while no callback is set can still be
		// reported if it is seen again.
		if (callback == null || videoUrl.equals(lastVideoUrl))
			return;
		lastVideoUrl = videoUrl;
		// The address from the page events comes first; the WebView's own address is the fallback
		// before any page has started.
		String page = TextUtils.isEmpty(pageUrl) ? view.getUrl() : pageUrl;
		VideoInfo info = new VideoInfo();
		info.mVideoUrl = videoUrl;
		info.mWebUrl = page == null ? "" : page;
		// With no title the page address takes its place, and an unknown page gives "" for both.
		info.mTitle = TextUtils.isEmpty(pageTitle) ? info.mWebUrl : pageTitle;
		callback.onSuccessful(getSiteToken(page), true, info);
	}

	/**
	 * An http(s) address whose path ends in a video extension. HLS segments (.ts) are not
	 * counted: their playlist (.m3u8) is the video.
	 */
	static boolean isVideoUrl(String url) {
		if (url == null || !(url.startsWith("http://") || url.startsWith("https://")))
			return false;
		String path = Uri.parse(url).getPath();
		if (path == null)
			return false;
		path = path.toLowerCase();
		for (int i = 0; i < VIDEO_EXTS.length; i++) {
			if (path.endsWith(VIDEO_EXTS[i]))
				return true;
		}
		return false;
	}

	/**
	 * The token whose site name is one label of the page's host: "v.youku.com" -> youku. Other
	 * hosts give TOKEN_PARSE_UNKNOW.
	 */
	static int getSiteToken(String pageUrl) {
		String host = pageUrl == null ? null : Uri.parse(pageUrl).getHost();
		if (host != null) {
			// Host "v.site.com" splits into v, site and com, and each label is compared whole with
			// every name in sParserNameEnMap; the first matching entry in the map's iteration
			// order gives the token.
			String[] labels = host.toLowerCase().split("\\.");
			Iterator it = VideoInfo.sParserNameEnMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry entry = (Map.Entry) it.next();
				String name = (String) entry.getValue();
				for (int i = 0; i < labels.length; i++) {
					if (!TextUtils.isEmpty(name) && name.equals(labels[i])) {
						return ((Integer) entry.getKey()).intValue();
					}
				}
			}
		}
		return VideoInfo.TOKEN_PARSE_UNKNOW;
	}
}
