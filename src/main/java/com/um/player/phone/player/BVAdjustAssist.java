/*
 * Turns vertical drags on the player into volume and screen-brightness changes and shows a centred
 * tip with the new value. The host activity feeds touch moves to onMove and the release to onUp.
 * The first move after a release only records an anchor; later moves that are mostly vertical act
 * on the strip under the finger. The right 15% of the view width steps music volume, and the left
 * 15% steps brightness by 10 on a 0 to 255 scale. Brightness is written to the window and saved
 * under screen_bright, and a statistics event is sent at most once per armed gesture.
 */
package com.um.player.phone.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.um.mplayer.R;

public class BVAdjustAssist {
	//lastX，lastY在onMove中使用，用于临时保存手势上次的坐标
    private float lastX = 0;
    private float lastY = 0;
    
    boolean bStartStatistics = false;	//为true时手势统计事件上报一次
    private int umVideoViewWidth;
    Activity pContext;
    BVAdjustAssistCallBack callback;
    
    private AudioManager audioManager;
    private Window window;
    
    private ViewGroup tipCenter;     // 手势控制时,中部图片和文字提示的ViewGroup
	private TextView  tipText;       // 手势控制时,提示的文字,手势改变值显示在上面
    private ImageView tipImg;        // 手势控制时,提示的图片(如:调亮度,出现太阳)
    
    //节能模式
    private float curBright;            		// 当前屏幕亮度（0.0~255.0）
    private ViewGroup tipPower;				//右侧控制栏,包含省电模式图标
    private ImageButton power_saving_mode; 	// 省电模式图标
    private View view;
	/**
	 * The activity must implement BVAdjustAssistCallBack and already contain tip_center and
	 * controlbar_right, since both are cast and looked up here.
	 */
	public BVAdjustAssist(Activity context,int umVideoViewWidth){
		this.umVideoViewWidth = umVideoViewWidth;
        pContext = context;
        callback = (BVAdjustAssistCallBack)context;
        window = pContext.getWindow();

        audioManager = (AudioManager)pContext.getSystemService(Context.AUDIO_SERVICE);
        
        tipCenter = (ViewGroup) pContext.findViewById(R.id.tip_center);
        tipText = (TextView) tipCenter.findViewById(R.id.tip_center_text);
        tipImg = (ImageView) tipCenter.findViewById(R.id.tip_center_img);
        
        tipPower = (ViewGroup)pContext.findViewById(R.id.controlbar_right);  //在此初始化节能模式图标
        power_saving_mode = (ImageButton) tipPower.findViewById(R.id.power_saving_mode);
        
        // 127.5 is half of 255, the same midpoint initBrightness uses for a window value of 0.5.
        curBright = 127.5f;   //当前屏幕亮度（0.0~255.0)
	}
	public void setStartStatistics(boolean bStartStatistics){
		this.bStartStatistics = bStartStatistics;
	}
    
    //判断触摸的x,y是否是属于手势获取音量或亮度值
	public boolean isValidMotionEvent(MotionEvent me){
		// The non-short-circuit | checks both strips; the result equals ||.
		return isPtInVolumeRect(me.getX(),me.getY())
			  |isPtInBrghtnessRect(me.getX(),me.getY());
	}
	
	public void onMove(MotionEvent me){
        if((lastY>-0.01f&&lastY<0.01f)){
            lastY = me.getY();
            lastX = me.getX();
        }
        else{
        	// subX is measured from the anchor but subY from the last applied step: with anchor
        	// (100, 300) and a move to (110, 280), subY 20 >= 15 and subX 10 <= 20, so a step
        	// applies, while shorter moves leave lastY alone and accumulate.
        	int subY = (int)Math.abs(me.getY()-lastY);
        	int subX = (int)Math.abs(me.getX()-lastX);
        	Log.d("mylog","onMove() lastX:"+lastX+" lastY:"+lastY+" curX:"+me.getX()+
        			" curY:"+me.getY()+" subX:"+subX+" subY:"+subY);
        	if( subY>=15 && subX<= subY){
        		// The strip is chosen from the current point, not the anchor.
        		if(isPtInVolumeRect(me.getX(),me.getY())){
        			showVolumeViews();
        			moveVol(me);
        		}
        		else if(isPtInBrghtnessRect(me.getX(),me.getY())){
        			showBrghtnessViews();
        			moveBright(me);
        		}
        	}
        }
	}
	
