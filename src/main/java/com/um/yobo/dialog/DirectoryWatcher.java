/*
 * Builds a loading dialog from the umwait_dialog layout, with its text set to the loading string
 * and a minimum width of 80% of the screen. It is not cancelable, so back does nothing and only
 * code can dismiss it.
 */
package com.um.yobo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.um.mplayer.R;

/**
 * Progress dialog shown while a file operation runs; the user cannot dismiss it.
 */
public class DirectoryWatcher extends Dialog {

	public DirectoryWatcher(Context context) {
		super(context, R.style.umdialogStyle);
		View content = LayoutInflater.from(context).inflate(R.layout.umwait_dialog, null);
		((TextView) content.findViewById(R.id.textview_content)).setText(R.string.yb_loading);
		content.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
		setContentView(content);
		setCancelable(false);
	}
}
