/*
 * Shows the downloads screen: a ViewPager holding a downloading and a downloaded fragment, two tab
 * labels, a sliding indicator and a storage bar. Tab clicks go through switchTab and swipes
 * through onPageSelected, and both recolor the labels and move the indicator from the same index.
 * Storage figures are read once in initViews.
 */
package com.um.yobo.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.yobo.main.adapter.DownloadPagerAdapter;
import com.um.yobo.main.fragment.DownloadedFragment;
import com.um.yobo.main.fragment.DownloadingFragment;
import com.um.yobo.util.DeviceUtil;
import com.um.yobo.util.StorageUtil;

import java.util.ArrayList;

public class MyDownloadActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager pager;
	private View indicator;
	private int currentTab;
	private ArrayList tabViews;
	private int indicatorLeft;
	private Resources resources;
	private TextView storageText;
	private View storageBar;

	public static void start(Context context) {
		Intent intent = new Intent(context, MyDownloadActivity.class);
		context.startActivity(intent);
	}

	private void switchTab(int tabIndex) {
		highlightTab(tabIndex);
		moveIndicator(tabIndex);
		pager.setCurrentItem(tabIndex);
	}

	private void highlightTab(int tabIndex) {
		currentTab = tabIndex;
		for (int i = 0; i < tabViews.size(); i++) {
			TextView tabView = (TextView) tabViews.get(i);
			if (i == tabIndex) {
				tabView.setTextColor(resources.getColor(R.color.yb_white));
			} else {
				tabView.setTextColor(resources.getColor(R.color.yb_tab_text_color));
			}
		}
	}

	private void moveIndicator(int tabIndex) {
		int windowWidth = resources.getDisplayMetrics().widthPixels;
		int gap = windowWidth / tabViews.size();
		// The screen is split evenly among the tabs, and the margin subtracts 240 from the slice
		// and halves it: at 1080 px with two tabs the gap is 540, so tab 0 sits at 150 and tab 1
		// at 690.
		indicatorLeft = (gap - 240) / 2 + tabIndex * gap;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = indicatorLeft;
		// Fresh LayoutParams drop any rules from the layout, so the bottom alignment to
		// header_line is added again on every move.
		params.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.header_line);
		indicator.setLayoutParams(params);
	}

	private void initViews() {
		storageText = (TextView) findViewById(R.id.storage_tv);
		storageBar = findViewById(R.id.storage_v);
		findViewById(R.id.left_iv).setOnClickListener(this);
		indicator = findViewById(R.id.tab_bag_iv);
		pager = new ViewPager(this);
		resources = getResources();
		tabViews = new ArrayList();
		TextView tabDownloading = (TextView) findViewById(R.id.downloading_tv);
		TextView tabDownloaded = (TextView) findViewById(R.id.downloaded_tv);
		tabDownloading.setOnClickListener(this);
		tabDownloaded.setOnClickListener(this);
		tabViews.add(tabDownloading);
		tabViews.add(tabDownloaded);
		pager = (ViewPager) findViewById(R.id.viewpager);
		// Fragment order must match the tab order in tabViews, since one index drives both the
		// pager and the labels.
		ArrayList fragments = new ArrayList();

		fragments.add(new DownloadingFragment());
		fragments.add(new DownloadedFragment());
		pager.setAdapter(new DownloadPagerAdapter(getSupportFragmentManager(), fragments));
		pager.setOnPageChangeListener(this);
		switchTab(0);
		updateStorageInfo();
	}

	private void updateStorageInfo() {
		String helpText = getResources().getString(R.string.yb_browse_video_storage);
		long total = StorageUtil.getTotalSize();
		long free = StorageUtil.getAvailableSize();
		helpText = String.format(helpText, DeviceUtil.formatSize(total, "GB", "MB", "KB"),
				DeviceUtil.formatSize(free, "GB", "MB", "KB"));
		storageText.setText(helpText);
		int windowWidth = getResources().getDisplayMetrics().widthPixels;
               // The bar covers the used share of the screen width: 64 GB total and 16 GB free on
               // a 1080 px screen gives 48 × 1080 / 64 = 810 px. Multiplying before dividing keeps
               // precision in long, and a zero total draws a full-width bar instead of dividing by
               // zero.
               int width = total!=0?(int) ((total - free) * windowWidth / total):windowWidth;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
		storageBar.setLayoutParams(params);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Runs for swipes and also when switchTab changes the page, where it repeats the same
		// updates harmlessly.
		moveIndicator(position);
		highlightTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.left_iv:
			onBackPressed();
			break;
		case R.id.downloading_tv:
			switchTab(0);
			break;
		case R.id.downloaded_tv:
			switchTab(1);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_download);
		initViews();
	}
}
