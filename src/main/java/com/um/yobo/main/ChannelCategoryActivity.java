/*
 * Grid of category items, whose list and title are handed over in static fields that start fills
 * before it launches the activity; onCreate reads them when it builds the views. Item taps go to
 * CategoryItemClickListener.
 */
package com.um.yobo.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.yobo.main.adapter.CategoryAdapter;

import java.util.ArrayList;

public class ChannelCategoryActivity extends Activity implements
		View.OnClickListener {

	private static String categoryTitle;
	/**
	 * Starts as an empty list so the adapter has a list to show even if start was never called;
	 * start replaces it with the caller's list and keeps a reference to it, not a copy.
	 */
	static ArrayList categories = new ArrayList();
	private TextView titleView;
	private GridView gridView;
	private CategoryAdapter adapter;

	private void initViews() {
		titleView = (TextView) findViewById(R.id.title_tv);
		titleView.setText(categoryTitle);
		findViewById(R.id.left_iv).setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.category_item_gv);
		adapter = new CategoryAdapter(this, categories);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new CategoryItemClickListener(this));
	}

	public static void start(Context context, ArrayList categoryList,
			String title) {
		// Both statics are set before startActivity, because onCreate reads them when the activity
		// is created after this call.
		categories = categoryList;
		categoryTitle = title;
		Intent intent = new Intent(context, ChannelCategoryActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel_category);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_iv:
			onBackPressed();
			break;
		}
	}
}
