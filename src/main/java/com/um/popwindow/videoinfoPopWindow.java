/*
 * Shows a full-screen popup with a video file's path, size and resolution for a MainUIActivity
 * host. setFilePath fills the three text views from the path, the file on disk and the record that
 * UMVideoManager holds for that path. show then centres the window, and the single OK button
 * dismisses it.
 */
package com.um.popwindow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.data.IVideo;
import com.um.player.phone.data.UMVideoManager;
import com.um.player.phone.util.IConstants;
import com.um.player.phone.videos.MainUIActivity;

import java.io.File;

public class videoinfoPopWindow extends PopupWindow implements IConstants{
	int nscreenw;
	int nscreenh;
	MainUIActivity mainuiactivity;
	String strFilePath;
	private Context context;
    private View contentView;

    public videoinfoPopWindow(Context context) {
        super(context);
        // The context must be a MainUIActivity, since its resources and window metrics are read
        // through this field.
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
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_videoinfopopwindow, null);
        View vw = contentView.findViewById(R.id.ok_bottom_vidioinfo);
        vw.setOnClickListener(onClickListener);
    }

    public void setFilePath(String str) {
    	strFilePath = str;
    	// Each line is built as a string resource prefix followed by the value.
    	String strVideoInfo = new String();
    	Resources rs = mainuiactivity.getResources();
    	TextView filepaht_vedioinfo = (TextView) contentView.findViewById(R.id.filepath_vidioinfo);
    	strVideoInfo = rs.getString(R.string.filepath_string);
    	strVideoInfo += str;
    	filepaht_vedioinfo.setText(strVideoInfo);
    	filepaht_vedioinfo = (TextView) contentView.findViewById(R.id.filesize_vidioinfo);
    	File f = new File(str);
    	strVideoInfo = rs.getString(R.string.filesize_string);
    	// Size stays "0" when the file does not exist; otherwise the byte count is divided by
    	// 1024*1024 and printed with two decimals, so 5,242,880 bytes gives 5.00(MB).
    	String strSize = new String("0");
    	if (f.exists()){
    		float flen = (float) f.length();
    		flen = flen / (float)(1024*1024);
    		strSize = String.format("%.2f(MB)", flen);
    	}
    	strVideoInfo += strSize;
    	filepaht_vedioinfo.setText(strVideoInfo);
    	
    	
    	// retry with the /mnt prefix for paths given as /sdcard/...
    	IVideo ivd = UMVideoManager.getDefault().getUMVideo(str);
    	if (ivd == null) {
			// indexOf returning 0 means the path starts with /sdcard, so /sdcard/a.mp4 is retried
			// as /mnt/sdcard/a.mp4; a path with /sdcard elsewhere is not retried.
			int ntr = str.indexOf("/sdcard", 0);
			if (ntr == 0) {
				String strTmp = "/mnt";
				strTmp += str;
				ivd = UMVideoManager.getDefault().getUMVideo(strTmp);
			}
    	}
    	strVideoInfo = rs.getString(R.string.fileresolution_string);
    	
    	// With no record found, the resolution line shows only its label; otherwise it reads
    	// width*height, as in 1280*720.
    	if(ivd != null) {
			strVideoInfo += ivd.getVideoWidth();
			strVideoInfo += "*";
			strVideoInfo += ivd.getVideoHeight();
    	}
    	filepaht_vedioinfo = (TextView) contentView.findViewById(R.id.fileresolution_menufun);
    	filepaht_vedioinfo.setText(strVideoInfo);
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            // OK only dismisses; nothing in the popup is reset, and the next setFilePath rewrites
            // all three lines.
            case R.id.ok_bottom_vidioinfo:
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
