/*
 * Fetches and installs a decoder library in the background while a cancelable progress dialog is
 * shown. The constructor puts the dialog on screen, doInBackground asks VerUpdater whether a newer
 * plugin exists, downApk streams the archive into the app directory and publishes percentages to
 * onProgressUpdate, and upZipFile extracts it under the name V5DecodeManage supplies before the
 * archive is deleted. Two flags link the threads: the dialog's cancel handler sets bCancel, which
 * stops the download loop, and background failures set bhasException, which onPostExecute reads to
 * choose between a toast and the listener's completion callback. Set the listener before execute
 * so the final callbacks reach it.
 */
package com.um.player.phone.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.um.mplayer.R;
import com.um.player.phone.videos.ISearchListener;
import com.um.util.V5DecodeManage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownV5Decode extends AsyncTask<String, String, String> 
{
	private Context context;
	private VerUpdater m_verupdater;
	private ProgressDialog progress;
	/**
	 * Set on the worker thread by any download or extraction failure and read in onPostExecute;
	 * nothing resets it, so each instance serves one run.
	 */
	boolean bhasException = false;
	private ISearchListener listener;
    /**
     * Set by the dialog's cancel handler on the UI thread and checked by the download loop before
     * each read.
     */
    boolean bCancel = false;
    
	/**
	 * Target folder for both the downloaded archive and the extracted library.
	 */
	String strappdir;
	
    public DownV5Decode(Context ctx)
    {
    	context = ctx;
    	m_verupdater = new VerUpdater(ctx,true) ;
		String strWait = context.getString(R.string.updating);
		// ProgressDialog.show displays the dialog at once, so building this task puts it on screen
		// before execute is called, and the task must be built on the UI thread.
		progress = ProgressDialog.show(ctx, null, strWait);
		progress.setCanceledOnTouchOutside(false);
		strappdir = V5DecodeManage.getinstance().getAppPath(context);
		String strtips = "\u59dd\uff45\ufffd\ufffd\ufffd\ufffd\u6d93\ufffd\u6d47\ufffd\ufffd\u6b22,\u7487\u98ce\ufffd\u7edb\ufffd\u6d93\ufffd\u6d47\u6769\ufffd\ufffd\u6d93\ufffd\ufffd\ufffd\u5757\ufffd\ufffd\u7334\ufffd\ufffd\ufffd\ufffd\u6d7c\ufffd\ufffd\ufffd\u6751\ufffd\ufffd\u3124\ufffd\ufffd\ufffd\ufffd!";
		progress.setMessage(strtips);	
		progress.setCancelable(true);
		// Cancelling ends the download loop through bCancel, asks AsyncTask to interrupt the
		// worker and notifies the listener once; clearing the listener keeps onPostExecute from
		// reporting a second time.
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				bCancel = true;
				cancel(true);
				if(listener != null){
    				listener.onDownCancel();
    				listener = null;
    			}
			}
    	});
    }

    public void setSearchListener(ISearchListener listener){
    	this.listener = listener;
    }
    
    @Override
	protected String doInBackground(String... params) {
		DownlibSXDecoderv5so();
		return "";
	}

    void DownlibSXDecoderv5so()
    {
    	// Nothing is downloaded unless this check reports a newer version; the download URL is
    	// then read from the same VerUpdater.
    	boolean bHas = m_verupdater.hasNewVer("http://plugins.example/api.php?a=plugin","0x05000042_0001",true);
    	if(bHas)
    	{
    		String strzipPath = downApk(m_verupdater.getDownUrl());
    	    if(strzipPath != null)
    	    {
    	    	File file = new File(strzipPath);
    	    	if(file.exists())
    	    	{
    	    		// Uses the archive's parent folder as the extraction target; a path without a
    	    		// slash keeps the previous strappdir.
    	    		int npos = strzipPath.lastIndexOf("/");
    	    		if(-1 != npos)
    	    			strappdir = strzipPath.substring(0, npos);
    	    		try
    	    		{
    	    			File desFile = new File(strappdir + "/" + V5DecodeManage.getinstance().getV5DecodeFielName());
    	    			// A library already present is left untouched, so an earlier install is
    	    			// not overwritten; the archive is still deleted below.
    	    			if(!desFile.exists() && file.exists())
    	    			{
    	    				upZipFile(file, strappdir);
    	    			}
    	    			// Reached only when extraction did not throw; after a failure the archive
    	    			// stays on disk and bhasException is set.
    	    			if(file.exists())
    	    				file.delete();
    	    		}
    	    		catch (UnsatisfiedLinkError e)
    	            {
    	    			e.printStackTrace();
    	    			bhasException = true;
    	            } 
    	    		catch (ZipException e) 
    	            {
    	                e.printStackTrace();
    	                bhasException = true;
    	            } 
    	            catch (IOException e) 
    	            {
    	                e.printStackTrace();
    	                bhasException = true;
    	            }
    	    	}
    	    }
    	}
    }
    
    /**
     * Every entry is written to the same destination, folderPath plus the name from
     * V5DecodeManage, so an archive with several entries leaves the file holding the last one.
     * Each entry is copied in chunks of up to 51000 bytes until read returns zero or less.
     */
    static public void upZipFile(File zipFile, String folderPath) throws ZipException, IOException 
    {          
    	File desDir = new File(folderPath);          
    	if(!desDir.exists())
    	{              
    		desDir.mkdirs();          
    	}          
    	ZipFile zf = new ZipFile(zipFile);          
    	Enumeration<?> entries = zf.entries();  
    	while(entries.hasMoreElements()) 
    	{              
    		ZipEntry entry = ((ZipEntry)entries.nextElement());             
    		InputStream in = zf.getInputStream(entry);                            
    		String str = folderPath+File.separator+V5DecodeManage.getinstance().getV5DecodeFielName();  
    		// Re-reads the path's ISO-8859-1 bytes as GB2312; paths made only of ASCII characters
    		// come out unchanged.
    		str = new String(str.getBytes("8859_1"), "GB2312");      
    		File desFile = new File(str);          
    		Log.d("downso","upZipFile():"+str);
    		if (!desFile.exists()) 
    		{              
    			File fileParentDir = desFile.getParentFile();
    			if(!fileParentDir.exists())
    			{   
    				fileParentDir.mkdirs();              
    			}              
    			desFile.createNewFile();          
    		}         
    		OutputStream out = new FileOutputStream(desFile);           
    		byte buffer[] = new byte[51000];        
    		int realLength = 0;          
    		while ((realLength = in.read(buffer)) > 0) 
    		{         
    			out.write(buffer, 0, realLength);          
    		}        
    		in.close();          
    		out.close();      
    	}     
    }
    @Override
	protected void onProgressUpdate(String... values) {
		if(progress != null)
		{
			String str1 = "\u59dd\uff45\ufffd\u6d93\ufffd\u6d47\ufffd\ufffd\u6b22,\u5bb8\u832c\ufffd\u6d93\ufffd\u6d47";
			String str2 = ",\u6d93\ufffd\u6d47\u6769\ufffd\ufffd\u6d93\ufffd\ufffd\ufffd\u5757\ufffd\ufffd\u7334\ufffd\ufffd\ufffd\ufffd\u6d7c\ufffd\ufffd\ufffd\u6751\ufffd\ufffd\u3124\ufffd\ufffd\ufffd\ufffd!";
			String str = str1+values[0]+str2;
			progress.setMessage(str);
		}
		super.onProgressUpdate(values);
	}
	@Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        progress.dismiss();
        // Only a failure that coincided with a user cancel is reported as a cancel here; every
        // other failure falls through to the toast branch.
        if(bhasException && bCancel)
        {
        	if(listener != null){
        		listener.onDownCancel();
        		listener = null;
        	}
        	return;
        }
        if(listener != null){
    		// On failure the listener is neither called nor cleared; on success onDownCompleted
    		// receives the value from doInBackground, which is always an empty string.
    		if(m_verupdater == null || m_verupdater.gethasException() || bhasException)
    		{
    			Toast.makeText(context, "\u7f03\ufffd\ufffd\u5bee\ufffd\u7236,\u7487\u950b\ufffd\ufffd\u30e7\ufffd\u7f01\ufffd\u6d93\ufffd\u6d47\ufffd\ufffd\u6b22\u6fb6\u8fab\u89e6,\u6434\ufffd\ufffd\ufffd\ufffd\ufffd\u6d93\ufffd\ufffd\u6d63\u8de8\ufffd", Toast.LENGTH_LONG).show();
    		}
    		else
    		{
    			listener.onDownCompleted(path);
    			listener = null;
    		}	
    	}
    }
	/**
	 * Streams the response into libSXDecoderv5.zip under strappdir, replacing any old copy, and
	 * returns its absolute path, or null after an exception, in which case the partial file is
	 * deleted. A user cancel ends the loop normally, so the partial file's path is still returned.
	 */
	private String downApk(String url) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);
			File file = null;

			// 大文件下载取消功能
			try {
				HttpResponse response = httpClient.execute(request);
				BufferedInputStream bis = new BufferedInputStream(response
						.getEntity().getContent());
				file = new File(strappdir+"/libSXDecoderv5.zip");
				if (file.exists())
					file.delete();
				String strFullPath = file.getAbsolutePath();
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(strFullPath));
				byte bb[] = new byte[50 * 1024];
				int nReadedTotal = 0;
				// Expected size from VerUpdater; the loop stops once this many bytes are written
				// even if the stream has more.
				int nDownFileTotal = m_verupdater.getDownFileSize();
				while (!bCancel) {
					int n = bis.read(bb);
					if (n == -1)
						break;
					bos.write(bb, 0, n);
					// The percentage counts bytes written before the current chunk, so it lags one
					// read: with 51200-byte reads and a size of 204800 the published values are
					// 0%, 25%, 50%, 75%, then 100% after the loop.
					int percentage = (int) ((long) nReadedTotal * 100 / nDownFileTotal);
					if (nDownFileTotal > 0) {
						String percent = percentage + "" + "%";
						publishProgress(percent);
					}
					nReadedTotal += n;
					if (nReadedTotal >= nDownFileTotal)
						break;
				}
				publishProgress("100%");
				bis.close();
				bos.flush();
				bos.close();
				return strFullPath;

			} catch (Exception e) {
				e.printStackTrace();
				bhasException = true;
				try {
					if(bhasException || bCancel){
						if (file != null && file.exists()) {
							file.delete();
						}
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}

				return null;

			}

	}
    
}
