/*
 * Screen that runs a background server thread for receiving video files over Wi-Fi, shows the
 * device's Wi-Fi address and port, and reports upload progress. init binds the views and registers
 * a receiver for Wi-Fi state and network changes, and refreshUi rebuilds the screen from the
 * shared fields state, fileName, fileDetail, fileSize and progressValue plus the current Wi-Fi
 * connection. startServer checks the SD card and Wi-Fi address, then starts an AutoHideTimer task
 * on a thread, creating a new one only when none exists or the old one has terminated; stopServer
 * and resetState tear it down. sendResponse and sendAssetResponse each write one complete HTTP 200
 * reply with a GBK-encoded header and then close the socket, and importFile records a received
 * file in VideoInfoStore and the video database.
 */
package com.um.yobo.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.um.mplayer.R;
import com.um.yobo.AppConstants;
import com.um.yobo.YoboApp;
import com.um.yobo.db.VideoDbUtils;
import com.um.yobo.player.data.VideoInfo;
import com.um.yobo.player.data.VideoInfoStore;
import com.um.yobo.util.StorageUtil;
import com.um.yobo.util.WakeLocks;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;

public class WifiInportActivity extends Activity {

	Handler messageHandler = new WifiMessageHandler(this);
	Thread serverThread;
	AutoHideTimer serverTask;
	VideoRenderer wifiReceiver;
	String address;
	String serverUrl;
	String baseDir = AppConstants.BASE_DIR;
	AssetManager assets = null;
	boolean wakeLockHeld = false;
	boolean isBusy = false;

	/**
	 * State codes kept in state; 0 is used as the idle value by resetState and by startServer's
	 * failure paths, and updateStatusImage and refreshUi branch on these numbers.
	 */
	final int stateStarting = 1;
	final int stateRunning = 2;
	final int stateNoNetwork = 3;
	final int stateStopped = 4;
	final int stateError = 5;

	final int sizeLimit = 256 + 2;
	final int timeoutSeconds = 90;

	String ipKey = "ipKey";
	int serverPort = 7090;
	TextView titleView;
	Button toggleButton;
	ProgressBar progressBar;
	ImageView statusImage;
	TextView ipAddrTip;
	TextView tipText;
	TextView warningText;

	final String debugSocket = "debugsock";
	double progressValue = 0;
	int state = 0;
	String fileName = "";
	String fileDetail = "";
	double fileSize = 0;
	Handler timerHandler = new WifiTimerHandler(this);
	Integer retryCount = 0;
	final int flag = 1;
	Toast toast = null;
	Context context;
	/**
	 * Format template for a JavaScript snippet whose arguments, in order, are an int for
	 * nAvailSize, the upload URL, a base URL prefix twice (for the flash and button image paths),
	 * and the debug value.
	 */
	String pageTemplate = "\r\nnAvailSize = %d;\r\n" + "var swfuOption = {\r\n"
			+ "upload_url : \"%s\",\r\n"
			+ "flash_url : \"%s/flash/swfupload.swf\",\r\n"
			+ "button_image_url: \"%s/swfu_bgimg.jpg\",\r\n"
			+ "debug: %s,\r\n";

