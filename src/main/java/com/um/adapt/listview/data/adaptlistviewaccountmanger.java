/*
 * Shows a two-row account list in which each row has an icon, a label and a bind-state icon and
 * text. The bindstatus array decides which drawable and string each row shows. The setters only
 * change that array, and rows show the new state when they are next drawn.
 */
package com.um.adapt.listview.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.mplayer.R;

public class adaptlistviewaccountmanger extends BaseAdapter {

	Context context = null;
	/**
	 * Index 0 is the sina row and index 1 the qqzone row, matching the setters and getters below.
	 */
	private int[] itemImgRes = { R.drawable.sina_accountmanger, R.drawable.qqzone_accountmanger };

	private int[] itemTxtRes = { R.string.sinaaccountmanger_string, R.string.qqzoneaccountmanger_string };

	/**
	 * true shows the unbind drawable and text; false shows the bind ones.
	 */
	boolean[] bindstatus = { true, true };

	public boolean setbindstatus(boolean[] bindstatus) {
		// Rejects null or any length other than 2 and returns false with the state unchanged;
		// otherwise the values are copied, so the caller's array is not kept.
		if ((bindstatus == null) || (2 != bindstatus.length)) {
			return false;
		}
		this.bindstatus[0] = bindstatus[0];
		this.bindstatus[1] = bindstatus[1];
		return true;
	}

	public boolean setsinabindstatus(boolean bindstatus) {
		this.bindstatus[0] = bindstatus;
		return true;
	}

	public boolean setqqzonebindstatus(boolean bindstatus) {
		this.bindstatus[1] = bindstatus;
		return true;
	}

	public boolean getsinabindstatus() {
		return bindstatus[0];
	}

	public boolean getqqzonebindstatus() {
		return bindstatus[1];
	}

	public adaptlistviewaccountmanger(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// itemTxtRes and bindstatus must have at least this many entries, or getView indexes past
		// their end.
		return itemImgRes.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_accountmanger, null);

		}

		ImageView imageview = (ImageView) convertView.findViewById(R.id.iamge_accountmanger);
		// Each null check skips a view the row layout does not contain.
		if (null != imageview) {
			imageview.setBackgroundResource(itemImgRes[position]);
		}

		TextView textview = (TextView) convertView.findViewById(R.id.note_accountmanger);
		if (null != textview) {
			textview.setText(itemTxtRes[position]);
		}

		ImageView imageview2 = (ImageView) convertView.findViewById(R.id.image_bindstatus_accountmanger);
		if (null != imageview2) {
			if (true == bindstatus[position]) {
				imageview2.setBackgroundResource(R.drawable.unbind_accountmanger);
			} else {
				imageview2.setBackgroundResource(R.drawable.bind_accountmanger);
			}
		}

		TextView textview2 = (TextView) convertView.findViewById(R.id.text_bindstatus_accountmanger);
		if (null != textview2) {
			if (true == bindstatus[position])
			{
				textview2.setText(context.getResources().getString(R.string.unbind_string));
			} else {
				textview2.setText(context.getResources().getString(R.string.bind_string));
			}
		}

		return convertView;
	}

}
