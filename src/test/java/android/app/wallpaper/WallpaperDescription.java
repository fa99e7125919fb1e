package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a method signature;
 * SDK 35 has no such class, so WallpaperManager can't load under Robolectric without it. Nothing
 * uses it on SDK 35.
 */
public final class WallpaperDescription
{
}
