/*
 * Runs the home screen: a local-videos tab and, when DeviceUtil reports online support, an online
 * tab and search, plus a popup menu leading to history, favorites, downloads, browsing, import and
 * settings. onCreate builds the views through checkUpgrade, which also starts an UpgradeTask whose
 * onUpgradeChecked callback may show an upgrade dialog. Tabs share one container and are shown or
 * hidden rather than replaced. A download-complete receiver is registered in onCreate and
 * unregistered in onDestroy, which also releases the DeviceManager.
 */
package com.um.yobo.main;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.um.DownService.MobileDownService;
import com.um.mplayer.R;
import com.um.yobo.AppConfig;
import com.um.yobo.AppConstants;
import com.um.yobo.YoboApp;
import com.um.yobo.dlna.device.DeviceManager;
import com.um.yobo.dialog.ConfirmDialog2;
import com.um.yobo.main.fragment.LocalVideoFragment;
import com.um.yobo.main.fragment.OnlineVideoFragment;
import com.um.yobo.upgrade.UpgradeListener;
import com.um.yobo.upgrade.UpgradeTask;
import com.um.yobo.util.DeviceUtil;
import com.um.yobo.util.LogUtil;
import com.um.yobo.util.ToastUtils;

public class MainUIActivity extends FragmentActivity implements View.OnClickListener, UpgradeListener {
	public ImageView bagIcon;
	private LocalVideoFragment localFragment;
	private OnlineVideoFragment onlineFragment;
	private TextView localTabView;
	private TextView onlineTabView;
	public final int localTabIndex = 0;
	public final int onlineTabIndex = 1;
	public static int lastTab = 0;
	public int pendingTab;
	/**
	 * -1 matches no tab, so the first selectTab(0) always runs its transaction.
	 */
	public int currentTab = -1;
	private AppConfig helper;
	private PopupWindow menuWindow;
	private int menuWidth;
	private UpgradeTask upgradeTask;
	private BroadcastReceiver receiver = new DownloadCompleteReceiver(this);

	private void selectTab(int tabIndex) {
		// Reselecting the shown tab does nothing. Otherwise both fragments are hidden, and the
		// chosen one is added with a tag on first use or shown again. The labels are recolored and
		// everything commits in one transaction.
		if (currentTab != tabIndex) {
			currentTab = tabIndex;
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			restoreFragments(fm, transaction);
			if (tabIndex == localTabIndex) {// 本地视频标签
				if (localFragment == null) {
					localFragment = new LocalVideoFragment();
					transaction.add(R.id.fragment_container, localFragment, "local_tag");
				} else {
					transaction.show(localFragment);
				}
				localTabView.setTextColor(getResources().getColor(R.color.yb_white));
				onlineTabView.setTextColor(getResources().getColor(R.color.yb_main_fragment_unselected));

			} else if (tabIndex == onlineTabIndex) {// 在线视频标签
				if (onlineFragment == null) {
					onlineFragment = new OnlineVideoFragment();
					transaction.add(R.id.fragment_container, onlineFragment, "online_tag");
				} else {
					transaction.show(onlineFragment);
				}
				localTabView.setTextColor(getResources().getColor(R.color.yb_main_fragment_unselected));
				onlineTabView.setTextColor(getResources().getColor(R.color.yb_white));
			}
			transaction.commit();

		}
	}

	/**
	 * After recreation the FragmentManager still holds the tagged fragments while these fields
	 * start null; finding them by tag keeps selectTab from adding a second copy.
	 */
	private void restoreFragments(FragmentManager fm, FragmentTransaction transaction) {
		if (localFragment == null && fm.findFragmentByTag("local_tag") != null) {
			localFragment = (LocalVideoFragment) fm.findFragmentByTag("local_tag");
		}
		if (onlineFragment == null && fm.findFragmentByTag("online_tag") != null) {
			onlineFragment = (OnlineVideoFragment) fm.findFragmentByTag("online_tag");
		}

		if (localFragment != null) {
			transaction.hide(localFragment);
		}
		if (onlineFragment != null) {
			transaction.hide(onlineFragment);
		}
	}

