/*
 * Removes the selected records from the favorite store, with isHistory choosing between history
 * and favorites. It then removes them from the activity's list and refreshes the adapter and the
 * empty view. The selection list is held by reference, as the activity passed it.
 */
package com.um.yobo.main;

import android.view.View;

import com.um.yobo.db.FavoriteDao;
import com.um.yobo.model.PlayItem;

import java.util.ArrayList;

/**
 * Confirm of HistoryActivity's delete dialog: the selected records leave the store and the list.
 */
class HistoryDeleteListener implements View.OnClickListener {

	private HistoryActivity activity;
	private ArrayList selected;

	HistoryDeleteListener(HistoryActivity activity, ArrayList selected) {
		this.activity = activity;
		this.selected = selected;
	}

	@Override
	public void onClick(View v) {
		FavoriteDao dao = FavoriteDao.getInstance(activity);
		for (int i = 0; i < selected.size(); i++) {
			dao.remove((PlayItem) selected.get(i), activity.isHistory);
		}
		// Store first, then the shown list, then the views that depend on it.
		activity.records.removeAll(selected);
		activity.adapter.notifyDataSetChanged();
		activity.updateEmptyState();
	}
}
