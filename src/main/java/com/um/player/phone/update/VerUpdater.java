/*
 * Checks for a newer app or plugin version over HTTP on a background thread, then records the
 * outcome and either reports it or offers the update. The constructor fills the static version
 * strings. hasNewVer sends them and fills the public fields from the reply. onPostExecute stores
 * the flag in the shared preferences, broadcasts a notice, and then calls the VerupdaterResult or
 * shows the dialog. The dialog's download button passes the same fields to the download service
 * through getDownIntent. A callback must be set before execute for the result to reach it.
 */
package com.um.player.phone.update;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;

import com.um.mplayer.R;
import com.um.player.phone.videos.MyApplication;
import com.um.util.AppInfoConstant_ub;

/**
 * Asks the update server whether a newer version of the app (or of a plugin) exists. The reply
 * is one "key=value" a line: result (1 = newer version), ver, rbd, url, size, wary (4 = the
 * update is forced), tip. The automatic check shows the new-version dialog itself, when the
 * auto-update switch is on; the manual one hands the result to its VerupdaterResult.
 */
public class VerUpdater extends AsyncTask<Void, Void, Boolean> {

	public interface VerupdaterResult {
		void resetTip();

		void finishNotify(boolean hasNewVersion);
	}

	public static final String UPDATE_URL = "http://api.example/update.php?a=app";
	public static String strAPPVER = "";
	public static String COMPILE_DATE = "";

	public DownTask mDownTask;
	public int nUpdateWary;
	public String tip;
	public String newRbd;
	public String newVer;
	public int nTotalSize;
	public String downUrl;
	public boolean hasException;

	private final Context context;
	private final boolean bAuto;
	private VerupdaterResult callback;

	public VerUpdater(Context context, boolean bAuto) {
		this.context = context;
		this.bAuto = bAuto;
		// Called for its side effect: it fills strAPPVER, which hasNewVer sends as the app's
		// version.
		GeneratorAppVerInteger(context);
	}

	/** Reads the installed version; returns it as one integer, e.g. "1.2.3" gives 10203. */
	public static int GeneratorAppVerInteger(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			strAPPVER = info.versionName;
			COMPILE_DATE = String.valueOf(info.versionCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		int n = 0;
		for (String part : strAPPVER.split("\\.")) {
			try {
				// Each part takes two decimal digits, so a part of 100 or more overlaps the next
				// one; e.g. "1.10.2" gives (1*100+10)*100+2 = 11002.
				n = n * 100 + Integer.parseInt(part.trim());
			} catch (NumberFormatException e) {
				// A part that is not a number counts as 00; e.g. "2.1-beta" gives 2*100 + 0 = 200.
				n = n * 100;
			}
		}
		return n;
	}

	public void setCallbackInterface(VerupdaterResult callback) {
		this.callback = callback;
	}

	/** Blocks: asks strUrl about appId; true when the server offers a newer version. */
	public boolean hasNewVer(String strUrl, String appId, boolean bAutoCheck) {
		hasException = false;
		boolean result = false;
		try {
			// A plugin is asked about only while it is not installed, so the app holds no version of it.
			String ver = appId.equals(AppInfoConstant_ub.APP_APPID) ? strAPPVER : "0";
			String url = strUrl + "&appid=" + appId + "&appver=" + ver + "&auto=" + (bAutoCheck ? 1 : 0)
					+ "&" + ParamsUtil.getCommonUrlParams(context);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			// Each line is split at its first "=", so a value may itself contain "=". Lines with
			// no key are skipped, and unknown keys are ignored.
			while ((line = reader.readLine()) != null) {
				int n = line.indexOf('=');
				if (n <= 0)
					continue;
				String key = line.substring(0, n).trim();
				String value = line.substring(n + 1).trim();
				if (key.equals("result"))
					result = value.equals("1");
				else if (key.equals("ver"))
					newVer = value;
				else if (key.equals("rbd"))
					newRbd = value;
				else if (key.equals("url"))
					downUrl = value;
				else if (key.equals("size"))
					nTotalSize = Integer.parseInt(value);
				else if (key.equals("wary"))
					nUpdateWary = Integer.parseInt(value);
				else if (key.equals("tip"))
					tip = value;
			}
			reader.close();
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			hasException = true;
			result = false;
		}
		// A newer version counts only when the reply also gave a download url, since the download
		// service needs it.
		return result && downUrl != null;
	}

	public String getDownUrl() {
		return downUrl;
	}

	public int getDownFileSize() {
		return nTotalSize;
	}

	public boolean gethasException() {
		return hasException;
	}

	/** Keeps whether a newer version is known, for the new-version marks of the menu and settings. */
	public void SetPreferenceIsHaveNewVer(boolean bHas) {
		SharedPreferences.Editor editor = context.getSharedPreferences("umplayer", Context.MODE_PRIVATE).edit();
		editor.putInt("isHasNewVer", bHas ? 1 : 0);
		editor.commit();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Runs off the UI thread; the app's own id makes hasNewVer send the installed version.
		return hasNewVer(UPDATE_URL, AppInfoConstant_ub.APP_APPID, bAuto);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Stored on every check, so a check that finds nothing or fails clears the flag that
		// AppConfig.hasNewVersion reads.
		SetPreferenceIsHaveNewVer(result);
		if (result) {
			MyApplication.GetNewVerPrompt().SaveNewVerToPref(newVer);
			context.sendBroadcast(new Intent("action_newvertip_notify"));
		}
		// A set callback takes the result in place of the dialog, so a manual check never shows
		// the dialog here. The automatic dialog also needs the auto-update switch, which counts as
		// on when unset.
		if (callback != null) {
			callback.finishNotify(result);
		} else if (bAuto && result
				&& context.getSharedPreferences("umplayer", Context.MODE_PRIVATE).getInt("autoupdate_switch", 1) == 1) {
			showNewVerDialog();
		}
	}

	private void showNewVerDialog() {
		DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					// Clears the stored flag before the download starts, so the new-version marks
					// go away.
					SetPreferenceIsHaveNewVer(false);
					context.startService(getDownIntent());
				} else if (nUpdateWary == 4) {
					// 强制升级: 不升级则退出软件
					android.os.Process.killProcess(android.os.Process.myPid());
					System.exit(1);
				}
			}
		};
		// Not cancelable, so back cannot dismiss it and one of the two buttons must decide.
		new AlertDialog.Builder(context).setTitle(R.string.new_version)
				.setMessage(tip == null || tip.length() == 0 ? "发现新的版本,是否开始下载更新?" : tip)
				.setPositiveButton(R.string.update_now, onClick).setNegativeButton(R.string.update_later, onClick)
				.setCancelable(false).show();
	}

	/** The download service's intent with this update's details. */
	public Intent getDownIntent() {
		Intent in = new Intent("com.um.DownService.MobileDownService");
		// An explicit package makes the intent acceptable to startService, which rejects implicit
		// service intents on recent Android.
		in.setPackage(context.getPackageName());
		in.putExtra("event", "版本升级");
		in.putExtra("newRbd", newRbd);
		in.putExtra("newVer", newVer);
		in.putExtra("nTotalSize", nTotalSize);
		in.putExtra("nUpdateWary", nUpdateWary);
		in.putExtra("downUrl", downUrl);
		return in;
	}
}
