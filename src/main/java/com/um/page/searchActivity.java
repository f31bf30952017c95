/*
 * Browses the device's folders for video files and plays the one chosen, showing the current
 * folder as a row of breadcrumb labels. The start folder is the saved "last_path", else the SD
 * card path, else the root. Each move into or out of a folder updates currentSearchPath, saves it,
 * and starts LoadFileTask, which lists the folder off the UI thread and then replaces
 * searchFileList in the adapter. Each breadcrumb label's view id equals its 1-based position in
 * pathContainer, so removing labels and stepping currentSearchPath up one parent per label must
 * stay in step. D-pad keys move a focus index kept by the adapter, and a touch clears it.
 */
package com.um.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.um.mplayer.R;
import com.um.player.phone.data.IVideo;
import com.um.player.phone.data.UMVideo;
import com.um.player.phone.data.VideoType;
import com.um.player.phone.player.UMVideoActivity;
import com.um.util.SDCardUtil;
import com.um.player.phone.util.VideoFileSortComparator;
import com.um.player.phone.videos.SearchFileAdapter;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public class searchActivity extends Activity {
	public static final String SEARCH_ROOT_PATH = "/";

	/**
	 * Absolute folder now listed; it is updated before every listing, because exeSearchTask shows
	 * this field rather than its argument.
	 */
	private String currentSearchPath;

	/**
	 * Width in pixels of each breadcrumb label, set to a quarter of the screen width so the four
	 * labels left visible fill the row.
	 */
	private int pathLength = 0;
	/**
	 * Id for the next breadcrumb label; it is decremented on each removal, so it stays one more
	 * than the label count.
	 */
	private int pathId = 1;

	private ProgressBar progressBar;
	private LinearLayout pathContainer;
	private ListView searchListview;
	private SearchFileAdapter fileAdapter;
	private ArrayList<IVideo> searchFileList = new ArrayList<IVideo>();

	TextView path_textview = null;

	// 列表按键监听
	View.OnKeyListener onkeylisten = new View.OnKeyListener() {
		
		@SuppressLint("NewApi")
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
    		boolean bSuccess = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) 
                {
                	// Moves focus up only from index 1 or higher, so focus never goes above the
                	// first row.
                	case KeyEvent.KEYCODE_DPAD_UP:
            			bSuccess = true;
            			if( fileAdapter != null )
            			{
            				int nFocusIndex = fileAdapter.getFocusIndex();
                			int nChildCount = fileAdapter.getCount();
            				if( nFocusIndex > 0 && nFocusIndex < nChildCount )
            				{
            					nFocusIndex--;
            					fileAdapter.setFocusIndex(nFocusIndex);
            					searchListview.smoothScrollToPosition(nFocusIndex);
            					fileAdapter.setFocusIndex(nFocusIndex);
    							fileAdapter.notifyDataSetChanged();
            				}
            			}
                		break;
                	case KeyEvent.KEYCODE_DPAD_DOWN:
                		bSuccess = true;
            			if( fileAdapter != null )
            			{
            				int nFocusIndex = fileAdapter.getFocusIndex();
                			int nChildCount = fileAdapter.getCount();
            				// Allows -1 (no focus) so the first DOWN press focuses row 0, and
            				// stops at the last row.
            				if( nFocusIndex >= -1 && nFocusIndex < nChildCount-1 )
            				{
            					nFocusIndex++;
            					fileAdapter.setFocusIndex(nFocusIndex);
        						searchListview.smoothScrollToPosition(nFocusIndex);
        						fileAdapter.setFocusIndex(nFocusIndex);
    							fileAdapter.notifyDataSetChanged();
            				}
            			}
                		break;
                	case KeyEvent.KEYCODE_DPAD_CENTER:
                		bSuccess = true;
                		if( fileAdapter != null )
            			{
            				int nFocusIndex = fileAdapter.getFocusIndex();
                			int nChildCount = fileAdapter.getCount();
                			// Opens the focused row through the same click path as a tap; the null
                			// parent and view are fine because onItemClick only uses the position.
                			// Focus is then cleared.
                			if( nFocusIndex >= 0 && nFocusIndex < nChildCount )
            				{
            					searchFileItemClickListener.onItemClick(null, null, nFocusIndex, nFocusIndex );
            					fileAdapter.setFocusIndex(-1);
        						fileAdapter.notifyDataSetChanged();
            				}
            			}
                    	break;
                }
            }
            return bSuccess;
		}
	};
	
	View.OnTouchListener ontouchlisten = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent at) {
			int id = v.getId();
			int act = at.getAction();
	        switch( act )
	    	{
	       	// A touch clears any D-pad focus highlight; returning false lets the list still handle
	       	// the touch as a normal click or scroll.
	       	case MotionEvent.ACTION_DOWN:
	       		{
	       		int x = (int)at.getRawX();
	       		int y = (int)at.getRawY();
	       		int nFocusIndex = fileAdapter.getFocusIndex();
    			int nChildCount = fileAdapter.getCount();
				if( nFocusIndex >= 0 && nFocusIndex < nChildCount )
				{
					fileAdapter.setFocusIndex(-1);
					fileAdapter.notifyDataSetChanged();
				}
	       		}
			default:
				break;
	    	}
			
			return false;
		}
	};

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.secondtitle_search:
				gobackPath();
			default:
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener searchFileItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			IVideo videoinfo = searchFileList.get(position);
			String filePath = videoinfo.getPath();
			File currentSelectFile = new File(filePath);
			if (currentSelectFile.isDirectory()) {
				String dirName = videoinfo.getName();
				// Avoids a double slash at the root: "/" plus "DCIM" gives "/DCIM", while
				// "/sdcard" plus "DCIM" gives "/sdcard/DCIM".
				if (currentSearchPath.equals("/")) {
					currentSearchPath += dirName;
				} else {
					currentSearchPath += "/" + dirName;
				}
				// One breadcrumb label is added for the folder just entered, keeping label count
				// and path depth equal.
				appendSearchPath(dirName);
				exeSearchTask(currentSearchPath);
			} else {
				playVideo(position);
			}

		}
	};

	public static void startToSearchActivity(Context cxt) {
		Intent intent = new Intent(cxt, searchActivity.class);
		cxt.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_search);
		
		View view = this.findViewById(R.id.title_search);
		TextView TitleButton = (TextView) view.findViewById(R.id.title_title);
		TitleButton.setText(R.string.openfile_string);

		Button mReturn = (Button) view.findViewById(R.id.return_main);
		mReturn.setBackgroundResource(R.drawable.selector_video_back);
		mReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});


		// Must run before exeSearchTask, which writes to path_textview and the adapter set up
		// here.
		initSearchUI();

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		exeSearchTask(currentSearchPath);

		// Set before appendSearchPath, which sizes each new label with this width.
		pathLength = metric.widthPixels / 4;
		appendSearchPath(currentSearchPath);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCAgent.onResume((this));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The MENU key is consumed and does nothing on this screen.
		return keyCode == KeyEvent.KEYCODE_MENU ? true : super.onKeyDown(keyCode, event);
	}

	private void initSearchUI() {
		initSearchPath();

		pathContainer = (LinearLayout) findViewById(R.id.path_container);
		searchListview = (ListView) findViewById(R.id.search_listview);
		searchListview.setOnItemClickListener(searchFileItemClickListener);
		fileAdapter = new SearchFileAdapter(this, searchFileList);
		searchListview.setAdapter(fileAdapter);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		View TitleButton = this.findViewById(R.id.secondtitle_search);
		TitleButton.setOnClickListener(onClickListener);

		path_textview = (TextView) findViewById(R.id.path_handsearchui);
		// 添加触摸和按键监听
		searchListview.setOnTouchListener(ontouchlisten);
		searchListview.setOnKeyListener(onkeylisten);
	}

	private void initSearchPath() {
		SharedPreferences sp = this.getSharedPreferences("umplayer", Activity.MODE_PRIVATE);
		String last_open_path = sp.getString("last_path", "");// 上次打开的路径
		// A saved path takes priority, so the browser reopens where it was last left.
		if ("".equals(last_open_path) == false) {
			currentSearchPath = last_open_path;
		} else {
			// SD卡路径可能为空，此时使用根目录
			boolean bSDCard = SDCardUtil.isSDCardExist();
			if( bSDCard )
			{
				currentSearchPath = SDCardUtil.getSDCardPath();
				// An empty SD card path falls back to the root.
				if( "".equals(currentSearchPath)  )
					currentSearchPath = SEARCH_ROOT_PATH;
			}	
			else
				currentSearchPath = SEARCH_ROOT_PATH;
		}
	}
	 
	/**
	 * Closes this screen before opening the settings screen, so going back from settings does not
	 * return here; any exception is only printed.
	 */
	void Entern_SettingUI() {
		try {
			finish();
			Intent in = new Intent(this, settingActivity.class);
			startActivity(in);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Goes up one folder; with only the first label left there is nothing to remove, so the path
	 * is not changed.
	 */
	void gobackPath()
	{
		if (pathContainer == null) {
			return;
		}
		if (pathContainer.getChildCount() > 1) {

			removeLastDirView();
			changeSearchPath();
		}
	}

	/**
	 * Removes every label except the first, so childCount minus one labels go, then lists "/".
	 */
	public void searchRootPath() {
		if (!currentSearchPath.equals(SEARCH_ROOT_PATH)) {
			int childCount = pathContainer.getChildCount();
			for (int i = childCount; i > 1; i--) {
				removeLastDirView();
			}
		}
		currentSearchPath = SEARCH_ROOT_PATH;
		exeSearchTask(currentSearchPath);
	}

	/**
	 * Labels are capped at four visible. When one is removed, the label that becomes fourth from
	 * the end is shown again. Example: with five labels the first is hidden; removing the fifth
	 * leaves four, and index 0 is made visible.
	 */
	public void removeLastDirView() {
		pathContainer.removeViewAt(pathContainer.getChildCount() - 1);
		if (pathContainer.getChildCount() - 4 >= 0)
			pathContainer.getChildAt(pathContainer.getChildCount() - 4).setVisibility(View.VISIBLE);

		pathId--;
	}

	public void exeSearchTask(String path) {
		path_textview.setText(currentSearchPath);
		// Every listed path is stored, which is what lets initSearchPath resume here on the next
		// launch.
		saveLastPath(path);
		new LoadFileTask().execute(path);
	}

	public void saveLastPath(String path) {
		SharedPreferences sp = this.getSharedPreferences("umplayer", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("last_path", path);
		editor.commit();
	}

	class LoadFileTask extends AsyncTask<String, Void, ArrayList<UMVideo>> {
		@Override
		protected ArrayList<UMVideo> doInBackground(String... params) {
			ArrayList<UMVideo> tempFileList = new ArrayList<UMVideo>();
			ArrayList<UMVideo> folderList = new ArrayList<UMVideo>();
			ArrayList<UMVideo> fileList = new ArrayList<UMVideo>();

			String path = params[0];
			File root = new File(path);

			FileFilter filter = new FileFilter() {
				@Override
				public boolean accept(File file) {
					// Keeps directories whose names do not start with a dot, plus any entry whose
					// name VideoType accepts.
					return (file.isDirectory() && !file.getName().startsWith(".")) || VideoType.canAccept(file.getName());
				}
			};
			File[] fileArr = root.listFiles(filter);
			// listFiles returns null when the path is not a readable directory, which leaves the
			// listing empty.
			if (fileArr != null) {
				for (int i = 0; i < fileArr.length; i++) {
					UMVideo videoinfo = new UMVideo();
					videoinfo.setPath(fileArr[i].getAbsolutePath());
					if (fileArr[i].isDirectory())
						folderList.add(videoinfo);
					else
						fileList.add(videoinfo);
				}
			}
			Collections.sort(folderList, new VideoFileSortComparator());
			Collections.sort(fileList, new VideoFileSortComparator());

			// Folders come first and files after, each group sorted by VideoFileSortComparator.
			tempFileList.addAll(folderList);
			tempFileList.addAll(fileList);
			folderList.clear();
			fileList.clear();
			return tempFileList;
		}

		@Override
		protected void onPostExecute(ArrayList<UMVideo> result) {
			// Runs on the UI thread, so the shared list is only changed here while the adapter
			// reads it.
			searchFileList.clear();
			searchFileList.addAll(result);
			fileAdapter.notifyDataSetChanged();
			// The bar is only hidden, never shown again, so it covers the first load alone.
			if (progressBar.getVisibility() == View.VISIBLE)
				progressBar.setVisibility(View.GONE);
		}
	}

	public void playVideo(int position) {

		IVideo videoinfo = searchFileList.get(position);
		String playPath = videoinfo.getPath();
		File file = new File(playPath);
		if (file.exists()) {
			// /mnt下存在同一文件时优先使用该路径
			if (playPath.startsWith("/sdcard/")) {
				File fileausb = new File("/mnt" + playPath);
				if (fileausb.exists())
					playPath = "/mnt" + playPath;
			}
			goToPlayVideo(playPath);
		} else
		{
			// 视频不存在，从列表中移除
			searchFileList.remove(position);
			fileAdapter.notifyDataSetChanged();
		}
	}

	public void goToPlayVideo(String playpath) {
		Intent video = new Intent(this, UMVideoActivity.class);
		// The player reads the file path from the "video_path" extra.
		video.putExtra("video_path", playpath);
		startActivity(video);
	}

	public void appendSearchPath(String dirName) {

		String[] pathDirs;
		// The root alone gets a single "/" label. Any other path is split on "/": "/sdcard/DCIM"
		// gives "", "sdcard" and "DCIM", and the leading empty part is shown as "/".
		if (("/").equals(dirName)) {
			pathDirs = new String[] { "/" };
		} else {
			pathDirs = dirName.split("/");
		}
		for (String dir : pathDirs) {
			TextView textview = new TextView(this);
			textview.setId(pathId++);
			textview.setLayoutParams(new ViewGroup.LayoutParams(pathLength, ViewGroup.LayoutParams.MATCH_PARENT));
			textview.setGravity(Gravity.CENTER);
			textview.setPadding(5, 0, 16, 0);
			textview.setTextSize(14);
			textview.setTextColor(0x5E000000);
			textview.setLines(1);
			textview.setEllipsize(TextUtils.TruncateAt.END);
			if ("".equals(dir)) {
				textview.setText("/");
			} else {
				textview.setText(dir);
			}
			textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label's id is its position, so removing labels until the count equals
					// that id makes it the last label, and the path goes up one parent per
					// removal. Example: with four labels, tapping id 2 removes two labels and goes
					// up two folders.
					int i = v.getId();

					while (pathContainer.getChildCount() - i > 0) {
						removeLastDirView();
						changeSearchPath();

					}

				}
			});
			pathContainer.addView(textview);
			// After adding, only the last four labels stay visible; the one fifth from the end is
			// hidden.
			if (pathContainer.getChildCount() > 4)
				pathContainer.getChildAt(pathContainer.getChildCount() - 5).setVisibility(View.GONE);
		}
	}

	public void changeSearchPath() {

		// Goes up one folder and lists it; callers remove the matching label first.
		String parent = new File(currentSearchPath).getParent();
		currentSearchPath = parent;
		exeSearchTask(parent);
	}
}
