/*
 * Shows a help screen: it inflates the umhelp layout, fills its text view with the help body
 * string, and closes the activity when the return button is pressed.
 */
package com.um.mplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UMHelp extends Activity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.umhelp);
		// Must run after setContentView, because findViewById searches the layout that call
		// inflated.
		initHelp();
	}

	private void initHelp()
	{
		TextView tvHelp = (TextView) findViewById(R.id.textview_help);
		tvHelp.setText(getString(R.string.menu_help_body));
		Button btnReturn = (Button) findViewById(R.id.btn_return);
		btnReturn.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