	private void checkUpgrade() {
		// Builds the UI first, then starts the UpgradeTask with this activity as listener, so its
		// result arrives in onUpgradeChecked.
		initViews();
		upgradeTask = new UpgradeTask(this);
		upgradeTask.setListener(this);
		upgradeTask.execute();
	}

	private void initViews() {
		localTabView = (TextView) findViewById(R.id.local_tv);
		onlineTabView = (TextView) findViewById(R.id.online_tv);
		localTabView.setOnClickListener(this);
		helper = new AppConfig(this);
		View searchView = findViewById(R.id.search_iv);
		// Without online support the online tab, divider and search icon are hidden and get no
		// listeners, so their onClick cases can't fire.
		if (DeviceUtil.isOnlineSupported()) {
			onlineTabView.setVisibility(View.VISIBLE);
			searchView.setVisibility(View.VISIBLE);
			onlineTabView.setOnClickListener(this);
			searchView.setOnClickListener(this);
		} else {
			onlineTabView.setVisibility(View.GONE);
			findViewById(R.id.line_v).setVisibility(View.GONE);
			searchView.setVisibility(View.GONE);
		}
		findViewById(R.id.menu_iv).setOnClickListener(this);
		bagIcon = (ImageView) findViewById(R.id.tab_bag_iv);
		selectTab(0);
		initMenu();
	}

	private void initMenu() {
		View popView = LayoutInflater.from(this).inflate(R.layout.yb_layout_popupwindow, null);
		popView.findViewById(R.id.video_history_lay).setOnClickListener(this);
		// Favorites and downloads are likewise hidden and left unwired when online features are
		// off; the other menu entries are always wired.
		if (!DeviceUtil.isOnlineSupported()) {
			popView.findViewById(R.id.video_favorite_lay).setVisibility(View.GONE);
			popView.findViewById(R.id.video_download_lay).setVisibility(View.GONE);
		} else {
			popView.findViewById(R.id.video_favorite_lay).setOnClickListener(this);
			popView.findViewById(R.id.video_download_lay).setOnClickListener(this);
		}
		popView.findViewById(R.id.video_browse_lay).setOnClickListener(this);
		popView.findViewById(R.id.video_import_lay).setOnClickListener(this);
		popView.findViewById(R.id.system_setting_lay).setOnClickListener(this);

		menuWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menuWindow.setTouchable(true);
		menuWindow.setFocusable(true);
		menuWindow.setOutsideTouchable(true);
		// Focusable, outside-touchable and given a background drawable, so a tap outside or back
		// closes the popup.
		menuWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		menuWidth = (int) getResources().getDimension(R.dimen.yb_main_menu_width);

	}

	private void updateNewBadge() {
		if (YoboApp.getInstance().getConfig().isMenuNew()) {
			findViewById(R.id.iv_menu_new).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.iv_menu_new).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 reloads the local tab; localFragment exists because initViews ran
		// selectTab(0) during onCreate.
		if (resultCode == 100) {
			localFragment.refresh();
		}
	}

