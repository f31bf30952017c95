/*
 * Shows video in a floating overlay window with play, seek, zoom and return buttons, placed
 * through the WindowManager using layout params shared from the application object. A touch near
 * the bottom-right corner resizes the window, a touch elsewhere drags it, and a two-finger pinch
 * scales it around the pinch midpoint. Every size change removes and re-adds the video surface and
 * then writes nw/nh into wmParams. Tapping toggles the control bars, and a 5-second timer hides
 * them unless playback is paused. setParent must come before attachView, which adds the surface
 * and bars and registers screen-off and call-state listeners that pause playback; detachView
 * undoes attachView.
 */
package com.um.customview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tendcloud.tenddata.TCAgent;
import com.um.fun.PrintLog;
import com.um.mplayer.R;
import com.um.player.phone.player.UMVideoActivity;
import com.um.player.phone.videos.MyApplication;

public class floatingView extends RelativeLayout implements GestureDetector.OnGestureListener
{

	/**
	 * Bit flags combined in nOperatorType: MOVEOP lets a drag reposition the window, ZOOMOP
	 * enables pinch, and DRAGOP enables the corner resize; ACTION_UP only applies a move or resize
	 * when both MOVEOP and DRAGOP are set.
	 */
	public static final int	DRAGOP		= 0x0004;
	public static final int	ZOOMOP		= 0x0002;
	public static final int	MOVEOP		= 0x0001;
	public static final int	MINSCREENW	= 200;		// 浮动窗口的最小宽度

	/**
	 * Touch modes: ACTION_DOWN sets DRAG, a second finger more than 10px away sets ZOOM, and
	 * either finger lifting resets to NONE.
	 */
	static final int		NONE		= 0;
	static final int		DRAG		= 1;
	static final int		ZOOM		= 2;

	ControlViewCountDownTimer controlViewCountDownTimer;

	/**
	 * True while the current drag repositions the window and false while it resizes from the
	 * corner; ACTION_UP sets it back to true.
	 */
	boolean					bMoved		= true;
	/**
	 * Pixel threshold: a drag step below this on both axes is ignored, so small finger jitter does
	 * not move the window.
	 */
	int						nmindistance	= 10;
	/**
	 * Fixed status bar height, subtracted from raw Y so touch coordinates match window y, and also
	 * subtracted when computing nMaxHLimited.
	 */
	int						nstatusbarHeight	= 25;

	int						mode		= NONE;
	/**
	 * Finger spacing at the last applied pinch step; the ratio newDist/oldDist scales the window
	 * on each move.
	 */
	float					oldDist		= 1f;
	/**
	 * Pinch midpoint in screen coordinates, used to keep the window centred under the fingers
	 * while zooming.
	 */
	PointF					mid			= new PointF();

	Context					context		= null;
	private WindowManager	wm			= (WindowManager) getContext().getApplicationContext()
																	.getSystemService(
																			Context.WINDOW_SERVICE);

	/**
	 * Current window size in pixels; each applied change copies these into wmParams.
	 */
	int						nw			= 0, nh = 0;																									// 控件尺寸
	/**
	 * Lower size bounds, -1 until setMinSize or onGlobalLayout fills them.
	 */
	int						nminw		= -1, nminh = -1;
	/**
	 * Upper bounds, effectively unlimited until setMaxSize is called.
	 */
	int						nmaxw		= 65535, nmaxh = 65535;
	/**
	 * When true, heights are derived from widths using the nminh/nminw ratio instead of the
	 * dragged height.
	 */
	boolean					bScale		= true;	// 锁定比率

	int						nOperatorType	= MOVEOP | ZOOMOP | DRAGOP;										// 可用的操作类型

	/**
	 * Minimum window height that still fits both control bars; an estimate from bitmaps at Init,
	 * replaced by measured bar heights on layout.
	 */
	int						nMinHLimited	= -1;
	int						nMaxHLimited	= -1;
	UMVideoActivity			pParent		= null;
	GestureDetector			gestureDetector	= null;
	boolean					isShowingControlViews	= true;
	/**
	 * Three-step size mode stepped by zoomout and zoomin; each clamp to a bound jumps straight to
	 * 0 or 2.
	 */
	int						nsizemode	= 2;																										// 0，最小化模式（最小宽度）
																																						// 1，中间模式（屏幕宽度的3/4）
																																						// 2，最大模式
	RelativeLayout			controlbar	= null;
	RelativeLayout			topcontrolbar	= null;
	RelativeLayout			childview	= null;
	ImageView				playImageview	= null;
	/**
	 * Shorter side of the display; 3/4 of it is the middle zoom width.
	 */
	int						nScreenWidth	= 0;

