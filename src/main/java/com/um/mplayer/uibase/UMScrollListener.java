/*
 * Gives a ListView a rubber-band effect at its ends through touch handling. While the first or
 * last item is visible, dragging further past that end shifts the content by half the drag
 * distance. Lifting the finger snaps the content back. onTouch returns false, so the list still
 * handles normal scrolling itself.
 */
package com.um.mplayer.uibase;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class UMScrollListener implements View.OnTouchListener {
    private float   miLastY;
    private float   miCurY;
    private float   miTotalMove = 0;
    private ListView mListView;

    public UMScrollListener(Context context, ListView pAdapter) {
        mListView = pAdapter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean onTouch = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each drag starts from a zero offset at the touch-down point.
                miLastY = (int) event.getY();
                miTotalMove = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                miCurY = (int)event.getY();
                float delatX = miCurY - miLastY;
                // Only half of each move counts; dragging 40 px down adds 20 to the offset.
                miTotalMove += delatX / 2;

                int iFVPos = mListView.getFirstVisiblePosition();
                int iLVPos = mListView.getLastVisiblePosition();
                int iCounts = mListView.getCount() - 1;
                // The offset builds up only while an end of the list is visible and the drag
                // points past it; in any other case it is reset to 0.
                if (iFVPos == 0 || iLVPos == iCounts) {
                    if (iFVPos == 0 && miTotalMove > 0) {
                        mListView.setSelection(0);
                    } else if (iLVPos == iCounts && miTotalMove < 0) {
                        mListView.setSelection(iCounts);
                    } else {
                        miTotalMove = 0;
                    }
                    // Scrolling by the negated offset moves the content with the finger; pulling
                    // down 20 at the top gives scrollTo(0, -20), which shows a gap above the first
                    // item.
                    mListView.scrollTo(0, (int) -miTotalMove);
                } else {
                    miTotalMove = 0;
                }
                miLastY = miCurY;
                break;
            case MotionEvent.ACTION_UP:
                // Lifting the finger returns the content to its resting position and clears the
                // offset.
                mListView.scrollTo(0, 0);
                miTotalMove = 0;
                break;
        }

        return onTouch;
    }
}
