/*
 * Lets the user pick one of three decode models from an inflated full-screen layout, with a
 * selected or unselected mark beside each row. show refreshes the marks from the app config before
 * showing. A row tap marks that row and passes its model number to the listener, while a tap on
 * the surrounding area dismisses. The dialog itself never writes the config.
 */
package com.um.yobo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.um.mplayer.R;
import com.um.yobo.YoboApp;

/**
 * Picks the decode model: 0 intelligent, 1 hard, 2 soft. Uses the main version's decode layout
 * (layout_decode2). The dialog marks the stored model when shown and hands a tap to the listener,
 * which stores the model and dismisses the dialog.
 */
public class DecodeModelDialog extends Dialog implements View.OnClickListener {

	private DecodeModelListener listener;
	private ImageView smartSelected;
	private ImageView hardSelected;
	private ImageView softSelected;

	public DecodeModelDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		setContentView(R.layout.layout_decode2);
		findViewById(R.id.decode_smart).setOnClickListener(this);
		findViewById(R.id.decode_sys).setOnClickListener(this);
		findViewById(R.id.decode_ubo).setOnClickListener(this);
		smartSelected = (ImageView) findViewById(R.id.decode_smart_selected);
		hardSelected = (ImageView) findViewById(R.id.decode_sys_selected);
		softSelected = (ImageView) findViewById(R.id.decode_ubo_selected);
		// the layout's root fills the screen: a tap beside the box closes the dialog
		View box = ((android.view.ViewGroup) findViewById(R.id.decode_smart)
				.getParent());
		// A clickable box takes the taps that land between its rows, so they do not reach the
		// root's listener and close the dialog.
		box.setClickable(true);
		((View) box.getParent()).setOnClickListener(this);
	}

	public void setDecodeModelListener(DecodeModelListener listener) {
		this.listener = listener;
	}

	@Override
	public void show() {
		// Read on every show, so a model stored while the dialog was hidden is marked the next
		// time it opens.
		markSelected(YoboApp.getInstance().getConfig().getDecodeModel());
		super.show();
	}

	/**
	 * Exactly one mark is set; any other value leaves the marks as they were.
	 */
	private void markSelected(int model) {
		if (model < 0 || model > 2) {
			return;
		}
		smartSelected.setBackgroundResource(model == 0 ? R.drawable.icon_sel
				: R.drawable.icon_nosel);
		hardSelected.setBackgroundResource(model == 1 ? R.drawable.icon_sel
				: R.drawable.icon_nosel);
		softSelected.setBackgroundResource(model == 2 ? R.drawable.icon_sel
				: R.drawable.icon_nosel);
	}

	@Override
	public void onClick(View v) {
		int model;
		switch (v.getId()) {
		case R.id.decode_smart:
			model = 0;
			break;
		case R.id.decode_sys:
			model = 1;
			break;
		case R.id.decode_ubo:
			model = 2;
			break;
		// Only the root is registered besides the three rows, so this is a tap outside the box.
		default:
			dismiss();
			return;
		}
		markSelected(model);
		if (listener != null) {
			listener.onDecodeModelSelected(model);
		}
	}
}
