/*
 * Shows play-history records as two-line rows with an optional check box and manages their
 * selection for bulk actions. Selection lives in each PlayItem's selected field, not in the
 * adapter. Because of that, setEditMode, selectAll and getSelectedItems all walk the shared list
 * and change the caller's objects. Rows are built in code and recycled through a ViewHolder stored
 * as the view's tag.
 */
package com.um.yobo.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.yobo.model.PlayItem;

import java.util.ArrayList;

/**
 * Rows of HistoryActivity: the record's title and, below it, its file path (local files) or its
 * page address. In edit mode each row shows a check box that follows the record's selected flag.
 * The list is the caller's own, so refilling it and calling notifyDataSetChanged is enough.
 */
public class RecordAdapter extends BaseAdapter {

	private Context context;
	/**
	 * A raw list whose elements are cast to PlayItem everywhere; any other element type throws
	 * ClassCastException.
	 */
	private ArrayList records;
	private boolean editMode;

	public RecordAdapter(Context context, ArrayList records) {
		this.context = context;
		this.records = records;
	}

	/**
	 * Entering or leaving edit mode starts with nothing selected.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		// Flags are cleared on both entry and exit, so selections never carry over from one edit
		// session to the next.
		for (int i = 0; i < records.size(); i++) {
			((PlayItem) records.get(i)).selected = false;
		}
		notifyDataSetChanged();
	}

	public void selectAll() {
		for (int i = 0; i < records.size(); i++) {
			((PlayItem) records.get(i)).selected = true;
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns a new list of the same PlayItem objects in display order; it is empty, never null,
	 * when nothing is selected.
	 */
	public ArrayList getSelectedItems() {
		ArrayList selected = new ArrayList();
		for (int i = 0; i < records.size(); i++) {
			if (((PlayItem) records.get(i)).selected) {
				selected.add(records.get(i));
			}
		}
		return selected;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = createRow(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PlayItem item = (PlayItem) records.get(position);
		String title = item.title;
		// The title falls back to fileName and then to the info line, so a record with neither
		// shows its path or page address on both lines.
		if (TextUtils.isEmpty(title)) {
			title = item.fileName;
		}
		// Type 0 marks a local file; every other type shows pageUrl.
		String info = item.type == 0 ? item.path : item.pageUrl;
		holder.titleView.setText(TextUtils.isEmpty(title) ? info : title);
		holder.infoView.setText(info);
		// Visibility and checked state are set on every bind because a recycled row keeps the
		// previous record's state.
		holder.checkBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
		holder.checkBox.setChecked(item.selected);
		return convertView;
	}

	private View createRow(ViewHolder holder) {
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(pad, pad, pad, pad);
		row.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));

		// The row takes the click; the box only shows the state
		holder.checkBox = new CheckBox(context);
		// A focusable child inside a list row would keep the ListView from delivering item clicks,
		// so focus is turned off as well.
		holder.checkBox.setFocusable(false);
		holder.checkBox.setClickable(false);
		row.addView(holder.checkBox);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		holder.titleView = new TextView(context);
		holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		holder.titleView.setTextColor(context.getResources().getColor(R.color.textcolor));
		holder.titleView.setSingleLine(true);
		holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
		texts.addView(holder.titleView);
		holder.infoView = new TextView(context);
		holder.infoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		holder.infoView.setTextColor(0xFF777777);
		holder.infoView.setSingleLine(true);
		// Paths and addresses are cut in the middle, so both the start and the end, such as the
		// file name, stay visible.
		holder.infoView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		texts.addView(holder.infoView);
		// A width of 0 with weight 1 lets the text column take all the space left after the check
		// box.
		row.addView(texts, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return row;
	}

	private static class ViewHolder {
		CheckBox checkBox;
		TextView titleView;
		TextView infoView;
	}
}
