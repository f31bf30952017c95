/*
 * Builds a dialog that shows a grid of icon-and-text menu items through the nested Builder. The
 * Builder creates the GridView up front and fills it when setMenuParams is called. create() makes
 * the dialog with the ummenustyle theme and applies alpha, gravity, y offset and width to its
 * window. It also routes item clicks to the static listener and then dismisses the dialog.
 * setMenuParams must run before create, because create rebuilds the adapter from the stored arrays
 * and reads them on each click.
 */
package com.um.mplayer.uibase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.um.mplayer.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UMMenu extends Dialog implements DialogInterface {
	public static interface OnUMMenuItemClickListener {
		public void onUMMenuItemClick(UMMenu um, int position, int id, String name);
	}
	/**
	 * This field is static, so every UMMenu shares one listener and the last one set wins; the
	 * click handler reads it when the click happens.
	 */
	static OnUMMenuItemClickListener mOnUMMenuItemClickListener;
	public void setOnUMMenuItemClickListener(OnUMMenuItemClickListener l) {
		mOnUMMenuItemClickListener = l;
	}

	public UMMenu(Context context) {
		super(context);
	}

	public UMMenu(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private int gravity;
		private DisplayMetrics dm;
		/**
		 * The default of 1.0 means create leaves the theme's window alpha unchanged.
		 */
		private float alpha = 1.0f;

		private GridView mGridView;
		private int miUMMenuCol;
		int[] miMenuItemIcons;
		String[] msMenuItemTexts; 

		public Builder(Context context) {
			this.context = context;
			initUMMenuLayout();
		}

		public Builder setAlpha(float alpha) {
			this.alpha = alpha;
			return this;
		}

		/**
		 * The icon array must be at least as long as the text array, because the adapter and the
		 * click handler index both by the same position.
		 */
		public Builder setMenuParams(int iCols, int[] iMenuItemIcons, String[] sMenuItemTexts){
			miUMMenuCol = iCols;
			miMenuItemIcons = iMenuItemIcons;
			msMenuItemTexts = sMenuItemTexts;
			setUMMenuAdapter();
			return this;
		}

		private void initUMMenuLayout(){
			mGridView = new GridView(context);
			mGridView.setGravity(Gravity.CENTER);
			mGridView.setBackgroundResource(R.drawable.ummenubg);
			mGridView.setSelector(R.drawable.homeitem_selector);
		}

		public Builder setUMMenuGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		public Builder setLayoutWidth(DisplayMetrics dm){
			this.dm = dm;
			return this;
		}

		public Builder setOnItemClickListener(AdapterView.OnItemClickListener ItemClickListener) {
			mGridView.setOnItemClickListener(ItemClickListener);
			return this;
		}

		private void setUMMenuAdapter(){
			mGridView.setNumColumns(miUMMenuCol);
			mGridView.setAdapter(getMenuAdapter(msMenuItemTexts, miMenuItemIcons));
		}
		
		/**
		 * Centered menus get no vertical offset. Top and bottom menus sit on their edge; every
		 * other gravity is offset by 500.
		 */
		private int getMenuLayoutParam_Y(int gravity){
			int y=0;
			if(gravity==Gravity.CENTER || gravity==Gravity.CENTER_VERTICAL){
				y = 0;
			}else{
				y = 500;
				if(gravity==Gravity.BOTTOM || gravity==Gravity.TOP)
					y = 0;
			}
			return y;
		}
		
		/**
		 * For centered gravities with metrics set, the width is the shorter screen side, so
		 * 480x800 gives 480 in either orientation; all other cases fill the parent.
		 */
		private int getLayoutWidthAsGrarity(int gravity){
			int width=WindowManager.LayoutParams.FILL_PARENT;
			if(gravity==Gravity.CENTER || gravity==Gravity.CENTER_VERTICAL){
				if(dm!=null){
					if(dm.heightPixels>dm.widthPixels)
						width = dm.widthPixels;
					else
						width = dm.heightPixels;
				}else{
					width = WindowManager.LayoutParams.FILL_PARENT;
				}
			}else{
				width = WindowManager.LayoutParams.FILL_PARENT;
			}
			return width;
		}

		/**
		 * The map keys match the from-array given to SimpleAdapter, which binds them to item_image
		 * and item_text in each cell.
		 */
		private SimpleAdapter getMenuAdapter(String[] menuNameArray,int[] imageResourceArray) {
			ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < menuNameArray.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("itemImage", imageResourceArray[i]);
				map.put("itemText", menuNameArray[i]);
				data.add(map);
			}
			SimpleAdapter simperAdapter = new SimpleAdapter(context, data,
					R.layout.menuitem, new String[] { "itemImage", "itemText" },
					new int[] { R.id.item_image, R.id.item_text });
			return simperAdapter;
		}

		public UMMenu create() {
			final UMMenu ummenu = new UMMenu(context, R.style.ummenustyle);
			ummenu.addContentView(mGridView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ummenu.setCanceledOnTouchOutside(true);
			ummenu.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_MENU){
						ummenu.dismiss();
					}
					// Returning false lets the key continue to default dialog handling, so Back
					// still cancels the dialog.
					return false;
				}
			});
			WindowManager.LayoutParams wlParams = ummenu.getWindow().getAttributes();
			if (alpha != 1.0f)
				wlParams.alpha = alpha; 
			// A gravity of 0 keeps the theme's gravity, but the next two lines still run with 0.
			// That value is neither center, top nor bottom, so y becomes 500 and the width fills
			// the parent.
			if (gravity != 0)
				wlParams.gravity = gravity;
			wlParams.y = getMenuLayoutParam_Y(gravity);
			wlParams.width = getLayoutWidthAsGrarity(gravity);
	        ummenu.getWindow().setAttributes(wlParams);
	        setUMMenuAdapter();
	        // This replaces any listener passed to Builder.setOnItemClickListener. Clicks reach
	        // only the static listener, which receives the icon resource as the id and the label
	        // as the name.
	        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					if(mOnUMMenuItemClickListener!=null){
						mOnUMMenuItemClickListener.onUMMenuItemClick(ummenu, position, miMenuItemIcons[position], msMenuItemTexts[position]);
					}
					ummenu.dismiss();
				}
	        });
	        ummenu.setContentView(mGridView);
			return ummenu;
		}

	}

}
