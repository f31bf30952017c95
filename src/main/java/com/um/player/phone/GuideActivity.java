/*
 * Shows guide pages in a ScrollLayout with one dot per page, where the disabled dot marks the
 * current page. Page changes reported through OnViewChange move that dot, a tapped dot jumps to
 * its page, and left and right DPAD keys step index. Any skip or enter button finishes the
 * activity. When it was launched with the "spalshentern" extra set to true, it first opens
 * MainUIActivity.
 */
package com.um.player.phone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.um.mplayer.R;
import com.um.player.phone.videos.MainUIActivity;
import com.um.player.phone.videos.ScrollLayout;

public class GuideActivity extends Activity implements ScrollLayout.OnViewChangeListener, View.OnClickListener {
    private ScrollLayout scrollLayout;
    /**
     * Indexed by page number. The dot at curDotView is the only one disabled.
     */
    private ImageView dotViews[];
    private int viewCount;
    private int curDotView;
    /**
     * Set from the "spalshentern" extra, defaulting to false. It decides whether leaving the guide
     * opens the main screen.
     */
    boolean bsplashentern = false;

    // 当前是第几页
    int index = 0;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_layout);
        boolean bfaultvalue = false;
        bsplashentern = getIntent().getBooleanExtra("spalshentern", bfaultvalue);
        initView();
    }

    private void initView() {
        scrollLayout = (ScrollLayout) findViewById(R.id.scroll_layout);
        scrollLayout.setOnViewChangeListener(this);

        // The page count comes from the ScrollLayout's children and sizes the dot array.
        viewCount = scrollLayout.getChildCount();

        ImageView skip = (ImageView) findViewById(R.id.skip_1);
        skip.setOnClickListener(this);

        ImageView skip1 = (ImageView) findViewById(R.id.skip_2);
        skip1.setOnClickListener(this);

        ImageView skip2 = (ImageView) findViewById(R.id.skip_3);
        skip2.setOnClickListener(this);

        ImageView enter = (ImageView) findViewById(R.id.enter);
        enter.setOnClickListener(this);

        // The dot layout needs at least viewCount ImageView children. There must be at least one
        // page, or the disable step below fails on an empty array.
        dotViews = new ImageView[viewCount];
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dot_layout);
        for (int i = 0; i < viewCount; i++) {
            dotViews[i] = (ImageView) linearLayout.getChildAt(i);
            dotViews[i].setEnabled(true);
            dotViews[i].setOnClickListener(this);
            // The tag holds the page index that onClick reads back for a dot tap.
            dotViews[i].setTag(i);
        }
        curDotView = 0;
        dotViews[curDotView].setEnabled(false);
    }

    /**
     * positon must be in 0..viewCount-1. Re-selecting the current dot returns early without
     * touching any view.
     */
    public void setCurDot(int positon) {
        if (curDotView == positon) {
            return;
        }
        dotViews[curDotView].setEnabled(true);
        dotViews[positon].setEnabled(false);
        curDotView = positon;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean bres = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_MENU:
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            // index is changed only by these key cases and setIndex, so dot taps and swipes leave
            // it where it was.
            index++;
            scrollLayout.snapToScreen(index);
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            index--;
            scrollLayout.snapToScreen(index);
            break;
        default:
            // Keys other than MENU and the two DPAD arrows, such as BACK, get the default
            // handling. MENU is consumed with no action.
            bres = super.onKeyDown(keyCode, event);
            break;
        }

        return bres;

    }

    @Override
    public void OnViewChange(int view) {
        setCurDot(view);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.skip_1 || id == R.id.skip_2 || id == R.id.skip_3 || id == R.id.enter) {
            if (bsplashentern) {
                Intent intent = new Intent(this, MainUIActivity.class);
                startActivity(intent);
            }
            finish();
        } else {
            // Only dots reach this branch, because the four buttons are handled above. The tag
            // must be the Integer set in initView.
            int pos = (Integer) v.getTag();
            setCurDot(pos);
            scrollLayout.snapToScreen(pos);
        }
    }
}
