/*
 * Defines the contract for a video parser that runs inside a WebView. A caller sets a cache path
 * and a ParseCallback, attaches the parser with initWebView, and releases it with uninitWebView.
 * Between those two calls the WebView's page, resource, error, download, progress and title events
 * are forwarded to the parser. Parse results go back through the callback with the task id.
 */
package com.um.yobo.parse.interfaces;

import android.graphics.Bitmap;
import android.webkit.WebView;

public interface IVideoParser {

	/**
	 * 设置缓存目录
	 * 
	 * @param path
	 */
	public void setCachePath(String path);

	/**
	 * 设置聚合解析回调
	 * 
	 * @param callback
	 */
	public void setParseCallback(ParseCallback callback);

	/**
	 * 初始化webView个设置
	 * 
	 * @param webView
	 */
	public void initWebView(WebView webView);

	/**
	 * 释放解析器
	 * 
	 * @param webview
	 */
	public void uninitWebView(WebView webview);

	// 以下是和webView有关的接口。重载后可以自定义解析器做自己的定制
	public void onPageStarted(WebView view, String url, Bitmap favicon);

	public void onPageFinished(WebView view, String url);

	public void onLoadResource(WebView view, String url);

	public boolean shouldOverrideUrlLoading(WebView view, String url);

	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl);

	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength);

	public void onProgressChanged(WebView view, int newProgress);

	public void onReceivedTitle(WebView view, String title);

	// 获取版本号
	public String getVersion();
}
