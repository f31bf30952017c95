/*
 * Plays one video at a time in a full-screen screen: it takes the video from a Parcelable intent
 * extra or a data URI, checks local files, and hands playback to the shared PlayerCore while a
 * static VideoRenderer draws into a SurfaceView. Player callbacks drive the flow. onPrepared
 * decides whether to start, resume at a saved position or only seek. onPlayError switches the
 * decoder mode or moves to the next sibling video. onPlayerFinished autoplays through the folder
 * or closes the screen. Shared flags such as paused, reloading, restorePending, freshStart, locked
 * and shareVisible tie these callbacks to touch gestures, key handling, the lock button, the
 * screenshot share screen and the settings dialogs. Progress reaches favorites, the media database
 * and the in-memory store through saveProgress whenever the video changes or the screen finishes,
 * and the battery, shutdown and time receivers registered in initialize are unregistered in
 * onDestroy.
 */
package com.um.yobo.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.um.mplayer.R;
import com.um.player.phone.data.BitmapCache;
import com.um.player.phone.util.funClass;
import com.um.util.FileUtil;
import com.um.util.MyUtil;
import com.um.util.SDCardUtil;
import com.um.player.codecs.UMCodecs;
import com.um.yobo.AppConstants;
import com.um.yobo.YoboApp;
import com.um.yobo.dialog.DeviceCallback;
import com.um.yobo.dialog.DeviceListDialog;
import com.um.yobo.dialog.SubtitleListener;
import com.um.yobo.dialog.SubtitleSettingDialog;
import com.um.yobo.dialog.VideoSettingDialog;
import com.um.yobo.dialog.VideoSettingListener;
import com.um.yobo.dlna.device.DeviceManager;
import com.um.yobo.db.FavoriteDao;
import com.um.yobo.db.VideoDbUtils;
import com.um.yobo.model.PlayItem;
import com.um.yobo.player.data.StringUtils;
import com.um.yobo.player.data.VideoInfo;
import com.um.yobo.player.data.VideoInfoStore;
import com.um.yobo.player.subtitle.PlayerCallback;
import com.um.yobo.player.subtitle.SubtitleController;
import com.um.yobo.remote.RemoteControlActivity;
import com.um.yobo.upgrade.UpgradeTask;
import com.um.yobo.util.DeviceUtil;
import com.um.yobo.util.LogUtil;
import com.um.yobo.util.ShareHelper;
import com.um.yobo.util.ToastUtils;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.cybergarage.upnp.Device;

