/*
 * Counts app launches per day in the stat table and uploads past days' counts. raiseNum, called
 * directly, bumps the launchNumber of today's row or inserts that row with 1; running the task
 * posts the rows for other days as two underscore-joined fields and deletes those rows only after
 * an HTTP 200 reply. Today's row is always kept, so counting goes on.
 */
package com.um.player.phone.update;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.um.player.phone.db.DbConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class LaunchStater extends AsyncTask<Context, Void, Void> {

	private void updateStat(Context context) {
		VerUpdater.GeneratorAppVerInteger(context);
		String m_strupdateurl = "http://stats.example/apis/UserData.aspx?";
		String encodeurl = ParamsUtil.generateUrl(context,m_strupdateurl);
		// Returns quietly when no URL can be built or no rows from other days exist.
		if(encodeurl == null) return;
		List<NameValuePair> nvps = getPostData(context);
		if(nvps == null) return;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(encodeurl);
		HttpResponse response;
		try {
			request.setEntity(new UrlEncodedFormEntity(nvps,"UTF-8")); 
			response = httpClient.execute(request);
			/**请求发送成功，并得到响应**/
	        if (response.getStatusLine().getStatusCode()==200){
	        	deletePostData(context);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void deletePostData(Context context) {
		ContentResolver cr = context.getContentResolver();
		// Removes every row whose date differs from today's.
		cr.delete(DbConstants.UMStatTable.CONTENT_URI, "date<>?", new String[]{getDate()});
	}

	private List<NameValuePair> getPostData(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(DbConstants.UMStatTable.CONTENT_URI, null, "date<>?",
				new String[]{getDate()}, null);
		int count = c.getCount();
		if(count==0){
			c.close();
			return null;
		}
		// With more than 31 rows the loop index starts at count, but the cursor still starts at
		// its first row, so exactly 31 rows are read: with 40 rows count becomes 9 and i runs from
		// 9 to 39.
		if(count>31) count=count-31; else 
			count=0;
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		int len = c.getCount();
		c.moveToFirst();
		StringBuilder date = new StringBuilder();
		StringBuilder num = new StringBuilder();
		for(int i=count;i<len;i++){
			int col = c.getColumnIndex("date");
			String v = c.getString(col);
			col = c.getColumnIndex("launchNumber");
			int n = c.getInt(col);
			// Rows with dates A and B and counts 3 and 5 give date "A_B" and num "3_5";
			// substring(1) drops the leading underscore.
			date.append("_").append(v);
			num.append("_").append(String.valueOf(n));
			c.moveToNext();
		}
		c.close();
		result.add(new BasicNameValuePair("date", date.substring(1, date.length())));
		result.add(new BasicNameValuePair("num", num.substring(1, num.length())));
		return result;
	}

	@Override
	protected Void doInBackground(Context... params) {
		updateStat(params[0]);
		return null;
	}
	
	public void raiseNum(Context context){
		String date = getDate();
		ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(DbConstants.UMStatTable.CONTENT_URI, null, "date=?",
				new String[]{date}, null);
		// Only the first matching row is read, and its count plus one is written to every row with
		// today's date.
		if(c.getCount()>0){
			c.moveToFirst();
			int val = c.getColumnIndex("launchNumber");
			val = c.getInt(val);
			c.close();
			val++;
			ContentValues values = new ContentValues();
			values.put("launchNumber", val);
			cr.update(DbConstants.UMStatTable.CONTENT_URI, values, "date=?", new String[]{date});
		}else{
			c.close();
			ContentValues values = new ContentValues();
			values.put("date", date);
			values.put("launchNumber", 1);
			cr.insert(DbConstants.UMStatTable.CONTENT_URI, values);
		}
	}

	private String getDate() {
		Calendar cc = Calendar.getInstance();
		// Formats the year followed by zero-padded month and day; Calendar.MONTH is zero-based,
		// hence the plus one.
		return String.format("%d%02d%02d", cc.get(Calendar.YEAR),
				cc.get(Calendar.MONTH) + 1, cc.get(Calendar.DAY_OF_MONTH));
	}

}
