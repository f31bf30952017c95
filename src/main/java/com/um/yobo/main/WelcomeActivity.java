/*
 * Shows a splash screen and leaves for MainUIActivity through goToMain, either when the image is
 * tapped or through the posted runnables. The cached splash URL and time are read from AppConfig.
 * The bundled background is shown first, and one of three runnables is posted for 2000 ms later,
 * chosen by network state and whether a URL is cached. A splash request with tag 0 is sent at the
 * same time; onResponse stores the returned URL and time in AppConfig, so they shape the next
 * launch rather than this one.
 */
package com.um.yobo.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.um.mplayer.R;
import com.um.util.NetworkUtil;
import com.um.yobo.AppConfig;
import com.um.yobo.YoboApp;
import com.um.yobo.net.request.NetCallback;
import com.um.yobo.net.request.NetResponse;
import com.um.yobo.net.httppacket.ResponsePacket;
import com.um.yobo.util.ImageLoader;

public class WelcomeActivity extends Activity implements View.OnClickListener, NetCallback {

    String splashUrl;
    private long splashTime;
    Handler handler;
    ImageView splashView;
    private ImageView splashViewNew;
    private AppConfig appConfig;
    ImageLoader imageLoader;

    final void goToMain() {
        Intent intent = new Intent(this, MainUIActivity.class);
        startActivity(intent);
        finish();
    }

    public void initUi() {
        setContentView(R.layout.yb_activity_welcome);
        appConfig = YoboApp.getInstance().getConfig();
        handler = new Handler();
        splashView = (ImageView) findViewById(R.id.splash_iv);
        splashViewNew = (ImageView) findViewById(R.id.splash_iv_new);
        splashViewNew.setVisibility(View.GONE);
        // These values come from the last successful splash response and are read before
        // requestSplash, so this launch uses the stored ones.
        splashTime = appConfig.getSplashTime();
        splashUrl = appConfig.getSplashUrl();
        splashView.setOnClickListener(this);
        imageLoader = new ImageLoader(this, null, false);
        // All three branches set the bundled background at once and differ only in the runnable
        // posted: one given the image loaded from the cached URL along with the default drawable,
        // one for no cached URL, and one for no network.
        if (NetworkUtil.isNetworkConnected(this)) {
            if (!TextUtils.isEmpty(splashUrl)) {
                BitmapDrawable one = imageLoader.loadDrawable(splashUrl);
                BitmapDrawable defOne = (BitmapDrawable) getResources().getDrawable(R.drawable.yb_img_welcome_bg);
                splashView.setImageResource(R.drawable.yb_img_welcome_bg);
                handler.postDelayed(new SplashImageRunnable(this, one, defOne), 2000L);
            } else {
                splashView.setImageResource(R.drawable.yb_img_welcome_bg);
                handler.postDelayed(new SplashDefaultRunnable(this), 2000L);
            }
        } else {
            splashView.setImageResource(R.drawable.yb_img_welcome_bg);
            handler.postDelayed(new SplashFallbackRunnable(this), 2000L);
        }
        YoboApp.getInstance().getSiteManager().requestSplash(this, 0, splashTime);
    }

    /**
     * Failures are ignored; the stored splash settings stay as they were.
     */
    @Override
    public void onError(int code, String error, int tag) {
    }

    @Override
    public void onResponse(NetResponse response, int tag) {
        if (response != null && response.isSuccess()) {
            ResponsePacket request = response.getData();
            if (request != null) {
                appConfig.setSplashUrl(request.splashUrl);
                appConfig.setSplashTime(request.splashTime);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.splash_iv:
                // Pending splash runnables are dropped first so they cannot act after the user has
                // already skipped to the main screen.
                handler.removeCallbacksAndMessages(null);
                goToMain();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the callbacks keeps posted runnables from running once the activity is
        // destroyed; the handler field is null afterwards.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
