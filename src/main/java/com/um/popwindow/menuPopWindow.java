/*
 * Shows a per-file context menu for a MainUIActivity host with play, delete, rename and info
 * entries, each of which dismisses the popup and hands the stored file path to the host.
 * setFilePath must run before a tap so the host receives the right path. show places the menu
 * beside the tapped list item using ntotalh, the menu height summed from three item drawables
 * while the content is built. Taps on the background view or outside the window only dismiss.
 */
package com.um.popwindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.util.IConstants;
import com.um.player.phone.videos.MainUIActivity;

public class menuPopWindow extends PopupWindow implements IConstants{
	int nscreenw;
	int nscreenh;
	/**
	 * Summed once in initContentView during construction, so it is ready by the time show runs.
	 */
	int ntotalh = 0;
	
	MainUIActivity mainuiactivity;
	String strFilePath;
	private Context context;
    private View contentView;
    public menuPopWindow(Context context) {
        super(context);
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
        
        // An ACTION_OUTSIDE touch dismisses the menu and is consumed; every other touch returns
        // false so normal handling goes on.
        setTouchInterceptor(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                
                if(event.getAction() == MotionEvent.ACTION_OUTSIDE){
                    dismiss();
                    return true;
                }

                return false;
            }
            
        });
    }
    private void initContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_menupopwindow, null);
        contentView.findViewById(R.id.bg_view).setOnClickListener(onClickListener);
        
        TextView playBtn = (TextView) contentView.findViewById(R.id.play_menufun);
        playBtn.setOnClickListener(onClickListener);
        
        TextView delBtn = (TextView) contentView.findViewById(R.id.del_menufun);
        delBtn.setOnClickListener(onClickListener);
        
        TextView reNameBtn = (TextView) contentView.findViewById(R.id.rename_menufun);
        reNameBtn.setOnClickListener(onClickListener);
        
        TextView vedioinfoBtn = (TextView) contentView.findViewById(R.id.vedioinfo_menufun);
        vedioinfoBtn.setOnClickListener(onClickListener);
        
        // total menu height: top item, two middle items, bottom item
        Resources rs0 = mainuiactivity.getResources();
    	// Each part uses the drawable's minimum height; for example heights of 80, 70 and 90 give
    	// 80 + 70*2 + 90 = 310.
    	Drawable dr = rs0.getDrawable(R.drawable.menu_item01);
    	ntotalh += dr.getMinimumHeight();
    	dr = rs0.getDrawable(R.drawable.menu_item02);
    	ntotalh += dr.getMinimumHeight()*2;
    	dr = rs0.getDrawable(R.drawable.menu_item03);
    	ntotalh += dr.getMinimumHeight();
    	
    }
    public void setFilePath(String str) {
    	strFilePath = str;
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Background taps only dismiss; the four entries dismiss and then pass strFilePath to
            // the host.
            switch (v.getId()) {
            case R.id.bg_view:
            	dismiss();
            	break;
            case R.id.play_menufun:
            	finish();
            	mainuiactivity.PlayFile(strFilePath);
            	break;
            case R.id.del_menufun:
            	finish();
            	mainuiactivity.enterndelvideoPopwindow(strFilePath);
            	break;
            case R.id.rename_menufun:
            	finish();
            	mainuiactivity.enternrenamePopwindow(strFilePath);
            	break;
            case R.id.vedioinfo_menufun:
            	finish();
            	mainuiactivity.lookatFileInfo(strFilePath);
            	break;
            }
        }
    };
    public void finish() {
    	dismiss();
    }
    
    /**
     * nxpos is not read; the window is shown at 0,0 and the menu is moved only vertically, by top
     * padding on its inner view.
     */
    public void show(View container, int nxpos, int nypos, int nitemh) {
        showAtLocation(container, Gravity.NO_GRAVITY, 0, 0);
        try{
        	View vewd = contentView.findViewById(R.id.vedio_menufun);
        	// place the menu at the item's middle, above it when in the lower half of the screen
        	int nypos_r = nypos+nitemh/2;
        	// Example: on a 1920-pixel-high screen with nypos 1200 and nitemh 100, nypos_r is
        	// 1250, past the midline 960, so with ntotalh 310 the menu starts at 940 and ends at
        	// the item's middle; in the upper half it starts at the middle instead.
        	if (nypos_r > nscreenh/2) {
        		nypos_r = nypos_r - ntotalh;
        	}
        	vewd.setPadding(-1, nypos_r, -1, -1);
        } catch(Exception e){
        	e.printStackTrace();
        }
    }

}
