/*
 * Surface view that hands itself to PlayerController as the video display and sizes itself to keep
 * the aspect ratio given to initVideo. initVideo has to run first, because it registers this view
 * as the holder's callback. When surfaceChanged fires, it marks the surface valid and calls
 * setDisplay. If that throws IllegalStateException, a message with what 1 is posted, and the
 * handler keeps retrying once a second until the call succeeds. surfaceDestroyed cancels pending
 * retries and unregisters the callback.
 */
package com.um.player.phone.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class UMVideoView extends SurfaceView implements SurfaceHolder.Callback {
    
    private int mScreenWidth;
    private int mScreenHeight;
    
    private SurfaceHolder surfaceHolder;
    private boolean hasValidSurface;
    
    /**
     * Each failed setDisplay queues another what=1 message one second later, forming a retry loop
     * that ends on success or when surfaceDestroyed removes the messages.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            try{
                PlayerController.getDefault().setDisplay(UMVideoView.this);
            }catch(IllegalStateException ex){
                Message subMsg = handler.obtainMessage();
                subMsg.what = 1;
                handler.sendMessageDelayed(subMsg, 1000);
            }
            
            super.handleMessage(msg);
        }
    };
    
    public UMVideoView(Context context) {
        super(context);
        
    }
    
    public UMVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
    }
    
    public UMVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
    }
    
    
    /**
     * width and height are the video's size, kept for onMeasure's ratio; with the OS player the
     * surface buffer is also fixed to that size and set to the push-buffers type.
     */
    public void initVideo(int width, int height, boolean isOsPlayer) {
        this.mScreenWidth = width;
        this.mScreenHeight = height;
        
        surfaceHolder = this.getHolder();
        if(isOsPlayer) {
            surfaceHolder.setFixedSize(width, height);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        surfaceHolder.addCallback(this);
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            // Set before setDisplay so the surface counts as valid even while a failed call waits
            // for its retry.
            hasValidSurface = true;
            PlayerController.getDefault().setDisplay(this);
        } catch (IllegalStateException ex) {
            Message subMsg = handler.obtainMessage();
            subMsg.what = 1;
            handler.sendMessageDelayed(subMsg, 1000);
        }
    }
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {}
    
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropping queued what=1 messages stops the retry loop from calling setDisplay after the
        // surface is gone.
        handler.removeMessages(1);
        holder.removeCallback(this);
        hasValidSurface = false;
    }
    
    public boolean hasValidSurface() {
        return hasValidSurface;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the size from the spec for EXACTLY and AT_MOST, and the video size
        // only for UNSPECIFIED.
        int width = getDefaultSize(mScreenWidth, widthMeasureSpec);
        int height = getDefaultSize(mScreenHeight, heightMeasureSpec);
        // Before initVideo both sizes are zero and the spec sizes are used as-is. Example: a
        // 1920x1080 video in a 1000x1000 space gives 1920*1000 > 1080*1000, so height =
        // 1080*1000/1920 = 562 by integer division, measuring 1000x562.
        if (mScreenWidth > 0 && mScreenHeight > 0) {
            
            if (mScreenWidth * height > mScreenHeight * width) {
                // 高度够了，而宽度不够，计算合适的高度
                height = mScreenHeight * width / mScreenWidth;
            } else if (mScreenWidth * height < mScreenHeight * width) {
                // 宽度够了，而高度不够
                width = mScreenWidth * height / mScreenHeight;
            }
        }
        setMeasuredDimension(width, height);
    }
}
