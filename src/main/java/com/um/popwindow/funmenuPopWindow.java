/*
 * Shows a full-screen menu anchored at the bottom for a MainUIActivity host, with settings,
 * refresh list, play last video and exit entries. Each tap dismisses the popup first and then
 * calls the matching host method, while a tap elsewhere on the content view only dismisses. The
 * host can grey out the play-last and refresh entries through two setters that follow the same
 * pattern.
 */
package com.um.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.util.IConstants;
import com.um.player.phone.videos.MainUIActivity;

public class funmenuPopWindow extends PopupWindow implements IConstants{
	int nscreenw;
	int nscreenh;
	int ntotalh = 0;
	
	MainUIActivity mainuiactivity;
	String strFilePath;
	private Context context;
    private View contentView;
    TextView playlastvedio_textview;
    TextView refreshVideo_txt;
    public funmenuPopWindow(Context context) {
        super(context);
        // The context must be a MainUIActivity, since every menu action calls back into it.
        this.mainuiactivity = (MainUIActivity) context;
        this.context = context;
        initContentView();
        setContentView(contentView);
        
        DisplayMetrics dm = new DisplayMetrics();
        mainuiactivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        nscreenw = dm.widthPixels;
        nscreenh = dm.heightPixels;
        
        setWidth(nscreenw);
        setHeight(nscreenh);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }
    private void initContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_funmenupopwindow, null);
        TextView vw = (TextView) contentView.findViewById(R.id.setting_funmenufun);
        vw.setOnClickListener(onClickListener);
        
        refreshVideo_txt = (TextView) contentView.findViewById(R.id.reflesh_funmenufun);
        refreshVideo_txt.setOnClickListener(onClickListener);
        
        playlastvedio_textview = (TextView) contentView.findViewById(R.id.playlastvedio_funmenufun);
        playlastvedio_textview.setOnClickListener(onClickListener);
        
        vw = (TextView) contentView.findViewById(R.id.exitapp_funmenufun);
        vw.setOnClickListener(onClickListener);
        
        // The root view shares the listener, so taps on blank space reach the default branch and
        // close the menu.
        contentView.setOnClickListener(onClickListener);
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every branch calls finish() before the host method, so the menu is gone before
            // settings, refresh, playback or exit starts.
            switch (v.getId()) {
            case R.id.setting_funmenufun:
            	finish();
            	mainuiactivity.EnterSettingPage();
            	break;
            case R.id.reflesh_funmenufun:
            	finish();
            	mainuiactivity.refreshVideoList();
            	break;
            case R.id.playlastvedio_funmenufun:
            	finish();
            	mainuiactivity.PlayLastVedio();
            	break;
            case R.id.exitapp_funmenufun:
            	finish();
            	mainuiactivity.ExitApp();
            	break;
            default:
            	finish();
            	break;
            }
        }
    };
    public void finish() {
    	dismiss();
    }
    
    /**
     * Turns off both focus and clicks on the entry and colours it black when usable or with the
     * no_player colour when not; the field is set in initContentView during construction.
     */
    public void setPlayLastVedioAble(boolean bAble) {
    	if (playlastvedio_textview != null){
    		playlastvedio_textview.setFocusable(bAble);
    		playlastvedio_textview.setEnabled(bAble);
    		
        	if (bAble){
        		playlastvedio_textview.setTextColor(context.getResources().getColor(R.color.black));
        	} else {
        		playlastvedio_textview.setTextColor(context.getResources().getColor(R.color.no_player));
        	}
    	}
    }

    /**
     * Applies the same rule to the refresh entry, so a disabled refresh can neither be focused nor
     * tapped and is drawn in the no_player colour.
     */
    public void setRefreshVideoList(boolean bAble) {
    	if (refreshVideo_txt != null){
    		refreshVideo_txt.setFocusable(bAble);
    		refreshVideo_txt.setEnabled(bAble);
        	if (bAble){
        		refreshVideo_txt.setTextColor(context.getResources().getColor(R.color.black));
        	} else {
        		refreshVideo_txt.setTextColor(context.getResources().getColor(R.color.no_player));
        	}
    	}
    }
    
    /**
     * Anchored with bottom gravity; because the window matches the screen size, the layout decides
     * where the items appear.
     */
    public void show(View container) {
        showAtLocation(container, Gravity.BOTTOM, 0, 0);
    }
}
