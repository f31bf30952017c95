/*
 * Lists video files from a list of paths and binds each row with data looked up in UMVideoManager:
 * thumbnail, size and duration. The row's background marks the last played video, whose path is
 * read from the "umplayer" preferences, and files listed in WifiInportActivity.mWifiFinishedArray.
 * Paths are matched both with and without a "/mnt" prefix before "/sdcard". formatSize and toTime
 * turn raw numbers into display text.
 */
package com.um.adapt.listview.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.page.WifiInportActivity;
import com.um.player.phone.data.IVideo;
import com.um.player.phone.data.UMVideoManager;
import com.um.player.phone.videos.MainUIActivity;

import java.util.ArrayList;

public class adaptlistviewfile extends BaseAdapter{
	Context pcontext ;
	
	/**
	 * File paths in row order, stored by reference through Init.
	 */
	public ArrayList<String> m_ListDirs = null;
	MainUIActivity mi = null;
	int nFocusIndex = -1;//当前没有焦点
	public adaptlistviewfile(Context context){
		pcontext = context;
	}
	
	public void setFocusIndex(int nFocusIndex)
	{
		this.nFocusIndex = nFocusIndex;
	}
	public int getFocusIndex()
	{
		return nFocusIndex;
	}
	
	public void setMi(MainUIActivity mi)
	{
		this.mi = mi;
	}
	
	public void Init(ArrayList<String> data)
	{
		m_ListDirs = data;
	}
	
	public String getFilePath(int nIndex){
		String strPath = null;
		// Requires Init to have been called with a non-null list; an index out of range returns
		// null.
		int nSize = m_ListDirs.size();
		if(nIndex >= 0 && nIndex < nSize){
			strPath = m_ListDirs.get(nIndex);
		}
		return strPath;
	}

