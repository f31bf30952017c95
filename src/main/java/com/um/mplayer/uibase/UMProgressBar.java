/*
 * Draws a horizontal progress bar from two bitmaps: a background drawn at its natural size, and a
 * foreground stretched across a share of that width. initView decodes both bitmaps and records
 * their sizes. setProgress stores the value and requests a redraw through postInvalidate, which
 * works from any thread. onDraw then paints the background and the scaled foreground.
 */
package com.um.mplayer.uibase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.um.mplayer.R;
import com.um.mplayer.util.LogUtil;

public class UMProgressBar extends View {
	private Context mContext;
	/**
	 * The width and height come from the background bitmap, not from layout, and set the full
	 * length of the bar.
	 */
	public int miWidth;
	public int miHeight;
	private int miCurProgress;
	private Bitmap mBmpProgress;
	private Bitmap mBmpProgressBg;
	private int miTotalProgress;
	private int miProgressWidth;
	private int miProgressHeight;
	
	public interface OnProgressChangedListener {
		void setProgress(int progress);
	}
	
	public OnProgressChangedListener mOnProgressChangedListener;
	
	public void setOnSeekBarViewChangedListener(OnProgressChangedListener l) {
		mOnProgressChangedListener = l;
	}

	public UMProgressBar(Context context) {
		super(context);
		mContext = context;
		initView();
	}

	public UMProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public UMProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	}
	
	public void initView() {
		miCurProgress = 0;
		// Progress is measured out of 100, so setProgress takes a percentage.
		miTotalProgress = 100;
		mBmpProgress = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.progressbar);
		mBmpProgressBg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.progressbar_bg);
		miWidth = mBmpProgressBg.getWidth();
		LogUtil.LogShow("UMProgressBar", "UMProgressBar miWidth=" + miWidth, 113);
		miHeight = mBmpProgressBg.getHeight();
		LogUtil.LogShow("UMProgressBar", "UMProgressBar miHeight=" + miHeight, 113);
		miProgressWidth = mBmpProgress.getWidth();
		LogUtil.LogShow("UMProgressBar", "UMProgressBar miProgressWidth=" + miProgressWidth, 113);
		miProgressHeight = mBmpProgress.getHeight();
		LogUtil.LogShow("UMProgressBar", "UMProgressBar miProgressHeight=" + miProgressHeight, 113);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch is consumed without changing the progress, so the bar cannot be dragged.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(mBmpProgressBg, new Rect(0, 0, miWidth, miHeight), new Rect(0, 0, miWidth, miHeight), null);
		// The whole foreground bitmap is squeezed into the filled width; for example, a 300 px
		// background at progress 40 fills 40*300/100 = 120 px. No clamping happens here, so a
		// value above 100 draws wider than the background.
		canvas.drawBitmap(mBmpProgress, new Rect(0, 0, miProgressWidth, miProgressHeight), new Rect(0, 0, miCurProgress * miWidth / miTotalProgress, miProgressHeight), null);
		super.onDraw(canvas);
	}
	
	public void setProgress(int progress) {
		miCurProgress = progress;
		postInvalidate();
	}
}