	int						nheightErrors	= 5;																									// 允许的计算精度误差


	/**
	 * Set before switching video file so that the next surface removal skips setAssistSysPaused
	 * once.
	 */
	boolean					bSwithVedioFile	= false;

	public floatingView(Context context)
	{
		super(context);
		this.context = context;
		Init();
	}

	public floatingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		Init();
	}

	public floatingView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		Init();
	}

	void Init()
	{
		try
		{
			// Later updateViewLayout calls mutate this application-owned params object, so
			// position and size persist there between calls.
			wmParams = ((MyApplication) getContext().getApplicationContext())
					.getMywmParams();
			childview = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.layout_floatingchildrenview, null);
			controlbar = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.floating_bottom_controlbar, null);
			playImageview = (ImageView) controlbar.findViewById(R.id.btn_play_floating);
			playImageview.setOnClickListener(onClickListner);
			controlbar.findViewById(R.id.btn_backfivesecond)
					.setOnClickListener(onClickListner);
			controlbar.findViewById(R.id.btn_zoomout).setOnClickListener(onClickListner);
			controlbar.findViewById(R.id.btn_zoomin).setOnClickListener(onClickListner);
			topcontrolbar = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.floating_top_controlbar, null);
			topcontrolbar.findViewById(R.id.btn_returnmain_floating)
					.setOnClickListener(onClickListner);
			childview.getViewTreeObserver()
					.addOnGlobalLayoutListener(orientationChangeListener);
			gestureDetector = new GestureDetector(this);
			gestureDetector.setOnDoubleTapListener(onDoubleTapListener);
			controlViewCountDownTimer = new ControlViewCountDownTimer();

			controlbar.getHeight();
			topcontrolbar.getHeight();
			// Initial estimate before the bars have been laid out: e.g. bottom image 40px + top
			// image 30px + 5 tolerance = 75.
			nMinHLimited = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.bg_bottom_floatingview).getHeight()
					+ BitmapFactory.decodeResource(context.getResources(),
							R.drawable.bg_top_exit_floatingview).getHeight()
					+ nheightErrors;
			WindowManager mywm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	
			int nmax=0;
			// For a 1280x720 display the longer side 1280 gives nMaxHLimited 1255, and the shorter
			// side 720 becomes nScreenWidth.
			if (mywm.getDefaultDisplay().getHeight()>mywm.getDefaultDisplay().getWidth())
			{
					nmax=mywm.getDefaultDisplay().getHeight();

			}
			else
			{
				nmax=	mywm.getDefaultDisplay().getWidth();
			}
			
			nMaxHLimited = nmax - nstatusbarHeight;	
			nScreenWidth = mywm.getDefaultDisplay().getHeight()<mywm.getDefaultDisplay().getWidth()?mywm.getDefaultDisplay().getHeight():mywm.getDefaultDisplay().getWidth();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void setSwithVedioFile(boolean bSwith)
	{
		bSwithVedioFile = bSwith;
	}

	public int getMinHLimited()
	{
		return nMinHLimited;

	}

	public int getMaxHLimited()
	{
		return nMaxHLimited;
	}

	public void setSize(int nw, int nh)
	{
		this.nw = nw;
		this.nh = nh;
	}

	public int getMaxW()
	{
		return nmaxw;
	}

	public int getMaxH()
	{
		return nmaxh;
	}

	public void setMinSize(int nminw, int nminh)
	{
		this.nminw = nminw;
		this.nminh = nminh;
	}

	public void setMaxSize(int nmaxw, int nmaxh)
	{
		this.nmaxw = nmaxw;
		this.nmaxh = nmaxh;
	}

	public void setScale(boolean bScale)
	{
		this.bScale = bScale;
	}

	public void setParent(UMVideoActivity pParent)
	{
		this.pParent = pParent;
	}

	public void setOperatorType(int nOperatorType)
	{
		this.nOperatorType = nOperatorType;
	}

	public void Pause()
	{
		pParent.Pause_FloatingView();
	}

	public int getSizeMode()
	{
		return nsizemode;
	}

	public void ChangeSize(boolean bForce)
	{

		// Runs when forced, when the size is unset, or when the window params disagree with nw/nh;
		// passing 8 (View.GONE) and then 0 (View.VISIBLE) removes and re-adds the surface before
		// it is resized.
		if (bForce || nw <= 0 || nh <= 0 || wmParams.width != nw
				|| wmParams.height != nh)
		{
			changeSurfaceViewParentSize(8, nw, nh);
			changeSurfaceViewParentSize(0, nw, nh);
			changeSurfaceViewSize(nw, nh);			
			wmParams.width = nw;
			wmParams.height = nh;
			wm.updateViewLayout(this, wmParams);
		}
	}

	/**
	 * true shows the pause icon; the opposite mapping from getPlayStatus_floatingview used
	 * elsewhere.
	 */
	public void SetIsPlaying(boolean bPlaying)
	{
		if (playImageview != null)
		{
			if (bPlaying)
			{
				playImageview.setImageResource(R.drawable.btn_pause_floatingview);
			}
			else
			{
				playImageview.setImageResource(R.drawable.btn_play_floatingview);
			}
		}
	}

	/**
	 * Grows one step: mode 0 goes to 3/4 of the shorter side and mode 1 to nmaxw. Example:
	 * nScreenWidth 720 gives 540; with a 1280x720 video the height is 720*540/1280 = 303, and the
	 * mode becomes 1 unless 540 equals nmaxw.
	 */
	void zoomout()
	{
		if (nsizemode < 2 && nw < nmaxw)
		{
			int ncurw;
			if (nsizemode == 0)
			{
				ncurw = nScreenWidth*3 /4;
				// A 3/4 width under 200px jumps directly to the maximum width.
				if (ncurw < 200)
				{
					ncurw = nmaxw;
				}
				if (ncurw > nmaxw)
				{
					ncurw = nmaxw;
				}
			}
			else
			{
				ncurw = nmaxw;
			}
			// Height keeps the video aspect ratio; the parent must report a nonzero video width.
			int ncurh = pParent.getVideoH() * ncurw / pParent.getVideoW();
			setSize(ncurw, ncurh);
			changeSurfaceViewParentSize(8, nw, nh);
			changeSurfaceViewParentSize(0, nw, nh);
			changeSurfaceViewSize(nw, nh);
			wmParams.height = nh;
			wmParams.width = nw;
			wm.updateViewLayout(this, wmParams);
			nsizemode++;
			// Reaching the maximum width from any mode pins the mode at 2, so the next zoomout
			// does nothing.
			if (ncurw == nmaxw)
			{
				nsizemode = 2;
			}
		}
	}

	/**
	 * Shrinks one step: mode 2 goes to 3/4 of the shorter side (at least MINSCREENW and nminw) and
	 * mode 1 goes to nminw.
	 */
	void zoomin()
	{
		if (nsizemode > 0 && nw > nminw)
		{
			int ncurw;
			if (2 == nsizemode)
			{
				ncurw =nScreenWidth*3 /4;
				if (ncurw < MINSCREENW)
				{
					ncurw = MINSCREENW;
				}
				if (ncurw < nminw)
				{
					ncurw = nminw;

				}
			}
			else
			{
				ncurw = nminw;
			}
			int ncurh = pParent.getVideoH() * ncurw / pParent.getVideoW();
			setSize(ncurw, ncurh);
			changeSurfaceViewParentSize(8, nw, nh);
			changeSurfaceViewParentSize(0, nw, nh);
			changeSurfaceViewSize(nw, nh);
			wmParams.height = nh;
			wmParams.width = nw;
			wm.updateViewLayout(this, wmParams);
			nsizemode--;
			// Reaching nminw pins the mode at 0, so the next zoomin does nothing.
			if (ncurw == nminw)
			{
				nsizemode = 0;
			}
		}
	}

	/**
	 * Hides the controls (stopping the hide timer), then brings UMVideoActivity forward;
	 * FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-activity context. It then
	 * records the current play status on the parent.
	 */
	void Exit()
	{
		try
		{
			
			hideControlViews();
			 Intent intent =new Intent();   
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);   
		        intent.setClassName("com.um.mplayer", "com.um.player.phone.player.UMVideoActivity");
		        context.startActivity(intent);
			pParent.setSwitchFloatingviewPaused(pParent.getPlayStatus_floatingview());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Restarts the 5-second hide timer, makes all bar views visible, and syncs the play icon,
	 * reading getPlayStatus_floatingview as "paused": true shows the play icon.
	 */
	private void showControlViews()
	{
		if (controlViewCountDownTimer == null)
		{
			controlViewCountDownTimer = new ControlViewCountDownTimer();
		}
		controlViewCountDownTimer.reset();
		if (childview != null)
		{
			childview.setVisibility(View.VISIBLE);
		}
		if (controlbar != null)
		{
			controlbar.setVisibility(View.VISIBLE);
		}
		if (topcontrolbar != null)
		{
			topcontrolbar.setVisibility(View.VISIBLE);
		}


		if (playImageview != null && pParent != null)
		{
			boolean bPaying=pParent.getPlayStatus_floatingview();
			if (bPaying)
			{
				playImageview.setImageResource(R.drawable.btn_play_floatingview);
			}
			else
			{
				playImageview.setImageResource(R.drawable.btn_pause_floatingview);
			}
		}
		
		// Needs the view already added to the window manager, otherwise WindowManager throws.
		wm.updateViewLayout(this, wmParams);
		isShowingControlViews = true;	
	}

	/**
	 * Stops the pending hide so it cannot fire again after a manual hide.
	 */
	private void hideControlViews()
	{
		if (controlViewCountDownTimer != null)
		{
			controlViewCountDownTimer.stop();
		}
		if (childview != null)
		{
			childview.setVisibility(View.INVISIBLE);
		}
		if (controlbar != null)
		{
			controlbar.setVisibility(View.INVISIBLE);
		}
		if (topcontrolbar != null)
		{
			topcontrolbar.setVisibility(View.INVISIBLE);
		}
		isShowingControlViews = false;
	}

	/**
	 * Any touch on the window, including on the buttons, restarts the hide countdown, so the
	 * controls stay up while in use.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if (controlViewCountDownTimer != null)
		{
			controlViewCountDownTimer.reset();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		PrintLog.d("GestureDetector", "onDown");
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		PrintLog.d("GestureDetector", "onFling");
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		PrintLog.d("GestureDetector", "onLongPress");
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		PrintLog.d("GestureDetector", "onScroll");
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		PrintLog.d("GestureDetector", "onShowPress");
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		PrintLog.d("GestureDetector", "onSingleTapUp");
		return true;
	}

	GestureDetector.OnDoubleTapListener	onDoubleTapListener	= new GestureDetector.OnDoubleTapListener()
															{

																// Fires only after the double-tap timeout, so a
																// double tap does not toggle the controls; while
																// paused the controls are forced visible.
																@Override
																public boolean onSingleTapConfirmed(MotionEvent e)
																{
																	PrintLog.d("GestureDetector",
																			"onSingleTapConfirmed");
																	boolean bPaused=false;
																	if (pParent != null)
																	{
																		bPaused = pParent
																				.getPlayStatus_floatingview();
																	}
																	isShowingControlViews = !isShowingControlViews;
																	if (bPaused)
																	{
																		isShowingControlViews = true;
																	}	
																	if (isShowingControlViews)
																	{
																		showControlViews();
																	}
																	else
																	{
																		hideControlViews();
																	}
																	return true;
																}

																@Override
																public boolean onDoubleTapEvent(MotionEvent e)
																{
																	PrintLog.d("GestureDetector",
																			"onDoubleTapEvent");
																	return true;
																}

																@Override
																public boolean onDoubleTap(MotionEvent e)
																{
																	PrintLog.d("GestureDetector",
																			"onDoubleTap");
																	return true;
																}
															};
	/**
	 * Records the last phase: 0 down, 5 pinch start, 2 move, 1 up.
	 */
	int						state;

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = false;
		event.getPointerCount();
		PrintLog.d("GestureDetector", "onTouchEvent()" + "action:"
				+ event.getAction());
		// Raw screen coordinates, with Y shifted by the status bar so they compare with
		// wmParams.y.
		x = event.getRawX();
		y = event.getRawY() - nstatusbarHeight; // 减去系统状态栏的高度
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_DOWN:
		{
			mode = DRAG;
			PrintLog.d("multimove", "ACTION_DOWN");
			state = 0;
			// Distance from the finger to the window's bottom-right corner. Example: window at
			// (100,225) sized 400x225 has its corner at (500,450); a touch at raw (450,440) gives
			// y 415, nb 35 and nr 50, both under 100, so this is a resize.
			int[] location = new int[2];
			this.getLocationOnScreen(location);
			int nbottom = location[1] + nh;
			int nright = location[0] + nw;
			int nb = nbottom - (int) y;
			int nr = nright - (int) x;
			// 按在右下角区域时为缩放窗口操作，否则为移动操作
			if (nb < 100 && nr < 100)
			{
				bMoved = false;
				if ((nOperatorType & DRAGOP) == 0)
				{
					break;
				}
				xold = x;
				yold = y;
				// During a corner resize the surface is removed and the overlay child alone tracks
				// the size, which is cheaper than resizing the surface on every move.
				changeSurfaceViewParentSize(8, nw, nh);
				RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) childview
						.getLayoutParams();
				pp.height = nh;
				pp.width = nw;
				childview.setLayoutParams(pp);
			}
			else
			{
				bMoved = true;
				xposold = x;
				yposold = y;
			}
			// The touch offset inside the view; updateViewPosition subtracts it so the grabbed
			// point stays under the finger.
			mTouchStartX = event.getX();
			mTouchStartY = event.getY();
		}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if ((nOperatorType & ZOOMOP) != 0)
			{
				oldDist = spacing(event);
				PrintLog.d("multimove", "ACTION_POINTER_DOWN:" + "oldDist:" + oldDist);
				// Requiring more than 10px keeps the first pinch ratio from dividing by a tiny
				// distance.
				if (oldDist > 10f)
				{
					state = 5;
					mode = ZOOM;
					midPoint(mid, event);
					changeSurfaceViewParentSize(8, nw, nh);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
		{
			// Lifting either finger ends the pinch; mode NONE makes the later ACTION_UP skip
			// reapplying the size.
			if (NONE != mode)
			{
				mode = NONE;
				if ((nOperatorType & ZOOMOP) != 0)
				{
					PrintLog.d("multimove", "ACTION_POINTER_UP");
					try
					{
						changeSurfaceViewParentSize(0, nw, nh);
						changeSurfaceViewSize(nw, nh);
						wmParams.height = nh;
						wmParams.width = nw;
						wm.updateViewLayout(this, wmParams);
						}
					catch (Exception e)
					{
						e.printStackTrace();
						}
				}
			}
		
		}
			break;
		case MotionEvent.ACTION_UP:
		{
			if (NONE != mode)
			{
				mode = NONE;
				boolean bbeMoveed = false;
				state = 1;
				// Move and resize finalisation both need MOVEOP and DRAGOP together; with only one
				// of them the release changes nothing.
				if ((nOperatorType & MOVEOP) != 0 && (nOperatorType & DRAGOP) != 0)
				{
					bbeMoveed = true;
				}
				if (bbeMoveed)
				{
					PrintLog.d("multimove", "ACTION_UP");
					try
					{
						if (bMoved)
						{
							float xdistance = Math.abs(x - xposold);
							float ydistance = Math.abs(y - yposold);
							// A release within the threshold of the last applied position leaves
							// the window where it is, as for a tap.
							if (xdistance < nmindistance && ydistance < nmindistance)
							{
								break;
							}
							updateViewPosition();

						}
						else
						{
							// Ends a corner resize by restoring the surface and applying the final
							// size to it and to the window.
							changeSurfaceViewParentSize(0, nw, nh);
							changeSurfaceViewSize(nw, nh);
							wmParams.height = nh;
							wmParams.width = nw;
							wm.updateViewLayout(this, wmParams);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					mTouchStartY = 0;
					mTouchStartX = 0;
					bMoved = true;
				}
			}
		}
			break;
		case MotionEvent.ACTION_MOVE:
		{
			state = 2;
			PrintLog.d("multimove", "ACTION_MOVE" + ":mode:" + mode);
			if (DRAG == mode)
			{
				if (bMoved)
				{ // 如果是移动操作
					// Measured against the last applied position, so the threshold applies to each
					// step and not to the whole drag.
					float xdistance = Math.abs(x - xposold);
					float ydistance = Math.abs(y - yposold);
					PrintLog.d("GestureDetector", "ACTION_MOVE" + ":xdistance:" + xdistance
							+ "==" + "ydistance:" + ydistance);
					if (xdistance < nmindistance && ydistance < nmindistance)
					{
						break;
					}
					xposold = x;
					yposold = y;
					if ((nOperatorType & MOVEOP) != 0)
					{
						updateViewPosition();
					}
				}
				else if ((nOperatorType & DRAGOP) != 0)
				{ // 如果是缩放窗口操作
					try
					{
						// Adds the finger delta since the last step to the size; with bScale the
						// height follows the clamped width, e.g. nw 400 plus 30 gives 430 unless
						// above nmaxw.
						int nxw = (int) (x - xold);
						int nyh = (int) (y - yold);
						int neww = computewidth(nxw);
						int newh = computeheight(neww, nyh);
						setSize(neww, newh);
						RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) childview
								.getLayoutParams();
						pp.height = nh;
						pp.width = nw;
						childview.setLayoutParams(pp);
						wmParams.width = nw;
						wmParams.height = nh;
						xold = x;
						yold = y;
						wm.updateViewLayout(this, wmParams);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else if (ZOOM == mode && (nOperatorType & ZOOMOP) != 0)
			{
				float newDist = spacing(event);
				if (newDist > 10f)
				{
					// Scales by the finger-spacing ratio, e.g. nw 400 with spacing going from 200
					// to 250 gives 500 before clamping.
					int neww = (int) (nw * newDist / oldDist);
					int newh = (int) (nh * newDist / oldDist);

					neww = adjustmentwidth(neww);
					newh = adjustmentheight(neww, newh);
					setSize(neww, newh);

					ViewGroup.LayoutParams pp = childview.getLayoutParams();
					pp.height = nh;
					pp.width = nw;
					childview.setLayoutParams(pp);
					int[] location = new int[2];
					this.getLocationOnScreen(location);
					// Centres the window on the pinch midpoint, e.g. mid.x 600 with width 500 puts
					// the left edge at 350.
					wmParams.x = (int) (mid.x - nw / 2);
					wmParams.y = (int) (mid.y - nh / 2);

					wmParams.width = nw;
					wmParams.height = nh;
					xold = x;
					yold = y;
					setSize(neww, newh);
					wm.updateViewLayout(this, wmParams);
					// Storing the new spacing makes each step scale relative to the previous one
					// instead of compounding from the start.
					oldDist = newDist;
				}
			}
		}
			break;
		}
		// Every event also goes to the gesture detector, whose result becomes this method's return
		// value.
		ret = gestureDetector.onTouchEvent(event);
		return ret;
	}

	/**
	 * Needs at least two pointers; only called from pinch branches.
	 */
	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Averages the two pointer positions and converts them from view-local to screen coordinates
	 * using the view's on-screen location.
	 */
	private void midPoint(PointF point, MotionEvent event)
	{
		int[] location = new int[2];
		this.getLocationOnScreen(location);
		float x = (event.getX(0) + event.getX(1)) / 2 + location[0];
		float y = (event.getY(0) + event.getY(1)) / 2 + location[1];
		point.set(x, y);
		PrintLog.d("multimove", "==midPoint;x:" + x + ";y:" + y);
	}

	private int computewidth(int ndistancew)
	{
		int neww = ndistancew + nw;
		return adjustmentwidth(neww);
	}

	private int computeheight(int nwidth, int ndistanceh)
	{
		int newh = ndistanceh + nh;
		return adjustmentheight(nwidth, newh);
	}

	private int adjustmentwidth(int nwidth)
	{
		int neww = nwidth;
		if (neww < nminw)
		{
			neww = nminw;
		}
		else if (neww > nmaxw)
		{
			neww = nmaxw;
		}
		return neww;
	}

	/**
	 * With bScale the requested height is ignored: e.g. nminw 360, nminh 203 and width 540 give
	 * 203*540/360 = 304, with no nmaxh clamp.
	 */
	private int adjustmentheight(int nwidth, int nhight)
	{
		int newh = nhight;
		if (bScale)
		{
			newh = nminh * nwidth / nminw;
		}
		else
		{
			if (newh < nminh)
			{
				newh = nminh;
			}
			else if (newh > nmaxh)
			{
				newh = nmaxh;
			}
		}
		return newh;
	}

	private WindowManager.LayoutParams	wmParams;
	private float						mTouchStartX;
	private float						mTouchStartY;
	private float						x;
	private float						y;

	private float						xposold;
	private float						yposold;

	private float						xold;
	private float						yold;

	/**
	 * Window top-left is the finger's screen position minus the offset grabbed inside the view,
	 * e.g. raw x 500 grabbed at 50 gives x 450.
	 */
	private void updateViewPosition()
	{
		wmParams.x = (int) (x - mTouchStartX);
		wmParams.y = (int) (y - mTouchStartY);
		wm.updateViewLayout(this, wmParams);
	}

	private ViewTreeObserver.OnGlobalLayoutListener	orientationChangeListener	= new ViewTreeObserver.OnGlobalLayoutListener()
																{

																	@Override
																	public void onGlobalLayout()
																	{
																		// These locals shadow the size fields and hold the
																		// bottom and top bar heights.
																		int nw = controlbar
																				.getHeight();
																		int nh = topcontrolbar
																				.getHeight();
																		// Runs on every layout pass once the bars have
																		// nonzero height, recomputing the minimum size from
																		// measured heights.
																		if (nw + nh > 0
																				&& nMaxHLimited != nw
																						+ nh)
																		{
																			nMinHLimited = nw
																					+ nh
																					+ nheightErrors;
																			int nmin = 0;
																			WindowManager mywm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
																			if (mywm.getDefaultDisplay()
																					.getHeight()<mywm.getDefaultDisplay()
																					.getWidth())
																			{
																					nmin=mywm.getDefaultDisplay()
																							.getHeight();
																	
																			}
																			else
																			{
																				nmin=	mywm.getDefaultDisplay()
																						.getWidth();
																			}
																			
																			
																			// Minimum width is half the shorter display side, at
																			// least MINSCREENW: a 720px side gives 360.
																			nminw = nmin*1/2;																			
																			if (nminw < MINSCREENW)
																			{
																				nminw = MINSCREENW;
																			}
																			try
																			{
																				if (pParent.getVideoH() > 0 && pParent.getVideoW() > 0)
																				{
																					// Minimum height follows the video ratio, e.g. 360
																					// wide for 1280x720 gives 202; if that cannot hold
																					// both bars, the height is raised to the bar limit
																					// and the width widened to keep the ratio.
																					nminh = nminw * pParent.getVideoH() / pParent.getVideoW();
																					if (nminh < nMinHLimited)
																					{
																						nminh = nMinHLimited;
																						nminw = nminh * pParent.getVideoW() / pParent.getVideoH();
																					}
																				}
																			}
																			catch (Exception e)
																			{
																				e.printStackTrace();
																			}
																			
																		}
																	}
																};

	/**
	 * Works only on the first call while PlayView is null; the surface goes at index 0 beneath the
	 * overlay child at index 1. Needs setParent first because changeSurfaceViewSize reads the
	 * video size from the parent.
	 */
	public void attachView(View view)
	{
		
		if (PlayView == null)
		{
		PlayView = view;
		addSurfaceView();
		if (childview == null)
		{
			childview = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.layout_floatingchildrenview, null);
		}
		addView(childview,1);
		changeSurfaceViewSize(nw, nh);

		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The bottom bar spans the width at the bottom edge, and the top bar sits in the top-right
		// corner.
		childview.addView(controlbar, lp);

		LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		childview.addView(topcontrolbar, lp1);
		

		showControlViews();
		RegisterTeleListener();
		initLockScreenReceiver();
		}
	}

	/**
	 * Detaches the bars from the old child so they can be added to a freshly inflated child on the
	 * next attachView, since a view can have only one parent.
	 */
	public void detachView()
	{
		if (PlayView != null)
		{
		
		hideControlViews();
		UnRegisterTeleListener();
		UninitLockScreenReceiver();
		removeView(childview);
		childview.removeView(controlbar);
		childview.removeView(topcontrolbar);
		removeView(PlayView);
		childview = null;
		PlayView = null;
		}
	}

	/**
	 * Delayed hide of the controls; the no-argument Handler runs on the thread that built this
	 * view.
	 */
	class ControlViewCountDownTimer
	{
		private static final int	DELAY		= 5000;
		private Handler				handler		= new Handler()
												{
													@Override
													public void handleMessage(Message msg)
													{
														boolean bPaused=false;
														if (pParent != null)
														{
															bPaused = pParent
																	.getPlayStatus_floatingview();
														}
														// A paused player keeps its controls visible when
														// the timer fires.
														if (!bPaused)
														{
															hideControlViews();
														}
														super.handleMessage(msg);
													}
												};

		/**
		 * Drops any pending hide before posting a new one, so only the latest touch counts.
		 */
		void reset()
		{
			handler.removeMessages(1);
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessageDelayed(msg, DELAY);
		}
		void stop(){
			handler.removeMessages(1);
		}
	}

	View	PlayView	= null;

	/**
	 * Fewer than two children means the surface is absent, because the overlay child is the only
	 * other child; adding at 0 keeps the surface under the controls.
	 */
	public void addSurfaceView()
	{
		if (getChildCount() < 2)
		{
			addView(PlayView, 0);
		}
	}

	public void removeSurfaceView()
	{
		if (getChildCount() >= 2)
		{
			removeView(PlayView);

		}
	}

	/**
	 * The surface buffer stays at the video resolution while the view is laid out at nw x nh, so
	 * the system scales the frames.
	 */
	void changeSurfaceViewSize(int nw, int nh)
	{
		SurfaceHolder holder = ((SurfaceView) PlayView).getHolder();
		int nVideoW = pParent.getVideoW();
		int nVideoH = pParent.getVideoH();
		holder.setFixedSize(nVideoW, nVideoH);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) PlayView
				.getLayoutParams();
		lp.width = nw;
		lp.height = nh;
		PlayView.setLayoutParams(lp);
	}
 

	/**
	 * Only View.VISIBLE (0) re-adds the surface; any other value, as with the callers' 8, removes
	 * it. Unless a file switch is pending, removal first marks a non-SDK player as paused, and the
	 * switch flag covers one removal only.
	 */
	void changeSurfaceViewParentSize(int visible, int nw, int nh)
	{
		if (visible == View.VISIBLE)
		{
			addSurfaceView();
		}
		else
		{
			if (!bSwithVedioFile)
			{
				boolean isSdkPlayer = pParent.isSdkPlayer();
				if (!isSdkPlayer)
				{
					pParent.setAssistSysPaused(true);
				}
			}
			bSwithVedioFile = false;
			pParent.setSwitchFloatingviewPaused(pParent.getPlayStatus_floatingview());
			removeSurfaceView();
		}
		// The bottom bar is forced visible on both paths, even while the hide timer has the other
		// views hidden.
		if (controlbar != null)
		{
			controlbar.setVisibility(View.VISIBLE);

		}

	}

	LockScreenReceiver		lockscreenreceiver	= null;

	/**
	 * The null check keeps the receiver from being registered twice; UninitLockScreenReceiver
	 * clears it so it can be registered again.
	 */
	void initLockScreenReceiver()
	{
		if (lockscreenreceiver == null)
		{
			lockscreenreceiver = new LockScreenReceiver(this);
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(lockscreenreceiver, filter);
		}
	}

	void UninitLockScreenReceiver()
	{
		if (lockscreenreceiver != null)
		{
			context.unregisterReceiver(lockscreenreceiver);
			lockscreenreceiver = null;
		}
	}

	private class LockScreenReceiver extends BroadcastReceiver
	{
		floatingView	pParent	= null;

		public LockScreenReceiver(floatingView pParent)
		{
			this.pParent = pParent;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String strAction = intent.getAction();
			PrintLog.d("LockScreenReceiver", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:strAction:" + strAction);
			// Screen off pauses playback through the parent activity.
			if (strAction.compareTo(Intent.ACTION_SCREEN_OFF) == 0)
			{
				pParent.Pause();
			}
		}
	}

	class TeleListener extends PhoneStateListener
	{
		floatingView pParent = null;

		public TeleListener(floatingView pParent)
		{
			this.pParent = pParent;
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber)
		{
			super.onCallStateChanged(state, incomingNumber);
			PrintLog.d("TeleListener", "\u8930\ufffd\ufffd\ufffd\u4f43\ufffd\ufffd\u8235\ufffd:state:" + state + "==incomingNumber:"
					+ incomingNumber);
			// 通话状态改变的时候执行
			if (state != TelephonyManager.CALL_STATE_IDLE)
			{
				// 通话的时候暂停播放：
				pParent.Pause();
			}
		}
	}

	TeleListener	teleListener	= null;

	void RegisterTeleListener()
	{
		try
		{
			TelephonyManager mTelephonyMgr = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			teleListener = new TeleListener(this);
			mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_CALL_STATE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Clearing the listener on failure makes UnRegisterTeleListener skip the unlisten
			// call.
			teleListener = null;

		}
	}

	void UnRegisterTeleListener()
	{
		try
		{
			if (teleListener != null)
			{
				TelephonyManager mTelephonyMgr = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				mTelephonyMgr.listen(teleListener, PhoneStateListener.LISTEN_NONE);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			teleListener = null;
		}
	}
	
	   /**
	    * Syncs the play icon after the activity resumes, using the same mapping as
	    * showControlViews.
	    */
	   public void OnResumed()
	    {
		   boolean bPaying=pParent.getPlayStatus_floatingview();
			if (!bPaying)
			{
				playImageview.setImageResource(R.drawable.btn_play_floatingview);
			}
			else
			{
				playImageview.setImageResource(R.drawable.btn_pause_floatingview);
			}
	    }

	View.OnClickListener		onClickListner	= new View.OnClickListener()
												{
													@Override
													public void onClick(View v)
													{
														switch (v.getId())
														{
														case R.id.btn_play_floating:
															if (playImageview != null
																	&& pParent != null)
															{
																// The icon is set from the status before the toggle,
																// so it shows the control for the state after the
																// click: a playing video switches to the play icon.
																boolean bPaying=pParent.getPlayStatus_floatingview();
																if (!bPaying)
																{
																	playImageview
																			.setImageResource(R.drawable.btn_play_floatingview);
																}
																else
																{
																	playImageview
																			.setImageResource(R.drawable.btn_pause_floatingview);
																}

															}

															pParent.onPlayClick_FloatingView();
															break;
														case R.id.btn_backfivesecond:
															// Steps back five seconds via the parent's seek
															// helper.
															pParent.seekbackto_FloatingView(5l);
															break;
														case R.id.btn_zoomout:
															zoomout();
															break;
														case R.id.btn_zoomin:
															zoomin();
															break;
														case R.id.btn_returnmain_floating:
															// Logs an analytics event before returning to the
															// full activity.
															TCAgent.onEvent(context, "还原模式");
															Exit();
															break;
														}
													}
												};

}
