/*
 * Reads the platform's own boolean resource through Resources.getSystem(), so callers need no
 * Context.
 */
package com.mivorio.dev709062.app904072;

import android.content.res.Resources;

/**
 * What the device's own configuration tells, read without a Context.
 */
final class DeviceFeatures
{
    private DeviceFeatures()
    {
    }

    /**
     * True where the system configuration turns the wallpaper service off.
     */
    static boolean isWallpaperBlocked()
    {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("config_enableWallpaperService", "bool", "android");
        // getIdentifier gives 0 when the platform has no such resource, so that device counts as
        // not blocked and the legacy set stays in use.
        return id != 0 && !system.getBoolean(id);
    }
}
