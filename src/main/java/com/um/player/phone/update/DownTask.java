/*
 * Downloads an update APK over HTTP on an AsyncTask, writes it to a fixed file on external
 * storage, then opens the system installer on it. The constructor picks the progress display: a
 * cancelable modal dialog for update type 4, otherwise a toast plus a progress notification with
 * id 8193. doInBackground streams the file through downApk, which shares nReadedTotal, bCancel and
 * bExit with the UI-thread callbacks. onPostExecute dismisses the progress display, installs the
 * file or reports failure, and messages the caller's Handler. CancelDown stops the copy loop
 * between reads.
 */
package com.um.player.phone.update;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.um.mplayer.R;
import com.um.player.phone.videos.MyApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownTask extends AsyncTask<String, String, String>
{
	private MyNotifycationMan mNotifyMan = null;
	private Context context;
	private ProgressDialog progress;
	private boolean IsShowNotify = true;
	private String ApkDownDir = null;
	/**
	 * Set only when the dialog is cancelled during a type-4 update; it also ends the copy loop.
	 */
	boolean bExit = false;
	
	//更新提示对话框类型，4-必选，后台更新类型
	int nUpdateWary = 0;
	/**
	 * Expected byte count from the caller. Zero or less means unknown, so no percentages are
	 * published and the loop reads until the stream ends.
	 */
	int nTotalSize = 0;
	int nReadedTotal = 0;
	
	//新版本的编译日期以及版本号信息
    private String newRbd;
    private String newVer;
	Handler mHandler;
	/**
	 * Set by CancelDown and polled by downApk between reads. It is not AsyncTask cancellation, so
	 * onPostExecute still runs and uses this flag to skip the failure toast and the Handler
	 * message.
	 */
	boolean bCancel = false;
	
	@SuppressWarnings("deprecation")
	public DownTask(Context context, String reld, String ver, int total, int UpdateWary, Handler aHandler) {
		this.context = context;
		this.newRbd = reld;
		this.newVer = ver;
		nTotalSize = total;
		mHandler = aHandler;
		
		// Only type 4 shows the dialog, so cancelling that dialog always ends the process after
		// cancelling the task.
		if ( 4 == UpdateWary ){
			IsShowNotify = false;
			nUpdateWary = UpdateWary;
		}
		if (!IsShowNotify) {
			try {
				String message = "正在准备下载更新,请稍等,下载过程中请勿退出，否则会导致应用不可用!";
				progress = ProgressDialog.show(
						MyApplication.activitycontext, null,context.getString(R.string.updating));
				progress.setCanceledOnTouchOutside(false);
				progress.setMessage(message);
				progress.setCancelable(true);
				progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						DownTask.this.cancel(true);
						// 必须更新，关闭程序
						if (4 == nUpdateWary) {
							try {
								bExit = true;
								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(1);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}
				});

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(context,"正在下载新版本", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Opens the package installer on the downloaded file. It returns quietly when there is no
	 * context or path, which is how a cancelled download ends here. If the file has vanished, it
	 * clears the progress notification instead.
	 */
	public void InstallNewApk(Context context){
		if(context == null || ApkDownDir == null)
			return;
		Intent intent = new Intent(Intent.ACTION_VIEW).addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK ); 
		
		
		
		Bundle bundle = new Bundle();
		
		intent.putExtras(bundle);
		File file = new File(ApkDownDir);
		if(file.exists()){
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			
			if(context != null)
				context.startActivity(intent);
		}
		else{
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(8193);
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
	}

	protected String doInBackground(String... params) {
		final String url = params[0];
		bCancel = false;
		// Shows the notification at the current counters before any bytes arrive. If it is still
		// missing later, onProgressUpdate builds it instead.
		if (IsShowNotify) {
			if(mNotifyMan == null){
				mNotifyMan = new MyNotifycationMan(
						context,
						context.getString(R.string.appub_name), 
						"下载进度", 32, false, null, 8193);
			}
			if (bCancel == false){
				mNotifyMan.ShowProgress(nReadedTotal, nTotalSize);
			}
				
		}
		String path = downApk(url);
		// Reports a download event carrying the new version and build values, but only when a file
		// path came back.
		if(path != null){
            Map<String, String> kv = new HashMap<String, String>();
            kv.put("newVer", ""+newVer);
            kv.put("newRbd", ""+newRbd);
            TCAgent.onEvent(context, "更新下载", null, kv);
        }
		return path;
	}

	protected void onPostExecute(String path) {
		super.onPostExecute(path);
		if(!IsShowNotify){
			if (progress != null) {
				progress.dismiss();
			}
		}
		else{
			if(mNotifyMan != null){
				mNotifyMan.CancelNotify();
			}
		}
		
		// A null path without a cancel is a failure. A null path after CancelDown goes to the else
		// branch, where InstallNewApk returns at once and the Handler message is skipped.
		if (path == null && bCancel == false) {
			Toast.makeText(context, context.getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
		} else {
			ApkDownDir = path;
			// 安装下载的文件
			InstallNewApk(context);
			
			// 通知原有的handler下载结果
			if(mHandler != null && bCancel == false){
				Message msg = new Message();
				if (path != null){
					msg.arg1 = 32772;
				}
				else {
					msg.arg1 = 32773;
				}
				mHandler.sendMessage(msg);
			}
		}		
	}

	private String downApk(String url) {
		String downFileDir = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(url);
		try {	

			HttpResponse response = client.execute(request);
			bis = new BufferedInputStream(response.getEntity().getContent());
			// Always writes to the same file, overwriting any earlier download.
			File dir = new File("/sdcard/UMPlayerDown/");
			if(!dir.exists()){
				dir.mkdirs();
			}
			
			downFileDir = "/sdcard/UMPlayerDown/umplayer.apk";
			
			bos = new BufferedOutputStream(new FileOutputStream(downFileDir));
			byte[] bb = new byte[4096];
			int readed;
			int percentage =0;
			int prePercentage =0;
			nReadedTotal = 0;
			while ((readed = bis.read(bb)) != -1 && bCancel == false && bExit == false) {
				bos.write(bb, 0, readed);
				if(nTotalSize > 0){
					// Widening to long keeps the product from overflowing int, since 25,000,000
					// bytes times 100 exceeds Integer.MAX_VALUE. The percentage uses the count
					// from before this chunk, and a new value is published only after a rise of at
					// least 3 points, giving 3%, 6%, 9% for steady progress.
					percentage = (int)(((long)nReadedTotal*100)/nTotalSize);
					if((percentage - prePercentage) >= 3 ){
						prePercentage = percentage;
						publishProgress(""+percentage + "%");
					}
				}	
				nReadedTotal = nReadedTotal + readed;
				// 总大小未知时读到流结束为止
				if (nTotalSize > 0 && nReadedTotal >= nTotalSize){
					break;
				}
			}
			
			
			// The final 100% is published whenever CancelDown was not called, even if the loop
			// stopped through bExit or a short stream.
			if (bCancel == false){
				publishProgress("100%");
			}
			
			//如果当前下载取消了，需要返回NULL,表示下载没有完成
			if(bCancel == true ){
				downFileDir = null;
			}
			// Each close step has its own try so a failure in one does not skip the next.
			try {
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				bos.flush();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				bos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			// Any network or file error yields null, which onPostExecute reports as a failed
			// update unless the download was cancelled.
			downFileDir = null;
			e.printStackTrace();
		}
		return downFileDir;
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		// Runs on the UI thread. The notification reads the shared byte counters directly, and the
		// published string only feeds the dialog text.
		if (IsShowNotify) {
			if(mNotifyMan == null){
				mNotifyMan = new MyNotifycationMan(
						context,
						context.getString(R.string.app_name),
						"下载进度",
						32,true,null, 8193);
			}
			if (bCancel == false){
				mNotifyMan.ShowProgress(nReadedTotal,nTotalSize);
			}
			
		} else {
			if (progress != null) {
				String message = "正在下载更新,已经下载"+values[0]+",下载过程中请勿退出，否则会导致应用不可用!";
				progress.setMessage(message);
			}
		}
		
		super.onProgressUpdate(values);
	}


	/**
	 * Only raises the flag and clears the stored path and the notification. The task keeps running
	 * until the next read returns and the loop sees the flag.
	 */
	public void CancelDown(Context context){
		bCancel = true;
		ApkDownDir = null;
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(8193);
	}
	
}
