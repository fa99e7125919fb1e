/*
 * Captures the platform's short animation duration in milliseconds, once per Context, so photo
 * pages can time caption fades without reading resources again.
 */
package com.mivorio.dev709062.app904072;

import android.content.Context;

/**
 * What the photo pages take from the Context: how long their captions fade.
 */
public final class PhotoSettings
{
    final long captionFadeMillis;

    private PhotoSettings(long captionFadeMillis)
    {
        this.captionFadeMillis = captionFadeMillis;
    }

    public static PhotoSettings from(Context context)
    {
        return new PhotoSettings(context.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }
}
