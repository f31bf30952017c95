/*
 * Shows decoded video through a SurfaceView: once initVideo attaches an engine, each
 * surfaceChanged callback passes the current Surface and its new size to the engine's rmvbInit and
 * setViewSize. mVideoWidth and mVideoHeight are shared by the setup methods and onMeasure, which
 * uses them to fit the view to the video's aspect ratio. Callbacks that arrive before initVideo do
 * nothing, so the engine must be attached before the surface is first sized.
 */
package com.um.mplayer.uibase;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.um.mplayer.util.LogUtil;
import com.um.rmvb_engine.UMEngine;

public class UMVideoView extends SurfaceView implements SurfaceHolder.Callback{
	
	/**
	 * Set only by initVideo; while it is null the surface callbacks skip the engine.
	 */
	private UMEngine engine;
	private SurfaceHolder mholder;
	private int mVideoWidth;
	private int mVideoHeight;

	/**
	 * Configures an RGB_565 surface with a fixed buffer of iSWidth by iSHeight but leaves engine
	 * null; strFile is not read.
	 */
	public UMVideoView(Context context,String strFile,int iSWidth,int iSHeight) {
		super(context);
		mVideoWidth = iSWidth;
		mVideoHeight = iSHeight;
		mholder = getHolder();
		mholder.addCallback(this);
		mholder.setFormat(PixelFormat.RGB_565);
		mholder.setFixedSize(iSWidth, iSHeight);
		mholder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
	}
	public void initVideo(UMEngine engine,String strFile,int iSWidth,int iSHeight){
			LogUtil.LogShow("UMLogin", "UMPlayer surfaceChanged", LogUtil.INFO);
			this.engine=engine;
			mVideoWidth = iSWidth;
			mVideoHeight = iSHeight;
			mholder = getHolder();
			mholder.addCallback(this);
			mholder.setFormat(PixelFormat.RGB_565);
			mholder.setFixedSize(iSWidth, iSHeight);
			mholder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			
	}

	public UMVideoView(Context context) {
		super(context);
	}

	public UMVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

	public UMVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		LogUtil.LogShow("UMLogin", "UMPlayer surfaceChanged", LogUtil.INFO);
		if(engine!=null){
			engine.rmvbInit(holder.getSurface());
			engine.setViewSize(width, height);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if(engine!=null){
			LogUtil.LogShow("UMLogin", "UMPlayer surfaceCreated +"+holder.getSurface(), LogUtil.INFO);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
	
	public void setVideoSize(int iwidths,int iheight){
		mVideoWidth = iwidths;
		mVideoHeight = iheight;
	}
	
	/**
	 * Unlike setVideoSize, this also resizes the surface buffer, but only once mholder has been
	 * set by the four-argument constructor or initVideo.
	 */
	public void setFixedSize(int iwidth, int iheight) {
		mVideoWidth = iwidth;
		mVideoHeight = iheight;
		if (mholder != null) {
			mholder.setFixedSize(iwidth, iheight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec) {
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			 // Cross-multiplies to compare aspect ratios without division, then shrinks the longer
			 // side: for a 320x240 video in a 1000x1000 space, 320*1000 > 1000*240, so height
			 // becomes 1000*240/320 = 750.
			 if ( mVideoWidth * height  > width * mVideoHeight ) {
	             height = width * mVideoHeight / mVideoWidth;
	         } else if ( mVideoWidth * height  < width * mVideoHeight ) {
	             width = height * mVideoWidth / mVideoHeight;
	         } 
		}
		// The measured size is the aspect-fit size computed above.
		this.setMeasuredDimension(width, height);
	}
}
