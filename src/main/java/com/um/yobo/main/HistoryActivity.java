/*
 * Shows either the watch history or the favorites list, picked by the "ishistory" extra that start
 * puts on the intent, and loads the records from FavoriteDao into a RecordAdapter. The mode field
 * drives the screen: 0 is viewing, 1 is editing with selection, and 2 is editing with everything
 * selected. onClick and onBackPressed move between modes, and updateButtons then redraws the
 * header button, the adapter state and the delete bar. In view mode a tap opens the item, in edit
 * modes it toggles selection, and the delete bar confirms removal through ConfirmDialog2.
 */
package com.um.yobo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.yobo.model.PlayItem;
import com.um.yobo.db.FavoriteDao;
import com.um.yobo.dialog.ConfirmDialog2;
import com.um.yobo.main.adapter.RecordAdapter;
import com.um.yobo.player.VideoActivity;
import com.um.yobo.util.ToastUtils;

import java.util.ArrayList;

public class HistoryActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button editButton;
	private ListView listView;
	private View deleteView;
	private View emptyView;

	private TextView titleView;

	/**
	 * Only onClick and onBackPressed change this, and each change is followed by updateButtons so
	 * the UI matches.
	 */
	private int mode = 0;// 0：查看模式 1：编辑模式 2：全选编辑模式
	private FavoriteDao database;

	ArrayList records;
	RecordAdapter adapter;
	boolean isHistory = false;

	private void initViews() {
		setContentView(R.layout.yb_activity_history);
		titleView = (TextView) findViewById(R.id.title_tv);
		if (isHistory) {
			titleView.setText(getString(R.string.yb_history));
		} else {
			titleView.setText(getString(R.string.yb_collect));
		}
		editButton = (Button) findViewById(R.id.right_btn);
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(this);
		findViewById(R.id.left_iv).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listview);
		database = FavoriteDao.getInstance(this);
		// isHistory is already set here because onCreate reads the extra before calling initViews,
		// and it picks both the title and which records are queried.
		records = database.queryRecords(isHistory);
		adapter = new RecordAdapter(this, records);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(this);
		deleteView = findViewById(R.id.delete_view);
		findViewById(R.id.delete_btn).setOnClickListener(this);
		emptyView = findViewById(R.id.empty_tv);
		updateEmptyState();
	}

	public static void start(Context context, boolean isHistory) {
		Intent intent = new Intent(context, HistoryActivity.class);
		intent.putExtra("ishistory", isHistory);
		context.startActivity(intent);
	}

	/*
	 * 
	 * 根据当前模式更新按钮文本和界面
	 */
	private void updateButtons() {
		if (mode == 0) {
			editButton.setText(getString(R.string.yb_edit));
			adapter.setEditMode(false);
			deleteView.setVisibility(View.GONE);
		} else if (mode == 1) {
			editButton.setText(getString(R.string.yb_select_all));
			adapter.setEditMode(true);
			deleteView.setVisibility(View.VISIBLE);
		} else if (mode == 2) {
			editButton.setText(getString(R.string.yb_select_none));
			adapter.selectAll();
			deleteView.setVisibility(View.VISIBLE);
		}
	}

	/*
	 * 
	 * 根据记录的数量，显示相应界面，1不为空，显示列表界面，2为空，显示“暂无记录”
	 */
	final void updateEmptyState() {
		if (records.isEmpty()) {
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		}

		// The edit button is enabled only when at least one record exists, so edit mode can't be
		// entered on an empty list.
		if (records != null && records.size() > 0) {
			editButton.setEnabled(true);
		} else {
			editButton.setEnabled(false);
		}
	}

	@Override
	public void onBackPressed() {
		if (mode != 0) {
			mode = 0;
			updateButtons();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_iv:
			if (mode != 0) {
				mode = 0;
				updateButtons();
			} else {
				finish();
			}
			break;
		case R.id.right_btn:
			// The header button cycles view → edit → select-all → edit; only back or the left icon
			// returns to view mode.
			if (mode == 0) {
				mode = 1;
			} else if (mode == 1) {
				mode = 2;
			} else if (mode == 2) {
				mode = 1;
			}
			updateButtons();
			break;
		case R.id.delete_btn:
			ArrayList selectedList = adapter.getSelectedItems();
			// An empty selection shows a toast instead of the dialog; the confirm listener
			// receives the selected items.
			if (selectedList != null && selectedList.size() > 0) {
				String dialogTitle = getString(R.string.yb_history_delete_tips);
				if (!isHistory) {
					dialogTitle = getString(R.string.yb_collect_delete_tips);
				}
				ConfirmDialog2 dialog = new ConfirmDialog2(this, dialogTitle, true);
                        dialog.setIcon(R.drawable.yb_icon_dialog_2);
				dialog.setConfirmListener(new HistoryDeleteListener(this, selectedList));
				dialog.show();
			} else {
				ToastUtils.show(getString(R.string.yb_select_some));
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isHistory = getIntent().getBooleanExtra("ishistory", false);
		initViews();
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {// 对列表点击事件的处理
		PlayItem item = (PlayItem) adapter.getItem(position);
		if (item != null) {
			if (mode == 0) {// 查看模式，点击记录，播放视频
				// Type 0 records play through VideoActivity; any other type opens its pageUrl in
				// WebViewActivity, with the same arguments for history and favorites.
				if (item.type != 0) {
					if (isHistory) {
						
						WebViewActivity.start(HistoryActivity.this, item.title, item.pageUrl, false,false);
					} else {
						WebViewActivity.start(HistoryActivity.this, item.title, item.pageUrl, false,false);
					}
				} else {
					VideoActivity.launchFromHistory(HistoryActivity.this, item);
				}
			} else {// 编辑模式时，点击记录，将其选中状态反转
				item.selected = !item.selected;
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (records != null) {
			// The list passed to RecordAdapter is refilled in place rather than reassigned, then
			// the empty state is recomputed for the new contents.
			records.clear();
			records.addAll(FavoriteDao.getInstance(this).queryRecords(isHistory));
			adapter.notifyDataSetChanged();
			updateEmptyState();
		}
	}
}
