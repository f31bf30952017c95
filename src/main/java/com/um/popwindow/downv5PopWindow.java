/*
 * Asks a yes/no question in a full-screen popup and reports the answer to the hosting context
 * through Downv5dealInterface.dealDownv5. OK reports true and Cancel reports false; any other
 * dismissal, such as the back key or an outside tap, reports false through the dismiss listener.
 * The bBackKey flag links the buttons and the listener so a button press is not also reported as a
 * refusal.
 */
package com.um.popwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.um.mplayer.R;
import com.um.player.phone.util.IConstants;

public class downv5PopWindow extends PopupWindow implements IConstants{
	/**
	 * Stays true until a button is pressed; the dismiss listener reports a refusal only while it
	 * is true.
	 */
	boolean bBackKey = true;
	int nscreenw;
	int nscreenh;
	Downv5dealInterface pParent;
	private Context context;
    private View contentView;
    public downv5PopWindow(Context context,DisplayMetrics dm) {
        super(context);
        // The context must implement Downv5dealInterface, or the cast throws.
        this.pParent = (Downv5dealInterface)context;
        this.context = context;
        initContentView();
        setContentView(contentView);
        nscreenw = dm.widthPixels;
        nscreenh = dm.heightPixels;
        setWidth(nscreenw);
        setHeight(nscreenh);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
        
        // dismissed without pressing a button counts as a refusal
        this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (bBackKey)
					pParent.dealDownv5(false);
			}
				
		});
    }
    private void initContentView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_downv5popwindow, null);
        View vw = contentView.findViewById(R.id.ok_bottom_downv5);
        vw.setOnClickListener(onClickListener);
        vw = contentView.findViewById(R.id.cancel_bottom_downv5);
        vw.setOnClickListener(onClickListener);
        
    }
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.ok_bottom_downv5:
            	// Cleared before finish() because dismiss() runs the dismiss listener, which would
            	// otherwise send an extra false ahead of the true.
            	bBackKey = false;
            	finish();
            	pParent.dealDownv5(true);
            	break;
            case R.id.cancel_bottom_downv5:
            	// Cleared here too, so Cancel reports false once through the call below rather
            	// than twice.
            	bBackKey = false;
            	finish();
            	pParent.dealDownv5(false);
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
    
    public static interface Downv5dealInterface{
    	abstract  void dealDownv5(boolean yes);
    }
}
