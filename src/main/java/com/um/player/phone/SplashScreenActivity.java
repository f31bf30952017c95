/*
 * Splash screen. On create it removes any leftover floating video view and may swap in a
 * downloaded splash image when today is within its saved date range. It widens the image to the
 * screen width plus noffpos, ensures the nomedia directory exists, and starts resource and tab
 * update tasks when online. On the first window focus a translate animation runs, and its end
 * calls goToMainAct. That method records version and guide flags in the "umplayer" preferences and
 * opens MainUIActivity.
 */
package com.um.player.phone;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.tendcloud.tenddata.TCAgent;
import com.um.mplayer.R;
import com.um.player.phone.player.UMVideoActivity;
import com.um.player.phone.update.VerUpdater;
import com.um.player.phone.update.managerResData;
import com.um.player.phone.update.managerTab;
import com.um.player.phone.util.IConstants;
import com.um.player.phone.util.NetUtil;
import com.um.player.phone.videos.MainUIActivity;

import java.io.File;
import java.text.SimpleDateFormat;

public class SplashScreenActivity extends Activity {

    /**
     * With noffpos at 0, the image is exactly screen width and the animation moves 0 pixels. It
     * still lasts nduration, 500 ms, before navigating.
     */
    int noffpos = 0;
    int nduration = 500;
    /**
     * Guards against repeated focus gains starting the animation, and so the navigation, more than
     * once.
     */
    boolean bStartup = false;
    ImageView bigicon_ImageView = null;

    Animation.AnimationListener anlistener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            // The animation end is the only path from here into goToMainAct.
            goToMainAct();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FreeFloatingView();
        setContentView(R.layout.splash_screen);
        disServerPic();

        VerUpdater.GeneratorAppVerInteger(this);

        initUiComponents();
        connectUpdate();
        makeDirNoMedia();
        readyData();

        // Both update tasks start only when a network is connected, each executed with an empty
        // string argument.
        if (NetUtil.isNetConnected(getApplicationContext())) {
            managerResData resdata = new managerResData(getApplicationContext());
            resdata.execute("");

            managerTab tabcontrol = new managerTab(getApplicationContext());
            tabcontrol.setID("mt_upushow");

            tabcontrol.execute("");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    void FreeFloatingView() {
        try {
            // "window" is the string value of Context.WINDOW_SERVICE.
            WindowManager wmtmp = (WindowManager) getApplicationContext().getSystemService("window");

            if (UMVideoActivity.FloatingView != null && wmtmp != null) {
                // The static view is removed and then nulled so a later launch does not remove it
                // again. Any failure is only logged.
                wmtmp.removeView(UMVideoActivity.FloatingView);
                UMVideoActivity.FloatingView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 检测是否在有效期内，如果在有效期内则替换默认开屏图
     */
    void disServerPic() {
        try {
            SharedPreferences prefs = getSharedPreferences("umplayer", 0);
            String strStartPicPath = prefs.getString("key_splashpath", null);
            if (strStartPicPath != null) {
                File f = new File(strStartPicPath);
                if (f.exists()) {
                    String strBeginTime = prefs.getString("key_splashpic_begintime", null);
                    String strEndTime = prefs.getString("key_splash_endtime", null);

                    // If either date is missing, or anything below throws, including a parse
                    // error, the layout's default image stays.
                    if (strBeginTime != null && strEndTime != null) {
                        // Each date parses to midnight in the default time zone. The image is
                        // therefore used from the start of the begin day up to the start of the
                        // end day.
                        SimpleDateFormat sDate = new SimpleDateFormat("yyyy-MM-dd");
                        long nbtime = sDate.parse(strBeginTime).getTime();
                        long netime = sDate.parse(strEndTime).getTime();
                        long now = System.currentTimeMillis();
                        if (now >= nbtime && now <= netime) {
                            Bitmap bitmap = BitmapFactory.decodeFile(strStartPicPath);
                            Drawable drawable = new BitmapDrawable(bitmap);
                            findViewById(R.id.bigicon_splash).setBackgroundDrawable(drawable);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initUiComponents() {

        bigicon_ImageView = (ImageView) findViewById(R.id.bigicon_splash);
        // The listener waits until the image has been laid out. It removes itself after its first
        // call, so the width is set once.
        ViewTreeObserver vto = bigicon_ImageView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                ViewGroup.LayoutParams par = bigicon_ImageView.getLayoutParams();
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Example: on a 1080 pixel wide screen with noffpos 0, the width becomes 1080.
                par.width = dm.widthPixels + noffpos;
                bigicon_ImageView.setLayoutParams(par);
                bigicon_ImageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bres = true;
        switch (keyCode) {
        // MENU and SEARCH are swallowed during the splash. Other keys, such as BACK, go to the
        // default handling.
        case KeyEvent.KEYCODE_MENU:
        case KeyEvent.KEYCODE_SEARCH:
            break;
        default:
            bres = super.onKeyDown(keyCode, event);
            break;
        }

        return bres;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!bStartup) {
                bStartup = true;
                // Slides the image from x 0 to -noffpos. setFillAfter keeps it at the end position
                // once the animation stops.
                Animation an = new TranslateAnimation(0, -noffpos, 0, 0);
                an.setAnimationListener(anlistener);
                an.setDuration(nduration);
                an.setFillAfter(true);
                bigicon_ImageView.startAnimation(an);
            }
        }
    }

    private void goToMainAct() {
        // 检测当前版本是第几次运行
        SharedPreferences sp = getSharedPreferences("umplayer", 0);
        // need_guide defaults to true, so a first run counts as needing the guide.
        boolean needGuide = sp.getBoolean("need_guide", true);
        SharedPreferences.Editor editor = sp.edit();

        // 获取APP的版本号
        String curver;
        try {
            curver = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String strVer = sp.getString("key_appversion", "");
            // On a first run the stored version is empty, so it always differs from versionName. A
            // new install or upgrade therefore sets needGuide and saves the current version. If
            // the package lookup fails, needGuide keeps its stored value.
            if (strVer.compareTo(curver) != 0) {
                needGuide = true;
                editor.putString("key_appversion", curver);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        // need_ver_update is set to true on every launch.
        editor.putBoolean("need_ver_update", true);
        // need_guide is written false whenever the guide would have been needed, so the flag is
        // used up even though the guide is not shown.
        if (needGuide)
            editor.putBoolean("need_guide", false);

        editor.commit();

        // 引导页已停用，始终进入主界面
        needGuide = false;

        Intent intent;
        // Because needGuide was just forced to false, only the MainUIActivity branch runs.
        if (needGuide) {
            intent = new Intent(this, GuideActivity.class);
        } else {
            intent = new Intent(this, MainUIActivity.class);
        }

        try {
            intent.putExtra("spalshentern", true);
            startActivity(intent);
            finish();
            // The custom enter and exit animations are applied after startActivity and finish. Any
            // failure here is only logged.
            this.overridePendingTransition(R.anim.enter_main, R.anim.splash_exit);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void connectUpdate() {
    }

    /*
     * 创建不想让媒体库扫描的文件夹，供一些不想扫描的内容放置
     */
    private void makeDirNoMedia() {
        // mkdirs also creates missing parent directories, and its result is not checked.
        File nm = new File(IConstants.DIR_NOMEDIA);
        if (!nm.exists()) {
            nm.mkdirs();
        }
    }

    private void readyData() {
    }
}
