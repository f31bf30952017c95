/*
 * Drives a three-row settings menu whose rows pair an icon from itemImgRes with a label from
 * itemTxtRes, and highlights the row matching nFocusIndex. getChildView can build a wallpaper
 * chooser of four radio buttons, each a quarter of the width set through SetScreenWidht. Those
 * buttons share clickListener, which updates nSelWallpaper and calls changeWallpaper.
 * changeWallpaper repaints mainContainer and saves the index under "wallpaper_index" in the
 * private "umplayer" preferences. Set the width and the current index before the chooser is drawn
 * so it opens with the right radio checked.
 */
package com.um.adapt.expandlistview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.util.IConstants;

public class moreadaptexpandlistview extends BaseExpandableListAdapter implements IConstants{
	private LayoutInflater mInflater;
	
	/**
	 * Group count comes from this array's length, and getGroupView indexes itemTxtRes with the
	 * same position, so both arrays must keep the same length (three here).
	 */
	private int[] itemImgRes = new int[]{
			R.drawable.more__04,
			R.drawable.more__07,
			R.drawable.more__07,
	};
	private int[] itemTxtRes = new int[]{
			R.string.syssetting,
			R.string.openfile_string,
			R.string.productsrecommended_string,
	};

	Context context;
	private View mainContainer;//窗口的包容器
	private View belongsView;
	int nScreenWidth = 0;
	int nSelWallpaper = 0;
	/**
	 * -1 matches no group position, so no row is highlighted until setFocusIndex is called.
	 */
	int nFocusIndex = -1;
	
	public moreadaptexpandlistview(Context context,View mainContainer,View belongview){
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mainContainer = mainContainer;
		belongsView = belongview;
		this.context = context;
	}
	
	public void setFocusIndex(int nFocusIndex)
	{
		this.nFocusIndex = nFocusIndex;
	}
	
	public int getFocusIndex()
	{
		return nFocusIndex;
	}
	
	public void SetScreenWidht(int nwidth)
	{
		nScreenWidth = nwidth;
	}
	
	public void setSelWallpaper(int nIndex)
	{
		nSelWallpaper = nIndex;
	}
	
