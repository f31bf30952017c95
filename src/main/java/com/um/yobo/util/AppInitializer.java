/*
 * Lazily created singleton whose init makes the data and save folders on the storage card, doing
 * nothing when there is no card.
 */
package com.um.yobo.util;

import com.um.util.SDCardUtil;
import com.um.yobo.AppConstants;

import java.io.File;

/**
 * Work done once when the process starts: the app's folders, when the card is there.
 */
public class AppInitializer {

	private static AppInitializer instance;

	public static synchronized AppInitializer getInstance() {
		if (instance == null) {
			instance = new AppInitializer();
		}
		return instance;
	}

	public void init() {
		if (SDCardUtil.isSDCardExist()) {
			// mkdirs also creates missing parents and does nothing harmful when the folder already
			// exists.
			new File(AppConstants.DATA_DIR).mkdirs();
			new File(AppConstants.savePath).mkdirs();
		}
	}
}
