/*
 * Builds the float-guide dialog in code: a white vertical layout with the message over a
 * full-width OK button. On the click, it dismisses itself before passing the click to the given
 * listener.
 */
package com.um.yobo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.util.MyUtil;

/**
 * The one-time guide to the floating remote: it tells that the remote stays on screen as a
 * floating button. Its one button closes it and tells the listener.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	private View.OnClickListener listener;

	public ConfirmDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.umdialogStyle);
		this.listener = listener;
		int pad = MyUtil.dip2px(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// At least 80% of the screen width; e.g. 864 px on a screen 1080 px wide.
		root.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));

		TextView message = new TextView(context);
		message.setText(R.string.yb_float_guide);
		message.setTextSize(16);
		message.setTextColor(context.getResources().getColor(R.color.textcolor));
		message.setPadding(pad, pad, pad, pad);
		root.addView(message);

		Button button = new Button(context);
		button.setText(R.string.ok);
		button.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Half the padding at the sides and bottom and none on top, since the message's own
		// padding already spaces the button.
		lp.setMargins(pad / 2, 0, pad / 2, pad / 2);
		root.addView(button, lp);

		setContentView(root);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		// The listener gets the button as v, after the dialog is gone.
		listener.onClick(v);
	}
}
