/*
 * Feeds a list or grid of product pictures. setData hands over a list of
 * ProductData.ProductImageInfo, and each row inflates layout_productdetai_pic and shows that
 * entry's drawImage as the background of its productpic image.
 */
package com.um.adapt.expandlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.um.mplayer.R;
import com.um.player.phone.util.ProductData;

import java.util.ArrayList;

public class ProductImageAdater extends BaseAdapter{
	boolean bSkimPhotoState=false;	
	ArrayList<ProductData.ProductImageInfo> mArrayList = null;
	Context mContext;
	
	public ProductImageAdater(Context context,boolean bState)
	{
		mContext = context;
		bSkimPhotoState = bState;
	}
	public void setData(ArrayList<ProductData.ProductImageInfo> ArrayList)
	{
		mArrayList = ArrayList;
	}
	/**
	 * Reads mArrayList directly, so setData must have been given a non-null list before the
	 * adapter is attached.
	 */
	@Override
	public int getCount() {
		int nCount = mArrayList.size(); 		
		return nCount;
	}

	@Override
	public Object getItem(int position) {
		return mArrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			convertView=LayoutInflater.from(mContext).inflate(R.layout.layout_productdetai_pic, null);           
		}
		ImageView img = (ImageView)convertView.findViewById(R.id.productpic);
		ProductData.ProductImageInfo data=mArrayList.get(position);
		// A null entry skips the update, so a recycled row keeps the picture it showed before.
		if(data!=null)
			img.setBackgroundDrawable(data.drawImage);
		
		return convertView;
	}

}
