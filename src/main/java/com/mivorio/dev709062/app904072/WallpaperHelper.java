/*
 * Answers the wallpaper flow's routing questions from static state alone: the legacy direct set is
 * skipped only when DeviceFeatures reports the service disabled, no alternative handler is ever
 * reported, and opening the alternative fires a plain ACTION_SET_WALLPAPER intent.
 */
package com.mivorio.dev709062.app904072;

import android.app.Activity;
import android.content.Intent;

/**
 * The set-wallpaper routes beside the ATTACH_DATA chooser, answered without a Context. Without one
 * the device tells only its system configuration, which can't say that a handler is installed.
 */
final class WallpaperHelper
{
    private WallpaperHelper()
    {
    }

    /**
     * The legacy direct set is skipped where the system turns the wallpaper service off.
     */
    static boolean skipsLegacyWallpaper()
    {
        return DeviceFeatures.isWallpaperBlocked();
    }

    /**
     * No handler beside the chooser can be known to be installed without a Context.
     */
    static boolean hasAlternativeHandler()
    {
        return false;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    static void openAlternativeHandler(Activity activity)
    {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
