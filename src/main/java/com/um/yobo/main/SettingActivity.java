/*
 * Builds the settings screen. Each SettingItemView row reports taps to onItemClick, which either
 * flips a stored AppConfig value together with the row's switch, opens a dialog, or starts another
 * screen. loadSettings reads the stored values into the rows once, at creation. The new-version
 * badge is refreshed on every resume. The scan path and default device chosen on other screens
 * come back through onActivityResult, told apart by result code. An upgrade check runs as an
 * UpgradeTask behind a loading dialog and reports to onUpgradeChecked. onDestroy cancels that task
 * and dismisses the dialog.
 */
package com.um.yobo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.um.mplayer.R;
import com.um.util.NetworkUtil;
import com.um.yobo.AppConfig;
import com.um.yobo.AppConstants;
import com.um.yobo.YoboApp;
import com.um.yobo.dialog.ConfirmDialog2;
import com.um.yobo.dialog.DecodeModelDialog;
import com.um.yobo.dialog.DecodeModelListener;
import com.um.yobo.dialog.LoadingDialog;
import com.um.yobo.upgrade.UpgradeListener;
import com.um.yobo.upgrade.UpgradeTask;
import com.um.yobo.util.DeviceUtil;
import com.um.yobo.util.ToastUtils;
import com.um.yobo.view.SettingItemClickListener;
import com.um.yobo.view.SettingItemView;

import org.cybergarage.upnp.Device;

