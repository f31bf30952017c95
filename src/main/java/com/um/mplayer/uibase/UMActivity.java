/*
 * Base activity for the player screens. onCreate attaches to the shared UMEngine, inflates each
 * layout id the subclass lists and hands every view to OnViewCreated; the subclass then picks one
 * with setActiveView. onDestroy detaches from the engine and releases it. The bWndEnable flag
 * allows one tip dialog at a time: showOKTips and showOKCancelTips clear it, and the shared
 * clickListener and dismissListener set it again. The engine's cookie supplies the screen size
 * used to size those dialogs.
 */
package com.um.mplayer.uibase;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.um.mplayer.R;
import com.um.mplayer.util.LogUtil;
import com.um.rmvb_engine.UMEngine;

import java.util.AbstractMap;
import java.util.HashMap;

public abstract  class UMActivity extends Activity implements UMEngine.IObserver {

	public abstract void OnViewCreated(int viewId, View curView);
	public abstract void doExit();
	public abstract int[] getViewIds();
	public abstract void finishActivity();
	// inflated views keyed by layout id
	private AbstractMap<Integer, View> views = new HashMap<Integer, View>();
	protected UMEngine mEngine;
	/**
	 * Holds the id last passed to setActiveView and is returned by getActiveLayout; it is stored
	 * even when no view was loaded for that id.
	 */
	private int icurlayout;
	/**
	 * True while a tip dialog may be opened; a false value makes both tip methods return without
	 * doing anything.
	 */
	protected boolean bWndEnable;
	
	protected UMDialog mDialog;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initClientSet runs before loadViews, so mEngine and bWndEnable are already set when any
        // subclass OnViewCreated callback runs.
        initClientSet();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        loadViews(getViewIds());
        setVolumeControlStream (AudioManager.STREAM_MUSIC);
  }

    @Override
	public void onDestroy() {
        super.onDestroy();
        unInitUserInterface();
        uninitClientSet();
    }

    void loadViews(int[] viewIds) {
        LayoutInflater flater = getLayoutInflater();
        for (int i=0; i<viewIds.length; i++) {
        	View view = flater.inflate(viewIds[i], null);
        	// OnViewCreated sees each view before it is stored, in the order getViewIds returns; a
        	// repeated id replaces the earlier view in the map.
        	OnViewCreated(viewIds[i], view);
        	views.put(new Integer(viewIds[i]), view);
        }
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean bHandled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) 
        {
        	// Only the first back event, not auto-repeats, ends the screen through the subclass's
        	// finishActivity; every other key returns false and is left unhandled.
        	finishActivity();
        	bHandled = true;
        } 
        return bHandled;
    }
    
	protected void initClientSet() {
		mEngine = UMEngine.getInstance();
        mEngine.registerObserver(this);
        bWndEnable = true;
	}
	
	protected void uninitClientSet() {
        // The observer is removed before the engine is released.
        mEngine.unRegisterObserver(this);
        mEngine.release();
    }
	
	protected void unInitUserInterface() {
		
	}
	
	protected void initUserInterface(View view)	{
		
	}
	
	/**
	 * Maps a file name's extension, compared in lower case, to a video type code: rmvb 0, rm 1,
	 * avi 2, 3gp 3, wmv 4, flv 5, mp4 6, anything else -1. For example "Clip.AVI" yields "avi" and
	 * so 2. These codes follow the order of UMFileAdapter's icon array.
	 */
	protected int acceptMimeType(String strFileName)
	{
		int iType = -1;	
        LogUtil.LogShow("UMFileBrowser","strFileName="+strFileName, 113);
        String strTemp = UMFileHelper.getExt(strFileName).toLowerCase();
        LogUtil.LogShow("UMFileBrowser","strTemp="+strTemp, 113);
        if(strTemp.equals("rmvb")) {
        	iType = 0;
        } else if(strTemp.equals("rm")){
        	iType = 1;
        } else if(strTemp.equals("flv")){
        	iType = 5;
        }else if(strTemp.equals("3gp")){
        	iType = 3;
        } else if(strTemp.equals("avi")){
        	iType = 2;
        }else if(strTemp.equals("wmv")){
        	iType = 4;
        }else if(strTemp.equals("mp4")){
        	iType = 6;
       }
		
		return iType;
	}
	
	protected void loadView(int viewId) {
    	View view = getLayoutInflater().inflate(viewId, null);
    	OnViewCreated(viewId, view);
    	views.put(new Integer(viewId), view);
    }
    
    protected void setActiveView(int viewId) {
    	icurlayout = viewId;
    	// An id that was never loaded gives null, and the current content view stays as it is.
    	View view = (View)views.get(new Integer(viewId));
    	if(null != view) {
    		setContentView(view);
    	}
    }
    
    protected void setBackground() {
   	}
    
	protected void showOKTips(String strTitle,
                                     String strMsg,
                                     DialogInterface.OnClickListener listener,
                                     DialogInterface.OnDismissListener dismisslistener) {
        // While a dialog is up the call is ignored, and the caller's listeners are not attached.
        // The caller must pass a listener that sets the flag again, such as dismissListener, or no
        // later tip will appear.
        if(bWndEnable) {
            bWndEnable=false;

            UMDialog.Builder dialogBuilder = new UMDialog.Builder(this,mEngine.getCookie().getScreenWidth(), mEngine.getCookie().getScreenHeight());
            mDialog = dialogBuilder.setTitle(strTitle)
                            .setDismissListener(dismisslistener)
                            .setMessage(strMsg)
                            .setPositiveButton(getString(R.string.dialog_button_confirm), listener)
                            .create();
            mDialog.show();
        }
    }
    
	protected void showOKCancelTips(String strTitle, String strMsg, 
			DialogInterface.OnClickListener oklistener, DialogInterface.OnClickListener cancellistener,DialogInterface.OnDismissListener dismisslistener) {
        if(bWndEnable) {
            bWndEnable=false;

            UMDialog.Builder dialogBuilder = new UMDialog.Builder(this,mEngine.getCookie().getScreenWidth(), mEngine.getCookie().getScreenHeight());
            mDialog = dialogBuilder.setTitle(strTitle)
                    .setDismissListener(dismisslistener)
                    .setMessage(strMsg)
                    .setPositiveButton(getString(R.string.dialog_button_confirm), oklistener)
                    .setNegativeButton(getString(R.string.dialog_button_cancle), cancellistener)
                    .create();
            mDialog.show();
        }
    }
	
	/**
	 * Passed as a button listener, this re-enables tips on click; dismissListener does the same on
	 * any dismissal, including a back-key cancel.
	 */
	protected DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
  	        bWndEnable=true;
        }
    };

    protected DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {

        public void onDismiss(DialogInterface dialog) {
            bWndEnable=true;
        }
    };
    
    protected int getActiveLayout() {
    	return icurlayout;
    }
}
