/*
 * Directory browser that lists currentPath through FileListAdapter and shows a tappable breadcrumb
 * for each level above it. pathStack holds the File for each breadcrumb, and pathLayout holds its
 * view at the same index; addPathView and navigateToLevel change both together. In select mode a
 * bottom bar returns the current directory as the activity result. Otherwise the last path is
 * saved in AppConfig when the screen is destroyed and reused the next time it opens. A confirm
 * dialog deletes selectedFile and the VideoInfo record that matches its path.
 */
package com.um.yobo.main;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.util.SDCardUtil;
import com.um.yobo.AppConstants;
import com.um.yobo.YoboApp;
import com.um.yobo.dialog.ConfirmDialog2;
import com.um.yobo.dialog.DirectoryWatcher;
import com.um.yobo.dialog.LoadingDialog;
import com.um.yobo.dialog.MenuDialog;
import com.um.yobo.db.VideoDbUtils;
import com.um.yobo.main.adapter.FileListAdapter;
import com.um.yobo.main.adapter.FileTypeFilter;
import com.um.yobo.player.data.VideoInfo;
import com.um.yobo.player.data.VideoInfoStore;
import com.um.yobo.util.DeviceUtil;
import com.um.yobo.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class BrowseActivity extends Activity implements
		DialogInterface.OnClickListener, View.OnClickListener {

	private HorizontalScrollView pathScroll;
	private TextView storageText;
	private View storageBar;
	private ListView listView;
	FileListAdapter adapter;

	private FileTypeFilter fileFilter;
	MenuDialog sortPopup;
	LinearLayout pathLayout;

	// 已选中的文件
	File selectedFile;

	ConfirmDialog2 confirmDialog;
	LoadingDialog pathSelector;

	// 当前页面路径
	String currentPath;
	boolean pathChanged;
	boolean selectMode;

	DirectoryWatcher dirWatcher;

	/**
	 * Raw list of File objects; the index of each entry equals the index of its breadcrumb view in
	 * pathLayout, and navigateToLevel casts entries back to File.
	 */
	ArrayList pathStack = new ArrayList();

	/**
	 * With -1, every breadcrumb is cleared and currentPath resets to ROOT_PATH. Otherwise levels
	 * above pos are popped and pos is shown. Views and Files are removed
	 * from the end in step, so both lists keep equal length.
	 */
	void navigateToLevel(int pos) {
		if (pos == -1) {
			for (int i = pathStack.size() - 1; i >= 0; i--) {
				pathLayout.removeViewAt(i);
				pathStack.remove(i);
			}
			currentPath = AppConstants.ROOT_PATH;
		} else {
			for (int i = pathStack.size() - 1; i > pos; i--) {
				pathLayout.removeViewAt(i);
				pathStack.remove(i);
			}
			currentPath = ((File) pathStack.get(pos)).getPath();
		}
		// The list is reloaded on every navigation, including the reset to ROOT_PATH.
		adapter.setPath(currentPath);
	}

	public static void startForSelect(Activity parent, String default_path,
			boolean for_wifi) {
		Intent intent = new Intent(parent, BrowseActivity.class);
		// The for_wifi argument becomes the select-mode flag, and the launch uses request code 0,
		// so the result is sent back to the caller's onActivityResult.
		intent.putExtra("is_select", for_wifi);
		intent.putExtra("is_only_sdcard", true);
		intent.putExtra("cur_path", default_path);
		parent.startActivityForResult(intent, 0);
	}

	public static void startBrowse(Context context, boolean selectMode) {
		Intent intent = new Intent(context, BrowseActivity.class);
		intent.putExtra("is_select", selectMode);
		context.startActivity(intent);
	}

	final void addPathView(String description, File file, int position,
			int i_tag) {
		pathStack.add(position, file);

		Resources r = getResources();
		// Builds each breadcrumb TextView from the attributes in a layout resource instead of
		// inflating it; the parser must sit on the root START_TAG before asAttributeSet reads
		// them.
		XmlPullParser parser = r.getXml(R.layout.yb_layout_path_textview);
		AttributeSet attrs = Xml.asAttributeSet(parser);
		try {

			// advance to the root element so its attributes can be applied
			while (true) {
				int type = parser.next();
				if (type == XmlPullParser.START_TAG
						|| type == XmlPullParser.END_DOCUMENT) {
					break;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		TextView i_pathText = new TextView(this, attrs);

		i_pathText.setText(description);
		// The tag is the breadcrumb's level and matches its index in pathStack once buildPathViews
		// is done.
		i_pathText.setTag(i_tag);
		i_pathText.setOnClickListener(new PathViewClickListener(this));
		pathLayout.addView(i_pathText, position);
		pathChanged = true;
	}

	private void initData() {
		if (getIntent() != null) {
			selectMode = getIntent().getBooleanExtra("is_select", false);
			currentPath = getIntent().getStringExtra("cur_path");
		}
		// currentPath is chosen in this order: the cur_path extra, the path saved in AppConfig,
		// the SD card path, then ROOT_PATH when there is no card or its path is empty.
		if (TextUtils.isEmpty(currentPath)) {
			currentPath = YoboApp.getInstance().getConfig().getBrowsePath();
			if (TextUtils.isEmpty(currentPath)) {
				if (SDCardUtil.isSDCardExist()) {
					currentPath = SDCardUtil.getSDCardPath();
					if (TextUtils.isEmpty(currentPath)) {
						currentPath = AppConstants.ROOT_PATH;
					}
				} else {
					currentPath = AppConstants.ROOT_PATH;
				}
			}
		}
		findViewById(R.id.left_iv).setOnClickListener(this);
		findViewById(R.id.all_tv).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.title_tv);
		if (selectMode) {
			findViewById(R.id.bottom_lay).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.cancel_tv).setOnClickListener(this);
		findViewById(R.id.confirm_tv).setOnClickListener(this);
		titleView.setText(getResources().getString(
				selectMode ? R.string.yb_select_file : R.string.yb_video_browse));
		initFileFilter();
		storageText = (TextView) findViewById(R.id.storage_tv);
		storageBar = findViewById(R.id.storage_v);
		pathLayout = (LinearLayout) findViewById(R.id.path_lay);
		listView = (ListView) findViewById(R.id.listview);
		// The adapter must exist before buildPathViews, because breadcrumb clicks and navigation
		// call adapter.setPath.
		adapter = new FileListAdapter(this, currentPath, fileFilter);
		listView.setAdapter(adapter);

		updateStorageBar();
		initPathSelector();
		initSortPopup();
		initConfirmDialog();
		initPathScroll();
		buildPathViews();
		initDirWatcher();
	}

	private void initDirWatcher() {
		dirWatcher = new DirectoryWatcher(this);
	}

	private void buildPathViews() {
		// Trace for "/mnt/sdcard/Movies": the split gives four parts, and the empty leading one is
		// not counted, so there are three levels. The loop walks up with getParent and inserts at
		// index 0: Movies with tag 2, then sdcard with tag 1, then mnt with tag 0. That ends with
		// mnt, sdcard, Movies at indices 0, 1, 2, matching their tags.
		String path = currentPath;
		String[] splitedPath = currentPath.split("\\/");
		int tag = 1;
		int pathLength = splitedPath.length;
		// empty segments (leading or doubled slashes) are not path levels
		for (int i = 0; i < splitedPath.length; i++) {
			if (splitedPath[i].length() == 0) {
				pathLength--;
			}
		}
		for (int i = 0; i < pathLength; i++) {
			File file = new File(path);
			addPathView(file.getName(), file, 0, pathLength - tag);
			path = file.getParent();
			tag += 1;
		}
	}

	private void initPathScroll() {
		pathScroll = (HorizontalScrollView) findViewById(R.id.scroll_view);
		pathScroll.getViewTreeObserver().addOnPreDrawListener(
				new PathScrollListener(this));
	}

	private void initConfirmDialog() {
		confirmDialog = new ConfirmDialog2(this, "", true);
		confirmDialog.setIcon(R.drawable.yb_icon_dialog_2);
		confirmDialog.setOnButtonClickListener(this);
		confirmDialog.setOnCloseClickListener(this);

	}

	private void initSortPopup() {
		sortPopup = new MenuDialog(this);
		sortPopup.setListener(new SortClickListener(this));
	}

	private void initPathSelector() {
		pathSelector = new LoadingDialog(this);
		pathSelector.setListener(new PathSelectListener(this));
	}

	private void initFileFilter() {
		fileFilter = new FileTypeFilterImpl(this);

	}

	void updateStorageBar() {
		String template = getResources().getString(
				R.string.yb_browse_video_storage);
		long total = StorageUtil.getTotalSize();
		long available = StorageUtil.getAvailableSize();
		String text = String.format(template,
				DeviceUtil.formatSize(total, "GB", "MB", "KB"),
				DeviceUtil.formatSize(available, "GB", "MB", "KB"));
		storageText.setText(text);

		// The bar width is the used share of the screen width; with a total of 32 GB, 8 GB free
		// and a width of 1080 px, it is (24*1080)/32 = 810 px. A total of 0 leaves it at the full
		// width.
		int width = getResources().getDisplayMetrics().widthPixels;
		if (total != 0) {
			width = (int) (((total - available) * width) / total);
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		storageBar.setLayoutParams(lp);

	}

	@Override
	public void onBackPressed() {
		// Back moves up one level by keeping index size-2; with only one breadcrumb that is -1,
		// which clears the stack and resets to ROOT_PATH, and the next back then leaves the
		// screen.
		if (pathStack.size() > 0) {
			navigateToLevel(pathStack.size() - 2);
		} else if (pathStack.size() == 0) {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View button) {
		switch (button.getId()) {
		case R.id.left_iv:
			finish();
			break;
		case R.id.cancel_tv:
			finish();
			break;
		case R.id.confirm_tv:
			Intent intent = new Intent();
			// Select mode returns the directory being shown, not a single file, under the key
			// "path" with result code 0.
			intent.putExtra("path", currentPath);
			setResult(0, intent);
			finish();
			break;
		case R.id.all_tv:
			navigateToLevel(-1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yb_activity_browse);
		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only normal browsing saves its location, so a select-mode visit does not change where
		// the next browse opens.
		if (!selectMode) {
			YoboApp.getInstance().getConfig().setBrowsePath(currentPath);
		}

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case R.id.btn_left:
			confirmDialog.dismiss();
			break;
		case R.id.btn_right:

			if (selectedFile != null) {
				VideoInfoStore store = VideoInfoStore.getInstance();
				// The record is looked up by path before the file is deleted, and it is removed
				// from both the in-memory store and the database only if the file delete succeeds.
				VideoInfo info = store.findByPath(selectedFile.getPath());
				if (selectedFile.delete()) {
					if (info != null) {
						store.remove(info);
						VideoDbUtils.delete(getContentResolver(), info);
					}
				}
				confirmDialog.dismiss();
				// The list is reloaded whether or not the delete succeeded.
				adapter.setPath(currentPath);
			}
			break;
		}
	}

}
