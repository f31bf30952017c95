package com.um.player.phone.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.um.mplayer.R;

/**
 * A ListView with a header that is pulled down from the top of the list; let go far enough
 * down, it starts a refresh and the listener is told.
 */
public class PullToRefreshListView extends ListView implements IPullToRefresh {

	/** The pull-down header: hint text, time label and progress. */
	public static class HeaderView extends LinearLayout {
		private final View mContent;
		private final TextView mHint;
		private final TextView mTime;
		private final ProgressBar mProgress;

		public HeaderView(Context context) {
			super(context);
			LayoutInflater.from(context).inflate(R.layout.refresh_xlistview_header, this);
			mContent = findViewById(R.id.xlistview_header_content);
			mHint = (TextView) findViewById(R.id.xlistview_header_hint_textview);
			mTime = (TextView) findViewById(R.id.xlistview_header_time);
			mProgress = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		}

		public TextView getHintTextView() {
			return mHint;
		}

		void setVisibleHeight(int height) {
			ViewGroup.LayoutParams lp = mContent.getLayoutParams();
			lp.height = Math.max(0, height);
			mContent.setLayoutParams(lp);
		}

		int getVisibleHeight() {
			return mContent.getLayoutParams().height;
		}
	}

	private static final float DRAG_RATE = 1.8f;
	private HeaderView mHeaderView;
	private OnRefreshListener mListener;
	private boolean mPullRefreshEnable = true;
	private boolean mRefreshing;
	private int mHeaderHeight;
	private float mLastY = -1;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderView = new HeaderView(context);
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		addHeaderView(mHeaderView, null, false);
		mHeaderView.setVisibleHeight(0);
	}

	public HeaderView getHeaderView() {
		return mHeaderView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	@Override
	public void setPullRefreshEnable(boolean enable) {
		mPullRefreshEnable = enable;
	}

	@Override
	public void setPullLoadEnable(boolean enable) {
	}

	@Override
	public void stopRefresh() {
		mRefreshing = false;
		mHeaderView.mProgress.setVisibility(View.GONE);
		mHeaderView.setVisibleHeight(0);
	}

	@Override
	public void stopLoadMore() {
	}

	/** Shows the header refreshing; the caller runs the refresh itself. */
	@Override
	public void startRefreshing() {
		mRefreshing = true;
		mHeaderView.mProgress.setVisibility(View.VISIBLE);
		mHeaderView.setVisibleHeight(mHeaderHeight);
		setSelection(0);
	}

	@Override
	public void setHeaderTipLabel(String refreshLabel, String refreshTimeKey) {
		mHeaderView.mHint.setText(refreshLabel);
		mHeaderView.mTime.setText(refreshTimeKey);
	}

	@Override
	public void setFooterTipLabel(String refrshLabel, String refreshTimeKey) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mPullRefreshEnable && !mRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderView.getVisibleHeight() > 0 || deltaY > 0)) {
				mHeaderView.setVisibleHeight(mHeaderView.getVisibleHeight() + (int) (deltaY / DRAG_RATE));
				setSelection(0);
				return true;
			}
			break;
		default:
			mLastY = -1;
			if (!mRefreshing && mHeaderView.getVisibleHeight() > 0) {
				if (mHeaderView.getVisibleHeight() >= mHeaderHeight) {
					startRefreshing();
					if (mListener != null)
						mListener.onRefresh();
				} else {
					mHeaderView.setVisibleHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
