/*
 * Runs a small HTTP server on the phone's Wi-Fi address so that a browser on the same network can
 * upload video files to the SD card, and shows the server state and upload progress. startwifi
 * starts a MyListenerRunnable thread that binds a ServerSocket and gives each connection its own
 * thread running dealClientData, which serves bundled assets, writes a multipart body into a file
 * or returns the upload page. Worker threads share nstratstatus and the progress fields with the
 * UI and post to hHandler and timeoutHandler, so changeStatusDis redraws on the main thread.
 * CloseServr stops the listener and drops the thread, so the next start builds a new one.
 */
package com.um.page;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.um.fun.PrintLog;
import com.um.mplayer.R;
import com.um.player.phone.data.UMVideoManager;
import com.um.player.phone.data.VideoType;
import com.um.util.SDCardUtil;
import com.um.player.phone.util.funClass;
import com.um.player.phone.util.myInteger;
import com.um.util.GetVedioInfo;
import com.um.util.turnScreen;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class WifiInportActivity extends Activity 
{
	/**
	 * Values of msg.what that the listener thread posts to hHandler; SendVedio_Finished goes to
	 * timeoutHandler instead.
	 */
	final int STARTWIFY_SUCCESS = 1;
	final int STARTWIFY_FAILT = 2;
	final int STARTLISTER_SUCCESS = 3;
	final int STARTLISTER_FAILT = 4;
	final int WIFI_RECEIVEFILE = 5;
	final int SendVedio_Finished = 0x102;
	
	/**
	 * Paths of finished uploads, appended by session threads in dealClientData and created on
	 * first use; the list is static, so it outlives this activity.
	 */
	public static ArrayList<String> mWifiFinishedArray = null;
	
	/**
	 * Uploaded file names longer than this many characters are cut to this length before the file
	 * is created.
	 */
	final int nMaxFileNameLen = 90;
	String stripKey = "ipKey";
	/**
	 * Port 7090 is tried first; if binding fails, startWify replaces this value with the port the
	 * system picked, and changeStatusDis shows whichever value is current.
	 */
	int nListerPort = 7090;
	final String strTag = "debugsock";
	/**
	 * Body bytes received so far for the current upload; a session thread writes it and
	 * changeStatusDis uses it as the progress bar value.
	 */
	double nHttpBodyLenReceive = 0;
	//0:待机 1:启动中 2:监听中 3:无WIFI网络
	int nstratstatus = 0;
	/**
	 * Name of the file being received, set once the multipart part header is parsed and cleared
	 * when the upload completes or fails; while it is not empty, changeStatusDis shows progress
	 * instead of the server address.
	 */
	String strNowWifiTransportVideo = "";
	String nNowWifiTransportVideoPrs = "";
	Context context;
	TextView wifiTextView;
	Button bt_TextView;
	ImageView wifystatubg_ImageView;
	TextView wifyti_wifymanger;
	TextView ip_textViewTips;
	/**
	 * Content-Length of the current upload body, used as the progress bar maximum.
	 */
	double mTotalSize = 0;
	ProgressBar mProgressBar;
	TextView mWifiWarningTv;
	/**
	 * Count of refresh messages posted to timeoutHandler but not yet handled; senders post only
	 * while it is below MAXMESSAGECOUNT and the handler decrements it, so with a limit of 1 at
	 * most one refresh is queued however fast data arrives.
	 */
	Integer ntimeoutMessageCount = 0;
	final int MAXMESSAGECOUNT = 1;
	Toast toast = null;
	/**
	 * Middle of the upload page, placed between the mainpage1 and mainpage3 assets; its
	 * placeholders take the free SD card size, the server URL three times (upload target, base for
	 * the swf file, base for the button image) and the debug flag.
	 */
	String strFormatMainPageMid = "\r\nnAvailSize = %d;\r\n" + 
	"var swfuOption = {\r\n" + 
	"upload_url : \"%s\",\r\n" + 
	"flash_url : \"%s/flash/swfupload.swf\",\r\n" + 
	"button_image_url: \"%s/swfu_bgimg.jpg\",\r\n" + 
	"debug: %s,\r\n";
	
	String strServetUrl = null;
	/**
	 * Default upload folder; Create replaces it with the SD card path plus "/UMMovie" when a card
	 * is present.
	 */
	String strUpLoadDir = "/mnt/sdcard/UMMovie";
	
	
	AssetManager assertManager = null;
	/**
	 * bOn records whether turnScreen.On was called without a matching Off, so repeated calls from
	 * the read loop and the timer do nothing; bSendStatics makes WIFI_RECEIVEFILE go out once per
	 * listening session and is reset in startListen.
	 */
	boolean bOn = false;
	boolean bSendStatics = false;
	public static void startToWifiInportActivity(Context context)
	{
        Intent intent = new Intent(context, WifiInportActivity.class);
        context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wifymanager);
		Create(this);

	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		TCAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		TCAgent.onResume(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unregisters the receiver and stops the server, so no thread keeps the port after the
		// activity is gone.
		Destroy();
	}


	/**
	 * Binds the title bar, makes sure the upload folder exists on the SD card, registers the Wi-Fi
	 * receiver and creates the single Toast that ShowToast reuses; Install then wires the other
	 * views and draws the first state.
	 */
	public void Create(Context context)
	{		
		this.context = context;		
		View myView = findViewById(R.id.title_wifymanager);
		wifiTextView = (TextView)myView.findViewById(R.id.title_title);	
		wifiTextView.setText("视频导入");
		wifiTextView.setMaxWidth(400);
		Button mBacktrack = (Button) myView.findViewById(R.id.return_main);
		mBacktrack.setBackgroundResource(R.drawable.selector_video_back);
		mBacktrack.setVisibility(View.VISIBLE);
		mBacktrack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {				
				finish();
			}
		});
		if (SDCardUtil.isSDCardExist()) {
			strUpLoadDir = SDCardUtil.getSDCardPath() + "/UMMovie";
			File file = new File(strUpLoadDir);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		assertManager = context.getAssets();
		initwifiStatusReceiver();
		
		toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		Install();
	}	
	private void turnScreenOff()
	{
		if(bOn)
		{
			turnScreen.Off();
			bOn = false;
		}
	}
	private void turnScreenOn()
	{
		if(!bOn)
		{
			bOn = true;
			turnScreen.On(context, getClass().getName());
		}
	}
	
	/**
	 * Must run after setContentView because it looks views up by id, and it ends with
	 * changeStatusDis, which needs all of them set.
	 */
	void Install()
	{
		bt_TextView = (Button)findViewById(R.id.startwify_wifymanger);
		bt_TextView.setOnClickListener(listener);
		ip_textViewTips = (TextView)findViewById(R.id.ipaddrtip_wifymangertips);
		wifystatubg_ImageView = (ImageView)findViewById(R.id.wifystatusbg_wifymanger);
		wifyti_wifymanger = (TextView)findViewById(R.id.wifyti_wifymanger);
		mWifiWarningTv = (TextView)findViewById(R.id.wifi_warning_tv);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar1);
		changeStatusDis();
	}
	
	/**
	 * One Toast is reused, so a new message replaces one still showing; callers passing 0 get
	 * Toast.LENGTH_SHORT, whose value is 0.
	 */
	void ShowToast(String strMessage, int duration)
	{
		toast.setText(strMessage);
		toast.setDuration(duration);
		toast.show();
	}

	/**
	 * WifiInfo.getIpAddress holds the first octet in the lowest byte, so bytes are taken from low
	 * to high. Example: 0x0101A8C0 gives 192.168.1.1.
	 */
	private String intToIp(int i)
	{
		return (i & 0xFF) + "." +
		((i >> 8 ) & 0xFF) + "." +
		((i >> 16 ) & 0xFF) + "." +
		( i >> 24 & 0xFF ) ;
	}

	/**
	 * Runs on the main thread for session threads: what 1 means an upload broke after its file was
	 * opened, so it resets to state 0 and closes the server; SendVedio_Finished broadcasts a
	 * refresh of the video list; any other value is a plain progress refresh. Every message ends
	 * with changeStatusDis and frees one slot of ntimeoutMessageCount.
	 */
	Handler timeoutHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			//1:文件传输异常
			if (1 == msg.what)
			{	
				ShowToast("文件传输被中断", 0);
				ChangStart(0);
				CloseServr();
			}
			else if(SendVedio_Finished == msg.what)
			{
				sendBroadcast(new Intent("receiver_refresh_video"));
			}
			else
			{
				strLog = "正在更新进度";
				PrintLog.d(strTag, strLog);
			}
			changeStatusDis();
			
			synchronized (ntimeoutMessageCount)
			{
				if (ntimeoutMessageCount > 0)
				{
					ntimeoutMessageCount--;
				}
			}
		}
	};
	String strLog;
	
	
	/**
	 * The single button acts on nstratstatus: 0 starts the server, 1 only shows a wait message, 2
	 * stops it and hides the progress bar, and 3 opens system settings so the user can join a
	 * Wi-Fi network.
	 */
	View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			strLog = "entern onClick()";
			PrintLog.d("wifierror", strLog);
			
			switch (v.getId())
			{
				case R.id.startwify_wifymanger:
					strLog = " onClick() nstratstatus == " + nstratstatus;
					PrintLog.d("wifierror", strLog);

					if (0 == nstratstatus)
					{
						startwifi();
					}
					else if (1 == nstratstatus)
					{
						ShowToast("正在启动服务,请稍等.", 0);
					}
					else if (2 == nstratstatus)
					{
						stopwifi();
						mProgressBar.setVisibility(View.GONE);
					}	
					else if (3 == nstratstatus)
					{
						Intent intent = new Intent(Settings.ACTION_SETTINGS);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
						context.startActivity(intent);
					}
					break;

				default:
					break;
			}
			
			
			strLog = "exit onClick()";
			PrintLog.d("wifierror", strLog);
		}
	};
	/**
	 * Takes the start result that startWify posts from the listener thread: success moves to state
	 * 2 and failure back to 0, each followed by a redraw; WIFI_RECEIVEFILE only records an event
	 * with TCAgent.
	 */
	Handler hHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case STARTWIFY_SUCCESS:

				ChangStart(2);
				changeStatusDis();
				break;

			case STARTWIFY_FAILT:

				ShowToast(context.getResources().getString(R.string.startwifyfailt_string), 0);
				ChangStart(0);
				changeStatusDis();
				break;
			case WIFI_RECEIVEFILE:
				TCAgent.onEvent(WifiInportActivity.this, "接收文件");
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Checks the SD card and the Wi-Fi address, moves to state 1 and starts the listener thread. A
	 * new MyListenerRunnable and Thread are made when none exists or the old thread has
	 * terminated; the thread is started only while it is still NEW, so a thread left running from
	 * an earlier start makes this end in state 0 with a toast.
	 */
	@SuppressWarnings("deprecation")
	void startwifi()
	{
		strLog = "entern startwifi()";
		PrintLog.d("wifierror", strLog);
		boolean bInstall = SDCardUtil.isSDCardExist();
		if (!bInstall)
		{
			ShowToast("SD卡不可用", 0);
			return;
		}
		strNowWifiTransportVideo = "";
		nNowWifiTransportVideoPrs = "";
		mTotalSize = 0;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // An address of 0 means no Wi-Fi connection, so state 3 is set and the next
        // changeStatusDis shows the no-network prompt.
        if (ipAddress == 0)
        {
        	ChangStart(3);
			return;
		}
		strLog = "startwifi() ChangStart(1)";
		PrintLog.d("wifierror", strLog);

		ChangStart(1);
		if(null == hrunListenRunnableThead)
		{
			ListenRunnable = new MyListenerRunnable();
			hrunListenRunnableThead = new Thread(ListenRunnable);	
		}
		else
		{
			Thread.State nstatus = hrunListenRunnableThead.getState();
			if( (hrunListenRunnableThead.isAlive() != true) && ( Thread.State.TERMINATED == nstatus) )
			{
				ListenRunnable = new MyListenerRunnable();
				hrunListenRunnableThead = new Thread(ListenRunnable);	
			}
		}
		Thread.State nstatus = hrunListenRunnableThead.getState();
		if( Thread.State.NEW !=  nstatus)
		{
			ChangStart(0);
			ShowToast("启动失败!", Toast.LENGTH_SHORT);
			return;
		}
		try
		{
			if (hrunListenRunnableThead != null)
			{
				if (hrunListenRunnableThead.isAlive() != true)
				{
					hrunListenRunnableThead.start();
					TCAgent.onEvent(this, "开启WIFI服务");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ChangStart(0);
			ShowToast("启动出现异常!", Toast.LENGTH_SHORT);
		}
		strLog = "exit startwifi()";
		PrintLog.d("wifierror", strLog);
	}

	 /**
	  * Closes the server and clears the transfer fields before the redraw, so changeStatusDis
	  * shows the idle layout rather than old progress.
	  */
	 void stopwifi()
	{
		CloseServr();
		strNowWifiTransportVideo = "";
		nNowWifiTransportVideoPrs = "";
		mTotalSize = 0;
		ChangStart(0);
		changeStatusDis();
		turnScreenOff();
	}
	/**
	 * States 0 and 1 share one image; any other value leaves the background as it was.
	 */
	void setWifiStatusBg(int status)
	{
		
		if ((status == 0) || (status == 1))
		{
			wifystatubg_ImageView.setBackgroundResource(R.drawable.img_videoai_1);
		}
		else if (status == 2)
		{
			wifystatubg_ImageView.setBackgroundResource(R.drawable.img_videoai_2);
		}
		else if(status == 3)
		{
			wifystatubg_ImageView.setBackgroundResource(R.drawable.img_videoai_0);
		}
	}
	 /**
	  * Redraws for nstratstatus using the current Wi-Fi address. With an address, state 2 shows
	  * either the current file name and received size with the progress bar, or the URL to open in
	  * a browser; state 0 shows the start button; state 1 changes only the background and progress
	  * maximum. Without an address it forces state 3 and shows the no-network layout.
	  */
	 void changeStatusDis()
	{
		String strIp; 
		String Ip;
		setWifiStatusBg(nstratstatus);
		mProgressBar.setMax((int)mTotalSize);
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = 0;
        WifiInfo wifiInfo = null;
        if ( wifiManager != null )
        {
        	try
			{
				wifiInfo = wifiManager.getConnectionInfo();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
        	if (wifiInfo != null)
            {
                ipAddress = wifiInfo.getIpAddress();
			}
		}
		
		if (ipAddress != 0)
		{
			String strName = wifiInfo.getSSID();
			if (2 == nstratstatus)
			{
				wifiTextView.setText("连接到：" + strName);
				bt_TextView.setBackgroundResource(R.drawable.btn_wifi_inport_close);
				bt_TextView.setText(R.string.stopwifymanger_string);
				Ip = intToIp(ipAddress);
				if (strNowWifiTransportVideo != "")
				{	
					// Size in MB with two decimals. Example: mTotalSize 10485760 gives "10.00".
					String strFileLen = String.format("%.2f", mTotalSize / 1024 / 1024);
					String s = "<font color='#49A3E2'>文件总大小["+ strFileLen +"MB]</font>";
					//去掉后缀名
					int l = strNowWifiTransportVideo.lastIndexOf(".");
					if(-1 !=  l)
					{
						strNowWifiTransportVideo = strNowWifiTransportVideo.substring(0, l);
					}
					strIp = "["+nNowWifiTransportVideoPrs+"]";
					// Example: "movie.mp4" with 1572864 bytes received shows as "movie[1.50 M]".
					wifiTextView.setText(strNowWifiTransportVideo + Html.fromHtml(strIp));
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress((int)nHttpBodyLenReceive);
					
					
					
				}
				else 
				{
					// The URL built from the current address and nListerPort is what the user
					// types into a browser; the same base is kept in strServetUrl for the upload
					// page.
					strIp = context.getResources().getString(R.string.ipaddrtip_string) + "\r\n http://" + Ip + ":" + nListerPort;
					strServetUrl = "http://" + Ip + ":" + nListerPort;
					ip_textViewTips.setText(strIp);
					ip_textViewTips.setVisibility(View.VISIBLE);
					wifiTextView.setText("连接到：" + strName);
					mProgressBar.setVisibility(View.GONE);
				}
				
			}
			else if(0 == nstratstatus)
			{
				wifiTextView.setText("检测到：" + strName);
				ip_textViewTips.setVisibility(View.GONE);
				bt_TextView.setBackgroundResource(R.drawable.btn_wifi_inport_open);
				bt_TextView.setText(R.string.startwifymanger_string);
				wifyti_wifymanger.setText(R.string.witytip_string);
				mWifiWarningTv.setVisibility(View.GONE);
			}
		}
		else
		{
			ChangStart(3);			
			if (3 == nstratstatus)
			{
				ip_textViewTips.setVisibility(View.GONE);
				wifiTextView.setText(R.string.nohavewifynet_string);
				bt_TextView.setBackgroundResource(R.drawable.btn_wifi_inport_open);
				bt_TextView.setText(R.string.nohavetosetnet_string);
				wifyti_wifymanger.setText(R.string.not_open_wifi_tip_string);
				mWifiWarningTv.setVisibility(View.VISIBLE);
			}
		}  
		
	}
	
	/**
	 * Called from both the main and worker threads; it only writes the field, and drawing is left
	 * to changeStatusDis.
	 */
	void ChangStart(int nstratstatus)
	{
		this.nstratstatus = nstratstatus;
	}
	public void Destroy()
	{
		unwifiStatusReceiver();
		CloseServr();
	}
	/**
	 * Removes queued progress refreshes (what 0), tells the listener to stop, stops its thread if
	 * still alive and clears both references so startwifi builds fresh ones. Exceptions are
	 * printed and swallowed, so callers always continue.
	 */
	void CloseServr()
	{
		try
		{
			if (timeoutHandler != null)
			{
				timeoutHandler.removeMessages(0);
			}
			if (null != ListenRunnable)
			{
				ListenRunnable.stopListener();	
			}
			ListenRunnable = null;
			if (hrunListenRunnableThead != null )
			{
				if (hrunListenRunnableThead.isAlive())
				{
					hrunListenRunnableThead.stop();
				}
			}
			hrunListenRunnableThead = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Reads the whole asset into memory so Content-Length is known before the body, sends one HTTP
	 * 200 reply with a GBK header and closes the connection. Returns false when the asset cannot
	 * be opened or the write fails.
	 */
	boolean sendRespondData(String strAssertFileName, Socket sClicent)
	{
		boolean bSuccess = false;
		InputStream inS = null;
		try
		{
			inS = assertManager.open(strAssertFileName);
			if( (null != inS))
			{
				ByteArrayOutputStream oStream = new ByteArrayOutputStream();
				byte[] buffread = new byte[1024];
				while (true)
				{
					int nlen = inS.read(buffread);
					if (nlen > 0)
					{
						oStream.write(buffread, 0, nlen);
					}
					else
					{
						break;
					}
				}
				String strHttpHeadO = "HTTP/1.1 200 OK " + "\r\n" + "Content-Type:text/html;charset=gbk" + "\r\n" + "Cache-Control:no-cache" + "\r\n"
				+ "Connection: close" + "\r\n" + "Content-Length:%d " + "\r\n" + "\r\n";
				String strHttp = String.format(strHttpHeadO, oStream.size());
				OutputStream out = sClicent.getOutputStream();
				BufferedOutputStream binOut = new BufferedOutputStream(out);							
				binOut.write(strHttp.getBytes("GBK"));
				binOut.write(oStream.toByteArray());
				binOut.flush();
				binOut.close();
				out.close();
				sClicent.close();
				bSuccess = true;
			}					
			
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (null != inS)
			{
				try
				{
					inS.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return bSuccess;
	}
	/**
	 * Same reply format as sendRespondData, but the body is the given string encoded as GBK and
	 * Content-Length counts those encoded bytes, so two Chinese characters count as 4.
	 */
	boolean sendFrameData(String strData, Socket sClicent)
	{
		boolean bSuccess = false;
		try
		{
			byte[] data = strData.getBytes("GBK");
			String strHttpHeadO = "HTTP/1.1 200 OK " + "\r\n" + 
			"Content-Type:text/html;charset=gbk" + "\r\n" + 
			"Cache-Control:no-cache" + "\r\n"+ 
			"Connection: close" + "\r\n" + 
			"Content-Length:%d " + "\r\n" + 
			"\r\n";
			String strHttp = String.format(strHttpHeadO, data.length);
			OutputStream out = sClicent.getOutputStream();
			BufferedOutputStream binOut = new BufferedOutputStream(out);							
			binOut.write(strHttp.getBytes("GBK"));
			binOut.write(data);
			binOut.flush();
			binOut.close();
			out.close();
			sClicent.close();
			bSuccess = true;
		}		
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return bSuccess;
	}

		
	/**
	 * Body of the listener thread: startWify binds the server socket, startListen accepts until
	 * stopListener sets bExit, and each connection is served by dealClientData on its own thread.
	 * m_sessions maps each open socket to its thread so stopListener can wait for and close them;
	 * mTimer holds the delayed screen-off task.
	 */
	@SuppressWarnings("deprecation")
	class MyListenerRunnable implements Runnable 
	{
		ServerSocket hlistenerSocket;
		HashMap<Socket, Thread> m_sessions = new HashMap<Socket, Thread>();
		boolean bExit = false;
		Timer mTimer = null;
		/**
		 * State 2 is set only when the socket is bound; whether binding failed or listening ended,
		 * the thread finishes by setting state 0.
		 */
		public void run()
		{
			hlistenerSocket = null;
			boolean hresult = startWify();
			if ((hresult != false))
			{
				if( (hlistenerSocket != null) && (hlistenerSocket.isBound()) )
				{
					ChangStart(2);
					startListen();
				}			
					
			}
			ChangStart(0);
		}
		/**
		 * Binding needs a Wi-Fi address; success or failure is also posted to hHandler so the
		 * screen updates on the main thread.
		 */
		@SuppressWarnings("deprecation")
		boolean startWify() 
		{
			boolean bSuccess = false;
			try
			{
				WifiManager wifiManager=(WifiManager)WifiInportActivity.this.context.getSystemService(Context.WIFI_SERVICE);
				int ipAddress = 0;
				if ( wifiManager != null )
		        {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null)
					{
						ipAddress = wifiInfo.getIpAddress();
					}
				}
				
				if (ipAddress != 0)
				{
					try
					{
						hlistenerSocket = new ServerSocket(nListerPort);
					}
					catch (BindException e)
					{
						hlistenerSocket = new ServerSocket(0);
						nListerPort = hlistenerSocket.getLocalPort();
					}					
					String strwifiip = intToIp(ipAddress);
					Message msg = hHandler.obtainMessage();
					msg.what = STARTWIFY_SUCCESS;
					Bundle data = new Bundle();
					data.putString(stripKey, strwifiip);
					msg.setData(data);
					hHandler.sendMessage(msg);
					bSuccess = true;
				}
				else
				{
					Message msg = hHandler.obtainMessage();
					msg.what = STARTWIFY_FAILT;
					hHandler.sendMessage(msg);
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				bSuccess = false;
				Message msg = hHandler.obtainMessage();
				msg.what = STARTWIFY_FAILT;
				hHandler.sendMessage(msg);
			}
			return bSuccess;
		}
		/**
		 * Loops on accept until bExit. stopListener closes the socket, which makes a blocked
		 * accept throw; the exception is caught and the loop then sees bExit and ends.
		 */
		boolean startListen()
		{
			boolean bSuccess = false;
			bSendStatics = false;
			if (null != hlistenerSocket)
			{
				while (!bExit)
				{
					try
					{
						final Socket hSessionSoket = hlistenerSocket.accept();
						
						if (hSessionSoket != null)
						{
							// When dealClientData returns, the session thread removes its socket
							// from m_sessions under the same lock as the put below.
							MyRunnable sessionRunnable = new MyRunnable()
							{
								@Override
								public void run()
								{
									if (null != aSessionSoket)
									{
										dealClientData(aSessionSoket);
										synchronized (m_sessions)
										{
											if (m_sessions.containsKey(aSessionSoket))
											{
												m_sessions.remove(aSessionSoket);
											}
										}
									}
								}
							};
							// setSocket runs before start, so the new thread already sees the
							// socket in aSessionSoket.
							sessionRunnable.setSocket(hSessionSoket);
							Thread t = new Thread(sessionRunnable);
							t.start();
							synchronized (m_sessions)
							{
								m_sessions.put(hSessionSoket, t);
							}
						}
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			return bSuccess;
		}
		
		/**
		 * Sets bExit first so the accept loop and session read loops end, clears upload progress
		 * and closes the server socket. Then, holding the m_sessions lock, it waits up to 1 s for
		 * each session thread and closes its socket, which ends a read still blocked on it.
		 */
		void stopListener()
		{
			bExit = true;
			strNowWifiTransportVideo = "";
			nNowWifiTransportVideoPrs = "";
			mTotalSize = 0;
			turnScreenOff();
			if (null != hlistenerSocket)
			{
				try
				{
					hlistenerSocket.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				hlistenerSocket = null;
			}
			try
			{
				synchronized (m_sessions)
				{
					if (m_sessions != null)
					{
						if (m_sessions.size() > 0)
						{
							Iterator<Socket> it = m_sessions.keySet().iterator();
							if (it != null)
							{
								while (it.hasNext())
								{
									try
									{
										Socket socket = it.next();
										Thread t = m_sessions.get(socket);
										if (t != null)
										{
											if (t.isAlive())
											{
												t.join(1000);
											}
										}
										socket.close();
									}
									catch (IOException e)
									{
										e.printStackTrace();
									}
								}
							}
							m_sessions.clear();
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Turns the screen off 5 s after a transfer ends or fails; only one timer is kept, and
		 * stopTime cancels it whenever more body data arrives.
		 */
		void startTime()
		{
			if(null == mTimer)
			{
				mTimer = new Timer();
				mTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						turnScreenOff();
					}
				}, 5*1000);
			}
		}
		void stopTime()
		{
			if(null != mTimer)
			{
				mTimer.cancel();
				mTimer = null;
			}
		}
		/**
		 * Serves one connection. It reads up to 1 KiB until the header end appears, then picks a
		 * reply: a known asset name in the request line gets that asset, resetframe.html gets a
		 * small page with the free space, a request with Content-Length is treated as a multipart
		 * upload written to a file, and anything else gets the upload page. nExceptionStatus
		 * tracks progress (1 file opened, 2 boundary reached, 0 reply sent) for the catch block.
		 */
		@SuppressWarnings("resource")
		void dealClientData(Socket aSessionSoket)
		{
			int nExceptionStatus = 0xFF;
			String strUpLoadFileName = null;
			FileOutputStream dataoutfile = null;
			String strFileNamed = "";
			try
			{
				// The upload folder is the last directory from UMVideoManager whose path contains
				// both "sdcard" and "UMMovie", or strUpLoadDir when none match.
				String fileurl = strUpLoadDir;
				Collection<String> dirs = UMVideoManager.getDefault().getAllUMVideoDir(null);
				if (null != dirs)
				{
					for (String dir : dirs)
					{
						if (dir.contains("sdcard") && dir.contains("UMMovie"))
						{
							fileurl = dir;
						}
					}
				}
				File path = new File(fileurl);
				if (!path.exists())
				{
					path.mkdir();
				}
				long nAvailSize = SDCardUtil.getSDCardAvailSize();
				InputStream reader = aSessionSoket.getInputStream();
				byte[] byteTag = null;
				BufferedInputStream binReader = new BufferedInputStream(reader);
				// A 3 s read timeout makes a stalled read throw SocketTimeoutException; in the
				// body loop that is caught and the read is tried again.
				if (0 == aSessionSoket.getSoTimeout())
				{
					aSessionSoket.setSoTimeout(3 * 1000);// 3s超时
				}
				aSessionSoket.setReceiveBufferSize(100 * 1024);
				int nbufflen = 1 * 1024;
				byte[] readbuff = new byte[nbufflen];
				// A first read of zero bytes or end of stream closes the connection with no reply.
				int nreadlen = binReader.read(readbuff);
				if (nreadlen <= 0)
				{
					reader.close();
					aSessionSoket.close();
					return;
				}
				myInteger npos = new myInteger();

				//读取直到完整的HTTP头
				int nHttpBodyPosB = 0;
				byte[] subbyte = "\r\n\r\n".getBytes();
				// Results come back through npos, with -1 meaning not found. While the header end
				// is missing, more bytes are read into the rest of the buffer; a full 1 KiB buffer
				// without it throws and lands in the catch block.
				funClass.bytebyte(readbuff, subbyte, npos, 0);
				while (-1 == npos.get())
				{
					if (nreadlen < nbufflen)
					{
						nreadlen += binReader.read(readbuff, nreadlen, nbufflen - nreadlen);
						funClass.bytebyte(readbuff, subbyte, npos, 0);
					}
					else
					{
						throw new Exception();
					}
				};
				
				// Offset of the first body byte. Example: header end found at 200 gives 204.
				nHttpBodyPosB = npos.get() + subbyte.length;
				byte[] bytebuff = new byte[nreadlen];
				ByteBuffer.wrap(readbuff, 0, nreadlen).get(bytebuff);

				// downfile stays two zero bytes unless a GET line with a CRLF is found, so for a
				// POST none of the asset names below match and control reaches the Content-Length
				// check.
				byte[] downfile = new byte[2];
				subbyte = "GET ".getBytes();
				funClass.bytebyte(bytebuff, subbyte, npos, 0);
				if( -1 != npos.get())
				{
					subbyte =  "\r\n".getBytes();
					funClass.bytebyte(bytebuff, subbyte, npos, 0);
					if( -1 != npos.get())
					{
						downfile = funClass.copyByte(bytebuff, npos.get());
					}
				}
				
				//请求公共资源
				subbyte = "swfupload.js".getBytes();
				funClass.bytebyte(downfile, subbyte, npos, 0);
				if(-1 != npos.get())
				{
					sendRespondData("assist/js", aSessionSoket);
					return;
				}
				subbyte = "swfupload.cookies.js".getBytes();
				funClass.bytebyte(downfile, subbyte, npos, 0);
				if(-1 != npos.get())
				{
					sendRespondData("assist/cookies", aSessionSoket);
					return;
				}
				
				subbyte = "company.png".getBytes();
				funClass.bytebyte(downfile, subbyte, npos, 0);
				if(-1 != npos.get())
				{
					sendRespondData("assist/company", aSessionSoket);
					return;
				}
				subbyte = "swfupload.swf".getBytes();
				funClass.bytebyte(downfile, subbyte, npos, 0);
				if(-1 != npos.get())
				{
					sendRespondData("assist/flash", aSessionSoket);
					return;
				}
				subbyte = "crossdomain.xml".getBytes();
				funClass.bytebyte(downfile, subbyte, npos, 0);
				if(-1 != npos.get())
				{
					sendRespondData("assist/xml", aSessionSoket);
					return;
				}
				subbyte = "swfu_bgimg.jpg".getBytes();
				funClass.bytebyte(downfile, subbyte, npos, 0);
				if(-1 != npos.get())
				{
					sendRespondData("assist/btbg", aSessionSoket);
					return;
				}
				subbyte = "resetframe.html".getBytes();
				funClass.bytebyte(downfile, subbyte, npos, 0);
				if(-1 != npos.get())
				{
					// The free SD card size is placed as the value of the availsize input.
					String strFormat = "<html><body><input id=\"availsize\" type=\"text2\" value=\"%d\" size=\"0\" type=\"hidden\" readOnly/></body></html>";
					String strData = String.format(strFormat, nAvailSize);
					sendFrameData(strData, aSessionSoket);
					return;
				}	
				// Content-Length is searched in all bytes read so far, so only a request that
				// declares a body reaches the upload branch.
				subbyte = "Content-Length:".getBytes();
				funClass.bytebyte(bytebuff, subbyte, npos, 0);
				double nHttpBodyAllLen = 0;
				if( -1 != npos.get() )
				{
					int nIntPosb = npos.get() + subbyte.length;
					// Skips spaces (byte 32) after the colon, then collects digits up to the first
					// non-digit. Example: "Content-Length:  12345\r\n" gives strLen "12345" and
					// nHttpBodyAllLen 12345.
					while(32 == bytebuff[nIntPosb])
					{
						nIntPosb++;
					}
					
					String strLen = new String();
					for(int i = 0; i< bytebuff.length-nIntPosb; i++)
					{
						char c = (char)bytebuff[nIntPosb + i] ;

						if(Character.isDigit(c) != true)
						{
							break;
						}
						strLen += c;						
					}
					if(strLen.length() > 0)
					{
						int u = Integer.parseInt(strLen);
						nHttpBodyAllLen = u;
					}
					
					subbyte = "Content-Type:".getBytes();
					funClass.bytebyte(bytebuff, subbyte, npos, 0);
					if( -1 != npos.get())
					{
						nIntPosb = npos.get();
						
						subbyte =  "\r\n".getBytes();
						funClass.bytebyte(bytebuff, subbyte, npos, nIntPosb);
						if( -1 != npos.get())
						{
							int nIntPose = npos.get() ;
							byte[] typedata = new byte[nIntPose - nIntPosb];
							ByteBuffer.wrap(bytebuff, nIntPosb, nIntPose - nIntPosb).get(typedata);
							
							// byteTag gets everything after "boundary=" up to the end of the
							// Content-Type line. Example: "multipart/form-data; boundary=XyZ"
							// gives "XyZ", and in the body each delimiter is "\r\n--XyZ".
							subbyte = "boundary=".getBytes();
							funClass.bytebyte(typedata, subbyte, npos, 0);
							if( -1 != npos.get())
							{
								nIntPosb = npos.get() + subbyte.length;
								byteTag = new byte[typedata.length - nIntPosb];
								ByteBuffer.wrap(typedata, nIntPosb, typedata.length - nIntPosb).get(byteTag);
							}
						}
					}					
				}
				// Pacing: nTimes counts passes and after every two the thread sleeps 10 ms before
				// reading again; each read takes at most 100 KiB.
				final int nbusytimes = 2;
				final int nwaitermisc = 10;
				final int nbodylen = 100*1024;
				int nTimes = 0;
				int ndataposb = 0;
				boolean bFinished = false;
				boolean bColseSock = false;
				File file = null;
				//接收上传的文件数据
				if (!bExit && (nHttpBodyAllLen > 0) && (nHttpBodyPosB > 0))
				{	
					stopTime();
					turnScreenOn();
					byte[] tmpdata = null;
					double nBodyLenReceive = 0;
					// Body bytes that came with the header are kept in tmpdata and counted as
					// received, so they are scanned before the first body read.
					if(bytebuff.length > nHttpBodyPosB)
					{
						int ncopylen = bytebuff.length - nHttpBodyPosB;
						tmpdata = new byte[ncopylen];//剩余不完整数据长度
						ByteBuffer.wrap(bytebuff, nHttpBodyPosB, ncopylen).get(tmpdata);
						nBodyLenReceive = ncopylen;//当前serverSocket已经接收到的数据长度
					}
					nHttpBodyLenReceive = nBodyLenReceive;
					mTotalSize = nHttpBodyAllLen;//总需要接收的数据长度
					byte[] readdata = new byte[nbodylen];
					// Runs while bytes remain or the last data is unscanned; once nBodyLenReceive
					// equals Content-Length no read is made, nreadlen stays 0 and only the carried
					// bytes are scanned.
					while ((nHttpBodyAllLen > 0) && !bFinished && (nHttpBodyAllLen >= nBodyLenReceive))
					{
						stopTime();
						turnScreenOn();
						if (nbusytimes == nTimes)
						{
							Thread.sleep(nwaitermisc);
							nTimes = 0;
						}
						nTimes++;
						if (bExit)
						{
							reader.close();
							aSessionSoket.close();
							bColseSock = true;
							//接收数据线程结束接收
							break;
						}
						
						nreadlen = 0;
						if(nHttpBodyAllLen > nBodyLenReceive)
						{
							try
							{
								nreadlen = binReader.read(readdata);
							}
							catch (SocketTimeoutException e)
							{
								//超时了
								continue;
							}
							if (nreadlen <= 0)
							{
								reader.close();
								aSessionSoket.close();
								bColseSock = true;
								//接收数据线程结束接收
								break;
							}
						}								
						
						//累加当前接收到的数据长度
						nBodyLenReceive += nreadlen;
						nHttpBodyLenReceive = nBodyLenReceive;
						nNowWifiTransportVideoPrs = formatSize(nBodyLenReceive);
						
						
						// Posts a progress refresh only when none is queued; timeoutHandler frees
						// the slot once it has redrawn.
						synchronized (ntimeoutMessageCount)
						{
							if (ntimeoutMessageCount < MAXMESSAGECOUNT)
							{
								ntimeoutMessageCount++;
								timeoutHandler.sendEmptyMessage(0);
							}
						}
						// Joins the bytes carried from the previous pass with this read, so a
						// delimiter split across two reads is still found.
						byte[] ndelbodydata ;
						if(null != tmpdata)
						{
							ndelbodydata = new byte[tmpdata.length + nreadlen];
							ByteBuffer.wrap(tmpdata).get(ndelbodydata, 0, tmpdata.length);
							ByteBuffer.wrap(readdata).get(ndelbodydata, tmpdata.length, nreadlen );
						}
						else
						{
							ndelbodydata = new byte[nreadlen];
							ByteBuffer.wrap(readdata).get(ndelbodydata);
						}		
						tmpdata = null;
						if(null != dataoutfile )
						{
							//已经找到了body体, 并且打开了文件
							subbyte = byteTag;
							funClass.bytebyte(ndelbodydata, subbyte, npos, 0);
							if (-1 != npos.get())
							{	
								// Example: byteTag found at 50, with "--" at 48–49 and CRLF at
								// 46–47; backing up stops at 48, subtracting 2 gives 46, so bytes
								// 0–45 are written and the CRLF before the delimiter is left out.
								int ndatapose = npos.get();
								//后退到"--"
								while((ndatapose > 0) && (ndelbodydata[ndatapose - 1] == '-'))
								{
									ndatapose--;
								}
								//后退到"\r\n"
								ndatapose -=  "\r\n".length();
								dataoutfile.write(ndelbodydata, 0, ndatapose);
								dataoutfile.flush();
								bFinished = true;
								strNowWifiTransportVideo = "";
								nNowWifiTransportVideoPrs = "";
								synchronized (ntimeoutMessageCount)
								{
									if (ntimeoutMessageCount < MAXMESSAGECOUNT)
									{
										ntimeoutMessageCount++;
										timeoutHandler.sendEmptyMessage(0);
									}
								}
								nExceptionStatus = 2;
							}	
							else
							{
								// With no delimiter yet, everything except the last byteTag.length
								// + 4 bytes is written and those are carried in tmpdata, since
								// "\r\n--" plus the boundary could start inside them. Example: a
								// 30-byte boundary and a 102400-byte chunk write 102366 and carry
								// 34.
								int nlen2 = ndelbodydata.length;//剩余本次接收到的数据长度
								int nkeeplen = byteTag.length + "\r\n--".length();
								if(nlen2 > nkeeplen)
								{
									//写盘剩余不是终止符的数据
									dataoutfile.write(ndelbodydata, 0, nlen2 - nkeeplen);
									dataoutfile.flush();
									tmpdata = new byte[nkeeplen];
									ByteBuffer.wrap(ndelbodydata, nlen2 - nkeeplen, nkeeplen).get(tmpdata);
								}
								else
								{
									tmpdata = new byte[nlen2];
									ByteBuffer.wrap(ndelbodydata, 0, nlen2).get(tmpdata);
								}												
							}
							continue;
						}
						
						//没有找到数据起始位，查找数据起始位
						String strFileNameFind = "name=\"Filedata\"; filename=\"";
						subbyte = strFileNameFind.getBytes();
						int nIntPosb = 0;
						funClass.bytebyte(ndelbodydata, subbyte, npos, nIntPosb);
						if (-1 == npos.get() || (null != dataoutfile))
						{
							continue;
						}
						nIntPosb = npos.get() + subbyte.length;
						strFileNameFind = "\"";
						subbyte = strFileNameFind.getBytes();
						funClass.bytebyte(ndelbodydata, subbyte, npos, nIntPosb);
						if (-1 == npos.get())
						{
							continue;
						}
						int nIntPose = npos.get();
						byte[] filename = new byte[nIntPose
								- nIntPosb];
						ByteBuffer.wrap(ndelbodydata, nIntPosb,
								nIntPose - nIntPosb).get(filename);
						String strFileName = new String(
								filename);
						//只保留文件名，去掉路径部分
						int nfilebpos = Math.max(strFileName.lastIndexOf("\\"),
								strFileName.lastIndexOf("/"));
						// Example: "C:\videos\a.mp4" becomes "a.mp4".
						if (-1 != nfilebpos)
						{								
							strFileName = strFileName
									.substring(nfilebpos + 1);
						}
						if ((strFileName != null)
								&& (strFileName.length() > 0))
						{
							// File data starts after the blank line ending the part headers; if it
							// is not in this chunk, the chunk is dropped and the search repeats on
							// the next one.
							strFileNameFind = "\r\n\r\n";
							subbyte = strFileNameFind.getBytes();
							funClass.bytebyte(ndelbodydata, subbyte, npos, nIntPosb);
							if (-1 != npos.get())
							{
								//匹配到文件名
								ndataposb = npos.get() + subbyte.length;
								//文件名过长时截断
								if (strFileName.length() > nMaxFileNameLen)
								{
									strFileName = strFileName.substring(0, nMaxFileNameLen);
								}
								strNowWifiTransportVideo = strFileName;

								if (null == dataoutfile)
								{
									file = new File(fileurl
											+ "/" + strFileName);
									boolean bexit = file
											.exists();
									// An existing file with the same name is kept; the new file
									// gets the current time formatted as yyyyMMddHHmmssSSS plus an
									// underscore as a prefix, and strFileNamed records that path
									// for the catch block.
									if (bexit)
									{

										Date curDate = new Date(
												System.currentTimeMillis());// 获取当前时间
										SimpleDateFormat formatter = new SimpleDateFormat(
												"yyyyMMddHHmmssSSS_");
										String str = formatter
												.format(curDate);
										strFileName = str + strFileName;
										file = new File(fileurl + "/"
												+ strFileName);
										strFileNamed = fileurl + "/"
												+ strFileName;

									}
									strUpLoadFileName = fileurl + "/" + strFileName; 
									// Opened in append mode, so each write adds to the end of the
									// file.
									dataoutfile = new FileOutputStream(file, true);
									nExceptionStatus = 1;
								}

								//处理本次数据中文件头之后的部分
								subbyte = byteTag;
								funClass.bytebyte(ndelbodydata, subbyte, npos, ndataposb);

								if (-1 != npos.get() )
								{	
									int ndatapose = npos.get();
									while((ndatapose > 0) && (ndelbodydata[ndatapose - 1] == '-'))
									{
										ndatapose--;
									}
									// Same backing up as in the open-file branch, but the write
									// starts at ndataposb, so the part headers are not written to
									// the file.
									dataoutfile.write(ndelbodydata, ndataposb, ndatapose - "\r\n".length() - ndataposb);	
									dataoutfile.flush();
									bFinished = true;
									strNowWifiTransportVideo = "";
									nNowWifiTransportVideoPrs = "";
									synchronized (ntimeoutMessageCount)
									{
										if (ntimeoutMessageCount < MAXMESSAGECOUNT)
										{
											ntimeoutMessageCount++;
											timeoutHandler.sendEmptyMessage(0);
										}
									}
									nExceptionStatus = 2;
								}
								else
								{					
									
									// Same carry rule as the open-file branch, with lengths
									// counted from ndataposb.
									int nlen2 = ndelbodydata.length - ndataposb;
									int nkeeplen = byteTag.length + "\r\n--".length();
									if(nlen2 > nkeeplen)
									{
										dataoutfile.write(ndelbodydata, ndataposb, nlen2 - nkeeplen);
										dataoutfile.flush();
										//将剩余有效数据保存
										tmpdata = new byte[nkeeplen];
										ByteBuffer.wrap(ndelbodydata, ndelbodydata.length - nkeeplen, nkeeplen).get(tmpdata);
									}
									else
									{
										tmpdata = new byte[nlen2];
										ByteBuffer.wrap(ndelbodydata, ndataposb, nlen2 ).get(tmpdata);
									}											
								}
							}
							continue;
						}
						// Reached only when the name is empty after the path is stripped; the loop
						// ends without opening a file.
						strUpLoadFileName = null;
						break;
					}
					// If the loop ended because of bExit or a closed stream, the partial file is
					// deleted; otherwise the finished file is only closed.
					if (bColseSock)
					{
						if (null != dataoutfile)
						{
							if(null != file )
							{
								if(file.exists())
								{
									file.delete();
								}
							}
							dataoutfile.close();	
							dataoutfile = null;
						}
					}
					else if(null != dataoutfile)
					{
						dataoutfile.close();	
						dataoutfile = null;
					}
				}
				
				// Any request with a body gets only the free SD card size as decimal digits,
				// written straight to the socket. A finished upload then sends the statistics
				// event once per session, goes into the media database when VideoType accepts its
				// name, is added to mWifiFinishedArray, triggers the list refresh broadcast and
				// starts the screen-off timer.
				if ((nHttpBodyAllLen > 0))
				{		
					OutputStream out = aSessionSoket.getOutputStream();
					BufferedOutputStream binOut = new BufferedOutputStream(out);							
					String str = String.format("%d", nAvailSize);
					byte[] b = str.getBytes("GBK");	  
					binOut.write(b);
					binOut.flush();
					binOut.close();
					aSessionSoket.close();
					nExceptionStatus = 0;
					if(!bSendStatics)
					{
						hHandler.sendEmptyMessage(WIFI_RECEIVEFILE);
						bSendStatics = true;
					}
					if(VideoType.canAccept(strUpLoadFileName)){
						GetVedioInfo.putIntoDataBase(context.getContentResolver(), new File(strUpLoadFileName), true);
					}
					
					if (null == mWifiFinishedArray)
					{
						mWifiFinishedArray = new ArrayList<String>();
					}
					mWifiFinishedArray.add(strUpLoadFileName);
					
					timeoutHandler.sendEmptyMessage(SendVedio_Finished);
					startTime();
				}
				else
				{
					// Any other request gets the upload page: mainpage1, then strFormatMainPageMid
					// filled with the free size and strServetUrl, then mainpage3, sent as GBK with
					// Content-Length counting the encoded body.
					String strHttpHead = "HTTP/1.1 200 OK " + "\r\n" + "Content-Type:text/html;charset=gbk" + "\r\n" + "Cache-Control:no-cache" + "\r\n"
							+ "Connection: close" + "\r\n" + "Content-Length:%d " + "\r\n" + "\r\n";
					
					//读取首页Web
					OutputStream out = aSessionSoket.getOutputStream();
					BufferedOutputStream binOut = new BufferedOutputStream(out);					
					String strAllBody = null;
					try
					{
						ByteArrayOutputStream oStream = new ByteArrayOutputStream();
						InputStream inS = assertManager.open("assist/mainpage1");
						
						if(null != inS)
						{
							byte[] buffread = new byte[1024*5];
							while (true)
							{
								int nlen = inS.read(buffread);
								if (nlen > 0)
								{
									oStream.write(buffread, 0, nlen);
								}
								else
								{
									inS.close();
									break;
								}
							}
							
						}
						
						
						byte[] ba = String.format(strFormatMainPageMid, 
								nAvailSize, 
								strServetUrl, 
								strServetUrl,
								strServetUrl,
								false
								).getBytes();
						
						
						oStream.write(ba);
						inS = assertManager.open("assist/mainpage3");
						
						if(null != inS)
						{
							byte[] buffread = new byte[1024*5];
							while (true)
							{
								int nlen = inS.read(buffread);
								if (nlen > 0)
								{
									oStream.write(buffread, 0, nlen);
								}
								else
								{
									inS.close();
									break;
								}
							}
						}							
						
						strAllBody = new String(oStream.toByteArray(),"GBK");					
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					byte[] body = strAllBody.getBytes("GBK");
					int nContentLen = body.length;
					String strSendHttpHead = String.format(strHttpHead, nContentLen);
					binOut.write(strSendHttpHead.getBytes("GBK"));
					binOut.write(body);
					binOut.flush();
					binOut.close();
					if (null != reader)
					{
						binReader.close();
						reader.close();
					}
					aSessionSoket.close();
				}					
			}
			catch (Exception e)
			{
				// SocketException and IOException set status 4, so message 1 (interruption toast,
				// state 0, server closed) is sent only when some other exception ends an upload
				// whose file is open; all other cases post a plain refresh. The socket and any
				// open file are then closed.
				startTime();
				if (e instanceof SocketException)
				{
					nExceptionStatus = 0x4;
				}
				else if ( e instanceof IOException)
				{
					nExceptionStatus = 0x4;
				}
				strNowWifiTransportVideo = "";
				nNowWifiTransportVideoPrs = "";
				if (1 == nExceptionStatus)
				{
					timeoutHandler.sendEmptyMessage(1);
				}
				else
				{
					timeoutHandler.sendEmptyMessage(0);
				}

				try
				{
					aSessionSoket.close();
				}
				catch (IOException e1)
				{
					e1.printStackTrace();
				}
				
				if (null != dataoutfile)
				{
					try
					{
						dataoutfile.close();
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
				}
				//未上传成功或者出现异常，都删除文件
				File file = new File(strFileNamed);
				if(file.exists())
				{
					file.delete();
				}
			}
		}
	}
	/**
	 * Holds the accepted socket for a session thread; startListen subclasses it to supply run, and
	 * setSocket must be called before the thread starts.
	 */
	class MyRunnable implements Runnable
	{
		Socket aSessionSoket = null;

		public void setSocket(Socket socket)
		{
			aSessionSoket = socket;
		}
		
		public void run() 
		{
		}
	}
	/**
	 * Wi-Fi turning off, turned off or unknown forces state 3; Wi-Fi turning on resets to 0 and
	 * stops the server; the enabled state does nothing. Any network state broadcast carrying
	 * network info also resets to 0 and closes the server, so a reconnect ends a running server.
	 */
	private class wifiStatusReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent) 
		{
            String strAction = intent.getAction();
            if( WifiManager.WIFI_STATE_CHANGED_ACTION.equals(strAction) )
            {
            	// The default of 0 equals WIFI_STATE_DISABLING, so a broadcast without the extra
            	// is handled as Wi-Fi being turned off.
            	int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            	
                switch (wifiState)
				{
				case WifiManager.WIFI_STATE_ENABLED:
					break;
				case WifiManager.WIFI_STATE_DISABLED:
					ChangStart(3);
					changeStatusDis();
					break;
				case WifiManager.WIFI_STATE_ENABLING:
					ChangStart(0);
					CloseServr();
					changeStatusDis();
					break;
				case WifiManager.WIFI_STATE_DISABLING:
					ChangStart(3);
					changeStatusDis();
					break;
				case WifiManager.WIFI_STATE_UNKNOWN:
					ChangStart(3);
					changeStatusDis();
					break;
				default:
					break;
				}                
			}
            else if( WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(strAction) )
            {
            	Parcelable mNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if( null != mNetworkInfo )
                {
                	ChangStart(0);
            		CloseServr();
            		changeStatusDis();
                } 
            } 
		}
	}
	/**
	 * Listener thread and its runnable; CloseServr clears both and startwifi rebuilds them.
	 */
	Thread hrunListenRunnableThead = null;
	MyListenerRunnable ListenRunnable = null;

	wifiStatusReceiver receiver = null;
	/**
	 * One receiver is registered with two filters, and the single unregisterReceiver in
	 * unwifiStatusReceiver removes both; the null check prevents registering twice.
	 */
	void initwifiStatusReceiver()
	{
		if (null == receiver)
		{
			receiver = new wifiStatusReceiver();
			IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
			context.registerReceiver(receiver, filter);
			
			IntentFilter filter1 = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			context.registerReceiver(receiver, filter1);
		}
	}
	void unwifiStatusReceiver()
	{
		if ( null != receiver )
		{
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	/**
	 * Picks the largest 1024-based unit the size reaches. Example: 500 gives "500 B", 1536 gives
	 * "1.50 K", 1572864 gives "1.50 M".
	 */
	public static String formatSize(double size)
	{
		float kb = 1024;
		float mb = (kb * 1024);
		float gb = (mb * 1024);
		String s;
		if (size < kb)
		{
			s = String.format("%d B", (int) size);
		}
		else if (size < mb)
		{
			s = String.format("%.2f K", size / kb);
		}
		else if (size < gb)
		{
			s = String.format("%.2f M", size / mb);
		}
		else
		{
			s = String.format("%.2f G", size / gb);
		}
		return s;
	}
}
