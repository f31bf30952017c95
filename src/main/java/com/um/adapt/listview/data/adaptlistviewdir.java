/*
 * Lists directory paths, showing each by the name that MainUIActivity.getFileName extracts from
 * it. When a MainUIActivity is set, its getSelIndexForDir decides which row gets the selected
 * background and marker. A row whose name equals the allvideo string gets a distinct icon.
 */
package com.um.adapt.listview.data;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.videos.MainUIActivity;

import java.util.ArrayList;

public class adaptlistviewdir extends BaseAdapter{
	Context pcontext ;
	/**
	 * While this is null, getView skips selection highlighting.
	 */
	MainUIActivity mainuiactivity = null;
	
	/**
	 * Directory paths in row order; Init stores the caller's list itself.
	 */
	ArrayList<String> m_ListDirs = null;
	int nFocusIndex = -1;
	public adaptlistviewdir(Context context){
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
	
	public void setParent(MainUIActivity a)
	{
		mainuiactivity = a;
	}
	
	public void Init(ArrayList<String> data)
	{
		m_ListDirs = data;
	}
	
	int nwidth;
	public void setWidth(int nwidth)
	{
		this.nwidth = nwidth;
	}

	@Override
	public int getCount() {
		int nCount = 0;
		// A list not yet set by Init counts as empty.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(null == convertView)
		{
			convertView = LayoutInflater.from(pcontext).inflate(R.layout.itemlistview_dir, null);
		}
		TextView dirname = (TextView)convertView.findViewById(R.id.name_dir);
		ImageView dirIcon = (ImageView)convertView.findViewById(R.id.dir_icon);
		int nTotal = getCount();	
		// Rows outside the list are returned without binding.
		if((position >= 0) && (position < nTotal))
		{
			String strDirName = m_ListDirs.get(position);
			if(dirname != null)
			{
				String strName = MainUIActivity.getFileName(strDirName);
				dirname.setText(strName);
			}
			if(mainuiactivity != null)
			{
				int nselindex = mainuiactivity.getSelIndexForDir();
				// Each bound row replaces nFocusIndex with the activity's selection, so a value
				// from setFocusIndex lasts only until the next draw.
				nFocusIndex = nselindex;
				View view = convertView.findViewById(R.id.dir_selicon);
				if(nselindex == position)
				{
					convertView.setBackgroundResource(R.drawable.videodomedir);
					view.setVisibility(View.VISIBLE);
				}
				else
				{
					convertView.setBackgroundResource(R.drawable.btn_dir_bg);
					view.setVisibility(View.INVISIBLE);
				}
			}

			// Matches on the displayed name, so a directory whose own name equals that string also
			// gets the all-videos icon.
			if (dirname.getText().equals(pcontext.getString(R.string.allvideo))) {
				dirIcon.setBackgroundResource(R.drawable.all_dir);
			} else {
				dirIcon.setBackgroundResource(R.drawable.name_cob);
			}
			
			// The tag is the row position as an Integer.
			convertView.setTag(position);
		}
		return convertView;
	}

}
