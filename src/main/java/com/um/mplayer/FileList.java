/*
 * Drives the main screen of a video player: a tab bar switches a view flipper between a file
 * browser, a playlist and a play history, and each list opens a tapped entry in UMVideoPlayer.
 * Directory contents are read by fileLoadTask off the main thread, then sortFunction orders them
 * as navigation entries, folders and accepted media files. The playlist and history are reloaded
 * from a UMPlayHistory database that each helper opens and closes around a single operation. A
 * per-row button opens a UMListMenu and stores the row index in mSelFilePosition, which the menu's
 * item handler later reads to add or remove entries. Update checks and downloads run in updateTask
 * and downloadTask, which report through numbered messages to mFileBrowserHandler, and that
 * handler drives the prompt, progress and install dialogs.
 */
package com.um.mplayer;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.um.mplayer.data.UMFileInfo;
import com.um.mplayer.data.UMFileItem;
import com.um.mplayer.data.UMPlayHistory;
import com.um.mplayer.uibase.UMActivity;
import com.um.mplayer.uibase.UMFileAdapter;
import com.um.mplayer.uibase.UMFileHelper;
import com.um.mplayer.uibase.UMListMenu;
import com.um.mplayer.uibase.UMPopMenu;
import com.um.mplayer.uibase.UMProgressDialog;
import com.um.mplayer.uibase.UMScrollListener;
import com.um.mplayer.uibase.UMTab;
import com.um.mplayer.uibase.UMWaitDialog;
import com.um.mplayer.util.LogUtil;
import com.um.mplayer.util.PinyinComparator;
import com.um.mplayer.util.UMUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

public class FileList extends UMActivity implements View.OnClickListener{
	/**
	 * Preference key in the SETTINT_INFOS file that records whether the declaration dialog was
	 * accepted.
	 */
	private static final String UMDECLARATION="UMDeclaration_Tip";
	/**
	 * Page indices match both the tab index passed to onTabItemChanged and the child order inside
	 * mListFilpper, which is how the tab listener picks the child to show.
	 */
	private static final int PAGE_FILE=0;
	private static final int PAGE_PLAYLIST=1;
	private static final int PAGE_HISTORYLIST=2;
	private static final int PAGE_UM=3;
	