	@Override
	public int getCount() {
		int nCount = 0;
		if(m_ListDirs != null)
		{
			nCount = m_ListDirs.size();
		}
		return nCount;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if(null == convertView)
		{
			convertView = LayoutInflater.from(pcontext).inflate(R.layout.itemlistview_file1, null);
		}

		int nTotal = getCount();
		
		if((position >= 0) && (position < nTotal)){

			String strFilePath = m_ListDirs.get(position);

			// The tag is the path as listed, before any "/mnt" prefix is added below.
			convertView.setTag(strFilePath);

			ImageView thumbicon_imageview = (ImageView)convertView.findViewById(R.id.thumbicon_file);
			TextView filename_textview = (TextView)convertView.findViewById(R.id.name_file);
			TextView duration_textview = (TextView)convertView.findViewById(R.id.duration_file);
			TextView size_textview=(TextView)convertView.findViewById(R.id.size_file);

			String strPath = strFilePath;
			String strFileName= MainUIActivity.getFileName(strPath);
			filename_textview.setText(strFileName);
			
			IVideo video = UMVideoManager.getDefault().getUMVideo(strPath);
			if (video == null) {
				// Retries only for paths starting with "/sdcard"; for example "/sdcard/a.mp4" is
				// looked up again as "/mnt/sdcard/a.mp4".
				int npos = strPath.indexOf("/sdcard", 0);
				if (npos == 0) {
					// 以/sdcard开头的路径补上/mnt前缀
					strPath = "/mnt" + strPath;
					// 此处重新获取一次
					video = UMVideoManager.getDefault().getUMVideo(strPath);
				}
			}
			// Set only when a thumbnail was applied; otherwise the default thumbnail is shown, so
			// a recycled row never keeps a previous row's image.
			boolean bHave = false;
			if (video != null) {
				Bitmap videoThumbnail = video.getThumbnail();				
		       	if( (videoThumbnail!=null) && (thumbicon_imageview != null)) 
		       	{ 
		       		 Drawable drawable = new BitmapDrawable(videoThumbnail); 
		       		 thumbicon_imageview.setBackgroundDrawable(drawable); 
		       		 bHave = true;
		       	}

		       	//显示文件大小
				String sizefile=formatSize(video.getSize());
				size_textview.setText("大小："+sizefile);
		       	
		       	// toTime treats this value as whole seconds.
		       	int n1=(int) video.getDuration();
		       	String strTotalTime = toTime(n1);//获取视频总时长
		       	
		       	int n2=video.getLastPlayDuration();
		       	String getTime = toTime(n2);//获取视频上次播放到的时间
		       	String allTime = "";
		       	if(!getTime.equals("00:00:00")){
		       		allTime = strTotalTime;//获取视频时长
		       		duration_textview.setText("时长："+Html.fromHtml(allTime));
		       	}else{
		       		duration_textview.setText("时长："+strTotalTime);
		       	}
		       	
				// 判断是否为当前播放的视频
				String strLastPath = getLastPlayerPath();
				String strLastPath2 = video.getPath();
				
				// Lowercases both paths and drops everything up to and including "/sdcard/", so
				// "/mnt/sdcard/Movies/A.mp4" and "/sdcard/movies/a.mp4" both become "movies/a.mp4"
				// and match.
				strLastPath = strLastPath.toLowerCase();
				strLastPath2 = strLastPath2.toLowerCase();
				
				// 去掉/sdcard/及其之前的前缀后再比较，使/mnt/sdcard与/sdcard下的路径能够匹配
				int npos = strLastPath.indexOf("/sdcard/");
				if ( -1 != npos )
				{
					strLastPath = strLastPath.substring(npos+"/sdcard/".length());
				}
				
				npos = strLastPath2.indexOf("/sdcard/");
				if ( -1 != npos )
				{
					strLastPath2 = strLastPath2.substring(npos+"/sdcard/".length());
				}
				
				// 根据strLastPath2获取相同路径的视频，并高亮显示
				if ( 0 == strLastPath2.compareTo(strLastPath))
				{	
					convertView.setBackgroundResource(R.drawable.play_last_item_bg);
				}else
				{
					convertView.setBackgroundResource(R.drawable.list_item_bg2);
				}
				
				// 如果是Wifi发送的文件，则把该文件区分开来，WifiInportActivity.mWifiFinishedArray保存Wifi发送的文件的列表
				if ( (null!= WifiInportActivity.mWifiFinishedArray) && WifiInportActivity.mWifiFinishedArray.contains(strPath))
				{
					convertView.setBackgroundResource(R.drawable.wifi_sendfinished_new);
				}
			} else {
				// Clears both texts so a recycled row does not show another file's size or
				// duration.
				convertView.setBackgroundResource(R.drawable.list_item_bg2);
				size_textview.setText("");
				duration_textview.setText("");
			}
			
			if ( !bHave )
			{
				thumbicon_imageview.setBackgroundResource(R.drawable.video_default_thumbnail);
			}

		}
		return convertView;
	}
	
	/**
	 * Uses 1024-based units with two decimals; 500 gives "500 B" and 1536 gives "1.50 KB".
	 * String.format uses the default locale, so the decimal separator may be a comma.
	 */
	public static String formatSize(long size) {
		float kbSize = 1024.0f;
		float mbSize = kbSize * 1024.0f;
		float gbSize = mbSize * 1024.0f;

		String sizeString = null;

		if (size < kbSize) {
			sizeString = String.format("%d B", (int) size);
		} else if (size < mbSize) {
			sizeString = String.format("%.2f KB", size / kbSize);
		} else if (size < gbSize) {
			sizeString = String.format("%.2f MB", size / mbSize);
		} else {
			sizeString = String.format("%.2f GB", size / gbSize);
		}
		return sizeString;
	}
	
	/**
	 * Splits seconds into hours, minutes and seconds; 3725 gives "01:02:05". Hours are not capped,
	 * so 360000 gives "100:00:00".
	 */
	public String toTime(int time) {
		int hour = time/3600;
		int minite = (time-hour*3600)/60;
		int second = time - hour*3600 - minite*60;
		return String.format("%02d:%02d:%02d",hour,minite,second);
	}
	
	public String getLastPlayerPath()
	{
		SharedPreferences prefs = pcontext.getSharedPreferences("umplayer",0);
		// Returns "" when no last video has been stored.
		String last_video = prefs.getString("last_video", "");
		return last_video;
	}
	
}
