package com.um.yobo.dialog;

/**
 * Implemented by the player that opens VideoSettingDialog. The dialog reloads the video through
 * the player's own public members (saveCurrentProgress, initRenderer), so nothing more is told.
 */
public interface VideoSettingListener {
}