// 设置界面
public class SettingActivity extends Activity implements OnClickListener,
		DecodeModelListener, UpgradeListener,SettingItemClickListener {

	/**
	 * Created in loadSwitchStates. Every later reader (the decode label, the scan path, the switch
	 * toggles) assumes initViews has already run.
	 */
	private AppConfig settings;
	private Resources appResources;
	/**
	 * Created once in initDecodeDialog and reused on every tap of the decode row. The chosen model
	 * comes back through onDecodeModelSelected, which dismisses the dialog.
	 */
	private DecodeModelDialog decodeDialog;
	/**
	 * Replaced on each upgrade check. The previous instance is dismissed first if it is still
	 * showing, so at most one loading dialog stays visible.
	 */
	private LoadingDialog progressDialog;
	private SettingItemView autoPlayItem;
	private SettingItemView rememberPlayItem;
	private SettingItemView decodeModelItem;
	private SettingItemView scanPathItem;
	private SettingItemView shadowDeviceItem;
	private SettingItemView feedbackItem;
	private SettingItemView aboutItem;
	private SettingItemView declareItem;
	private SettingItemView checkUpdateItem;
	private SettingItemView helpItem;
	private SettingItemView autoUpdateItem;

	/**
	 * Holds the most recent upgrade check. It is cancelled when a new check starts and again in
	 * onDestroy.
	 */
	UpgradeTask upgradeTask;

	/**
	 * Must run after setContentView, because every row is looked up by id and used at once; a
	 * missing id would fail on the first listener call.
	 */
	private void initViews() {
		appResources = getResources();
		findViewById(R.id.left_iv).setOnClickListener(this);

		((TextView) findViewById(R.id.title_tv)).setText(getResources()
				.getString(R.string.yb_system_setting));

		helpItem = (SettingItemView) findViewById(R.id.help);
		declareItem = (SettingItemView) findViewById(R.id.declare);
		if(!DeviceUtil.isChinaVersion()) {
			helpItem.setVisibility(View.GONE);
			declareItem.setVisibility(View.GONE);
		}
		autoPlayItem = (SettingItemView) findViewById(R.id.auto_play);
		rememberPlayItem = (SettingItemView) findViewById(R.id.remember_play);
		decodeModelItem = (SettingItemView) findViewById(R.id.decode_model);
		scanPathItem = (SettingItemView) findViewById(R.id.scan_path);
		shadowDeviceItem = (SettingItemView) findViewById(R.id.shadown_device);
		checkUpdateItem = (SettingItemView) findViewById(R.id.check_update);
		autoUpdateItem = (SettingItemView) findViewById(R.id.auto_update);
		feedbackItem = (SettingItemView) findViewById(R.id.feedback);
		aboutItem = (SettingItemView) findViewById(R.id.about);

		autoPlayItem.setOnItemClickListener(this);
		rememberPlayItem.setOnItemClickListener(this);
		decodeModelItem.setOnItemClickListener(this);
		scanPathItem.setOnItemClickListener(this);
		shadowDeviceItem.setOnItemClickListener(this);
		checkUpdateItem.setOnItemClickListener(this);
		autoUpdateItem.setOnItemClickListener(this);
		feedbackItem.setOnItemClickListener(this);
		aboutItem.setOnItemClickListener(this);
		// These two listeners are registered even when the items are hidden outside the China
		// version.
		declareItem.setOnItemClickListener(this);
		helpItem.setOnItemClickListener(this);

		loadSettings();
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, SettingActivity.class));
	}

	/**
	 * loadSwitchStates must run first because it creates settings, which the other three read.
	 */
	private void loadSettings() {
		loadSwitchStates();
		initDecodeDialog();
		showShadowDevice();
		showScanPath();
	}

	private void updateDecodeModelText(int model) {
		String notFormatTips = appResources
				.getString(R.string.yb_setting_decode_model_tips);
		// Models 0, 1 and 2 are named; any other value leaves the previous tips text.
		String modelName = "";
		// Example: a stored model of 1 fills the tips template with the hard-decode name, while 5
		// matches no case and leaves the layout's text.
		switch (model) {
		case 0:
			modelName = appResources
					.getString(R.string.yb_setting_decode_model_intelligent);
			decodeModelItem.setTips(String.format(notFormatTips,
					modelName));
			break;
		case 1:
			modelName = appResources
					.getString(R.string.yb_setting_decode_model_hard);
			decodeModelItem.setTips(String.format(notFormatTips,
					modelName));
			break;
		case 2:
			modelName = appResources
					.getString(R.string.yb_setting_decode_model_soft);
			decodeModelItem.setTips(String.format(notFormatTips,
					modelName));
		// Case 2 falls through to default, which only breaks.
		default:
			break;
		}

	}

	private void showScanPath() {
		String path = settings.getScanPath();
		// getScanPath must not return null. An empty path keeps the layout's default tips.
		if (path.length() > 0) {
			scanPathItem.setTips(String.format(
					getString(R.string.yb_setting_scan_path_tips), path));
		}
	}

	private void showShadowDevice() {
		Device mDMR = YoboApp
				.getInstance().getDevice();
		// With no device set, the row keeps the tips text from its layout.
		if (mDMR != null) {
			shadowDeviceItem.setTips(mDMR.getFriendlyName());
		}
	}

	/**
	 * Switch state 0 means enabled: auto play and auto upgrade at 1, or remember play true, show
	 * state 0. onItemClick keeps the same mapping.
	 */
	private void loadSwitchStates() {
		settings = new AppConfig(this);
		if (settings.getAutoPlay() == 0) {
			autoPlayItem.setSwitchState(1);
		} else {
			autoPlayItem.setSwitchState(0);
		}
		if (settings.isRememberPlay()) {
			rememberPlayItem.setSwitchState(0);
		} else {
			rememberPlayItem.setSwitchState(1);
		}
		if (settings.getAutoUpgrade() == 0) {
			autoUpdateItem.setSwitchState(1);
		} else {
			autoUpdateItem.setSwitchState(0);
		}
	}

	/**
	 * Only the label is set here; the dialog itself is shown later from the decode_model row.
	 */
	private void initDecodeDialog() {
		decodeDialog = new DecodeModelDialog(this);
		decodeDialog.setDecodeModelListener(this);
		updateDecodeModelText(settings.getDecodeModel());
	}

	/**
	 * Runs in onResume so the badge reflects a flag changed while another screen was on top.
	 */
	private void updateUpgradeBadge() {
		 // The badge is a right-hand compound drawable on the row title, and passing four nulls
		 // removes it.
		 if (YoboApp.getInstance()
	              .getConfig().hasNewVersion()) {
	            autoUpdateItem
                .getTitleView()
                .setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        getResources().getDrawable(R.drawable.yb_icon_new_version),
                        null);
	        } else {
	        	autoUpdateItem.getTitleView()
                .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	        }
	}

	/**
	 * Any earlier loading dialog is dismissed and any running task cancelled first, so only the
	 * newest task reports to onUpgradeChecked.
	 */
	private void checkUpgrade() {
		if (!NetworkUtil.isNetworkConnected(this)) {
			ToastUtils.show(
					getString(R.string.yb_check_upgrade_exception));
			return;
		}
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}
		progressDialog = new LoadingDialog(this);
		progressDialog.show();
		if (upgradeTask != null && !upgradeTask.isCancelled()) {
			upgradeTask.cancel(true);
		}
		upgradeTask = new UpgradeTask(this);
		upgradeTask.setListener(this);
		upgradeTask.execute();
	}

	@Override
	public void onDecodeModelSelected(int model) {
		updateDecodeModelText(model);
		settings.setDecodeModel(model);
		decodeDialog.dismiss();
	}

	@Override
	public void onUpgradeChecked(int result, String info) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}

		}
		// 0 means no newer version. Any other result shows the update dialog, and 4 also shows the
		// forced-upgrade toast first. An empty info falls back to the generic new-version text.
		if (result != 0) {
			if (TextUtils.isEmpty(info))
				info = getString(R.string.yb_found_new_ver);
			// 4 表示强制升级
			if(result == 4) {
				ToastUtils.show(getString(R.string.yb_enforce_upgrade_tip));
			}
			// The dialog text is the check's info string, or the fallback set just above when info
			// was empty.
			ConfirmDialog2 dialog = new ConfirmDialog2(this, info, true);
			dialog.setButtonTexts(getString(R.string.yb_update_later),
					getString(R.string.yb_update_now));
			dialog.setCancelListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			dialog.setConfirmListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Failures starting the market intent, e.g. no store app installed, are
					// ignored.
					try {
						// The same store link for this package is used by the feedback row outside
						// the China version.
						Intent in = new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + getPackageName()));
						in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(in);
					} catch (Exception e) {
					}
				}
			});
			dialog.show();

		} else {
			ToastUtils.showLong(
					getString(R.string.yb_no_upgrade));

		}
	}

	@Override
	public void onItemClick(SettingItemView view,int id) {
		switch (id) {
		case R.id.auto_play: {
			// Stored 0 becomes 1 and the switch shows 0, the enabled state, keeping the mapping
			// used in loadSwitchStates.
			if (settings.getAutoPlay() == 0) {
				settings.setAutoPlay(1);
				view.setSwitchState(0);
			} else {
				settings.setAutoPlay(0);
				view.setSwitchState(1);
			}
		}
			break;
		case R.id.remember_play: {
			// The stored flag is inverted, and the switch gets 0 when it becomes true and 1 when
			// it becomes false.
			if (settings.isRememberPlay()) {
				settings.setRememberPlay(false);
				view.setSwitchState(1);
			} else {
				settings.setRememberPlay(true);
				view.setSwitchState(0);
			}
		}
			break;
		case R.id.decode_model:
			decodeDialog.show();
			break;
		case R.id.scan_path:
			// getScanPath is expected to return non-null here too. An empty path starts browsing
			// at LOCAL_FILE_ROOT.
			String path = settings.getScanPath();
			BrowseActivity.startForSelect(
					this,
					path.length() == 0 ? AppConstants.LOCAL_FILE_ROOT : path,
					true);

			break;
		case R.id.shadown_device:
			// The chosen device name is applied in onActivityResult under result code 1.
			SetDefaultDLNAActivity.start(this,1);
			break;
		case R.id.help:
			ToastUtils.showHelp(this);
			break;
		case R.id.check_update:
			checkUpgrade();
			// The new-version flag and badge are cleared when the check starts, whatever its
			// result.
			YoboApp.getInstance().getConfig().setHasNewVersion(false);
			updateUpgradeBadge();
			break;
		case R.id.auto_update:
			// Same inverse mapping as auto_play: a stored 1 shows switch 0.
			if (settings.getAutoUpgrade() == 0) {
				settings.setAutoUpgrade(1);
				view.setSwitchState(0);
			} else {
				settings.setAutoUpgrade(0);
				view.setSwitchState(1);
			}
			break;
		case R.id.feedback:
		{
			// The toast appears in both branches, before the page or the store opens.
			ToastUtils.show(getString(R.string.yb_setting_tieba_feed));
			// The China version opens the forum page in WebViewActivity. Other builds open this
			// package's store page, and any failure to start that is ignored.
			if(DeviceUtil.isChinaVersion()) {
				WebViewActivity.start(this,getString(R.string.yb_setting_tieba),"http://tieba.baidu.com/f?kw="+getString(R.string.yb_setting_tieba),true,false);
			} else {
			try {
				Uri uri = Uri.parse("market://details?id=" +getPackageName());
				Intent i = new Intent(Intent.ACTION_VIEW, uri);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				
			} catch (Exception e) {
			}
			}
		}
			break;
		case R.id.about:
			startActivity(new Intent(this, com.um.page.Aboutpage.class));
			break;
		case R.id.declare:
			DeclareActivity.start(this);
			break;

		default:
			break;
		}

	}

	/**
	 * requestCode is not checked; resultCode picks the source. 0 is a path from BrowseActivity,
	 * and 1 is a device name from SetDefaultDLNAActivity. 0 also equals RESULT_CANCELED, but a
	 * plain back press sends no data and returns at the null check.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null)
			return;
		// Only case 0 uses path; case 1 reads its own extra.
		String path = "";
		switch (resultCode) {
		case 0: {
			path = data.getStringExtra("path");
			// The path is written through a new AppConfig, not the settings field, and the row
			// tips are set here directly because showScanPath runs only at creation.
			new AppConfig(this).setScanPath(path);
			scanPathItem.setTips(String.format(
					getString(R.string.yb_setting_scan_path_tips), path));
			TCAgent.onEvent(SettingActivity.this, "设置视频扫描路径");
		}
			break;
		case 1: {
			String defaultDlnaName = data.getStringExtra("name");
			shadowDeviceItem.setTips(defaultDlnaName);
		}

		// Case 1 falls through to default, which only breaks.
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_iv: {
			// The title bar's back arrow behaves the same as the system back key.
			onBackPressed();
		}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews, which looks up every row by id.
		setContentView(R.layout.yb_activity_setting);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUpgradeBadge();
	}

	@Override
	protected void onDestroy() {
		// The task and the loading dialog are released before super.onDestroy, so a pending check
		// does not report to this closed screen and no dialog outlives its window.
		if (upgradeTask != null) {
			upgradeTask.cancel(true);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
