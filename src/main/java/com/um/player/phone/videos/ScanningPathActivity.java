/*
 * Lets the user walk the directory tree and save one directory as the automatic scan path in the
 * "umplayer" shared preferences. onCreate wires the views, then initData picks a start directory
 * and hands it to exeSearchTask, which lists subdirectories on a background AsyncTask and swaps
 * them into searchFileList, the list the adapter shows. List clicks, the up and root buttons and
 * D-pad keys all change currentSearchPath and start a new task. The confirm button stores the path
 * and finishes. The D-pad highlight row lives in the adapter's focus index, where -1 means no row,
 * and any touch clears it.
 */
package com.um.player.phone.videos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.um.fun.PrintLog;
import com.um.mplayer.R;
import com.um.player.phone.data.IVideo;
import com.um.player.phone.data.UMVideo;
import com.um.player.phone.util.IConstants;
import com.um.util.SDCardUtil;
import com.um.player.phone.util.VideoFileSortComparator;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Collections;

public class ScanningPathActivity extends Activity implements IConstants
{
	/**查找文件初始根路径 **/
	public static final String SEARCH_ROOT_PATH = "/";
	/** 当前的路径 **/
	private String currentSearchPath;
	/**  查找文件列表  **/
	private ArrayList<IVideo> searchFileList = new ArrayList<IVideo>();

	private RelativeLayout mainContainer;
	private View  prevBtn;
	private ImageView okBtn;
	private TextView filePath;
	private ImageView rootBtn;
	private ListView listShowFile;
	
