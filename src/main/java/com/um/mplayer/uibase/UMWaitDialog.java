/*
 * Builds a wait dialog from the umwait_dialog layout inside a UMDialog, with a message that can be
 * changed while it is shown; cancelability and the cancel and dismiss listeners are fixed at
 * construction.
 */
package com.um.mplayer.uibase;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.um.mplayer.R;

public class UMWaitDialog {
	private UMDialog umdialog;
	private TextView mTextMessage;
	private int miScreenW,miScreenH;
	
	public UMWaitDialog(Context context,int iScreenW,int iScreenH,boolean Cancelable,DialogInterface.OnCancelListener cancelListener,DialogInterface.OnDismissListener dismisslistener){
		miScreenW = iScreenW;
		miScreenH = iScreenH;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        umdialog = new UMDialog(context, R.style.umdialogStyle);
        umdialog.setCancelable(Cancelable);
        umdialog.setOnCancelListener(cancelListener);
        umdialog.setOnDismissListener(dismisslistener);        
        View layout = inflater.inflate(R.layout.umwait_dialog, null);
        // The minimum size is 30% of screen height by 80% of screen width, so a 1280x720 screen
        // gives at least 1024 wide and 216 high.
        layout.setMinimumHeight((int)(miScreenH*0.3));
        layout.setMinimumWidth((int) (miScreenW*0.8));
        
        mTextMessage = (TextView) layout.findViewById(R.id.textview_content);
        umdialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	public void show(){
		umdialog.show();
	}
	
	public void setMessage(String message){
		// Does nothing if the layout has no textview_content view.
		if(umdialog!=null && mTextMessage!=null){
			mTextMessage.setText(message);
		}
			
		
	}
	
	public void  dismiss(){
		umdialog.dismiss();
	}
}
