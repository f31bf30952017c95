/*
 * Lists UPnP devices by friendly name, with a single-selection highlight. The adapter keeps the
 * caller's list reference, not a copy. It tracks the selected row index itself and redraws after
 * every change.
 */
package com.um.yobo.main.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.util.MyUtil;

import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * Rows of DLNA renderers, by friendly name. The row set with setSelectedPosition is highlighted.
 * The list is the caller's own, so refilling it and calling notifyDataSetChanged is enough.
 */
public class DeviceListAdapter extends BaseAdapter {
	/**
	 * Opaque light gray in ARGB, painted behind the selected row.
	 */
	private static final int SELECTED_COLOR = 0xFFE0E0E0;

	private Context context;
	private List<Device> devices;
	/**
	 * An index into devices that is not adjusted when the list shrinks or is reordered, so it may
	 * then point at another device or past the end.
	 */
	private int selectedPosition = -1;

	public DeviceListAdapter(Context context, List<Device> devices) {
		this.context = context;
		this.devices = devices;
	}

	/** -1 when no row has been picked. */
	public int getSelectedPosition() {
		return selectedPosition;
	}

	/**
	 * Any int is accepted; -1 or an out-of-range value leaves every row unhighlighted.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name = (TextView) convertView;
		if (name == null) {
			name = new TextView(context);
			int pad = MyUtil.dip2px(context, 16);
			name.setPadding(pad, 0, pad, 0);
			name.setMinHeight(MyUtil.dip2px(context, 48));
			name.setGravity(Gravity.CENTER_VERTICAL);
			name.setTextSize(16);
			name.setTextColor(context.getResources().getColor(R.color.textcolor));
			name.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		name.setText(devices.get(position).getFriendlyName());
		// The background is set on every bind because a recycled view may still carry the
		// highlight of the row it showed before.
		name.setBackgroundColor(position == selectedPosition ? SELECTED_COLOR : Color.TRANSPARENT);
		return name;
	}
}
