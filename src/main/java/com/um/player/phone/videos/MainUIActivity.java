/*
 * Main screen of a local video player: it finds video files on storage, groups them by directory
 * and shows a directory list next to a file list inside a two-page ViewFlow. Video records live in
 * the UMVideoManager singleton and its database. A background AutoSearchTask reports each find
 * through onFound and its end through onCompleted or onError; these rebuild m_ListDirs and
 * m_mapfilesPath and push them into the two adapters through LoadUI. The flags bNoRefresh and
 * isSearching track whether a root scan or any scan is running. Startup loading, pull-to-refresh,
 * the refresh prompt and plugin download completion all start scans through exeAutoSearchTask. A
 * back press passes through a market-rating prompt and a press-twice rule before the activity
 * finishes.
 */
package com.um.player.phone.videos;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.tiebasdk.TiebaSDK;
import com.tendcloud.tenddata.TCAgent;
import com.um.DownService.MobileDownService;
import com.um.adapt.listview.data.adaptlistviewdir;
import com.um.adapt.listview.data.adaptlistviewfile;
import com.um.dialog.renameDialog;
import com.um.fun.PrintLog;
import com.um.mplayer.R;
import com.um.page.WifiInportActivity;
import com.um.page.searchActivity;
import com.um.page.settingActivity;
import com.um.player.codecs.UMCodecs;
import com.um.player.phone.data.IVideo;
import com.um.player.phone.data.UMVideo;
import com.um.player.phone.data.UMVideoManager;
import com.um.player.phone.db.DbAssist;
import com.um.player.phone.dialog.MarketScoreDialog;
import com.um.player.phone.player.UMVideoActivity;
import com.um.player.phone.pulltorefresh.IPullToRefresh;
import com.um.player.phone.pulltorefresh.PullToRefreshListView;
import com.um.player.phone.update.VerUpdater;
import com.um.player.phone.util.BitmapUtil;
import com.um.player.phone.util.IConstants;
import com.um.player.phone.util.NetUtil;
import com.um.util.SDCardUtil;
import com.um.popwindow.delvideoPopWindow;
import com.um.popwindow.downv5PopWindow;
import com.um.popwindow.menuPopWindow;
import com.um.popwindow.videoinfoPopWindow;
import com.um.util.V5DecodeManage;
import com.um.util.turnScreen;
import com.ys.youshow.LaunchUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class MainUIActivity extends Activity implements IConstants,
		ViewFlow.ViewSwitchListener, ISearchListener, downv5PopWindow.Downv5dealInterface {
	/**
	 * Packed plugin version with one byte per dotted field, built by
	 * CheckIsNeedDownV5DecodeLibrary and saved by onDownCompleted. It is static and only ever ORed
	 * into, so repeated checks add bits rather than replace them.
	 */
	public static int nPludCurVer = 0x00000000;
	public static Bitmap bg = null;
	/**
	 * Set in onCreate so the static ranameVedioFile can reach the live activity; it stays null
	 * until the first onCreate runs.
	 */
	public static MainUIActivity staticMainActivity = null;
	LunchLoadVedioReciver VedioReciver;
	CommonRecerve commonReceive;

	/**
	 * Handles the new-version broadcast registered in onCreate by re-evaluating the badge on the
	 * More tab indicator; when that view was never inflated there is nothing to update.
	 */
	class CommonRecerve extends BroadcastReceiver {
		Context context;

		public CommonRecerve(Context context) {
			this.context = context;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().compareTo("action_newvertip_notify") == 0) {
				if (null != moretabindicatorview) {
					ShowNewVerIcon();
				}
			}
		}

	}

	/**
	 * One-shot receiver for the application's startup video loading. Whatever the result, it hides
	 * the loading title and unregisters itself, so a second broadcast is never handled.
	 */
	class LunchLoadVedioReciver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			showLoadVedioDirProgressBar(false);
			if (null != intent && intent.getBooleanExtra("IsFinish", false)) {
				PrintLog.d("启动视频数据加载", "数据加载正常");
				((MyApplication) getApplication()).setIsLoadVedioDir(false);
				// bNoRefresh is false while a root scan runs; in that case the scan's own
				// onCompleted loads the data instead.
				if (bNoRefresh) {
					LoadVedioData();
				}

			} else {
				PrintLog.d("启动视频数据加载", "数据加载失败");
			}

			if (null != VedioReciver) {
				unregisterReceiver(VedioReciver);
				VedioReciver = null;
			}
		}
	}

	
	/**
	 * Registered in onCreate through registerReceiver() for RECEIVER_REFRESH_VIDEO and
	 * unregistered in onDestroy; any such broadcast is handled as a finished scan.
	 */
	private RefreshReceiver mrReceiver = new RefreshReceiver();
	private ViewFlow viewFlow;
	private View viewOpen, vOpen, search_title_view, closeView;
	private Button mReutrnMain;
	public static final String RECEIVER_REFRESH_VIDEO = "receiver_refresh_video";
	WifiInportActivity mWifiInportActivity;
	private int searchVideoCount;
	private SharedPreferences mSharedPrefrences;
	
	private AutoSearchTask autoSearchTask;
	private String[] videoDirs;
	private String auto_search_path = null;
	/**
	 * isNeedRefresh mirrors the need_refresh preference; isShownOnce limits the refresh prompt to
	 * one showing per activity instance.
	 */
	private boolean isNeedRefresh = false, isShownOnce = false;
	/**
	 * True from a pull-to-refresh until onCompleted or onError, so a second pull cannot start an
	 * overlapping scan.
	 */
	boolean isSearching;
	/**
	 * Set by goToPlayVideo so that onRestart redraws both lists once after playback.
	 */
	boolean bEnternVedioView = false;
	// adapt
	ArrayList<String> m_ListDirs = null;
	/**
	 * Together with m_ListDirs, the directory paths of the left list, this maps each directory to
	 * its file paths. Index 0 of m_ListDirs is treated as the 全部视频 (all videos) entry: delFile and
	 * renameFile mirror each change between it and the real directory. A directory whose video
	 * array came back null gets no key.
	 */
	HashMap<String, ArrayList<String>> m_mapfilesPath = null;
	ListView dirListView = null;
	PullToRefreshListView fileListView = null;
	ListView all_videos_file = null;
	adaptlistviewdir adaptlistview_dir = null;
	adaptlistviewfile adaptlistview_file = null;
	LinearLayout allvideoThumb_LinearLayout = null;
	ImageView item_fouce_id, scanning_bg;
	Field mBottomLeftStrip;
	Field mBottomRightStrip;
	View topview;
	/**
	 * Index into m_ListDirs of the directory whose files are shown; it is -1 until data is listed.
	 * delFile and renameFile require it to be a valid index whenever the lists exist.
	 */
	int nselindex = -1; // 选择索引
	boolean bChange_SelIndex = false; // 是否切换了selindex
	TextView curDirName_TextView = null; // 目录名称
	private TextView mHintTextView;
	private View mNofindVideoView;
	private MarketScoreDialog mScoreDialog;
	private final String SCORE_SHARE_PREFRENCES_NAME = "score";
	private final String SCORE_SHARE_PREFRENCES_TIMESTAMP = "timestamp";
	private final String SCORE_SHARE_PREFRENCES_STATUS = "status";
	/**
	 * Rating-prompt states stored under status: 0 not answered, 1 rated, 2 asked later, 3 refused.
	 * onBackPressed switches on them.
	 */
	private final int SCORE_UNDONE = 0x0;
	private final int SCORE_DONE = 0x1;
	private final int SCORE_LATTER = 0x1 << 1;
	private final int SCORE_REFUSE = (0x1 << 1) | 0X1;
	/**
	 * Int arithmetic is enough for a week, 604,800,000 ms, which is below Integer.MAX_VALUE. The
	 * 30-day value of 2,592,000,000 ms would overflow int, so the month uses a long literal.
	 */
	private final long TIME_MILLIS_A_WEEK = 1000 * 60 * 60 * 24 * 7;
	private final long TIME_MILLIS_A_MONTH = 1000L * 60 * 60 * 24 * 30;

	private VideoModeMenu mPopupWindow;
	private long mExitTime;
	private VerUpdater verUpdater;
	/**
	 * Cleared by dealDownv5 when a download starts and by onDownCompleted after it has run
	 * initVerUpdater.
	 */
	boolean bIsStartup = true;
	/**
	 * False only while a root-directory scan runs: exeAutoSearchTask clears it and onCompleted or
	 * onError restore it. It gates the refresh prompt, the startup loader and the restoring of the
	 * directory title.
	 */
	boolean bNoRefresh = true;
	long mDuration = 0;

	// 焦点状态
	int nFocusList = 0;
	/**
	 * Key-focus bookkeeping: ontouchlistern treats 1 as focus held, clears the file list's focus
	 * and resets these fields to 0 and -1.
	 */
	int nFocusView = 0;
	int nTabFocuseIndex = -1;
	boolean bKeyTabChange = false;

	Intent myMonitorAppIntent = null;

	/**
	 * Order matters here. MAX_LEFT_OFFSET must be set before initUI because both page layouts size
	 * themselves from it. The startup receiver is registered before initVedioData, which may wait
	 * on that broadcast.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		staticMainActivity = this;

		((MyApplication) getApplication()).setIsRunInMainActivity(true);
		setContentView(R.layout.main_layout);
		mDuration = System.currentTimeMillis();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The directory list is narrowed by this offset: on a 720-pixel-wide screen it is 240,
		// which leaves the list 480 pixels wide.
		MAX_LEFT_OFFSET = dm.widthPixels * 1 / 3;

		bIsStartup = true;
		MyApplication.activitycontext = this;

		// The .nomedia file must exist before any scan so the app's own folder is skipped by the
		// media scanner.
		CreateNoMediaFile();

		VedioReciver = new LunchLoadVedioReciver();
		registerReceiver(VedioReciver, new IntentFilter("LunchLoadingVedioData"));

		initUI();// 初始化界面
		initAutoSearchPath();

		commonReceive = new CommonRecerve(getApplicationContext());
		registerReceiver(commonReceive, new IntentFilter(
				"action_newvertip_notify"));

		try {
			myMonitorAppIntent = new Intent();
			myMonitorAppIntent.setAction("com.um.service.ummonitorApp");
			startService(myMonitorAppIntent);
			Log.d("monitorapp", "启动应用监控服务成功");
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("monitorapp", "启动应用监控服务异常失败");
		}

		// 支持V5版本的解码模块是否可用
		UMCodecs.LoadLibrary();
		// When the native codec did not load and the decoder plugin is missing or outdated, the
		// download prompt is posted instead of shown. The message runs on the main thread only
		// after onCreate returns.
		if (!UMCodecs.getLoadLibFlag()) {
			if (CheckIsNeedDownV5DecodeLibrary(this)) {
				getResources();
				Message msg = new Message();
				msg.what = 1;
				mhandlerPopWindow.sendMessageDelayed(msg, 100);
			}
		}

		PrintLog.d("loaddatamy", "onCreate()==>initVedioData()==>showLoadVedioDirProgressBar()正在加载视频数据");
		initVedioData();
		initVerUpdater();

		// mhandler receives the thumbnail loader's messages; onDestroy and root scans remove them
		// again.
		UMVideoManager.GetAllVedioThumbnail(getContentResolver(), mhandler);

		mPopupWindow = new VideoModeMenu(this);
		mPopupWindow.loadViews(new VideoModeMenu.ViewCreatedListener() {

			@Override
			public void onViewCreated(View v) {
				v.findViewById(R.id.file_tv).setOnClickListener(onClickListener);
				v.findViewById(R.id.video_tv).setOnClickListener(onClickListener);
				v.findViewById(R.id.setting_tv).setOnClickListener(onClickListener);
				v.findViewById(R.id.brocast_tv).setOnClickListener(onClickListener);
				v.findViewById(R.id.tieba_tv).setOnClickListener(onClickListener);
			}
		});

		// The More tab indicator is inflated here only to carry the new-version badge that
		// ShowNewVerIcon toggles.
		if (isShow_more) {
			moretabindicatorview = (View) LayoutInflater.from(this).inflate(
					R.layout.layout_tabindicator, null);
			ShowNewVerIcon();
		}

		registerReceiver();

	}

	/**
	 * Creates the app's root directory and an empty .nomedia file in it, which tells the Android
	 * media scanner to skip that directory. Any failure is only logged.
	 */
	void CreateNoMediaFile() {
		try {
			String strAppPath = DIR_ROOT_SRC;
			File file = new File(strAppPath);
			if (!file.exists()) {
				file.mkdirs();
			}

			String strNoMediaFile = strAppPath + '/' + ".nomedia";
			file = new File(strNoMediaFile);
			if (!file.exists()) {
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	boolean isShow_Ushow = false;
	boolean isShow_onlinevedio = false;
	boolean isShow_localvedio = true;
	boolean isShow_fileTranse = true;
	boolean isShow_more = true;

	boolean isShow_videodl = false;
	boolean isSearchRootDir = true;

	boolean bOn = false;

	/**
	 * Reads which tabs are enabled from the umplayer preferences, keeping the field default when a
	 * key is absent. If the four main tabs all end up off, the local-video tab is forced on. The
	 * download and Ushow flags do not count toward that check.
	 */
	void initTabPage() {
		SharedPreferences prefs = getSharedPreferences("umplayer",
				MODE_PRIVATE);
		isShow_onlinevedio = prefs.getBoolean("key_tab_onlinevideo",
				isShow_onlinevedio);
		isShow_localvedio = prefs
				.getBoolean("key_tab_localvideo", isShow_localvedio);
		isShow_fileTranse = prefs
				.getBoolean("key_tab_filetranse", isShow_fileTranse);
		isShow_more = prefs.getBoolean("key_tab_more", isShow_more);

		isShow_videodl = prefs.getBoolean("key_tab_videodl", isShow_videodl);
		isShow_Ushow = prefs.getBoolean("key_tab_ushow", isShow_Ushow);

		if (!isShow_onlinevedio && !isShow_localvedio && !isShow_fileTranse
				&& !isShow_more) {
			isShow_localvedio = true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While the directory adapter is missing or empty, every non-UP event marks the ViewFlow's
		// children as touched, and ACTION_UP clears the mark. With directories loaded, only the
		// clearing happens.
		boolean b = super.dispatchTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			viewFlow.setChildrenTouched(false);
		} else {
			if (viewFlow != null) {
				if (adaptlistview_dir == null
						|| adaptlistview_dir.getCount() < 1)
					viewFlow.setChildrenTouched(true);
			}
		}
		return b;
	}

	public int getSelIndexForDir() {
		return nselindex;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the search key so the system search does not open; bResult never changes, so
		// every other key gets default handling.
		boolean bResult = false;
		return (KeyEvent.KEYCODE_SEARCH == keyCode || bResult) ? true : super
				.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	public void ExitApp() {
		ExitActive();
	}

	/**
	 * Plays the path saved under last_video, but only if that file still exists; an unset
	 * preference fails the existence check and nothing plays.
	 */
	public void PlayLastVedio() {
		String strFileName = getLastPlayVedioFileName();
		if (null != strFileName) {
			if (new File(strFileName).exists()) {
				PlayFile(strFileName);
			}
		}
	}

	public void EnterSettingPage() {
		try {
			Intent intent = new Intent(this, settingActivity.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a full rescan unless the decoder plugin must be downloaded first. In that case only
	 * the download popup is shown, and onDownCompleted runs the rescan once a download finishes.
	 */
	public void refreshVideoList() {
		if (!UMCodecs.getLoadLibFlag()) {
			if (CheckIsNeedDownV5DecodeLibrary(this)) {
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);

				downv5PopWindow downv5popWindow = new downv5PopWindow(
						this, dm);
				downv5popWindow.show(getmainContainer());
				return;
			}
		}

		// A pending need_refresh request may carry a new auto_search_path, so the path is re-read
		// and the app-wide loading flag cleared before scanning.
		if (isNeedRefresh) {
			((MyApplication) getApplication()).setIsLoadVedioDir(false);
			initAutoSearchPath();
		}
		dataRefresh();
	}

	private String getLastPlayVedioFileName() {
		SharedPreferences sp = getSharedPreferences("umplayer",
				Activity.MODE_PRIVATE);
		String last_video_path = sp.getString("last_video", "");
		return last_video_path;
	}

	/**
	 * The update check runs at most once per need_ver_update request: the flag is reset before
	 * VerUpdater starts, so a cancelled or failed check is not repeated on its own.
	 */
	private void initVerUpdater() {
		// 没有网络或者是没有SD的话，没办法验证更新
		if (NetUtil.isNetConnected(this) && SDCardUtil.isSDCardExist()) {
			SharedPreferences sp = getSharedPreferences("umplayer",
					Activity.MODE_PRIVATE);
			boolean needVer = sp.getBoolean("need_ver_update", false);
			if (needVer) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("need_ver_update", false);
				editor.commit();

				verUpdater = new VerUpdater(this, true);
				verUpdater.execute();
			}
		}
	}

	/**
	 * Every rating outcome saves a status. Later and refuse also store the current time, which
	 * onBackPressed compares with the week and month limits, and then exit the app.
	 */
	private MarketScoreDialog.OnMarketScoreListener mOnMarketScoreListener = new MarketScoreDialog.OnMarketScoreListener() {

		@Override
		public void onScore() {
			// 打开应用程序页面
			Uri uri = Uri.parse("market://details?id=" + getPackageName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			mSharedPrefrences.edit().putInt(SCORE_SHARE_PREFRENCES_STATUS,
					SCORE_DONE).commit();

			mScoreDialog.dismiss();
		}

		@Override
		public void onRefuse() {
			mSharedPrefrences
					.edit()
					.putInt(SCORE_SHARE_PREFRENCES_STATUS, SCORE_REFUSE)
					.putLong(SCORE_SHARE_PREFRENCES_TIMESTAMP,
							System.currentTimeMillis()).commit();

			mScoreDialog.dismiss();
			ExitApp();
		}

		@Override
		public void onLatter() {
			mSharedPrefrences
					.edit()
					.putInt(SCORE_SHARE_PREFRENCES_STATUS, SCORE_LATTER)
					.putLong(SCORE_SHARE_PREFRENCES_TIMESTAMP,
							System.currentTimeMillis()).commit();

			mScoreDialog.dismiss();
			ExitApp();
		}
	};

	private void initUI() {
		initTabPage();
		initMainUI();
		initVideosUI();
	}

	private int MAX_LEFT_OFFSET = 0;

	private void initMainUI() {

		mScoreDialog = new MarketScoreDialog(this, mOnMarketScoreListener);
		mSharedPrefrences = getSharedPreferences(
				SCORE_SHARE_PREFRENCES_NAME, MODE_PRIVATE);

		findViewById(R.id.close_refresh_guide).setOnClickListener(onClickListener);
		
		// A missing status (-1) is initialised to SCORE_UNDONE, so the first back press shows the
		// rating dialog.
		if(mSharedPrefrences.getInt(SCORE_SHARE_PREFRENCES_STATUS, -1) == -1){
			mSharedPrefrences
			.edit()
			.putInt(SCORE_SHARE_PREFRENCES_STATUS, SCORE_UNDONE)
			.commit();
		}
		
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);

		// The ViewFlow starts on page 1, and mOnClick records the current page for the return_main
		// toggle.
		viewFlow.snapToScreen(1);
		viewFlow.mOnClick = 1;

		viewFlow.setOffsetLeft(MAX_LEFT_OFFSET);
		viewFlow.setOnViewSwitchListener(this);// 设置切换监听器
		DiffViewAdapter adapter = new DiffViewAdapter(this);
		adapter.setParent(this);
		viewFlow.setAdapter(adapter);
		
		// 引导用户刷新视频的弹层
		if (!getSharedPreferences("refresh_guide",
				Activity.MODE_PRIVATE).getBoolean("closed", false)) {
			// The refresh guide layer stays visible until the user closes it; closing stores
			// closed=true in refresh_guide.
			findViewById(R.id.refresh_guide_rlay).setVisibility(View.VISIBLE);
			
		} else {
			findViewById(R.id.refresh_guide_rlay).setVisibility(View.GONE);
		}
	}

	private void initVideosUI() {
		dirListView = (ListView) findViewById(R.id.videos_dir);
		fileListView = (PullToRefreshListView) findViewById(R.id.videos_file);
		// setRefreshResult writes the scan count into this header hint.
		mHintTextView = fileListView.getHeaderView().getHintTextView();

		search_title_view = findViewById(R.id.search_title_view);
		mNofindVideoView = findViewById(R.id.no_find_video_view);

		dirListView.setOnItemClickListener(itemlistviewListen);
		fileListView.setOnItemClickListener(itemlistviewListen);
		fileListView.setOnItemLongClickListener(itemLongClickListenr);

		mNofindVideoView.findViewById(R.id.btn_refresh).setOnClickListener(
				onClickListener);
		mNofindVideoView.findViewById(R.id.btn_browser_file)
				.setOnClickListener(onClickListener);

		adaptlistview_dir = new adaptlistviewdir(this);
		adaptlistview_dir.setParent(this);
		dirListView.setOnTouchListener(ontouchlistern);
		fileListView.setOnTouchListener(ontouchlistern);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The adapter and the list both get the same width, the screen width minus
		// MAX_LEFT_OFFSET.
		adaptlistview_dir.setWidth(dm.widthPixels - MAX_LEFT_OFFSET);

		if (null != dirListView) {
			ViewGroup.LayoutParams par = dirListView.getLayoutParams();
			int w = dm.widthPixels - MAX_LEFT_OFFSET;
			par.width = w;
			dirListView.setLayoutParams(par);
		}
		dirListView.setAdapter(adaptlistview_dir);

		adaptlistview_file = new adaptlistviewfile(this);
		fileListView.setAdapter(adaptlistview_file);

		viewOpen = findViewById(R.id.confirm_next);
		viewOpen.setVisibility(View.VISIBLE);
		viewOpen.setOnClickListener(onClickListener);

		mReutrnMain = (Button) findViewById(R.id.return_main);
		mReutrnMain.setVisibility(View.VISIBLE);
		mReutrnMain.setOnClickListener(onClickListener);

		curDirName_TextView = (TextView) findViewById(R.id.title_title);
		curDirName_TextView
				.setText(getResources().getText(R.string.allvidios_string));

		fileListView.stopRefresh();// 关闭刷新界面
		fileListView
				.setOnRefreshListener(new IPullToRefresh.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Index 0 (all videos) or an out-of-range index rescans from
						// auto_search_path as a root scan. Any other index rescans only that
						// directory, without clearing the database.
						if (!isSearching) {
							isSearching = true;
							if (nselindex <= 0 || null == m_ListDirs
									|| nselindex >= m_ListDirs.size())
								exeAutoSearchTask(auto_search_path, true);
							else
								exeAutoSearchTask(m_ListDirs.get(nselindex),
										false);
						}
					}

					@Override
					public void onLoadMore() {

					}
				});

	}

	/**
	 * Picks one of three startup paths. A requested refresh forces a root scan. Otherwise data
	 * loads now, unless the application is still loading directories; then the loading title shows
	 * and LunchLoadVedioReciver finishes the job.
	 */
	private void initVedioData() {
		if (isNeedRefresh) {
			showProgressBar();
			exeAutoSearchTask(auto_search_path, true);
			fileListView.startRefreshing();
			isNeedRefresh = false;
		} else {
			if (!((MyApplication) getApplication()).getIsLoadingVedioDir()) {
				LoadVedioData();
			} else {
				PrintLog.d("loaddatamy", "initVedioData()==>showLoadVedioDirProgressBar()正在加载视频数据");
				showLoadVedioDirProgressBar(true);
			}
		}

	}

	/**
	 * An empty database starts a root scan instead of showing empty lists.
	 */
	private void LoadVedioData() {
		UMVideoManager.getDefault().getAllUMVideoDir(getContentResolver());
		if (isDatabaseHasData()) {
			loadData();
		} else {
			showProgressBar();
			exeAutoSearchTask(auto_search_path, true);
			fileListView.startRefreshing();
		}
	}

	/**
	 * Resolves the scan root from preferences with fallbacks: the saved path, its parent when the
	 * saved path is gone, then the SD card path, then /mnt, and last /. For example, a saved
	 * /mnt/sdcard/Movies that no longer exists becomes /mnt/sdcard if that exists. need_refresh is
	 * read into isNeedRefresh and reset to false so the next start does not rescan again.
	 */
	private void initAutoSearchPath() {

		SharedPreferences prefs = getSharedPreferences("umplayer",
				MODE_PRIVATE);// pre文件
		isNeedRefresh = prefs.getBoolean("need_refresh", false);
		auto_search_path = prefs.getString("auto_search_path", SDCARD_PATH1);// 默认为/mnt

		if (isNeedRefresh) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("need_refresh", false);// need_refresh属性
			editor.commit();// 这一步才是保存
		}

		if ("".equals(auto_search_path)) {
			// 添加默认路径
			auto_search_path = SDCardUtil.getSDCardPath();
			if ("".equals(auto_search_path)) {
				if (new File(SDCARD_PATH1).exists())
					auto_search_path = SDCARD_PATH1;
				else
					auto_search_path = "/";
			}
		} else
		{
			if (!new File(auto_search_path).exists()) // new File(auto_search_path)这个路径下的文件夹可不可以用
			{

				// 检查父路径是否有意义
				if (new File(auto_search_path).getParentFile().exists()) {
					auto_search_path = new File(auto_search_path).getParent();
				} else {
					// 添加默认路径
					auto_search_path = SDCardUtil.getSDCardPath();
					if ("".equals(auto_search_path)) {
						if (new File(SDCARD_PATH1).exists())
							auto_search_path = SDCARD_PATH1;
						else
							auto_search_path = "/";
					}
				}
			}
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Background work is stopped before the receivers are unregistered: the updater and the
		// scan are cancelled and the video database cleared. mDuration becomes the seconds since
		// onCreate, so 90,000 ms gives 90.
		if (null != verUpdater) {
			verUpdater.cancel(true);
		}
		turnScreen.MustOff();
		cancelAutoSearchTask();
		clearVideoManagerData();
		mDuration = (System.currentTimeMillis() - mDuration) / 1000;

		((MyApplication) getApplication()).setIsRunInMainActivity(false);

		if ((null != VedioReciver)) {
			unregisterReceiver(VedioReciver);
			VedioReciver = null;
		}

		if (null != commonReceive) {
			unregisterReceiver(commonReceive);
			commonReceive = null;
		}

		if (null != mhandler) {
			mhandler.removeMessages(139265);
			mhandler.removeMessages(139267);
			mhandler.removeMessages(139265);
		}
		UMVideoManager.StopGetThumbnail();
		
		if (null != MobileDownService.instance) {
			MobileDownService.instance.DestorySelf();
		}

		if (null != mrReceiver) {
			this.unregisterReceiver(mrReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		getIntent();
		ShowNewVerIcon();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen is locked to portrait on every resume, and a shutdown flag set on the
		// application closes the activity.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		if (((MyApplication) getApplication()).getIsSystemShundown())
			finish();
		TCAgent.onResume(this);
	}

	/**
	 * Re-reads need_refresh on return from another screen. The prompt is offered once per activity
	 * instance and never during a root scan.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		isNeedRefresh = getSharedPreferences("umplayer",
				Activity.MODE_PRIVATE).getBoolean("need_refresh", false);
		if (isNeedRefresh && !isShownOnce && bNoRefresh) {
			showRefreshDialog();
			isShownOnce = true;
		}

		// Returning from the player redraws both lists once.
		if (bEnternVedioView) {
			bEnternVedioView = false;
			if (null != adaptlistview_file) {
				adaptlistview_file.notifyDataSetChanged();
			}

			if (null != adaptlistview_dir) {
				adaptlistview_dir.notifyDataSetChanged();
			}
		}
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVER_REFRESH_VIDEO);
		registerReceiver(mrReceiver, filter);

	}

	/**
	 * Rebuilds the directory list and file map from the video database, then pushes them to the
	 * adapters. A directory adapter count of one or less shows the no-video view.
	 */
	private void loadData() {
		initVideoDirs_me();// 生成文件夹目录结构
		initVideoData_me();// 生成每个文件夹对应的视频
		LoadUI();
		if (adaptlistview_dir != null && adaptlistview_dir.getCount() > 1) {
			mNofindVideoView.setVisibility(View.GONE);
		} else {
			mNofindVideoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each step is guarded so it can run from handler messages and scan callbacks at any stage. A
	 * null list or an nselindex outside 0..size-1 leaves the file list and title unchanged.
	 */
	void LoadUI() {
		if (adaptlistview_dir != null) {
			adaptlistview_dir.Init(m_ListDirs);
			adaptlistview_dir.notifyDataSetChanged();
		}

		if (adaptlistview_file != null && null != m_ListDirs
				&& null != m_mapfilesPath && m_ListDirs.size() > nselindex
				&& nselindex >= 0) {
			String strDirName = m_ListDirs.get(nselindex);
			ArrayList<String> fileData = m_mapfilesPath.get(strDirName);
			adaptlistview_file.Init(fileData);
			adaptlistview_file.notifyDataSetChanged();
		}

		if (curDirName_TextView != null && null != m_ListDirs
				&& m_ListDirs.size() > nselindex && nselindex >= 0) {
			String strDirName = m_ListDirs.get(nselindex);
			curDirName_TextView.setText(getFileName(strDirName));
		}
	}

	public class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			onCompleted();
		}
	}

	/**
	 * Handles messages from the thumbnail loader: 139265 redraws the lists and 139267 calls
	 * UMVideoManager.CheckThread(true). Other codes are ignored.
	 */
	Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (null != msg.getData()) {
				switch (msg.what) {
				case 139265:
					LoadUI();
					break;
				case 139267:
					UMVideoManager.CheckThread(true);
					break;
				}
			}
		};
	};

	/**
	 * Runs the delayed plugin-download message from onCreate and anchors the popup to the main
	 * container.
	 */
	Handler mhandlerPopWindow = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (null != msg.getData()) {
				switch (msg.what) {
				case MSG_POPWINDOW_DOWNPLUGIN://弹出插件下载窗口
					DisplayMetrics dm = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(dm);

					downv5PopWindow downv5popWindow = new downv5PopWindow(
							MainUIActivity.this, dm);
					downv5popWindow.show(getmainContainer());
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Formats the searching hint with the running count reported by onFound.
	 */
	private void setRefreshResult(int count) {
		String hintFormat = new String(getResources().getString(
				R.string.refresh_xlistview_header_hint_searching));
		mHintTextView.setText(String.format(hintFormat, count));
	}

	// 启动视频播放
	private void goToPlayVideo(String path) {
		// The flag makes onRestart redraw the lists once the player returns.
		Intent intent = new Intent(this, UMVideoActivity.class);
		intent.putExtra("video_path", path);
		startActivity(intent);
		bEnternVedioView = true;
	}

	/**
	 * 显示加载过程相关的提示信息
	 */

	private void showLoadVedioDirProgressBar(boolean bShow) {
		// Showing swaps the directory title for the search title with the loading text. Hiding
		// restores the title only when no root scan runs, because a scan keeps the title until
		// hideProgressBar.
		if (bShow) {
			PrintLog.d("loaddatamy", "showLoadVedioDirProgressBar()正在加载视频数据");

			String strTip = getResources()
					.getString(R.string.loadingvideodata_string);
			search_title_view.setVisibility(View.VISIBLE);
			curDirName_TextView.setVisibility(View.GONE);
			TextView search_title = (TextView) findViewById(R.id.search_title);
			search_title.setText(strTip);

		}
		else
	     {
			if (bNoRefresh) {
				search_title_view.setVisibility(View.GONE);
				curDirName_TextView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Keeps the screen on during a scan. turnScreenOn and turnScreenOff pair up through bOn, so
	 * repeated calls do not stack.
	 */
	private void showProgressBar() {
		turnScreenOn();
		isRefurbish = true;
		mNofindVideoView.setVisibility(View.GONE);
	}

	boolean isRefurbish;

	private void hideProgressBar() {

		isRefurbish = false;

		search_title_view.setVisibility(View.GONE);
		curDirName_TextView.setVisibility(View.VISIBLE);

		turnScreenOff();
	}

	private void showFoundMsg(String msg) {
		TextView search_title = (TextView) findViewById(R.id.search_title);
		if (null != search_title) {
			search_title.setText(msg);
		}
	}

	/**检测数据库是否有数据**/
	private boolean isDatabaseHasData() {
		return UMVideoManager.getDefault().isHaveData();
	}

	// 获得所有目录
	private void initVideoDirs_me() {
		// Without data the list holds only 全部视频, so the UI still has one entry. After a root scan
		// (isSearchRootDir), the selection resets to index 0.
		if (m_ListDirs == null)
			m_ListDirs = new ArrayList<String>();
		m_ListDirs.clear();
		if (isDatabaseHasData()) {
			videoDirs = UMVideoManager.getDefault().getAllUMVideoDir(getContentResolver())
					.toArray(new String[0]);
			// Sorts by the last path segment with a Chinese collator, then forces 全部视频 ahead of
			// everything: comparing it with /mnt/sdcard/a gives -1 whatever the collator says.
			Arrays.sort(videoDirs, new Comparator<String>() {

				@Override
				public int compare(String obj1, String obj2) {
					String s = obj1.substring(obj1.lastIndexOf("/") + 1);
					String s1 = obj2.substring(obj2.lastIndexOf("/") + 1);

					int ncmp = Collator.getInstance(Locale.CHINESE).compare(s,
							s1);
					if (s.compareTo("全部视频") == 0) {
						ncmp = -1;
					} else if (s1.compareTo("全部视频") == 0) {
						ncmp = 1;
					}
					return ncmp;
				}

			});
			m_ListDirs.addAll(Arrays.asList(videoDirs));
		} else {
			m_ListDirs.add("全部视频");
		}

		bChange_SelIndex = true;
		if (isSearchRootDir && m_ListDirs.size() > 0) {
			nselindex = 0;
		}

	}

	// 放入所有文件
	private void initVideoData_me() {
		// Fills the map in the order of m_ListDirs from the manager's per-directory arrays,
		// skipping null entries.
		if (null != m_ListDirs) {
			if (m_mapfilesPath == null)
				m_mapfilesPath = new HashMap<String, ArrayList<String>>();
			m_mapfilesPath.clear();
			IVideo[] videos;
			for (String dirName : m_ListDirs) {
				videos = UMVideoManager.getDefault().getDirUMVideosArray(dirName);
				if (videos != null) {
					ArrayList<String> allfilePath = new ArrayList<String>();
					for (IVideo video : videos) {
						if (video != null) {
							allfilePath.add(video.getPath());
						}
					}
					m_mapfilesPath.put(dirName, allfilePath);
				}
			}
		}

	}

	/**
	 * Adds one found file during a scan. It makes sure the 全部视频 entry and its list exist, then
	 * files the path under its parent directory and under 全部视频. For /mnt/sdcard/a/x.mp4, the
	 * directory /mnt/sdcard/a is added once, and the path goes into both lists only if it is not
	 * already there. Nothing is filed while the database is empty.
	 */
	private void addAutoSearchVedioToList(String mPath) {
		if (m_ListDirs == null) {
			m_ListDirs = new ArrayList<String>();
			m_ListDirs.add("全部视频");
		} else if (m_ListDirs.size() == 0) {
			m_ListDirs.add("全部视频");
		}

		if (m_mapfilesPath == null) {
			m_mapfilesPath = new HashMap<String, ArrayList<String>>();
		}

		// The all-videos list is created only when the map is empty; when other keys already
		// exist, the null check further down covers a missing entry.
		if (m_mapfilesPath != null && m_mapfilesPath.size() == 0) {
			ArrayList<String> allfilePath = new ArrayList<String>();
			m_mapfilesPath.put("全部视频", allfilePath);
		}

		if (mPath != null && mPath.length() > 0 && isDatabaseHasData()) {

			String mDirPath = new File(mPath).getParent();

			if (!m_ListDirs.contains(mDirPath)) {
				m_ListDirs.add(mDirPath);
			}

			if (!m_mapfilesPath.containsKey(mDirPath)) {
				ArrayList<String> allfilePath = new ArrayList<String>();
				m_mapfilesPath.put(mDirPath, allfilePath);
			}

			if (!m_mapfilesPath.get(mDirPath).contains(mPath)) {
				m_mapfilesPath.get(mDirPath).add(mPath);
				ArrayList<String> allfilePath = m_mapfilesPath.get("全部视频");
				if (allfilePath != null) {
					allfilePath.add(mPath);
				}
			}
		}

		// Selects the first directory the first time anything is listed, so LoadUI has a valid
		// index.
		if (m_ListDirs.size() > 0 && -1 == nselindex)
			nselindex = 0;
	}

	private static final String SDCARD_PATH1 = "/mnt";
	
	/**
	 * A root scan first drops pending thumbnail messages, stops thumbnail extraction and empties
	 * the database, so results are rebuilt from scratch; a directory scan keeps existing data. The
	 * root flag goes to the task as the string true or false and stays in isSearchRootDir for
	 * onCompleted.
	 */
	private void exeAutoSearchTask(String path, boolean isSearchRootDir) {

		this.isSearchRootDir = isSearchRootDir;

		if (isSearchRootDir) {
			bNoRefresh = false;

			if (null != mhandler) {
				mhandler.removeMessages(139266);
				mhandler.removeMessages(139267);
				mhandler.removeMessages(139265);
			}
			UMVideoManager.StopGetThumbnail();
			clearVideoManagerData();
		}
		autoSearchTask = new AutoSearchTask(this);
		autoSearchTask.setSearchListener(this);
		autoSearchTask.execute(path, String.valueOf(isSearchRootDir));
	}

	public boolean IsbNoRefresh() {
		return bNoRefresh;
	}

	/**
	 * Asks the scan to stop through its own terminate method without cancelling the AsyncTask;
	 * exceptions are only logged.
	 */
	private void terminateAutoSearchTask() {
		try {
			if (autoSearchTask != null) {
				PrintLog.d("loaddata", "停止搜索");
				autoSearchTask.terminate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels the AsyncTask and also calls terminate; used from onDestroy, and exceptions are only
	 * logged.
	 */
	private void cancelAutoSearchTask() {
		try {
			if (autoSearchTask != null) {
				PrintLog.d("loaddata", "终止搜索");
				autoSearchTask.cancel(true);
				autoSearchTask.terminate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 数据刷新
	 */
	private void dataRefresh() {
		// Full rescan: it empties the lists and adapters, clears the database and moves the
		// ViewFlow to page 1. It then keeps the screen on and starts a root scan from
		// auto_search_path with the pull-to-refresh animation running.
		clearUIData();
		UpdataUI();
		clearVideoManagerData();

		if (null != viewFlow) {
			viewFlow.snapToScreen(1);
		}

		showProgressBar();
		exeAutoSearchTask(auto_search_path, true);
		fileListView.startRefreshing();// 开启刷新
	}

	/**
	 * Each file list is cleared before the map is dropped, so any other holder of those lists sees
	 * them empty too.
	 */
	void clearUIData() {
		if (null != m_ListDirs) {
			m_ListDirs.clear();
		}

		if (null != m_mapfilesPath) {
			Iterator iterator = m_mapfilesPath.keySet().iterator();
			while (iterator.hasNext()) {
				Object oj = iterator.next();
				ArrayList<String> a = m_mapfilesPath.get(oj);
				if (null != a) {
					a.clear();
				}
			}
			m_mapfilesPath.clear();
		}

	}

	// 数据清空，更新UI，并没有加载数据
	void UpdataUI() {
		if (adaptlistview_dir != null) {
			adaptlistview_dir.Init(null);
			adaptlistview_dir.notifyDataSetChanged();
		}

		if (adaptlistview_file != null) {
			adaptlistview_file.Init(null);
			adaptlistview_file.notifyDataSetChanged();
		}

		if (curDirName_TextView != null) {
			curDirName_TextView.setText(getResources().getText(
					R.string.allvidios_string));
		}
	}

	// 清空数据库
	private void clearVideoManagerData() {
		if (isDatabaseHasData()) {
			UMVideoManager.getDefault().clealAllData();
		}
	}

	/**
	 * A path whose file is gone is reported with a toast and purged from the lists, the database
	 * and the thumbnails through delFile.
	 */
	public void PlayFile(String strFilePath) {
		if (new File(strFilePath).exists()) {
			goToPlayVideo(strFilePath);
		} else {
			Toast.makeText(
					this,
					getString(R.string.no_videofile) + strFilePath,
					Toast.LENGTH_SHORT).show();
			delFile(strFilePath);
		}
	}

	/**
	 * Removes a path from the selected directory's list, then from its mirror. When the all-videos
	 * entry (index 0) is selected, the matching real directory is searched from index 1; otherwise
	 * the path leaves the index 0 list.
	 */
	public void delFile(String strFilePath) {

		if (adaptlistview_file != null && null != m_ListDirs
				&& null != m_mapfilesPath) {
			String strDirName = m_ListDirs.get(nselindex);

			if (null != strDirName) {
				ArrayList<String> m_filearray = m_mapfilesPath.get(strDirName);
				if (m_filearray != null) {
					m_filearray.remove(strFilePath);
				}

				adaptlistview_file.Init(m_filearray);
				adaptlistview_file.notifyDataSetChanged();
				if (adaptlistview_dir != null)
					adaptlistview_dir.notifyDataSetChanged();
			}

			if (nselindex == 0) {
				String strCurDir = getFileDir(strFilePath);
				int nsize = m_ListDirs.size();
				for (int i = 1; i < nsize; ++i) {
					String strDir = m_ListDirs.get(i);
					if (strDir.compareTo(strCurDir) == 0) {
						ArrayList<String> m_filearray = m_mapfilesPath
								.get(strDir);
						if (m_filearray != null) {
							m_filearray.remove(strFilePath);
						}
						break;
					}
				}
			} else {
				String strDir = m_ListDirs.get(0);
				if (null != strDir) {
					ArrayList<String> m_filearray = m_mapfilesPath.get(strDir);
					if (m_filearray != null) {
						m_filearray.remove(strFilePath);
					}
				}
			}

		}

		// Files on disk are deleted only for paths known to the video manager. The record leaves
		// memory and the database, then the video, its thumbnail and the thumbnail directory are
		// deleted. File.delete on a directory succeeds only if it is empty.
		IVideo video = UMVideoManager.getDefault().getUMVideo(strFilePath);
		if (null != video) {
			UMVideoManager.getDefault().removeUMVideo(video);

			String strThumnailFilePath = BitmapUtil
					.getThumbnailFullPath((UMVideo) video);
			String strThumnailFileDir = BitmapUtil
					.getThumbnailDir((UMVideo) video);

			ContentResolver cr = getContentResolver();
			if (video != null) {
				DbAssist.delete(cr, video);
			}

			File file = new File(strFilePath);
			if (file.exists()) {
				file.delete();
			}

			file = new File(strThumnailFilePath);
			if (file.exists()) {
				file.delete();
			}

			file = new File(strThumnailFileDir);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	// adapt
	// 触摸列表时清除按键焦点
	View.OnTouchListener ontouchlistern = new View.OnTouchListener() {

		// Returns false, so the list still handles the touch and scrolls.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean bSuccess = false;
			if (1 == nFocusList) {
				adaptlistview_file.setFocusIndex(-1);
				adaptlistview_file.notifyDataSetChanged();
			}
			nFocusList = 0;
			if (1 == nFocusView) {
				nFocusView = 0;
				nTabFocuseIndex = -1;
			}
			return bSuccess;
		}

	};

	/**
	 * A long press on a file row opens the file menu, placed from the row's screen position and
	 * height. Returning true keeps the press from also firing a click.
	 */
	AdapterView.OnItemLongClickListener itemLongClickListenr = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
				int arg2, long arg3) {
			switch (arg0.getId()) // 得到父视图的
			{
			case R.id.videos_file://
				Object ob = arg1.getTag();
				if (null != ob) {
					String strFilePath = (String) ob;
					int[] pos = new int[2];
					arg1.getLocationOnScreen(pos);
					int nh = arg1.getHeight();

					menuPopWindow menupopwindow = new menuPopWindow(
							MainUIActivity.this);
					menupopwindow.setFilePath(strFilePath);
					menupopwindow.show(getmainContainer(), pos[0], pos[1], nh);

				}
				break;

			}
			return true;
		}

	};

	// 选择目录或播放文件
	AdapterView.OnItemClickListener itemlistviewListen = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			switch (arg0.getId()) // 得到父视图的
			{
			case R.id.videos_dir:
				// Directory rows carry their index as an Integer tag. Clicking the row already
				// selected, or an out-of-range index, does nothing.
				int ndirCount = m_ListDirs.size();
				Object ob = arg1.getTag();
				int nIndex = (Integer) ob;
				if (nIndex >= 0 && nIndex < ndirCount && nIndex != nselindex) {
					nselindex = nIndex;
					if (null != m_ListDirs && null != m_mapfilesPath
							&& adaptlistview_file != null) {
						String strDirName = m_ListDirs.get(nselindex);
						if (null != strDirName) {
							ArrayList<String> m_filearray = m_mapfilesPath
									.get(strDirName);

							adaptlistview_file.Init(m_filearray);
							adaptlistview_file.notifyDataSetChanged();
						}
						if (curDirName_TextView != null) {
							curDirName_TextView
									.setText(MainUIActivity.getFileName(strDirName));
						}
					}

					if (adaptlistview_dir != null)
						adaptlistview_dir.notifyDataSetChanged();
				}
				break;
			case R.id.videos_file:
				Object ob2 = arg1.getTag();
				if (null != ob2) {
					String strFilePath = (String) ob2;
					// A file imported over Wi-Fi leaves the finished set the first time it is
					// opened, and the file list is redrawn before playing.
					if (null != WifiInportActivity.mWifiFinishedArray) {
						if (WifiInportActivity.mWifiFinishedArray
								.contains(strFilePath)) {
							WifiInportActivity.mWifiFinishedArray
									.remove(strFilePath);
							if (null != adaptlistview_file) {
								adaptlistview_file.notifyDataSetChanged();
							}
						}
					}
					PlayFile(strFilePath);
				}
				break;
			}
		}

	};

	public void enterndelvideoPopwindow(String strFilePath) {
		delvideoPopWindow delvideopopWindow = new delvideoPopWindow(this);
		delvideopopWindow.setFilePath(strFilePath);
		delvideopopWindow.show(getmainContainer());
	}

	public void enternrenamePopwindow(String strFilePath) {
		renameDialog renamedlg = new renameDialog(this, R.style.MyDialog);
		renamedlg.setFilePath(strFilePath);
		renamedlg.show();
	}

	/**
	 * Receives the user's choice from the plugin popup. Accepting starts the download with this
	 * activity as listener; declining only re-reads a pending scan path.
	 */
	@Override
	public void dealDownv5(boolean bDown) {
		if (bDown) {
			bIsStartup = false;
			V5DecodeManage.getinstance().DownLoadLibrary(this, this);
		} else {
			if (isNeedRefresh) {
				initAutoSearchPath();
			}

		}

	}

	/**
	 * Static entry for code without an activity reference; staticMainActivity must have been set
	 * by onCreate.
	 */
	public static boolean ranameVedioFile(String stroldFilePath,
			String strNewFilePath) {
		return MainUIActivity.staticMainActivity.renameFile(stroldFilePath,
				strNewFilePath);
	}

	/**
	 * Updates the record's path and moves the thumbnail directory to the one derived from the new
	 * path. It writes the database row keyed by the old path and renames the file. It then
	 * rebuilds, from the manager, the selected directory's list and its all-videos or
	 * real-directory counterpart. Returns true on every path, even when no record matches the old
	 * path.
	 */
	public boolean renameFile(String stroldFilePath, String strNewFilePath) {
		IVideo video = UMVideoManager.getDefault().getUMVideo(stroldFilePath);
		if (null != video) {
			String stroldThumnailFilePath = video.getThumbnailPath();
			// The old thumbnail directory is captured before setPath, because the new one is
			// derived from the updated record.
			String stroldThumnailFileDir = getFileDir(stroldThumnailFilePath);

			video.setPath(strNewFilePath);
			UMVideoManager.getDefault().updateUMVideo(video);

			File file = new File(stroldThumnailFileDir);
			if (file.exists()) // 重命名缩略图目录
			{
				String strnewThumnailFileDir = BitmapUtil
						.getThumbnailDir((UMVideo) video);
				String strThumbnailFullPath = BitmapUtil
						.getThumbnailFullPath((UMVideo) video);
				video.setThumbnailPath(strThumbnailFullPath);
				file.renameTo(new File(strnewThumnailFileDir));
			}

			// 1.修改数据库
			ContentResolver cr = getContentResolver();
			DbAssist.update(cr, video, stroldFilePath);

			// 2.修改视频文件名
			File file1 = new File(stroldFilePath);
			if (file1.exists()) {
				file1.renameTo(new File(strNewFilePath));
			}

			if (adaptlistview_file != null && null != m_ListDirs
					&& null != m_mapfilesPath) {
				String strDirName = m_ListDirs.get(nselindex);
				if (null != strDirName) {
					ArrayList<String> m_filearray = m_mapfilesPath
							.get(strDirName);
					m_filearray.clear();
					IVideo[] videos = UMVideoManager.getDefault()
							.getDirUMVideosArray(strDirName);
					if (videos != null) {
						for (IVideo video2 : videos) {
							if (video2 != null) {
								m_filearray.add(video2.getPath());
							}
						}
					}

					adaptlistview_file.Init(m_filearray);
					adaptlistview_file.notifyDataSetChanged();
				}

				if (nselindex == 0) {
					String strCurDir = video.getDirName();
					int nsize = m_ListDirs.size();
					for (int i = 1; i < nsize; ++i) {
						String strDir = m_ListDirs.get(i);
						if (strDir.compareTo(strCurDir) == 0) {
							ArrayList<String> m_filearray = m_mapfilesPath
									.get(strDir);
							m_filearray.clear();
							IVideo[] videos = UMVideoManager.getDefault()
									.getDirUMVideosArray(strDir);
							if (videos != null) {
								for (IVideo video2 : videos) {
									if (video2 != null) {
										m_filearray.add(video2.getPath());
									}
								}
							}
							break;
						}
					}
				} else {
					String strDir = m_ListDirs.get(0);

					if (null != strDir) {
						ArrayList<String> m_filearray = m_mapfilesPath
								.get(strDir);
						m_filearray.clear();
						IVideo[] videos = UMVideoManager.getDefault()
								.getDirUMVideosArray(strDir);
						if (videos != null) {
							for (IVideo video2 : videos) {
								if (video2 != null) {
									m_filearray.add(video2.getPath());
								}
							}
						}
					}
				}
			}
		}

		return true;
	}

	public void lookatFileInfo(String strFilePath)

	{
		videoinfoPopWindow videoinfoPopWindow = new videoinfoPopWindow(this);
		videoinfoPopWindow.setFilePath(strFilePath);
		videoinfoPopWindow.show(getmainContainer());
	}

	/**
	 * Returns the text after the last slash. /mnt/sdcard/a.mp4 gives a.mp4, a name without a slash
	 * comes back whole, null stays null, and a trailing slash yields an empty name, which is
	 * logged.
	 */
	public static String getFileName(String strFilePath) {
		String strName = strFilePath;
		String strDir = strFilePath;
		if (null != strDir) {
			int npos = strDir.lastIndexOf("/");
			if (-1 != npos) {
				strName = strDir.substring(npos + 1);
			}
		}

		if (null == strName || strName.length() == 0) {
			PrintLog.d("dirlook", "获取目录名称异常:目录全称:" + strFilePath + "目录名称:"
					+ strName);
		}
		return strName;
	}

	// 获得文件所在目录
	public static String getFileDir(String strFilePath) {
		// /mnt/sdcard/a.mp4 gives /mnt/sdcard; with no slash, or a null path, the result is an
		// empty string.
		String strName = new String();
		String strDir = strFilePath;
		if (null != strDir) {
			int npos = strDir.lastIndexOf("/");
			if (-1 != npos) {
				strName = strDir.substring(0, npos);
			}
		}
		return strName;
	}

	/**
	 * Arriving at page 0 offers the pending refresh prompt under the same conditions as onRestart.
	 */
	@Override
	public void onSwitched(View view, int position) {
		switch (position) {
		case 0:
			if (isNeedRefresh && bNoRefresh && !isShownOnce) {
				showRefreshDialog();
				isShownOnce = true;
			}
			break;
		default:
			break;
		}
	}

	AlertDialog alertDialog = null;

	/** 显示扫描时弹框询问 */
	private void showRefreshDialog() {

		// The dialog object is reused until a button dismisses it and drops the reference. Its
		// content view is installed after show() and replaces the builder's layout. Only the small
		// button row stays visible, and its OK button runs refreshVideoList.
		if (null == alertDialog) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			alertDialog = builder.create();
		}

		alertDialog.show();
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.layout_updatevertipwindow, null);
		alertDialog.getWindow().setContentView(contentView);
		alertDialog.setCanceledOnTouchOutside(false);

		Resources rs = getResources();

		TextView titletextview = (TextView) contentView
				.findViewById(R.id.id_TitileText);
		titletextview.setText(rs.getString(R.string.refresh_title));

		TextView tiptextview = (TextView) contentView
				.findViewById(R.id.tip_updatever);
		tiptextview.setText(rs.getString(R.string.refresh_tips));

		contentView.findViewById(R.id.big_updatever).setVisibility(View.GONE);
		contentView.findViewById(R.id.HighChannelsmall_updatever).setVisibility(View.GONE);
		View smallview = contentView.findViewById(R.id.small_updatever);
		smallview.setVisibility(View.VISIBLE);

		View btok = smallview.findViewById(R.id.smallok_updatever);
		btok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshVideoList();

				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog = null;
				}
			}

		});

		View btcancel = smallview.findViewById(R.id.smallcancel_updatever);
		btcancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (alertDialog != null) {
					alertDialog.dismiss();
					alertDialog = null;
				}
			}

		});

	}

	/**
	 * tip[2] carries the running count and tip[1] the found path; an empty path only updates the
	 * count.
	 */
	@Override
	public void onFound(String[] tip) {
		setRefreshResult(Integer.parseInt(tip[2]));
		if (!TextUtils.isEmpty(tip[1])) {
			addAutoSearchVedioToList(tip[1]);
			LoadUI();
		}
	}

	@Override
	public void onCompleted() {
		searchVideoCount = 0;
		isSearching = false;
		loadData();

		// Only a root scan restarts thumbnail extraction; bNoRefresh is still false at this point.
		// The scan then hands the title back and clears the root-scan state.
		if (isSearchRootDir) {

			if (!bNoRefresh) {
				UMVideoManager.GetAllVedioThumbnail(getContentResolver(),
						mhandler);
			}

			hideProgressBar();
			bNoRefresh = true;
		}

		fileListView.stopRefresh();
	}

	@Override
	public void onDownCancel() {

	}

	/**
	 * Saves the plugin identity and packed version when the version is non-negative, reinitialises
	 * the codecs and rescans. The update check runs here only if bIsStartup is still set.
	 */
	@Override
	public void onDownCompleted(String strDownFilePath) {

		if (nPludCurVer >= 0) {
			SharedPreferences sp = getSharedPreferences("umplayer",
					Activity.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("key_app_name_pluginid", "0x05000042_0001");
			editor.putInt("key_app_ver_pluginid", nPludCurVer);
			editor.commit();
		}

		UMCodecs.getInstance(false, false);

		if (isNeedRefresh) {
			initAutoSearchPath();
		}
		dataRefresh();
		if (bIsStartup) {
			initVerUpdater();
			bIsStartup = false;
		}
	}

	// 解析数据加载失败
	@Override
	public void onError() {
		// Ends a failed scan the same way whether it was a root scan or not: whatever is stored so
		// far is shown and the title restored, but thumbnails are not restarted.
		isSearching = false;
		loadData();
		hideProgressBar();
		bNoRefresh = true;
		fileListView.stopRefresh();
	}

	/**
	 * Empties the shared video manager before leaving; both exit paths call it.
	 */
	private void recycleResources() {
		UMVideoManager.getDefault().clealAllData();
	}

	/**
	 * Back first passes through the rating prompt. An unanswered prompt always shows; after later
	 * it shows again after a week, after refused after 30 days. Otherwise the press goes to the
	 * double-press exit; for example, refusing and pressing back 10 days later only gives the exit
	 * toast.
	 */
	@Override
	public void onBackPressed() {
		int status = mSharedPrefrences.getInt(SCORE_SHARE_PREFRENCES_STATUS,
				SCORE_UNDONE);
		switch (status) {
		case SCORE_UNDONE:
			mScoreDialog.show();
			break;
		case SCORE_DONE:
			exitAppTips();
			break;
		case SCORE_LATTER:
			if (System.currentTimeMillis()
					- mSharedPrefrences.getLong(
							SCORE_SHARE_PREFRENCES_TIMESTAMP, 0) >= TIME_MILLIS_A_WEEK) {
				mScoreDialog.show();
			} else {
				exitAppTips();
			}
			break;
		case SCORE_REFUSE:
			if (System.currentTimeMillis()
					- mSharedPrefrences.getLong(
							SCORE_SHARE_PREFRENCES_TIMESTAMP, 0) >= TIME_MILLIS_A_MONTH) {
				mScoreDialog.show();
			} else {
				exitAppTips();
			}
			break;
		}
	}

	/**
	 * Two presses within 2000 ms exit: a second press 1500 ms after the first exits, one at 2500
	 * ms only shows the toast again. While downloads are still running, the home screen is brought
	 * forward instead of finishing the activity.
	 */
	private void exitAppTips() {
		if ((System.currentTimeMillis() - mExitTime) > 2000) {
			Toast.makeText(this,
					getResources().getString(R.string.pressonemoreexitapp_string),
					Toast.LENGTH_SHORT).show();
			mExitTime = System.currentTimeMillis();
		} else {
			recycleResources();
			if((null != MobileDownService.instance) && !MobileDownService.instance.isCanDestory())//仍旧有下载任务再执行
			{
				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
				mHomeIntent.addCategory(Intent.CATEGORY_HOME);
				mHomeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mHomeIntent);
			}
			else
			{
				finish();
			}
		}
	}

	/**
	 * Direct exit used by the rating callbacks: it stops the updater, empties the video manager
	 * and finishes without the double-press check.
	 */
	private void ExitActive() {
		if (null != verUpdater) {
			verUpdater.cancel(true);
		}

		recycleResources();
		finish();
	}

	View moretabindicatorview;

	/**
	 * Returns true when the decoder plugin must be downloaded. The bundled library file is absent,
	 * and the plugin file is missing, or no plugin name is stored, or the packed version exceeds
	 * the stored one. When the bundled library exists, it returns false and changes nothing.
	 */
	public static boolean CheckIsNeedDownV5DecodeLibrary(Context context) {
		boolean ret = false;
		String strAppPath = V5DecodeManage.getinstance().getAppPath(context);
		String strLibSoPath = strAppPath + "/" + "lib/libSXDecoder.so";
		if (!new File(strLibSoPath).exists()) {
			String strDownDecodeFileName = V5DecodeManage.getinstance()
					.getV5DecodeFielName();

			String strPath = strAppPath + '/' + strDownDecodeFileName;

			boolean bIsCpuV5 = true;
			if (!new File(strPath).exists() && bIsCpuV5) {
				ret = true;// true表示:需要使用到V5的插件并且未下载
			}

			String strPludName = "";
			int nPludVer = -1;

			// 3,插件是否需要更新
			if (bIsCpuV5) // 如果CPU可以使用V5版本的解码库的话
			{
				String strPluginVer = "0.0.0.0"; // APP安装插件的版本
				int ntimes = 3;
				while (ntimes >= 0) {
					int npos = strPluginVer.indexOf(".");
					if (-1 == npos) {
						break;
					}
					String strNum = strPluginVer.substring(0, npos);
					int nv = Integer.parseInt(strNum);
					nPludCurVer |= (nv << (8 * ntimes));
					ntimes--;
					strPluginVer = strPluginVer.substring(npos + 1);
				}

				int nv = Integer.parseInt(strPluginVer);
				nPludCurVer |= nv;

				SharedPreferences sp = context.getSharedPreferences(
						"umplayer", Activity.MODE_PRIVATE);
				strPludName = sp.getString("key_app_name_pluginid", "");
				nPludVer = sp.getInt("key_app_ver_pluginid", -1);

			}

			if (bIsCpuV5 && !ret) {
				if (strPludName == "") {
					ret = true;// 都没有安装
				} else
				// 2,判断是否要升级
				if (nPludCurVer > 0 && nPludCurVer > nPludVer) {
					ret = true;
				}
			}

			// A required download first deletes any plugin file already at the destination.
			if (ret) {
				String strappdir = V5DecodeManage.getinstance().getAppPath(
						context);
				File desFile = new File(strappdir + "/"
						+ strDownDecodeFileName);
				if (desFile.exists()) {
					desFile.delete();
				}
			}
			V5DecodeManage.SetDownType(true);
		}
		return ret;
	}

	/**
	 * Releases the screen-on hold only if turnScreenOn took it.
	 */
	private void turnScreenOff() {
		if (bOn) {
			turnScreen.Off();
			bOn = false;
		}
	}

	private void turnScreenOn() {
		if (!bOn) {
			bOn = true;
			turnScreen.On(getApplicationContext(), getClass().getName());
		}
	}

	private RelativeLayout getmainContainer() {
		return (RelativeLayout) this.findViewById(R.id.main_container);
	}

	public void addVedioIntoListView(String VedioPath, String VedioName) {

	}

	/**
	 * The badge shows only when isHasNewVer is 1 and the More entry has not been visited yet;
	 * setting_tv marks it visited.
	 */
	private void ShowNewVerIcon() {
		SharedPreferences prefs = getSharedPreferences("umplayer",
				Context.MODE_PRIVATE);// pre文件
		if (prefs.getInt("isHasNewVer", 0) == 1) {
			if (MyApplication.GetNewVerPrompt().IsMoreHasShowIcon()) {
				if (null != moretabindicatorview) {
					moretabindicatorview.findViewById(
							R.id.tabindicator_newvertip).setVisibility(
							View.GONE);
				}
			} else {
				if (null != moretabindicatorview) {
					moretabindicatorview.findViewById(
							R.id.tabindicator_newvertip).setVisibility(
							View.VISIBLE);
				}
			}
		} else {
			if (null != moretabindicatorview) {
				moretabindicatorview.findViewById(R.id.tabindicator_newvertip)
						.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * One click handler serves the popup menu items, the title buttons, the no-video view and the
	 * refresh guide. Menu items dismiss the popup before navigating, and most of them record an
	 * analytics event through TCAgent.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// 弹出菜单项包括文件浏览，视频导入，我的设置，互动直播，百度贴吧
			case R.id.file_tv:
				searchActivity.startToSearchActivity(MainUIActivity.this);
				mPopupWindow.dismiss();
				TCAgent.onEvent(MainUIActivity.this, "文件浏览");
				break;
			case R.id.video_tv:
				WifiInportActivity.startToWifiInportActivity(MainUIActivity.this);
				mPopupWindow.dismiss();
				TCAgent.onEvent(MainUIActivity.this, "视频导入");
				break;
			case R.id.setting_tv:
				mPopupWindow.dismiss();
				if (!MyApplication.GetNewVerPrompt().IsMoreHasShowIcon()) {
					MyApplication.GetNewVerPrompt().SetMoreIsEnter(true);
					ShowNewVerIcon();
				}
				settingActivity.startToSettingActivity(MainUIActivity.this);
				break;
			case R.id.brocast_tv:
				mPopupWindow.dismiss();
				Intent i = new Intent();

				LaunchUtil au = LaunchUtil.GetInstance(MainUIActivity.this,
						"YOUR_LAUNCH_APP_ID");

				if (au != null) {
					au.Launch(i, 0, null, false);
				}
				TCAgent.onEvent(MainUIActivity.this, "互动直播");
				break;
			case R.id.tieba_tv:
				mPopupWindow.dismiss();
				TiebaSDK.openBar(MainUIActivity.this, "悠播交流");
				TCAgent.onEvent(MainUIActivity.this, "百度贴吧");
				break;
			// An mOnClick of 0 goes to page 1 and any other value goes to page 0, so the button
			// flips between the two pages.
			case R.id.return_main:
				// 在两个页面之间切换
				if (viewFlow.mOnClick == 0) {
					viewFlow.snapToScreen(1);
					viewFlow.mOnClick = 1;
				} else if(viewFlow.mOnClick > 0){
					viewFlow.snapToScreen(0);
					viewFlow.mOnClick = 0;
				} else {
					viewFlow.snapToScreen(0);
					viewFlow.mOnClick = 0;
				}
				break;
			case R.id.confirm_next:
				try {
				// Puts the popup's right edge 12 px left of the button's right edge. With a popup
				// 300 wide and a button 60 wide, x = 252, so the popup runs from 252 px left of
				// the button's left edge to 48 px right of it.
				int x = mPopupWindow.getWidth() - (view.getWidth() - 12);
				mPopupWindow.showAsDropDown(view, -x, 0);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case R.id.btn_refresh:
				mNofindVideoView.setVisibility(View.GONE);
				refreshVideoList();
				break;
			case R.id.btn_browser_file:
				searchActivity.startToSearchActivity(MainUIActivity.this);
				TCAgent.onEvent(MainUIActivity.this, "文件浏览");
				break;
			// Closing the guide is stored permanently, so initMainUI hides it on later starts.
			case R.id.close_refresh_guide:
				SharedPreferences p = getSharedPreferences("refresh_guide",
						Activity.MODE_PRIVATE);
				p.edit().putBoolean("closed", true).commit();
				findViewById(R.id.refresh_guide_rlay).setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private static final int MSG_POPWINDOW_DOWNPLUGIN = 0x00000001;
	
	public static final String SEARCH_ROOT_PATH = "/";

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
}
