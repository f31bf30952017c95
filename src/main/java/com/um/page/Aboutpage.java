/*
 * Shows the about screen. The version label gets the app's versionName followed by strExtVer, the
 * back button closes the activity, pause and resume are reported to TCAgent, and the menu key is
 * swallowed.
 */
package com.um.page;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.um.mplayer.R;

public class Aboutpage extends Activity {
	String strExtVer = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutpage);
		Button mReturn;
		View view = findViewById(R.id.about_main);
		// The title and back button are looked up inside the about_main view, while the version
		// label is looked up in the whole activity layout.
		TextView textview = (TextView)view.findViewById(R.id.title_title);
		textview.setText("\ufffd\u5145\ufffd");
		textview = (TextView)findViewById(R.id.vernum_about);
		mReturn = (Button)view.findViewById(R.id.return_main);
		mReturn.setBackgroundResource(R.drawable.brack_last_bg);

		mReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Aboutpage.this.finish();
			}
		});
		
		String strVer = new String();
		try {
			String	ver = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			strVer += ver;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		strVer += strExtVer;
		textview.setText(strVer);

	}

@Override
protected void onPause() {
	super.onPause();
	TCAgent.onPause(this);
}

@Override
protected void onResume() {
	super.onResume();
	TCAgent.onResume(this);
}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the menu key press instead of passing it to the default
		// handling.
		if (android.view.KeyEvent.KEYCODE_MENU == keyCode) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}
}
