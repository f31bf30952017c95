package com.um.yobo.dialog;

/**
 * Told by SubtitleSettingDialog.
 */
public interface SubtitleListener {
	/** A subtitle file was found for the video: to be used when none is on record. */
	void onSubtitleSelected(String path);

	/** The user chose whether subtitles show and which file (null: none). */
	void onSubtitleChanged(boolean visible, String path);
}
