/*
 * Builds the shared wait layout with the loading text, at least 80% of the screen wide. Back
 * cancels it and fires the cancel listener, while a touch outside does not, so a stray tap never
 * ends the wait.
 */
package com.um.yobo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.um.mplayer.R;

/**
 * Spinner with a "loading" text while work runs. Back cancels it and tells the listener.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.umdialogStyle);
		View content = LayoutInflater.from(context).inflate(R.layout.umwait_dialog, null);
		((TextView) content.findViewById(R.id.textview_content)).setText(R.string.yb_loading);
		content.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
		setContentView(content);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	/** Told when the user cancels the dialog with back. */
	public void setListener(DialogInterface.OnCancelListener listener) {
		// Uses the Dialog's own cancel listener slot, so a later call replaces the earlier
		// listener.
		setOnCancelListener(listener);
	}
}