	/**
	 * Picks the largest binary unit the size reaches and divides by it, e.g. 500 gives "500 B",
	 * 1536 gives "1.50 K" and 3221225472 gives "3.00 G"; the decimal separator follows the default
	 * locale.
	 */
	public static String formatSize(double aSize) {
		float KILOBYTE = 1024;
		float MEGABYTE = KILOBYTE * KILOBYTE;
		float GIGABYTE = MEGABYTE * KILOBYTE;
		if (aSize < KILOBYTE) {
			return String.format("%d B", (int) aSize);
		} else if (aSize < MEGABYTE) {
			return String.format("%.2f K", aSize / KILOBYTE);
		} else if (aSize < GIGABYTE) {
			return String.format("%.2f M", aSize / MEGABYTE);
		} else {
			return String.format("%.2f G", aSize / GIGABYTE);
		}
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, WifiInportActivity.class);
		context.startActivity(intent);
	}

	public static ArrayList sVideoList = null;

	/**
	 * A null file yields false; otherwise the file is saved to both VideoInfoStore entry points
	 * and inserted through the content resolver, and true is returned once those calls finish
	 * without throwing.
	 */
	private boolean importFile(ContentResolver cr, File fileSource) {
		if (fileSource != null) {
			VideoInfo video = new VideoInfo(fileSource);
			VideoInfoStore.save(YoboApp.getInstance()
					.getApplicationContext(), video);
			VideoInfoStore.getInstance().save(video, true);
			VideoDbUtils.insertVideo(cr, video);
			return true;
		} else {
			return false;
		}
	}

	// WifiInfo keeps the IPv4 address with the first octet in the lowest byte
	final String ipToString(int ipAddress) {
		// Masking each shifted value with 0xff also drops the sign bits of >>, e.g. 0x0100A8C0
		// gives 192.168.0.1.
		int ip = ipAddress;
		return new StringBuilder().append(ip & 0xff).append(".")
				.append(ip >> 8 & 0xff).append(".").append(ip >> 16 & 0xff)
				.append(".").append(ip >> 24 & 0xff).toString();
	}

	/**
	 * wakeLockHeld keeps acquire and release paired, so repeated calls release at most once per
	 * acquire.
	 */
	final void releaseLock() {
		if (this.wakeLockHeld) {
			WakeLocks.release();
			this.wakeLockHeld = false;
		}
	}

	/**
	 * 申请wakelock
	 */
	final void acquireLock() {
		if (!this.wakeLockHeld) {
			this.wakeLockHeld = true;
			WakeLocks.acquire(context, getClass().getName());
		}
	}

	/**
	 * Ends with refreshUi, which reads context and titleView, so init must set both before calling
	 * this.
	 */
	void bindViews() {
		toggleButton = (Button) findViewById(R.id.startwify_wifymanger);
		toggleButton.setOnClickListener(clickListener);
		ipAddrTip = ((TextView) findViewById(R.id.ipaddrtip_wifymangertips));
		statusImage = ((ImageView) findViewById(R.id.wifystatusbg_wifymanger));
		tipText = ((TextView) findViewById(R.id.wifyti_wifymanger));
		warningText = ((TextView) findViewById(R.id.wifi_warning_tv));
		progressBar = ((ProgressBar) findViewById(R.id.progressBar1));
		refreshUi();
	}

	View.OnClickListener clickListener = new ToggleClickListener(this);

	void setState(int _state) {
		state = _state;
	}

	/**
	 * Order matters: context is stored first because registerWifiReceiver, the Toast and refreshUi
	 * all use it.
	 */
	public void init(Context context) {
		this.context = context;
		View titleview = findViewById(R.id.title_wifymanager);
		titleView = (TextView) titleview.findViewById(R.id.title_tv);
		titleView.setText(getString(R.string.yb_wifi_video_import));
		titleview.findViewById(R.id.left_iv).setOnClickListener(
				new BatteryReceiver(this));
		assets = context.getAssets();
		registerWifiReceiver();
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		bindViews();
	}

	/**
	 * States 0 and 1 share one image; 4, 5 and any other value leave the current background
	 * unchanged.
	 */
	void updateStatusImage(int state) {
		if (state == 0 || state == 1) {
			statusImage
					.setBackgroundResource(R.drawable.yb_img_videoai_1);
		} else if (state == 2) {

			statusImage
					.setBackgroundResource(R.drawable.yb_img_videoai_2);
		} else if (state == 3) {
			statusImage
					.setBackgroundResource(R.drawable.yb_img_videoai_0);
		}
	}

	/**
	 * A single Toast is reused, so a new message replaces the one on screen instead of queueing;
	 * callers pass 0, which equals Toast.LENGTH_SHORT.
	 */
	void showToast(String text, int duration) {
		toast.setText(text);
		toast.setDuration(duration);
		toast.show();
	}

	/**
	 * Reads the whole asset into memory first so Content-Length is known before any byte is sent;
	 * returns false after an IOException, with the socket left to the caller.
	 */
	boolean sendAssetResponse(String filePath, Socket sock) {
		InputStream inStream = null;
		ByteArrayOutputStream byteStream = null;
		try {
			inStream = assets.open(filePath);
			if (inStream != null) {
				byteStream = new ByteArrayOutputStream();
				byte[] data = new byte[1024];
				int length = -1;
				// read returns -1 at end of stream, which ends the loop.
				while ((length = inStream.read(data)) > 0) {
					byteStream.write(data, 0, length);
				}
				// Connection: close matches closing the socket right after this single response.
				String head = String
						.format("HTTP/1.1 200 OK \r\nContent-Type:text/html;charset=gbk\r\nCache-Control:no-cache\r\nConnection: close\r\nContent-Length:%d \r\n\r\n",
								byteStream.size());
				OutputStream outStream = sock.getOutputStream();
				BufferedOutputStream bufStream = new BufferedOutputStream(
						outStream);
				bufStream.write(head.getBytes("GBK"));
				bufStream.write(byteStream.toByteArray());
				bufStream.flush();
				bufStream.close();
				outStream.close();
				sock.close();
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	void startServer() {
		if (!StorageUtil.isSdCardReady()) {
			showToast(getString(R.string.yb_wifi_no_sdcard), 0);
			return;
		}
		fileName = "";
		fileDetail = "";
		fileSize = 0;
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// An address of 0 means no Wi-Fi connection; this sets stateNoNetwork and returns without
		// refreshing the screen.
		if (wifiInfo.getIpAddress() == 0) {
			setState(stateNoNetwork);
			return;
		}
		setState(stateStarting);
		java.lang.Thread.State threadState;
		// A new task and thread are made only when none exists or the previous thread has
		// terminated; a live thread is kept as is.
		if (serverThread == null) {
			serverTask = new AutoHideTimer(this);
			serverThread = new Thread(serverTask);
		} else {
			threadState = serverThread.getState();
			if (!serverThread.isAlive()
					&& java.lang.Thread.State.TERMINATED == threadState) {
				serverTask = new AutoHideTimer(this);
				serverThread = new Thread(serverTask);
			}
		}
		threadState = serverThread.getState();
		// Only a NEW thread may be started, so pressing start while a server thread is already
		// running sets state 0 and shows the start error instead of launching a second one.
		if (java.lang.Thread.State.NEW != threadState) {
			setState(0);
			showToast(getString(R.string.yb_wifi_start_error), 0);
			return;
		}
		try {
			if (serverThread != null && !serverThread.isAlive()) {
				serverThread.start();
				// Reports the start as a TCAgent event only after start() returns.
				TCAgent.onEvent(WifiInportActivity.this, "开启WIFI服务");
			}
		} catch (Exception e) {
			e.printStackTrace();
			setState(0);
			showToast(getString(R.string.yb_wifi_start_error), 0);
		}

	}

	boolean sendResponse(String content, Socket sock) {
		try {
			// Content-Length uses the GBK byte count, not the character count: "ok" is 2 bytes,
			// while each Chinese character takes 2 bytes in GBK.
			byte[] senddata = content.getBytes("GBK");
			String head = String
					.format("HTTP/1.1 200 OK \r\nContent-Type:text/html;charset=gbk\r\nCache-Control:no-cache\r\nConnection: close\r\nContent-Length:%d \r\n\r\n",
							senddata.length);
			OutputStream outStream = sock.getOutputStream();
			BufferedOutputStream bufStream = new BufferedOutputStream(outStream);
			bufStream.write(head.getBytes("GBK"));
			bufStream.write(senddata);
			bufStream.flush();
			bufStream.close();
			outStream.close();
			sock.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Stops the server before clearing the file fields and setting state 0, so the following
	 * refreshUi draws the idle screen.
	 */
	void resetState() {
		stopServer();
		fileName = "";
		fileDetail = "";
		fileSize = 0;
		setState(0);
		refreshUi();
		releaseLock();
	}

	void refreshUi() {
		int ipAddr = 0;
		updateStatusImage(state);
		// fileSize is in bytes, so the bar's maximum and progressValue share that unit.
		progressBar.setMax((int) fileSize);
		String text;
		WifiManager wifiManager = (WifiManager) this.context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = null;
		if (wifiManager != null) {
			try {
				wifiInfo = wifiManager.getConnectionInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (wifiInfo != null) {
				ipAddr = wifiInfo.getIpAddress();
			}
		}
		if (ipAddr != 0) {
			String stateName = wifiInfo.getSSID();

			if (stateRunning == state) {
				titleView.setText(getString(R.string.yb_wifi_connect)
						+ stateName);
				toggleButton.setBackgroundResource(R.drawable.yb_btn_wifi_inport_close);
				toggleButton.setText(R.string.yb_wifi_stop_manager);
				String ipStr = this.ipToString(ipAddr);
				// A non-empty fileName means an upload is in progress, so the title shows the file
				// and the progress bar.
				if (fileName != "") {
					String szStr = String.format("%.2f", fileSize / 1048576);
					szStr = "<font color='#49A3E2'>"
							+ getString(R.string.yb_wifi_file_size) + "["
							+ szStr + "MB]</font>";
					// Removes the last extension and writes it back into fileName, e.g. clip.mp4
					// becomes clip.
					int index = fileName.lastIndexOf(".");
					if (-1 != index) {
						fileName = fileName.substring(0, index);
					}
					String fdStr = "[" + fileDetail + "]";
					// Concatenating the Spanned from Html.fromHtml with a String keeps only its
					// plain text.
					text = fileName + Html.fromHtml(fdStr);
					titleView.setText(text);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress((int) this.progressValue);
				} else {
					text = this.context.getResources().getString(
							R.string.yb_wifi_input_ip_tips);
					String tipString = text + "\r\n http://" + ipStr + ":"
							+ serverPort;
					this.serverUrl = "http://" + ipStr + ":" + serverPort;
					ipAddrTip.setText(tipString); // set the @TextView
													// ipAddrTip
					ipAddrTip.setVisibility(View.VISIBLE);
					titleView.setText(getString(R.string.yb_wifi_connect)
							+ stateName);
					progressBar.setVisibility(View.GONE);
				}
			} else if (state == 0) {
				titleView.setText(getString(R.string.yb_wifi_search)
						+ stateName);
				ipAddrTip.setVisibility(View.GONE);
				toggleButton.setBackgroundResource(R.drawable.yb_btn_wifi_inport_open);
				toggleButton.setText(R.string.yb_wifi_start_manager);
				tipText.setText(R.string.yb_witi_import_tips);
				warningText.setVisibility(View.GONE);
			}
		} else {
			// Without a Wi-Fi address any current state, including running, is replaced by
			// stateNoNetwork.
			setState(stateNoNetwork);
			if (stateNoNetwork == state) {
				ipAddrTip.setVisibility(View.GONE);
				titleView.setText(R.string.yb_wifi_no_net);
				toggleButton.setBackgroundResource(R.drawable.yb_btn_wifi_inport_open);
				toggleButton.setText(R.string.yb_wifi_set);
				tipText.setText(R.string.yb_wifi_not_open_tips);
				warningText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Run from onDestroy: the receiver is removed first so no Wi-Fi broadcast arrives while the
	 * server is torn down.
	 */
	public void cleanup() {
		unregisterWifiReceiver();
		stopServer();
		releaseLock();
	}

	/**
	 * Removes pending message 0 from timerHandler, asks the task to stop, then ends the thread;
	 * both references are nulled so the next startServer builds fresh ones, and any exception is
	 * only logged.
	 */
	void stopServer() {
		try {

			if (timerHandler != null) {
				timerHandler.removeMessages(0);
			}
			if (serverTask != null) {
				serverTask.stopServing();
			}
			serverTask = null;
			if (serverThread != null && serverThread.isAlive()) {
				serverThread.stop();
			}

			serverThread = null;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	void registerWifiReceiver() {
		// The null check keeps repeated calls from registering again; unregisterWifiReceiver
		// resets the field so registration can happen again later.
		if (wifiReceiver == null) {
			wifiReceiver = new VideoRenderer(this);
			IntentFilter filter = new IntentFilter(
					WifiManager.WIFI_STATE_CHANGED_ACTION);
			context.registerReceiver(wifiReceiver, filter);
			filter = new IntentFilter(
					WifiManager.NETWORK_STATE_CHANGED_ACTION);
			context.registerReceiver(wifiReceiver, filter);
		}
	}

	void unregisterWifiReceiver() {
		if (wifiReceiver != null) {
			context.unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, which looks up its views.
		setContentView(R.layout.yb_activity_wifi_inport);
		init(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super.onDestroy so the receiver, server thread and wake lock are released
		// when the screen closes.
		cleanup();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// TCAgent pause and resume calls are paired with the activity's own lifecycle.
		TCAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume(this);
	}

}