	private SearchFileAdapter fileAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_scanning_path);

		View view = findViewById(R.id.title_scanningpathset);
		TextView titleName = (TextView) view.findViewById(R.id.title_title);
		titleName.setText("扫描路径设置");
		Button mReturn = (Button) view.findViewById(R.id.return_main);
		mReturn.setBackgroundResource(R.drawable.brack_last_bg);
		mReturn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ScanningPathActivity.this.finish();
			}
		});

		// initFile must run before initData, because initData writes to filePath and the task it
		// starts notifies fileAdapter, both created in initFile.
		init();
		initFile();
		initData();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		TCAgent.onPause(ScanningPathActivity.this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		TCAgent.onResume(ScanningPathActivity.this);

	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// If the shown directory disappeared while the activity was stopped, fall back to its
		// parent, else /sdcard, else /mnt, then reload; e.g. "/mnt/usb/movies" removed while
		// "/mnt/usb" remains gives "/mnt/usb".
		if (!new File(currentSearchPath).exists())
		{
			if (new File(currentSearchPath).getParentFile().exists())
			{
				currentSearchPath = new File(currentSearchPath).getParent();
			} else
			{
				if (new File("/sdcard").exists())
				{
					currentSearchPath = "/sdcard";
				}
				else
				{
					currentSearchPath = "/mnt";
				}
			}
			filePath.setText(currentSearchPath);
			exeSearchTask(currentSearchPath);
		}
	}

	private void init()
	{
		View confirmBtn = findViewById(R.id.confirm_next);
		confirmBtn.setVisibility(View.VISIBLE);
		confirmBtn.setBackgroundResource(R.drawable.setting_path_bg_ok);
		confirmBtn.setOnClickListener(onClickListener);
		
		mainContainer = (RelativeLayout) findViewById(R.id.setting_container);
		setWallpaper();
	}

	private void initFile()
	{
		filePath = (TextView) findViewById(R.id.path_handsearchui);
		listShowFile = (ListView) findViewById(R.id.listview);
		listShowFile.setOnItemClickListener(searchFileItemClickListener);
		prevBtn = findViewById(R.id.secondtitle_scanningpathset);
		prevBtn.setOnClickListener(onClickListener);

		// 根目录按钮
		View rootBtn = findViewById(R.id.predir_search);
		rootBtn.setOnClickListener(onClickListener);
		
		fileAdapter = new SearchFileAdapter(this, searchFileList);
		listShowFile.setAdapter(fileAdapter);
		listShowFile.setOnTouchListener(ontouchlisten);
		listShowFile.setOnKeyListener(onkeylisten);

	}

	private void initData()
	{
		// Mode 0 is MODE_PRIVATE; a missing key yields "/mnt", so only an explicitly stored empty
		// string reaches the SD card branch below.
		SharedPreferences musicSp = getSharedPreferences("umplayer", 0);
		String initPath = musicSp.getString("auto_search_path", "/mnt");
		if (!"".equals(initPath))
		{
			File dirFile = new File(initPath);
			// Same fallback chain as onRestart: saved path, its parent, /sdcard, then /mnt.
			if (dirFile.exists())
				currentSearchPath = initPath;
			else if (dirFile.getParentFile().exists())
				currentSearchPath = dirFile.getParent();
			else if (new File("/sdcard").exists())
				currentSearchPath = "/sdcard";
			else
				currentSearchPath = "/mnt";
		} else {
			// An empty result is treated as no SD card, dropping to /mnt or, if that is absent
			// too, the root.
			currentSearchPath = SDCardUtil.getSDCardPath();
			// 内置sd卡
			if ("".equals(currentSearchPath)) {
				if (new File("/mnt").exists()) {
					currentSearchPath = "/mnt";
				} else {
					currentSearchPath = "/";
				}
			}
		}

		filePath.setText(currentSearchPath);

		exeSearchTask(currentSearchPath);
	}
	public void setWallpaper()
	{
		SharedPreferences videoSp = getSharedPreferences("umplayer", 0);
		int index = videoSp.getInt("wallpaper_index", 0);
		// Every listed index sets the same color; an index outside 0 to 3 leaves the layout's own
		// background.
		switch (index)
		{
		case 0:
			mainContainer.setBackgroundResource(R.color.bg_color);
			break;
		case 1:
			mainContainer.setBackgroundResource(R.color.bg_color);
			break;
		case 2:
			mainContainer.setBackgroundResource(R.color.bg_color);
			break;
		case 3:
			mainContainer.setBackgroundResource(R.color.bg_color);
			break;
		}
	}

	/**
	 * 根目录
	 */
	public void searchRootPath()
	{
		currentSearchPath = SEARCH_ROOT_PATH;
		exeSearchTask(currentSearchPath);
		filePath.setText(currentSearchPath);

	}

	/**
	 * 返回上一级目录
	 */
	public void searchPrevPath()
	{
		// 若不是根目录，则寻找至上一层
		if (!currentSearchPath.equals(SEARCH_ROOT_PATH))
		{
			// Cuts off the last path segment: "/mnt/sdcard" has its last slash at 4 and becomes
			// "/mnt"; "/mnt" has it at 0 and becomes "/", which is why index 0 is special-cased
			// instead of giving an empty string.
			int index = currentSearchPath.lastIndexOf("/");
			if (index == 0)
			{
				currentSearchPath = "/";
			} else
			{
				currentSearchPath = currentSearchPath.substring(0, index);
			}
			exeSearchTask(currentSearchPath);
			filePath.setText(currentSearchPath);
		}
	}

	/**
	 * 执行搜索任务
	 */
	public void exeSearchTask(String path)
	{
		// A fresh task per call, since an AsyncTask instance can only be executed once; the list
		// shown is replaced whenever a task completes.
		LoadFileTask task = new LoadFileTask();
		task.execute(path);
	}

	class LoadFileTask extends AsyncTask<String, Void, ArrayList<UMVideo>>
	{
		@Override
		protected ArrayList<UMVideo> doInBackground(String... params)
		{
			ArrayList<UMVideo> allList = new ArrayList<UMVideo>();
			String path = params[0];
			File searchFile = new File(path);
			
			/** 过滤 子级目录，不需要加载本级目录文件到list中 **/
			File[] tmpSearchList = searchFile.listFiles(new FileFilter()
			{
				/** .及..不显示 **/
				public boolean accept(File pathname)
				{
					boolean item = pathname.isDirectory() && !pathname.getName().startsWith(".");
					return item;
				}
			});
			if (tmpSearchList != null)
			{
				for (int i = 0; i < tmpSearchList.length; i++)
				{
					UMVideo info = new UMVideo();
					info.setPath(tmpSearchList[i].getAbsolutePath());
					if (tmpSearchList[i].isFile())
					{
						continue;
					} else if (tmpSearchList[i].isDirectory())
					{
						allList.add(info);
					}
				}
			}
			// 按照文件名进行排序
			Collections.sort(allList, new VideoFileSortComparator());
			return allList;
		}

		@Override
		protected void onPostExecute(ArrayList<UMVideo> allList)
		{
			// Runs on the main thread, where the adapter's list may be changed and
			// notifyDataSetChanged called.
			searchFileList.clear();
			searchFileList.addAll(allList);
			fileAdapter.notifyDataSetChanged();
		}
	}

	public void savePath(String path)
	{
		// The root itself is never stored: it becomes "/mnt" when /mnt/sdcard exists, otherwise
		// the SD card path, and "/mnt" if that is empty.
		if(path.equals("/")){
			path = new File("/mnt/sdcard").exists()?"/mnt":"/";
			if(path.equals("/")){
				path = SDCardUtil.getSDCardPath();
				if("".equals(path))
					path = "/mnt";
			}
		}
		SharedPreferences musicSp = getSharedPreferences("umplayer", 0);
		SharedPreferences.Editor editor1 = musicSp.edit();
		editor1.putString("auto_search_path", path);
		editor1.putBoolean("need_refresh", true);
		// commit writes synchronously, so the path and need_refresh flag are persisted before
		// finish closes the screen.
		editor1.commit();
		Toast.makeText(this, R.string.setting_auto_scanning_path, Toast.LENGTH_SHORT).show();
		goToRefreshData();
	}

	public void goToRefreshData()
	{
		finish();
	}

	private View.OnClickListener onClickListener = new View.OnClickListener()
	{
		public void onClick(View view)
		{
			switch (view.getId())
			{
			case R.id.secondtitle_scanningpathset:// 上一级目录
				searchPrevPath();
				break;

			case R.id.predir_search:// 根目录
				searchRootPath();
				break;

			case R.id.confirm_next:
				currentSearchPath.toLowerCase();
				savePath(currentSearchPath);
				break;
			}
		}

	};

	private AdapterView.OnItemClickListener searchFileItemClickListener = new AdapterView.OnItemClickListener()
	{
		@SuppressWarnings("unchecked")
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Also called from the D-pad handler with a null parent and view, so only position is
			// relied on here.
			ArrayList<IVideo> list = (ArrayList<IVideo>) searchFileList;
			if (null == list)
				return;
			try
			{
				int size = searchFileList.size();
				String strText = "size:" + size + " position:" + position;
				PrintLog.d("debug", strText);

				// 没点到文件并且空区域不让向下搜索
				if ((position < 0) || (size <= position)) 
					return;
				
				IVideo pLstitem = searchFileList.get(position);

				if (pLstitem == null)
					return;
				
				// Rechecked at click time because the directory may have been removed since the
				// listing; a non-directory entry is ignored.
				if (new File(pLstitem.getPath()).isDirectory())
				{
					// 当前目录名
					String dirName = pLstitem.getName();
					// 如果当前所查路径为"/",否则路径就是：/aaa/bbb"
					if (currentSearchPath.equals(SEARCH_ROOT_PATH))
						currentSearchPath = currentSearchPath + dirName;
					else
						currentSearchPath = currentSearchPath + "/" + dirName;
					exeSearchTask(currentSearchPath);
					filePath.setText(currentSearchPath);
				}
			} catch (Exception e)
			{
			}

		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Menu and search keys are consumed so they do nothing on this screen.
		if (KeyEvent.KEYCODE_MENU == keyCode || KeyEvent.KEYCODE_SEARCH == keyCode)
		{
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	android.view.View.OnKeyListener onkeylisten = new android.view.View.OnKeyListener()
	{
		@SuppressLint("NewApi") @Override
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			boolean bSuccess = false;
			
			// Only key-down events move focus; any of the three D-pad keys returns true even when
			// focus cannot move, while other keys return false for default handling.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				switch (keyCode)
				{
					case KeyEvent.KEYCODE_DPAD_CENTER:
						bSuccess = true;
					
						if (null != fileAdapter)
						{
							// Opens the highlighted directory through the click listener, then
							// resets focus to -1 because the rows are about to be replaced by the
							// new listing.
							int nFocusIndex = fileAdapter.getFocusIndex();
							int nChildCount = fileAdapter.getCount();
							if ((nFocusIndex >= 0) && (nFocusIndex < nChildCount))
							{
								searchFileItemClickListener.onItemClick(null, null, nFocusIndex, nFocusIndex);
								fileAdapter.setFocusIndex(-1);
								fileAdapter.notifyDataSetChanged();
							}
						}
						break;
					case KeyEvent.KEYCODE_DPAD_UP:
						bSuccess = true;
						
						if (null != fileAdapter)
						{
							int nFocusIndex = fileAdapter.getFocusIndex();
							int nChildCount = fileAdapter.getCount();
							// Focus stops at row 0; from no focus (-1) up does nothing.
							if ((nFocusIndex > 0) && (nFocusIndex < nChildCount))
							{
								nFocusIndex --;
								fileAdapter.setFocusIndex(nFocusIndex);
								listShowFile.smoothScrollToPosition(nFocusIndex);
								fileAdapter.setFocusIndex(nFocusIndex);
								fileAdapter.notifyDataSetChanged();
							}
						}
						break;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						bSuccess = true;
						
						if (null != fileAdapter)
						{
							int nFocusIndex = fileAdapter.getFocusIndex();
							int nChildCount = fileAdapter.getCount();
							// From -1 the first press selects row 0; with 3 rows focus stops at 2,
							// since 2 < 3 - 1 fails.
							if ((nFocusIndex >= -1) && (nFocusIndex < nChildCount - 1))
							{
								nFocusIndex ++;
								fileAdapter.setFocusIndex(nFocusIndex);
								listShowFile.smoothScrollToPosition(nFocusIndex);
								fileAdapter.setFocusIndex(nFocusIndex);
								fileAdapter.notifyDataSetChanged();
							}
						}
						break;
				}
			}
			
			return bSuccess;
		}
	};

	android.view.View.OnTouchListener ontouchlisten = new android.view.View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

			int viewID = v.getId();

			int action = event.getAction();

			switch (action)
			{
				case MotionEvent.ACTION_DOWN :

					int x = (int) event.getRawX();
					int y = (int) event.getRawY();
					
					int nFocusIndex = fileAdapter.getFocusIndex();
					int nChildCount = fileAdapter.getCount();
					// A touch drops the keyboard highlight so it does not linger beside the
					// touched row.
					if ((nFocusIndex >= 0) && (nFocusIndex < nChildCount))
					{
						fileAdapter.setFocusIndex(-1);
						fileAdapter.notifyDataSetChanged();
					}
					
					break;
			}
			// Returning false lets the ListView still scroll and deliver item clicks.
			return false;
		}

	};

	/**
	 * Convenience entry point that opens this screen from any caller context.
	 */
	public static void startToScanningPathActivity(Context context)
	{
		Intent intent = new Intent(context,ScanningPathActivity.class);
		context.startActivity(intent);
	}
}
