/*
 * Serves a list of fragments to a ViewPager, with page order equal to list order. The list
 * reference is kept, and FragmentPagerAdapter keeps created fragments attached by position.
 */
package com.um.yobo.main.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One pager page per fragment, in list order.
 */
public class DownloadPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;

	public DownloadPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
