/*
 * Each request method builds a Request holding an address, an optional form body and a packet to
 * fill. start numbers the Request, records it in the requests table and runs it on AsyncTask's
 * thread pool, returning the number for cancelRequest. In the background it sends a GET, or a POST
 * when there is a body, and parses the JSON answer into the packet. onPostExecute then drops the
 * table entry and calls onResponse or onError with the caller's tag. The table and lastId are
 * touched by the caller and by finishing tasks, always under the table's lock.
 */
package com.um.yobo.net.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.um.player.phone.update.ParamsUtil;
import com.um.yobo.net.httppacket.HotWordsPacket;
import com.um.yobo.net.httppacket.HttpPacket;
import com.um.yobo.net.httppacket.ResponsePacket;
import com.um.yobo.net.request.NetCallback;
import com.um.yobo.net.request.NetResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Requests to the vendor's server. Each runs in the background and answers its NetCallback on
 * the main thread, unless cancelled first. Answers are JSON: {"code": 0 on success, "msg": text,
 * "data": the packet}. Every request carries the common parameters of the main version's
 * requests.
 */
public class SiteTask {

	static final String BASE_URL = "http://api.example/yobo/";

	private final Context context;
	private final SparseArray<Request> requests = new SparseArray<Request>();
	private int lastId = 0;

	public SiteTask(Context context) {
		this.context = context;
	}

	/** Asks for the splash picture newer than splashTime; the data is a ResponsePacket, or none. */
	public int requestSplash(NetCallback callback, int tag, long splashTime) {
		return start(new Request(callback, tag, BASE_URL + "splash.php?time=" + splashTime, null,
				new ResponsePacket()));
	}

	/** Asks for the hot words changed after time (0: all); the data is a HotWordsPacket, or none. */
	public int requestHotWords(NetCallback callback, int tag, long time) {
		return start(new Request(callback, tag, BASE_URL + "hotwords.php?time=" + time, null,
				new HotWordsPacket()));
	}

	/** Sends a site the user added; share says whether others may be offered it. No data. */
	public int submitSite(NetCallback callback, int tag, String url, String name, boolean share) {
		String body;
		try {
			// The form is URL-encoded, so url "a b", name "x" and share true give
			// "url=a+b&name=x&share=1"; the address ends in "?" so the common parameters follow it
			// directly.
			body = "url=" + URLEncoder.encode(url, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8")
					+ "&share=" + (share ? 1 : 0);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not reached.
			throw new RuntimeException(e);
		}
		return start(new Request(callback, tag, BASE_URL + "site.php?", body, null));
	}

	/** The request's callback is not called after this. */
	public void cancelRequest(int taskId, boolean mayInterrupt) {
		synchronized (requests) {
			Request request = requests.get(taskId);
			if (request != null) {
				// The entry is removed under the lock before cancelling; a cancelled AsyncTask
				// runs onCancelled instead of onPostExecute, so no callback follows.
				requests.remove(taskId);
				request.cancel(mayInterrupt);
			}
		}
	}

	private int start(Request request) {
		synchronized (requests) {
			request.id = ++lastId;
			requests.put(request.id, request);
		}
		// AsyncTask expects this call on the main thread; the thread pool lets several requests
		// run at once instead of one after another.
		request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return request.id;
	}

	private class Request extends AsyncTask<Void, Void, NetResponse> {
		int id;
		private final NetCallback callback;
		private final int tag;
		private final String url;
		private final String body;
		private final HttpPacket packet;
		/**
		 * Stays -1 for a network, I/O or JSON failure; it becomes the HTTP status when the server
		 * answers with anything but 200.
		 */
		private int errorCode = -1;
		private String errorMessage;

		Request(NetCallback callback, int tag, String url, String body, HttpPacket packet) {
			this.callback = callback;
			this.tag = tag;
			// The common parameters follow a "?" or an added "&": "splash.php?time=5" becomes
			// "splash.php?time=5&" plus them, while "site.php?" gets them directly.
			this.url = (url.endsWith("?") ? url : url + "&") + ParamsUtil.getCommonUrlParams(context);
			this.body = body;
			this.packet = packet;
		}

		@Override
		protected NetResponse doInBackground(Void... params) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				int status = conn.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					errorCode = status;
					errorMessage = conn.getResponseMessage();
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
					text.write(buffer, 0, n);
				}
				in.close();
				JSONObject answer = new JSONObject(text.toString("UTF-8"));
				JSONObject data = answer.optJSONObject("data");
				// An answer without a data object leaves the packet unfilled and the response's
				// data null; a request built with no packet, as submitSite's, gets null data as
				// well.
				if (data != null && packet != null) {
					packet.parser(data);
				}
				// A missing "code" becomes -1, so isSuccess is false for such an answer.
				return new NetResponse(answer.optInt("code", -1), answer.optString("msg"),
						data == null ? null : packet);
			} catch (Exception e) {
				errorMessage = e.toString();
				return null;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(NetResponse response) {
			synchronized (requests) {
				// A finished id leaves the table, so cancelling it later does nothing; numbers are
				// never reused, since lastId only grows.
				requests.remove(id);
			}
			if (callback == null) {
				return;
			}
			if (response != null) {
				callback.onResponse(response, tag);
			} else {
				callback.onError(errorCode, errorMessage, tag);
			}
		}
	}
}
