/*
 * Builds a two-button message dialog in code: a white column holding an icon-and-message row above
 * a row of two equal-width buttons, at least 80% of the screen wide. Both buttons route to the
 * dialog's own onClick. It dismisses first, then tells whichever listeners are set for that side,
 * the View listener before the DialogInterface one. Setters may be called before or after show, as
 * they only swap texts, the icon or stored listeners.
 */
package com.um.yobo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.util.MyUtil;

/**
 * Message dialog with an optional icon and two buttons: cancel on the left (R.id.btn_left),
 * confirm on the right (R.id.btn_right). A tap on either button dismisses the dialog, then tells
 * the listeners; the DialogInterface listeners get the button id as "which".
 */
public class ConfirmDialog2 extends Dialog implements View.OnClickListener {

	/**
	 * Hidden until setIcon gives it an image, so a dialog without an icon shows only the message.
	 */
	private ImageView iconView;
	private TextView messageView;
	private Button leftButton;
	private Button rightButton;
	/**
	 * Any of the four listeners may stay null; onClick skips a null one.
	 */
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;
	private DialogInterface.OnClickListener buttonClickListener;
	private DialogInterface.OnClickListener closeClickListener;

	public ConfirmDialog2(Context context, String message, boolean cancelable) {
		super(context, R.style.umdialogStyle);
		setCancelable(cancelable);
		// 16 dp in pixels, used whole for the body padding and halved for the icon margin and the
		// button row padding.
		int pad = MyUtil.dip2px(context, 16);

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		// For example, a 1080-pixel-wide screen gives a minimum of 864 pixels; the cast drops any
		// fraction.
		root.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f));

		LinearLayout body = new LinearLayout(context);
		body.setOrientation(LinearLayout.HORIZONTAL);
		body.setGravity(Gravity.CENTER_VERTICAL);
		body.setPadding(pad, pad, pad, pad);
		body.setMinimumHeight(MyUtil.dip2px(context, 64));
		iconView = new ImageView(context);
		iconView.setVisibility(View.GONE);
		LinearLayout.LayoutParams iconLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		iconLp.rightMargin = pad / 2;
		body.addView(iconView, iconLp);
		messageView = new TextView(context);
		messageView.setTextColor(context.getResources().getColor(R.color.textcolor));
		messageView.setTextSize(16);
		messageView.setText(message);
		// Width 0 with weight 1 lets the message take all the room the icon leaves, so long text
		// wraps instead of widening the row.
		body.addView(messageView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		root.addView(body);

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setPadding(pad / 2, 0, pad / 2, pad / 2);
		// The order of these two calls sets the order on screen: cancel left, confirm right. Both
		// texts can be replaced later with setButtonTexts.
		leftButton = addButton(buttons, R.id.btn_left, context.getString(R.string.cancel));
		rightButton = addButton(buttons, R.id.btn_right, context.getString(R.string.ok));
		root.addView(buttons);

		setContentView(root);
	}

	private Button addButton(LinearLayout parent, int id, String text) {
		Button button = new Button(getContext());
		button.setId(id);
		button.setText(text);
		// Every button shares the dialog's onClick, which tells them apart by reference.
		button.setOnClickListener(this);
		parent.addView(button, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return button;
	}

	public void setButtonTexts(String cancel, String confirm) {
		leftButton.setText(cancel);
		rightButton.setText(confirm);
	}

	public void setConfirmListener(View.OnClickListener listener) {
		confirmListener = listener;
	}

	public void setCancelListener(View.OnClickListener listener) {
		cancelListener = listener;
	}

	/** Told with which = R.id.btn_right when the confirm button is tapped. */
	public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
		buttonClickListener = listener;
	}

	/** Told with which = R.id.btn_left when the cancel button is tapped. */
	public void setOnCloseClickListener(DialogInterface.OnClickListener listener) {
		closeClickListener = listener;
	}

	public void setIcon(int resId) {
		iconView.setImageResource(resId);
		iconView.setVisibility(View.VISIBLE);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	@Override
	public void onClick(View v) {
		// Dismissed before any listener runs, so a listener that opens another dialog or finishes
		// the activity does so with this one already gone.
		dismiss();
		if (v == rightButton) {
			if (confirmListener != null) {
				confirmListener.onClick(v);
			}
			if (buttonClickListener != null) {
				buttonClickListener.onClick(this, R.id.btn_right);
			}
		} else {
			if (cancelListener != null) {
				cancelListener.onClick(v);
			}
			if (closeClickListener != null) {
				closeClickListener.onClick(this, R.id.btn_left);
			}
		}
	}
}
