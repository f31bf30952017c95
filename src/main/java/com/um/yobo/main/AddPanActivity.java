/*
 * Screen for adding a user-entered pan entry: the name and address fields are turned into a
 * PanInfo marked local, checked, appended to the list kept by ListStore, and then the screen
 * closes. Invalid input shows a toast and keeps the screen open.
 */
package com.um.yobo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.yobo.net.httppacket.PanInfo;
import com.um.yobo.util.DeviceUtil;
import com.um.yobo.util.ListStore;
import com.um.yobo.util.ToastUtils;

import java.util.ArrayList;

public class AddPanActivity extends Activity implements View.OnClickListener {
	private EditText urlEdit;
	private EditText nameEdit;
	private TextView titleView;
	private ListStore listStore;

	private void initViews() {
		listStore = new ListStore();
		findViewById(R.id.left_iv).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		urlEdit = (EditText) findViewById(R.id.pan_edt);
		nameEdit = (EditText) findViewById(R.id.name_edt);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getResources().getString(R.string.yb_pan_title));
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, AddPanActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pan);
		initViews();
	}

	private void submit() {
		PanInfo info = new PanInfo();
		info.mIconUrl = "";
		info.mName = nameEdit.getText().toString();
		info.mUrl = urlEdit.getText().toString();
		info.mIsLocal = true;
		if (!info.mUrl.startsWith("http://")
				&& !info.mUrl.startsWith("https://")) {
			info.mUrl = "http://" + info.mUrl;
		}
		// The URL is checked before the name, so when both are bad only the URL toast appears.
		if (!DeviceUtil.isValidUrl(info.mUrl)) {
			ToastUtils.show(getResources().getString(R.string.yb_site_wrong_url),
					2000);
		} else if (info.mName.trim().length() < 1) {
			ToastUtils.show(getString(R.string.yb_pan_wrong_name),
					2000);
		} else {
			// The stored list is read, extended and written back whole; a null result, such as
			// when nothing has been saved yet, starts a new list.
			ArrayList<PanInfo> panList = listStore.getPanList();
			if (panList == null) {
				panList = new ArrayList<PanInfo>();
			}
			panList.add(info);
			listStore.savePanList(panList);
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_iv:
			onBackPressed();
			break;
		case R.id.confirm_btn:
			submit();
			break;
		default:
			break;
		}
	}
}
