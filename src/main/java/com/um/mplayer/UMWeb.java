package com.um.mplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A recommended link's page, under its title. Started with the extras "URL" and "Title".
 */
public class UMWeb extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		String url = extras == null ? null : extras.getString("URL");
		String title = extras == null ? null : extras.getString("Title");

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView titleView = new TextView(this);
		titleView.setText(title);
		titleView.setTextSize(20);
		titleView.setPadding(16, 16, 16, 16);
		WebView web = new WebView(this);
		web.setWebViewClient(new WebViewClient());
		layout.addView(titleView);
		layout.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		setContentView(layout);
		setTitle(title);
		if (url != null)
			web.loadUrl(url);
	}
}
