/*
 * Lets the user choose a default DLNA device from those the DeviceManager finds, confirm the
 * choice in a dialog, save it through YoboApp and return its name as the activity result. onCreate
 * builds the views and registers this activity as a listener. It then fills the list from devices
 * the manager already knows, starts a search and creates the dialog. Search callbacks refill the
 * shared device list and refresh the adapter. A tapped row's position is kept in the adapter until
 * confirm reads it back, and onDestroy unregisters the listener.
 */
package com.um.yobo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.yobo.YoboApp;
import com.um.yobo.dialog.ConfirmDialog2;
import com.um.yobo.dlna.device.DeviceManager;
import com.um.yobo.dlna.device.PlaybackListener;
import com.um.yobo.main.adapter.DeviceListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.cybergarage.upnp.Device;

// 影子设备设置
public class SetDefaultDLNAActivity extends Activity implements
		OnClickListener, PlaybackListener {
	private ProgressBar progressBar;
	private View notFoundView;
	private DeviceManager dlnaManager;
	/**
	 * Holds the device saved in YoboApp, or null if none is saved. A tap on an equal device opens
	 * no dialog, and confirm replaces this value.
	 */
	Device defaultDevice;
	
	private ListView deviceList;
	DeviceListAdapter adapter;
	/**
	 * The adapter wraps this same list, so callbacks clear and refill it in place and then notify
	 * the adapter.
	 */
	private List devices = new ArrayList();
	TextView defaultDeviceText;
	TextView deviceText;
	ConfirmDialog2 dialog;
	static int requestCode;
	
	/**
	 * The request code is also kept in a static field.
	 */
	public static void start(Activity context,int requestCode) {
		SetDefaultDLNAActivity.requestCode = requestCode;
		context.startActivityForResult(new Intent(context,
				SetDefaultDLNAActivity.class),requestCode);
	}
	
	private void initViews() {

		((TextView) findViewById(R.id.title_tv))
				.setText(R.string.yb_setting_shadown_device);
		findViewById(R.id.left_iv).setOnClickListener(this);

		defaultDeviceText = (TextView) findViewById(R.id.default_device_tv);
		progressBar = (ProgressBar) findViewById(R.id.search_progressbar);
		notFoundView = findViewById(R.id.device_not_found_lay);
		dlnaManager = DeviceManager
				.getInstance();
		// The listener is added before startSearch so no device change is missed. The list is
		// pre-filled with devices already known to the manager.
		dlnaManager.addListener(this);
		deviceList = (ListView) findViewById(R.id.dlna_list);
		devices.addAll(dlnaManager.getDevices());
		adapter = new DeviceListAdapter(this, devices);
		deviceText = (TextView) findViewById(R.id.device_tv);
		deviceList.setAdapter(adapter);
		deviceList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes devices directly because the adapter shows this very list.
				Device device = (Device) devices.get(position);
				// The selection moves even when the tapped device is already the default, though
				// no dialog opens in that case.
				adapter.setSelectedPosition(position);
				if(!device.equals(defaultDevice)) {
				    dialog.setMessage(String.format(getString(R.string.yb_set_default_dlna), device.getFriendlyName()));
				    dialog.show();
				}
			}
		});
		
		defaultDevice = YoboApp.getInstance().getDevice();
		if(defaultDevice != null) {
			defaultDeviceText.setText(defaultDevice.getFriendlyName());
		} else {
			// The unset hint is appended to the label text from the layout.
			deviceText.setText(deviceText.getText().toString()+getString(R.string.yb_unsetting_tips));
		}
		// Results arrive later through onDevicesChanged and onSearchFinished.
		dlnaManager.startSearch();
		
		// The item click handler uses this dialog. Clicks only arrive after onCreate returns, so
		// the dialog exists by then.
		initDialog();

	}
	
	private void initDialog() {
		dialog = new ConfirmDialog2(this, "", true);
		dialog.setIcon(R.drawable.yb_icon_dialog_2);
		dialog.setConfirmListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The index is read from the adapter when confirm is pressed, so it points into
				// the list as it stands at that moment.
				defaultDevice = (Device) devices.get(adapter.getSelectedPosition());
				YoboApp.getInstance().saveDevice(defaultDevice);
				defaultDeviceText.setText(defaultDevice.getFriendlyName());
				// Result code 1 with "name" is what SettingActivity.onActivityResult reads to
				// update the shadow device label.
				setResult(1, new Intent().putExtra("name", defaultDevice.getFriendlyName()));
				dialog.dismiss();
			}
		});
		dialog.setCancelListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel changes neither the saved device nor the result. If confirm was never
				// pressed, the activity finishes with the default canceled result.
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onDevicesChanged(Device d) {
		// The parameter is ignored and the whole list is rebuilt from the manager. The first
		// change also hides the progress bar.
		devices.clear();
		devices.addAll(dlnaManager.getDevices());
		adapter.notifyDataSetChanged();
		progressBar.setVisibility(View.GONE);
		
	}

	@Override
	public void onSearchFinished() {
		progressBar.setVisibility(View.GONE);
		devices.clear();
		devices.addAll(dlnaManager.getDevices());
		adapter.notifyDataSetChanged();
		// The not-found view is shown only after a search ends with no devices.
		if(devices.size() == 0) {
			notFoundView.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.left_iv: {
			// Finishing through onBackPressed returns whatever result an earlier confirm set.
			onBackPressed();
		}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_default_dlna);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the singleton manager would keep calling back into a destroyed activity.
		dlnaManager.removeListener(this);
	}

}
