/*
 * Builds a popup anchored to the bottom of the screen that shows one row of icon-and-label items
 * in a grid. The grid sits inside a LinearLayout, which sits inside a ViewFlipper. The constructor
 * builds this view tree and a focusable PopupWindow 20 px narrower than the given width. Callers
 * fill the grid with setMenuAdapter, route taps with setItemClickListener, and call show to toggle
 * the popup open or closed.
 */
package com.um.mplayer.uibase;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.ViewFlipper;

import com.um.mplayer.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description: 弹出式菜单
 */
public class UMPopMenu {
    private Context mContext;
    private PopupWindow popup;
    private ViewFlipper mPopMenuFlipper;
    private LinearLayout mPopMenuLayout;
    private GridView mGridView;
    private int miNumColumns;
    private int miScreenWidth;

    /**
     * num sets the starting column count, and width is the screen width from which the popup width
     * is derived.
     */
    public UMPopMenu(Context context, int num, int width) {
        mContext = context;
        miNumColumns = num;
        miScreenWidth = width;

        mPopMenuFlipper = new ViewFlipper(mContext);

        mPopMenuLayout = new LinearLayout(mContext);
        mPopMenuLayout.setOrientation(LinearLayout.VERTICAL);

        mGridView = new GridView(mContext);
        mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mGridView.setSelector(R.drawable.bottom);
        mGridView.setNumColumns(miNumColumns);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setVerticalSpacing(10);
        mGridView.setHorizontalSpacing(10);
        mGridView.setPadding(0, 0, 0, 0);
        mGridView.setGravity(Gravity.CENTER);

        mPopMenuLayout.addView(mGridView);
        mPopMenuFlipper.addView(mPopMenuLayout);
        mPopMenuFlipper.setFlipInterval(50000);

        popup = new PopupWindow(mPopMenuFlipper, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setAnimationStyle(R.style.PopupAnimation);
        popup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.popmenubg));
        // For example, a width of 480 gives a popup 460 px wide.
        popup.setWidth(miScreenWidth - 20);
        // Because a background drawable is set, a focusable popup also closes on Back and on
        // touches outside it.
        popup.setFocusable(true);
        popup.update();
    }

    /**
     * Lets callers resize the popup, for example after rotation; update applies the new width to a
     * popup that is already showing.
     */
    public void setScreenWidth(int ScreenWidth) {
        miScreenWidth = ScreenWidth;
        popup.setWidth(miScreenWidth - 20);
        popup.setFocusable(true);
        popup.update();
    }

    public void setMenuAdapter(String[] menuNameArray, int[] imageResourceArray) {
        // The column count is reset to the item count, which overrides the constructor's num and
        // keeps every item in a single row.
        mGridView.setNumColumns(menuNameArray.length);
        ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < menuNameArray.length; i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            // imageResourceArray must be at least as long as menuNameArray, because both are read
            // at the same index.
            map.put("itemImage", imageResourceArray[i]);
            map.put("itemText", menuNameArray[i]);
            data.add(map);
        }
        SimpleAdapter simperAdapter = new SimpleAdapter(mContext, data, R.layout.item_menu,
                new String[] { "itemImage", "itemText" }, new int[] { R.id.item_image, R.id.item_text });
        if (mGridView != null) {
            mGridView.setAdapter(simperAdapter);
        }
    }

    public void setItemClickListener(AdapterView.OnItemClickListener listener) {
        if (mGridView != null) mGridView.setOnItemClickListener(listener);
    }

    /**
     * Toggles the popup: calling it while showing dismisses it, and otherwise opens it locY + 5 px
     * above the bottom edge. The result is always false.
     */
    public boolean show(View parent, int locY) {
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismiss();
            } else {
                popup.showAtLocation(parent, Gravity.BOTTOM, 0, locY + 5);
                mPopMenuFlipper.startFlipping();
            }
        }
        return false;
    }

    public void hide() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isShow() {
        return popup.isShowing();
    }
}
