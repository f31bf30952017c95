/*
 * A reference-counted singleton wraps a native rmvb_jni engine: command methods pass (event,
 * resultCode, data) calls into it, and engine messages come back through a Handler to every
 * registered observer. Every command does nothing, or returns null or 0, until createRmvbEngine
 * has built the engine. Each getInstance should be paired with one release; the last release drops
 * the observers, the singleton and the engine reference. Native teardown happens only in
 * destroyRmvbEngine.
 */
package com.um.rmvb_engine;

import android.os.Handler;
import android.os.Message;

import com.um.mplayer.data.UMCookie;
import com.um.mplayer.util.LogUtil;

import java.util.ArrayList;

public class UMEngine {

    private static final String tag = "UMClient";

  /**
   * Receives each engine message's what, arg1 and obj as event, resultCode and data.
   */
  public static interface IObserver {
    public void notify(int event, int resultCode, Object data);
  }

  // 当前播放状态
  public int mPlayState = 0;

  private UMCookie cookie= new UMCookie();

  /**
   * The final release sets this to null, after which registering and notifying silently do
   * nothing.
   */
  public ArrayList<IObserver> notifyObservers = new ArrayList<IObserver>();


  public void registerObserver(IObserver o) {
    if (o != null && notifyObservers != null) {
      notifyObservers.add(o);
    }
  }

  public void unRegisterObserver(IObserver o) {
    if (notifyObservers != null && o != null) {
      notifyObservers.remove(o);
    }
  }

  public void notifyObservers(int event, int resultCode, Object data) {
      if (notifyObservers == null) {
        return;
      }
      // Observers must not register or unregister inside notify, because changing an ArrayList
      // during a for-each makes its iterator throw ConcurrentModificationException.
      for (IObserver i : notifyObservers) {
        i.notify(event, resultCode, data);
      }
  }

  public void notifyNetStatus(int event, int resultCode) {
	    notifyObservers(event, resultCode, null);
  }

  private static UMEngine clientInstance = null;

  private rmvb_jni rmvbEngine;

  /* 引用计数 */
  private static int refeCount = 0;

  /**
   * Every call adds one to the count. For example, two getInstance calls and then one release
   * leave the count at 1 and the instance alive.
   */
  public static UMEngine getInstance() {
    if (clientInstance == null) {
      clientInstance = new UMEngine();
    }
    refeCount += 1;
    LogUtil.LogShow(tag, "client new refeCount=" + refeCount, 113);

    return clientInstance;
  }

  private UMEngine() {
  }

  /**
   * Reaching zero nulls rmvbEngine without destroying it natively, so destroyRmvbEngine should be
   * called before the final release.
   */
  public synchronized void release() {
    refeCount -= 1;
    LogUtil.LogShow(tag, "client refeCount=" + refeCount, 113);
    LogUtil.LogShow(tag, "client release", 113);
    if (refeCount == 0) {
      LogUtil.LogShow(tag, "client release true", 113);
      if (notifyObservers != null) {
        notifyObservers.clear();
        notifyObservers = null;
      }
      clientInstance = null;
      rmvbEngine = null;
    }
  }

  // 将底层引擎的消息转发给观察者
  public Handler jniHandler = new Handler() {
    public void handleMessage(Message msg) {
        notifyObservers(msg.what, msg.arg1, msg.obj);
    }
  };

  /**
   * Only the first call builds the engine, and a later appDir is ignored until destroyRmvbEngine
   * clears the field.
   */
  public void createRmvbEngine(String appDir){
      if(rmvbEngine == null) {
          rmvbEngine = new rmvb_jni(jniHandler);
          rmvbEngine.createRmvbEngine(appDir);
      }
  }

  /**
   * Sets mPlayState to 3, as stop does; play sets 1, pause sets 2, and resume leaves it unchanged.
   */
  public void rmvbInit(Object surface){
	  if(rmvbEngine != null){
		  rmvbEngine.handleRmvbEngineEvent(0, 1, surface);
		  mPlayState = 3;
	  }
  }

