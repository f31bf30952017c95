/*
 * Wraps a UMDialog holding a message, a UMProgressBar and a cancel button, sized from the screen
 * dimensions passed in. The constructor inflates the layout, wires the cancel, dismiss and button
 * listeners, and adds the layout to the dialog. Callers then use show, setProgress or setMessage,
 * and dismiss. setProgress moves the bar and rewrites the message as a percentage.
 */
package com.um.mplayer.uibase;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.mplayer.util.LogUtil;

public class UMProgressDialog {
	private Context context;
	private int miScreenW;
	private int miScreenH;
	private UMDialog umdialog;
	private TextView mTextMessage;
	private UMProgressBar progressbar;
	private Button mBtnCancel;
	
	public UMProgressDialog(Context context, int screenW, int screenH, boolean cancelable, DialogInterface.OnCancelListener cancelListener, View.OnClickListener btnCancelListener, DialogInterface.OnDismissListener dismissListener) {
		this.context = context;
		miScreenW = screenW;
		miScreenH = screenH;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		umdialog = new UMDialog(context, R.style.umdialogStyle);
		// Back and outside taps do not close the dialog; closing goes through the cancel button's
		// listener or dismiss().
		umdialog.setCancelable(false);
		umdialog.setOnCancelListener(cancelListener);
		umdialog.setOnDismissListener(dismissListener);
		
		View layout = inflater.inflate(R.layout.umprogressdialog, null);
		// The minimum size is 30% of the screen height by 80% of the width; for example, 480x800
		// gives at least 384 px wide and 240 px high.
		layout.setMinimumHeight((int)(miScreenH*0.3));
		layout.setMinimumWidth((int)(miScreenW*0.8));
		
		mTextMessage = (TextView) layout.findViewById(R.id.textview_content);
		progressbar = (UMProgressBar) layout.findViewById(R.id.progressbar);
		mBtnCancel = (Button) layout.findViewById(R.id.button_negative);
		mBtnCancel.setOnClickListener(btnCancelListener);
		
		// This is read before any layout pass, so the logged width is 0.
		int width = progressbar.getWidth();
		LogUtil.LogShow("UMProgressDialog", "progressbar width=" + width, 113);
		
		umdialog.addContentView(layout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public void show() {
		umdialog.show();
	}
	
	public void setMessage(String message) {
		if (umdialog != null && mTextMessage != null) {
			mTextMessage.setText(message);
		}
	}
	
	public void setProgress(int progress) {
		progressbar.setProgress(progress);
		if (umdialog != null && mTextMessage != null) {
			// The message is the finish string, then the number and "%", then the wait string;
			// progress 45 puts "45%" between the two strings.
			mTextMessage.setText(context.getString(R.string.umprogressdialog_downloading_finish) + progress + "%" + context.getString(R.string.umprogressdialog_downloading_wait));
		}
	}
	
	public void dismiss() {
		umdialog.dismiss();
	}
}
