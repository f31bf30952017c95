/*
 * Callback contract between the decode picker and whoever stores or applies the chosen model.
 */
package com.um.yobo.dialog;

/**
 * Receives the decode model picked in DecodeModelDialog: 0 intelligent, 1 hard, 2 soft.
 */
public interface DecodeModelListener {
	void onDecodeModelSelected(int model);
}
