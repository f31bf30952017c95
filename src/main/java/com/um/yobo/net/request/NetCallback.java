/*
 * Implemented by callers of SiteTask; at most one of the two methods runs per request, and none
 * after a cancel.
 */
package com.um.yobo.net.request;

/**
 * Answer of one SiteTask request, on the main thread. tag is the value the request was given.
 */
public interface NetCallback {

	void onResponse(NetResponse response, int tag);

	/** code: the HTTP status, or -1 when the server could not be reached or read. */
	void onError(int code, String message, int tag);
}