public class VideoActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener, DeviceCallback, SubtitleListener, VideoSettingListener,
        PlayerCallback, PlayerListener, DeviceListener {
    /**
     * Intent extra key for the Parcelable VideoInfo. launch and launchFromHistory write it,
     * getVideoInfoFromIntent reads it, and playVideo writes the current video back under it.
     */
    static final private String videoInfoKey = "video_info";
    /**
     * Assigned only in initRenderer. applyScreenMode, playVideo's neighbours and playAdjacentVideo
     * call it without a null check, so initRenderer must have run before any of them.
     */
    private static VideoRenderer renderer;
    SeekBarHelper seekBarHelper = null;
    private ImageView previousButton;
    private ImageView playButton;
    private ImageView nextButton;
    private ImageView screenShotButton;
    private ImageView tvButton;
    private ImageView unlockButton;
    private ImageView moreButton;
    private SeekBar seekBar;
    private TextView totalTimeText;
    TextView playTimeText;
    private TextView videoNameText;
    private TextView nowTimeText;
    TextView batteryText;
    ProgressBar batteryBar;
    /**
     * 0 means no mode chosen yet, 1 brightness, 2 volume and 3 seek, as set in onScroll and
     * cleared in handleGestureEnd.
     */
    private int gestureMode;
    /**
     * Number of scroll events in the current gesture. At 0 the next onScroll only picks a mode;
     * from 1 onward it applies changes.
     */
    private int gestureCount;
    private BrightnessController brightnessController;
    private SeekController seekController;
    /**
     * The video now playing. playVideo, playNextVideo and onNewIntent replace it, and
     * saveProgress, the decoder checks and the subtitle handling all read it.
     */
    VideoInfo videoInfo;
    private DisplayMetrics metrics;
    private PowerManager.WakeLock wakeLock;
    AutoHideTimer autoHideTimer;
    private View loadingView;
    Handler handler;
    /**
     * Direction used by hasNextVideo and playNextVideo: true moves to the next sibling, false to
     * the previous one. playAdjacentVideo sets it, and onPlayerFinished resets it to true.
     */
    private boolean playingNext = true;
    /**
     * While true, onProgressUpdate leaves the seek bar alone so player updates do not fight a
     * drag. onPrepared clears it.
     */
    boolean seeking = false;
    private TextView loadingText;
    private SubtitleController subtitleController;
    PopupWindow menuPopup;
    /**
     * Set when a dialog or the device list paused playback. togglePlay then reloads the video
     * through playVideo instead of resuming.
     */
    boolean pausedForDialog;
    /**
     * Raised by finish and releaseResources so that onPause does not suspend the renderer of a
     * closing screen.
     */
    private boolean finishing = false;
    private int menuWidth;
    private VideoSettingDialog videoSettingDialog;
    private SubtitleSettingDialog subtitleSettingDialog;
    PlayerCore mediaPlayer;
    private ContentResolver contentResolver;
    /**
     * Display mode for renderer.updateLayout: 0 full, 1 fit and 2 original, following the labels
     * used in toggleScreenMode. initialize replaces the starting 1 with the value saved in config.
     */
    private int screenMode = 1;
    /**
     * Position captured by onBufferStart or saveCurrentProgress. When positive it overrides the
     * stored position on the next start or seek, and restoreSeek clears it.
     */
    private int resumePosition = 0;
    private TextView screenModeText = null;
    private GestureDetector gestureDetector;
    private boolean fullScreen = false;
    RelativeLayout bottomBar;
    RelativeLayout topBar;
    private RelativeLayout centerLayout;

    SurfaceView surfaceView;
    /**
     * Cleared in initialize on devices that DeviceUtil reports as low end.
     */
    private boolean allowHardwareDecode = true;
    /**
     * True while a decoder fallback, error reload or finished video is being handled. onPrepared
     * skips its whole body while it is set, and saveProgress stores position 0 when callers pass
     * it.
     */
    boolean reloading;
    boolean controlsVisible;
    private boolean subtitleVisible = true;
    /**
     * Mirrors the player state for the play icon and togglePlay. pausePlayback and resumePlayback
     * change it only on a real transition, so each player call happens once per change.
     */
    boolean paused;
    /**
     * True until the first onPrepared, which skips rewriting the video name on that first prepare.
     */
    private boolean firstStart = true;
    boolean locked;
    private LayoutInflater inflater;
    private RelativeLayout rootLayout;
    /**
     * Raised by captureScreen and consumed by a single takeScreenshot attempt, so a later
     * onScreenshotRequested does nothing unless a capture was asked for.
     */
    private boolean takingScreenshot = false;
    /**
     * True while the screenshot share screen is up or a capture is running. onTouchEvent swallows
     * touches, and back closes the share screen instead of leaving.
     */
    boolean shareVisible = false;
    private View shareView = null;
    private ImageView sharePicView = null;
    private Bitmap screenshotBitmap = null;
    private String screenshotPath = null;
    ShareController shareController = null;
    /**
     * Set by onPause and by a visible tips overlay, cleared by playAdjacentVideo and at the end of
     * onPrepared. While set, the next prepare only seeks and leaves playback paused.
     */
    private boolean restorePending = false;
    /**
     * Read by getVideoWidth under smart decoding. There a value of 0 makes it fall back to the
     * player's width; cachedHeight plays the same role for the height.
     */
    private int cachedWidth = 0;
    private int cachedHeight = 0;
    private View controlTipsView = null;
    /**
     * Set by playVideo and initRenderer and cleared by onPrepared. The remember-play setting
     * decides only the first prepare after it is set.
     */
    private boolean freshStart = false;
    /**
     * Tracks the requested orientation so the rotate menu item can flip between portrait and
     * landscape.
     */
    private boolean landscape = true;
    ShutdownReceiver shutdownReceiver = null;
    BatteryReceiver batteryReceiver = null;
    int[] batteryLevels = new int[]{95, 60, 30};
    TimeTickReceiver timeTickReceiver = null;

    /**
     * The favorites record wins, but the caller's path is kept.
     */
    public static void launchFromHistory(Context context, PlayItem item) {
        if (null != item) {
            PlayItem find = FavoriteDao.getInstance(context).find(item, true);
            if (null != find) {
                find.path = item.path;
                item = find;
            }
            // Copies the chosen record into a VideoInfo for the intent. Position and duration are
            // narrowed from long to int.
            final VideoInfo info = new VideoInfo();
            info.setPath(item.path);
            info.setPosition((int) item.position);
            info.setDuration((int) item.duration);
            info.setFileName(item.fileName);
            info.setType(item.type);
            info.setTitle(item.title);
            info.setDescription(item.description);
            info.setPosition((int) item.position);

            Intent intent = new Intent(context, VideoActivity.class);
            intent.putExtra(videoInfoKey, info);
            context.startActivity(intent);
        }
    }

    /**
     * Looks the path up in the in-memory store first. Whatever is found or newly created gets type
     * 0 and an empty title before it travels as the extra, so a history launch and a plain path
     * launch differ in those two fields.
     */
    public static void launch(Context context, String path) {
        Intent intent = new Intent(context, VideoActivity.class);
        VideoInfo findByPath = VideoInfoStore.getInstance().findByPath(path);
        // Unknown paths are added to the database before launch.
        if (findByPath == null) {
            findByPath = new VideoInfo();
            findByPath.setPath(path);
            VideoDbUtils.insert(context.getContentResolver(), findByPath);
        }
        findByPath.setType(0);
        findByPath.setTitle("");
        intent.putExtra(videoInfoKey, findByPath);
        context.startActivity(intent);
    }

    /**
     * Clears the gesture state so the next scroll picks its mode afresh. Controllers are left
     * alone while the share screen is shown.
     */
    private void handleGestureEnd(MotionEvent event) {
        gestureMode = 0;
        gestureCount = 0;
        if (!shareVisible) {
            if (brightnessController != null) {
                brightnessController.reset();
            }
            if (seekController != null) {
                seekController.endGesture();
            }
        }
    }

    /**
     * Writes the position to favorites, and for local files also to the media database and the
     * in-memory store. forceOriginal stores 0 instead of the seek bar value, and callers pass
     * reloading for it. The web URL field receives the save time in milliseconds as a string.
     */
    private void saveProgress(VideoInfo videoInfo, boolean forceOriginal) {
        if (videoInfo != null) {
            if (forceOriginal) {
                videoInfo.setPosition(0);
            } else {
                // The seek bar progress is the value saved. Before any bar exists,
                // getCurrentProgress gives 0, so an early save stores position 0.
                videoInfo.setPosition(getCurrentProgress());
            }
            videoInfo.setWebUrl("" + System.currentTimeMillis());

            PlayItem item = new PlayItem();
            item.selected = false;
            item.position = videoInfo.getPosition();
            item.duration = videoInfo.getDuration();
            item.fileName = videoInfo.getFileName();
            item.type = videoInfo.getType();
            item.title = videoInfo.getTitle();
            item.path = videoInfo.getPath();
            item.description = videoInfo.getDescription();

            FavoriteDao.getInstance(this).save(item, true);

            String path = videoInfo.getPath();
            if (!StringUtils.isNetworkPath(path)) {
                // Insert only when update reports no matching row.
                if (!VideoDbUtils.update(contentResolver, videoInfo)) {
                    VideoDbUtils.insert(contentResolver, videoInfo);
                }

                // Keeps the in-memory entry for the same path in step with the saved position,
                // duration and timestamp. Lists read from the store then show the new values
                // without a database reload.
                VideoInfo memInfo = VideoInfoStore.getInstance().findByPath(path);
                if (memInfo != null) {
                    memInfo.setWebUrl(videoInfo.getWebUrl());
                    memInfo.setPosition((int) videoInfo.getPosition());
                    memInfo.setDuration(videoInfo.getDuration());
                }
            } else {
                // For network paths, the record just saved to favorites is removed again, with
                // false passed as the flag.
                FavoriteDao.getInstance(this).remove(item, false);
            }
        }
    }

    private void castToDevice(Device device) {
        final String path = videoInfo.getPath();
        final boolean isNetwork = StringUtils.isNetworkPath(path);
        if ((isNetwork && path.startsWith("avformat://")) || (!isNetwork)) {
            String playPath = path;
            if (playPath.startsWith("avformat://")) {
                // Strips the wrapper prefix and passes the rest through ToastUtils.decodePath, so
                // the support check and the URL lookup see a plain path.
                playPath = ToastUtils.decodePath(playPath.replace("avformat://", ""));
            }
            boolean isSupported = DeviceManager.getInstance().isSupported(playPath);
            if (isSupported) {
                String toCastPath = DeviceManager.getInstance().getPlayUrl(playPath);
                if (TextUtils.isEmpty(toCastPath)) {
                    ToastUtils.show(R.string.yb_dlna_not_support_format);
                } else {
                    RemoteControlActivity.start(this, toCastPath, videoInfo.getFileName());
                    TCAgent.onEvent(this, "播放器界面内投影在线视频");
                }
            } else {
                ToastUtils.show(R.string.yb_dlna_not_support_format);
            }
        } else {
            RemoteControlActivity.start(this, path, videoInfo.getFileName());
            TCAgent.onEvent(this, "播放器界面内投影本地视频");
        }
    }

    /**
     * Pauses before capturing so the captured frame matches what stays on screen behind the share
     * view. shareVisible is raised first so onTouchEvent swallows touches while the capture runs;
     * takeScreenshot clears it again on failure.
     */
    private void captureScreen() {
        TCAgent.onEvent(this, "抓取屏幕");
        if (SDCardUtil.isSDCardExist()) {
            shareVisible = true;
            takingScreenshot = true;
            pausePlayback();
            // A failed capture resumes at once; a successful one keeps playback paused behind the
            // share screen.
            if (!takeScreenshot()) {
                resumePlayback();
            }
        } else {
            ToastUtils.show(getString(R.string.yb_play_no_sdcard));
        }
    }

    /**
     * Only saves and shares the bitmap. The tv_save click calls closeShareScreen right after,
     * which recycles the bitmap, so the save has to come first.
     */
    private void saveShareImage() {
        TCAgent.onEvent(this, "保存共享");
        if (SDCardUtil.isSDCardExist()) {
            if (screenshotBitmap != null) {
                // File name is the timestamp in the pattern yyyyMMddHHmmssSSS, an underscore and a
                // localized suffix. A result of 0 means saved and 2 means no space; anything else
                // is a failure.
                long millis = System.currentTimeMillis();
                Date curdate = new Date(millis);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
                String datatime = formatter.format(curdate) + "_";

                datatime = datatime + getResources().getString(R.string.yb_play_save_bitmap);
                int result = funClass.saveBitmap(AppConstants.savePath, datatime, screenshotBitmap);
                if (result == 0) {
                    ToastUtils.show(String.format(getString(R.string.yb_play_save_bitmap_success), AppConstants.savePath));
                    ShareHelper shareHelper = new ShareHelper(VideoActivity.this);
                    // The share path is built from savePath, the generated name and .png, so it
                    // must match the file name that saveBitmap writes.
                    shareHelper.share(AppConstants.savePath + datatime + ".png", "image/png");
                } else if (2 == result) {
                    ToastUtils.show(getString(R.string.yb_play_save_bitmap_no_space));
                } else {
                    ToastUtils.show(getString(R.string.yb_play_save_bitmap_fail));
                }
            }
        } else {
            ToastUtils.show(getString(R.string.yb_play_no_sdcard));
        }
    }

    @SuppressLint("NewApi")
    private void initialize() {
        setContentView(R.layout.yb_activity_video);

        mediaPlayer = PlayerCore.getInstance();
        // Marks this activity as the current owner of the shared player. onDestroy compares
        // against this before releasing, so an older screen does not stop a newer one's playback.
        mediaPlayer.setOwner(this);
        handler = new Handler();
        // contentResolver must be set before getVideoInfoFromIntent, which uses it to insert new
        // entries.
        contentResolver = getContentResolver();

        metrics = new DisplayMetrics();
        // These metrics are captured once here and used by the controllers and initRenderer.
        // applyScreenMode reads fresh metrics each time, because the orientation can change later.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        videoInfo = getVideoInfoFromIntent();
        // A null result means finish() was already called, so the rest of the setup is skipped.
        if (videoInfo != null) {
            // The stored values read through getDownloadedBytes and getTotalBytes are passed as
            // width and height. getVideoWidth and getVideoHeight use the same pair as fallbacks.
            setOrientationByVideoSize((int) videoInfo.getDownloadedBytes(), (int) videoInfo.getTotalBytes());

            if (!YoboApp.getInstance().isConnected()) {
                // An upgrade check is started only when isConnected reports false.
                UpgradeTask.check(this);
            }

            // Restores the mode saved by toggleScreenMode and finish, so the last chosen display
            // mode carries over between videos.
            screenMode = YoboApp.getInstance().getConfig().getScreenMode();
            // The decoder mode is set again here, in onBufferStart, in onDestroy and before
            // autoplaying the next video, so each start sees the current decoder choice.
            DecoderMode.setCurMode();
            if (DeviceUtil.isLowEndDevice()) {
                allowHardwareDecode = false;
            }
            inflater = LayoutInflater.from(this);
            rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
            setupMenu();
            setupShareView();
            setupSurfaceAndGestures();
            registerBatteryReceiver();
            registerShutdownReceiver();
            // The clock is filled at once. The time receiver registered next keeps it updated.
            updateClock();
            registerTimeReceiver();
            updateVideoName();

            TCAgent.onEvent(this, "播放视频");
        }
    }

    /**
     * Resolves the video to play, first from the Parcelable extra and then from the intent data
     * URI. It calls finish() and returns null when nothing usable is found, when a content URI
     * cannot be mapped to a file path, or when a local file fails checkFileValid.
     */
    private VideoInfo getVideoInfoFromIntent() {
        VideoInfo videoInfo = (VideoInfo) getIntent().getParcelableExtra(videoInfoKey);
        if (videoInfo == null) {
            Uri videoUri = getIntent().getData();
            String path = null;
            if (videoUri != null) {
                path = Uri.decode(videoUri.toString());
                if (path.startsWith("file://")) {
                    path = path.replaceFirst("file://", "");
                } else if (path.startsWith("content://")) {
                    path = getPathFromUri(videoUri);
                    if (path == null) {
                        finish();
                        return null;
                    }
                }
                videoInfo = new VideoInfo();
                videoInfo.setPath(path);

                VideoDbUtils.insert(contentResolver, videoInfo);
            }
        }
        if (videoInfo == null) {
            finish();
            return null;
        }
        String path = videoInfo.getPath();
        if (!StringUtils.isNetworkPath(path)) {
            if (!checkFileValid(path)) {
                finish();
                return null;
            } else if ((path.endsWith("m3u") || path.endsWith("m3u8")) && !path.startsWith("avformat://")) {
                videoInfo.setPath("avformat://" + path);
            }
        }
        return videoInfo;
    }

    /**
     * Rejects null, missing, empty and non-video paths, showing a toast for each. Missing or empty
     * files are also dropped from the store, and from the database when a store entry exists.
     */
    private boolean checkFileValid(String path) {
        boolean valid = false;
        if (path == null) {
            ToastUtils.show(getResources().getString(R.string.yb_play_path_no_exist));
        } else {
            File file = new File(path);
            if (!file.exists()) {
                VideoInfo info = VideoInfoStore.getInstance().findByPath(path);
                if (info == null) {
                    ToastUtils.show(getString(R.string.yb_play_no_file) + path);
                    VideoInfoStore.getInstance().remove(videoInfo);
                } else {
                    ToastUtils.show(info.getFileName() + getString(R.string.yb_play_no_file));
                    VideoInfoStore.getInstance().remove(info);
                    VideoDbUtils.delete(getContentResolver(), info);
                }
            } else if (file.length() == 0L) {
                ToastUtils.show(getResources().getString(R.string.yb_play_invalid_file));
                VideoInfo info = VideoInfoStore.getInstance().findByPath(path);
                if (info == null) {
                    VideoInfoStore.getInstance().remove(videoInfo);
                } else {
                    VideoInfoStore.getInstance().remove(info);
                    VideoDbUtils.delete(getContentResolver(), info);
                }
            } else if (!StringUtils.isVideoFile(path) && !path.endsWith(".m3u") && !path.endsWith(".m3u8")) {
                ToastUtils.show(getString(R.string.yb_play_error) + path);
            } else {
                valid = true;
            }
        }
        return valid;
    }


    /**
     * A nonzero resumePosition overrides the stored position. A position at or past the duration
     * restarts from 0: with a duration of 60000, position 60000 starts at 0 and position 30000
     * starts at 30000.
     */
    private void restoreProgress() {
        if (resumePosition > 0) {
            videoInfo.setPosition(resumePosition);
        }

        if (videoInfo.getPosition() != 0) {
            // start over when the saved position is at or past the end
            if ((int) videoInfo.getDuration() <= (int) videoInfo.getPosition()) {
                mediaPlayer.startAt(0);
            } else {
                mediaPlayer.startAt((int) videoInfo.getPosition());
            }
        } else {
            mediaPlayer.start();
        }

        // Subtitles come back only when subtitleVisible is set, so a subtitle the user turned off
        // stays hidden across restarts.
        if ((subtitleController != null) && (subtitleVisible)) {
            subtitleController.show();
        }

        // updateSeekBar does nothing until isPlayerReady reports true, so this call refreshes the
        // bar only once the player has prepared.
        updateSeekBar();
    }

    /**
     * Returns false when playlist mode is 0, when the video is not in the store, or when its
     * folder holds a single video. Example: at index 2 of 3 moving forward, the candidate is 3,
     * which is not below 3, so false.
     */
    private boolean hasNextVideo() {
        if (0 == YoboApp.getInstance().getConfig().getAutoPlay()) {
            return false;
        }
        // The store index is used as a position in the parent folder's list, so indexOf and
        // listByParent must agree on order for the sibling to be correct.
        int currentIndex = VideoInfoStore.getInstance().indexOf(videoInfo);
        if (currentIndex < 0) {
            return false;
        }
        VideoInfo[] infos = VideoInfoStore.getInstance().listByParent(videoInfo.getParentPath());
        // A null list, or a folder holding exactly one video, ends the check.
        if ((null != infos) && (infos.length != 1)) {
            if (playingNext) {
                currentIndex++;
            } else {
                currentIndex--;
            }
            if ((currentIndex < infos.length) && (currentIndex >= 0)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Both callers check hasNextVideo first, which keeps the shifted index inside the sibling
     * list.
     */
    private void playNextVideo() {
        LogUtil.debug("VideoViewAssist", "continueNextVideo");
        int currentIndex = VideoInfoStore.getInstance().indexOf(videoInfo);
        if (playingNext) {
            currentIndex++;
        } else {
            currentIndex--;
        }
        VideoInfo[] infos = VideoInfoStore.getInstance().listByParent(videoInfo.getParentPath());
        // The field is replaced before playVideo, so updateVideoName already shows the new name
        // while it loads.
        this.videoInfo = infos[currentIndex];
        updateVideoName();
        playVideo(infos[currentIndex]);
    }

    /**
     * Drops every pending handler task before posting, so queued continue or reload tasks cannot
     * run twice.
     */
    private void continueCurrentVideo() {
        LogUtil.debug("VideoViewAssist", "continueCurVideo");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // The handler was created on the main thread in initialize, so the task runs there after
        // the current callback returns.
        this.handler.post(new ContinueTask(this));
    }

    /**
     * Any exception is caught and printed, so a name update cannot break the player callback or
     * configuration change that calls it.
     */
    private void updateVideoName() {
        try {
            if (videoNameText != null && videoInfo != null) {
                String videoName = videoInfo.getFileName();
                videoNameText.setText(videoName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called repeatedly. It releases only a held lock and clears the field in every case,
     * so the next acquireWakeLock creates a fresh one.
     */
    final void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) this
                .getSystemService(Context.POWER_SERVICE);
        // A new wake lock is taken only when none is held, so repeated resumes do not stack locks.
        if (wakeLock == null) {
            // A screen-bright wake lock keeps the display on at full brightness during playback.
            // The class name serves as its tag.
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, this
                    .getClass().getName());
            wakeLock.acquire();
        }
    }

    private void setupSurfaceAndGestures() {
        // The activity gets scroll callbacks through GestureDetector.OnGestureListener, and double
        // taps go to DoubleTapListener.
        gestureDetector = new GestureDetector(this, this);
        gestureDetector.setOnDoubleTapListener(new DoubleTapListener(this));
        surfaceView = (SurfaceView) findViewById(R.id.sv_video);
        hideControls();
        surfaceView.setOnTouchListener(new TouchListener(this));
        // The lock is taken before rendering starts. onPlayerPaused releases it and
        // onPlayerResumed takes it again.
        acquireWakeLock();
        // false keeps the SurfaceView where the layout placed it. true would remove it and add it
        // back at index 0.
        initRenderer(false);

    }

    /**
     * The unlock button is always shown. While locked, or while the tips overlay is visible, the
     * bars stay hidden and the auto hide timer is not started.
     */
    @SuppressLint("NewApi")
    final void showControls() {
        unlockButton.setVisibility(View.VISIBLE);

        if (locked) {
            return;
        }

        if (controlTipsView != null && controlTipsView.getVisibility() == View.VISIBLE) {
            return;
        }

        if (ToastUtils.isSystemUiSupported()) {
            if (Build.VERSION.SDK_INT > 15) {
                // On API levels above 15 the system UI is made visible together with the controls,
                // and hideControls reverses this. The flag is set only when it differs.
                if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_VISIBLE) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        }

        controlsVisible = true;
        if (autoHideTimer == null) {
            autoHideTimer = new AutoHideTimer(VideoActivity.this);
        }
        // The timer is created once and reused. dispatchTouchEvent also calls start on every
        // touch.
        autoHideTimer.start();
        try {
            bottomBar.setVisibility(View.VISIBLE);
            // The top bar is shown only when the inflated layout supplied a video name view.
            // hideBars uses the same check.
            if (videoNameText != null) {
                topBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    final void hideControls() {
        if (ToastUtils.isSystemUiSupported()) {
            if (Build.VERSION.SDK_INT > 15) {
                if (getWindow().getDecorView().getSystemUiVisibility() != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        controlsVisible = false;
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
        }
        hideBars();
        unlockButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike hideControls, it leaves the unlock button and system UI alone. toggleLock relies on
     * this to keep the lock icon on screen while locked.
     */
    private void hideBars() {
        bottomBar.setVisibility(View.INVISIBLE);
        if (videoNameText != null) {
            topBar.setVisibility(View.GONE);
        }
        controlsVisible = false;
    }

    /**
     * Besides the share screen, it shows the loading view and inflates all control views. The
     * share view starts GONE and its save, cancel and two rotate buttons route to onClick.
     */
    private void setupShareView() {
        loadingView = findViewById(R.id.layout_loading_video);
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        loadingText = (TextView) findViewById(R.id.play_loading_tv);
        inflateControlViews();

        shareView = findViewById(R.id.share_video_screen);
        shareView.setVisibility(View.GONE);
        sharePicView = (ImageView) shareView.findViewById(R.id.iv_share_pic);

        shareView.findViewById(R.id.tv_save).setOnClickListener(this);
        shareView.findViewById(R.id.tv_cancel_save).setOnClickListener(this);
        shareView.findViewById(R.id.iv_rotate_left).setOnClickListener(this);
        shareView.findViewById(R.id.iv_rotate_right).setOnClickListener(this);

        shareController = new ShareController(this);
    }

    /**
     * Removes the earlier views before inflating, so it can run again on configuration change with
     * layouts for the new orientation. The play icon is restored from paused.
     */
    private void inflateControlViews() {
        if (bottomBar != null) {
            rootLayout.removeView(bottomBar);
        }
        if (topBar != null) {
            rootLayout.removeView(topBar);
        }
        if (centerLayout != null) {
            rootLayout.removeView(centerLayout);
        }
        if (controlTipsView != null) {
            rootLayout.removeView(controlTipsView);
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // Inflating with a null parent means the root layout params in the XML are not applied.
        // The params passed to addView decide size and placement instead.
        centerLayout = (RelativeLayout) inflater.inflate(R.layout.yb_include_video_center, null);
        rootLayout.addView(centerLayout, params);

        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        bottomBar = (RelativeLayout) inflater.inflate(R.layout.yb_include_video_bottom_bar, null);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rootLayout.addView(bottomBar, params);

        previousButton = (ImageView) bottomBar.findViewById(R.id.btn_previous);
        previousButton.setOnClickListener(VideoActivity.this);
        playButton = (ImageView) bottomBar.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);
        if (paused) {
            playButton.setImageResource(R.drawable.yb_btn_play_play);
        } else {
            playButton.setImageResource(R.drawable.yb_btn_play_pause);
        }

        nextButton = (ImageView) bottomBar.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(this);
        screenShotButton = (ImageView) bottomBar.findViewById(R.id.iv_screen_shot);
        screenShotButton.setOnClickListener(this);
        tvButton = (ImageView) bottomBar.findViewById(R.id.btn_tv);
        tvButton.setOnClickListener(this);
        unlockButton = (ImageView) findViewById(R.id.iv_unlock);
        unlockButton.setOnClickListener(this);
        unlockButton.setImageDrawable(getResources().getDrawable(R.drawable.yb_btn_play_unlock));
        seekBar = (SeekBar) bottomBar.findViewById(R.id.seekbar_play);
        // Each new inflation gets a new SeekBarHelper around its new seek bar. releaseResources
        // releases whichever helper is current.
        seekBarHelper = new SeekBarHelper(seekBar);
        totalTimeText = (TextView) bottomBar.findViewById(R.id.tv_totaltime);
        playTimeText = (TextView) bottomBar.findViewById(R.id.tv_playtime);

        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        topBar = (RelativeLayout) inflater.inflate(R.layout.yb_include_video_top_bar, null);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        rootLayout.addView(topBar, params);

        topBar.findViewById(R.id.iv_back).setOnClickListener(this);
        videoNameText = (TextView) topBar.findViewById(R.id.tv_video_name);
        nowTimeText = (TextView) topBar.findViewById(R.id.nowtime_tv);
        batteryBar = (ProgressBar) topBar.findViewById(R.id.batteryprogress_bar);
        batteryText = (TextView) topBar.findViewById(R.id.batteryprogress_text);
        moreButton = (ImageView) topBar.findViewById(R.id.iv_more);
        moreButton.setOnClickListener(this);

        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The tips overlay is added last, so it sits above the bars and the center layout while
        // onTouchEvent swallows touches behind it.
        if (YoboApp.getInstance().getConfig().shouldShowControlTips()) {
            controlTipsView = inflater.inflate(R.layout.yb_include_video_control_tips, null);
            rootLayout.addView(controlTipsView, params);
            controlTipsView.findViewById(R.id.btn_know).setOnClickListener(VideoActivity.this);
            updateControlTips();
        }

        // Both controllers are rebuilt on each inflation from the width captured in initialize,
        // not the width after rotation. applyScreenMode later gives the brightness controller the
        // current width.
        brightnessController = new BrightnessController(VideoActivity.this, metrics.widthPixels, this);
        seekController = new SeekController(VideoActivity.this, metrics.widthPixels, videoInfo.getDuration(), this);

        if (seekBar != null) {
            // Before the first layout pass getWidth returns 0, so on the first inflation the seek
            // controller receives a width of 0.
            int seekBarWidth = seekBar.getWidth();
            seekController.setWidth(seekBarWidth);
        }
    }

    /**
     * Undoes captureScreen. It hides the share view, frees the bitmap, brings back the controls
     * and resumes the pause taken before the capture, then clears shareVisible.
     */
    private void closeShareScreen() {
        setShareHidden(true);
        recycleScreenshot();
        showControls();
        resumePlayback();
        shareVisible = false;
    }

    private void toggleLock() {
        locked = !locked;
        if (locked) {
            unlockButton.setImageDrawable(getResources().getDrawable(R.drawable.yb_btn_play_lock));
            // Locking hides only the bars, so the lock icon stays visible for unlocking. Unlocking
            // shows everything again through showControls.
            hideBars();
        } else {
            unlockButton.setImageDrawable(getResources().getDrawable(R.drawable.yb_btn_play_unlock));
            showControls();
        }
        TCAgent.onEvent(this, "锁定屏幕");
    }

    /**
     * takingScreenshot is consumed by one attempt. On failure the toast depends on the decoder,
     * and shareVisible is cleared so touches work again.
     */
    private boolean takeScreenshot() {
        boolean status = false;
        if (takingScreenshot && mediaPlayer != null) {
            shareController.prepare();
            unlockButton.setVisibility(View.GONE);
            try {
                if (takingScreenshot && mediaPlayer != null) {
                    Bitmap bmp = mediaPlayer.captureFrame();
                    if (bmp != null) {
                        recycleScreenshot();
                        screenshotBitmap = bmp;
                        showScreenshot(screenshotBitmap);
                        // The controls are hidden once a frame is in hand, so only the share view
                        // stays in front of the paused video.
                        hideControls();
                        status = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            takingScreenshot = false;
            if (status) {
                // The completion step is posted on a new Handler.
                // handler.removeCallbacksAndMessages in continueCurrentVideo and onDestroy clears
                // only the field's queue, so it does not remove this task.
                new Handler().postDelayed(new ScreenshotDoneTask(this), shareController.getDelay());
            } else {
                boolean useSmart = isSmartDecode();
                boolean useHardware = isHardwareDecode();
                // When smart or hardware decoding is active, the toast suggests changing the
                // decoding mode; with software decoding it reports a plain error.
                if ((!useSmart) && (!useHardware)) {
                    ToastUtils.show(getString(R.string.yb_play_screen_shot_error));
                } else {
                    ToastUtils.show(getString(R.string.yb_play_screen_shot_change_mode));
                }
                shareVisible = false;
            }
        }
        return status;
    }

    private void updateSeekBar() {
        if (isPlayerReady()) {
            // The helper is enabled only for network paths, while the seek bar itself is enabled
            // whenever its max, the duration, is above 0.
            seekBarHelper.setEnabled(StringUtils.isNetworkPath(videoInfo.getPath()));
            seekBarHelper.setVisible(true);
            seekController.setDuration(videoInfo.getDuration());
            totalTimeText.setText(videoInfo.getDurationText());
            // Looked up again because inflateControlViews may have replaced the bottom bar.
            seekBar = (SeekBar) findViewById(R.id.seekbar_play);
            // Example: a duration of 0 gives max 0, which disables the bar; a duration of 90000
            // gives max 90000.
            seekBar.setMax((int) videoInfo.getDuration());
            seekBar.setEnabled(seekBar.getMax() > 0);
            // The saved position is shown only when resume is enabled.
            if (YoboApp.getInstance().getConfig().isRememberPlay()) {
                seekBar.setProgress((int) videoInfo.getPosition());
            }
            // A new listener is attached on every call, replacing the one set on the previous bar.
            seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
        }
    }

    /**
     * finishing is set first so onPause skips suspending the renderer.
     */
    private void releaseResources() {
        finishing = true;
        releaseWakeLock();
        // Volume keys go back to the system stream once the player closes. onResume selects the
        // music stream and onPause the default.
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        if (seekBarHelper != null) {
            seekBarHelper.release();
        }

        LogUtil.debug("VideoViewAssist", "clearResource release");

        mediaPlayer.release();
        if (autoHideTimer != null) {
            autoHideTimer.cancel();
        }
    }

    /**
     * Cycles the mode 1 to 2 to 0 to 1 and stores it. It does nothing until the player is ready,
     * because the layout needs the video size.
     */
    private void toggleScreenMode() {
        if (mediaPlayer.isReady()) {
            if (screenMode < 2) {
                screenMode++;
            } else {
                screenMode = 0;
            }
            applyScreenMode(false);
            onScreenModeChanged(screenMode);
            YoboApp.getInstance().getConfig().rememberPath(videoInfo.getPath());
            YoboApp.getInstance().getConfig().setScreenMode(screenMode);
            // Example: from mode 2 the next mode is 0, and the toast shows the full-screen string;
            // from 0 it goes to 1 and shows the fit string.
            ToastUtils.showLong(screenMode == 0 ? getResources().getString(R.string.yb_play_screenmode_full) : (1 == screenMode ? getResources().getString(R.string.yb_play_screenmode_fit) : getResources().getString(R.string.yb_play_screenmode_org)));

            TCAgent.onEvent(VideoActivity.this, "切换大小");
        }
    }

    /**
     * Maps a content URI to a file path through the MediaStore DATA column. It returns null when
     * the query gives no cursor, when the column is absent or when there is no row. Otherwise it
     * returns the first row's value, which can itself be null. managedQuery leaves closing the
     * cursor to the activity.
     */
    private String getPathFromUri(Uri uri) {
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        if (cursor == null || cursor.getColumnIndex(MediaStore.Video.Media.DATA) < 0 || !cursor.moveToFirst()) {
            return null;
        }
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

        return cursor.getString(column_index);
    }

    /**
     * Portrait only when the size is known and taller than wide, for example 720x1280. A zero or
     * negative size falls back to landscape.
     */
    private void setOrientationByVideoSize(int width, int height) {
        if (width > 0 && height > 0) {
            if (width < height) {
                landscape = false;
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else {
                landscape = true;
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        } else {
            landscape = true;
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    }

    /**
     * Reports the flag loaded from config in setupMenu.
     */
    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Runs on every playVideo and initRenderer, because the decoding mode can differ per video.
     * Smart decoding gets a push-buffer surface, and every other mode gets a normal one.
     */
    void updateSurfaceType() {
        boolean useSmart = isSmartDecode();
        if (useSmart) {
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else {
            surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        }
    }

    /**
     * Uses the player's size and falls back to getVideoWidth and getVideoHeight. Nothing is laid
     * out while either size is still 0. With init set, the orientation also follows the aspect
     * ratio.
     */
    void applyScreenMode(boolean init) {
        int videoW = mediaPlayer.getVideoWidth();
        int videoH = mediaPlayer.getVideoHeight();

        if ((videoW <= 0) || (videoH <= 0)) {
            videoW = getVideoWidth();
            videoH = getVideoHeight();
        }

        if (videoW > 0 && videoH > 0) {
            if (init) {
                setOrientationByVideoSize(videoW, videoH);
            }
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // updateLayout receives the video size, the current screen size and the mode. Fresh
            // metrics are read because the orientation may have changed since initialize.
            renderer.updateLayout(videoW, videoH, displayMetrics.widthPixels, displayMetrics.heightPixels, screenMode);
            onScreenModeChanged(screenMode);
            brightnessController.setWidth(displayMetrics.widthPixels);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch restarts the auto hide countdown.
        if (autoHideTimer != null) {
            autoHideTimer.start();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning false lets ACTION_DOWN fall through onTouchEvent. GestureDetector still
        // delivers the scroll callbacks afterwards.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {
        // Returning false keeps the ACTION_UP of a fast swipe unconsumed, so onTouchEvent still
        // reaches handleGestureEnd and resets the gesture mode.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * The first scroll event of a gesture only picks the mode from the start point. A vertical
     * move on the right half adjusts brightness (1), on the left half volume (2), and a horizontal
     * move seeks (3). Later events apply the change. If the first move has equal x and y
     * distances, no mode is chosen and the gesture does nothing until ACTION_UP resets
     * gestureCount.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Raw coordinates are screen-based, which matches the display width used below to split
        // the left and right halves.
        float oldX = e1.getRawX();
        float oldY = e1.getRawY();
        float moveY = (int) e2.getRawY();
        float moveX = (int) e2.getRawX();
        Display dis = getWindowManager().getDefaultDisplay();
        // These are the display's current size, so the left and right halves and the height
        // fraction follow rotation.
        int windowWidth = dis.getWidth();
        int windowHeigh = dis.getHeight();
        if (gestureCount != 0) {
            // distanceY is the previous y minus the current y, so an upward move passes a positive
            // fraction to the brightness or volume change.
            if (gestureMode == 1) {
                // The change is a fraction of the window height: 108 px of movement on a 1080 px
                // tall window passes 0.1.
                brightnessController.adjustBrightness(distanceY / windowHeigh);
            } else if (gestureMode == 2) {
                brightnessController.adjustVolume(distanceY / windowHeigh);
            } else if (gestureMode == 3) {
                seekController.seekBy(distanceX);
            }
        } else {
            // Example: on a 1080-wide window, a start at x 700 with a mostly vertical first move
            // selects brightness, and at x 300 it selects volume. A start exactly at x 540 selects
            // neither vertical mode.
            if (oldX > windowWidth * 0.5 && Math.abs(distanceY) > Math.abs(distanceX)) {
                gestureMode = 1;
            } else if (oldX < windowWidth * 0.5 && Math.abs(distanceY) > Math.abs(distanceX)) {
                gestureMode = 2;
            } else if (Math.abs(distanceX) > Math.abs(distanceY) && Math.abs(distanceX) > Math.abs(distanceY)) {
                gestureMode = 3;
            }
        }
        // The count grows on every event, including the first. That is what moves later events
        // into the branch that applies changes.
        gestureCount++;
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent above makes this read the new intent. A null result means finish() has already
        // run and saved progress, so nothing else is done.
        VideoInfo newVideoInfo = getVideoInfoFromIntent();
        if (newVideoInfo != null) {
            setOrientationByVideoSize((int) newVideoInfo.getDownloadedBytes(), (int) newVideoInfo.getTotalBytes());
            // A different path saves the old video's progress, releases the player and starts the
            // new one. The same path only resumes a ready player, or reloads one that never
            // prepared.
            if (videoInfo == null || !newVideoInfo.getPath().equals(videoInfo.getPath())) {
                if (videoInfo != null) {
                    saveProgress(videoInfo, reloading);
                }

                LogUtil.debug("VideoViewAssist", "onNewIntent release");

                mediaPlayer.release();
                videoInfo = newVideoInfo;
                updateVideoName();
                // onPause may have suspended the renderer during software decoding, so it is
                // un-suspended before the new video plays.
                renderer.setSuspended(false);
                playVideo(videoInfo);
            } else {
                if (mediaPlayer.isReady()) {
                    resumePlayback();
                } else {
                    playVideo(videoInfo);
                }
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Brightness is saved here and restored in onResume, so leaving the screen does not lose
        // the level.
        brightnessController.saveLevel();
        // Marks the next prepare as a return from background. onPrepared will then seek to the
        // saved spot but leave playback paused.
        restorePending = true;
        setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
        if (mediaPlayer != null && mediaPlayer.isReady()) {
            if (!paused) {
                pausePlayback();
            }
        }
        // The renderer is suspended only for software decoding, and not when the activity is
        // finishing. finish() and releaseResources set finishing first, so a closing screen is
        // never left suspended.
        if (!finishing) {
            if (renderer != null) {
                boolean useSmart = isSmartDecode();
                boolean useHardware = isHardwareDecode();
                if (!useSmart && !useHardware) {
                    renderer.setSuspended(true);
                }
            }
        }
        TCAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A seek still in progress when the screen went to the background keeps its helper visible
        // on return.
        if (seeking) {
            if ((renderer != null) && (seekBarHelper != null)) {
                seekBarHelper.setVisible(true);
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        brightnessController.restoreLevel();
    }

    /**
     * The paused flag guards both methods, so repeated calls reach the player at most once per
     * change. Icon updates happen in onPlayerPaused and onPlayerResumed, not here.
     */
    void resumePlayback() {
        if (this.paused) {
            this.paused = false;
            mediaPlayer.resume();
        }
    }

    void pausePlayback() {
        if (!this.paused) {
            this.paused = true;
            mediaPlayer.pause();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The share screen and the tips overlay take all touches. While locked, a touch only
        // reveals the unlock button.
        if (shareVisible) {
            return true;
        }
        if (controlTipsView != null && controlTipsView.getVisibility() == View.VISIBLE) {
            return true;
        }
        if (!locked) {
            // A gesture the detector consumes ends the event here. Unconsumed events still get the
            // ACTION_UP reset below.
            if (gestureDetector.onTouchEvent(event)) {
                return true;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    handleGestureEnd(event);
                    break;
            }
        } else {
            if (unlockButton.getVisibility() != View.VISIBLE) {
                unlockButton.setVisibility(View.VISIBLE);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Queued continue and reload tasks are dropped so they cannot run against a destroyed
        // screen.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        DecoderMode.setCurMode();

        if (mediaPlayer != null) {
            // Release the player only while this activity still owns it. PlayerCore is a shared
            // instance, and a newer VideoActivity may have claimed it through setOwner.
            if (this == mediaPlayer.getOwner()) {
                LogUtil.debug("VideoViewAssist", "onDestroy release");
                mediaPlayer.release();
            }
        }
        mediaPlayer = null;
        recycleScreenshot();
        unregisterBatteryReceiver();
        unregisterShutdownReceiver();
        unregisterTimeReceiver();
        // BitmapCache is cleared only when isConnected reports false.
        if (!YoboApp.getInstance().isConnected()) {
            BitmapCache.clear();
        }
        if (videoSettingDialog != null && videoSettingDialog.isShowing()) {
            videoSettingDialog.dismiss();
        }
        if (subtitleSettingDialog != null && subtitleSettingDialog.isShowing()) {
            subtitleSettingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back while locked only shows a tip.
            if (keyCode == KeyEvent.KEYCODE_BACK && locked) {
                ToastUtils.show(R.string.yb_play_lock_tips);
                return true;
            }
            // Any other key brings back the controls when no share screen is shown. The locked
            // handling below sits under the share-screen branch: there the center key unlocks,
            // arrow keys are not consumed, and all other keys are swallowed.
            if (keyCode >= 0 && keyCode != KeyEvent.KEYCODE_BACK) {
                if (!shareVisible) {
                    if (!controlsVisible) {
                        showControls();
                    }
                } else {
                    if (locked) {
                        if (unlockButton.getVisibility() == View.INVISIBLE) {
                            unlockButton.setVisibility(View.VISIBLE);
                        }
                        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            toggleLock();
                            return true;
                        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
                                || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                                || keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                            return false;
                        }
                        return true;
                    }
                }
            }
        }
        // menu and search keys are consumed; while locked only power and volume keys reach the system
        if (KeyEvent.KEYCODE_MENU != keyCode && KeyEvent.KEYCODE_SEARCH != keyCode
                && (keyCode == KeyEvent.KEYCODE_POWER
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || !locked)) {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP ||
                keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.iv_more:
                String str = getResources().getString(R.string.yb_play_menu_dsiplaysceen);
                // The menu label joins the display-screen prefix with the name of the current
                // mode, matching the toast shown by toggleScreenMode.
                str = (0 == screenMode) ? str + getResources().getString(R.string.yb_play_screenmode_full) : ((1 == screenMode) ? str + getResources().getString(R.string.yb_play_screenmode_fit) : str + getResources().getString(R.string.yb_play_screenmode_org));
                screenModeText.setText(str);
                menuPopup.setFocusable(true);
                // Right-aligns the popup with the button. Example: a 300 px menu under a 48 px
                // button is shifted 252 px left, and 8.5 dp down.
                menuPopup.showAsDropDown(view, -(menuWidth - view.getWidth()), MyUtil.dip2px(this, 8.5f));
                break;
            case R.id.tv_setting:
                // Video settings are refused for network paths. For local paths, playback pauses
                // only if it was running, and pausedForDialog marks the next play press as a
                // reload.
                if (!StringUtils.isNetworkPath(videoInfo.getPath())) {
                    if (isPlayerReady() && !paused) {
                        pausedForDialog = true;
                        pausePlayback();
                    }
                    menuPopup.dismiss();
                    if (videoSettingDialog != null && videoSettingDialog.isShowing()) {
                        videoSettingDialog.dismiss();
                    }
                    // A dialog still showing from before is dismissed first, so only one instance
                    // stays open.
                    videoSettingDialog = new VideoSettingDialog(VideoActivity.this, this);
                    videoSettingDialog.setOnDismissListener(new VideoSettingDismissListener(this));
                    videoSettingDialog.show();
                } else {
                    ToastUtils.show(getString(R.string.yb_play_not_support_video_setting));
                }
                break;
            case R.id.tv_title_setting:
                if (!StringUtils.isNetworkPath(videoInfo.getPath())) {
                    if (isPlayerReady() && !paused) {
                        pausedForDialog = true;
                        pausePlayback();
                    }
                    menuPopup.dismiss();
                    if (subtitleSettingDialog != null && subtitleSettingDialog.isShowing()) {
                        subtitleSettingDialog.dismiss();
                    }
                    subtitleSettingDialog = new SubtitleSettingDialog(this, videoInfo.getVideoUrl(), videoInfo.getPath(), subtitleVisible, this);
                    subtitleSettingDialog.setOnDismissListener(new SubtitleDismissListener(this));
                    subtitleSettingDialog.show();
                    TCAgent.onEvent(this, "字幕设置");
                } else {
                    ToastUtils.show(getString(R.string.yb_play_not_support_subtitle));
                }
                break;
            case R.id.tv_display_sceen:
                menuPopup.dismiss();
                toggleScreenMode();
                break;
            case R.id.tv_rotate_sceen:
                menuPopup.dismiss();
                if (landscape) {
                    landscape = false;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    landscape = true;
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                applyScreenMode(false);
                TCAgent.onEvent(this, "横竖切换");
                break;
            case R.id.btn_previous:
                if (!StringUtils.isNetworkPath(videoInfo.getPath())) {
                    // Previous and next are ignored for network paths, because sibling lookup
                    // works on the store's folder lists.
                    playAdjacentVideo(false);
                }
                break;
            case R.id.btn_next:
                if (!StringUtils.isNetworkPath(videoInfo.getPath())) {
                    playAdjacentVideo(true);
                }
                break;
            case R.id.btn_play:
                togglePlay();
                break;
            case R.id.btn_tv:
                // With a remembered device the video is cast at once. Otherwise the device list
                // opens and playback pauses for it, with pausedForDialog set.
                Device device = YoboApp.getInstance().getDevice();
                if (null != device) {
                    castToDevice(device);
                } else {
                    if (isPlayerReady() && !paused) {
                        pausedForDialog = true;
                        pausePlayback();
                    }
                    DeviceListDialog dialog = new DeviceListDialog(this, this);
                    dialog.setOnDismissListener(new DeviceDialogDismissListener(this));
                    dialog.show();
                }
                break;
            case R.id.iv_unlock:
                toggleLock();
                break;
            case R.id.iv_screen_shot:
                captureScreen();
                break;
            case R.id.btn_know:
                // The tips flag is cleared in config. updateControlTips then hides the overlay and
                // shows the controls, and restoreProgress starts playback from the saved spot.
                YoboApp.getInstance().getConfig().setControlTipsShown(false);
                updateControlTips();
                restoreProgress();
                // onPrepared left playback paused behind the tips; restoreProgress started it
                paused = false;
                playButton.setImageResource(R.drawable.yb_btn_play_pause);
                break;
            case R.id.iv_rotate_left: {
                // The old bitmap is recycled only after rotation returned a new one.
                Bitmap bmp = funClass.Rotate(screenshotBitmap, -90);
                if (bmp != null) {
                    screenshotBitmap.recycle();
                    screenshotBitmap = bmp;
                    showScreenshot(screenshotBitmap);
                }
                break;
            }
            case R.id.iv_rotate_right: {
                Bitmap bmp = funClass.Rotate(screenshotBitmap, 90);
                if (bmp != null) {
                    screenshotBitmap.recycle();
                    screenshotBitmap = bmp;
                    showScreenshot(screenshotBitmap);
                }
                break;
            }
            case R.id.tv_cancel_save:
                closeShareScreen();
                break;
            case R.id.tv_save:
                // The bitmap is written and shared before closeShareScreen recycles it.
                saveShareImage();
                closeShareScreen();
                break;
            default:
                break;
        }
    }

    private void togglePlay() {
        // After a dialog paused playback, the play button reloads the video through playVideo
        // instead of resuming it.
        if (pausedForDialog) {
            pausedForDialog = false;
            playVideo(videoInfo);
        } else if (this.paused) {
            resumePlayback();
        } else {
            pausePlayback();
            this.paused = true;
        }
    }

    /**
     * Seek bar progress, in the same unit as the duration used as its max. Returns 0 before the
     * bar exists.
     */
    private int getCurrentProgress() {
        if (null == seekBar) {
            return 0;
        }
        return seekBar.getProgress();
    }

    /**
     * Does nothing for videos missing from the store. At either end of the folder it shows a toast
     * and keeps the current video. restorePending is cleared so the new video starts playing
     * instead of waiting paused.
     */
    private void playAdjacentVideo(boolean next) {
        final int index = VideoInfoStore.getInstance().indexOf(videoInfo);
        if (index < 0) {
            return;
        }
        final VideoInfo[] infos = VideoInfoStore.getInstance().listByParent(videoInfo.getParentPath());
        if (null == infos) {
            return;
        }
        if (next) {
            // Example: at index 2 in a folder of 3, 3 is not below 3, so the no-next toast appears
            // and the current video keeps playing.
            if (infos.length == 1 || (index + 1 >= infos.length)) {
                ToastUtils.show(getString(R.string.yb_play_no_videonext));
                return;
            }
            // The current video's progress is saved before the switch. Passing reloading means a
            // finished or failed video is stored at 0.
            saveProgress(videoInfo, reloading);
            playingNext = true;
            restorePending = false;
            // onPause may have suspended the renderer during software decoding, so it is
            // un-suspended before the next video loads.
            renderer.setSuspended(false);
            playVideo(infos[index + 1]);
            showControls();
        } else {
            if (infos.length == 1 || (index - 1 <= -1)) {
                ToastUtils.show(getString(R.string.yb_play_no_videoprev));
                return;
            }
            saveProgress(videoInfo, reloading);
            playingNext = false;
            restorePending = false;
            renderer.setSuspended(false);
            playVideo(infos[index - 1]);
            showControls();
        }
    }

    /**
     * Every call path runs with controlTipsView set: inflateControlViews calls this only after
     * inflating it, and btn_know lives inside that view.
     */
    private void updateControlTips() {
        if (YoboApp.getInstance().getConfig().shouldShowControlTips()) {
            controlTipsView.setVisibility(View.VISIBLE);
            hideControls();
        } else {
            controlTipsView.setVisibility(View.GONE);
            showControls();
        }
    }

    /**
     * The popup gets a transparent background drawable, which lets setOutsideTouchable dismiss it
     * when the user taps outside.
     */
    private void setupMenu() {
        View menu = LayoutInflater.from(this).inflate(R.layout.yb_layout_video_menu, null);
        screenModeText = (TextView) menu.findViewById(R.id.tv_display_sceen);
        screenModeText.setOnClickListener(this);
        menu.findViewById(R.id.tv_setting).setOnClickListener(this);
        menu.findViewById(R.id.tv_title_setting).setOnClickListener(this);
        menu.findViewById(R.id.tv_rotate_sceen).setOnClickListener(VideoActivity.this);

        menuPopup = new PopupWindow(menu, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        menuPopup.setTouchable(true);
        menuPopup.setOutsideTouchable(true);
        ColorDrawable popupWindowDw = new ColorDrawable(0x00000000);
        menuPopup.setBackgroundDrawable(popupWindowDw);
        // menuWidth is read from dimens and used in onClick to right-align the popup under the
        // more button.
        menuWidth = (int) VideoActivity.this.getResources().getDimension(R.dimen.yb_play_menu_width);
        fullScreen = YoboApp.getInstance().getConfig().getFullScreen();
        applyFullScreen(fullScreen);
    }

    void applyFullScreen(Boolean isFull) {
    }

    void showScreenshot(Bitmap bmp) {
        if (sharePicView != null) {
            // The bitmap becomes the view's background. The params below size the view so the
            // image keeps its aspect ratio.
            BitmapDrawable drawable = new BitmapDrawable(bmp);
            sharePicView.setBackgroundDrawable(drawable);

            int picW = bmp.getWidth();
            int picH = bmp.getHeight();

            int maxW = metrics.widthPixels;
            int maxH = metrics.heightPixels;

            // True when the bitmap is taller relative to the screen, so the height is fixed and
            // the width scaled. Example: a 640x480 bitmap on a 1920x1080 screen compares 691200
            // with 921600, which gives a view of 1440x1080.
            boolean smallPic = picW * maxH < picH * maxW;
            if (smallPic) {
                // Multiplying before dividing keeps integer precision. Example: 1080 * 640 / 480 =
                // 1440, where dividing first would give 1080 * 1 = 1080.
                maxW = maxH * picW / picH;
            } else {
                maxH = maxW * picH / picW;
            }
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sharePicView.getLayoutParams();
            params.width = maxW;
            params.height = maxH;
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            sharePicView.setLayoutParams(params);
        }
    }

    /**
     * Resets the player and the per-video state. Writing the info back into the intent makes a
     * recreated activity reopen this video.
     */
    protected void playVideo(VideoInfo videoInfo) {
        subtitleVisible = true;
        this.paused = false;
        this.videoInfo = videoInfo;
        getIntent().putExtra(videoInfoKey, videoInfo);
        this.reloading = false;
        // reset drops the previous source before the renderer receives the new VideoInfo below.
        mediaPlayer.reset();

        try {
            String videoPath = this.videoInfo.getPath();
            long duration = this.videoInfo.getDuration();

            int tmpIndex = videoPath.lastIndexOf(".");
            if (-1 != tmpIndex) {
                // Example: /sdcard/a.mp4 yields the format mp4. A path with no dot skips analytics
                // entirely.
                String format = videoPath.substring(tmpIndex + 1);
                // Analytics are sent only when the path has an extension and a known positive
                // duration.
                if (null != format && videoPath.length() > 0 && duration > 0) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("格式", format);
                    map.put("时长", "" + duration);
                    TCAgent.onEvent(this, "视频信息", null, map);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (renderer != null) {
            renderer.setVideoInfo(videoInfo);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(videoInfo.getDurationText());
        }

        if (seekBar != null) {
            seekBar.setMax((int) videoInfo.getDuration());
            // A zero duration, which is usual for streams before buffering ends, leaves the seek
            // bar disabled.
            if (0 == seekBar.getMax()) {
                seekBar.setEnabled(false);
            } else {
                seekBar.setEnabled(true);
            }
        }
        // Re-adding the SurfaceView at index 0 keeps it under all control layers and gives the new
        // video a fresh surface.
        rootLayout.removeView(surfaceView);
        rootLayout.addView(surfaceView, 0);

        updateSurfaceType();
        // freshStart lets onPrepared apply the remember-play setting to this video's first prepare
        // only.
        freshStart = true;

        if (!locked) {
            unlockButton.setVisibility(View.GONE);
        }
        showControls();
    }

    @Override
    public void onSubtitleSelected(String path) {
        // A picked subtitle is applied only when no existing subtitle file is on record.
        if (TextUtils.isEmpty(videoInfo.getVideoUrl()) || !new File(videoInfo.getVideoUrl()).exists()) {
            videoInfo.setVideoUrl(path);
            VideoDbUtils.update(contentResolver, videoInfo);
            if (subtitleVisible && subtitleController != null) {
                subtitleController.load(path);
                subtitleController.show();
            }
        }
    }

    public void initRenderer(boolean recreate) {
        // reloading is cleared so the first onPrepared after a new renderer is not skipped.
        reloading = false;

        if (recreate) {
            rootLayout.removeView(surfaceView);
            rootLayout.addView(surfaceView, 0);
        }
        // renderer is static, so it is shared by every instance and replaced on each call.
        renderer = new VideoRenderer(surfaceView);
        renderer.setListener(this);
        // The renderer is prepared with the screen size captured in initialize and the current
        // video. It reports back through the PlayerListener methods of this activity.
        renderer.prepare(metrics.widthPixels, metrics.heightPixels, videoInfo);

        final SurfaceHolder holder = surfaceView.getHolder();
        // The surface starts as normal. updateSurfaceType then switches it to push buffers under
        // smart decoding.
        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        updateSurfaceType();
        freshStart = true;

        // 判断硬件是否支持3D
        UMCodecs um_codecs_util = UMCodecs.getInstance(this, true, false, false, -1, -1);
        um_codecs_util.EnableS3D(true);
        // Uses a 32-bit surface format when the codec reports 3D support, and 16-bit otherwise.
        if (um_codecs_util.S3DSupported()) {
            holder.setFormat(PixelFormat.RGBA_8888);
        } else {
            holder.setFormat(PixelFormat.RGB_565);
        }

        // Previous, next and screenshot stay disabled until onPrepared enables them.
        setNavEnabled(false);
        showControls();
    }

    @Override
    public void onSubtitleChanged(boolean visible, String path) {
        // Unlike onSubtitleSelected, this always stores the path and updates the database, even
        // when the subtitle is being hidden.
        subtitleVisible = visible;
        videoInfo.setVideoUrl(path);
        VideoDbUtils.update(contentResolver, videoInfo);
        if (subtitleVisible) {
            if (subtitleController != null) {
                subtitleController.load(path);
                subtitleController.show();
            }
        } else {
            if (subtitleController != null) {
                subtitleController.hide();
            }
        }
    }

    @Override
    public void onSeek(int progress) {
        // Seeks the shared PlayerCore directly, the same instance the mediaPlayer field holds
        // while this screen owns it.
        PlayerCore.getInstance().seekTo(progress);
    }

    @Override
    public void onDeviceSelected(Device device) {
        // The chosen device is used first and then saved, so the next tv button press casts
        // without showing the list.
        castToDevice(device);
        YoboApp.getInstance().saveDevice(device);
    }

    /**
     * The stored value from videoInfo is the last fallback. Smart decoding prefers cachedWidth and
     * then the player's width; other modes use the player's width whenever it is positive.
     */
    public int getVideoWidth() {
        int width = 0;
        if (videoInfo != null) {
            // The value read through getDownloadedBytes is the fallback width, the same value
            // initialize passes as width to setOrientationByVideoSize.
            width = (int) videoInfo.getDownloadedBytes();
        }
        if (isSmartDecode()) {
            // Smart decoding drops the stored fallback. If cachedWidth and the player's width are
            // both 0, the result is 0 and applyScreenMode lays out nothing.
            width = cachedWidth;
            if ((width == 0) && mediaPlayer != null) {
                if (mediaPlayer.getVideoWidth() > 0) {
                    width = mediaPlayer.getVideoWidth();
                }
            }
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer.getVideoWidth() > 0) {
                    width = mediaPlayer.getVideoWidth();
                }
            }
        }
        return width;
    }

    /**
     * Mirrors getVideoWidth, using getTotalBytes, cachedHeight and the player's height in the same
     * order.
     */
    public int getVideoHeight() {
        int height = 0;
        if (videoInfo != null) {
            height = (int) videoInfo.getTotalBytes();
        }
        if (isSmartDecode()) {
            height = cachedHeight;
            if ((height == 0) && mediaPlayer != null) {
                if (mediaPlayer.getVideoHeight() > 0) {
                    height = mediaPlayer.getVideoHeight();
                }
            }
        } else {
            if (mediaPlayer != null) {
                if (mediaPlayer.getVideoHeight() > 0) {
                    height = mediaPlayer.getVideoHeight();
                }
            }
        }
        return height;
    }

    /**
     * Both decoding checks ask PlayerCore about the current videoInfo, so the answer can change
     * when the video changes.
     */
    public boolean isSmartDecode() {
        return mediaPlayer.isSmartDecode(videoInfo);
    }

    public boolean isHardwareDecode() {
        return mediaPlayer.isHardwareDecode(videoInfo);
    }

    @Override
    public long getPlayPosition() {
        // Any exception from the player gives 0, and so does a player that is not ready.
        try {
            if (isPlayerReady()) {
                return PlayerCore.getInstance().getPosition();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * The seek bar position is captured before the continue task reloads the video, so playback
     * resumes where it stopped.
     */
    @Override
    public void onBufferStart(int position) {
        DecoderMode.setCurMode();
        resumePosition = getCurrentProgress();
        if (resumePosition > 0) {
            videoInfo.setPosition(resumePosition);
        }

        continueCurrentVideo();
    }

    @Override
    public boolean isPlayerReady() {
        return PlayerCore.getInstance().isReady();
    }

    @Override
    public void onPrepared() {
        // Previous, next and screenshot are enabled on every prepare, including one whose body is
        // skipped below.
        setNavEnabled(true);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        try {
            // The name is rewritten on every prepare after the first.
            if (!firstStart) {
                if (videoNameText != null && videoInfo != null) {
                    videoNameText.setText(videoInfo.getFileName());
                }
            }
        } catch (Exception e) {
        }
        firstStart = false;
        // A prepare that arrives while reloading is set is skipped entirely. That path is driven
        // by ContinueTask or ReloadTask after a decoder switch or error.
        if (!reloading) {
            boolean useSmart = isSmartDecode();
            boolean useHardware = isHardwareDecode();
            if (useSmart) {
                TCAgent.onEvent(this, "智能播放成功");
            } else if (useHardware) {
                TCAgent.onEvent(this, "硬解码播放成功");
            } else {
                TCAgent.onEvent(this, "软解码播放成功");
            }

            // Start from paused. The player is only started in the branch below, so paused drops
            // to false there. When a restore is pending, restoreSeek only seeks and playback stays
            // paused.
            paused = true;
            // Holds the remember-play setting, which decides whether the first prepare of a new
            // video resumes the saved position or starts from 0.
            boolean resume = YoboApp.getInstance().getConfig().isRememberPlay();

            // While the control tips overlay is visible, playback must wait. Forcing
            // restorePending here turns this prepare into a seek only, and the tips button later
            // starts playback through restoreProgress.
            if (controlTipsView != null && controlTipsView.getVisibility() == View.VISIBLE) {
                restorePending = true;
            }
            if (restorePending) {
                restoreSeek();
            } else {
                // The resume setting only decides the first prepare after playVideo or
                // initRenderer set freshStart. Any later prepare always returns to the saved
                // position.
                if (resume || !freshStart) {
                    if (resumePosition > 0) {
                        videoInfo.setPosition(resumePosition);
                    }
                    if (videoInfo.getPosition() != 0) {
                        // start over when the saved position is at or past the end
                        if ((int) videoInfo.getDuration() <= (int) videoInfo.getPosition()) {
                            mediaPlayer.startAt(0);
                        } else {
                            mediaPlayer.startAt((int) videoInfo.getPosition());
                        }
                    } else {
                        mediaPlayer.start();
                    }
                } else {
                    mediaPlayer.start();
                }
                paused = false;
            }
            if (seeking) {
                seeking = false;
            }

            // Subtitles are only handled for local files. A subtitle file stored in the video URL
            // field wins if it exists; otherwise subtitles are read from the video itself. The old
            // controller is hidden before it is replaced.
            if (!StringUtils.isNetworkPath(videoInfo.getPath())) {
                if (subtitleController != null) {
                    subtitleController.hide();
                }
                subtitleController = new SubtitleController(
                        (TextView) findViewById(R.id.tv_subtitle),
                        (TextView) findViewById(R.id.tv_subtitle2), this);

                if (FileUtil.isFileExists(this.videoInfo.getVideoUrl())) {
                    subtitleController.load(this.videoInfo.getVideoUrl());
                    if ((subtitleController != null) && (subtitleVisible)) {
                        subtitleController.show();
                    }
                } else {
                    subtitleController.loadFromVideo(this.videoInfo.getPath());
                }
            }
            // Both one-shot flags are cleared, so later prepares go back to the saved position and
            // start playing.
            freshStart = false;
            restorePending = false;

            // updateAfterLoad also clears reloading and reads the player's duration into videoInfo
            // before rebuilding the seek bar.
            updateAfterLoad();
        }
    }

    @Override
    public void onProgressUpdate(int progress) {
        // Player updates are ignored while the user is dragging the seek bar.
        if ((getCurrentProgress() != progress) && (!seeking)) {
            seekBar.setProgress(progress);
        }
    }

    /**
     * Looks the two buttons up in the current bottom bar, so it still reaches them after
     * inflateControlViews replaced the bar. screenShotButton is the field refreshed by that same
     * inflation.
     */
    void setNavEnabled(boolean b) {
        ((ImageView) bottomBar.findViewById(R.id.btn_previous)).setEnabled(b);
        ((ImageView) bottomBar.findViewById(R.id.btn_next)).setEnabled(b);
        screenShotButton.setEnabled(b);
    }

    /**
     * Keeps shareVisible in step with the view. It does nothing when the share view was never
     * found.
     */
    void setShareHidden(boolean hidden) {
        if (shareView != null) {
            if (hidden) {
                shareView.setVisibility(View.GONE);
                shareVisible = false;
            } else {
                shareView.setVisibility(View.VISIBLE);
                shareVisible = true;
            }
        }
    }

    @Override
    public void onStop2() {

    }

    @Override
    public void onPlayError(int extra) {
        // reloading stays set while the fallback or reload runs, so onPrepared skips its body for
        // those prepares.
        reloading = true;
        boolean useSmart = isSmartDecode();
        boolean useHardware = isHardwareDecode();
        // Smart or hardware decoding failures fall back to the UM decoder and continue the same
        // video. Only a software decoding failure is reported to the user and moves on to the next
        // video or a reload.
        if (useSmart || useHardware) {
            if (useSmart) {
                TCAgent.onEvent(this, "智能解码失败");
            } else {
                TCAgent.onEvent(this, "硬件解码失败");
            }
            // Forcing the UM decoder before continuing means the same video is retried once with a
            // different decoder, not with the one that just failed.
            DecoderMode.forceSetCurMode(DecoderMode.UM);
            continueCurrentVideo();
        } else {
            if (!StringUtils.isNetworkPath(videoInfo.getPath())) {
                String path = videoInfo.getPath();
                if (path.startsWith("avformat://")) {
                    int start = path.indexOf("avformat://");
                    path = path.substring(start + "avformat://".length());
                }
                final File file = new File(path);
                if (!file.exists()) {
                    ToastUtils.show(videoInfo.getFileName() + getString(R.string.yb_play_no_file));
                    VideoInfoStore.getInstance().remove(videoInfo);
                } else {
                    ToastUtils.show(videoInfo.getFileName() + getString(R.string.yb_play_error));
                }

                // reloading is cleared before switching so the next video's onPrepared is not
                // skipped.
                if (hasNextVideo()) {
                    reloading = false;
                    playNextVideo();
                    return;
                }
            } else {
                ToastUtils.show(videoInfo.getFileName() + getString(R.string.yb_play_buffer_error));
            }
            // With no next video, or for a network path, ReloadTask is posted on the main handler
            // while reloading is still true.
            this.handler.post(new ReloadTask(this));
        }
    }

    @Override
    public void onPlayerPaused() {
        if (this.subtitleController != null) {
            this.subtitleController.pause();
        }
        playButton.setImageResource(R.drawable.yb_btn_play_play);
        // Keeps the stored position in step while paused. The screen wake lock is dropped and
        // onPlayerResumed takes it again.
        videoInfo.setPosition((int) mediaPlayer.getPosition());
        releaseWakeLock();
    }

    @Override
    public void onBufferProgress(int progress) {
        // Buffering progress is shown only for network paths. The number fills the loading format
        // string, and onBufferEnd hides the view again.
        if (StringUtils.isNetworkPath(videoInfo.getPath())) {
            String loadTips = String.format(getString(R.string.yb_play_buffer_loadding), progress);
            loadingText.setText(loadTips);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlayerResumed() {
        if ((subtitleController != null) && (subtitleVisible)) {
            subtitleController.resume();
        }
        if (paused) {
            playButton.setImageResource(R.drawable.yb_btn_play_play);
        } else {
            playButton.setImageResource(R.drawable.yb_btn_play_pause);
        }
        acquireWakeLock();
        // Pairs with TCAgent.onPause in onPause.
        TCAgent.onResume(this);
    }

    @Override
    public void onVideoSizeChanged() {
        // init set to true lets the orientation follow the video's real aspect ratio once the
        // player reports a size.
        applyScreenMode(true);
    }

    @Override
    public void onPlayerFinished() {
        // reloading is set before saveProgress, so a finished video is stored at position 0.
        // playingNext is reset so autoplay always moves forward.
        reloading = true;
        playingNext = true;
        subtitleVisible = true;
        if ((videoSettingDialog != null) && videoSettingDialog.isShowing()) {
            videoSettingDialog.dismiss();
        }
        if ((subtitleSettingDialog != null) && subtitleSettingDialog.isShowing()) {
            subtitleSettingDialog.dismiss();
        }
        playButton.setImageResource(R.drawable.yb_btn_play_play);
        // Because reloading was just set, the finished video is saved at position 0.
        saveProgress(videoInfo, reloading);
        if (!StringUtils.isNetworkPath(videoInfo.getPath())) {
            if (hasNextVideo()) {
                reloading = false;
                DecoderMode.setCurMode();
                playNextVideo();
            } else {
                releaseWakeLock();
                // With no next video the screen closes. finish saves again, with reloading still
                // true.
                finish();
            }
        } else {
            releaseWakeLock();
            finish();
        }
    }

    void onScreenModeChanged(int newMode) {
    }

    /**
     * Un-suspends the renderer and stores the screen mode and progress. After a finished or failed
     * video reloading is true, so the position saved is 0.
     */
    @Override
    public void finish() {
        finishing = true;
        if (renderer != null) {
            // The renderer is un-suspended so the next screen that reuses the static renderer does
            // not start suspended.
            renderer.setSuspended(false);
        }

        if (videoInfo != null) {
            YoboApp.getInstance().getConfig().rememberPath(videoInfo.getPath());
            YoboApp.getInstance().getConfig().setScreenMode(screenMode);
            saveProgress(videoInfo, reloading);
        }
        super.finish();
    }

    @Override
    public void onHardwareError() {
        // The hardware error is shown first and then handled as a play error. With smart or
        // hardware decoding, that switches to the UM decoder and continues the same video.
        ToastUtils.show(getString(R.string.yb_play_hardware_error));
        onPlayError(0);
    }

    @Override
    public void onScreenshotRequested() {
        // takeScreenshot does nothing unless captureScreen set takingScreenshot, so an unrequested
        // call has no effect.
        takeScreenshot();
    }

    @Override
    public void onBufferEnd() {
        // A stream's duration is known only after buffering, so the seek bar is rebuilt here.
        if (StringUtils.isNetworkPath(videoInfo.getPath())) {
            // Example: a stream that reports 90000 after buffering gets duration 90000 and seek
            // bar max 90000, which enables seeking.
            loadingView.setVisibility(View.GONE);
            videoInfo.setDuration((int) mediaPlayer.getDuration());
            updateSeekBar();
        }
    }

    /**
     * With smart decoding the player's own position is used instead of the seek bar.
     */
    public void saveCurrentProgress() {
        if (videoInfo != null) {
            // Falls back to the seek bar, which returns 0 before it exists.
            resumePosition = getCurrentProgress();
            if (mediaPlayer != null) {
                if (isSmartDecode()) {
                    resumePosition = (int) mediaPlayer.getPosition();
                }
            }
        }
    }

    /**
     * Like restoreProgress but only seeks, so a player that was paused stays paused.
     * resumePosition is cleared so it is applied once.
     */
    public void restoreSeek() {
        if (resumePosition > 0) {
            videoInfo.setPosition(resumePosition);
        }
        if (videoInfo.getPosition() != 0) {
            // start over when the saved position is at or past the end
            if ((int) videoInfo.getDuration() <= (int) videoInfo.getPosition()) {
                mediaPlayer.seekTo(0);
            } else {
                mediaPlayer.seekTo((int) videoInfo.getPosition());
            }
        }
        resumePosition = 0;
    }

    void updateAfterLoad() {
        // Ends a load: reloading is cleared, the duration is taken from the player, and the seek
        // bar and play icon are refreshed.
        reloading = false;
        videoInfo.setDuration((int) mediaPlayer.getDuration());
        updateSeekBar();

        if (paused) {
            playButton.setImageResource(R.drawable.yb_btn_play_play);
        } else {
            playButton.setImageResource(R.drawable.yb_btn_play_pause);
        }

        // The mode is re-read from config, where toggleScreenMode stores each change as it is
        // made.
        screenMode = YoboApp.getInstance().getConfig().getScreenMode();
        onScreenModeChanged(screenMode);
    }

    /**
     * Deletes the screenshot file when a path is set, then recycles the bitmap. It does nothing
     * when no bitmap is held.
     */
    void recycleScreenshot() {
        if (screenshotBitmap != null) {
            if (screenshotPath != null) {
                File file = new File(screenshotPath);
                if (file.exists()) {
                    file.delete();
                }
            }
            screenshotBitmap.recycle();
            screenshotBitmap = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the share screen. Only a later press releases the player and leaves.
        if (shareVisible) {
            closeShareScreen();
        } else {
            releaseResources();
            super.onBackPressed();
        }
    }

    void registerShutdownReceiver() {
        // The null check keeps each receiver registered at most once. The unregister methods clear
        // the field, so a receiver can be registered again, as onConfigurationChanged does for the
        // battery.
        if (shutdownReceiver == null) {
            shutdownReceiver = new ShutdownReceiver(this, this);
            // ShutdownReceiver gets this activity twice, once as the context and once as its
            // listener.
            IntentFilter filter = new IntentFilter("android.intent.action.ACTION_SHUTDOWN");
            registerReceiver(shutdownReceiver, filter);
        }
    }

    void unregisterShutdownReceiver() {
        if (shutdownReceiver != null) {
            unregisterReceiver(shutdownReceiver);
            shutdownReceiver = null;
        }
    }

    void registerBatteryReceiver() {
        if (batteryReceiver == null) {
            batteryReceiver = new BatteryReceiver(this);
            IntentFilter batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
            registerReceiver(batteryReceiver, batteryFilter);
        }
    }

    void unregisterBatteryReceiver() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    void registerTimeReceiver() {
        if (timeTickReceiver == null) {
            timeTickReceiver = new TimeTickReceiver(this);
            // The system sends TIME_TICK every minute, and it reaches only receivers registered in
            // code, as this one is.
            IntentFilter timeFilter = new IntentFilter("android.intent.action.TIME_TICK");
            registerReceiver(timeTickReceiver, timeFilter);
        }
    }

    void unregisterTimeReceiver() {
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
    }

    void updateClock() {
        if (nowTimeText != null) {
            // HH:mm gives a 24-hour clock; for example, five past two in the afternoon shows as
            // 14:05.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Date curDate = new Date(System.currentTimeMillis());
            String timeStr = dateFormat.format(curDate);
            nowTimeText.setText(timeStr);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup, including player ownership and receiver registration, happens in initialize.
        initialize();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Nothing is rebuilt while the activity is finishing, since its views are about to go.
        if (!isFinishing()) {
            // Rebuilds the bars, tips and controllers from the layouts for the new configuration
            // and keeps the paused icon state.
            inflateControlViews();
            updateClock();
            // Re-registering delivers the sticky BATTERY_CHANGED broadcast at once, filling the
            // newly inflated battery views.
            unregisterBatteryReceiver();
            registerBatteryReceiver();
            updateVideoName();
            // updateSeekBar finds the new seek bar by id and restores its max, progress and
            // listener, but only once the player is ready.
            updateSeekBar();
        }
    }
}
