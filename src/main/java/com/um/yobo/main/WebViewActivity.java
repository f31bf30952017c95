/*
 * Hosts a TiebaFragment loaded with a given url and turns video links parsed from it into
 * fullscreen playback, casting to a device, and favourites. start packs a title, the url and two
 * flags into the intent. initView reads them, registers this activity as the ParseManager callback
 * and adds the fragment. The play controls stay disabled until onSuccessful stores a parsed result
 * as playItem, which the TV, fullscreen and favourite handlers all read. Casting reuses the device
 * remembered in YoboApp, or opens a DeviceListDialog whose choice arrives through onDeviceSelected
 * and is saved for later.
 */
package com.um.yobo.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.um.mplayer.R;
import com.um.yobo.AppConfig;
import com.um.yobo.YoboApp;
import com.um.yobo.model.PlayItem;
import com.um.yobo.dialog.DeviceCallback;
import com.um.yobo.dialog.DeviceListDialog;
import com.um.yobo.dialog.FilePicker;
import com.um.yobo.dialog.LoginDialog;
import com.um.yobo.dlna.device.DeviceManager;
import com.um.yobo.parsing.ParseManager;
import com.um.yobo.db.FavoriteDao;
import com.um.yobo.main.fragment.TiebaFragment;
import com.um.yobo.parse.interfaces.ParseCallback;
import com.um.yobo.parse.interfaces.VideoInfo;
import com.um.yobo.player.VideoActivity;
import com.um.yobo.player.data.StringUtils;
import com.um.yobo.remote.RemoteControlActivity;
import com.um.yobo.util.LogUtil;
import com.um.yobo.util.ToastUtils;

import org.cybergarage.upnp.Device;

public class WebViewActivity extends FragmentActivity implements View.OnClickListener, DeviceCallback, ParseCallback {

    private ImageView backView;
    TextView titleView;
    private boolean showTiebar;
    private boolean showPan;
    String title;
    private String url;
    TiebaFragment tiebaFragment;
    private LoginDialog loginDialog;
    private View tvLayout;
    private View fullscreenLayout;
    FilePicker filePicker;
    /**
     * Set only by onSuccessful; null means no video has been parsed yet, which the click handlers
     * report as still loading.
     */
    PlayItem playItem;
    ImageView favoriteView;

