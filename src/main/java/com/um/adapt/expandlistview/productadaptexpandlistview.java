/*
 * Shows one row per ProductData in the list given to setData. Each row is inflated from
 * layout_product_item and filled with the item's drawIcon and strTitle. Groups have no children,
 * so rows never expand, and the row at nFocusIndex gets a distinct background.
 */
package com.um.adapt.expandlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.util.IConstants;
import com.um.player.phone.util.ProductData;

import java.util.ArrayList;

public class productadaptexpandlistview extends BaseExpandableListAdapter implements IConstants{
	private LayoutInflater mInflater;
	
	Context context;
	private View mainContainer;//窗口的包容器
	private View belongsView;
	int nScreenWidth = 0;
	int nSelWallpaper = 0;
	ArrayList<ProductData> data = null;
	/**
	 * -1 matches no position, so no row is highlighted until setFocusIndex is called.
	 */
	int nFocusIndex = -1;
	
	public productadaptexpandlistview(Context context,View mainContainer,View belongview){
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
	
	public void setData(ArrayList<ProductData> data)
	{
		this.data = data;
	}
	
	public void SetScreenWidht(int nwidth)
	{
		nScreenWidth = nwidth;
	}
	
	public void setSelWallpaper(int nIndex)
	{
		nSelWallpaper = 0;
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
		
		return convertView;
	}

	View.OnClickListener clickListener = new View.OnClickListener()
	{  
		@Override
	    public void onClick(View v)
	    {

	    }
	};
	
	/**
	 * No group has children, so the list never asks getChildView for a row.
	 */
	public int getChildrenCount(int groupPosition) {
		return 0;
	}

	public Object getGroup(int groupPosition) {
		return null;
	}


	/**
	 * A null list counts as empty, so the adapter can be attached before setData.
	 */
	public int getGroupCount() {
		int ncount = 0;
		if(data!=null)
			ncount = data.size();
		return ncount;
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
	     if(convertView == null){
	    	 convertView = mInflater.inflate(R.layout.layout_product_item, null);
	    	 // The row's tag holds the ProductData it was inflated for.
	    	 if(data!=null&&data.size()>groupPosition)
	    		 convertView.setTag(data.get(groupPosition));
	     }
	     // The bounds check keeps a position beyond the list from throwing; such a row keeps
	     // whatever icon and title it already showed.
	     if(data!=null&&data.size()>groupPosition)
	     {
		     ProductData pdata = data.get(groupPosition);
		     ImageView icon = (ImageView)convertView.findViewById(R.id.item_img);
		     TextView text = (TextView)convertView.findViewById(R.id.item_txt);
		     icon.setBackgroundDrawable(pdata.drawIcon);
		     text.setText(pdata.strTitle);  
	     }
	     if(convertView!=null)
	     {
	    	 // The background is set on every bind, toptitle_bg for the focused row and
	    	 // list_item_bg for the rest, so reused rows lose a stale highlight.
	    	 if(nFocusIndex==groupPosition)
	    		 convertView.setBackgroundResource(R.drawable.toptitle_bg);
	    	 else
	    	     convertView.setBackgroundResource(R.drawable.list_item_bg);
	     }	     
	     
	     return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}


}
