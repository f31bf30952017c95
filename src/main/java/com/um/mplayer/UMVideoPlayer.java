/*
 * Full-screen video playback screen that plays a file through one of two IPlayer implementations.
 * Files ending in rm, rmvb, flv, f4v, 3gp, avi or mp4 go to the inherited mEngine; all others go
 * to a UMSDKVideoView backed by MediaPlayer. Buttons, lifecycle callbacks and delayed handler
 * messages all act through the current IState, and setState runs that state's initialize to set
 * buttons, icons, wake lock, control bars and the progress timer. A new file enters prepare state
 * and starts two seconds later through UM_MSG_START_PLAY, and an engine error falls back to the
 * MediaPlayer path. A finished file shows a popup grid of recommendation links fetched in the
 * background, previous and next walk a play list read from the history database, and the played
 * file is added to that history on exit unless a preference turns this off.
 */
package com.um.mplayer;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.um.mplayer.data.UMFileItem;
import com.um.mplayer.data.UMPlayHistory;
import com.um.mplayer.uibase.UMActivity;
import com.um.mplayer.uibase.UMSDKVideoView;
import com.um.mplayer.uibase.UMVideoView;
import com.um.mplayer.util.AsyncImgLoader;
import com.um.mplayer.util.LogUtil;
import com.um.mplayer.util.PinyinComparator;
import com.um.mplayer.util.UMInputStream;
import com.um.rmvb_engine.UMEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements UMEngine.IObserver so that the engine can report finish and error events through
 * notify, which moves the state machine.
 */
public class UMVideoPlayer extends UMActivity implements UMEngine.IObserver {

    private static final String TAG = "UMVideoPlayer";
    /**
     * Message codes handled by mPlayerHandler. GETLINKLIST does not fetch anything itself; it
     * hands a ready flag on to GetLinkListhandler.
     */
    private static final int GETLINKLIST = 258;
    /**
     * When false, GetLinkListhandler still builds the query string but never starts the request
     * thread, so mLinkList stays empty and the popup never shows.
     */
    private static final boolean IS_LINK_ENABLE = true;
    private static final int UM_MSG_DELAT_TO_PLAY = 4;
    private static final int UM_MSG_HIDE_CONTROLBAR = 2;
    private static final int UM_MSG_START_PLAY = 3;
    private static final int UM_MSG_UPDATE_PROGRESS_TIME = 1;

    /**
     * Mute flag shared by both IPlayer implementations. Each initalize resets it to false, and
     * each setMute toggles it and swaps the sound button icon.
     */
    private boolean bMute;
    /**
     * The five IState objects are created once in initState and compared by identity throughout
     * the class; finishActivity sets all of them and state to null.
     */
    private IState finishState;
    private IState interruptState;
    private AudioManager mAudioManager;
    private ImageButton mBtnNext;
    private ImageButton mBtnPlay;
    private ImageButton mBtnPrevious;
    private ImageButton mBtnReturn;
    private ImageButton mBtnSound;
    private GestureDetector mGestureDetector;
    private GridView mGridUMRecommendations;
    private ViewGroup mLayoutControler;
    private ViewGroup mLayoutTitle;
    /**
     * Links from the last request, with the request query already appended to each url.
     * showUMRecommendations opens the popup only when this list is non-null and non-empty.
     */
    private List<UMInputStream.LinkItem> mLinkList;
    /**
     * Play list used by previous and next, read from the history database and sorted in
     * initPlayList.
     */
    private List<UMFileItem> mListAllMovie;
    /**
     * Created by startProgressTimer and cleared by stopProgressTimer; non-null only while the
     * progress timer is running.
     */
    protected TimerTask mProgressTask;
    protected Timer mProgressTimer;
    private UMSDKVideoView mSDKVideoView;
    private SeekBar mSeekBar;
    private String mStrfileName;
    private String mStrfilePath;
    private TextView mTextCurTime;
    private TextView mTextFileName;
    private TextView mTextTotalTime;
    private UMVideoView mUMVideoView;
    private ImageView mViewLogo;
    /**
     * Non-null only while a wake lock is held, because releaseWakeLock clears it after releasing.
     */
    private PowerManager.WakeLock mWakeLock;
    /**
     * Tracks whether the bars are up, so that touches and the auto-hide message can toggle them
     * without querying view visibility.
     */
    private boolean mbShowControlBar;
    /**
     * Duration read in prepare doPlay. Zero means unknown: the seek bar then keeps its position
     * and a drag seeks to 0.
     */
    private long mlTotalTime;
    private IState pauseState;
    private IState playState;
    /**
     * Active player, either umPlayer or sdkPlayer. It stays null until initEngine or a later
     * setPlayer call picks one.
     */
    private IPlayer player;
    private IState prepareState;
    private IPlayer sdkPlayer;
    private IState state;
    private UMInputStream umInputStream;
    private IPlayer umPlayer;
    /**
     * Read from preferences in onResume. When false, addHistory stores nothing.
     */
    private boolean mbKeepHistory = true;
    private View mVUMRecommendations = null;
    private PopupWindow mPUMRecommendations = null;
    /**
     * Size in pixels that showUMRecommendations applies to the popup after showing it.
     */
    private int mIUMRecommendationsWidth = 720;
    private int mIUMRecommendationsHeight = 220;
    private PinyinComparator mPinYinCmp = new PinyinComparator();
    /**
     * Placeholder grid contents shown before any links arrive. fillMap pairs the two arrays by
     * index, so the text array must be at least as long as the image array.
     */
    private int[] UMRecommendatiosItem_imageIndex = {
            R.drawable.um_hi_fi_music, R.drawable.um_hi_fi_music,
            R.drawable.um_hi_fi_music, R.drawable.um_hi_fi_music };
    private String[] UMRecommendatiosItem_textIndex = {
            "悠米 Hi Fi音乐", "悠米 Hi Fi音乐",
            "悠米 Hi Fi音乐", "悠米 Hi Fi音乐" };
    /**
     * Device fields that go into the link query. mstrIMei keeps its last non-null value, and the
     * operator and country fields are sent as they stand.
     */
    private String mstrmodel = "";
    private String mstrCountryIso = "";
    private String mstrIMei = "";
    private String mstrOp = "";

