package com.um.mplayer.uibase;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The system player's view: a VideoView that can be scaled to a given size and tells the video's
 * own size once it is prepared.
 */
public class UMSDKVideoView extends VideoView {
	private int mScaleWidth, mScaleHeight;
	private int mVideoWidth, mVideoHeight;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;

	public UMSDKVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				mVideoWidth = mp.getVideoWidth();
				mVideoHeight = mp.getVideoHeight();
				if (mOnPreparedListener != null)
					mOnPreparedListener.onPrepared(mp);
			}
		});
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setFixedSize(int width, int height) {
		getHolder().setFixedSize(width, height);
	}

	/** Shows the video w x h. */
	public void setVideoScale(int width, int height) {
		mScaleWidth = width;
		mScaleHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mScaleWidth > 0 && mScaleHeight > 0)
			setMeasuredDimension(mScaleWidth, mScaleHeight);
		else
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	public void release() {
		stopPlayback();
	}
}
