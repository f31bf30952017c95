/*
 * Builds two hand-made panels from the site and drive lists in ListStore and re-reads both on
 * every resume and after each delete. Each Panel pairs a column of entry rows with a full-size
 * cover. A long press records the entry's index in Panel.selected and shows the cover. The cover's
 * delete button removes that index from the stored list and saves it. The static
 * AppConstants.overlayVisible flag is kept in step with whether either cover is showing.
 */
package com.um.yobo.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.util.MyUtil;
import com.um.yobo.AppConstants;
import com.um.yobo.main.AddPanActivity;
import com.um.yobo.main.AddSiteActivity;
import com.um.yobo.main.WebViewActivity;
import com.um.yobo.net.httppacket.PanInfo;
import com.um.yobo.net.httppacket.SiteInfo;
import com.um.yobo.util.ListStore;

import java.util.ArrayList;

/**
 * The online tab: the sites (first panel) and the cloud drives (second panel) the user added,
 * each list ending in an "add" row. A tap opens the page in WebViewActivity, a drive in drive
 * mode. A long press covers the panel with a delete bar for that entry; back or a tap on the
 * cover takes it away.
 */
public class OnlineVideoFragment extends Fragment {

	/** One list of entries with the cover laid over it. */
	public static class Panel {
		public View coverView;
		LinearLayout entries;
		TextView coverName;
		/**
		 * Index of the long-pressed entry in the stored list, or -1 when no cover is up.
		 */
		int selected = -1;
	}

	/**
	 * Null until onCreateView runs; fillPanels and hideCover dereference both panels.
	 */
	public Panel firstPanel;
	public Panel secondPanel;
	private ListStore listStore = new ListStore();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		ScrollView root = new ScrollView(context);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		root.addView(content);
		firstPanel = newPanel(content, false);
		secondPanel = newPanel(content, true);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// the add screens return here, so the lists are read again
		fillPanels();
	}

	private Panel newPanel(LinearLayout parent, final boolean pans) {
		Context context = parent.getContext();
		final Panel panel = new Panel();
		FrameLayout frame = new FrameLayout(context);
		LinearLayout.LayoutParams frameLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A 12 dp gap below each panel; dip2px converts dp to pixels for the screen.
		frameLp.bottomMargin = MyUtil.dip2px(context, 12);
		parent.addView(frame, frameLp);

		panel.entries = new LinearLayout(context);
		panel.entries.setOrientation(LinearLayout.VERTICAL);
		frame.addView(panel.entries);

		LinearLayout cover = new LinearLayout(context);
		cover.setOrientation(LinearLayout.HORIZONTAL);
		cover.setGravity(Gravity.CENTER);
		cover.setBackgroundColor(getResources().getColor(R.color.Translucent_color));
		cover.setVisibility(View.GONE);
		panel.coverName = new TextView(context);
		panel.coverName.setTextColor(getResources().getColor(R.color.white));
		panel.coverName.setTextSize(16);
		cover.addView(panel.coverName);
		Button delete = new Button(context);
		delete.setText(R.string.delete);
		cover.addView(delete);
		// Added after the entries and sized to match the frame, so the cover lies on top of the
		// whole list.
		frame.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		panel.coverView = cover;

		cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCover(panel);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: the delete reads panel.selected before hideCover resets it to -1,
				// and fillPanels then rebuilds the rows with fresh indexes.
				deleteSelected(panel, pans);
				hideCover(panel);
				fillPanels();
			}
		});
		return panel;
	}

	private void fillPanels() {
		// Rows are rebuilt from scratch, so each entry's captured index matches the current stored
		// order.
		firstPanel.entries.removeAllViews();
		ArrayList<SiteInfo> sites = listStore.getSiteList();
		if (sites != null) {
			for (int i = 0; i < sites.size(); i++) {
				// The index bound into the row is its position in the stored list, which
				// deleteSelected later removes.
				addEntry(firstPanel, sites.get(i).mName, sites.get(i).mUrl, i, false);
			}
		}
		// The add row always comes last, even when the stored list is null or empty.
		addAddRow(firstPanel, getString(R.string.yb_site_title), false);

		secondPanel.entries.removeAllViews();
		ArrayList<PanInfo> pans = listStore.getPanList();
		if (pans != null) {
			for (int i = 0; i < pans.size(); i++) {
				addEntry(secondPanel, pans.get(i).mName, pans.get(i).mUrl, i, true);
			}
		}
		addAddRow(secondPanel, getString(R.string.yb_pan_title), true);
	}

	private TextView newRow(Panel panel, String text) {
		Context context = panel.entries.getContext();
		TextView row = new TextView(context);
		row.setText(text);
		row.setTextSize(16);
		row.setTextColor(getResources().getColor(R.color.textcolor));
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setSingleLine(true);
		row.setBackgroundResource(R.drawable.list_item_bg);
		int pad = MyUtil.dip2px(context, 16);
		row.setPadding(pad, 0, pad, 0);
		panel.entries.addView(row, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, MyUtil.dip2px(context, 48)));
		return row;
	}

	private void addEntry(final Panel panel, final String name, final String url, final int index,
			final boolean pan) {
		TextView row = newRow(panel, name);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebViewActivity.start(getActivity(), name, url, false, pan);
			}
		});
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The long press only arms the cover; nothing is deleted until the delete button
				// is tapped.
				panel.selected = index;
				panel.coverName.setText(name);
				panel.coverView.setVisibility(View.VISIBLE);
				// Set to true directly here; hideCover later recomputes it from both covers.
				AppConstants.overlayVisible = true;
				return true;
			}
		});
	}

	private void addAddRow(Panel panel, String text, final boolean pan) {
		TextView row = newRow(panel, "+ " + text);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pan) {
					AddPanActivity.start(getActivity());
				} else {
					AddSiteActivity.start(getActivity());
				}
			}
		});
	}

	private void hideCover(Panel panel) {
		panel.coverView.setVisibility(View.GONE);
		panel.selected = -1;
		// The flag is recomputed rather than set to false, so hiding one cover keeps it true while
		// the other cover is still up.
		AppConstants.overlayVisible = firstPanel.coverView.getVisibility() == View.VISIBLE
				|| secondPanel.coverView.getVisibility() == View.VISIBLE;
	}

	private void deleteSelected(Panel panel, boolean pans) {
		if (pans) {
			ArrayList<PanInfo> list = listStore.getPanList();
			// A -1 or out-of-range index removes nothing; with three sites and index 1, the middle
			// site is removed and the two-site list is saved.
			if (list != null && panel.selected >= 0 && panel.selected < list.size()) {
				list.remove(panel.selected);
				listStore.savePanList(list);
			}
		} else {
			ArrayList<SiteInfo> list = listStore.getSiteList();
			if (list != null && panel.selected >= 0 && panel.selected < list.size()) {
				list.remove(panel.selected);
				listStore.saveSiteList(list);
			}
		}
	}
}
