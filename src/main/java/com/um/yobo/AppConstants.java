package com.um.yobo;

import com.um.player.phone.util.IConstants;
import com.um.util.SDCardUtil;

/**
 * Paths and shared flags. The folders sit in the main version's folder on the card, and are
 * computed once, when this class is first used.
 */
public class AppConstants {

	/** Top of the file system: where the folder picker goes for "all". */
	public static final String ROOT_PATH = "/";

	/** Where the scan-path picker starts when no path is stored: the storage root. */
	public static final String LOCAL_FILE_ROOT = SDCardUtil.getSDCardPath();

	/** Files the app keeps for itself, e.g. device.dat and the thumbnails. */
	public static final String DATA_DIR = IConstants.DIR_ROOT + "/data";

	/** Screenshots; ends with "/" because the file name is appended directly. */
	public static final String savePath = IConstants.DIR_ROOT + "/ScreenShot/";

	/** True while the online tab shows its cover views; back hides them first. */
	public static boolean overlayVisible = false;
}
