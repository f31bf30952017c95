/*
 * Screen for adding a site: the name and URL fields become a SiteInfo marked local, which is
 * validated, appended to the site list in ListStore and also sent to the server through SiteTask
 * along with the share flag. The share icon toggles that flag. The server reply comes back through
 * the empty NetCallback methods, so the result is not used, and the screen closes right after
 * sending.
 */
package com.um.yobo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.yobo.net.request.NetCallback;
import com.um.yobo.net.request.NetResponse;
import com.um.yobo.net.api.SiteTask;
import com.um.yobo.net.httppacket.SiteInfo;
import com.um.yobo.util.DeviceUtil;
import com.um.yobo.util.ListStore;
import com.um.yobo.util.ToastUtils;

import java.util.ArrayList;

public class AddSiteActivity extends Activity implements View.OnClickListener,
		NetCallback {

	private EditText urlEdit;
	private EditText nameEdit;
	private TextView titleView;
	private ImageView shareIcon;
	/**
	 * Starts true to match the share icon shown at first; each tap on share_iv flips both the flag
	 * and the icon.
	 */
	private boolean shareEnabled = true;
	private ListStore listStore;

	private void initViews() {
		listStore = new ListStore();
		findViewById(R.id.left_iv).setOnClickListener(this);
		findViewById(R.id.confirm_btn).setOnClickListener(this);
		shareIcon = (ImageView) findViewById(R.id.share_iv);
		shareIcon.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(getResources().getString(R.string.yb_site_title));
		urlEdit = (EditText) findViewById(R.id.site_edt);
		nameEdit = (EditText) findViewById(R.id.name_edt);
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, AddSiteActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_site);
		initViews();
	}

	private void submit() {
		SiteInfo info = new SiteInfo();
		info.mName = nameEdit.getText().toString();
		info.mUrl = urlEdit.getText().toString();
		info.mIsLocal = true;
		info.mIconUrl = "";
		if (!info.mUrl.startsWith("http://")
				&& !info.mUrl.startsWith("https://")) {
			info.mUrl = "http://" + info.mUrl;
		}
		if (!DeviceUtil.isValidUrl(info.mUrl)) {
			ToastUtils.show(getResources().getString(R.string.yb_site_wrong_url),
					2000);
		} else if (info.mName.trim().length() < 1) {
			ToastUtils.show(getString(R.string.yb_site_wrong_name),
					2000);
		} else {
			// getSiteList can return null when nothing is stored, so a new list is created; the
			// whole list is then saved back.
			ArrayList<SiteInfo> favList = listStore.getSiteList();
			if (favList == null) {
				favList = new ArrayList<SiteInfo>();
			}
			favList.add(info);
			listStore.saveSiteList(favList);
			SiteTask task = new SiteTask(this);
			// The site is already saved locally before this request, and finish() follows at once,
			// so the local entry stays whatever the server replies.
			task.submitSite(this, 0, info.mUrl, info.mName, shareEnabled);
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
		case R.id.share_iv:
			if (shareEnabled) {
				// Clearing the drawable is how the off state is shown; turning sharing back on
				// reloads yb_ic_share.
				shareIcon.setImageDrawable(null);
				shareEnabled = false;
			} else {
				shareIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.yb_ic_share));
				shareEnabled = true;
			}
		}
	}

	@Override
	public void onResponse(NetResponse entry, int what) {

	}

	@Override
	public void onError(int resultCode, String message, int what) {

	}
}
