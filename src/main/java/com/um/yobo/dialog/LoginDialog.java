/*
 * Builds a white prompt with the login tip text above a full-width OK button, at least 80% of the
 * screen wide. The dialog is its own button listener, and a tap only dismisses it. A touch outside
 * does not close it, though back still can, as cancelable is left at the Dialog default.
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
 * Tells the user that posting in the bar needs a login, which is done in the page itself; the
 * button closes the prompt.
 */
public class LoginDialog extends Dialog implements View.OnClickListener {

	public LoginDialog(Context context) {
		super(context, R.style.umdialogStyle);
		int pad = MyUtil.dip2px(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));
		root.setPadding(pad, pad, pad, pad / 2);

		TextView messageView = new TextView(context);
		messageView.setTextColor(context.getResources().getColor(R.color.textcolor));
		messageView.setTextSize(16);
		messageView.setText(R.string.yb_login_tips);
		root.addView(messageView);

		Button okButton = new Button(context);
		okButton.setText(R.string.ok);
		okButton.setOnClickListener(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A 16 dp top margin keeps the button apart from the text; the root's 8 dp bottom padding
		// closes the box below it.
		lp.topMargin = pad;
		root.addView(okButton, lp);

		setContentView(root);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
