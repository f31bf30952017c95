/*
 * Shows a popup list of menu actions next to a tapped view, placing it below the view or, when
 * there is no room, above it. The constructor inflates the list layout, binds a ListMenuAdapter
 * over the given type codes and wraps the layout in a PopupWindow. It then reads the display size
 * and scales the item size from a 320-pixel-wide baseline. showListMenuAtY shows the popup first
 * and then moves and resizes it. Tapping a row reports that row's type code to the registered
 * listener and dismisses the popup.
 */
package com.um.mplayer.uibase;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.um.mplayer.R;

public class UMListMenu {

    public class UMListMenuType {
        public static final int ADD_TO_LIST = 0;
        public static final int REMOVE_FROM_LIST = 1;
    }
    /**
     * Both arrays are indexed by a type code such as ADD_TO_LIST, so each code passed to the
     * constructor must be below the length of the text array.
     */
    public static final int[] ListMenuTextItemID = {R.string.add_to_playlist, R.string.remove_from_list};
    public static final int[] ListMenuIconIndex = {R.drawable.list_menu_add, R.drawable.list_menu_delete};

    private View mVItemMenu = null;                   //ListMenuItem View
    /**
     * This field and the height below start as sizes for a 320 px wide screen; getDisplayMetrics
     * overwrites both with values scaled to the real width.
     */
    private int miListItemWidth = 180;                //ListMenuItem Width By px
    private int miListItemHeight = 36;                //ListMenuItem Height by px
    /**
     * Computed once in getDisplayMetrics from the item count given to the constructor, and used to
     * decide whether the menu fits below the tapped view.
     */
    private int miListHeight = 0;                    //list items' height
    private int miListSize = 0;                      //list item size, by len (len * ItemHeight)
    /**
     * Space kept free at the bottom of the screen when deciding placement; setBottomOffset can
     * change it.
     */
    private int miBottomOff = 50;                    //bottom part by px
    private PopupWindow mPItemMenu = null;
    private ListView listmenu;                       //list view
    private ListMenuAdapter listMenuAdapter;

    private int miScreenWidth = 320;
    private int miScreenHeight = 480;


    public interface OnListMenuItemClickListener {
        void onUMMenuItemClick(View view, int type);
    }
    private OnListMenuItemClickListener mOnListMenuItemClickListener;
    private View Vparent;
    public void setOnListMenuItemClickListener(OnListMenuItemClickListener l) {
        mOnListMenuItemClickListener = l;
    }

    public UMListMenu(Context context, View parent, int[] Types) {
        Vparent = parent;
        // Must be set before getDisplayMetrics runs, because that method multiplies it into
        // miListHeight.
        miListSize = Types.length;
        initPopupWindow(context, Types);
        getDisplayMetrics(context);
    }

    private void initPopupWindow(Context context, int[] Types) {
        mVItemMenu = LayoutInflater.from(context).inflate(R.layout.listmenu, null);
        listmenu = (ListView)mVItemMenu.findViewById(R.id.listmenu);

        listMenuAdapter = new ListMenuAdapter(context, Types);
        listmenu.setAdapter(listMenuAdapter);

        mVItemMenu.setDrawingCacheEnabled(false);
        // The fixed width of 175 only applies until showListMenuAtY resizes the popup to
        // miListItemWidth.
        mPItemMenu = new PopupWindow(mVItemMenu, 175, LinearLayout.LayoutParams.WRAP_CONTENT);
        mPItemMenu.setOutsideTouchable(true);
    }

    private void getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)(context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE))).getDefaultDisplay().getMetrics(dm);
        miScreenWidth = dm.widthPixels;
        miScreenHeight = dm.heightPixels;
        // The helpers scale the current field values, so this runs once per instance; for example,
        // on a 480 px wide screen the width becomes 180*480/320 = 270 and the height 36*480/320 =
        // 54, so two items give miListHeight = 108.
        miListItemWidth = getItemWidth(miScreenWidth);
        miListItemHeight = getItemHeight(miScreenWidth);
        miListHeight = miListItemHeight * miListSize;
    }

    public void showListMenuAtY(View v, int Top_YLocation) {
        if(!mPItemMenu.isShowing()){
            // The popup is shown at the parent's top right first, because PopupWindow.update only
            // moves a popup that is already showing.
            mPItemMenu.showAtLocation(Vparent, Gravity.RIGHT | Gravity.TOP , 0 , 0);
        }
        int y = getListTopLocation(v.getHeight(),Top_YLocation);
        // The x offset is fixed at 20; the y value comes from getListTopLocation and the height
        // wraps the list.
        mPItemMenu.update(20, y, miListItemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        mPItemMenu.dismiss();
    }

    public void Destroy() {
        dismiss();
    }

    public boolean isShowing() {
        return mPItemMenu.isShowing();
    }

    public void setBottomOffset(int yOff) {
        miBottomOff = yOff;
    }

    private int getItemWidth(int screenWidth) {
        return (miListItemWidth * screenWidth) / 320;
    }

    private int getItemHeight(int screenWidth) {
        return (miListItemHeight * screenWidth) / 320;
    }

    /**
     * The menu goes under the view unless its bottom would pass the screen height minus
     * miBottomOff. For example, with top 300, view height 40, list height 108, screen height 480
     * and offset 50, the sum 448 exceeds 430, so the menu starts at 300 - 108 = 192, above the
     * view.
     */
    private int getListTopLocation(int height, int top) {
        int RTop_YLocattion;
        if(top + height + miListHeight > miScreenHeight - miBottomOff) {
            RTop_YLocattion = top - miListHeight;
        } else {
            RTop_YLocattion = top + height;
        }
        return RTop_YLocattion;
    }

    private class ListMenuAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater mInflater;
        private int[] iaType;

        public ListMenuAdapter(Context ctx, int[] Types) {
            context = ctx;
            iaType = Types;
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return iaType.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed type code, or null for a position past the end.
            return position < iaType.length ? iaType[position] : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int type;
            ViewHolder viewHolder;
            // A recycled row already holds its ViewHolder in its tag, so the findViewById lookups
            // happen only when a row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.listmenu_item, null);
                viewHolder = new ViewHolder();
                viewHolder.itemImage = (ImageView) convertView.findViewById(R.id.listmenuitem_icon);
                viewHolder.itemText = (TextView) convertView.findViewById(R.id.listmenuitem_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (iaType != null) {
                type = iaType[position];
                // Only the icon lookup is bounds-checked; the text lookup below indexes its array
                // directly.
                if (type < ListMenuIconIndex.length) {
                    viewHolder.itemImage.setImageResource(ListMenuIconIndex[type]);
                }
                viewHolder.itemText.setText(ListMenuTextItemID[type]);

                // A new click handler is set on each bind so it captures this row's type. The
                // listener is called without a null check, so setOnListMenuItemClickListener has
                // to run before the user can tap a row.
                convertView.setOnClickListener (new View.OnClickListener() {
                    public void onClick(View v) {
                        mOnListMenuItemClickListener.onUMMenuItemClick(v, type);
                        dismiss();
                    }
                });
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView itemImage;
            TextView itemText;
        }
    }
}
