/*
 * Binds the player to a SurfaceView's lifecycle and sizes that view. surfaceCreated builds and
 * prepares a new engine through the shared PlayerController, unless the activity marked itself
 * paused, in which case it only reattaches the display. surfaceDestroyed mirrors this: when not
 * paused it saves the last position through the parent and releases the engine, and when paused it
 * only detaches the display. changeSize sets the view's layout size from the video size, the
 * screen size and an aspect mode.
 */
package com.um.player.phone.player;

import android.app.KeyguardManager;
import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.um.fun.PrintLog;
import com.um.player.phone.data.IVideo;

public class UMVideoViewAssist implements SurfaceHolder.Callback{
	public static final int SURFACE_NONE = 0;
	public static final int SURFACE_FILL = 1;
	public static final int SURFACE_ORIG = 2;
	public static final int SURFACE_4_3 = 3;
	public static final int SURFACE_16_9 = 4;
	public static final int SURFACE_16_10 = 5;
	public static final int SURFACE_SUIT = 6;
	/**
	 * Static flag shared by all instances. Setting it false skips the 3D mode setup for the next
	 * surfaceChanged only, because surfaceChanged sets it back to true.
	 */
	static boolean bUse3DMode = true;
	KeyguardManager kgm;
	private SurfaceHolder surfaceHolder;
	private SurfaceView umVideoView;
	private IVideo video;
	
	final String strTag = "UMVideoViewAssist";
	
	private int screenWidth;
	private int screenHeight;
	
	boolean bPaused =false;
	boolean bResumed =false;
	
	private PlayerController playerController = PlayerController.getDefault();
	
	UMVideoActivity m_parent;
	/**
	 * Must be called before the surface callbacks, because they use the parent for the 3D mode
	 * check and for saving the last position.
	 */
	void setParent( UMVideoActivity parent ){
		m_parent = parent;
		kgm = (KeyguardManager)m_parent.getSystemService(Context.KEYGUARD_SERVICE);
	}
	public UMVideoViewAssist(SurfaceView umVideoView) {
		this.umVideoView = umVideoView;
	}
	
	/**
	 * 保存屏幕尺寸和视频，并注册 Surface 回调
	 * */
	public void initVideo( int screenWidth, int screenHeight, IVideo video ) {

		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.video = video;
		
		surfaceHolder = umVideoView.getHolder();
		surfaceHolder.addCallback( this );
		
	}
	public void initVideo( IVideo video ) {

		this.video = video;
		
	}
	public void setSysPaused( boolean bPaused ) {
		this.bPaused = bPaused;
	}
	public void setSysResumed( boolean bResumed ) {
		this.bResumed = bResumed;
	}
	public static void setProhibitionset3DMod( boolean bUse ) {
		bUse3DMode = bUse;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		PrintLog.d(strTag, "surfaceChanged()*****surfaceChanged:" + holder.toString() + ":width->" + width + ":height->" + height );
		playerController.setDisplay(umVideoView);
		// Applies the parent's 3D choice only when the engine reports 3D support.
		if( null != m_parent && bUse3DMode ){
			boolean bSupport3D = playerController.S3DSupported();
			if(bSupport3D){
				boolean b3DMode = false;
				if( null != m_parent ){
					b3DMode = m_parent.is3DMode();
				}
				playerController.SetS3dMode(b3DMode);
			}
		}
		setProhibitionset3DMod( true );

		PrintLog.d(strTag, "surfaceChanged()");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		PrintLog.d(strTag, "surfaceCreated-->prepareDisplay");
		// When the activity is not paused, a full start runs: setDataSource, prepareEngine,
		// setDisplay, then prepareAsync. Prepare is skipped if setDataSource fails.
		if( !bPaused ){
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			boolean ret = playerController.setDataSource(video);
			
			if( ret ){
				playerController.prepareEngine();
				playerController.setDisplay(umVideoView);
				playerController.prepareAsync();
			}
		}else{
			playerController.setDisplay(umVideoView);
		}
		// The paused flag covers one surface cycle. After that, the next creation does a full
		// start.
		bPaused = false;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		PrintLog.d(strTag,"*****surfaceDestroyed:" + holder.toString());
		if( !bPaused ){
			if( null != m_parent ){
				m_parent.SetLastPlayduration();
			}
			playerController.release();
		}
		else{
			playerController.setDisplay(null);
		}
	}
	
	/**
	 * 变换大小
	 * */
	public void changeSize(int videoWidth, int videoHeight, int screenWidth, int screenHeight, int ar) {
		SurfaceHolder holder = umVideoView.getHolder();
		holder.setFixedSize(videoWidth, videoHeight);
		int displayWidth = screenWidth;
		int displayHeight = screenHeight;
		int targetWidth = -1;
		int targetHeight = -1;
		switch (ar) {
		case SURFACE_NONE:
			targetWidth = videoWidth;
			targetHeight = videoHeight;
			break;
		case SURFACE_FILL:
			// FILL keeps the full screen size with no ratio fitting.
			break;
		case SURFACE_ORIG:
			displayWidth = videoWidth;
			displayHeight = videoHeight;
			// A video that fits the screen keeps its own size. A larger one is scaled down to fit.
			// For example, a 1000x1000 video on an 800x600 screen gives 1000*600 < 800*1000, so
			// the height becomes 600 and the width 600*1000/1000 = 600.
			if(videoWidth <= screenWidth && videoHeight <= screenHeight) {
			} else {
				if(videoWidth * screenHeight < screenWidth * videoHeight){
							displayHeight = screenHeight;
							displayWidth = screenHeight * videoWidth
									/ videoHeight;
				}else{
					displayWidth = screenWidth;
					displayHeight = screenWidth * videoHeight
							/ videoWidth;
				}
			}
			break;
		case SURFACE_4_3:
			targetWidth = 4;
			targetHeight = 3;
			break;
		case SURFACE_16_9:
			targetWidth = 16;
			targetHeight = 9;
			break;
		case SURFACE_16_10:
			targetWidth = 16;
			targetHeight = 10;
			break;
			
		case SURFACE_SUIT:
			targetWidth = videoWidth;
			targetHeight = videoHeight;
			break;
		}
		// NONE and SUIT use the video's own ratio. ORIG, FILL and any unknown mode leave
		// targetWidth at -1, so no fitting is done.
		if(targetWidth > 0 && targetHeight > 0) {
			double ard = (double)displayWidth / (double)displayHeight;
			double art = (double)targetWidth / (double)targetHeight;
			if(ard > art) {
				displayWidth = displayHeight * targetWidth / targetHeight;
			} else {
				displayHeight = displayWidth * targetHeight / targetWidth;
			}
		}
		ViewGroup.LayoutParams lp = umVideoView.getLayoutParams();
		lp.width = displayWidth;
		lp.height = displayHeight;
		umVideoView.setLayoutParams(lp);
		umVideoView.invalidate();
	}
	
}
