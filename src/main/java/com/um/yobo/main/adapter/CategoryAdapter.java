/*
 * Turns a mixed list of SiteInfo and ChannelInfo items into centered, single-line text cells for a
 * grid. Cells are built in code, recycled through convertView, and filled with each item's mName.
 */
package com.um.yobo.main.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.yobo.net.httppacket.ChannelInfo;
import com.um.yobo.net.httppacket.SiteInfo;

import java.util.ArrayList;

/**
 * Grid cells for ChannelCategoryActivity: the name of each site (or channel).
 */
public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList list;

	public CategoryAdapter(Context context, ArrayList list) {
		this.context = context;
		// A null list becomes an empty one, so getCount and getView never dereference null.
		this.list = list == null ? new ArrayList() : list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cell = (TextView) convertView;
		if (cell == null) {
			// Density turns dp into pixels: at a density of 2.0, the 48 dp minimum height becomes
			// 96 px and the 6 dp padding becomes 12 px.
			float density = context.getResources().getDisplayMetrics().density;
			cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			cell.setTextColor(context.getResources().getColor(R.color.textcolor));
			cell.setSingleLine(true);
			cell.setMinHeight((int) (48 * density));
			int pad = (int) (6 * density);
			cell.setPadding(pad, pad, pad, pad);
			cell.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
		}
		Object item = list.get(position);
		// An item that is neither SiteInfo nor ChannelInfo shows an empty cell instead of failing
		// a cast.
		String name = "";
		if (item instanceof SiteInfo) {
			name = ((SiteInfo) item).mName;
		} else if (item instanceof ChannelInfo) {
			name = ((ChannelInfo) item).mName;
		}
		cell.setText(name);
		return cell;
	}
}
