/*
 * Stores in SharedPreferences the latest known version string and two icon flags, one for "More"
 * and one for "Settings", and mirrors them in fields. The constructor loads the three values and
 * then calls ResetIcon, which sets both flags to true when the stored version is missing or does
 * not contain the installed version name. SaveNewVerToPref stores a new version and resets both
 * flags to false. Each setter writes to preferences only when its flag actually changes, and each
 * write is committed synchronously.
 */
package com.um.player.phone.videos;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class NewVerPromptInfo {

    Context context = null;
    SharedPreferences mPreference = null;
    String PREFS_NAME = "umplayer_NewVerPrompt";
    String KeyPref_NewVerSion = "NewVerSion";
    String KeyPref_NewVerPrompt_MoreIcon = "IsMoewHasShowNewVerIcon";
    String KeyPref_NewVerPrompt_SettingIcon = "IsSettingHasShowNewVerIcon";

    String CurrentNewVersionStr = "";
    boolean More_IsHaveShowIcon = false;
    boolean Setting_IsHaveShowIcon = false;

    public NewVerPromptInfo(Context context)
    {
        this.context = context;

        // With a null context, no preferences are loaded and ResetIcon is skipped; the setters
        // then need mPreference, which stays null.
        if(context != null) {
            mPreference = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

            CurrentNewVersionStr = mPreference.getString(KeyPref_NewVerSion, null);
            More_IsHaveShowIcon = mPreference.getBoolean(KeyPref_NewVerPrompt_MoreIcon, false);
            Setting_IsHaveShowIcon = mPreference.getBoolean(KeyPref_NewVerPrompt_SettingIcon, false);

            ResetIcon();
        }
    }

    public void ResetIcon() {
        PackageInfo info = null;
        try {
            info = context.getPackageManager().getPackageInfo("com.um.mplayer", 0);
            // The check is a substring test, so a stored "3.2.1 build" with installed "3.2.1"
            // leaves the flags as they are, while a null stored version sets both to true.
            if((CurrentNewVersionStr == null) || !(CurrentNewVersionStr.contains(info.versionName))) {
                SetMoreIsEnter(true);
                SetSettingIsEnter(true);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both icon flags in memory and in storage together with the new version, so the next
     * ResetIcon compares against NewVer.
     */
    public void SaveNewVerToPref(String NewVer) {
        if(mPreference != null) {
            SharedPreferences.Editor editor = mPreference.edit();

            CurrentNewVersionStr = NewVer;
            More_IsHaveShowIcon = false;
            Setting_IsHaveShowIcon = false;

            editor.putString(KeyPref_NewVerSion, NewVer);
            editor.putBoolean(KeyPref_NewVerPrompt_MoreIcon, false);
            editor.putBoolean(KeyPref_NewVerPrompt_SettingIcon, false);
            editor.commit();
        }
    }

    public String getNewVersion() { return CurrentNewVersionStr; }

    public void SetMoreIsEnter(boolean ret) {
        // Comparing with the cached value first avoids a disk commit when nothing changes.
        if(More_IsHaveShowIcon != ret) {
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putBoolean(KeyPref_NewVerPrompt_MoreIcon, ret);
            editor.commit();

            More_IsHaveShowIcon = ret;
        }
    }
    public void SetSettingIsEnter(boolean ret) {
        if(Setting_IsHaveShowIcon != ret) {
            SharedPreferences.Editor editor = mPreference.edit();
            editor.putBoolean(KeyPref_NewVerPrompt_SettingIcon, ret);
            editor.commit();

            Setting_IsHaveShowIcon = ret;
        }
    }

    public boolean IsMoreHasShowIcon() {return More_IsHaveShowIcon; }
    public boolean IsSettingHasShowIcon() {return Setting_IsHaveShowIcon; }
}