    // Resume play when the logo is clicked in pause state.
    private View.OnClickListener logoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (state == pauseState) {
                state.doPlay();
            }
        }
    };

    /**
     * Turns a user drag on the 0 to 100 percent bar into a seek on the current player.
     */
    private SeekBar.OnSeekBarChangeListener mListenerSeekbar = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags count here. The setProgress calls from updatePlayTime arrive with
            // fromUser false and must not seek back; prepare state is skipped because no duration
            // is known yet.
            if (state != prepareState && fromUser) {
                int Thumd = progress;
                if (Thumd < 0) {
                    Thumd = 0;
                }
                if (Thumd > 100) {
                    Thumd = 100;
                }
                // Maps the percent onto the duration. With mlTotalTime 200000 and progress 25,
                // seekTime is 200000 * 25 / 100 = 50000.
                long seekTime = mlTotalTime * Thumd / 100;
                player.seekTo((int) seekTime);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Forwards each control-bar button to the current state, so the effect of a button depends on
     * that state. btn_menu is the sound button and reaches doMenu, which toggles mute in play,
     * pause and finish states.
     */
    View.OnClickListener clickhandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_return:
                state.doReturn();
                break;
            case R.id.btn_previous:
                state.doPrious();
                break;
            case R.id.btn_play:
                state.doPlay();
                break;
            case R.id.btn_next:
                state.doNext();
                break;
            case R.id.btn_menu:
                state.doMenu();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Main-thread dispatcher. The timer thread and the delayed starts post here so that view
     * changes run on the UI thread. Each play message checks the state first, so a delayed start
     * that arrives after the state has moved on does nothing.
     */
    private Handler mPlayerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case UM_MSG_UPDATE_PROGRESS_TIME: {
                Integer iCurTime = (Integer) msg.obj;
                updatePlayTime(iCurTime);
                break;
            }
            case UM_MSG_HIDE_CONTROLBAR:
                // Hides the bars automatically only while playing; in pause, finish and interrupt
                // states they stay up.
                if (state == playState && mbShowControlBar) {
                    hideControlBar();
                }
                break;
            case UM_MSG_START_PLAY:
                if (state != null && state == prepareState) {
                    state.doPlay();
                }
                break;
            case UM_MSG_DELAT_TO_PLAY:
                // Fires one second after onResume, and resumes only if the player is still
                // interrupted by then.
                if (state != null && state == interruptState) {
                    state.doPlay();
                }
                break;
            case GETLINKLIST:
                // Hands a ready flag to GetLinkListhandler, which builds the query and starts the
                // link request.
                sendMessageReady(GetLinkListhandler, true);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters here. initState enters prepare state, which touches the buttons and seek
        // bar, so the layout must already be bound by OnViewCreated. initEngine then sets
        // mStrfilePath and picks the player before the two-second start that initState scheduled,
        // and initPopupWindow builds the grid that the link request later fills.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setActiveView(R.layout.videoview);
        initState();
        initPlayer();
        initEngine();
        initGuesture();
        initPlayList();
        initPopupWindow();
    }

    /**
     * Called every 500 ms through the handler with the player's current time, and with 0 whenever
     * prepare or finish resets the display. The total gets a trailing dot when the SDK player is
     * active, which tells the two paths apart on screen.
     */
    public void updatePlayTime(int curTime) {
        if (mTextCurTime != null) {
            mTextCurTime.setText(playTimeFormat(curTime));
        }

        if (mTextTotalTime != null) {
            if (player == sdkPlayer) {
                mTextTotalTime.setText(playTimeFormat((int) mlTotalTime) + ".");
            } else {
                mTextTotalTime.setText(playTimeFormat((int) mlTotalTime));
            }

        }

        if (mSeekBar != null) {

            if (mlTotalTime != 0) {
                // Converts the current time to a bar position. With curTime 50000 and mlTotalTime
                // 200000 the bar is set to 25; a total of zero skips this step instead of dividing
                // by zero.
                int iPercent = (int) ((curTime * 100) / mlTotalTime);
                mSeekBar.setProgress(iPercent);
            }
        }
    }

    /**
     * Treats the input as milliseconds. For example, 3725000 gives 3725 s, so s=5; that is 62
     * minutes, so m=2 and h=1, and the result is 01:02:05. Hours wrap at 60, so 61 hours prints as
     * 01.
     */
    public String playTimeFormat(int lPlayTime) {

        int ltime = lPlayTime;
        ltime = ltime / 1000;
        int s = ltime % 60;
        ltime = ltime / 60;
        int m = ltime % 60;
        int h = ltime / 60 % 60;

        return String.format("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Creates and acquires a bright-screen wake lock only when none is held. Repeated calls from
     * PlayState.initialize and from the doPlay of pause and interrupt states therefore do not
     * stack acquisitions.
     */
    protected synchronized void acquireWakeLock() {
        if (mWakeLock == null) {
            android.os.PowerManager pm = (android.os.PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(android.os.PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getCanonicalName());
            if (mWakeLock != null) {
                LogUtil.LogShow(TAG, "mWakeLock.acquireWakeLock()", 113);
                mWakeLock.acquire();
            }
        }
    }

    /**
     * Releases the lock and clears the field, so that the next acquireWakeLock creates a new lock.
     * A second call finds null and does nothing.
     */
    protected synchronized void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
            LogUtil.LogShow(TAG, "mWakeLock.release()", 113);
            mWakeLock = null;
        }
    }

    /**
     * Builds all states and enters prepare, which disables the buttons, resets the time and shows
     * the bars.
     */
    private void initState() {
        mWakeLock = null;
        playState = new PlayState();
        pauseState = new PauseState();
        prepareState = new preparePlayState();
        finishState = new finishPlayState();
        interruptState = new InterruptState();
        setState(prepareState);

        // Start play ufile default on 2 seconds later.
        Message msg = Message.obtain();
        msg.what = UM_MSG_START_PLAY;
        mPlayerHandler.sendMessageDelayed(msg, 2000);
    }

    private void initPlayer() {
        // Both players are built once and reused for every file; setPlayer chooses between them.
        umPlayer = new UMPlayer();
        sdkPlayer = new SDKPlayer();

        player = null;
    }

    /**
     * Stops the outgoing player first, which also restores its mute. Then initalize swaps which
     * video view is visible and loads mStrfilePath, so the path must already hold the new file
     * when this is called.
     */
    private void setPlayer(IPlayer player) {
        if (this.player != null) {
            this.player.stop();
        }
        this.player = player;
        this.player.initalize();
    }

    /**
     * Every state change runs the new state's initialize, including a change to the state that is
     * already current. That is how prepare and finish reset the timer and the time display each
     * time they are entered.
     */
    private void setState(IState state) {
        this.state = state;
        this.state.initialize();
    }

    @Override
    public int[] getViewIds() {
        return new int[] {
            R.layout.videoview,
        };
    }

    private void initEngine() {
        // Does nothing when the inherited mEngine is null, which leaves player null. Otherwise it
        // stores the screen size in the engine cookie, creates the engine from a native library
        // directory, reads the file from the intent and picks the player by extension.
        if (mEngine != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            mEngine.getCookie().setScreenWidth(dm.widthPixels);
            mEngine.getCookie().setScreenHeight(dm.heightPixels);

            mEngine.getCookie().setIsSystemLib(false);

            // The parent of the files directory is the app's data directory, so the non-system
            // branch gives that directory plus "/lib/".
            String pathName = getFilesDir().getParent();

            if (mEngine.getCookie().isSystemLib()) {
                pathName = "/system/lib/";
            } else {
                pathName += "/lib/";
            }
            LogUtil.LogShow(TAG, "pathName=" + pathName, 113);

            mEngine.createRmvbEngine(pathName);
            mEngine.setDisplaySize(mEngine.getCookie().getScreenWidth(), mEngine.getCookie().getScreenHeight());
            LogUtil.LogShow(TAG, "mStrfilePath=" + mStrfilePath, 113);
            // get input parameters
            Intent intent = getIntent();
            String action = intent.getAction();

            if (Intent.ACTION_VIEW.equals(action)) {
                mStrfilePath = intent.getData().toString().trim();
                mStrfilePath = Uri.decode(mStrfilePath).toString();
                if (mStrfilePath != null && mStrfilePath.startsWith("file")) {
                    mStrfilePath = mStrfilePath.substring(7);
                }

                File saveFile = new File(mStrfilePath);
                mStrfileName = saveFile.getName();

                mTextFileName.setText(mStrfileName);
                LogUtil.LogShow(TAG, "mStrfilePath(initEngine)=" + mStrfilePath, 112);

            } else {
                // Any other launch must pass the path and the display name as the VIDEOFILE and
                // FILENAME extras.
                Bundle bundle = getIntent().getExtras();
                mStrfilePath = bundle.getString("VIDEOFILE");
                mStrfileName = bundle.getString("FILENAME");
                mTextFileName.setText(mStrfileName);
            }

            // Extensions accepted by isAcceptMimeType go to the engine; everything else goes to
            // MediaPlayer.
            if (isAcceptMimeType(mStrfilePath)) {
                LogUtil.LogShow(TAG, "UMPlayer", 113);
                setPlayer(umPlayer);
            } else {
                LogUtil.LogShow(TAG, "SDKPlayer", 113);
                setPlayer(sdkPlayer);
            }
        }
    }

    private boolean isAcceptMimeType(String strFileName) {
        // Case-insensitive suffix test: "Movie.RMVB" passes and "clip.mkv" does not.
        String strTemp = strFileName.toLowerCase();
        boolean bret = false;

        if (strTemp.endsWith(".rm")
                || strTemp.endsWith(".rmvb")
                || strTemp.endsWith(".flv")
                || strTemp.endsWith(".f4v")
                || strTemp.endsWith(".3gp")
                || strTemp.endsWith(".avi")
                || strTemp.endsWith(".mp4")) {
            bret = true;
        }

        return bret;
    }

    /**
     * Also hides the logo. showControlBar brings the logo back only outside play and interrupt
     * states.
     */
    public void hideControlBar() {
        mbShowControlBar = false;
        mViewLogo.setVisibility(View.INVISIBLE);

        if (mLayoutTitle != null && mLayoutTitle.isShown())  {
            mLayoutTitle.setVisibility(View.INVISIBLE);
        }

        if (mLayoutControler != null && mLayoutControler.isShown()) {
            mLayoutControler.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Called from finishActivity to store the current file. It is skipped when the
     * UMPlayKeep_History preference, read in onResume, is false; the database is opened and closed
     * around the single insert.
     */
    private void addHistory() {
        if (mbKeepHistory)
        {
            UMPlayHistory db = new UMPlayHistory();
            UMFileItem item = new UMFileItem();
            item.setFilePath(mStrfilePath);
            item.setFileName(mStrfileName);

            db.open(this);
            db.addHistroyItem(item);
            db.close();
        }
    }

    /**
     * Each call re-arms the auto-hide: any pending UM_MSG_HIDE_CONTROLBAR is removed and a new one
     * is posted for 5 s later. The bars therefore hide 5 s after the last show, and the handler
     * acts on that message only in play state.
     */
    public void showControlBar() {
        mbShowControlBar = true;

        if ((state != playState)&&(state != interruptState)) {
            mViewLogo.setVisibility(View.VISIBLE);
        }

        // Title bar
        if (mLayoutTitle != null && !mLayoutTitle.isShown())  {
            mLayoutTitle.setVisibility(View.VISIBLE);
        }

        // Control bar
        if (mLayoutControler != null && !mLayoutControler.isShown()) {
            mLayoutControler.setVisibility(View.VISIBLE);
            LogUtil.LogShow(TAG, "InteruptState showControlBar", 113);
        }

        if (mPlayerHandler.hasMessages(UM_MSG_HIDE_CONTROLBAR)) {
            mPlayerHandler.removeMessages(UM_MSG_HIDE_CONTROLBAR);
        }

        Message msg = Message.obtain();
        msg.what = UM_MSG_HIDE_CONTROLBAR;
        mPlayerHandler.sendMessageDelayed(msg, 5000);
    }

    @Override
    public void finishActivity() {
        LogUtil.LogShow(TAG, "mWakeLock finishActivity", 113);
        if (mEngine != null) {
            mEngine.stop();
            mEngine.destroyRmvbEngine();
        }
        playState = null;
        pauseState = null;
        prepareState = null;
        finishState = null;
        interruptState = null;
        state = null;

        releaseWakeLock();
        mSDKVideoView.release();

        addHistory();

        stopProgressTimer();

        finish();
    }

    @Override
    public void doExit() {
        // If now at playing state, pause it first.
        if (state == playState) {
            player.pause();

            setState(interruptState);
        } else if (state == prepareState) {
            // If now at prepare state, cancel it now and start it later.
            if (mPlayerHandler.hasMessages(UM_MSG_START_PLAY)) {
                mPlayerHandler.removeMessages(UM_MSG_START_PLAY);
            }

        }
        showOKCancelTips(
                getString(R.string.dialog_title_um_prompt),
                getString(R.string.videoplayer_dialog_whether_close_current_play),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        bWndEnable = true;

                        finishActivity();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        bWndEnable = true;

                        if (state == prepareState) {
                            // Starts right away instead of after the usual two seconds.
                            mPlayerHandler.sendEmptyMessage(UM_MSG_START_PLAY);
                        } else if (state == interruptState) {
                            state.doPlay();
                        }
                    }
                },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        bWndEnable = true;

                        // If this runs after OK, finishActivity has already set state to null, so
                        // neither branch matches and nothing restarts.
                        if (state == prepareState) {
                            mPlayerHandler.sendEmptyMessage(UM_MSG_START_PLAY);
                        } else if (state == interruptState) {
                            state.doPlay();
                        }
                    }
                });
    }

    /**
     * The Timer thread reads the player time every 500 ms, starting after 500 ms, and posts it to
     * mPlayerHandler so that the views are updated on the main thread. stopProgressTimer must run
     * before the next start, as the prepare and finish initialize methods do, or two timers would
     * post ticks.
     */
    private void startProgressTimer() {
        mProgressTimer = new Timer();
        mProgressTask = new TimerTask() {

            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = UM_MSG_UPDATE_PROGRESS_TIME;
                msg.obj = player.getCurTime();

                mPlayerHandler.sendMessage(msg);
            }
        };

        mProgressTimer.schedule(mProgressTask, 500, 500);
    }

    /**
     * purge and cancel end the timer thread; nulling the field makes later calls do nothing.
     */
    private void stopProgressTimer() {
        if (mProgressTimer != null) {
            mProgressTimer.purge();
            mProgressTimer.cancel();
            mProgressTimer = null;
        }
    }

    @Override
    public void onPause() {
        // Moving to the background while playing pauses the player and enters interrupt state so
        // that onResume can resume it. In prepare state the queued start is removed so that
        // nothing starts while the screen is hidden.
        super.onPause();

        if ((state != null) && (state == playState)) {
            LogUtil.LogShow(TAG, "InteruptState from pause.", 111);
            player.pause();
            setState(interruptState);
        } else if ((state != null) && (state == prepareState)) {
            if (mPlayerHandler.hasMessages(UM_MSG_START_PLAY)) {
                mPlayerHandler.removeMessages(UM_MSG_START_PLAY);
            }
        }
    }

    @Override
    public void onResume() {
        LogUtil.LogShow(TAG, "InteruptState onResume()" + state, 111);
        getSaveHistoryFlag();
        super.onResume();

        if (state == prepareState) {
            if (!mPlayerHandler.hasMessages(UM_MSG_START_PLAY)) {
                mPlayerHandler.sendEmptyMessage(UM_MSG_START_PLAY);
            }
        } else if (state == interruptState) {
            LogUtil.LogShow(TAG, "InteruptState onResume()_in_interruptState" + state, 111);
            LogUtil.LogShow(TAG, "InteruptState from resume.", 111);
            if (!mPlayerHandler.hasMessages(UM_MSG_DELAT_TO_PLAY)) {
                mPlayerHandler.sendEmptyMessageDelayed(UM_MSG_DELAT_TO_PLAY, 1000);
            }
        }
    }
 
    public void getSaveHistoryFlag() {
            // Mode 0 is a private preferences file. The default of true keeps history when the key
            // has never been written.
            SharedPreferences settings = getSharedPreferences("UM", 0);
            mbKeepHistory = settings.getBoolean("UMPlayKeep_History", true);
        }

    // Monitor configuration changed
    @Override
    public void onConfigurationChanged(Configuration config) {
        // Prevent exit from Landscape to portrait mode
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        super.onConfigurationChanged(config);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bret = false;

        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            doExit();
            bret = true;
        }

        return bret;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.LogShow(TAG, "onNewIntent_newfile", 112);
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            String newfile = intent.getData().toString().trim();
            newfile = Uri.decode(newfile).toString();
            LogUtil.LogShow(TAG, "onNewIntent_newfile" + newfile, 112);
            if (newfile != null) {
                
                if (newfile.startsWith("file")) {
                    newfile = newfile.substring(7);
                }
                // Current file is playing, start it directly.
                if (newfile.equals(mStrfilePath)) {
                    if ((state == pauseState)||(state == interruptState)) {
                        state.doPlay();
                    }
                } else {
                    if (!bWndEnable)
                        return;

                    mStrfilePath = newfile;
                    File saveFile = new File(mStrfilePath);
                    mStrfileName = saveFile.getName();
                    mTextFileName.setText(mStrfileName);
                    if (isAcceptMimeType(mStrfileName))
                    {
                        setPlayer(umPlayer);
                    }
                    else
                    {
                        setPlayer(sdkPlayer);
                    }
                    setState(prepareState);



                    Message msg = Message.obtain();
                    msg.what = UM_MSG_START_PLAY;
                    mPlayerHandler.sendMessageDelayed(msg, 2000);
                }
            }
        }

        super.onNewIntent(intent);
    }

    @Override
    public void OnViewCreated(int id, View view) {
        if (id == R.layout.videoview) {

            mTextCurTime = (TextView) view.findViewById(R.id.textview_currenttime);
            mTextTotalTime = (TextView) view.findViewById(R.id.textview_totaltime);
            mTextFileName = (TextView) view.findViewById(R.id.textview_filename);

            mBtnPlay = (ImageButton) view.findViewById(R.id.btn_play);
            mBtnPlay.setOnClickListener(clickhandler);

            mBtnReturn = (ImageButton) view.findViewById(R.id.btn_return);
            mBtnReturn.setOnClickListener(clickhandler);

            mBtnPrevious = (ImageButton) view.findViewById(R.id.btn_previous);
            mBtnPrevious.setOnClickListener(clickhandler);
            mBtnNext = (ImageButton) view.findViewById(R.id.btn_next);
            mBtnNext.setOnClickListener(clickhandler);
            mBtnSound = (ImageButton)view.findViewById(R.id.btn_menu);
            mBtnSound.setOnClickListener(clickhandler);

            view.findViewById(R.id.btn_next).setOnClickListener(clickhandler);
            view.findViewById(R.id.btn_menu).setOnClickListener(clickhandler);

            mUMVideoView = (UMVideoView) view.findViewById(R.id.layout_videoview);
            // Both video views take the screen size stored in the engine cookie.
            mUMVideoView.setFixedSize(
                    mEngine.getCookie().getScreenWidth(), mEngine.getCookie().getScreenHeight());

            initSDKVideoView(view); 

            initSoundView(view); 

            mSeekBar = (SeekBar) view.findViewById(R.id.seekbar_controlbar);
            mSeekBar.setMax(100);
            mSeekBar.setProgress(0);
            mSeekBar.setOnSeekBarChangeListener(mListenerSeekbar);
            mSeekBar.setEnabled(false);

            mViewLogo = (ImageView) view.findViewById(R.id.image_umlogo);
            mViewLogo.setOnClickListener(logoListener);

            mLayoutTitle =(ViewGroup) view.findViewById(R.id.title_bar);
            mLayoutControler =(ViewGroup) view.findViewById(R.id.control_bar);
        }
    }
    /**
     * Copies the history database's play list into mListAllMovie, tagging each item's file type
     * through acceptMimeType, then sorts the list with mPinYinCmp. Previous and next follow this
     * sorted order, and the list is built only in onCreate.
     */
    private void initPlayList()
    {
        if (mListAllMovie == null) {
            mListAllMovie = new ArrayList<UMFileItem>();
        }
        mListAllMovie.clear();
        
        UMPlayHistory db = new UMPlayHistory();
        db.open(this);
        ArrayList<UMFileItem> items = db.getPlayList();      
        db.close();

        mListAllMovie.clear();
        int size = items.size(); 
        for(int i = 0; i < size; i++) {
            items.get(i).setFileType(acceptMimeType(items.get(i).getFileName()));            
            mListAllMovie.add(items.get(i));
            LogUtil.LogShow(TAG, "indexOf="+ mListAllMovie.indexOf(items.get(i)), 113);
        }
        Collections.sort(mListAllMovie, mPinYinCmp); 
    }

    /**
     * Only fetches the AudioManager, which SDKPlayer.setMute uses to zero and restore the music
     * stream volume.
     */
    private void initSoundView(View view) 
    {
        // init audio manager instance
        this.mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Finds the current path in the sorted list and moves to the next item. With three items and
     * the current file at index 2, the last-file tip is shown. When the path is not found, index
     * stays -1 and index + 1 picks the first item. An empty list shows the empty-list tip.
     */
    private void getNextFile() {
        if (!bWndEnable)
            return;
        int index = -1;
        int count = mListAllMovie.size();
        LogUtil.LogShow(TAG, "index mStrfilePath=" + mStrfilePath, 113);

        if (count > 0)
        {
            for(int i=0;i<count;i++){
                UMFileItem item = mListAllMovie.get(i);

                LogUtil.LogShow(TAG, "index item.getFilePath()=" + item.getFilePath(), 113);
                if (item.getFilePath().equals(mStrfilePath)) {
                    index = i;
                    break;
                }
            }

            if (index != count -1) {
                LogUtil.LogShow(TAG, "index="+ index, 113);
                mStrfileName = mListAllMovie.get(index + 1).getFileName();
                mStrfilePath = mListAllMovie.get(index + 1).getFilePath();
                mTextFileName.setText(mStrfileName);

                if (isAcceptMimeType(mStrfilePath))
                {
                    setPlayer(umPlayer);
                }
                else
                {
                    setPlayer(sdkPlayer);
                }

                // Every caller has just set finish state, so this schedules a fresh start. If
                // prepare were already current, its queued start would be kept rather than
                // doubled.
                if(state != prepareState) {
                    setState(prepareState);



                    Message msg = Message.obtain();
                    msg.what = UM_MSG_START_PLAY;
                    mPlayerHandler.sendMessageDelayed(msg, 2000);
                }
            } else {
                showOKTips(
                        getString(R.string.dialog_title_um_prompt),
                        getString(R.string.videoplayer_dialog_body_current_is_lase_file),
                        clickListener, dismissListener);
            }
        }
        else
        {
            showOKTips(
                    getString(R.string.dialog_title_um_prompt),
                    getString(R.string.videoplayer_dialog_playlist_is_null),
                    clickListener, dismissListener);
        }
    }

    /**
     * Works like getNextFile but moves back one item. Index 0 (the first item) and -1 (path not
     * found) both show the first-file tip, since neither has a predecessor.
     */
    private void getLastFile() {
        if (!bWndEnable)
            return;
        int index = -1;
        int count = mListAllMovie.size();
        LogUtil.LogShow(TAG, "index mStrfilePath=" + mStrfilePath, 113);

        if (count > 0)
        {
            for(int i = 0;i < count;i++ ){
                UMFileItem item = mListAllMovie.get(i);
                LogUtil.LogShow(TAG, "index item.getFilePath()=" + item.getFilePath(), 113);
                if (item.getFilePath().equals(mStrfilePath)) {
                    index = i;
                    break;
                }
            }

            if (index > 0) {
                LogUtil.LogShow(TAG, "index="+ index, 113);
                mStrfileName = mListAllMovie.get(index-1).getFileName();
                mStrfilePath = mListAllMovie.get(index-1).getFilePath();
                mTextFileName.setText(mStrfileName);

                if (isAcceptMimeType(mStrfilePath))
                {
                    setPlayer(umPlayer);
                }
                else
                {
                    setPlayer(sdkPlayer);
                }

                if(state != prepareState) {
                    setState(prepareState);

                    Message msg = Message.obtain();
                    msg.what = UM_MSG_START_PLAY;
                    mPlayerHandler.sendMessageDelayed(msg, 2000);
                }
                bWndEnable = true;
            } else {
                showOKTips(
                        getString(R.string.dialog_title_um_prompt),
                        getString(R.string.videoplayer_dialog_body_current_is_first_file),
                        clickListener, dismissListener);
            }
        }
        else
        {
            showOKTips(
                    getString(R.string.dialog_title_um_prompt),
                    getString(R.string.videoplayer_dialog_playlist_is_null),
                    clickListener, dismissListener);
        }
    }

    /**
     * Sizes the MediaPlayer view to the screen and wires its callbacks. Completion moves to finish
     * state, and an error shows a tip whose OK button or dismissal closes the player through
     * finishActivity.
     */
    private void initSDKVideoView(View view) 
    {
        // Initial SDK player view and properties.
        mSDKVideoView = (UMSDKVideoView) view.findViewById(R.id.layout_sdkvideoview);
        mSDKVideoView.setFixedSize(
                mEngine.getCookie().getScreenWidth(), mEngine.getCookie().getScreenHeight());

        // Set MediaPlayer call back
        mSDKVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer arg0) {
            }
        });

        // Set MediaPlayer call back
        mSDKVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer arg0) {
                setState(finishState);
            }
        });

        // Set MediaPlayer call back
        mSDKVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                LogUtil.LogShow(TAG, "MediaPlayer.OnErrorListener"+ mp, 112);
                LogUtil.LogShow(TAG, "OnErrorListener_what"+what, 112);
                LogUtil.LogShow(TAG, "OnErrorListener_extra"+extra, 112);
                String strDlgBody = UMVideoPlayer.this.getString(R.string.videoplayer_dialog_body_format_not_support);
                // Error code 38 gets its own message in place of the generic unsupported-format
                // text.
                if(what == 38)
                {
                    strDlgBody = "该视频已停止播放！";
                }
                showOKTips(getString(R.string.dialog_title_um_prompt),
                        strDlgBody,
                        new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                bWndEnable = true;
                                finishActivity();
                            }
                        }, new DialogInterface.OnDismissListener(){
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                bWndEnable = true;
                                finishActivity();
                            }
                        });
                return false;
            }
        });
    }

    /**
     * Common interface for the engine path and the MediaPlayer path. Times go through
     * playTimeFormat as milliseconds, pause and resume keep the position, stop ends the file and
     * restores sound, and setMute toggles sound.
     */
    public interface IPlayer
    {
        public void initalize();
        public void play();
        public void pause();
        public void resume();
        public void stop();
        public void seekTo(int time);
        public int getTotalTime();
        public int getCurTime();
        public void fullscreen();
        public boolean isPlaying();
        public void setMute();
    }

    /**
     * Drives the inherited mEngine and its UMVideoView, and hides the SDK view while it is active.
     */
    private class UMPlayer implements IPlayer
    {
        private boolean bFullScreen = false;

        @Override
        public int getCurTime() {
            return (int) (mEngine.getPlayTime());
        }

        @Override
        public int getTotalTime() {
            return (int) (mEngine.getTotalTime());
        }

        @Override
        public void initalize() {
            bFullScreen = false;
            bMute = false;
            mSDKVideoView.setVisibility(View.GONE);
            mUMVideoView.setVisibility(View.VISIBLE);
            // Hands the engine, the file and the screen size to the view; play later starts the
            // same path on the engine.
            mUMVideoView.initVideo(mEngine, mStrfilePath, 
                    mEngine.getCookie().getScreenWidth(),
                    mEngine.getCookie().getScreenHeight());
        }

        @Override
        public void pause() {
            mEngine.pause();
        }

        @Override
        public void play() {
            mEngine.play(mStrfilePath);
            // Resize the ufile movie to full size
            mUMVideoView.setFixedSize(mEngine.getCookie().getScreenWidth(),mEngine.getCookie().getScreenHeight());
        }

        @Override
        public void resume() {
            mEngine.resume();
        }

        @Override
        public void seekTo(int time) {
            mEngine.seekTime(time);
        }

        @Override
        public void fullscreen() {
            bFullScreen = !bFullScreen;
            mEngine.change2FullScreen(bFullScreen);
        }

        @Override
        public void stop() {
            // Restore sound before stopping
            if (bMute) {
                setMute();
            }
            mEngine.stop();
        }
        @Override
        public boolean isPlaying() {
            return mEngine.mPlayState == 1;
        }

        @Override
        public void setMute() {
            bMute = !bMute;
            if (bMute)
            {
                mEngine.setMute();
                mBtnSound.setBackgroundResource(R.drawable.btn_key_unsound_bg);
            }
            else
            {
                mEngine.releaseMute();
                mBtnSound.setBackgroundResource(R.drawable.btn_key_sound_bg);
            }
        }
    }

    /**
     * Drives UMSDKVideoView. Mute works through the system music volume, so that volume has to be
     * restored, which stop does by toggling mute off.
     */
    private class SDKPlayer implements IPlayer
    {
        private boolean bFullcreen = false;
        private int iaudioVolume;
        private int iCurrentTime;

        @Override
        public int getCurTime() {
            return mSDKVideoView.getCurrentPosition();
        }

        @Override
        public int getTotalTime() {
            int time = mSDKVideoView.getDuration();

            return time;
        }

        @Override
        public void initalize() {
            bFullcreen = false;
            bMute = false;
            iaudioVolume = 0;
            mSDKVideoView.setVisibility(View.VISIBLE);
            mUMVideoView.setVisibility(View.GONE);
            mSDKVideoView.setVideoPath(mStrfilePath);
        }

        @Override
        public void pause() {
            // Saves the position so that resume can seek back to it before starting.
            iCurrentTime = mSDKVideoView.getCurrentPosition();
            mSDKVideoView.pause();
        }

        @Override
        public void play() {
            mSDKVideoView.start();
        }

        @Override
        public void resume() {
            mSDKVideoView.seekTo(iCurrentTime);
            mSDKVideoView.start();
        }

        @Override
        public void stop() {
            // Restore sound before stopping
            if (bMute) {
                setMute();
            }
            mSDKVideoView.release();
        }

        @Override
        public void seekTo(int time) {
            mSDKVideoView.seekTo(time);
        }

        @Override
        public void fullscreen() {

            // Toggles between stretching to the screen and fitting the video. A frame larger than
            // the screen is scaled by the smaller of the two ratios, which keeps its aspect. For
            // example, 1920x1080 on a 1280x720 screen scales by 0.667 to 1280x720, and 800x600 on
            // 720x480 takes min(0.9, 0.8) = 0.8 to give 640x480. A frame that already fits keeps
            // its own size.
            bFullcreen = !bFullcreen;
            if (bFullcreen) {
                // Expand video to full screen
                mSDKVideoView.setVideoScale(mEngine.getCookie().getScreenWidth(),mEngine.getCookie().getScreenHeight());
            } else {
                int videoWidth = mSDKVideoView.getVideoWidth();
                int videoHeight = mSDKVideoView.getVideoHeight();
                int mWidth = mEngine.getCookie().getScreenWidth();
                int mHeight = mEngine.getCookie().getScreenHeight();

                if(videoWidth > mWidth || videoHeight > mHeight) {
                    float scale = Math.min((float) mWidth / videoWidth, (float) mHeight / videoHeight);
                    videoWidth = (int) (videoWidth * scale);
                    videoHeight = (int) (videoHeight * scale);
                }
                mSDKVideoView.setVideoScale(videoWidth, videoHeight);
            }

        }

        @Override
        public boolean isPlaying() {
            return mSDKVideoView.isPlaying();
        }

        @Override
        public void setMute() { 
            bMute = !bMute;

            if (bMute)
            {
                // Saves the current music volume before setting it to zero, and unmute writes the
                // saved value back. initalize resets the saved value to 0.
                iaudioVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                mBtnSound.setBackgroundResource(R.drawable.btn_key_unsound_bg);
            }
            else
            {
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iaudioVolume, 0);
                mBtnSound.setBackgroundResource(R.drawable.btn_key_sound_bg);
            }
        }
    }

    /**
     * One object per playback state. Each button, lifecycle event and handler message calls a
     * method of the current state, and setState runs initialize on entry.
     */
    public interface IState {
        public void initialize();
        public void doPlay();
        public void doReturn();
        public void doPrious();
        public void doNext();
        public void doMenu();
    }

    /**
     * Playing: all buttons are enabled, the screen is kept awake and the bars are hidden. The play
     * button pauses, previous and next stop the file and pass through finish state before loading
     * the neighbouring file, and menu toggles mute.
     */
    private class PlayState implements IState {
        @Override
        public void initialize() {
            mBtnPlay.setEnabled(true);
            mBtnReturn.setEnabled(true);
            mBtnPrevious.setEnabled(true);
            mBtnNext.setEnabled(true);
            mBtnSound.setEnabled(true);
            LogUtil.LogShow(TAG, "mWakeLock playState acquireWakeLock", 113);
            acquireWakeLock();
            mBtnPlay.setBackgroundResource(R.drawable.btn_key_pause_bg);
            hideControlBar();
        }

        @Override
        public void doPlay() {
            player.pause();

            setState(pauseState);
        }

        @Override
        public void doReturn() {
            doExit();
        }

        @Override
        public void doPrious() {
            // Entering finish state first stops the timer, resets the time display and shows the
            // recommendations popup; getLastFile then switches the file and re-enters prepare.
            player.stop();
            setState(finishState);
            getLastFile();
        }

        @Override
        public void doNext() {
            player.stop();
            setState(finishState);
            getNextFile();
        }

        @Override
        public void doMenu() {
            player.setMute();
        }

    }

    /**
     * Paused by the user: the wake lock is released, and the logo and bars are shown. doPlay
     * returns to play state and resumes from the saved position.
     */
    private class PauseState implements IState {

        @Override
        public void initialize() {
            releaseWakeLock();
            mViewLogo.setImageResource(R.drawable.ummp_logo);
            mViewLogo.setVisibility(View.VISIBLE);
            mBtnPlay.setBackgroundResource(R.drawable.btn_key_play_bg);
            showControlBar();
        }

        @Override
        public void doPlay() {
            // setState runs first, so PlayState.initialize already takes the wake lock, and the
            // acquireWakeLock that follows finds it held and does nothing.
            setState(playState);
            LogUtil.LogShow(TAG, "mWakeLock PauseState acquireWakeLock", 113);
            acquireWakeLock();
            player.resume();
        }

        @Override
        public void doReturn() {
            doExit();
        }

        @Override
        public void doPrious() {
            player.stop();
            setState(finishState);
            getLastFile();
        }

        @Override
        public void doNext() {
            player.stop();
            setState(finishState);
            getNextFile();
        }

        @Override
        public void doMenu() {
            player.setMute();
        }

    }

    /**
     * Reached on MediaPlayer completion, on engine event 0, or on the way to another file. doPlay
     * replays the current file through prepare state, turning mute off first if it is on.
     */
    private class finishPlayState implements IState {

        @Override
        public void initialize() {
            // Shows the popup only when links have already loaded, then releases the lock and
            // resets the timer, seek bar and time text.
            showUMRecommendations();
            releaseWakeLock();
            stopProgressTimer();
            mlTotalTime = 0;
            mSeekBar.setProgress(0);
            updatePlayTime(0);
            mBtnPlay.setBackgroundResource(R.drawable.btn_key_play_bg);
            mViewLogo.setImageResource(R.drawable.ummedialogo);
            showControlBar();
        }

        @Override
        public void doPlay() {
            if (bMute) {
                player.setMute();
            }
            setState(prepareState);

            Message msg = Message.obtain();
            msg.what = UM_MSG_START_PLAY;
            mPlayerHandler.sendMessageDelayed(msg, 2000);
        }

        @Override
        public void doReturn() {
            doExit();
        }

        @Override
        public void doPrious() {
            player.stop();
            setState(finishState);
            getLastFile();
        }

        @Override
        public void doNext() {
            player.stop();
            setState(finishState);
            getNextFile();
        }

        @Override
        public void doMenu() {
            player.setMute();
        }
    }

    /**
     * Paused by the system, through onPause or the exit prompt, rather than by the user. Only play
     * and return act here; previous, next and menu are ignored. onResume, the prompt's cancel and
     * a repeated VIEW intent call doPlay to resume.
     */
    private class InterruptState implements IState {
        @Override
        public void initialize() {
            releaseWakeLock();
            mBtnPlay.setBackgroundResource(R.drawable.btn_key_play_bg);
            showControlBar();
            LogUtil.LogShow(TAG, "InteruptState initialize", 111);
        }

        @Override
        public void doPlay() {
            setState(playState);
            LogUtil.LogShow(TAG, "InteruptState doPlay", 113);
            acquireWakeLock();
            player.resume();
        }

        @Override
        public void doReturn() {
            doExit();
        }

        @Override
        public void doPrious() {

        }

        @Override
        public void doNext() {

        }

        @Override
        public void doMenu() {

        }
    }

    /**
     * Waiting for UM_MSG_START_PLAY, with the buttons disabled and the progress reset. doPlay
     * starts the current player and reads its duration, enables seeking, moves to play state,
     * starts the progress timer and asks for recommendation links.
     */
    private class preparePlayState implements IState {
        @Override
        public void initialize() {
            stopProgressTimer();
            mlTotalTime = 0;
            mSeekBar.setProgress(0);
            updatePlayTime(0);
            mBtnPlay.setEnabled(false);
            mBtnReturn.setEnabled(false);
            mBtnPrevious.setEnabled(false);
            mBtnNext.setEnabled(false);
            mBtnSound.setEnabled(false);
            mBtnPlay.setBackgroundResource(R.drawable.btn_key_pause_bg);
            mViewLogo.setImageResource(R.drawable.ummedialogo);

            // Always show control bar at this stage.
            showControlBar();
        }

        @Override
        public void doPlay() {
            player.play();
            // Read right after play starts. The seek listener and the percent bar both depend on
            // this value, and zero makes drags seek to 0 and keeps the bar still.
            mlTotalTime = player.getTotalTime();

            mSeekBar.setEnabled(true);
            setState(playState);

            startProgressTimer();
            
            initInputStream();
        }

        @Override
        public void doReturn() {
            doExit();
        }

        @Override
        public void doPrious() {

        }

        @Override
        public void doNext() {

        }

        @Override
        public void doMenu() {

        }
    }

    /**
     * A double tap toggles fullscreen only while playing; in other states the double tap is still
     * consumed.
     */
    protected void initGuesture() {
        mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (state == playState) {
                    player.fullscreen();
                }

                return true; // Consume the event
            }

        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = mGestureDetector.onTouchEvent(event);

        if (!result) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                result = super.onTouchEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (state == playState) {
                    if (mbShowControlBar) {
                        hideControlBar();
                    } else {
                        showControlBar();
                    }
                }
            }
        }

        return result;
    }

    /**
     * Fallback after an engine error. setPlayer stops the engine and loads the same file into the
     * MediaPlayer view, then prepare state schedules a start in two seconds.
     */
    private void onPlayError() {
        setPlayer(sdkPlayer);

        setState(prepareState);

        Message msg = Message.obtain();
        msg.what = UM_MSG_START_PLAY;
        mPlayerHandler.sendMessageDelayed(msg, 2000);
    }

    @Override
    public void notify(int event, int resultCode, Object data) {
        // Engine callback; event codes other than 0 and 1 are ignored.
        switch (event) {
        case 0: // play finished
            LogUtil.LogShow(TAG, "RmvbCBEvent_PlayFinish", 113);
            setState(finishState);
            break;
        case 1: // play error, fall back to the SDK player
            onPlayError();
            break;
        default:
            break;
        }

    }
    /**
     * Builds the recommendation request from the engine cookie (license, version, media tag and
     * screen size) and from device fields (model, device id, operator and country), then fetches
     * the link list. The same query string, partLink, is appended to every returned link url so
     * the linked page receives it too.
     */
    private Handler GetLinkListhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            boolean getReady = data.getBoolean("getReady");

            if (getReady) {
                String strLic = mEngine.getCookie().getLicense();
                String strVer = mEngine.getCookie().getVersion();
                String strUid = "";
                mstrmodel = Build.MODEL;
                String strMD = mstrmodel;
                TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                // getDeviceId can return null; mstrIMei then keeps its earlier value, which is
                // empty until a non-null id is read.
                String strImei = tm.getDeviceId();
                if (strImei != null) {
                    mstrIMei = strImei;
                } 
                String strPlatform = "android";
                String strRHV = "android";
                String strRbd = "2010_05_05_11_30";	
                String strOP = mstrOp;
                String strCC = mstrCountryIso;
                String strSC = ""; 
                String strpcap = ""; 
                String strapid = "APP_ID_PLACEHOLDER";
                String strMedia = "common";
                // the media tag is set only by FileList: a player opened from outside has none
                if(mEngine.getCookie().getMedia() != null && !mEngine.getCookie().getMedia().equals(""))
                {
                    strMedia = mEngine.getCookie().getMedia();
                }
                int _iScreenW = mEngine.getCookie().getScreenWidth();
                int _iScreenH = mEngine.getCookie().getScreenHeight();
                LogUtil.LogShow(TAG, "_iScreenW = " + _iScreenW, 111);
                LogUtil.LogShow(TAG, "_iScreenH = " + _iScreenH, 111);

                String partLink ="for="+strMedia+"&ver="+strVer+"&lic="+strLic+"&uid="+strUid+"&imei="+mstrIMei+"&md="+strMD+
                "&pf="+strPlatform+"&sw="+_iScreenW+"&sh="+_iScreenH+"&rhv="+strRHV+"&rbd="+strRbd+"&op="+strOP+ 
                "&cc="+strCC+"&sc="+strSC+"&pcap="+strpcap+
                "&apid="+strapid+"&media="+strMedia;
                
                String CheckLinkUrl = " http://links.example/link.aspx?" + partLink;
                if(IS_LINK_ENABLE)
                {
                    new Thread() { public void run() { // the link server is asked off the main thread
                    final UMInputStream links = new UMInputStream(UMVideoPlayer.this, CheckLinkUrl);
                    runOnUiThread(new Runnable() { public void run()
                    {
                        // umInputStream and mLinkList are assigned on the UI thread, where
                        // showUMRecommendations and the grid adapter read them.
                        umInputStream = links;
                        umInputStream.GetLinkList();
                        mLinkList = umInputStream.mArrayLinklist;
                        // Append the request parameters to every link url
                        for(int i=0 ; i< mLinkList.size() ;i++)
                        {
                            mLinkList.get(i).setlinkUrl(mLinkList.get(i).getlinkUrl()+"&"+partLink);
                        }
                        if (umInputStream != null)
                        {
                            AsyncImgGridViewAdapter gridAdapter = new AsyncImgGridViewAdapter(
                                    UMVideoPlayer.this, mLinkList, mGridUMRecommendations);
                            mGridUMRecommendations.setAdapter(gridAdapter);
                        }
                        LogUtil.LogShow("UMInputStream", "list size" + umInputStream.mArrayLinklist.size(), 112);
                        LogUtil.LogShow("UMInputStream", "list size" + mLinkList.size(), 112);
                    }});
                    }}.start();
                }
            }
        }
    };
    
    public void initInputStream()
    {
        if (mPUMRecommendations != null) {
            mPUMRecommendations.dismiss();
        }
        mPlayerHandler.sendEmptyMessageDelayed(GETLINKLIST, 1000);
    }

    /**
     * Inflates the popup once. Until links arrive, its grid shows the four placeholder items from
     * fillMap; the link handler later sets AsyncImgGridViewAdapter on the same grid.
     */
    private void initPopupWindow() {
        mVUMRecommendations = getLayoutInflater().inflate(R.layout.umrecommendations, null);
        mVUMRecommendations.setDrawingCacheEnabled(false);
        mPUMRecommendations = new PopupWindow(mVUMRecommendations);

        mGridUMRecommendations = (GridView) mVUMRecommendations
                .findViewById(R.id.gridview_recommendations);

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, fillMap(),
                R.layout.umrecommendations_griditem, new String[] {
                        "UMRecommendationsItem_imageId", "UMRecommendationsItem_textId" }, new int[] {
                        R.id.imageview_recommendatiositem, R.id.textview_recommendationitem });
        mGridUMRecommendations.setAdapter(simpleAdapter);
        if (umInputStream != null)
        {
            AsyncImgGridViewAdapter gridAdapter = new AsyncImgGridViewAdapter(this, mLinkList,mGridUMRecommendations);
            mGridUMRecommendations.setAdapter(gridAdapter);
        }		
    }

  
    private void showUMRecommendations() 
    {
        if ((mLinkList != null)&&(mLinkList.size() > 0))
        {
            mPUMRecommendations.showAtLocation(mLayoutControler, Gravity.CENTER, 0, 0);
            mPUMRecommendations.update(0, 0, mIUMRecommendationsWidth, mIUMRecommendationsHeight);
        }
    }

    /**
     * Builds one map per image entry, four in all. Each map holds an image resource id and a label
     * under the keys that the SimpleAdapter binds to the grid item's image and text views.
     */
    public List<Map<String, Object>> fillMap() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

        int i = 0;
        for (int i_imageIndex : UMRecommendatiosItem_imageIndex) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("UMRecommendationsItem_imageId", i_imageIndex);
            map.put("UMRecommendationsItem_textId", UMRecommendatiosItem_textIndex[i]);
            list.add(map);
            i++;
        }
        return list;
    }
    
    /**
     * The flag travels in the message Bundle under "getReady"; a false value makes
     * GetLinkListhandler skip the request.
     */
    private void sendMessageReady(Handler hHandler, boolean getReady) {

        Bundle data = new Bundle();
        data.putBoolean("getReady", getReady);
        Message m = new Message();
        m.setData(data);
        hHandler.sendMessage(m);
    }   
    
    /**
     * Stored as the grid cell's tag so that recycled cells reuse the views already found. Each
     * getter calls findViewById once and keeps the result.
     */
    class ViewCache
    {
        private View baseView;
        private TextView textView;
        private ImageView imageView;      

        public ViewCache(View baseView)
        {
            this.baseView = baseView;
        }
        
        public TextView getTextView()
        {
            if (textView == null)
            {
                textView = (TextView) baseView
                    .findViewById(R.id.textview_recommendationitem);           
            }
            
            return textView;
        }

        public ImageView getImageView()
        {
            if (imageView == null)
            {
                imageView = (ImageView) baseView.findViewById(R.id.imageview_recommendatiositem);
            }
            
            return imageView;
        }
    }

    /**
     * Grid of link items: each icon is loaded through AsyncImgLoader with the link name shown
     * under it, and a tap opens UMWeb on that link.
     */
    class AsyncImgGridViewAdapter extends ArrayAdapter<UMInputStream.LinkItem> {

        private GridView gridview;
        private AsyncImgLoader asyncImageLoader;
        public AsyncImgGridViewAdapter(Activity activity, List<UMInputStream.LinkItem> linkItem,GridView gridview) 
        {
            super(activity, 0,linkItem);      
            this.gridview = gridview;
            asyncImageLoader = new AsyncImgLoader();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            
            Activity activity = (Activity)getContext();
            View rowView = convertView;
            ViewCache viewCache;
            
            // A null convertView means a new cell, which gets a new ViewCache. A recycled cell
            // brings its cache in the tag.
            if (rowView == null)
            {
                LayoutInflater inflater = activity.getLayoutInflater();
                rowView = inflater.inflate(R.layout.umrecommendations_griditem, null);
                viewCache = new ViewCache(rowView);
                rowView.setTag(viewCache);
            }
            else 
            {
                viewCache = (ViewCache)rowView.getTag();
            }

            final UMInputStream.LinkItem Item = getItem(position);
            String imageUrl = Item.getIconUrl();
  
            ImageView  imageView = viewCache.getImageView();
            
            // Tagging the view with its url lets the async callback find the cell again. If the
            // cell has been recycled for another url in the meantime, findViewWithTag returns no
            // view for the old url, so the late image is dropped rather than shown in the wrong
            // cell.
            imageView.setTag(imageUrl);
            Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,new AsyncImgLoader.ImageCallback(){
                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                    ImageView imageViewByTag = (ImageView) gridview.findViewWithTag(imageUrl);
                    if (imageViewByTag != null && imageDrawable != null) {
                        imageViewByTag.setImageDrawable(imageDrawable);
                    }
                }
            });
            
            // A null from loadDrawable means the image is not cached yet; the umlink placeholder
            // shows until the callback sets the loaded image.
            if (cachedImage == null)
            {
                imageView.setImageResource(R.drawable.umlink);
            }
            else 
            {
                imageView.setImageDrawable(cachedImage);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    LogUtil.LogShow(TAG, "llinkItemListener", 112);
                    // A non-blank url opens UMWeb with URL and Title extras, both trimmed; a blank
                    // url shows a toast instead.
                    if (!Item.getlinkUrl().trim().equals("")&&(Item != null)) {
                        Intent intent = new Intent();
                        intent.setClass(UMVideoPlayer.this, UMWeb.class); 
                        Bundle bundle = new Bundle();
                        bundle.putString("URL", Item.getlinkUrl().trim());
                        bundle.putString("Title", Item.getLinkName().trim());
                        intent.putExtras(bundle); 
                        startActivity(intent);                        
                    } else {
                        Toast.makeText(UMVideoPlayer.this, "链接不存在！",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            
            TextView textView = viewCache.getTextView();
            textView.setText(Item.getLinkName());            
            
            return rowView;
        }
    }
}
