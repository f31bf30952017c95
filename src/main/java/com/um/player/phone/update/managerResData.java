/*
 * Checks a server in the background for a new splash image and, when one is offered, downloads it
 * and records its path and details in the "umplayer" preferences. doInBackground runs
 * getSplashResData, which reads the stored splash ID, sends it in an AES-encrypted, base64-encoded
 * TVL request through getStartPicData, and parses the decrypted TVL reply into the fields below.
 * Those fields are shared state: getStartPicData must fill strResDataDownUrl before DownResData
 * fetches from it, and the times and the new ID it sets are what WriteSharedPreferences stores.
 * The task reports true unless an exception escapes, whether or not an image was fetched.
 */
package com.um.player.phone.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.um.fun.PrintLog;
import com.um.player.phone.util.base64;
import com.um.player.phone.util.funClass;
import com.um.player.phone.util.myInteger;
import com.um.util.V5DecodeManage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class managerResData extends AsyncTask<String, String, Boolean> { 
	Context context;
	public managerResData(Context context) {
		this.context = context;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		Boolean bSuccess = getSplashResData();
		return bSuccess;
	}

	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);

	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

	/**
	 * The same key is passed to AESEnc and AESDec and copied into ParamsUtil.strKey, so the
	 * request and the reply are both handled with it.
	 */
	String strKey = "YOUR_SPLASH_AES_KEY";
	String URL = "http://api.example/apienc.php";
	/**
	 * Filled from the reply's time tags; WriteSharedPreferences stores each one only when it is
	 * non-null.
	 */
	String strBeginTime;
	String strEndTime;

	/**
	 * Set only by getStartPicData from the reply; DownResData requests this URL, so the check must
	 * run first.
	 */
	String strResDataDownUrl;
	/**
	 * Starts as the stored ID and is overwritten by the ID the server returns, which is the value
	 * WriteSharedPreferences saves.
	 */
	int nResDataID = 0;

	boolean getSplashResData() {
		boolean bSuccess = false;
		try {
			SharedPreferences sp = context.getSharedPreferences("umplayer",
					Context.MODE_PRIVATE);
			// A missing key yields 0, and that 0 is what gets sent as the current version.
			nResDataID = sp.getInt("key_splash_id", 0);// 检查启动图片的ID
			if (getStartPicData(nResDataID)) {// 每次检查启动信息
				String strPath = DownResData("splash.png");
				// DownResData returns null on any failure, so preferences change only when a file
				// was actually written.
				if (strPath != null && new File(strPath).exists()) {
					WriteSharedPreferences(strPath); 
				}
			}
			// Set even when no new image was offered; only an exception makes the result false.
			bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bSuccess;
	}

	// 每次启动图片检查，判断是否需要更新
	boolean getStartPicData(int nResID) {
		boolean bSuccess = false;
		try {
			// ParamsUtil.strKey is static and managerTab sets it too, so it is assigned just
			// before generateUrl reads it.
			ParamsUtil.strKey = strKey;
			String url = URL;
			URL chcekUrl = new URL(url);
			PrintLog.d("myshelf_debug", url);
			URLConnection conn = chcekUrl.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.connect();

			String commUrl = ParamsUtil.generateUrl(context, "");
			Log.d("myshelf_debug", commUrl);
			byte[] commByte = commUrl.getBytes();
			

			// Layout example: with a 100-byte parameter string the outer length is 20 + 100 = 120,
			// covering the ID item (tag, length 4, value = 12 bytes) and the parameter item header
			// (8 bytes) plus its 100 bytes, so 8 + 120 = 128 bytes are sent.
			ByteBuffer srcData = ByteBuffer.allocate(1024);
			srcData.putInt(0x00000101);// TVL
			srcData.putInt(20 + commByte.length);

			srcData.putInt(0x00010101);
			srcData.putInt(4);
			srcData.putInt(nResID);// 现有的最新的启动画面的版本号

			srcData.putInt(0x7fffffff);
			srcData.putInt(commByte.length);
			srcData.put(commByte);

			// position() is the number of bytes actually written; the backing array is the full
			// 1024 bytes, so copyByte trims it to that length.
			int nSendLen = srcData.position();
			srcData.position(0);
			byte sendbuff[] = srcData.array();

			OutputStream os = conn.getOutputStream();
			byte src1[] = funClass.copyByte(sendbuff, nSendLen);
			// The output buffer is 64 bytes longer than the input; AESEnc returns how many bytes
			// it wrote and copyByte keeps only those.
			byte dest1[] = new byte[nSendLen + 64];
			int nLen = funClass.AESEnc(context, src1, dest1, strKey);
			byte dest[] = funClass.copyByte(dest1, nLen);
			String str = base64.encode(dest);
			Log.d("myshelf_debug", str);
			os.write(str.getBytes());
			os.close();

			InputStream is = conn.getInputStream();
			ByteBuffer buf = ByteBuffer.allocate(1024 * 4);
			int readed = 0;
			int nReadTotal = 0;
			byte[] bb = new byte[1024 * 2];
			// Reads until end of stream, so the whole reply is gathered before decryption.
			while ((readed = is.read(bb)) != -1) {
				buf.put(bb, 0, readed);
				nReadTotal += readed;
			}
			is.close();

			buf.position(0);
			byte respondbyte[] = new byte[nReadTotal];
			buf.get(respondbyte, 0, nReadTotal);

			src1 = respondbyte;
			dest1 = new byte[src1.length + 64];
			nLen = funClass.AESDec(context, src1, dest1, strKey);
			 dest = funClass.copyByte(dest1, nLen);
			buf = ByteBuffer.allocate(nLen);
			buf.put(dest);
			buf.position(0);
			nReadTotal = nLen;

			// Drops the 8-byte outer tag/length header; a decrypted reply of 8 bytes or less gives
			// false.
			nReadTotal -= 8;// TVL头部
			if (nReadTotal <= 0)
				return false;
			buf.position(8);
			int pos = 0;
			byte[] content = new byte[nReadTotal];
			buf.get(content, 0, nReadTotal);
			myInteger nMoveLen = new myInteger();
			int nResult = 0;
			int nHaveData = 0;

			// Continues while more than 8 bytes remain past pos, that is, while another tag/length
			// header fits; getTvlData fills nMoveLen with the step to the next item and its tag.
			while (nReadTotal > pos + 8) {
				byte data[] = funClass.getTvlData(content, pos, nMoveLen,
						nReadTotal - 8);
				pos += nMoveLen.get();
				int nTag = nMoveLen.getTag();
				switch (nTag) {
				case 0x00020101:// error code
					nResult = funClass.bytesToInt(data, 0);
					break;
				case 0x00020102:// 是否有数据
					nHaveData = funClass.bytesToInt(data, 0);
					break;
				case 0x00020103:// strBeginTime
					strBeginTime = new String(data);
					break;
				case 0x00020104:// strEndTime
					strEndTime = new String(data);
					break;
				case 0x00020105:// strUrl
					strResDataDownUrl = new String(data);
					break;
				case 0x00020106:// nID
					nResDataID = funClass.bytesToInt(data, 0);
					break;
				default:// tag 为标记不正确则立即返回false
					return false;
				}
			}

			// An update is offered only when the error code is 1, the has-data flag is 1 and a
			// non-empty download URL arrived.
			if (1 == nResult && 1 == nHaveData && strResDataDownUrl != null
					&& strResDataDownUrl.length() > 0) {
				bSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bSuccess;
	}

	 /**
	  * Saves the body from strResDataDownUrl under the app path returned by V5DecodeManage and
	  * returns its absolute path, or null after any exception.
	  */
	 String DownResData(String strResDataName) {
		DefaultHttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet(strResDataDownUrl);
		try {
			HttpResponse response = client.execute(request);
			BufferedInputStream bis = new BufferedInputStream(response
					.getEntity().getContent());
			V5DecodeManage decode = V5DecodeManage.getinstance();
			String strappdir = decode.getAppPath(context);
			File file = new File(strappdir + "/" + strResDataName);
			// An earlier file with the same name is removed before the new one is written.
			if (file.exists()) {
				file.delete();
			}
			String strFullPath = file.getAbsolutePath();
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(strFullPath));

			byte[] bb = new byte[1024 * 50];
			int readed = 0;
			while ((readed = bis.read(bb)) != -1) {
				bos.write(bb, 0, readed);
			}
			bis.close();
			bos.flush();
			bos.close();
			
			return strFullPath;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Stores the path, the begin and end times when present, and the ID from the reply; commit
	 * writes synchronously, so the next check sends the new ID.
	 */
	void WriteSharedPreferences(String strResDataPath) {
		SharedPreferences sp = context.getSharedPreferences("umplayer",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		e.putString("key_splashpath", strResDataPath);
		if (strBeginTime != null)
			e.putString("key_splashpic_begintime", strBeginTime);
		if (strEndTime != null)
			e.putString("key_splash_endtime", strEndTime);
		e.putInt("key_splash_id", nResDataID);
		e.commit();

	}
}
