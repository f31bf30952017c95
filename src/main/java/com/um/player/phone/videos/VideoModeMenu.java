/*
 * A PopupWindow that inflates layout_menu as its content, sizes it, and hands the inflated view to
 * a ViewCreatedListener so the caller can fill it in. setLimitWidth only takes effect if called
 * before loadViews, which must run before the popup is shown. The popup closes on touches outside
 * it and on a Menu key press.
 */
package com.um.player.phone.videos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.um.mplayer.R;
import com.um.util.MyUtil;

public class VideoModeMenu extends PopupWindow {

    private int mLimitWidth;

    public void setLimitWidth(int mLimitWidth) {
        this.mLimitWidth = mLimitWidth;
    }

    private Context mContext;

    public VideoModeMenu(Context context) {
        super(context);
        this.mContext = context;
    }

    public VideoModeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public VideoModeMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public void loadViews(ViewCreatedListener mViewListener) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.layout_menu,
                null);
        // 设置contentview
        setContentView(v);
        // The content must be focusable in touch mode, together with setFocusable, for its key
        // listener to receive the Menu key.
        v.setFocusableInTouchMode(true);
        v.setOnKeyListener(mPlayListLvKeyListener);
        setFocusable(true);

        // A width of 0 means none was set, falling back to 180 dp converted to pixels.
        if (mLimitWidth != 0) {
            setWidth(mLimitWidth);
        } else {
            setWidth(MyUtil.dip2px(mContext, 180));
        }
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 回调
        this.mViewCreatedListener = mViewListener;
        // Called after the content and size are set, so the listener can look up child views by
        // id.
        if (mViewCreatedListener != null) {
            mViewCreatedListener.onViewCreated(v);
        }

        setTouchable(true);
        setOutsideTouchable(true);
        // Outside-touch dismissal needs a non-null background drawable; an empty bitmap drawable
        // supplies one without drawing anything.
        setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), (Bitmap) null));
    }
    public interface ViewCreatedListener {
        void onViewCreated(View v);
    }
    private ViewCreatedListener mViewCreatedListener;
    
    
    private void onMeasured(View v) {
        int width = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);
    }
    
    /***
     * 
     * 监听
     */
    View.OnKeyListener mPlayListLvKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keycode, KeyEvent event) {
            boolean consumed = false;
            // Only the key-down dismisses; the matching key-up is left unconsumed.
            if ((KeyEvent.KEYCODE_MENU == keycode)
                    && (KeyEvent.ACTION_DOWN == event.getAction())) {
                dismiss();
                consumed = true;
            }
            return consumed;
        }
    };
}
