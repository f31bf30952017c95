/*
 * Application class that sets up analytics, the Tieba SDK, crash handling, version data and the
 * new-version prompt state, then loads the saved video directories in the background.
 * readyVedioDir sets IsLoadingVedioDir before starting an AsyncTask; the task clears
 * UMVideoManager, reloads the directory list from the content resolver, clears the flag, then
 * sends the "LunchLoadingVedioData" broadcast on the UI thread. The flag's accessors are
 * synchronized because the worker thread writes it while other code reads it. mNewVerPrompt is
 * static and stays null until onCreate runs.
 */
package com.um.player.phone.videos;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.baidu.tiebasdk.TiebaSDK;
import com.tendcloud.tenddata.TCAgent;
import com.um.fun.PrintLog;
import com.um.network.params.UMCommonNetworkParams;
import com.um.player.phone.data.UMVideoManager;
import com.um.player.phone.update.VerUpdater;
import com.um.util.CrashHandler;
import com.um.util.V5DecodeManage;
import com.um.yobo.YoboApp;

import java.util.Collection;
import java.util.List;

public class MyApplication extends YoboApp {
	private static final String TIEBA_PROCESS = ":remote";
	private boolean bIsSystemShundown = false;
	private boolean bRunningMainActivity = false;
	private boolean IsLoadingVedioDir = false;
	static NewVerPromptInfo mNewVerPrompt = null;

	/**
	 * Finds the entry whose pid is this process's pid and compares its name, ignoring case, to the
	 * package name plus ":remote". It returns false when the ActivityManager or the process list
	 * is null, or when no entry matches.
	 */
	public boolean isTiebaProcess() {
        boolean ret = false;

        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        if (am == null)
            return ret;

        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        int pid = android.os.Process.myPid();

        String tiebaProcess = getPackageName() + MyApplication.TIEBA_PROCESS;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).pid == pid) {
                    String name = list.get(i).processName;
                    if (name != null && name.equalsIgnoreCase(tiebaProcess)) {
                        ret = true;
                    }
                    // The search stops at the first pid match, even when the name does not match.
                    break;
                }
            }
        }

        return ret;
    }



	@Override
	public void onCreate() 
	{
		super.onCreate();

        //监听应用所有界面
        TCAgent.init(getApplicationContext(),"YOUR_TALKINGDATA_APP_ID", UMCommonNetworkParams.getRhv());

		TiebaSDK.init(this);
		TiebaSDK.setFrom("SDK_DEMO");

        // 抓取全局异常崩溃
        CrashHandler crashHandler = CrashHandler.getInstance(getApplicationContext());
        crashHandler.init();

        VerUpdater.GeneratorAppVerInteger(this);
        V5DecodeManage.getinstance().getAppPath(this);

		mNewVerPrompt = new NewVerPromptInfo(this);

        // Runs last, so everything set up above is ready before the background load starts.
        readyVedioDir();

		PrintLog.d("loaddatamy", "MyApplication==>onCreate()");
    }

	public void setIsSystemShundown(boolean bisSystemShundown) {
		this.bIsSystemShundown = bisSystemShundown;
	}

	public boolean getIsSystemShundown() {
		return this.bIsSystemShundown;
	}

	public void setIsRunInMainActivity(boolean bIsRun) {
		this.bRunningMainActivity = bIsRun;
	}

	public boolean getIsRunInMainActivity() {
		return this.bRunningMainActivity;
	}

    public synchronized boolean getIsLoadingVedioDir() {
        return IsLoadingVedioDir;
    }

    public synchronized void setIsLoadVedioDir(boolean bLoadingVedioDir) {
        this.IsLoadingVedioDir = bLoadingVedioDir;
    }

	public static NewVerPromptInfo GetNewVerPrompt() { return mNewVerPrompt; }


    private void readyVedioDir() {
        // Set here on the calling thread, not inside the task, so a check made right after
        // onCreate already sees the load as running.
        setIsLoadVedioDir(true);

        AsyncTask<Void, Void, Boolean> dirTask = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                UMVideoManager.getDefault().clealAllData();
                Collection<String> tmps = UMVideoManager.getDefault().getAllUMVideoDir(getContentResolver());

                boolean bIsRecive = false;
                if((tmps != null) && (tmps.size() > 0))
                {
                    PrintLog.d("loaddatamy", "数据库有视频数据");
                    bIsRecive = true;
                }
                // Cleared on the worker thread before onPostExecute, so the flag may read false a
                // little before the broadcast is sent.
                setIsLoadVedioDir(false);
                return bIsRecive;
            }

            @Override
            protected void onPostExecute(Boolean bIsRecive) {
                super.onPostExecute(bIsRecive);
                PrintLog.d("loaddatamy", "数据库数据加载完成");
                PrintLog.d("loaddata", "发送广播");
                Intent in = new Intent("LunchLoadingVedioData");
                // IsFinish is always true; the broadcast does not carry whether any directories
                // were found.
                in.putExtra("IsFinish", true);
                sendBroadcast(in);
            }
        };
        dirTask.execute();
    }

    public WindowManager.LayoutParams getMywmParams() {
        return wmParams;
    }

    private WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
    public static Context activitycontext = null;
}
