package com.um.yobo;

import android.app.Application;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;

import com.um.yobo.dlna.control.AvTransportController;
import com.um.yobo.dlna.device.DeviceManager;
import com.um.yobo.dlna.device.DeviceSearchManager;
import com.um.yobo.net.api.SiteTask;
import com.um.yobo.net.downloadmanager.DownloadManager;
import com.um.yobo.net.downloadmanager.DownloadQuery;
import com.um.yobo.util.AppInitializer;
import com.um.yobo.util.FileUtils;

import java.io.File;

import org.cybergarage.upnp.Device;
import org.cybergarage.util.FileLogger;

/**
 * Application object shared by the whole process. The manifest names its subclass MyApplication,
 * so the one object the platform constructs is both; instance is set then, and getInstance
 * returns that object from then on.
 */
public class YoboApp extends Application implements Thread.UncaughtExceptionHandler {

	private AppConfig config;
	private SiteTask siteManager;
	private static YoboApp instance;
	private boolean serviceRunning = false;
	private boolean connected = false;
	private boolean ready = false;
	private DownloadManager downloadManager;
	private DeviceSearchManager searchManager;
	private AvTransportController controller;

	/**
	 * The platform builds the Application before any activity runs, so recording it here lets
	 * getInstance hand out that object.
	 */
	public YoboApp() {
		instance = this;
	}

	public static YoboApp getInstance() {
		if (instance == null) {
			instance = new YoboApp();
		}
		return instance;
	}

	/**
	 * The manager is created once and kept. Each call resumes the visible downloads that match the
	 * status filter.
	 */
	private void initDownloadManager() {
		if (downloadManager == null) {
			downloadManager = new DownloadManager(getContentResolver(), getPackageName());
		}
		downloadManager.setShowAllDownloads(true);
		DownloadQuery mQuery = new DownloadQuery().setOnlyVisible(true);
		mQuery.setStatusFilter(23);
		Cursor mCurosor = downloadManager.query(mQuery);
		downloadManager.resumeFromCursor(mCurosor);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		System.exit(0);
	}

	/**
	 * Makes the device current and writes its root node text to DATA_DIR/device.dat, replacing any
	 * earlier file. getBytes() uses the platform default charset. A null device is ignored.
	 */
	public void saveDevice(Device device) {
		if (device != null) {
			DeviceManager.getInstance().setCurrentDevice(device);
			String content = device.getRootNode().toString();
			String fileName = AppConstants.DATA_DIR + "/" + "device.dat";
			File file = new File(fileName);
			file.delete();
			byte[] bytes = content.getBytes();
			FileUtils.writeFile(fileName, bytes, 0, bytes.length);
		}
	}

	public void setServiceRunning(boolean running) {
		this.serviceRunning = running;
	}

	/**
	 * Created on first call and reused afterwards, as are the site and search managers below.
	 */
	public AppConfig getConfig() {
		if (config == null) {
			config = new AppConfig(this);
		}
		return config;
	}

	public SiteTask getSiteManager() {
		if (siteManager == null) {
			siteManager = new SiteTask(this);
		}
		return siteManager;
	}

	public DownloadManager getDownloadManager() {
		return downloadManager;
	}

	public boolean isConnected() {
		return connected;
	}

	/** Set by the ConnectivityReceiver. */
	void setConnected(boolean connected) {
		this.connected = connected;
	}

	public Device getDevice() {
		return DeviceManager.getInstance().getCurrentDevice();
	}

	/** The AVTransport controller of the remote control, built on first call and kept. */
	public AvTransportController getController() {
		if (controller == null) {
			controller = new AvTransportController();
		}
		return controller;
	}

	public DeviceSearchManager getSearchManager() {
		if (searchManager == null) {
			searchManager = new DeviceSearchManager();
		}
		return searchManager;
	}

	/**
	 * initDownloadManager comes after AppInitializer. The connectivity receiver is registered on
	 * the Application context, so it stays registered for the life of the process. The analytics
	 * are started by the subclass MyApplication, the process's one Application.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		AppInitializer.getInstance().init();
		initDownloadManager();
		FileLogger.init();
		registerReceiver(new ConnectivityReceiver(this),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

}
