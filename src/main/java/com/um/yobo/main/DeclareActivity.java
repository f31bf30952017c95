/*
 * Fixed declaration screen: the content comes from activity_declare, the title bar gets the
 * declaration text, and the left icon goes back.
 */
package com.um.yobo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.um.mplayer.R;

public class DeclareActivity extends Activity implements View.OnClickListener {

	public static void start(Context context) {
		Intent intent = new Intent(context, DeclareActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_declare);
		findViewById(R.id.left_iv).setOnClickListener(this);
		((TextView) findViewById(R.id.title_tv))
				.setText(R.string.yb_setting_declare);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon has a listener here, so any other id falls through with no action.
		switch (v.getId()) {
		case R.id.left_iv:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
