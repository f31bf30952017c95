/*
 * Adapts a fixed settings menu to an expandable list: each group row takes its icon and label from
 * parallel resource arrays, and the auto-update row carries a checkbox. State lives in the shared
 * preferences file "umplayer", under keys "autoupdate_switch", "isHasNewVer" and
 * "auto_search_path". A row click goes to the owning settingActivity through ExecuteGroupClick,
 * using the group position that getGroupView stored as the row's view id. A checkbox change is
 * written back to preferences. Group 0 can also build a four-way wallpaper picker whose choice is
 * held in nSelWallpaper.
 */
package com.um.adapt.expandlistview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.page.settingActivity;
import com.um.player.phone.util.IConstants;

public class settingadaptexpandlistview extends BaseExpandableListAdapter implements IConstants{
	private LayoutInflater mInflater;

	private View mainContainer;
	/**
	 * View that the wallpaper click listener searches for the four radio buttons.
	 */
	private View belongsView;
	/**
	 * One entry per group row; its length sets getGroupCount, so itemTxtRes must have at least as
	 * many entries.
	 */
	private int []itemImgRes = {R.drawable.icon_feedback,
								R.drawable.icon_update,
								R.drawable.icon_auto_updata,
								R.drawable.software_about
								};

	private int []itemTxtRes = {
			R.string.setting_feedback,
			R.string.setting_update,
			R.string.setting_autoupdate,
			R.string.setting_about
	};

	Context context;
	int nScreenWidth = 0;
	/**
	 * Wallpaper choice as an index from 0 to 3, matching the First to Fourth radio buttons.
	 */
	int nSelWallpaper = 0;
	TextView tPathView = null;
	/**
	 * -1 highlights no row, because group positions start at 0.
	 */
	int nFocusIndex = -1;
	settingActivity pUser;
	public settingadaptexpandlistview(Context context, View mainContainer, View belongview) {
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mainContainer = mainContainer;
		belongsView = belongview;
		this.context = context;
		// The context must be a settingActivity, or this cast throws ClassCastException during
		// construction.
		pUser = (settingActivity)context;
	}

