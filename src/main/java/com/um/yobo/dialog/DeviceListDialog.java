/*
 * Shows a titled list of the renderers known to DeviceManager, a small spinner and a hidden
 * not-found note, all built in code. While the dialog is started, it is registered as
 * DeviceManager's listener and a search runs. Each change copies the manager's whole device list
 * into the adapter's backing list, and the end of the search hides the spinner. Stopping
 * unregisters the dialog, so no updates arrive while it is hidden.
 */
package com.um.yobo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.util.MyUtil;
import com.um.yobo.dlna.device.DeviceManager;
import com.um.yobo.dlna.device.PlaybackListener;
import com.um.yobo.main.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

/**
 * Lists the DLNA renderers and searches for more while it shows; a spinner runs until the search
 * ends, then a note says when none was found. A tap closes it and tells the callback.
 */
public class DeviceListDialog extends Dialog implements PlaybackListener,
		AdapterView.OnItemClickListener {

	private DeviceCallback callback;
	/**
	 * The adapter holds this same list instance; it is cleared and refilled in place, never
	 * replaced, so notifyDataSetChanged sees the new rows.
	 */
	private List<Device> devices = new ArrayList<Device>();
	private DeviceListAdapter adapter;
	private ProgressBar progressBar;
	private TextView notFoundText;

	public DeviceListDialog(Context context, DeviceCallback callback) {
		super(context, R.style.umdialogStyle);
		this.callback = callback;
		int pad = MyUtil.dip2px(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));

		TextView title = new TextView(context);
		title.setText(R.string.yb_setting_shadown_device);
		title.setTextSize(18);
		title.setTextColor(context.getResources().getColor(R.color.textcolor));
		title.setPadding(pad, pad, pad, pad / 2);
		root.addView(title);

		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setIndeterminate(true);
		LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		barLp.leftMargin = pad;
		root.addView(progressBar, barLp);

		notFoundText = new TextView(context);
		notFoundText.setText(R.string.yb_dlna_not_found);
		notFoundText.setTextColor(context.getResources().getColor(R.color.textcolor));
		notFoundText.setPadding(pad, pad / 2, pad, pad);
		notFoundText.setVisibility(View.GONE);
		root.addView(notFoundText);

		ListView list = new ListView(context);
		// Filled with the devices already known, so earlier finds show before the new search
		// reports.
		devices.addAll(DeviceManager.getInstance().getDevices());
		adapter = new DeviceListAdapter(context, devices);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		// A fixed 240 dp height keeps the dialog size steady as rows come and go.
		root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				MyUtil.dip2px(context, 240)));

		setContentView(root);
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
		DeviceManager.getInstance().addListener(this);
		// The listener is added before the search starts, so no report from this search is missed.
		DeviceManager.getInstance().startSearch();
	}

	@Override
	protected void onStop() {
		super.onStop();
		DeviceManager.getInstance().removeListener(this);
	}

	@Override
	public void onDevicesChanged(Device device) {
		devices.clear();
		devices.addAll(DeviceManager.getInstance().getDevices());
		adapter.notifyDataSetChanged();
		// While the spinner still shows, an empty list is not yet a miss, so the note stays hidden
		// until onSearchFinished.
		notFoundText.setVisibility(devices.isEmpty() && progressBar.getVisibility() != View.VISIBLE
				? View.VISIBLE : View.GONE);
	}

	@Override
	public void onSearchFinished() {
		progressBar.setVisibility(View.GONE);
		notFoundText.setVisibility(devices.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Device device = devices.get(position);
		dismiss();
		// Dismissed before the callback, so whatever the callback opens appears with the list
		// gone. The callback is called without a null check, so it must be given.
		callback.onDeviceSelected(device);
	}
}
