/*
 * Builds its children in code: a vertical title-and-tips column that takes the spare width, and a
 * CheckBox hidden until setSwitchState is called. Taps anywhere on the row reach onClick, which
 * forwards the row and its id to the SettingItemClickListener.
 */
package com.um.yobo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.um.mplayer.R;

/**
 * One row of the settings screen: a title, a tips line under it and a switch at the right. The
 * layout gives the title as android:text (colour android:textColor) and the first tips as
 * android:hint. The switch shows only on rows whose state is set with setSwitchState.
 */
public class SettingItemView extends LinearLayout implements View.OnClickListener {

	private TextView titleView;
	private TextView tipsView;
	private CheckBox switchView;
	private SettingItemClickListener listener;

	public SettingItemView(Context context) {
		this(context, null);
	}

	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// textColor, text and hint, in ascending id order as obtainStyledAttributes needs
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] {
				android.R.attr.textColor, android.R.attr.text,
				android.R.attr.hint });
		// The indexes follow the attribute array above: 0 is the colour, 1 the title and 2 the
		// tips. An absent attribute gives the default colour or null text.
		int titleColor = a.getColor(0,
				getResources().getColor(R.color.textcolor));
		CharSequence title = a.getText(1);
		CharSequence tips = a.getText(2);
		// recycle comes after the last read, because the array goes back to the system for reuse.
		a.recycle();

		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		int pad = dp(12);
		// Padding set in the layout is kept. Only a row with none on all four sides gets 16dp on
		// the left and 12dp elsewhere.
		if (getPaddingLeft() == 0 && getPaddingTop() == 0
				&& getPaddingRight() == 0 && getPaddingBottom() == 0) {
			setPadding(dp(16), pad, pad, pad);
		}
		// Rows stay at least 56dp tall even when the tips line is hidden.
		setMinimumHeight(dp(56));

		LinearLayout textLay = new LinearLayout(context);
		textLay.setOrientation(VERTICAL);
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setTextColor(titleColor);
		titleView.setText(title);
		titleView.setCompoundDrawablePadding(dp(6));
		textLay.addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		tipsView = new TextView(context);
		tipsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		tipsView.setTextColor(getResources().getColor(R.color.gray));
		tipsView.setSingleLine(true);
		// The tips keep one line and cut in the middle, so long paths show both their start and
		// their end.
		tipsView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		textLay.addView(tipsView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		// Width 0 with weight 1 makes the text column take whatever the switch leaves, so long
		// text cannot push the box off the row.
		addView(textLay, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		// the row takes the taps, the box only shows the state
		switchView = new CheckBox(context);
		// Not clickable or focusable, so a tap on the box reaches the row, and the box changes
		// only through setSwitchState.
		switchView.setClickable(false);
		switchView.setFocusable(false);
		switchView.setVisibility(View.GONE);
		addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));

		// A missing hint gives null, which setTips treats as empty and hides the line.
		setTips(tips == null ? null : tips.toString());
		setClickable(true);
		// The row is its own click listener, so a later setOnClickListener call replaces it and
		// setOnItemClickListener then gets no taps.
		super.setOnClickListener(this);
	}

	private int dp(float value) {
		// Adds 0.5 to round to the nearest pixel. For example, 6dp at density 2.75 is 16.5, plus
		// 0.5 gives 17.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setOnItemClickListener(SettingItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 0 is on, 1 is off.
	 */
	public void setSwitchState(int state) {
		switchView.setVisibility(View.VISIBLE);
		// Any state but 0 shows the box unchecked, so 2 also counts as off.
		switchView.setChecked(state == 0);
	}

	/**
	 * An empty text hides the tips line.
	 */
	public void setTips(String tips) {
		tipsView.setText(tips);
		tipsView.setVisibility(TextUtils.isEmpty(tips) ? View.GONE : View.VISIBLE);
	}

	public TextView getTitleView() {
		return titleView;
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// getId is View.NO_ID when the row has no id in the layout.
			listener.onItemClick(this, getId());
		}
	}
}