	public void setFocusIndex(int nFocusIndex)
	{
		this.nFocusIndex = nFocusIndex;
	}
	public int getFocusIndex()
	{
		return nFocusIndex;
	}
	public void setPath(String strPath)
	{
		// Does nothing while tPathView is null.
		if(tPathView != null)
		{
			tPathView.setText("当前路径："+strPath);
		}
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
	
	public class ViewHolder {
		ImageView icon;
		TextView text;
		ImageView icon2;
		public CheckBox checkbox;
		TextView playerMovie_path;
	}

	/**
	 * 更新check box监听事件
	 */
	private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Also fires on setChecked calls made in code, so restoring the box in getGroupView
			// and toggling it in the row click listener both write the preference.
			savaAutoupdateSetting(isChecked);
		}
	};

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return childPosition;
	}



	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Only group 0 gets the wallpaper layout; for any other group convertView is returned as
		// passed in. Because getChildrenCount returns 0, the list requests no children.
		if(groupPosition==0)
		{
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.selectwallpaper, null);
			}
			// Splits the screen width evenly over the four columns, for example 1080 / 4 = 270
			// each; at 0 the layout keeps its own widths.
			if(nScreenWidth > 0)
            {
    			LinearLayout layout = (LinearLayout)convertView.findViewById(R.id.FirstGroup);
    			ViewGroup.LayoutParams par = layout.getLayoutParams();
    			par.width = nScreenWidth/4;
    			layout.setLayoutParams(par);

    			LinearLayout layout1 = (LinearLayout)convertView.findViewById(R.id.SecondGroup);
    			par = layout1.getLayoutParams();
    			par.width = nScreenWidth/4;
    			layout1.setLayoutParams(par);

    			LinearLayout layout2 = (LinearLayout)convertView.findViewById(R.id.ThirdGroup);
    			par = layout2.getLayoutParams();
    			par.width = nScreenWidth/4;
    			layout2.setLayoutParams(par);

    			LinearLayout layout3 = (LinearLayout)convertView.findViewById(R.id.FourthGroup);
    			par = layout3.getLayoutParams();
    			par.width = nScreenWidth/4;
    			layout3.setLayoutParams(par);
            }

			RadioButton rButton1 = (RadioButton)convertView.findViewById(R.id.FirstGroup_radio);
			rButton1.setOnClickListener(clickListener);

			RadioButton rButton2 = (RadioButton)convertView.findViewById(R.id.SecondGroup_radio);
			rButton2.setOnClickListener(clickListener);

			RadioButton rButton3 = (RadioButton)convertView.findViewById(R.id.ThirdGroup_radio);
			rButton3.setOnClickListener(clickListener);

			RadioButton rButton4 = (RadioButton)convertView.findViewById(R.id.FourthGroup_radio);
			rButton4.setOnClickListener(clickListener);

			// A value outside 0 to 3 leaves every radio button unchecked.
			if(nSelWallpaper == 0)
			{
				rButton1.setChecked(true);
			}
			else if(1 == nSelWallpaper)
			{
				rButton2.setChecked(true);
			}
			else if(2 == nSelWallpaper)
			{
				rButton3.setChecked(true);
			}
			else if(3 == nSelWallpaper)
			{
				rButton4.setChecked(true);
			}


		}

		return convertView;
	}

	/**
	 * Keeps the four radio buttons mutually exclusive by hand and records the picked index in
	 * nSelWallpaper.
	 */
	View.OnClickListener clickListener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Looks the buttons up in belongsView rather than in the clicked row, so they must be
			// reachable from that view.
			RadioButton rButton1 = (RadioButton)belongsView.findViewById(R.id.FirstGroup_radio);
			RadioButton rButton2 = (RadioButton)belongsView.findViewById(R.id.SecondGroup_radio);
			RadioButton rButton3 = (RadioButton)belongsView.findViewById(R.id.ThirdGroup_radio);
			RadioButton rButton4 = (RadioButton)belongsView.findViewById(R.id.FourthGroup_radio);

			switch(v.getId())
			{
				case R.id.FirstGroup_radio:
				if(rButton1.isChecked())
				{
					// Clicking the already-selected button changes nothing.
					if(0 != nSelWallpaper)
					{
						rButton1.setChecked(true);
						rButton2.setChecked(false);
						rButton3.setChecked(false);
						rButton4.setChecked(false);
						nSelWallpaper = 0;
					}
				}
				break;
				
				case R.id.SecondGroup_radio:
				if(rButton2.isChecked())
				{
					if(1 != nSelWallpaper)
					{
						rButton1.setChecked(false);
						rButton2.setChecked(true);
						rButton3.setChecked(false);
						rButton4.setChecked(false);
						nSelWallpaper = 1;
					}
				}
				break;
				
				case R.id.ThirdGroup_radio:
				if(rButton3.isChecked())
				{
					if(2 != nSelWallpaper)
					{
						rButton1.setChecked(false);
						rButton2.setChecked(false);
						rButton3.setChecked(true);
						rButton4.setChecked(false);
						nSelWallpaper = 2;
					}
				}
				break;
				
				case R.id.FourthGroup_radio:
				if(rButton4.isChecked())
				{
					if(3 != nSelWallpaper)
					{
						rButton1.setChecked(false);
						rButton2.setChecked(false);
						rButton3.setChecked(false);
						rButton4.setChecked(true);
						nSelWallpaper = 3;
					}
				}
				break;

				default:
				break;
			}
			
			
		}
	};
	
	@Override
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return itemImgRes.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The holder caches the child view lookups in the row's tag, so a recycled row skips
		// findViewById.
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.layout_setting_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.item_img);
			holder.text = (TextView) convertView.findViewById(R.id.item_txt);
			holder.icon2 = (ImageView) convertView
					.findViewById(R.id.item_rightimg);
			holder.checkbox = (CheckBox) convertView
					.findViewById(R.id.continued_updata_chkbox);
			holder.playerMovie_path = (TextView) convertView
					.findViewById(R.id.playerMovie_path);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if(convertView != null){
			// The row whose position equals nFocusIndex gets the focus background; every other row
			// is reset, because rows are recycled.
			if(nFocusIndex == groupPosition){
				convertView.setBackgroundResource(R.drawable.item04);
			}else {
				convertView.setBackgroundResource(R.drawable.list_item_bg2);
			}
		}


		holder.icon.setImageResource(itemImgRes[groupPosition]);
		holder.text.setText(itemTxtRes[groupPosition]);
		holder.checkbox.setOnCheckedChangeListener(onCheckedChangeListener);

		// Mode 0 is Context.MODE_PRIVATE; savaAutoupdateSetting writes to the same file.
		SharedPreferences prefs = context.getSharedPreferences("umplayer", 0);
		String strDefaultPath = prefs.getString("auto_search_path", "/mnt");
		// Row 1 shows its right-hand badge only when "isHasNewVer" is 1; every other row hides it.
		if (groupPosition == 1) {
			int isHasNewVer = prefs.getInt("isHasNewVer", 0);
			if (isHasNewVer == 1) {
				holder.icon2.setVisibility(View.VISIBLE);
			} else {
				holder.icon2.setVisibility(View.GONE);
			}
		} else {
			holder.icon2.setVisibility(View.GONE);
		}
		// The id carries the group position to onClickListener.
		convertView.setId(groupPosition);

		if (groupPosition == 2) {
            holder.checkbox.setVisibility(View.VISIBLE);
			// A default of 1 shows the box checked before any value has been saved.
			int isAutoUp = prefs.getInt("autoupdate_switch", 1);
			if (1 == isAutoUp) {
				// The listener attached above is already active, so this call also writes the
				// value back through savaAutoupdateSetting.
				holder.checkbox.setChecked(true);
			} else {
				holder.checkbox.setChecked(false);
			}

		} else {
            holder.checkbox.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(onClickListener);

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}


	/**
	 * 点击分组项后交给设置页面处理
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The id is the group position set in getGroupView.
			int nposition = v.getId();
			pUser.ExecuteGroupClick(nposition, true);//触发
			// On row 2 a click anywhere on the row flips the checkbox, and the change listener
			// then saves the new state.
			if (2 == v.getId()) {
				ViewHolder holder = (ViewHolder) v.getTag();
				if (holder.checkbox.isChecked()) {
					holder.checkbox.setChecked(false);
				} else {
					holder.checkbox.setChecked(true);
				}

			}

		}
	};

	/** 保存自动更新选项设置 */
	private void savaAutoupdateSetting(boolean isOpen) {
		// Stored as 1 or 0, the same encoding getGroupView reads back.
		int isOPenAutopdateFunction = 0;
		if (isOpen) {
			isOPenAutopdateFunction = 1;
		}
		SharedPreferences prefs = context.getSharedPreferences("umplayer", 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("autoupdate_switch", isOPenAutopdateFunction);
		// commit writes synchronously before returning.
		editor.commit();
	}

}