	private void moveVol(MotionEvent me){
        if(me.getY()>lastY){   	//若当前点y大于上次点，表示手势向下移动,减小音量
        	// Each accepted move changes volume by one step whatever its length; flag 0 shows no
        	// system volume UI.
        	audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);  
        }
        else if(me.getY()<lastY){
        	audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        }
        lastY = me.getY();  
        
        setVolumeTip();
	}
	
	private void moveBright(MotionEvent me){
        if(me.getY()>lastY){   // 当前点y大于上次点，表示手势向下移动,减小亮度
        	curBright -= 10f;
        }else if(me.getY()<lastY){
        	curBright += 10f;
        }
        // Clamped to 10..255 and applied as a 0 to 1 fraction: from 127.5, five downward steps
        // give 77.5, written as about 0.304.
        if(curBright>255) 
        	curBright = 255f;
        if(curBright<10) 
        	curBright = 10f;

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = curBright/255.0f;
        window.setAttributes(lp);
           
        lastY = me.getY();  
        setBrghtnessTip();
	}
	
	public void initBrightness(float bright){
		WindowManager.LayoutParams lp = window.getAttributes();//未调节过(值<=0)时使用0.5f
		// A value of zero or below means nothing was saved; otherwise, say 204, the window gets
		// 204/255 = 0.8.
		if(bright<=0){
			lp.screenBrightness = 0.5f;
			curBright = 127.5f;
		}else{
			curBright = bright;
	    	lp.screenBrightness = curBright / 255.0f;
		}
		window.setAttributes(lp);
		
		setpowermode();
	}
	
	void setpowermode(){
		// Only above 10 does it restore the normal icon and turn power saving off; at the floor
		// value of 10 both are left as they are.
		if((int)curBright > 10){
			power_saving_mode.setBackgroundResource(R.drawable.power_saving_mode_bg);
			callback.setPowerSaveMode(false);
		}
	}
	
	public void onUp(MotionEvent me){
		// Disarming here means setStartStatistics must be called again before the next gesture can
		// report.
		bStartStatistics = false;
		tipCenter.setVisibility(View.GONE);
		lastY = 0;
	}
	
	//判断触摸的x,y是否是属于手势获取音量值
	public boolean isPtInVolumeRect(float x,float y){
		
		// Integer math: a 1080-pixel view gives 162, so volume needs x > 918 and brightness x <
		// 162; y is ignored.
		int width = umVideoViewWidth * 15 / 100;
		return x>(umVideoViewWidth - width);
	}
	
	//判断触摸的x,y是否是属于手势获取亮度值
	public boolean isPtInBrghtnessRect(float x,float y){
		
		int width = umVideoViewWidth * 15 / 100;
		return x< width;
	}
	
	public float getCurBrightness(){
		return curBright;
	}
	
    //设置音量tip
    public void setVolumeTip(){
        float max = (float)audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);	
        float cur = (float)audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Percent of the stream maximum, truncated: 7 of 15 shows 46%.
        tipText.setText("音量 "+String.valueOf((int)((cur/max)*100))+"%");
    }
    
	//设置亮度tip
	public void setBrghtnessTip(){
		// 127.5 shows 50%; the value is committed to preferences synchronously on every brightness
		// step.
		tipText.setText("亮度"+String.valueOf((int)((curBright/255)*100))+"%");
		setpowermode();
		
		SharedPreferences prefs = pContext.getSharedPreferences("umplayer", 0);
        SharedPreferences.Editor editor = prefs.edit();			//保存屏幕亮度到配置文件中
        editor.putFloat("screen_bright", curBright );
        editor.commit();

	}
	
	//显示音量view
	public void showVolumeViews(){
   		tipCenter.setVisibility(View.VISIBLE);
   		tipText.setVisibility(View.VISIBLE);
   		tipImg.setImageResource(R.drawable.play_tips_vol);
   		tipImg.setVisibility(View.VISIBLE);
   		
   		//手势调音量的统计
		if(bStartStatistics){
			// Cleared on first use, so one event is sent per armed gesture.
			bStartStatistics = false;
	        TCAgent.onEvent(pContext,"声音手势");
		}
	}
	
	//显示亮度view
	public void showBrghtnessViews(){
		tipCenter.setVisibility(View.VISIBLE);
		tipText.setVisibility(View.VISIBLE);
		tipImg.setImageResource(R.drawable.play_tips_bright);
		tipImg.setVisibility(View.VISIBLE);
		
		//手势调亮度的统计
		if(bStartStatistics){
			bStartStatistics = false;
			TCAgent.onEvent(pContext, "亮度手势");
		}
	}

}