	public int getSelWallpaper()
	{
		return nSelWallpaper;
	}
	
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if(groupPosition==0)
		{
		      if (convertView == null) {
	    	      convertView = mInflater.inflate(R.layout.selectwallpaper, null);
		      }	
		      
		      // A width of 0, the default, keeps the widths from the layout. Otherwise each of the
		      // four columns gets a quarter: 1080 gives 270 pixels, and 1082 also gives 270
		      // because integer division drops the remainder.
		      if(nScreenWidth>0)
		      {
			      //init width
			      LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.FirstGroup);
			      ViewGroup.LayoutParams par = layout.getLayoutParams();
			      par.width=nScreenWidth/4;
			      layout.setLayoutParams(par);
			      layout = (LinearLayout)convertView.findViewById(R.id.SecondGroup);
			      par = layout.getLayoutParams();
			      par.width=nScreenWidth/4;
			      layout.setLayoutParams(par);
			      layout = (LinearLayout)convertView.findViewById(R.id.ThirdGroup);
			      par = layout.getLayoutParams();
			      par.width=nScreenWidth/4;
			      layout.setLayoutParams(par);
			      layout = (LinearLayout)convertView.findViewById(R.id.FourthGroup);
			      par = layout.getLayoutParams();
			      par.width=nScreenWidth/4; 
			      layout.setLayoutParams(par);
		      }
			  // All four buttons share clickListener, which tells them apart by view id.
			  RadioButton rButton1 = (RadioButton)convertView.findViewById(R.id.FirstGroup_radio);
			  rButton1.setOnClickListener(clickListener);
			  RadioButton rButton2 = (RadioButton)convertView.findViewById(R.id.SecondGroup_radio);
			  rButton2.setOnClickListener(clickListener);		      
			  RadioButton rButton3 = (RadioButton)convertView.findViewById(R.id.ThirdGroup_radio);
			  rButton3.setOnClickListener(clickListener);		      
			  RadioButton rButton4 = (RadioButton)convertView.findViewById(R.id.FourthGroup_radio);
			  rButton4.setOnClickListener(clickListener);	 
		      // Only indexes 0 to 3 check a button; any other value leaves the four buttons as the
		      // layout or the reused view had them.
		      if(nSelWallpaper==0)
		    	  rButton1.setChecked(true);
		      else if(1==nSelWallpaper)
		    	  rButton2.setChecked(true);
		      else if(2==nSelWallpaper)
		    	  rButton3.setChecked(true);
		      else if(3==nSelWallpaper)
		    	  rButton4.setChecked(true);		      
		}
		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener()
	{  
		@Override
	    public void onClick(View v)
	    {
			// The buttons are looked up in belongsView rather than in the clicked row, so the
			// chooser row must sit inside belongsView for these lookups to find them.
			RadioButton rButton1 = (RadioButton)belongsView.findViewById(R.id.FirstGroup_radio);
		    RadioButton rButton2 = (RadioButton)belongsView.findViewById(R.id.SecondGroup_radio);
		    RadioButton rButton3 = (RadioButton)belongsView.findViewById(R.id.ThirdGroup_radio);
		    RadioButton rButton4 = (RadioButton)belongsView.findViewById(R.id.FourthGroup_radio);
		    // A click on a radio button has already checked it, so each case acts only when that
		    // button differs from the current nSelWallpaper. It then clears the other three by
		    // hand and records the new index. Example: with nSelWallpaper at 0, tapping the third
		    // button sets it to 2 and triggers changeWallpaper, while tapping the first button
		    // again changes nothing.
		    boolean bChange = false;
			switch (v.getId())   
			{
			   case R.id.FirstGroup_radio:
			      if(rButton1.isChecked()&&(0!=nSelWallpaper))
			      {
			    	  rButton1.setChecked(true);
			    	  rButton2.setChecked(false);
			    	  rButton3.setChecked(false);
			    	  rButton4.setChecked(false);
			    	  bChange = true; 
			    	  nSelWallpaper = 0;
			      }
			      break;
			   case R.id.SecondGroup_radio:
			      if(rButton2.isChecked()&&(1!=nSelWallpaper))
			      {
			    	  rButton1.setChecked(false);
			    	  rButton2.setChecked(true);
			    	  rButton3.setChecked(false);
			    	  rButton4.setChecked(false);	
			    	  bChange = true;		    	  
			    	  nSelWallpaper = 1;
			      }
			      break;
			   case R.id.ThirdGroup_radio:
			      if(rButton3.isChecked()&&(2!=nSelWallpaper))
			      {
			    	  rButton1.setChecked(false);
			    	  rButton2.setChecked(false);
			    	  rButton3.setChecked(true);
			    	  rButton4.setChecked(false);	
			    	  bChange = true;	
			    	  nSelWallpaper = 2;   	  
			      }
			      break;
			   case R.id.FourthGroup_radio:
			      if(rButton4.isChecked()&&(3!=nSelWallpaper))
			      {
			    	  rButton1.setChecked(false);
			    	  rButton2.setChecked(false);
			    	  rButton3.setChecked(false);
			    	  rButton4.setChecked(true);	
			    	  bChange = true;		    	  
			    	  nSelWallpaper = 3;
			      }
			      break;
			   default:
				      break;   				   
			}
	        // Skipping unchanged selections avoids rewriting the preference on repeated taps.
	        if(bChange)
	           changeWallpaper();
	    }
	};
	
	public void changeWallpaper()
	{
		// Every index from 0 to 3 applies the same colour resource, and any other value leaves the
		// background alone but is still saved below.
		switch(nSelWallpaper)
		{
		case 0: 
			mainContainer.setBackgroundResource(R.color.bg_color);
			break;
		case 1: 
			mainContainer.setBackgroundResource(R.color.bg_color);
			break;
		case 2: 
			mainContainer.setBackgroundResource(R.color.bg_color);
			break;
		case 3: 
			mainContainer.setBackgroundResource(R.color.bg_color);
			break;
		default:
		    break;
		}
		// commit writes the change synchronously before returning.
		SharedPreferences prefs = context.getSharedPreferences("umplayer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("wallpaper_index", nSelWallpaper);
		editor.commit();
	}

	/**
	 * Every group reports no children, so expanding any group in a list using this adapter shows
	 * no child rows.
	 */
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	public Object getGroup(int groupPosition) {
		return null;
	}


	public int getGroupCount() {
		return itemImgRes.length;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * The ViewHolder stored as the tag saves the two findViewById calls when a row is reused.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	     ViewHolder holder;   
	     if(convertView == null){
	      convertView = mInflater.inflate(R.layout.layout_setting_item, null);
	      holder = new  ViewHolder();
	      holder.icon = (ImageView)convertView.findViewById(R.id.item_img);
	      holder.text = (TextView)convertView.findViewById(R.id.item_txt);
	      convertView.setTag(holder);
	     }else{
	      holder = (ViewHolder)convertView.getTag();
	     }    
	     if(convertView!=null)
	     {
	    	 // The focused row gets item04 and every other row gets list_item_bg2. This is set on
	    	 // each bind so that a reused row drops an old highlight.
	    	 if(nFocusIndex==groupPosition)
	    		 convertView.setBackgroundResource(R.drawable.item04);
	    	 else
	    	     convertView.setBackgroundResource(R.drawable.list_item_bg2);
	     }
	     holder.icon.setImageResource(itemImgRes[groupPosition]);
	     holder.text.setText(itemTxtRes[groupPosition]);
	     return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}


	class ViewHolder {
		ImageView icon;
		TextView text;
	}
}