    /**
     * The extra keys here must match those read in initView; setting either isShowBar or isShowPan
     * hides the play bar.
     */
    public static void start(Context context, String title, String url, boolean isShowBar, boolean isShowPan) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("key_title", title);
        intent.putExtra("key_url", url);
        intent.putExtra("key_tiebar", isShowBar);
        intent.putExtra("key_pan", isShowPan);
        context.startActivity(intent);
    }

    private void playOnDevice(Device device) {
        TCAgent.onEvent(this, "H5播放页面内投影按钮");
        String url = playItem.path;
        boolean isNetwork = StringUtils.isNetworkPath(url);
        // Local paths and avformat URLs have to be converted before they can be pushed to the device
        if ((isNetwork && url.startsWith("avformat://")) || !isNetwork) {
            if (url.startsWith("avformat://")) {
                url = ToastUtils.decodePath(url.replace("avformat://", ""));
            }
            if (DeviceManager.getInstance().isSupported(url)) {
                String playUrl = DeviceManager.getInstance().getPlayUrl(url);
                // An empty play URL means DeviceManager cannot serve this item, and it is reported
                // the same way as an unsupported one.
                if (TextUtils.isEmpty(playUrl)) {
                    ToastUtils.show(R.string.yb_dlna_not_support_format);
                } else {
                    RemoteControlActivity.start(this, playUrl, playItem.title);
                }
            } else {
                ToastUtils.show(R.string.yb_dlna_not_support_format);
            }
        } else {
            RemoteControlActivity.start(this, url, playItem.title);
        }
    }

    /**
     * Switches both play areas and their icon and label views together.
     */
    private void setPlayEnabled(boolean isEnable) {
        fullscreenLayout.setEnabled(isEnable);
        tvLayout.setEnabled(isEnable);
        findViewById(R.id.tv_go_tv).setEnabled(isEnable);
        findViewById(R.id.iv_go_tv).setEnabled(isEnable);
        findViewById(R.id.tv_go_play).setEnabled(isEnable);
        findViewById(R.id.iv_go_play).setEnabled(isEnable);
    }

    private void initView() {
        // Registers for parse results; onSuccessful is the method that later fills playItem.
        if (ParseManager.getInstance() != null) {
            ParseManager.getInstance().setParseCallback(this);
        }
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("key_title");
            url = intent.getStringExtra("key_url");
            showTiebar = intent.getBooleanExtra("key_tiebar", false);
            showPan = intent.getBooleanExtra("key_pan", false);
        }
        // A URL containing the "yobo_jump:ushow" marker is handed to ToastUtils.openUshow and the
        // activity closes, so none of the views below are set up.
        if (!TextUtils.isEmpty(url) && url.contains("yobo_jump:ushow")) {
            ToastUtils.openUshow(this);
            finish();
        } else {
            findViewById(R.id.left_iv).setVisibility(View.GONE);
            backView = (ImageView) findViewById(R.id.left_iv);
            backView.setVisibility(View.VISIBLE);
            backView.setImageResource(R.drawable.yb_selector_closed);
            backView.setOnClickListener(this);
            titleView = (TextView) findViewById(R.id.title_tv);
            fullscreenLayout = findViewById(R.id.play_fullscreen_layout);
            fullscreenLayout.setOnClickListener(this);
            tvLayout = findViewById(R.id.play_tv_layout);
            tvLayout.setOnClickListener(this);
            // The play bar is shown only when neither the tieba bar flag nor the pan flag was
            // passed.
            if (showTiebar || showPan) {
                findViewById(R.id.play_layout).setVisibility(View.GONE);
            } else {
                findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
            }
            // The play buttons stay off until a parse result arrives.
            setPlayEnabled(false);
            favoriteView = (ImageView) findViewById(R.id.right_iv);
            favoriteView.setOnClickListener(this);
            titleView.setText(title);
            initTiebaFragment();
            initFilePicker();
        }
    }

    private void initFilePicker() {
        filePicker = new FilePicker(this);
    }

    /**
     * Shows a LoginDialog only when the tieba bar is enabled and AppConfig reports no login; every
     * call that gets this far creates a new dialog.
     */
    final void showLoginIfNeeded() {
        if (showTiebar) {
            AppConfig config = new AppConfig(this);
            if (!config.isLoggedIn()) {
                loginDialog = new LoginDialog(this);
                loginDialog.show();
            }
        }
    }

    /**
     * The fragment receives the url under "KEY_URL" plus load and play listeners wrapping this
     * activity, and it goes into the tieba_fl container. If setup throws, the exception is logged
     * and the transaction is still committed, without the add.
     */
    private void initTiebaFragment() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        try {
            tiebaFragment = new TiebaFragment();
            tiebaFragment.setLoadListener(new TiebaLoadListener(this));
            tiebaFragment.setPlayListener(new TiebaPlayListener(this));
            Bundle bundle = new Bundle();
            bundle.putString("KEY_URL", url);
            tiebaFragment.setArguments(bundle);
            ft.add(R.id.tieba_fl, tiebaFragment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ft.commit();
    }

    /**
     * Saving the device first means later TV clicks reuse it without showing the device list.
     */
    @Override
    public void onDeviceSelected(Device device) {
        YoboApp.getInstance().saveDevice(device);
        playOnDevice(device);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 0 with a returned intent carries a picked path, read from the "path"
        // extra and passed on to the FilePicker.
        if (data != null && resultCode == 0) {
            String path = data.getStringExtra("path");
            filePicker.onPathSelected(path);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to consume the back press
        if (!tiebaFragment.goBack()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_iv:
                finish();
                break;
            case R.id.play_tv_layout:
                // Both play actions need a parsed item with a path; until onSuccessful has run,
                // the user only sees a loading message.
                if (playItem == null || TextUtils.isEmpty(playItem.path)) {
                    ToastUtils.show(getString(R.string.yb_loading));
                    break;
                }
                Device device = YoboApp.getInstance().getDevice();
                if (device != null) {
                    playOnDevice(device);
                    break;
                } else {
                    // The dialog reports the chosen device through onDeviceSelected on this
                    // activity, which both saves it and plays on it.
                    DeviceListDialog deviceListDialog = new DeviceListDialog(this, this);
                    deviceListDialog.setOnDismissListener(new DeviceDismissListener(this));
                    deviceListDialog.show();
                    break;
                }
            case R.id.play_fullscreen_layout:
                if (playItem == null || TextUtils.isEmpty(playItem.path)) {
                    ToastUtils.show(getString(R.string.yb_loading));
                    break;
                }
                VideoActivity.launchFromHistory(this, playItem);
                break;
            case R.id.right_iv:
                if (playItem != null) {
                    // Toggles the favourite. A missing record is saved and the icon is set to
                    // pressed; an existing record is removed and the icon is reset. The same false
                    // flag is passed to find, save and remove.
                    if (FavoriteDao.getInstance(this).find(playItem, false) == null) {
                        FavoriteDao.getInstance(this).save(playItem, false);
                        favoriteView.setImageResource(R.drawable.yb_ic_tieba_favarite_pressed);
                        ToastUtils.show(getString(R.string.yb_collect_success));
                    } else {
                        FavoriteDao.getInstance(this).remove(playItem, false);
                        favoriteView.setImageResource(R.drawable.yb_ic_tieba_favarite_normal);
                    }
                    TCAgent.onEvent(this, "点击收藏");
                    break;
                } else {
                    ToastUtils.show(getString(R.string.yb_collect_fail));
                    break;
                }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tieba_webview);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSuccessful(int siteEnum, boolean isPlayable, VideoInfo videoInfo) {
        // Each parse result replaces playItem; the page URL comes from the fragment at this
        // moment, not from the intent's url.
        playItem = new PlayItem();
        playItem.path = videoInfo.mVideoUrl;
        playItem.title = videoInfo.mTitle;
        playItem.sourceName = VideoInfo.getVideoSourceName(siteEnum);
        playItem.siteType = siteEnum;
        playItem.pageUrl = tiebaFragment.getPageUrl();
        LogUtil.debug("WebViewActivity", "play url = " + playItem.path);
        // Example: a result with isPlayable false still sets playItem, so favouriting works while
        // the play controls stay disabled.
        if (isPlayable) {
            setPlayEnabled(true);
        } else {
            setPlayEnabled(false);
        }
        // The favourite icon appears only after the first result and reflects whether FavoriteDao
        // already holds this item.
        favoriteView.setVisibility(View.VISIBLE);
        if (FavoriteDao.getInstance(this).find(playItem, false) != null) {
            favoriteView.setImageResource(R.drawable.yb_ic_tieba_favarite_pressed);
        } else {
            favoriteView.setImageResource(R.drawable.yb_ic_tieba_favarite_normal);
        }
    }
}
