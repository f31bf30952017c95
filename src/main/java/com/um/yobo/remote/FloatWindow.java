package com.um.yobo.remote;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.um.mplayer.R;
import com.um.util.MyUtil;
import com.um.yobo.util.DeviceUtil;

/**
 * The floating remote: a button over other apps that can be dragged about; a tap opens the remote
 * control again. It needs the permission to draw over other apps and shows nothing without it.
 */
public class FloatWindow implements View.OnTouchListener {

	private Context context;
	private WindowManager windowManager;
	private WindowManager.LayoutParams params;
	private ImageView button;
	private boolean shown;

	private float downX;
	private float downY;
	private int startX;
	private int startY;
	private boolean moved;

	public FloatWindow(Context context) {
		this.context = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		button = new ImageView(context);
		button.setImageResource(R.drawable.icon);
		button.setOnTouchListener(this);

		int size = MyUtil.dip2px(context, 56);
		params = new WindowManager.LayoutParams(size, size,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.x = context.getResources().getDisplayMetrics().widthPixels - size;
		params.y = context.getResources().getDisplayMetrics().heightPixels / 2;
	}

	public void show() {
		if (!shown && DeviceUtil.canShowFloatWindow()) {
			windowManager.addView(button, params);
			shown = true;
		}
	}

	public void hide() {
		if (shown) {
			windowManager.removeView(button);
			shown = false;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			startX = params.x;
			startY = params.y;
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (event.getRawX() - downX);
			int dy = (int) (event.getRawY() - downY);
			int slop = ViewConfiguration.get(context).getScaledTouchSlop();
			if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
				moved = true;
				params.x = startX + dx;
				params.y = startY + dy;
				windowManager.updateViewLayout(button, params);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// no path: the remote goes on with the video already on the TV
				RemoteControlActivity.start(context, null, null);
			}
			break;
		}
		return true;
	}
}