  public Object handleRmvbEngineEvent(int aEvent, int aResultCode, Object aData){
	  if(rmvbEngine != null)
		  return rmvbEngine.handleRmvbEngineEvent(aEvent, aResultCode, aData);
	  else
		  return null;
  }

  public void stop(){
	  if(rmvbEngine != null){
	      rmvbEngine.handleRmvbEngineEvent(6, 1, null);
		  mPlayState = 3;
	  }
  }

  public void play(String strFile){
	  if(rmvbEngine != null){
	      rmvbEngine.handleRmvbEngineEvent(5, 1, strFile);
	      mPlayState = 1;
	  }
  }

  public void pause(){
	  if(rmvbEngine != null){
	      rmvbEngine.handleRmvbEngineEvent(4, 1, null);
	      mPlayState = 2;
	  }
  }

  public void resume(){
	  if(rmvbEngine != null){
	      rmvbEngine.handleRmvbEngineEvent(10, 1, null);
	  }
  }

  public void screenSwitchLand(){
	  if(rmvbEngine != null){
	      rmvbEngine.handleRmvbEngineEvent(3, 0, null);
	  }
  }

  public void screenSwitchPort(){
	  if(rmvbEngine != null){
	      rmvbEngine.handleRmvbEngineEvent(3, 1, null);
	  }
  }

  /**
   * RmvbSize is an inner class, so it needs an enclosing rmvb_def instance to be created.
   */
  public void setDisplaySize(int iWidth, int iHeight){
	  if(rmvbEngine != null){
		rmvb_def defs = new rmvb_def();
		rmvb_def.RmvbSize rSize = defs.new RmvbSize();

		rSize.w = iWidth;
		rSize.h = iHeight;
	    rmvbEngine.handleRmvbEngineEvent(1, 1, rSize);
	  }
  }

  public void setViewSize(int iWidth, int iHeight){
	  if(rmvbEngine != null){
		rmvb_def defs = new rmvb_def();
		rmvb_def.RmvbSize rSize = defs.new RmvbSize();

		rSize.w = iWidth;
		rSize.h = iHeight;
	    rmvbEngine.handleRmvbEngineEvent(2, 1, rSize);
	  }
  }

  /**
   * A missing engine or a null reply gives 0, while a reply that is not a Long throws
   * ClassCastException.
   */
  public long getTotalTime(){
	  Long iTotalTime = 0L;
	  if(rmvbEngine != null){
	      iTotalTime = (Long) rmvbEngine.handleRmvbEngineEvent(7, 1, null);
	  }
	  return (iTotalTime != null)?iTotalTime:0;
  }

  public long getPlayTime(){
	  Long iPlayTime = 0L;
	  if(rmvbEngine != null){
	      iPlayTime = (Long) rmvbEngine.handleRmvbEngineEvent(8, 1, null);
	  }
	  return (iPlayTime != null)?iPlayTime:0;
  }

  /**
   * The time is autoboxed to a Long and passed as the data argument.
   */
  public void seekTime(long iTime){
	  if(rmvbEngine != null){
	      rmvbEngine.handleRmvbEngineEvent(9, 1, iTime);
	  }
  }

  /**
   * The flag travels as resultCode, 1 for full screen and 0 otherwise.
   */
  public void change2FullScreen(boolean bFullScreen){
	  if(rmvbEngine != null){
		  int iIsFullScreen = 0;
		  if(bFullScreen)	iIsFullScreen = 1;
	      rmvbEngine.handleRmvbEngineEvent(11, iIsFullScreen, null);
	  }
  }

  public void setMute(){
	  if(rmvbEngine != null){
	      rmvbEngine.handleRmvbEngineEvent(12, 1, null);
	  }
  }
  
  public void releaseMute(){
	  if(rmvbEngine != null){
	      rmvbEngine.handleRmvbEngineEvent(12, 0, null);
	  }
  }
  
  /**
   * Clearing the field lets a later createRmvbEngine build a new engine.
   */
  public void destroyRmvbEngine(){
	  if(rmvbEngine != null){
	      rmvbEngine.destroyRmvbEngine();
	      rmvbEngine = null;
	  }
  }

  public UMCookie getCookie(){
	  return cookie;
  }
  
}
