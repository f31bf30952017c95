/*
 * Callback for SettingItemView taps, passing the row and its view id.
 */
package com.um.yobo.view;

/**
 * Called when a settings row is tapped. id is the row's view id.
 */
public interface SettingItemClickListener {
	void onItemClick(SettingItemView view, int id);
}