	@Override
	public void onBackPressed() {
		// While the shared overlay flag is set, back hides both online panels' cover views instead
		// of leaving. Each hide is in its own try, so a null fragment or panel doesn't stop the
		// other, and the flag is cleared either way.
		if (AppConstants.overlayVisible) {
			  try{
			  onlineFragment.firstPanel.coverView.setVisibility(View.GONE);
			  }catch (Exception e){}
			  try{
				onlineFragment.secondPanel.coverView.setVisibility(View.GONE);
			  }catch (Exception e){}
			AppConstants.overlayVisible = false;
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.local_tv:
			selectTab(localTabIndex);
			break;
		case R.id.online_tv:
			selectTab(onlineTabIndex);
			break;
		case R.id.menu_iv:
			// The x offset lines the popup's right edge up with the icon's: a 300 px menu over a
			// 60 px icon shifts 240 px left, and 30 px down. Opening it clears the new-menu flag
			// and badge.
			menuWindow.showAsDropDown(view, -(menuWidth - view.getWidth()), 30);
			YoboApp.getInstance().getConfig().setMenuNew(false);
			updateNewBadge();
			break;
		case R.id.search_iv:
			SearchActivity.start(this, "", "", false);
			break;
		case R.id.video_history_lay:
			menuWindow.dismiss();
			HistoryActivity.start(this, true);
			break;
		case R.id.video_favorite_lay:
			menuWindow.dismiss();
			HistoryActivity.start(this, false);
			break;
		case R.id.video_download_lay:
			menuWindow.dismiss();
			MyDownloadActivity.start(this);
			break;
		case R.id.video_browse_lay:
			BrowseActivity.startBrowse(this, false);
			TCAgent.onEvent(this, "文件浏览");
			menuWindow.dismiss();
			break;
		case R.id.video_import_lay:
			menuWindow.dismiss();
			com.um.page.WifiInportActivity.startToWifiInportActivity(this);
			TCAgent.onEvent(this, "视频导入");
			break;
		case R.id.system_setting_lay:
			SettingActivity.start(this);
			menuWindow.dismiss();
			break;
		}// switch
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yb_activity_main_ui);
		checkUpgrade();
		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		registerReceiver(receiver, intentFilter);
		LogUtil.debug("vion", DeviceUtil.getVersionInfo(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check and reset keep the receiver from being unregistered twice.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		DeviceManager.getInstance().release();
	}

	/**
	 * Clears the stored new-version flag and hands MobileDownService the version, size, flag and
	 * URL that upgradeTask reported; upgradeTask is created by checkUpgrade during onCreate.
	 */
	final void startUpgradeDownload() {
		ToastUtils.show(getString(R.string.yb_update_no_exist));
		YoboApp.getInstance().getConfig().setHasNewVersion(false);
		Intent updateIntent = new Intent(this, MobileDownService.class);
		updateIntent.putExtra("event", this.getString(R.string.yb_ver_update));
		updateIntent.putExtra("newRbd", upgradeTask.getNewRbd());
		updateIntent.putExtra("newVer", upgradeTask.getNewVer());
		updateIntent.putExtra("nTotalSize", upgradeTask.getTotalSize());
		updateIntent.putExtra("nUpdateWary", upgradeTask.getUpdateWary());
		updateIntent.putExtra("downUrl", upgradeTask.getDownUrl());
		startService(updateIntent);
	}

	@Override
	public void onUpgradeChecked(int nVnt, String szVer) {
		// nVnt 0 shows nothing. Otherwise the dialog appears when the auto-upgrade setting is 1 or
		// nVnt is 4, and 4 also shows a toast first. An empty version text falls back to a default
		// string, and the cancel listener receives nVnt.
		if (nVnt != 0) {
			boolean autoUpgradeFlag = YoboApp.getInstance().getConfig().getAutoUpgrade() == 1;
			if (autoUpgradeFlag || nVnt == 4) {
				if (TextUtils.isEmpty(szVer)) {
					szVer = getString(R.string.yb_found_new_ver);
				}
				if (nVnt == 4) {
					ToastUtils.show(getString(R.string.yb_enforce_upgrade_tip));
				}
                    ConfirmDialog2 dialog = new ConfirmDialog2(this, szVer, true);
				dialog.setButtonTexts(getString(R.string.yb_update_later), getString(R.string.yb_update_now));
				dialog.setConfirmListener(new UpgradeConfirmListener(this));
				dialog.setCancelListener(new UpgradeCancelListener(this, nVnt));
				dialog.show();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so the badge follows the stored flag after returning from other
		// screens.
		updateNewBadge();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
