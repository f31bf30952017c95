/*
 * Fetches tab visibility settings from a server in the background and stores them as booleans in
 * the "umplayer" preferences. doInBackground calls getSplashResData, which wraps
 * getTabControlData: that method appends a command and the column identity from strID to the
 * common parameters, sends them AES-encrypted and base64-encoded, then walks the decrypted TVL
 * reply. Each children block goes to delSubData, which gathers tab names and show flags into a map
 * and writes them through WriteSharedPreferences, while a download URL for the "videodl" tab is
 * saved directly. setID must be called before execute to ask for a column other than the default.
 */
package com.um.player.phone.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.um.player.phone.util.base64;
import com.um.player.phone.util.funClass;
import com.um.player.phone.util.myInteger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class managerTab extends AsyncTask<String, String, Boolean> { 
	Context context;
	/**
	 * Sent as columnidentity; setID changes it and only takes effect if called before the task
	 * runs.
	 */
	String strID = "mt_normal";
	public managerTab(Context context) {
		this.context = context;
	}
	
	public void setID(String strID){
		this.strID = strID;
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

	String strKey = "YOUR_TAB_AES_KEY";
	String URL = "http://api.example/vpdata.php";

	/**
	 * Returns true only when getTabControlData reports every children block parsed.
	 */
	boolean getSplashResData() {
		boolean bSuccess = false;
		try {
			if(getTabControlData())
				bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bSuccess;
	} 
	
	
	
	boolean getTabControlData() {
		boolean bSuccess = false;
		try {
			// ParamsUtil.strKey is static and managerResData sets it too, so it is assigned just
			// before generateUrl reads it.
			ParamsUtil.strKey = strKey;
			String url = URL;
			URL chcekUrl = new URL(url);
			URLConnection conn = chcekUrl.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.connect();

			String commUrl = ParamsUtil.generateUrl(context, "");
			// Adds command 13 and the column identity; the reply's command tag is checked against
			// 13 below.
			commUrl += "&cmd=13&columnidentity="+ strID +"&columnext=";
			byte[] commByte = commUrl.getBytes();
			int nSendLen = commUrl.length();
			byte sendbuff[] = commByte;
			OutputStream os = conn.getOutputStream();
			byte src1[] = funClass.copyByte(sendbuff, nSendLen);
			byte dest1[] = new byte[nSendLen + 64];
			int nLen = funClass.AESEnc(context, src1, dest1, strKey);
			byte dest[] = funClass.copyByte(dest1, nLen);
			String str = base64.encode(dest);
			os.write(str.getBytes());
			os.close();

			InputStream is = conn.getInputStream();
			ByteBuffer buf = ByteBuffer.allocate(1024 * 40);
			int readed = 0;
			int nReadTotal = 0;
			byte[] bb = new byte[1024 * 2];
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
			// An empty decrypted reply gives false; unlike the splash reply, parsing starts at
			// offset 0 with no outer header skipped.
			if (nReadTotal <= 0)
				return false;
			int pos = 0;
			byte[] content = new byte[nReadTotal];
			buf.get(content, 0, nReadTotal);
			myInteger nMoveLen = new myInteger();
			int ntotal  = 0;
			int ncount = 0;

			// Continues while more than 8 bytes remain past pos, so another tag/length header
			// fits; nMoveLen receives the step and the tag.
			while (nReadTotal > pos + 8) {
				byte data[] = funClass.getTvlData(content, pos, nMoveLen,
						nReadTotal - 8);
				pos += nMoveLen.get();
				int nTag = nMoveLen.getTag();
				switch (nTag) {
				// A command other than 13 or a success flag other than 1 is only logged; parsing
				// goes on.
				case 0x00000100:// command
					int nCmd = funClass.bytesToInt(data, 0);
					if(nCmd != 13)
						Log.d("err", "出错");
					break;				
				case 0x00000101:// error code str
					String strerror = new String(data);
					int x = 0;
					x++;
					break; 
				case 0x00001000:// success
					int nSuccess = funClass.bytesToInt(data, 0);
					if(nSuccess != 1)
						Log.d("err", "出错");
					break;
				case 0x00001001:// error info
					String streo = new String(data);
					int y = 0;
					y++;
					break;				
				// Expected number of children blocks, compared with the count that parsed at the
				// end.
				case 0x00001301:// children count
					ntotal = funClass.bytesToInt(data, 0);
					break;
				// ncount rises only for blocks delSubData parsed fully; delSubData does not read
				// the count it is given.
				case 0x00001302:// children 控制
					boolean bresult = delSubData(data,ntotal); 
					if(bresult){ncount++;}
					break;
				// Any unknown tag ends parsing at once with false.
				default:
					return false;
				}
			}
			// Example: a count of 3 with two good blocks gives false; a reply with no count and no
			// blocks gives 0 == 0, true.
			if(ncount == ntotal)
				bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bSuccess;
	}
	
	//解析控制字符串
	boolean delSubData(byte[] content,int nCount){
		 // Parses one children block; tab names and show flags go to the map, which is written
		 // only if the whole block parses.
		 boolean bSuccess = false;
		 int nReadTotal = content.length;
		 int pos = 0;
		 byte[] data;
		 myInteger nMoveLen = new myInteger();
		 String tabKeyName = null;
		 int  tabIsShow = 0;	 
		 // Keyed by lowercased tab name; a repeated name keeps the last flag seen.
		 HashMap<String,Integer> maps = new HashMap<String,Integer>();
		try {
			while (nReadTotal > pos + 8) {
				data = funClass.getTvlData(content, pos, nMoveLen,nReadTotal - 8);
				pos += nMoveLen.get();
				int nTag = nMoveLen.getTag();
				switch (nTag) {
				// This flag is overwritten by the next 0x00130203 item and never stored on its
				// own.
				case 0x00130201:
					tabIsShow = funClass.bytesToInt(data, 0);
					break;
				case 0x00130202:
					tabKeyName = new String(data);
					tabKeyName = tabKeyName.toLowerCase();
					break;
				// Pairs the flag with the most recent name, so the name item must come before its
				// flag.
				case 0x00130203:
					tabIsShow = funClass.bytesToInt(data, 0);
					if(tabKeyName != null)
						maps.put(tabKeyName, tabIsShow);
					else {
						Log.d("err", "tabKeyName err");
					}
					break; 
				// The URL is kept only when the current name is "videodl", and it is committed at
				// once, even if the block later fails.
				case 0x00130204:
					String url = new String(data);
					if(url != null && url.length() > 0 && tabKeyName.compareTo("videodl") == 0){
						SharedPreferences sp = context.getSharedPreferences("umplayer",Context.MODE_PRIVATE);
						SharedPreferences.Editor e = sp.edit();
						e.putString("key_tab_videodl_url", url);
						e.commit();
					}
					break;
				default:// tag 为标记不正确则立即返回false
					return false;
				}
			}
			bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(bSuccess)
			WriteSharedPreferences(maps);
		return bSuccess;
	}

	/**
	 * Maps known lowercase tab names to preference keys; any other name is skipped.
	 */
	void WriteSharedPreferences(HashMap<String,Integer> mpas) {
		SharedPreferences sp = context.getSharedPreferences("umplayer",Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sp.edit();
		Set<String> keys = mpas.keySet();
        Iterator<String> _it = keys.iterator();
        String key ;
        String strKey ;
        Integer data;
		while(_it.hasNext()){
			key=_it.next();
			data = mpas.get(key);
			Log.d("mangerTab", "key=="+key+";data=="+data);
			strKey = null;
			if("onlinevideo".compareTo(key) == 0)
				strKey = "key_tab_onlinevideo";
			else if("localvideo".compareTo(key) == 0)
				strKey = "key_tab_localvideo";
			else if("filetran".compareTo(key) == 0)
				strKey = "key_tab_filetranse";
			else if("more".compareTo(key) == 0)
				strKey = "key_tab_more";
			else if("ushow".compareTo(key) == 0)
				strKey = "key_tab_ushow";
			else if("videodl".compareTo(key) == 0)
				strKey = "key_tab_videodl";
			if(strKey != null){
				// Any nonzero flag counts as shown; all entries are saved in one commit.
				e.putBoolean(strKey, data != 0);  
    		}
		}
		e.commit();
	}
}
