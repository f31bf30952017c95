/*
 * Hosts one WebView whose clients forward every callback to the ParseManager singleton, which
 * scans pages for a video. The same callbacks pass page starts, page ends and downloads on to an
 * optional LoadListener. The WebView exists only between onCreateView and onDestroyView. Outside
 * that span loadUrl stores the address, goBack returns false and getPageUrl returns null.
 * Full-screen requests from the page are refused at once and handed to the PlayListener.
 */
package com.um.yobo.main.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.um.yobo.parsing.ParseManager;

/**
 * A web page in a WebView. The page's callbacks go to ParseManager, which looks for the video of
 * the page; the host hears of page loads and downloads through the LoadListener and of the page's
 * own full-screen play through the PlayListener. The first page comes from the "KEY_URL" argument
 * or from loadUrl.
 */
public class TiebaFragment extends Fragment {

	/**
	 * Called from the WebView's callbacks; a download's content length is not passed on.
	 */
	public interface LoadListener {
		void onPageStarted(String url);

		void onPageFinished(String url);

		void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype);
	}

	public interface PlayListener {
		// The page's player asked for full screen
		void onPlayFullScreen();
	}

	private WebView webView;
	/**
	 * Address asked for while no WebView exists; only the last one is kept, and onCreateView takes
	 * it and clears it.
	 */
	private String pendingUrl;
	private LoadListener loadListener;
	private PlayListener playListener;

	public void setLoadListener(LoadListener listener) {
		loadListener = listener;
	}

	public void setPlayListener(PlayListener listener) {
		playListener = listener;
	}

	// Before the WebView exists the address is kept and loaded when it is made
	public void loadUrl(String url) {
		if (webView != null) {
			webView.loadUrl(url);
		} else {
			pendingUrl = url;
		}
	}

	/**
	 * Goes one page back in the WebView; false when there is no page to go back to.
	 */
	public boolean goBack() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	public String getPageUrl() {
		return webView == null ? null : webView.getUrl();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		webView = new WebView(getActivity());
		// ParseManager is set up before the clients are attached and before the first load below,
		// so JavaScript is on and its page state is reset; this WebView also becomes the only one
		// it answers to.
		ParseManager.getInstance().initWebView(webView);
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());
		webView.setDownloadListener(new PageDownloadListener());

		// A pending loadUrl wins over the argument. Clearing pendingUrl means a view recreated
		// later starts from KEY_URL again, unless loadUrl is called in between.
		String url = pendingUrl;
		if (url == null && getArguments() != null) {
			url = getArguments().getString("KEY_URL");
		}
		pendingUrl = null;
		if (url != null) {
			webView.loadUrl(url);
		}
		return webView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pauses and resumes the WebView with the fragment; both assume the view exists, which
		// holds between onCreateView and onDestroyView.
		webView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		webView.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releasing from ParseManager comes before destroy, so it drops this WebView and its
		// ParseCallback; nulling the field makes later loadUrl calls store the address instead of
		// touching a destroyed view.
		ParseManager.getInstance().uninitWebView(webView);
		webView.destroy();
		webView = null;
	}

	private class PageClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The host hears of the start before ParseManager clears its title and last reported
			// video for the new page.
			if (loadListener != null) {
				loadListener.onPageStarted(url);
			}
			ParseManager.getInstance().onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// ParseManager runs first: it records the final address and title and starts the
			// script that looks for a video tag, whose answer arrives later.
			ParseManager.getInstance().onPageFinished(view, url);
			if (loadListener != null) {
				loadListener.onPageFinished(url);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			ParseManager.getInstance().onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// ParseManager always returns false, so the WebView itself opens every link.
			return ParseManager.getInstance().shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			ParseManager.getInstance().onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class ChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			ParseManager.getInstance().onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			ParseManager.getInstance().onReceivedTitle(view, title);
		}

		// The page stays as it is: full screen play is the host's, in its own player
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Telling the WebView its custom view is already hidden keeps the page inline, and the
			// host then plays full screen on its own.
			callback.onCustomViewHidden();
			if (playListener != null) {
				playListener.onPlayFullScreen();
			}
		}
	}

	private class PageDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition,
				String mimetype, long contentLength) {
			// Both hear of every download: ParseManager reports it only when it looks like a
			// video, while the host gets it regardless.
			ParseManager.getInstance().onDownloadStart(url, userAgent, contentDisposition,
					mimetype, contentLength);
			if (loadListener != null) {
				loadListener.onDownloadStart(url, userAgent, contentDisposition, mimetype);
			}
		}
	}
}
