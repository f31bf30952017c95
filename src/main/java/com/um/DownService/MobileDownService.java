/*
 * Runs app downloads and a single new-version download inside a service, each as a background task
 * that reports back through the shared mHandler. App downloads are ProductDownApp tasks kept in
 * mNotifiArray and found by the integer ID that also names their notification. The version
 * download is the one DownTask held in mDownVerTask. Start intents either begin the version
 * download or, after a notification tap, ask the user whether to cancel. After each reported
 * result or cancel, DestorySelf stops the service once the list is empty and mDownVerTask is null.
 */
package com.um.DownService;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.um.player.phone.update.DownTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class MobileDownService extends Service {

	/**
	 * Kept so that a second notification tap dismisses the earlier cancel dialog before a new one
	 * is built.
	 */
	private AlertDialog mDialog = null;
	DownTask    mDownVerTask;
	int downApkType = 0;
	/**
	 * Running app downloads; an entry is removed when it finishes, fails or is stopped, and an
	 * empty list is one condition for DestorySelf.
	 */
	ArrayList<ProductDownApp> mNotifiArray = new ArrayList<ProductDownApp>();
	
	/**
	 * Event codes travel in Message.arg1; for the app-download events the task ID travels in arg2.
	 */
	public static final int Event_DownFinshed = 0x8001;
	public static final int Event_DownError = 0x8002;
	public static final int Event_DownCancel = 0x8003;
	public static final int Event_DownNewVerFinish = 0x8004;
	public static final int Event_DownNewVerError = 0x8005;

	/**
	 * Cancels the task and drops it from the list; an unknown ID is ignored, so a second call for
	 * the same task does nothing.
	 */
	public void StopDownApp(int TaskID) {
		ProductDownApp mDown = getDownAppTask(TaskID);
		if (mDown != null) {
			mDown.StopDown();
			mNotifiArray.remove(mDown);
		}
	}

	public void StartDownApp(String Url, String AppName, Drawable drawable,
			int AppID) {
		// A request whose ID is already downloading is silently ignored, so one ID never has two
		// tasks or notifications.
		if (getDownAppTask(AppID) == null) {
			ProductDownApp mProductDown = new ProductDownApp(
					getApplicationContext(), mHandler, AppName, drawable, AppID);
			mNotifiArray.add(mProductDown);
			// Only the URL and name are passed, so the task takes the total size from the
			// Content-Length header.
			mProductDown.execute(Url, AppName);
		}
	}

	public void StartDownNewVer(String Url, String AppName, String newRbd,
			String newVer, int nTotalSize, int nUpdateWary) {
		// At most one version download runs; StopDownNewVer clears mDownVerTask when that task
		// reports finish or error.
		if (mDownVerTask == null) {
			mDownVerTask = new DownTask(this, newRbd, newVer, nTotalSize,
					nUpdateWary, mHandler);
			mDownVerTask.execute(Url);
		} else {
			Toast.makeText(this, "新版本正在下载", Toast.LENGTH_SHORT).show();
		}
	}

	public void StopDownNewVer() {
		if (mDownVerTask != null) {
			mDownVerTask.CancelDown(this);
			// Clearing the field is what lets isCanDestory return true and lets a later request
			// start a new version download.
			mDownVerTask = null;
		}
	}

	
	public void StartDownApp(String Url, String AppName, Drawable drawable,
			int AppID, int TotalSize) {
		if (getDownAppTask(AppID) == null) {
			ProductDownApp mProductDown = new ProductDownApp(
					getApplicationContext(), mHandler, AppName, drawable, AppID);
			mNotifiArray.add(mProductDown);
			// The third parameter gives the size up front, so ProductDownApp does not read it from
			// the Content-Length header.
			mProductDown.execute(Url, AppName, String.valueOf(TotalSize));
		}
	}

	public MobileDownService() {
		super();
	}

	public void StartDownNewVersion() {
	}

	public boolean isCanDestory() {
		boolean bFinish = false;
		// && binds tighter than ||, so this reads: some app download is listed, or a version
		// download exists.
		if (mNotifiArray != null && mNotifiArray.size() > 0
				|| mDownVerTask != null) {
			bFinish = false;
		} else {
			bFinish = true;
		}
		return bFinish;
	}

	public void DestorySelf() {

		if (isCanDestory()) {
			this.stopSelf();
			// Cleared together with stopSelf so the static reference no longer points at a
			// stopping service.
			instance = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {

		super.onCreate();
		instance = this;
	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
		// Intents without an "event" extra, or with an empty one, do nothing.
		String event = intent.getStringExtra("event");
		if (event == null || event.length() <= 0) {
			return;
		}

		if (intent.getStringExtra("event").compareTo("版本升级") == 0) {
			StartDownNewVer(intent.getStringExtra("downUrl"), "手机影院",
					intent.getStringExtra("newRbd"),
					intent.getStringExtra("newVer"),
					intent.getIntExtra("nTotalSize", 0),
					intent.getIntExtra("nUpdateWary", 0));
		} else if (event.compareTo("NOtify_Content") == 0) {
			// Replaces any cancel dialog still on screen so only one is shown at a time.
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			// Missing extra gives -1; the lookup then returns null and the title stays empty
			// unless the ID is 0x2001.
			final int notifyID = intent.getIntExtra("Notify_ID", -1);
			final ProductDownApp mApp = getDownAppTask(notifyID);
			String titile = "";
			if (mApp != null)
				titile = mApp.getAppName();
			// 0x2001 is the notification id of the new-version download
			if (notifyID == 0x2001)
				titile = "手机影院";
			// Built from the application context; the system-alert window type set below is what
			// lets this dialog appear without an activity.
			mDialog = new AlertDialog.Builder(getApplicationContext())
					.setTitle(titile)
					.setMessage("是否取消下载?")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The version download has no list entry, so it is stopped by ID
							// alone, and DestorySelf is not called on this path.
							if (notifyID == 0x2001) {
								StopDownNewVer();
							} else if (mApp != null) {
								StopDownApp(mApp.getTaskID());
								DestorySelf();
							}
						}
					})
					.setNegativeButton("否", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			mDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			mDialog.show();
			// Runs right after show, so the service stops at once if no download is running.
			DestorySelf();
		}
	}

	/**
	 * Receives results from both task types; after every message, whatever its code, DestorySelf
	 * checks whether the service can stop.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case Event_DownFinshed: {
				int TaskID = msg.arg2;
				// Message.getData creates an empty Bundle when none is set, so this block runs for
				// every finished message; a null address is skipped inside InstallNewApk.
				if (msg.getData() != null) {
					InstallNewApk(msg.getData().getString("ApkInstallAddress"));
					TCAgent.onEvent(getApplicationContext(),
							"更新下载完毕");
				}
				// Removes the finished entry so isCanDestory can become true.
				StopDownApp(TaskID);
			}
				break;
			case Event_DownError: {
				int TaskID = msg.arg2;
				StopDownApp(TaskID);
			}
				break;
			case Event_DownCancel:

				break;
			// Both outcomes only clear mDownVerTask; nothing is installed here for the version
			// download.
			case Event_DownNewVerFinish:
			case Event_DownNewVerError:
				StopDownNewVer();
				break;
			default:
				break;
			}
			DestorySelf();
		}
	};

	Binder mBinder = new Binder() {
		// Returns the running service to a bound caller.
		public MobileDownService GetService() {
			return MobileDownService.this;
		}
	};

	/**
	 * Linear search by task ID; returns the first match, or null when nothing matches or the list
	 * is empty.
	 */
	private ProductDownApp getDownAppTask(int TaskID) {
		ProductDownApp mdown = null, mApp = null;
		if (mNotifiArray != null) {
			for (Iterator<ProductDownApp> iterator = mNotifiArray.iterator(); iterator
					.hasNext();) {
				mdown = (ProductDownApp) iterator.next();
				if (mdown.getTaskID() == TaskID) {
					mApp = mdown;
					break;
				}
			}
		}
		return mApp;
	}

	private void InstallNewApk(String ApkDownDir) {
		if (ApkDownDir != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			File file = new File(ApkDownDir);
			// A missing file is silently skipped; otherwise the package installer is opened on the
			// file URI in a new task, which starting an activity from a service requires.
			if (file.exists()) {
				intent.setDataAndType(Uri.fromFile(file),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
		}
	}

	/**
	 * Set in onCreate and cleared in DestorySelf; lets other code reach the service without
	 * binding.
	 */
	public static MobileDownService instance;
}
