/*
 * Supplies tab content by inflating the Wi-Fi manager layout once and returning that same view for
 * every tag after the first call.
 */
package com.um.player.phone.videos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.um.mplayer.R;

public class CCreateTabView implements TabHost.TabContentFactory {
    Context context;
    View view = null;

    public CCreateTabView(Context pContext) {
        super();
        this.context = pContext;
    }

    @Override
    public View createTabContent(String tag) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_wifymanager, null);
        }
        return view;
    }
}
