/*
 * Shows a full-screen popup for choosing one of three decode modes, stored as 0, 1 or 2 under
 * "decode_mode" in the "umplayer" preferences. The constructor inflates the layout, reads the
 * stored mode and marks its icon. A tap on a row sets decodeMode, rewrites the caller's label,
 * marks the icon, saves and applies the mode, dismisses the window and then shows a tip toast.
 * decodeMode is the state all these steps share.
 */
package com.um.popwindow;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.um.mplayer.R;
import com.um.page.settingActivity;
import com.um.player.phone.player.DecoderMode;
import com.um.player.phone.util.IConstants;

public class DecodeModeSettingWindow extends PopupWindow implements IConstants{
	private Context context;
	private View contentView;
	private View smartModeView;
	private View systemModeView;
	private View uBoModeView;
	private ImageView selectedSmartView;
	private ImageView selectedSysView;
	private ImageView selectedUboView;
	TextView setting_Mode_txt;
	settingActivity seting;
	/**
	 * Starts at 0 but is overwritten from preferences in initContentView before anything reads it,
	 * so the window opens on the saved choice.
	 */
	private int decodeMode = 0;//0 smart; 1 sys; 2 uBo
	
	public DecodeModeSettingWindow(Context context, TextView txt) {
        super(context);
        this.context = context;
        setting_Mode_txt = txt;
        initContentView();
        setContentView(contentView);
        
        // The window matches the full display size with a transparent background, so the inflated
        // layout decides what is visible; outside touch and focus let taps beyond the content and
        // the back key reach the popup.
        int witdh = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        
        setWidth(witdh);
        setHeight(height);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }
	private void initContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_decode2, null);
        smartModeView = contentView.findViewById(R.id.decode_smart);
        smartModeView.setOnClickListener(onClickListener);
        systemModeView = contentView.findViewById(R.id.decode_sys);
        systemModeView.setOnClickListener(onClickListener);
        uBoModeView = contentView.findViewById(R.id.decode_ubo);
        uBoModeView.setOnClickListener(onClickListener);
        
        selectedSmartView = (ImageView) contentView.findViewById(R.id.decode_smart_selected);
        selectedSysView = (ImageView) contentView.findViewById(R.id.decode_sys_selected);
        selectedUboView = (ImageView) contentView.findViewById(R.id.decode_ubo_selected);
    	// Mode 0 here is the same value as Context.MODE_PRIVATE used when saving, so both calls
    	// open the same private file; a missing key falls back to mode 0.
    	SharedPreferences config = context.getSharedPreferences("umplayer", 0);
        decodeMode = config.getInt("decode_mode", 0);
        changeModeSelectedState(decodeMode);
    }
	/**
	 * Marks exactly one of the three icons as selected for mode 0, 1 or 2; any other value leaves
	 * all three icons as they were.
	 */
	public void changeModeSelectedState(int curMode) {
		switch (curMode) {
        case 0:
        	 selectedSmartView.setBackgroundResource(R.drawable.icon_sel);
        	 selectedSysView.setBackgroundResource(R.drawable.icon_nosel);
        	 selectedUboView.setBackgroundResource(R.drawable.icon_nosel);
        	break;
        case 1:
        	 selectedSmartView.setBackgroundResource(R.drawable.icon_nosel);
        	 selectedSysView.setBackgroundResource(R.drawable.icon_sel);
        	 selectedUboView.setBackgroundResource(R.drawable.icon_nosel);
        	break;
        case 2:
        	 selectedSmartView.setBackgroundResource(R.drawable.icon_nosel);
        	 selectedSysView.setBackgroundResource(R.drawable.icon_nosel);
        	 selectedUboView.setBackgroundResource(R.drawable.icon_sel);
        	break;
        }
	}
	private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// Each row sets the mode and rewrites the caller's TextView as the current-mode prefix
        	// followed by that mode's name.
        	switch(v.getId()) {
        	case R.id.decode_smart:
        		decodeMode = 0;
        		setting_Mode_txt.setText(context.getString(R.string.cur_decode_mode) + context.getString(R.string.decode_smart));
        		break;
        	case R.id.decode_sys:
        		decodeMode = 1;
        		setting_Mode_txt.setText(context.getString(R.string.cur_decode_mode) + context.getString(R.string.decode_sys));
        		break;
        	case R.id.decode_ubo:
        		decodeMode = 2;
        		setting_Mode_txt.setText(context.getString(R.string.cur_decode_mode) + context.getString(R.string.decode_ubo));
        		break;
        	}
        	// Order matters: icons and label update first, then the mode is saved and the window
        	// closed, and the tip toast reads decodeMode last.
        	changeModeSelectedState(decodeMode);
        	saveDecodeModeAndExit();
        	showChangedTips();
        }
	};
	
	/**
	 * commit() writes synchronously, so the preferences passed to DecoderMode.setCurMode already
	 * hold the new value.
	 */
	public void saveDecodeModeAndExit() {
		SharedPreferences config = context.getSharedPreferences("umplayer", Context.MODE_PRIVATE);
		Editor editor = config.edit();
        editor.putInt("decode_mode", decodeMode);
        editor.commit();
        DecoderMode.setCurMode(config);
        dismiss();
	}
	public void showChangedTips() {
		
		String showText = "";
		// A mode outside 0 to 2 leaves showText empty, which gives a blank toast.
		switch (decodeMode) {
        case 0:
        	showText = context.getString(R.string.decode_smart_tips);
        	break;
        case 1:
        	showText = context.getString(R.string.decode_sys_tips);
        	break;
        case 2:
        	showText = context.getString(R.string.decode_ubo_tips);
        	break;
        }
		
		Toast.makeText(context, showText, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Anchored at the centre with no offset; since the window is screen-sized it covers the whole
	 * display.
	 */
	public void show(View container) {
        showAtLocation(container, Gravity.CENTER, 0, 0);
    }
}
