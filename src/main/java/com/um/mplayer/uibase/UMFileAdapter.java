/*
 * List adapter for file browser entries held in a caller-owned list of UMFileItem. Icons are
 * decoded once in the constructor. getView reuses row views through a ViewHolder tag and sets the
 * text and icon for each entry: the special root and parent entries, folders, or videos whose type
 * code indexes an icon array. Folder and video rows show a menu button, and its release is
 * reported to the registered listener with the row's screen top and position.
 */
package com.um.mplayer.uibase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.mplayer.data.UMFileItem;
import com.um.mplayer.util.LogUtil;

import java.io.File;
import java.util.ArrayList;

public class UMFileAdapter extends BaseAdapter {
	private Bitmap mIconUpon;
	private Bitmap mIconFolder;
	private Bitmap mIconRoot;
	private Bitmap mIconRmvb;
	private Bitmap mIconRm;
	private Bitmap mIconAvi;
	private Bitmap mIconflv;
	private Bitmap mIconMp4;
	private Bitmap mIconWmv;
	private Bitmap mIcon3gp;
	/**
	 * Held by reference, not copied, so changes the caller makes appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<UMFileItem> mItems;
	private LayoutInflater mInflater;
	private Context context;
	// icons indexed by video type
	private Bitmap[] mVideoTypeIndex;

	public UMFileAdapter(Context context, ArrayList<UMFileItem> items) {
		this.context = context;
		mItems = items;
		mInflater = LayoutInflater.from(context);

		mIconUpon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.upon);
		mIconFolder = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.folder);
		mIconRoot = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.goroot);
		mIconRmvb = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.rmvb);
		mIconRm = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.rm);
		mIconMp4 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.mp4);
		mIconAvi = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.avi);
		mIconWmv = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.wmv);
		mIcon3gp = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.gp3);
		mIconflv = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.flv);
		// The order matches UMActivity.acceptMimeType's codes: rmvb 0, rm 1, avi 2, 3gp 3, wmv 4,
		// flv 5, mp4 6.
		mVideoTypeIndex = new Bitmap[]{mIconRmvb,	mIconRm,	mIconAvi,	mIcon3gp,	mIconWmv,	mIconflv,mIconMp4};
		
		
	}

	@Override
	public int getCount() {
		int count = 0;
		count = mItems.size();
		// Logs on every call, and the list may call this often.
		Log.i("getCount", "getCount=" + count);
		return count;	}

	@Override
	public Object getItem(int position) {
		// Returns the position boxed as an Integer rather than the UMFileItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewHolder holder;
		 // A new row is inflated only when no recycled view is given. The holder caches the child
		 // lookups in the view's tag.
		 if (convertView == null) {
		  convertView = mInflater.inflate(R.layout.fileitem, null);

		  holder = new ViewHolder();
		  holder.text = (TextView) convertView.findViewById(R.id.text);
		  holder.icon = (ImageView) convertView.findViewById(R.id.icon);
		  holder.button = (Button) convertView
		    .findViewById(R.id.button_menu_item);
		  convertView.setTag(holder);
		 } else {
		  holder = (ViewHolder) convertView.getTag();
		 }

		 // Hidden first because a recycled row may come from a folder or video with its button
		 // shown. Root and parent rows keep it hidden.
		 holder.button.setVisibility(View.GONE);
		 File f = new File(mItems.get(position).getFilePath());

		 // "b1" and "b2" mark the root and parent directory entries
		 if (mItems.get(position).getFileName().equals("b1")) {
		  holder.text.setText(context.getString(R.string.fileadapter_root_dir));
		  holder.icon.setImageBitmap(mIconRoot);
		 } else if (mItems.get(position).getFileName().equals("b2")) {
		  holder.text.setText(context.getString(R.string.fileadapter_previous_dir));
		  holder.icon.setImageBitmap(mIconUpon);
		 } else {
		  holder.text.setText(f.getName());
		  if (f.isDirectory()) {
		   holder.icon.setImageBitmap(mIconFolder);
		   holder.button.setVisibility(View.VISIBLE);
		  } else {
			  int type = mItems.get(position).getFileType();
			  LogUtil.LogShow("UMFileAdapter", "Video type="+type, 113);
			  // Codes outside 0 to 6, such as -1 for an unknown extension, set no icon.
			  if(type>=0&&type<mVideoTypeIndex.length){
			  holder.icon.setImageBitmap(mVideoTypeIndex[type]);}
		   holder.button.setVisibility(View.VISIBLE);
		  }
		  // The listener is attached again on each bind so that it captures this row's position.
		  holder.button.setOnTouchListener(new View.OnTouchListener() {

		   @Override
		   public boolean onTouch(View v, MotionEvent event) {
		    if ((event.getAction() == MotionEvent.ACTION_UP)
		      && (mOnListMenuItemClickListener != null)) {

		     // rawY minus y is the button's top in screen coordinates. For example, a touch at raw
		     // 500 that lies 20 inside the button gives 480.
		     int top_YLocation = Math.round(event.getRawY()
		       - event.getY());

		     mOnListMenuItemClickListener.onListMenuBtnClick(v,
		       top_YLocation, position);
		    }
		    // Returning false leaves the event to the button's own handling.
		    return false;
		   }
		  });
		 }
		 return convertView;
	}

	private class ViewHolder {
		TextView text;
		ImageView icon;
		Button button;
	}

	public interface OnListMenuBtnClickListener {
		public abstract void onListMenuBtnClick(View view,
				int buttonLocationOfTop, int menuItemIndex);
	}

	/**
	 * Null until set; releases on the button are then ignored.
	 */
	private OnListMenuBtnClickListener mOnListMenuItemClickListener;

	public void setOnExpandListMenuItemClickListener(
			OnListMenuBtnClickListener listener) {
		mOnListMenuItemClickListener = listener;
	}
}
