/*
 * Shows a two-row list menu inflated from listmenu, at least 60% of the screen wide, that closes
 * when touched outside. The rows are plain strings in a fixed order. A row's position therefore
 * equals ITEM_PLAY or ITEM_DELETE, and that position is what the listener receives as which.
 */
package com.um.yobo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.um.mplayer.R;

/**
 * File menu: "play" (which 0) and "delete" (which 1). A tap dismisses the menu and tells the
 * listener the row index.
 */
public class MenuDialog extends Dialog implements AdapterView.OnItemClickListener {

	/**
	 * Must stay in step with the order of the items array below.
	 */
	public static final int ITEM_PLAY = 0;
	public static final int ITEM_DELETE = 1;

	private DialogInterface.OnClickListener listener;

	public MenuDialog(Context context) {
		super(context, R.style.umdialogStyle);
		setCanceledOnTouchOutside(true);
		View content = LayoutInflater.from(context).inflate(R.layout.listmenu, null);
		content.setMinimumWidth((int) (context.getResources().getDisplayMetrics().widthPixels * 0.6f));
		setContentView(content);
		String[] items = new String[] { context.getString(R.string.menufun1_string),
				context.getString(R.string.menufun2_string) };
		ListView listView = (ListView) content.findViewById(R.id.listmenu);
		listView.setAdapter(new ArrayAdapter<String>(context, R.layout.listmenu_item,
				R.id.listmenuitem_text, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// The row layout has an icon slot that this menu never fills, so it is hidden on
				// every row the adapter returns.
				row.findViewById(R.id.listmenuitem_icon).setVisibility(View.GONE);
				return row;
			}
		});
		listView.setOnItemClickListener(this);
	}

	public void setListener(DialogInterface.OnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissed before the listener runs; with no listener set, a tap only closes the menu.
		dismiss();
		if (listener != null) {
			listener.onClick(this, position);
		}
	}
}
