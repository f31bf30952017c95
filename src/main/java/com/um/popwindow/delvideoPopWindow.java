/*
 * Shows a full-screen confirmation popup before a video file is deleted, tied to a MainUIActivity
 * host. The caller sets the path with setFilePath, which also writes the prompt text, then calls
 * show. Confirming dismisses the popup and asks the host to delete that path; cancelling only
 * dismisses.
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

public class delvideoPopWindow extends PopupWindow implements IConstants{
	int nscreenw;
	int nscreenh;
	MainUIActivity mainuiactivity;
	String strFilePath;
	private Context context;
    private View contentView;

    public delvideoPopWindow(Context context) {
        super(context);
        // The cast means the context must be a MainUIActivity, or construction throws
        // ClassCastException.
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
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_delvideopopwindow, null);
        View vw = contentView.findViewById(R.id.ok_bottom_delvideo);
        vw.setOnClickListener(onClickListener);
        vw = contentView.findViewById(R.id.cancel_bottom_delvideo);
        vw.setOnClickListener(onClickListener);
    }

    /**
     * Must run before OK is pressed, because delFile receives whatever strFilePath holds at that
     * moment; the prompt shows the path after the confirmation text.
     */
    public void setFilePath(String str) {
    	strFilePath = str;
    	TextView filepaht_vedioinfo = (TextView) contentView.findViewById(R.id.filepath_delvideo);
    	filepaht_vedioinfo.setText(context.getString(R.string.nisuredelfile_string) + str);
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
	            case R.id.ok_bottom_delvideo:
	            	// The prompt is dismissed first, then the host's delete runs with the stored
	            	// path.
	            	finish();
	            	mainuiactivity.delFile(strFilePath);
	            	break;
	            case R.id.cancel_bottom_delvideo:
	            	finish();
	            	break;
            }
        }
    };
    
    public void finish() {
    	dismiss();
    }
    
    public void show(View container) {
        showAtLocation(container, Gravity.CENTER, 0, 0);
    }
}
