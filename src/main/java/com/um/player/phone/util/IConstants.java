/*
 * Shared constants: key strings for tabs, app and plugin info, splash images, settings and intent
 * extras, plus a preferences name and storage paths. The path fields call
 * SDCardUtil.getSDCardPath() once, when the interface is first initialized, and keep that value
 * for the life of the process.
 */
package com.um.player.phone.util;

import com.um.util.SDCardUtil;

public interface IConstants {
    /**
     * Tab keys, one per main section; any stored or passed data is matched on these string values,
     * not on the field names.
     */
    public final static String KEY_TAB_LOCALVIDEO = "key_tab_localvideo";
    public final static String KEY_TAB_ONLINEVIDEO = "key_tab_onlinevideo";
    public final static String KEY_TAB_USHOW       = "key_tab_ushow";
    public final static String KEY_TAB_VIDEODL     = "key_tab_videodl";
    public final static String KEY_TAB_VIDEODL_URL = "key_tab_videodl_url";
    public final static String KEY_TAB_FILETRANSE  = "key_tab_filetranse";
    public final static String KEY_TAB_MORE        = "key_tab_more";
    
    public final static String KEY_APP_NAME_PLUGINID = "key_app_name_pluginid";
    public final static String KEY_APP_VER_PLUGINID  = "key_app_ver_pluginid";
    
    public final static String KEY_APPVERSION  = "key_appversion";
    public static final int KEY_NUM_ZERO = 0;
    public static final int KEY_NUM_ONE = 1;
    public static final int KEY_NUM_TWO = 2;
    
    public final static String KEY_GUIDVEDIO_VEDIOPLAY  = "key_guidvedio_vedioplay";
    
    /**
     * Keys for a splash image's id, path and begin and end times.
     */
    public final static String KEY_SPALSHSTART_PIC_ID  = "key_splash_id";
    public final static String KEY_SPALSHSTART_PIC_PATH  = "key_splashpath";
    public final static String KEY_SPALSHSTART_PIC_ENDTIME  = "key_splash_endtime";
    public final static String KEY_SPALSHSTART_PIC_BEGINTIME  = "key_splashpic_begintime";
    
    
    /**
     * Settings keys. Changing a string value means anything saved under the old string is no
     * longer found through these fields.
     */
    public final static String KEY_PREFS_MEMORY = "memory_switch";
    public final static String KEY_PREFS_SCREEN_MODE = "screen_mode";
    public final static String KEY_PREFS_SECTION = "section_frequency";
    public final static String KEY_PREFS_WALLPAPER = "wallpaper_index";
    public final static String KEY_PREFS_AUTO_SEARCH_PATH = "auto_search_path";
    public final static String KEY_PREFS_HANDMODE = "hand_mode";
    public final static String KEY_PREFS_SCREEN_MODE_TYPE = "screen_mode_type";
    public final static String KEY_PREFS_SCREEN_BRIGHT = "screen_bright";
    public final static String KEY_PREFS_CONTINUOUS_PLAYBACK = "continuous_playback_switch";
    public final static String KEY_PREFS_DECODE_MODE = "decode_mode";
    public final static String KEY_PREEFS_AUTOUPDATE = "autoupdate_switch";
    public final static String KEY_PREFS_LAST_PATH = "last_path";
    public final static String KEY_PREFS_NEED_REFRESH = "need_refresh";
    public final static String KEY_PREFS_NEED_GUIDE = "need_guide";
    public final static String KEY_PREFS_SKIN = "cur_skin";
    public final static String KEY_PREFS_HASNEWVER_IS = "isHasNewVer";
    public final static String KEY_PREFS_NEED_VER_UPDATE = "need_ver_update";
    public final static String KEY_PREFS_LAST_VIDEO = "last_video";
    public final static String KEY_PREFS_ISPLAYER_3D_2D = "isPlayer3d";
    
    public static final int KEY_WALLPAPER_DEFAULT_INDEX = 0;
    
    public static final String ACTION_NEWVERTIP_NOTIFY = "action_newvertip_notify";
    
    public static final String KEY_PREFS_SPLASH_BG_TIME = "splash_bg_update_time";
    public static final String KEY_PREFS_SPLASH_DIALOG_TIME = "splash_dialog_update_time";
    
    public static final String DEFAULT_SEARCH_PATH = "/mnt";
    
    public static final String PREFS_NAME          = "umplayer";
    
    /**
     * DIR_ROOT_SRC and DIR_ROOT hold the same string, the card path plus "/UMPlayer"; BitmapUtil
     * builds thumbnail directories under DIR_ROOT.
     */
    public static final String DIR_ROOT_SRC        = SDCardUtil.getSDCardPath()+"/UMPlayer";
    
    public static final String DIR_ROOT          = SDCardUtil.getSDCardPath()+"/UMPlayer";
    
    public static final String DIR_NOMEDIA         = DIR_ROOT+".nomedia";
    
    public static final String DIR_ALLVIDEO_SPECIAL = "\u5168\u90E8\u89C6\u9891";
    
    /**
     * Splash background files share DIR_ROOT rather than a subdirectory.
     */
    public static final String DIR_SPLASH_BG = DIR_ROOT;
    
    /**
     * Intent extra keys for a directory name, a video path and a position.
     */
    public static final String KEY_INTENT_DIRNAME = "dir_name";
    public static final String KEY_INTENT_PATH = "video_path";
    public static final String KEY_INTENT_POS = "pos";
}
