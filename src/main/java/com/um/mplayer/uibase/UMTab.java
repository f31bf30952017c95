package com.um.mplayer.uibase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The tab bar: each child is one tab. A tap selects it and tells the listener its index.
 */
public class UMTab extends LinearLayout {

	public interface IUMTabListener {
		void onTabItemChanged(int index);
	}

	private IUMTabListener mListener;

	public UMTab(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setFocus(index, true);
				}
			});
		}
	}

	public void setTabListener(IUMTabListener listener) {
		mListener = listener;
	}

	/** Marks the tab at index as selected; with notify, the listener hears of it. */
	public void setFocus(int index, boolean notify) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setSelected(i == index);
		if (notify && mListener != null)
			mListener.onTabItemChanged(index);
	}
}