	/**
	 * Shared-preferences file name used for the shortcut, keep-history and declaration flags.
	 */
	public static final String SETTINT_INFOS="UM";
	public static final String UMKeepHistory="UMPlayKeep_History";
	private ListView filelist;
	private ListView playlist;
	private ListView historylist;
	private LinearLayout loadingLayout;
	private UMListMenu mFileListMenuList;
	private UMListMenu mPlayAndHistoryListMenuList;
	private CheckBox  mKeephistoryCheckbox;
	private TextView mTxtVerdion;
	private TextView mTextViewUmim;
	private ViewFlipper mListFilpper;
	private UMTab mUMTab;
	/**
	 * The three item lists are created once and handed to their adapters, then only cleared and
	 * refilled in place, followed by notifyDataSetChanged.
	 */
	private ArrayList<UMFileItem> mFileItems;
	private ArrayList<UMFileItem> mPlayItems;
	private ArrayList<UMFileItem> mHistroyItems;
	private UMFileAdapter mFileAdapter;
	private UMFileAdapter mPlayListAdapter;
	private UMFileAdapter mHistoryListAdapter;
	/**
	 * Row index set when a row's menu button opens a menu, read when a menu item is chosen; it
	 * refers to whichever list belongs to the current tab.
	 */
	private int mSelFilePosition;
	/**
	 * False while a fileLoadTask is running; directory taps and the back key check it so
	 * navigation waits for the current load to finish.
	 */
	private boolean mbLoadFinish;
	/**
	 * Download path and app id from the last update reply, kept here because the confirm button's
	 * listener runs later and reads them then.
	 */
	private String strDownloadPath;
	/**
	 * Set by downloadTask to the file it writes; the install prompt opens this file when the user
	 * confirms.
	 */
	private File mFileSaveEdition;
	private int indexSoftDownload;
	private downloadTask mdownloadTask;
	private updateTask mupdateTask;
	private UMProgressDialog progressDlg;
	/**
	 * True while the browser shows "/", which makes the back key offer to exit instead of moving
	 * up.
	 */
	private boolean mbRootPath;
	private UMWaitDialog mDlgWait;
	private int miTabIndex;
	/**
	 * Parent of the directory last loaded by fileLoadTask; the back key loads this path to move up
	 * one level.
	 */
	private String mStrCurPath;
	private String mStrRootPath="/sdcard/media";
	private boolean  mbKeepHistory=true;
	private PinyinComparator mPinYinCmp=new PinyinComparator();
	private UMPopMenu mPopMenu;
	private TextView mTextPath;
    /**
     * Arrays handed to the two UMListMenu instances; listMenuItemClickListener treats MenuType 0
     * as add-to-playlist and 1 as remove.
     */
    private int[] mFileListMenuIndex={0};
    private int[] mPlayListMenuIndex={1};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setActiveView comes first because getFileDir, initParameter and getSaveHistoryFlag all
		// use views bound in OnViewCreated, such as mTextPath, mTxtVerdion and the checkbox.
		super.onCreate(savedInstanceState);
		setActiveView(R.layout.ummain);
		getFileDir(mStrRootPath);
		initParameter();
		createShortcut();
		getSaveHistoryFlag();
		initPopMenu();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bret=false;
        // Only the first back event is handled, so holding the key down does not walk up several
        // directories or stack exit dialogs.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        	// An open row menu takes the back press first; only when none was open does the key
        	// exit or move up a directory.
        	if(!dismissListMenu())
        	{
        		if(miTabIndex!=PAGE_FILE)
            		doExit();
	        	else
	        		checkFileDir();
        	}
        	 // Back presses are always consumed, and this method returns false for every other key
        	 // without calling the superclass.
        	 bret=true;
        }
        return bret;
    }
	
	/**
	 * Back-key handling for the file tab. While a load is still running the user is asked to exit.
	 * At "/" the user is also asked to exit. Otherwise mStrCurPath is loaded; for example, after
	 * /sdcard/media has loaded it holds /sdcard, so back shows /sdcard.
	 */
	private void checkFileDir()
	{
		if(mbLoadFinish)
		{
			if(!mbRootPath)
			{
				getFileDir(mStrCurPath);
			}
			else
			{
				doExit();
			}
		}
		else
		{
			doExit();
		}
	}
	
	@Override
	public void OnViewCreated(int viewId, View view) {
		if(viewId == R.layout.ummain)
		{
			mListFilpper=(ViewFlipper)view.findViewById(R.id.listFlipper_IMManageView);
			mUMTab=(UMTab)view.findViewById(R.id.tabwidget_IMManageView);
			// The tab listener must be set before the first setFocus so later tab changes reach
			// mtablistener; miTabIndex starts at PAGE_FILE to match the focused tab.
			mUMTab.setTabListener(mtablistener);
			miTabIndex=0;
			mUMTab.setFocus(miTabIndex, true);
			initFileList(view);
			initPlayList(view);
			initHistoryList(view);
			mTxtVerdion=(TextView) view.findViewById(R.id.txt_version_show);
			mKeephistoryCheckbox=(CheckBox)view.findViewById(R.id.checkbox_keep_record);
			// Unchecking both stores the flag and immediately deletes every history row, so
			// turning the option off is not reversible. Checking it only stores the flag.
			mKeephistoryCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					setSaveHistoryFlag(isChecked);
					if(isChecked)
					{
						mbKeepHistory=true;
					}
					else
					{
						mbKeepHistory=false;
						UMPlayHistory db=new UMPlayHistory();
				    	db.open(FileList.this);
				    	db.delAllHistoryItem();
				    	db.close();
					}
				}
			});
			view.findViewById(R.id.txt_copyright_show).setOnClickListener(this);
			mTextViewUmim=(TextView) view.findViewById(R.id.txt_umim_show);
			Drawable drawable = getResources().getDrawable(R.drawable.umim_icon);
			// setCompoundDrawables draws the drawable with its own bounds, so the bounds must be
			// set here; they make the icon 40 by 40 pixels.
			drawable.setBounds(0, 0, 40, 40);
			mTextViewUmim.setCompoundDrawables(drawable, null, null, null);
			mTextViewUmim.setOnClickListener(this);
		}
	}
	
	private void initPopMenu()
	{
		// The pop menu is sized from the screen width stored in the cookie by initParameter, which
		// onCreate runs before this method.
		mPopMenu = new UMPopMenu(this, 3, mEngine.getCookie().getScreenWidth());
		mPopMenu.setItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions follow the label order given to setMenuAdapter below: help, update
				// check and about.
				mPopMenu.hide();
				switch(position)
				{
				case 0:
					Intent intent = new Intent();
					intent.setClass(FileList.this, UMHelp.class);
					startActivity(intent);
					break;
				case 1: // update
					StringBuffer httpSrc=new StringBuffer("http://updates.example/downvc.aspx?");
					httpSrc.append(mEngine.getCookie().toUpdateString());
					// App id 1 marks the player's own update; it travels through updateTask and
					// downloadTask, and after download the install prompt finishes this activity
					// for id 1.
					processUpdateVersion(httpSrc.toString(),1);
					break;
				case 2:
					showAbout();
					break;
				case 3:
					Intent WCNIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					startActivity(WCNIntent);
					Toast.makeText(FileList.this, getString(R.string.filelist_toast_note_access_point_change), Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
			}
		});
		mPopMenu.setMenuAdapter( new String[]{getString(R.string.menu_help), getString(R.string.menu_update), 
				getString(R.string.menu_about)},
				new int[] {R.drawable.menu_help, R.drawable.menu_update, R.drawable.menu_about});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A single placeholder item is added so the menu key reaches onMenuOpened, where the
		// custom pop menu is shown in place of the system menu.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		boolean result = false;
		if (mPopMenu != null) {
			
			DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        // The width is re-read on every open because it may have changed since onCreate, for
	        // example after rotation.
	        mPopMenu.setScreenWidth(dm.widthPixels);

			View parent = findViewById(R.id.tabwidget_IMManageView);
			// Converts a 55-unit offset to pixels and rounds it; with a scale density of 1.5 this
			// gives 55 * 1.5 + 0.5 = 83.0, so y is 83.
			int y = (int)(55 * mEngine.getCookie().getScaleDensity() + 0.5f);
			result = mPopMenu.show(parent, y);
		}
		
		return result;
	}
	
	@Override
	public int[] getViewIds() {
		return new int[]{ R.layout.ummain };
	}

	@Override
	public void finishActivity() {
		finish();
	}
	
	/**
	 * Asks the launcher to add a home-screen shortcut once per preferences file.
	 */
	protected void createShortcut() {
		
		final String SETTINT_INFOS="UM", UMLAUNCHED="UMShortcut_Install";
		SharedPreferences settings = getSharedPreferences(SETTINT_INFOS, 0);
		boolean bShortcutInstall = settings.getBoolean(UMLAUNCHED, false);
		LogUtil.LogShow("UMLogin", "bShortcutInstall="+bShortcutInstall, 113);
		// The flag is stored before the broadcast, so the request is sent at most once even if the
		// launcher ignores it.
		if(!bShortcutInstall){
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(UMLAUNCHED, true);
			editor.commit();
			Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			// The duplicate extra set to false asks the launcher not to create a second icon if
			// one already exists.
			shortcutIntent.putExtra("duplicate", false);
	    	Intent mainIntent = new Intent(Intent.ACTION_MAIN);
	    	mainIntent.addCategory(Intent.CATEGORY_LAUNCHER); 
	    	// A class name starting with "." is resolved against the package name, so this points
	    	// the shortcut at this activity.
	    	mainIntent.setComponent(new ComponentName(getPackageName(),"." + getLocalClassName())); 
	    	shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent); 
	    	shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.icon));
	    	sendBroadcast(shortcutIntent);
		}

	}
	/**
	 * Reads the keep-history flag, which defaults to true when nothing was saved. setChecked fires
	 * onCheckedChanged only when the box state actually changes; the listener then writes the same
	 * flag back and, for false, clears the history.
	 */
	public void getSaveHistoryFlag()
	{
		 SharedPreferences settings = getSharedPreferences(SETTINT_INFOS, 0);
		 mbKeepHistory = settings.getBoolean(UMKeepHistory, true);
		 if(mbKeepHistory)
		 {
			 mKeephistoryCheckbox.setChecked(true);
		 }
		 else
		 {
			 mKeephistoryCheckbox.setChecked(false);
		 }
	}
	public void setSaveHistoryFlag(boolean bFlag)
	{
		SharedPreferences settings = getSharedPreferences(SETTINT_INFOS, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(UMKeepHistory, bFlag);
		editor.commit();
	}
	public void initParameter()
	{
		// Screen size and scale density go into the shared cookie so dialogs and menus created
		// later can size themselves without their own display query.
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
		mEngine.getCookie().setScreenWidth(dm.widthPixels);
		mEngine.getCookie().setScreenHeight(dm.heightPixels);
		mEngine.getCookie().setScaleDensity(dm.scaledDensity);
		LogUtil.LogShow("UMLogin", "UM widthPixels="+dm.widthPixels, 113);
		LogUtil.LogShow("UMLogin", "UM heightPixels="+dm.heightPixels, 113);
		
		
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String strImei=tm.getDeviceId();
		// Normalizes the device id: null or empty becomes "", an id shorter than 16 gets one "0"
		// appended, an id longer than 16 is cut to its first 15 characters, and an id of exactly
		// 16 is left unchanged.
		if(strImei==null)
		{
			strImei="";
		}
		else if(strImei.length()==0)
		{
			strImei="";
		}
		else if(strImei.length()<16)
		{
			strImei+="0";
		}else if(strImei.length()>16)
		{
			strImei=strImei.substring(0, 15);
		}
		
		mEngine.getCookie().setCountryIso(tm.getNetworkCountryIso());
		mEngine.getCookie().setNetworkOperator(tm.getNetworkOperator());
		mEngine.getCookie().setDeviceId(strImei);
		mEngine.getCookie().setVersion("01.08.00");
		// mTxtVerdion is bound in OnViewCreated, so this call depends on the view having been
		// created first.
		mTxtVerdion.setText(mEngine.getCookie().getVersion());
		mEngine.getCookie().setLicense("ANDROID-01.08.00");
		mEngine.getCookie().setModel(Build.MODEL);
		mEngine.getCookie().setPlatform("android");
		mEngine.getCookie().setMedia("ruanba");
		mEngine.getCookie().setIsSystemLib(false);
	}
	
	@Override
	public void doExit()
	{
		// Confirmation before closing. The cancel and dismiss handlers are the shared
		// clickListener and dismissListener; only the positive button finishes the activity.
		showOKCancelTips(getString(R.string.dialog_title_um_prompt), 
				getString(R.string.filelist_dialog_body_whether_exit),
				new DialogInterface.OnClickListener(){ 
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bWndEnable=true;
					finishActivity();
				}
		    }, clickListener, dismissListener);
	}

	/**
	 * Created as a field, so it is bound to the main thread's looper and its cases can show
	 * dialogs even though the messages come from background tasks. The codes are: 0 no newer
	 * version or a failed check, 1 new version found, 2 download progress, 3 download finished, 4
	 * not enough space, 5 download failed.
	 */
	Handler mFileBrowserHandler = new Handler(){
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The waiting dialog from the version check is closed and cleared before the
				// result prompt is shown.
				if(mDlgWait!=null)
	    		{
					mDlgWait.dismiss();
					mDlgWait=null;
	    		}
				showOKTips(getString(R.string.dialog_title_um_prompt), 
						getString(R.string.filelist_dialog_current_version_is_newest),
						clickListener, 
						dismissListener);
	    		LogUtil.LogShow("UMMain", "UM_UPDATE_NULL", 113);
				
				break;
			case 1:
				if(mDlgWait!=null)
	    		{
					mDlgWait.dismiss();
					mDlgWait=null;
	    		}
	    		// obj holds the download path taken from the update reply and arg1 holds the app
	    		// id, both copied to fields for the confirm listener.
	    		strDownloadPath=(String)msg.obj;
	    		indexSoftDownload=msg.arg1;
	    		showOKCancelTips(getString(R.string.dialog_title_um_prompt), 
	    				getString(R.string.filelist_dialog_found_new_version_whether_download),
	    				new DialogInterface.OnClickListener(){ 
						@Override
						public void onClick(DialogInterface dialog, int which) {
							bWndEnable=true;
							processDownload(strDownloadPath,indexSoftDownload);
						}
				    }, clickListener, dismissListener);
	    		LogUtil.LogShow("UMMain", "UM_UPDATE_OK", 113);
				
				break;
			case 2:
	    		if(progressDlg != null){
	    			// arg1 is a percentage from 0 to 100 computed by downloadTask.
	    			progressDlg.setProgress(msg.arg1);
	    		}
	    		break;
			case 3:
				if(progressDlg != null){
	    			progressDlg.dismiss();
	    		}
				// arg1 is the app id. Id 1 is the player's own package, so its install prompt also
				// finishes this activity. Id 2 starts the install and keeps this screen open.
				switch(msg.arg1)
			    {
			    case 1:
			    	showOKCancelTips(getString(R.string.dialog_title_um_prompt), 
							getString(R.string.filelist_dialog_downloaded_whether_install),
							new DialogInterface.OnClickListener(){ 
							@Override
							public void onClick(DialogInterface dialog, int which) {
								bWndEnable=true;
								if(mFileSaveEdition!=null)
								{
									// Opens the downloaded file with the package-archive MIME type
									// so the system installer handles it.
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(mFileSaveEdition), 
											"application/vnd.android.package-archive");
									startActivity(intent);
									finishActivity();
								}
							}
					    }, clickListener, dismissListener);
				    break;
			    case 2:
			    	showOKCancelTips(getString(R.string.dialog_title_um_prompt), 
							getString(R.string.filelist_dialog_downloaded_whether_install),
							new DialogInterface.OnClickListener(){ 
							@Override
							public void onClick(DialogInterface dialog, int which) {
								bWndEnable=true;
								if(mFileSaveEdition!=null)
								{
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(mFileSaveEdition), 
											"application/vnd.android.package-archive");
									startActivity(intent);
								}
							}
					    }, clickListener, dismissListener);
				    break;
			    }
				break;
			case 4:
				if(progressDlg != null){
	    			progressDlg.dismiss();
	    		}
				showOKTips(getString(R.string.dialog_title_um_prompt), 
						getString(R.string.filelist_dialog_sdcard_no_space_update_fail),
						clickListener, dismissListener);
				break;
			case 5:
				if(progressDlg != null){
	    			progressDlg.dismiss();
	    		}
				showOKTips(getString(R.string.dialog_title_um_prompt), getString(R.string.update_failed),
						clickListener, dismissListener);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Positive action of the network-problem dialogs: opens the wireless settings and reminds the
	 * user with a toast.
	 */
	private DialogInterface.OnClickListener mCheckNetListener = new DialogInterface.OnClickListener(){
		
		@Override
        public void onClick(DialogInterface dialog, int which) {
            Intent WCNIntent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(WCNIntent);
			Toast.makeText(FileList.this, getString(R.string.filelist_toast_note_access_point_change), Toast.LENGTH_LONG).show();
        }
        
    };
    /**
     * Starts loading a directory. The path label and root flag are updated at once, mbLoadFinish
     * is cleared and the loading indicator is shown; the list itself changes only when
     * fileLoadTask's onPostExecute runs. This method does not check mbLoadFinish itself; its
     * callers do.
     */
    public void getFileDir(String filePath) {
		mTextPath.setText(filePath);
		if(filePath.equals("/"))
		{
			mbRootPath=true;
		}
		else
		{
			mbRootPath=false;
		}
		
		mbLoadFinish=false;
        if(loadingLayout != null){
        	loadingLayout.setVisibility(LinearLayout.VISIBLE);
        }
        
        // The anonymous subclass only defers handleMessage to fileLoadTask, so the load behaves
        // the same as a plain fileLoadTask.
        new fileLoadTask(){
        	@Override
        	public boolean handleMessage(Message msg)
        	{
        		switch(msg.what)
                {
                default:
                    break;
                }
                return super.handleMessage(msg);
        	}
        }.execute(new String[]{filePath});       
        
    }
    
    
    private void initFileList(View v){
    	mTextPath = (TextView)v.findViewById(R.id.textview_path);
    	loadingLayout = (LinearLayout)v.findViewById(R.id.loading_indicator);
    	mFileItems = new ArrayList<UMFileItem>();
    	// No load runs yet at this point, so navigation starts enabled; getFileDir clears the flag
    	// when the first load starts.
    	mbLoadFinish=true;
        filelist = (ListView)v.findViewById(R.id.listview_filelist);
        filelist.setOnItemClickListener(null);
        mFileAdapter = new UMFileAdapter(this, mFileItems);
        mFileAdapter.setOnExpandListMenuItemClickListener(fileListMenuBtnClickListener);
        filelist.setAdapter(mFileAdapter);
        // Any scroll closes an open row menu, because the menu is positioned at a row's screen
        // location and would no longer line up with it.
        filelist.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				dismissListMenu();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				dismissListMenu();
			}});
        filelist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String strPath=mFileItems.get(position).getFilePath();
				File file = new File(strPath);
				// Taps on folders are ignored while a load is in progress, so the list cannot
				// change under a second load. A file opens in the player with its absolute path as
				// VIDEOFILE and its name as FILENAME.
				if (file.isDirectory()) {
					if(mbLoadFinish)
					{
						LogUtil.LogShow("UMFile", "mStrCurPath="+mStrCurPath, 113);
						getFileDir(strPath);
					}
				}
				else{
					Intent intent = new Intent();
					intent.setClass(FileList.this, UMVideoPlayer.class);
					Bundle bundle = new Bundle();
					LogUtil.LogShow("UMFILE", "FileName="+file.getAbsolutePath(), 113);
					bundle.putString("VIDEOFILE", file.getAbsolutePath());
					bundle.putString("FILENAME", file.getName());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}});
        UMScrollListener effect=new UMScrollListener(this,filelist);  
        filelist.setOnTouchListener(effect);  
		// Row menu for the browser. It is anchored to this list and only offers the
		// add-to-playlist action.
		mFileListMenuList = new UMListMenu(this, filelist, mFileListMenuIndex);
		mFileListMenuList.setOnListMenuItemClickListener(listMenuItemClickListener);
    }
    private void initPlayList(View v){
    	mPlayItems = new ArrayList<UMFileItem>();
        playlist = (ListView)v.findViewById(R.id.listview_playlist);
        playlist.setOnItemClickListener(null);
        mPlayListAdapter = new UMFileAdapter(this, mPlayItems);
        mPlayListAdapter.setOnExpandListMenuItemClickListener(playListMenuBtnClickListener);
        playlist.setAdapter(mPlayListAdapter);
        playlist.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				dismissListMenu();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				dismissListMenu();
			}});
        playlist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Playlist entries are always sent to the player; no check is made that the path
				// is a file or still exists.
				String strPath=mPlayItems.get(position).getFilePath();
				File file = new File(strPath);
					Intent intent = new Intent();
					intent.setClass(FileList.this, UMVideoPlayer.class);
					Bundle bundle = new Bundle();
					LogUtil.LogShow("UMFILE", "FileName="+file.getAbsolutePath(), 113);
					bundle.putString("VIDEOFILE", file.getAbsolutePath());
					bundle.putString("FILENAME", file.getName());
					intent.putExtras(bundle);
					startActivity(intent);
			}});
        UMScrollListener effect=new UMScrollListener(this,playlist);  
        playlist.setOnTouchListener(effect);  
		// One menu serves both the playlist and the history list: playListMenuBtnClickListener
		// opens it for either, and the current tab decides which list the remove action uses.
		mPlayAndHistoryListMenuList = new UMListMenu(this, playlist, mPlayListMenuIndex);
		mPlayAndHistoryListMenuList.setOnListMenuItemClickListener(listMenuItemClickListener);
    }
    private void initHistoryList(View v){
    	mHistroyItems = new ArrayList<UMFileItem>();
        historylist = (ListView)v.findViewById(R.id.listview_history);
        historylist.setOnItemClickListener(null);
        mHistoryListAdapter = new UMFileAdapter(this, mHistroyItems);
        mHistoryListAdapter.setOnExpandListMenuItemClickListener(playListMenuBtnClickListener);
        historylist.setAdapter(mHistoryListAdapter);
        historylist.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				dismissListMenu();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				dismissListMenu();
			}});
        historylist.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String strPath=mHistroyItems.get(position).getFilePath();
				File file = new File(strPath);
					Intent intent = new Intent();
					intent.setClass(FileList.this, UMVideoPlayer.class);
					Bundle bundle = new Bundle();
					LogUtil.LogShow("UMFILE", "FileName="+file.getAbsolutePath(), 113);
					bundle.putString("VIDEOFILE", file.getAbsolutePath());
					bundle.putString("FILENAME", file.getName());
					intent.putExtras(bundle);
					startActivity(intent);
			}});
        UMScrollListener effect=new UMScrollListener(this,historylist);  
        historylist.setOnTouchListener(effect);  
    	// History is loaded once here; the playlist is first loaded only when its tab is selected.
    	getHistoryList();
    }
    /**
     * Rebuilds mPlayItems from the database and recomputes each item's type from its file name
     * with acceptMimeType. The caller must call notifyDataSetChanged afterwards.
     */
    private void getPlayList(){
    	 
    	mPlayItems.clear();
    	UMPlayHistory db=new UMPlayHistory();
    	db.open(this);
    	ArrayList<UMFileItem> items=db.getPlayList();
    	db.close();
    	mPlayItems.clear();
    	int size=items.size();
    	for(int i=0; i<size; i++)
    	{
    		items.get(i).setFileType(acceptMimeType(items.get(i).getFileName()));
    		mPlayItems.add(items.get(i));
    	}
    }
    /**
     * Same as getPlayList but for the history table and mHistroyItems; it also logs each name and
     * the final count.
     */
    private void getHistoryList(){
    	mHistroyItems.clear();
    	UMPlayHistory db=new UMPlayHistory();
    	db.open(this);
    	ArrayList<UMFileItem> items=db.getHistoryList();
    	db.close();
    	mHistroyItems.clear();
    	int size=items.size();
    	for(int i=0; i<size; i++)
    	{
    		LogUtil.LogShow("UMFileBrowser","items.get(i).getFileName()="+items.get(i).getFileName(), 113);
    		items.get(i).setFileType( acceptMimeType(items.get(i).getFileName()));
    		mHistroyItems.add(items.get(i));
    	}
    	LogUtil.LogShow("UMFileBrowser", "mHistroyItems="+mHistroyItems.size(), 113);
    }
    /**
     * Closes whichever row menus are showing and returns true if at least one was open; onKeyDown
     * uses the result to decide whether back should do anything else.
     */
    private boolean dismissListMenu(){
    	boolean bret=false;
    	if(mFileListMenuList !=null && mFileListMenuList.isShowing()){
    		bret=true;
    		mFileListMenuList.dismiss();
    	}
    	if(mPlayAndHistoryListMenuList!=null && mPlayAndHistoryListMenuList.isShowing()){
    		bret=true;
    		mPlayAndHistoryListMenuList.dismiss();
    	}
    	return bret;
    }
    
    private UMFileAdapter.OnListMenuBtnClickListener fileListMenuBtnClickListener = new UMFileAdapter.OnListMenuBtnClickListener(){

		@Override
		public void onListMenuBtnClick(View v, int Top_YLocation, int position) {
			// A second press on the button while the menu is open just closes it.
			if(mFileListMenuList.isShowing()){
				dismissListMenu();
			}else{
				// A file already in the playlist gets a toast and no menu, so the add action is
				// never offered for a duplicate single file. Folders always get the menu; adding a
				// folder skips duplicates item by item.
				if(new File(mFileItems.get(position).getFilePath()).isFile()){
					if(!isInPlayList(mFileItems.get(position))){
						// The index is stored only when the menu is actually shown, so a menu item
						// click always refers to the row that opened it.
						mSelFilePosition = position;
						mFileListMenuList.showListMenuAtY(v, Top_YLocation);
					}else{
						Toast.makeText(FileList.this, getString(R.string.filelist_toast_video_file_is_in_playlist), Toast.LENGTH_LONG).show();
					}
				}else{
					mSelFilePosition = position;
					mFileListMenuList.showListMenuAtY(v, Top_YLocation);
				}
			}
		}
    	
    };
    private UMFileAdapter.OnListMenuBtnClickListener playListMenuBtnClickListener = new UMFileAdapter.OnListMenuBtnClickListener(){

		@Override
		public void onListMenuBtnClick(View v, int Top_YLocation, int position) {
			if(mPlayAndHistoryListMenuList.isShowing()){
				dismissListMenu();
			}else{
				mSelFilePosition = position;
				mPlayAndHistoryListMenuList.showListMenuAtY(v, Top_YLocation);
			}
		}
    	
    };
    private UMListMenu.OnListMenuItemClickListener listMenuItemClickListener = new UMListMenu.OnListMenuItemClickListener(){

		@Override
		public void onUMMenuItemClick(View v, int MenuType) {
			switch(MenuType){
			case 0:
				// Add acts only on the file tab. A folder is scanned in the background by
				// AddDirVideoToPlayListTask; a single file is inserted directly, since its
				// membership was already checked when the menu was opened.
				if(miTabIndex==PAGE_FILE){
					if(new File(mFileItems.get(mSelFilePosition).getFilePath()).isDirectory()){
						
						new AddDirVideoToPlayListTask().execute(mFileItems.get(mSelFilePosition).getFilePath());
					}
					else
					{
						
						UMFileItem fileItem = mFileItems.get(mSelFilePosition);
				    	addToPlaylistDb(fileItem);
					}
				}
				break;
			case 1:
				// Remove deletes the selected entry from the table matching the current tab,
				// reloads that list from the database and refreshes its adapter.
				if(miTabIndex==PAGE_PLAYLIST){
					UMFileItem fileItem = mPlayItems.get(mSelFilePosition);
					removeFromPlaylistDb(fileItem);
					getPlayList();
					mPlayListAdapter.notifyDataSetChanged();
				}else if(miTabIndex==PAGE_HISTORYLIST){
					UMFileItem fileItem = mHistroyItems.get(mSelFilePosition);
					removeFromRecentDb(fileItem);
					getHistoryList();
					mHistoryListAdapter.notifyDataSetChanged();
				}
				break;
			}
			// The menu is closed after every choice, including types not handled above.
			dismissListMenu();
		}
    	
    };
    private UMTab.IUMTabListener mtablistener = new UMTab.IUMTabListener()
	{
		@Override
		public void onTabItemChanged(int index) {	
			dismissListMenu();
			// Selecting the tab that is already active only closes any open row menu.
			if(miTabIndex!=index)
			{
				miTabIndex=index;
		        int count = mListFilpper.getChildCount();  
		        // Only the flipper child at the new index stays visible and the others are hidden;
		        // this relies on children being in PAGE_ order.
		        for(int j =0; j < count; j++)
		        {
		        	if(miTabIndex==j)
		        	{
		        		mListFilpper.getChildAt(j).setVisibility(View.VISIBLE);
		        	}
		        	else
		        	{
		        		mListFilpper.getChildAt(j).setVisibility(View.INVISIBLE);
		        	}	        	
		        } 
		        switch(miTabIndex)
		        {
		        case PAGE_FILE:
		        	break;
		        // The playlist and history are reloaded from the database on each switch, so
		        // entries added from the file tab or changed elsewhere show up; the file tab keeps
		        // its current contents.
		        case PAGE_PLAYLIST:
		        	getPlayList();
		        	mPlayListAdapter.notifyDataSetChanged();
		        	break;
		        case PAGE_HISTORYLIST:
		        	getHistoryList();
		        	mHistoryListAdapter.notifyDataSetChanged();
		        	break;
		        }
			}
		}
	};
	@Override
    public void onConfigurationChanged(Configuration config) {
		// An open pop menu is closed and shown again with the new screen width and the same offset
		// as onMenuOpened, so it fits the new orientation.
		if(mPopMenu != null && mPopMenu.isShow()) {
			mPopMenu.hide();
			DisplayMetrics dm = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dm);
	        mPopMenu.setScreenWidth(dm.widthPixels);
	        
	        mPopMenu.show(findViewById(R.id.tabwidget_IMManageView),
					(int)(55 * mEngine.getCookie().getScaleDensity() + 0.5f));
		}
		
        super.onConfigurationChanged(config);
    }
    private void addToPlaylistDb(UMFileItem item) {
		
		UMPlayHistory umplayDb = new UMPlayHistory();
		umplayDb.open(this);
		
		umplayDb.addPlayListItem(item);
		umplayDb.close();
	}
	
	/**
	 * Opens the database once for the whole batch and inserts only items not already in the
	 * playlist, so re-adding a folder does not create duplicates.
	 */
	private void addFileItemsToPlaylistDb(ArrayList<UMFileItem> fileItems) {
		
		UMPlayHistory umplayDb = new UMPlayHistory();
		umplayDb.open(this);
		
		for(int i = 0; i < fileItems.size(); i++) {
			if(!umplayDb.isInPlayList(fileItems.get(i)))
				umplayDb.addPlayListItem(fileItems.get(i));
		}
		
		umplayDb.close();
	}
	
	/**
	 * Opens the database just for one membership query and closes it before returning the result.
	 */
	private boolean isInPlayList(UMFileItem item){
		
		UMPlayHistory umplayDb = new UMPlayHistory();
		umplayDb.open(this);
		
		boolean b=umplayDb.isInPlayList(item);
		
		umplayDb.close();
		
		return b;
	}
	private void removeFromPlaylistDb(UMFileItem item) {
    	
    	UMPlayHistory umplayDb = new UMPlayHistory();
		umplayDb.open(this);
		umplayDb.delPlayListItem(item);
		umplayDb.close();
    }

	private void removeFromRecentDb(UMFileItem item) {
    	
    	UMPlayHistory umplayDb = new UMPlayHistory();
		umplayDb.open(this);
		umplayDb.delHistoryItem(item);
		umplayDb.close();
    }
	
    protected void getAvailSDSize()
    {
	    File path = Environment.getExternalStorageDirectory();
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long totalBlocks = stat.getBlockCount();
	    long availableBlocks = stat.getAvailableBlocks();
	    LogUtil.LogShow("UMFileBrowser", "blockSize="+blockSize, 113);
	    LogUtil.LogShow("UMFileBrowser", "totalBlocks="+totalBlocks, 113);
	    LogUtil.LogShow("UMFileBrowser", "availableBlocks="+availableBlocks, 113);
	    LogUtil.LogShow("UMFileBrowser","totoal size ="+(blockSize*totalBlocks/1024/1024),113);
    }
    
    protected void getAvailPhoneSize()
    {
    	File path = Environment.getDataDirectory(); 
	    StatFs stat = new StatFs(path.getPath());
	    long blockSize = stat.getBlockSize();
	    long availableBlocks = stat.getAvailableBlocks();
	    LogUtil.LogShow("UMFileBrowser", "avail phone size="+(blockSize*availableBlocks/1024/1024), 113);
    }
    
    /**
     * Reorders mFileItems in place. When the first entry's path is "/", that entry and the next
     * one (the root and parent entries that fileLoadTask adds below "/") stay on top unsorted. The
     * remaining entries are split into folders and files, each group sorted with mPinYinCmp, and
     * the list is rebuilt as head entries, then folders, then files.
     */
    private void sortFunction(){
    	ArrayList<UMFileItem>  headItems=new ArrayList<UMFileItem>();
    	ArrayList<UMFileItem>  dirItems=new ArrayList<UMFileItem>();
    	ArrayList<UMFileItem>  fileItems=new ArrayList<UMFileItem>();
    	
    	// root and parent entries stay on top when present
    	int start=0;
    	// The two head entries are taken as a pair, which relies on any entry with path "/" being
    	// followed by the parent entry.
    	if(!mFileItems.isEmpty() && mFileItems.get(0).getFilePath().equals("/")){
    		headItems.add(mFileItems.get(0));
			headItems.add( mFileItems.get(1));
			start=2;
    	}
    	File file;
    	int size=mFileItems.size();
    	for(int i=start; i<size; i++){
    		file=new File(mFileItems.get(i).getFilePath());
    		if(file.isDirectory()){
    			dirItems.add(mFileItems.get(i));
    		}else{
    			fileItems.add(mFileItems.get(i));
    		}
    	}
    	Collections.sort(dirItems, mPinYinCmp);
    	Collections.sort(fileItems, mPinYinCmp);
    	mFileItems.clear();
    	mFileItems.addAll(headItems);
    	mFileItems.addAll(dirItems);
    	mFileItems.addAll(fileItems);
    }
    
    
    
	/**
	 * Runs a version check. Without a usable network it returns after isNetAvailable has shown its
	 * dialog. Cancelling or dismissing the wait dialog cancels the task while it is still flagged
	 * as running; the result arrives as message 0 or 1 on mFileBrowserHandler.
	 */
	private void processUpdateVersion(String strhttp,int appid)
	{
		
		if(!isNetAvailable())
		{
			return;
		}
		mDlgWait=new UMWaitDialog(this, mEngine.getCookie().getScreenWidth(), mEngine.getCookie().getScreenHeight(),true,new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				if(mupdateTask != null &&mupdateTask.isRunning()){
        			mupdateTask.cancel(true);
        			mupdateTask = null;
        		}
			}},new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(mupdateTask != null &&mupdateTask.isRunning()){
	        			mupdateTask.cancel(true);
	        			mupdateTask = null;
	        		}
				}
			});
    	mDlgWait.setMessage(getString(R.string.filelist_dialog_checking_update_wait));
    	mDlgWait.show();
    	LogUtil.LogShow("UMLogin", "strhttp = " + strhttp, 113);
    	mupdateTask = new updateTask();
    	mupdateTask.setAppid(appid);
    	mupdateTask.execute(new String[]{strhttp});
	}
	/**
	 * Same flow as processUpdateVersion with its own waiting text; it reuses mDlgWait and
	 * mupdateTask, so only one check of either kind is tracked at a time.
	 */
	private void processGetUmIM(String strhttp,int appid)
	{
		if(!isNetAvailable())
		{
			return;
		}
		mDlgWait=new UMWaitDialog(this, mEngine.getCookie().getScreenWidth(), mEngine.getCookie().getScreenHeight(),true,new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface dialog) {
				if(mupdateTask != null &&mupdateTask.isRunning()){
        			mupdateTask.cancel(true);
        			mupdateTask = null;
        		}
			}},new DialogInterface.OnDismissListener(){
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(mupdateTask != null &&mupdateTask.isRunning()){
	        			mupdateTask.cancel(true);
	        			mupdateTask = null;
	        		}
				}
			});
    	mDlgWait.setMessage("检测\"悠米视频聊天\"版本，请稍候！");
    	mDlgWait.show();
    	LogUtil.LogShow("UMLogin", "strhttp = " + strhttp, 113);
    	mupdateTask = new updateTask();
    	mupdateTask.setAppid(appid);
    	mupdateTask.execute(new String[]{strhttp});
	}
	/**
	 * Starts downloading the package for the given app id. The progress dialog's cancel, its
	 * button and its dismissal all stop the task; the button also closes the dialog and clears
	 * progressDlg, so later progress messages are ignored.
	 */
	private void processDownload(String downloadPath,int appId)
    {
    	if(!isNetAvailable())
		{
			return;
		}
    	progressDlg = new UMProgressDialog(this, mEngine.getCookie().getScreenWidth(), mEngine.getCookie().getScreenHeight(),true, 
    			new DialogInterface.OnCancelListener(){

					@Override
					public void onCancel(DialogInterface dialog) {
						 if(mdownloadTask != null &&mdownloadTask.isRunning()){
		        			mdownloadTask.cancel(true);
		        			mdownloadTask = null;
		        		}
					}
    	},new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(progressDlg != null)
	    		{
					progressDlg.dismiss();
					progressDlg=null;
	    		}
				 if(mdownloadTask != null &&mdownloadTask.isRunning()){
		        			mdownloadTask.cancel(true);
		        			mdownloadTask = null;
		        		}
			}
    	},new DialogInterface.OnDismissListener(){

		@Override
		public void onDismiss(DialogInterface dialog) {
			if(mdownloadTask != null &&mdownloadTask.isRunning()){
    			mdownloadTask.cancel(true);
    			mdownloadTask = null;
    		}
		}
    		
    	});
    	progressDlg.setMessage(getString(R.string.filelist_dialog_downloading_wait));
    	progressDlg.show();
    	LogUtil.LogShow("UMLogin", "strhttp = " + downloadPath, 113);
    	mdownloadTask = new downloadTask();
    	mdownloadTask.setAppid(appId);
    	if(mdownloadTask != null){
    		mdownloadTask.execute(new String[]{downloadPath});
    	}
    }
    private boolean isNetAvailable()
    {
    	
    	boolean bret=false;
    	byte bConnectType=UMUtil.isNetConnected(this);
        // 1 and 3 are usable connections, 2 is wap only, 4 is no network
        switch(bConnectType)
        {
        case 1:
        case 3:
        	bret=true;
        	break;
        case 2:
        	// A WAP-only connection is not accepted. The dialog offers the wireless settings, and
        	// the method returns false.
        	showOKCancelTips(getString(R.string.dialog_title_um_prompt), 
    				getString(R.string.filelist_dialog_current_iswap_only_net_wifi_can_use),
    				mCheckNetListener,clickListener,dismissListener);
       	 break;
        case 4:
        	 showOKCancelTips(getString(R.string.dialog_title_um_prompt), 
     				getString(R.string.filelist_dialog_no_vaild_network),
     				mCheckNetListener,clickListener,dismissListener);
        	 break;
        // Any other code returns false without showing a dialog.
        default:
        	break;
        }
        return bret;
    }
    /**
     * Returns true and offers to open the app when the package is installed, so the caller skips
     * the version check. Otherwise it returns false and shows nothing.
     */
    public boolean isAppInstalled(String strPackageName)
    {
    	boolean bret=false;
    	if(UMUtil.isAppInstalled(this, strPackageName))
    	{
    		showOKCancelTips(getString(R.string.dialog_title_um_prompt), 
    				getString(R.string.filelist_dialog_had_installed_whether_open),
    				new DialogInterface.OnClickListener(){ 
						@Override
						public void onClick(DialogInterface dialog, int which) {
							bWndEnable=true;
							Intent it = new Intent(Intent.ACTION_VIEW); 
		    		        ComponentName componentName =new ComponentName("com.um", "com.um.ui.UMLogo");   
		    		        it.setComponent(componentName);
		    		        startActivity(it);
						}
				    },clickListener,dismissListener);
    		bret=true;
    	}
    	return bret;
    }
    
    /**
     * Background directory loader. doInBackground builds the item list, and onPostExecute on the
     * main thread swaps it into mFileItems and re-enables navigation.
     */
    public class fileLoadTask extends AsyncTask<String, Integer, ArrayList<UMFileItem>> implements Handler.Callback{

		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}

		@Override
		protected void onPostExecute(ArrayList<UMFileItem> result) {
			if(loadingLayout != null){
				loadingLayout.setVisibility(LinearLayout.INVISIBLE);
		    }
			// The flag is set before the list is replaced; onPostExecute runs on the main thread,
			// so no tap can come in between these steps.
			mbLoadFinish=true;
			mFileItems.clear();
			mFileItems.addAll(result);
			sortFunction();
	    	mFileAdapter.notifyDataSetChanged();
		}
		@Override
		protected void onCancelled(){
		   super.onCancelled();
		}
		@Override
		protected void onPreExecute() { }

		@Override
		protected void onProgressUpdate(Integer... values) {
		    super.onProgressUpdate(values);
		}

		@Override
		protected ArrayList<UMFileItem> doInBackground(String... params) {
		
			ArrayList<UMFileItem> fileItems = new ArrayList<UMFileItem>();
			String filePath = params[0];
			UMFileInfo fileinfo=new UMFileInfo();
			File f = new File(filePath);
			// listFiles returns null when the path cannot be listed; the loop below is then
			// skipped and only the navigation entries are returned.
			File[] files = f.listFiles();
			// has parent?
			if(!filePath.equals("/")){
				// Below "/", two folder entries named "b1" and "b2" point at "/" and at the parent
				// directory; sortFunction keeps them first.
				UMFileItem rootItem=new UMFileItem();
				rootItem.setFileName("b1");
				rootItem.setFilePath("/");
				fileinfo.addFolderItem(rootItem);
				UMFileItem item = new UMFileItem();
				item.setFileName("b2");
				item.setFilePath(f.getParent());
				// mStrCurPath is written from the background thread, and checkFileDir reads it
				// later on the main thread when back is pressed; for /sdcard/media it becomes
				// /sdcard.
				mStrCurPath=f.getParent();
				fileinfo.addFolderItem(item);
			}
			
			if (files != null) {
				for(int i = 0; i < files.length; i++) {
					File file = files[i];

					// Every subfolder is listed, hidden ones included; files are kept only when
					// acceptMimeType returns something other than -1.
					if(file.isDirectory()) {
						UMFileItem item = new UMFileItem();
						item.setFileName(file.getName());
						item.setFilePath(file.getPath());
						fileinfo.addFolderItem(item);
					}
				}
				for(int i = 0; i < files.length; i++) {
					File file = files[i];

					if(!file.isDirectory()) {
						int iType=acceptMimeType(file.getName());
						if(iType!=-1)
						{
							UMFileItem item = new UMFileItem();
							item.setFileName(file.getName());
							item.setFilePath(file.getPath());
							item.setFileType(iType);
							fileinfo.addFileItem(item);
						}
					}
				}
			}
			fileinfo.updateAll();
			fileItems=fileinfo.total;
			return fileItems;
		}
    }
    
    /**
     * Version-check task. It reads one line of the server reply and always posts message 0 or 1 to
     * mFileBrowserHandler, with the app id in arg1.
     */
    public class updateTask extends AsyncTask<String, Integer, Void> implements Handler.Callback{
    	/**
    	 * Cleared in onCancelled; the dialog listeners read it through isRunning to decide whether
    	 * to cancel.
    	 */
    	private boolean running = true;
    	private int appid;
    	
    	@Override
		protected void onPostExecute(Void result) {
    		cancel(true);
		}  
    	
    	@Override
    	protected void onCancelled() {
    		running = false;
    		super.onCancelled();
    	}
    	protected boolean isRunning(){
    		return running;
    	}
    	public void setAppid(int appId){
    		appid=appId;
    	}
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		    super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(String... params) {
			
			HttpURLConnection conn;
			URL source_u;
			BufferedReader buffer;
			boolean bHasNew=false;
			String resultCode="";
			int iDivideIndex=-1;
			try {
				LogUtil.LogShow("UMFileBrowser", "params[0]="+params[0], 113);
				source_u=new URL(params[0]);
				conn=(HttpURLConnection)source_u.openConnection();
				// Each request sends a fixed User-Agent header and is disconnected in the finally
				// block, even when reading fails.
				conn.addRequestProperty("User-Agent", "firefox");
				conn.setAllowUserInteraction(true);
				conn.setDoInput(true);
				conn.connect();
				try
        		{
	        		buffer = new BufferedReader(new InputStreamReader(conn.getInputStream()));
	        		resultCode = buffer.readLine();
	        		LogUtil.LogShow("UMFileBrowser", "resultCode="+resultCode, 113);
	        		if(resultCode!=null)
	        		{
	        			// The reply line has the form code|rest. Only code "200" counts as a new
	        			// version, and rest becomes the download path; for "200|abc" the message
	        			// carries "abc". A missing line, a missing "|" or any other code gives
	        			// message 0.
	        			iDivideIndex=resultCode.indexOf("|");
	        			if(iDivideIndex!=-1)
	        			{
	        				String strcode=resultCode.substring(0, iDivideIndex);
	        				if(strcode.equals("200"))
	        				{
	        					bHasNew=true;
	        				}
	        			}
	        		}
        		} 
				finally 
				{
					conn.disconnect();					
        		}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Network errors are only printed, so a failed check also ends in message 0, which the
			// handler shows as the no-newer-version prompt.
			if(bHasNew&&running){
    			Message msg = Message.obtain();
				msg.what = 1;
				msg.arg1 = appid;
				msg.obj=resultCode.substring(iDivideIndex+1);
				mFileBrowserHandler.sendMessage(msg);
    		}else{
    			Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = appid;
				mFileBrowserHandler.sendMessage(msg);
    		}
			return null;
		}
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}	
    }
    /**
     * Download task. It writes the reply body to a per-app file under the UM_Edition directory and
     * reports progress, completion, lack of space or failure as messages 2, 3, 4 and 5.
     */
    public class downloadTask extends AsyncTask<String, Integer, Void> implements Handler.Callback{
    	private boolean brunning = true;
    	private int appid;
    	public void setAppid(int appId){
    		appid=appId;
    	}
    	@Override
		protected void onPostExecute(Void result) {
    		cancel(true);
		}  
    	
    	@Override
    	protected void onCancelled() {
    		brunning = false;
    		super.onCancelled();
    	}
    	protected boolean isRunning(){
    		return brunning;
    	}
    	
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
		    super.onProgressUpdate(values);
		}

		@Override
		protected Void doInBackground(String... params) {
			
			HttpURLConnection conn;
			URL source_u;
			byte[] buffer = new byte[1024];
			File parent_dir;
			
			int progress = 0;
			
			try {
				LogUtil.LogShow("UMLogin", "params[0]="+params[0], 113);
				source_u=new URL(params[0]);
				conn=(HttpURLConnection)source_u.openConnection();
				conn.addRequestProperty("User-Agent", "firefox");
				conn.setAllowUserInteraction(true);
				conn.setDoInput(true);
				conn.connect();
				InputStream in = conn.getInputStream();
				int totalSize = conn.getContentLength();
				String strDir="UM//UM_Edition";
        		String filename="";
        		// App id 1 saves as UMPlayer.apk and 2 as UMVchat.apk; any other id leaves the
        		// name empty.
        		switch(appid)
        		{
        		case 1:
        			filename="//UMPlayer.apk";
        			break;
        		case 2:
        			filename="//UMVchat.apk";
        			break;
        		}
        		if (totalSize != 0) { // -1: no length given, the whole reply is taken
        			UMFileHelper filehelper=new UMFileHelper(FileList.this);
        			// The free-space check runs before anything is deleted, so a failed check
        			// leaves earlier downloads alone and posts message 4.
        			if(!filehelper.isCanSaveSdcard((long)totalSize))
        			{
        				Message msg = Message.obtain();
				        msg.what = 4;
				        msg.arg1 = appid;
				        mFileBrowserHandler.sendMessage(msg);
				        return null;
        			}
        			parent_dir=filehelper.createSdDirectory(strDir);
        			// The target directory is emptied before the new file is created, so only the
        			// latest download is kept there.
        			filehelper.delDirAllFile(parent_dir);
					mFileSaveEdition=filehelper.creatSDFile(strDir+filename);
					LogUtil.LogShow("UMLogin", "CanSaveSdcard", 113);
				} 
        		String strFileAbsolutePath=mFileSaveEdition.getAbsolutePath();
        		LogUtil.LogShow("UMLogin", "strFileAbsolutePath="+strFileAbsolutePath, 113);
        		FileOutputStream fileOut = new FileOutputStream(strFileAbsolutePath);
        		int count = 0;
        		int _progress=0,_size=0;
                try{
	                do
	                {
	                	count = in.read(buffer);
	                	if(count > 0)
	                	{
		                	fileOut.write(buffer, 0, count);
		                	_size+=count;
		                	// Uses long arithmetic because bytes * 100 overflows an int above
		                	// about 21 MB. For a 2,000,000-byte file, after 500,000 bytes this
		                	// gives 500,000 * 100 / 2,000,000 = 25.
		                	_progress = (int) ((long) _size * 100 / totalSize);
		                	// A message is sent only when the whole percentage changes, so the
		                	// handler gets at most about one update per percent instead of one per
		                	// 1 KB read.
		                	if(progress != _progress)
		                	{
		                		progress = _progress;
		                		Message msg = Message.obtain();
						        msg.what = 2;
						        msg.arg1 = progress;
						        msg.arg2 = appid;
						        mFileBrowserHandler.sendMessage(msg);
						        LogUtil.LogShow("UMLogin", "progress="+progress, 113);
						        
		                	}
	                	}
	                } while(count != -1 && !isCancelled());
                }
                finally
                {
                	fileOut.close();
                	in.close();
                	conn.disconnect();
                	// Success needs either every announced byte or, with no length given, a read
                	// to end of stream; a cancelled or short download sends no message 3, so no
                	// install prompt appears.
                	if(totalSize == _size || totalSize < 0 && count == -1)
	                {
	                	Message msg = Message.obtain();
				        msg.what = 3;
				        msg.arg1 = appid;
				        mFileBrowserHandler.sendMessage(msg); // successed
	                }
                }
			}catch (MalformedURLException e) {
				// A bad download address is reported as message 0, which shows the
				// no-newer-version prompt rather than a failure.
				Message msg = Message.obtain();
				msg.what = 0;
				msg.arg1 = appid;
				mFileBrowserHandler.sendMessage(msg);
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				// Failures after cancellation are not reported, so closing the progress dialog
				// does not also pop up a failure prompt.
				if(!isCancelled())
					mFileBrowserHandler.sendEmptyMessage(5);
				e.printStackTrace();
			} catch (IOException e) {
				if(!isCancelled())
					mFileBrowserHandler.sendEmptyMessage(5);
				e.printStackTrace();
			}
			return null;
		}
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}	
    }
    /**
     * Adds the playable files directly inside one folder to the playlist; subfolders are not
     * scanned.
     */
    private class AddDirVideoToPlayListTask extends AsyncTask<String, Integer, ArrayList<UMFileItem>>{
    	private int totalFile=0;
		@Override
		protected void onCancelled(){
		   super.onCancelled();
		}
		
		@Override
		protected void onPostExecute(ArrayList<UMFileItem> result) {
			
			super.onPostExecute(result);
			// totalFile counts every matching file found, including ones the playlist already
			// held, and stays 0 when the folder cannot be listed or has no playable files.
			if(totalFile>0)
			{
				Toast.makeText(FileList.this, getString(R.string.filelist_toast_successfully_added)+totalFile+
						getString(R.string.filelist_toast_num_of_videos), Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(FileList.this, getString(R.string.filelist_toast_videos_no_found), Toast.LENGTH_LONG).show();
			}
		}
		
	
	
		/**
		 * The returned list is always null; the count reaches onPostExecute through totalFile
		 * instead.
		 */
		protected ArrayList<UMFileItem> doInBackground(String... params) {
		
			ArrayList<UMFileItem> fileItems = new ArrayList<UMFileItem>();
			String filePath = params[0];
			File f = new File(filePath);
			File[] files = f.listFiles();
			
			if (files != null) {
				
	
				for(int i = 0; i < files.length; i++) {
					File file = files[i];
					if(!file.isDirectory()){
						int iType=acceptMimeType(file.getName());
						if(iType!=-1)
						{
							UMFileItem item = new UMFileItem();
							item.setFileName(file.getName());
							item.setFilePath(file.getPath());
							item.setFileType(iType);
							fileItems.add(item);
						}
					}
				}
				if(fileItems.size()>0)
				{
					totalFile=fileItems.size();
					// The database insert runs here on the background thread, so a large folder
					// does not block the screen.
					addFileItemsToPlaylistDb(fileItems);
				}
				return null;
			}else{
				return null;
			}
		}
    }
    
    /**
     * Builds the about text from the version stored in the cookie by initParameter and two string
     * resources.
     */
    private void showAbout() {
    	StringBuffer aboutBuf=new StringBuffer("UMPlayer ");
		aboutBuf.append(mEngine.getCookie().getVersion());
		aboutBuf.append("(for Android)\n");
		aboutBuf.append(getString(R.string.filelist_dialog_about_body1));
		aboutBuf.append(getString(R.string.filelist_dialog_about_body2));
		aboutBuf.append("www.vendor.example");
	    showOKTips(getString(R.string.filelist_dialog_title_about_umplay), 
	    		aboutBuf.toString(),
				clickListener, dismissListener);
	}
    private void checkDeclaration()
    {
    	SharedPreferences settings = getSharedPreferences(SETTINT_INFOS, 0);
    	boolean bTiped = settings.getBoolean(UMDECLARATION, false);
    	LogUtil.LogShow("UMLogin", "bTiped="+bTiped, 113);
		if(!bTiped){
			StringBuffer declarationSrc=new StringBuffer(getString(R.string.declaration_info_part1));
			declarationSrc.append(getString(R.string.declaration_cooperation_partner));
			declarationSrc.append(getString(R.string.declaration_info_part2));
			showOKCancelTips(getString(R.string.declaration_dialog_title),
				declarationSrc.toString(),
				new DialogInterface.OnClickListener(){ 
					@Override
					public void onClick(DialogInterface dialog, int which) {
						bWndEnable=true;
						SharedPreferences settings = getSharedPreferences(SETTINT_INFOS, 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean(UMDECLARATION, true);
						editor.commit();
					}
				    }, new DialogInterface.OnClickListener(){ 
						@Override
						public void onClick(DialogInterface dialog, int which) {
							bWndEnable=true;
							finishActivity();
						}
				    },
				    new DialogInterface.OnDismissListener(){
						@Override
						public void onDismiss(DialogInterface dialog) {
							bWndEnable=true;
							SharedPreferences settings = getSharedPreferences(SETTINT_INFOS, 0);
							boolean bTiped = settings.getBoolean(UMDECLARATION, false);
							if(!bTiped)
							{
								finishActivity();
							}
						}
				    }
				       );
		}
    }

	/**
	 * Events reported through this engine callback are ignored by this screen.
	 */
	@Override
	public void notify(int event, int resultCode, Object data) {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		
		case R.id.txt_copyright_show: // about
			showAbout();
			break;
		case R.id.txt_umim_show:
			// If the app is already installed, isAppInstalled has shown its open prompt. Otherwise
			// a version check runs with app id 2, which saves the download as UMVchat.apk and
			// keeps this screen open after the install prompt.
			if(!isAppInstalled("com.um"))
			{
				StringBuffer httpSrc=new StringBuffer("http://updates.example/downvc.aspx?");
				httpSrc.append(mEngine.getCookie().toVchatUpdateString());
				processGetUmIM(httpSrc.toString(),2);
			}
			break;
		}
	}
}
