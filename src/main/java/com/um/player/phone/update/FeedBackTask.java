/*
 * Sends user feedback to a report server and reports whether the server accepted it.
 * doInBackground builds a query of version, contact and message fields, encrypts it with
 * funClass.AESEnc, base64-encodes it and writes it as the request body; feedback then reads the
 * reply and keeps the int at offset 8 as resultCode. onPostExecute turns that code into the
 * boolean passed to IFeedbackListener, so the listener must be set before execute.
 */
package com.um.player.phone.update;

import android.content.Context;
import android.os.AsyncTask;

import com.um.fun.PrintLog;
import com.um.player.phone.util.base64;
import com.um.player.phone.util.funClass;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

public class FeedBackTask extends AsyncTask<Void, Void, Boolean>{
	private static final String URL = "http://reports.example/feedback2.aspx?";
	String strKey = "YOUR_AES_KEY";
	/**
	 * Starts at 1 so that a reply that is never parsed counts as failure; only 0 from the server
	 * means success.
	 */
	private int resultCode = 1;
	private String strFeedback;
	String strqqContact = "";
	String strphoneContact = "";
	private Context context;
	private IFeedbackListener listener;
	
	public FeedBackTask(Context context,String strFeedback,String strUid,String strqqContact,String strphoneContact){
		this.context = context;
		this.strFeedback = strFeedback;
		this.strqqContact = strqqContact;
		this.strphoneContact = strphoneContact;
		VerUpdater.GeneratorAppVerInteger(context);
	}
	
	public void setFeedbackListener(IFeedbackListener listener){
		this.listener = listener;
	}
	
	public void cancelSend(){
		if(!isCancelled()){
			cancel(true);
		}
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		// Nothing is reported after cancelSend, because a cancelled task skips the callback here.
		if(context != null && !isCancelled()){
			if(result){
				listener.onCompleted(resultCode == 0?true:false);
			}else{
				listener.onCompleted(false);
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		return feedback();
	}
	
	private boolean feedback(){
		try
		{
			URL chcekUrl = new URL(URL);
			URLConnection conn = chcekUrl.openConnection();
			PrintLog.d("myshelf_debug", URL);
			conn.setConnectTimeout(30000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.connect();
			OutputStream os = conn.getOutputStream();
			String encodeurl = generateUrl();
			String utf8Str = encodeurl+"&msg="+(new String(strFeedback.getBytes(),"UTF-8"));
			utf8Str = funClass.replaySubstr(utf8Str+"&"+ParamsUtil.getCommonUrlParams(context), "aid", "0x03000042");
			PrintLog.d("myshelf_debug", utf8Str);
			// The output array has 1024 spare bytes beyond the plaintext length; AESEnc returns
			// how many bytes it filled, and only that many are kept.
			byte dest[] = new byte[(utf8Str.length()+1024)];
			int nLen  = funClass.AESEnc(context,utf8Str.getBytes(),dest,strKey);
			dest = funClass.copyByte(dest,nLen);
			String str = base64.encode(dest);
			PrintLog.d("myshelf_debug", str);
			os.write(str.getBytes());
			os.close();
			InputStream is = conn.getInputStream();
			ByteBuffer buf = ByteBuffer.allocate(4096);
			int readed;
			int nReadTotal = 0;
			byte[] bb = new byte[2048];
			while ((readed = is.read(bb)) != -1){
				buf.put(bb, 0, readed);
				nReadTotal += readed;
			}
			is.close();
			buf.array();
			if (nReadTotal == 0)
				return false;
			
			byte[] responddata = new byte[nReadTotal];
			buf.position(0);
			buf.get(responddata, 0, nReadTotal);
			buf.rewind();
			// the result code is the int at offset 8 of the response
			buf.position(8);
			// getInt reads four bytes in big-endian order, ByteBuffer's default.
			resultCode = buf.getInt();
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();

		}
		return false;
		
	}

	/**
	 * When the base query holds an &rbd= field, its value is replaced with VerUpdater.COMPILE_DATE
	 * and the rest is kept, so "&rbd=x&y=1" becomes "&rbd=" plus COMPILE_DATE plus "&y=1". Contact
	 * fields are appended only when non-null and non-empty.
	 */
	private String generateUrl() {
		StringBuilder sb = new StringBuilder();
		String str = "";
		str += "&pver=01.01&apid=0x03000042";
		String strSub = "&rbd=";
		int npos = str.indexOf(strSub);
		if(-1 != npos)
		{
			String strData = str.substring(0, npos+strSub.length()); 
			strData +=(VerUpdater.COMPILE_DATE);
			int nendpos = str.indexOf("&",npos+strSub.length());
			if(-1 != nendpos)
				strData+=(str.substring(nendpos));
			str = strData;
		}
		
		sb.append(str);
		if (strqqContact!=null&&strqqContact.length()>0)
		sb.append("&qq=").append(strqqContact);
		if (strphoneContact!=null&&strphoneContact.length()>0)
		sb.append("&tel=").append(strphoneContact);
		return sb.toString();
	}
	public interface IFeedbackListener{
		public void onCompleted(boolean result);
	}
}
