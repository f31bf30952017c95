/*
 * Turns a horizontal drag over the video into a seek. onMove builds a target position in curTime
 * and shows it in the centre tip views, and onUp seeks the player to that target and resets the
 * gesture. curTime set to -1 means no target has been computed yet. lastX set to 0 means no anchor
 * point has been recorded yet. onUp restores both of these values, so a sequence of onMove calls
 * must end with an onUp before the next gesture starts.
 */
package com.um.player.phone.player;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.um.mplayer.R;
import com.um.player.phone.util.TimeUtil;

public class MovingProgressAssist {
	
	private ViewGroup tipCenter;

	private TextView tipText;
	
	private  ImageView tipImg;
	
	/**
	 * Width of the video view in pixels. It bounds the touch area that isValidMotionEvent accepts.
	 */
	private int width;//总长

	/**
	 * Target position for the gesture. A value of -1 means no move has passed the threshold since
	 * the last onUp.
	 */
	private long curTime = -1;
	
	private long maxTime;//总时长
	
	private float lastX,lastY;
	
	BVAdjustAssistCallBack callback;
	
	
	Context context;
	boolean bStartStatistics = false;
	public MovingProgressAssist(ViewGroup tipCenter, int umVideoViewWidth, long maxTime, BVAdjustAssistCallBack callback) {
		this.tipCenter = tipCenter;
		this.tipText = (TextView) tipCenter.findViewById(R.id.tip_center_text);
		this.tipImg = (ImageView) tipCenter.findViewById(R.id.tip_center_img);
		this.width = umVideoViewWidth;
		this.maxTime = maxTime;
		this.callback = callback;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}
	
	int nTotalW = 400;
	/**
	 * Sets the drag width that maps to the full 300-unit step; any value of zero or below falls
	 * back to 400.
	 */
	public void setprogressw( int nw ){
		nTotalW = nw;
		if( nTotalW <= 0 ){
			nTotalW = 400;
		}
	}
	
	/**
	 * When enabled, onMove reports one analytics event on the first step that counts, and then
	 * clears the flag.
	 */
	public void setStartStatistics( boolean bStatistics ) {
		bStartStatistics = bStatistics;
	}
	
	/**
	 * Accepts only touches whose x lies strictly between 0 and width, so touches on either edge
	 * are rejected.
	 */
	public boolean isValidMotionEvent(MotionEvent me) {
		int l = 0;
		int r = this.width - l;
		int x = (int) me.getX();
		return l < x && x < r;
	}
	
	public void onMove( MotionEvent me ) {
		if (!callback.isPlaying()) {
			tipCenter.setVisibility(View.GONE);
			return;
		}
		// The first move of a gesture only records the anchor point and changes nothing else.
		if (lastX < 0.01F) {
			lastX = me.getX();
			lastY = me.getY();
			return;
		}
		float nowX = me.getX();
		float m = nowX - lastX;
		int am = (int) Math.abs(m);
		int subY = (int) Math.abs(me.getY()-lastY);
		// A step counts only once the horizontal distance from the anchor reaches 50 px and is at
		// least the vertical distance. Otherwise only lastY moves, so the horizontal distance
		// keeps building from the same lastX until it reaches the threshold.
		if (am >= 50 && am >= subY) {
			int ntotalduration = 300;
			// Scales the drag width to a step size. With nTotalW at 400, a 100 px drag gives
			// 300*100/400 = 75.
			int nProgress = ntotalduration * am / nTotalW;
			boolean plus = m > 0;//true为快进,false为快退
			// The first step that counts only fetches the current playing position. Stepping
			// forward or back begins with the next step.
			if (curTime < 0) {
				curTime = callback.getPlayingDuration();
			} else {
				if (plus) {//快进
					curTime += nProgress;
				} else {//快退
					curTime -= nProgress;
				}
				// Keeps the target within 0 to maxTime, so dragging past either end stops at the
				// limit.
				if (curTime < 0) {
					curTime = 0;
				}
				if (curTime > maxTime) {
					curTime = maxTime;
				}
			}
			tipImg.setImageResource(R.drawable.play_tips_playtime);
			tipImg.setVisibility(View.VISIBLE);
			tipText.setVisibility(View.VISIBLE);
			tipCenter.setVisibility(View.VISIBLE);
			tipText.setText(TimeUtil.s2hms(curTime));
			// Moves the anchor to this point, so each step is measured from the last step that
			// counted.
			lastX = me.getX();
			lastY = me.getY();
			if( bStartStatistics ){
				bStartStatistics = false;
				TCAgent.onEvent( context, "进度手势");
			}
		} else {
			lastY = me.getY();
		}
	}
	
	public void onUp( MotionEvent me ) {
		bStartStatistics = false;
		tipCenter.setVisibility(View.GONE);
		tipImg.setVisibility(View.GONE);
		tipText.setVisibility(View.GONE);
		// Seeks only when a target was computed and the player is still playing. The long target
		// is cast to int for seekTo.
		if (callback.isPlaying() && curTime >= 0) {
			callback.seekTo((int) curTime);
		}
		curTime = -1;
		lastX = lastY = 0;
	}
	
}
