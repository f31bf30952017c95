/*
 * Shows a rating prompt with three buttons and hands each click to the listener passed in, without
 * dismissing itself. The layout is inflated once in the constructor but attached to the window
 * only in show, which also centres it and sets its width.
 */
package com.um.player.phone.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.um.mplayer.R;

/**
 * 引导去市场评分的弹出页面
 */
public class MarketScoreDialog extends AlertDialog implements android.view.View.OnClickListener{

    public interface OnMarketScoreListener {
        void onScore();
        void onRefuse();
        void onLatter();
    }
    
    private Context mContext;
    private View mContentView;
    
    private OnMarketScoreListener mOnMaketScoreListener;
    
    /**
     * The listener must be non-null, since every button click calls it directly.
     */
    public MarketScoreDialog(Context context, OnMarketScoreListener maketScoreListener) {
        super(context);
        this.mContext = context;
        this.mOnMaketScoreListener = maketScoreListener;
        initView();
    }
    
    private void initView() {
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.layout_market_score_dialog, null);
        
        // 去评分
        mContentView.findViewById(R.id.btn_go_to_score).setOnClickListener(this);
        
        // 稍后
        mContentView.findViewById(R.id.btn_latter).setOnClickListener(this);
        
        // 拒绝
        mContentView.findViewById(R.id.btn_refuse).setOnClickListener(this);
    }
    
    @SuppressLint("InlinedApi")
    @Override
    public void show() {
        // The content view is set after super.show(), once the dialog window exists.
        super.show();

        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        // Width is the screen width minus a fixed 56 pixels, not dp: a 1080-pixel-wide screen
        // gives 1024.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				dm.widthPixels - 56,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        getWindow().setGravity(Gravity.CENTER);
        setContentView(mContentView, params);

        setCancelable(true);
    }
    
    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored.
        switch (v.getId()) {
        case R.id.btn_go_to_score:
            mOnMaketScoreListener.onScore();
            break;
            
        case R.id.btn_latter:
            mOnMaketScoreListener.onLatter();
            break;
            
        case R.id.btn_refuse:
            mOnMaketScoreListener.onRefuse();
            break;

        default:
            break;
        }
    }
}
