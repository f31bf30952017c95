/*
 * Downloads one APK over HTTP on a background thread, writes it under /sdcard/UMPlayerDown and
 * shows progress in a notification. The owner creates it with a handler and an ID that is both
 * task ID and notification ID, then calls execute with the URL, the app name and optionally the
 * total size. onPreExecute builds the notification, doInBackground streams the file and publishes
 * throttled progress, and onPostExecute clears the notification and posts a finished or error
 * message to the handler. A cancelled task never reaches onPostExecute, so it sends no message.
 */
package com.um.DownService;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.um.player.phone.update.MyNotifycationMan;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProductDownApp extends AsyncTask<String, String, String> {

  private MyNotifycationMan mNotifyMan = null;
  private String AppName = "";
  private int TotalSize = 0;
  /**
   * Written by the background thread and read by onProgressUpdate on the UI thread to draw the
   * bar.
   */
  private int HadDownSize = 0;
  private boolean bDowning = false;
  private Handler mHandler = null;
  private Drawable mDrawable = null;
  /**
   * Also serves as the task ID the service uses to look up this task.
   */
  private int notificationID = 0;
  private Context mContext;
  
  public int getTaskID() {
    return notificationID;
  }
  
  public String getAppName() {
    return AppName;
  }

  public ProductDownApp(Context context, Handler handler, String name, Drawable drawable, int id) {
    super();
    mHandler = handler;
    mContext = context;
    AppName = name;
    mDrawable = drawable;
    notificationID = id;

  }

  /**
   * Runs instead of onPostExecute after cancel, so only the notification is cleared here.
   */
  @Override
  protected void onCancelled() {
    mNotifyMan.CancelNotify();
  }
  
  public void StopDown(){
    // cancel(true) interrupts the thread, and the read loop also checks isCancelled on each chunk
    // and stops writing.
    this.cancel(true);
    mNotifyMan.CancelNotify();
  }
  
  @Override
  protected void onPreExecute() {
    if( mNotifyMan != null) {
      mNotifyMan.CancelNotify();
      mNotifyMan = null;
    }
    // Created on the UI thread before the background work starts, so progress updates and both
    // cancel paths have a notification to act on.
    mNotifyMan = new MyNotifycationMan(mContext, AppName, "\u6d93\ufffd\u6d47\u6769\ufffd\u5bb3", 32, false, mDrawable, notificationID);
  }
  
  @Override
  protected void onPostExecute(String InstallAddress) {
    super.onPostExecute(InstallAddress);
    mNotifyMan.CancelNotify();
    Message msg = new Message();
    // An empty or null path means downApk failed or got no URL; both reach the service as
    // Event_DownError with the same ID in arg2.
    if( InstallAddress != null && InstallAddress.length() > 0 ) {
      msg.arg1 = MobileDownService.Event_DownFinshed;
      msg.arg2 = notificationID;
      msg.getData().putString("ApkInstallAddress", InstallAddress);
    }
    else {
      msg.arg1 = MobileDownService.Event_DownError;
      msg.arg2 = notificationID;
      msg.getData().putString("ApkInstallAddress", null);
    }
    mHandler.sendMessage(msg);
  }
  
  @Override
  protected void onProgressUpdate(String ...values) {
    // The published value is ignored; the bar is drawn from the shared byte counters, so the final
    // "100%" publish shows HadDownSize over TotalSize.
    mNotifyMan.ShowProgress(HadDownSize, TotalSize);
  }
  
  @Override
  protected String doInBackground(String... params) {
    // Parameters are positional: URL, app name (which replaces the constructor name and so sets
    // the file name), and total size as decimal text.
    String url = null;
    if( params.length >= 1 )
      url = params[0];
    if( params.length >= 2)
      AppName = params[1];
    if( params.length >= 3)
      TotalSize = Integer.parseInt(params[2]);
    String path = downApk(url);
    return path;
  }
  
  @SuppressWarnings("deprecation")
  private String downApk(String url) {
    String path = null;
    if(url == null || url.length() <= 0)
      return null;
    bDowning = true;
    DefaultHttpClient client = new DefaultHttpClient();
    HttpGet request = new HttpGet(url);
    try {
      HttpResponse res = client.execute(request);
      Header[] head = res.getHeaders("Content-Length");
      String strHead = head.length > 0 ? head[0].getValue() : null;
      // A size given by the caller wins over the header; 0 means the size is unknown.
      if(TotalSize == 0)
        TotalSize = Integer.parseInt(strHead);
      //获取http内容长度
      BufferedInputStream bis = new BufferedInputStream(res.getEntity().getContent()); //获取输入流
      
      File P = new File("/sdcard/UMPlayerDown/");
      if(!P.exists())
        P.mkdirs();
      // The file name comes from AppName, so two downloads with the same name write to the same
      // file.
      path = "/sdcard/UMPlayerDown/" + AppName+".apk";
      BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(path));
      byte[] bb = new byte[1024 * 4];
      HadDownSize = 0;
      int percentage = 0; // 下载百分比
      int pre_percentage = 0; //上次下载百分比
      while (true) {
          int readed = bis.read(bb);
          if (readed == -1||this.isCancelled()) {
              break;
          }
          bos.write(bb, 0, readed);
          HadDownSize += readed;
          // The long cast keeps the product from overflowing: 30,000,000 of 60,000,000 bytes gives
          // 3,000,000,000, beyond int range, but long arithmetic yields 50.
          percentage = (int) ((long) HadDownSize * 100 / TotalSize);
          
          // Publishes only after a gain of 3 points or more, e.g. at 3, 6, 9, so the notification
          // is not redrawn for every 4 KB chunk.
          if( percentage - pre_percentage >= 3){
            pre_percentage = percentage;
            this.publishProgress((String.valueOf(percentage)));
          }
          // Stops reading once the expected size is reached, even if the stream has not ended.
          if(HadDownSize >= TotalSize)
            break;
      }
      if(this.isCancelled())
        mNotifyMan.CancelNotify();
      bis.close();
      bos.flush();
      bos.close();
      bDowning = false;
      // A cancelled run skips the final progress update; AsyncTask then calls onCancelled, not
      // onPostExecute.
      if( !this.isCancelled()){
    	this.publishProgress(("100%"));
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure, from the request to a missing or malformed size header, yields null and so an
      // Event_DownError message.
      path = null;
      bDowning = false;
    }
    return path;
  }

  public boolean getIsDowning() {
    return bDowning;
  }
}
