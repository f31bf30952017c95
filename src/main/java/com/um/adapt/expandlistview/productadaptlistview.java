/*
 * Lists products as plain rows, each showing the icon, title and download count of a ProductData
 * from setData. A tap on a row's download button posts a Message to the handler given to the
 * constructor, with the row position in arg1 and presstype_download in arg2. The handler's owner
 * then decides what happens.
 */
package com.um.adapt.expandlistview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.player.phone.util.IConstants;
import com.um.player.phone.util.ProductData;

import java.util.ArrayList;

public class productadaptlistview extends BaseAdapter implements IConstants{
	int nScreenWidth = 0;
	int nSelWallpaper = 0;
	ArrayList<ProductData> data = null;
	int nFocusIndex = -1;
	Context context;
	Handler mHandler;
	/**
	 * Codes carried in Message.arg2 to tell the handler which kind of press occurred.
	 */
	public static int presstype_enterDetail = 1;
	public static int presstype_download = 2;
	public productadaptlistview(Context context,Handler handler)
	{
		this.context = context;
		mHandler = handler;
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
		nSelWallpaper = nIndex;
	}
	
	public int getSelWallpaper()
	{
		return nSelWallpaper;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so nothing is drawn until setData supplies one.
		return (data!=null)?data.size():0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.layout_product_item, null);           
	        if(data!=null&&data.size()>position)
		        convertView.setTag(data.get(position));
		}
		if(data!=null&&data.size()>position)
		{
		     ProductData pdata = data.get(position);
		     ImageView icon = (ImageView)convertView.findViewById(R.id.item_img);
		     TextView text = (TextView)convertView.findViewById(R.id.item_txt);
		     TextView downcounttext = (TextView)convertView.findViewById(R.id.downcount_txt);
		     View downView = convertView.findViewById(R.id.productdownloadBtn);
		     icon.setBackgroundDrawable(pdata.drawIcon);
		     text.setText(pdata.strTitle); 
		     // The count is AppDownNums followed by the downcounttip_string text, for example 120
		     // followed by that text.
		     downcounttext.setText(pdata.AppDownNums + context.getResources().getString(R.string.downcounttip_string));
		     // A new listener is attached on every bind, so a recycled row reports its current
		     // position rather than the one it was first built for.
		     downView.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.arg1 = position;
					msg.arg2 = productadaptlistview.presstype_download;
					mHandler.sendMessage(msg);
				}
			});
		}

		return convertView;
	}
	
}
