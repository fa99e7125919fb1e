/*
 * Adds a BannerAd, named by the placement's enum constant, only when the layout is present and has
 * no children, so calling this again after a banner is in place adds nothing.
 */
package com.mivorio.dev709062.app904072;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev709062.app904072.ads.AdPlacement;
import adnetwork.BannerAd;

/**
 * Puts an ad banner into a screen's ad layout, once: a layout that already holds one is left as
 * it is.
 */
final class AdLoader
{
    private AdLoader()
    {
    }

    static void load(Activity activity, LinearLayout adLayout, AdPlacement placement)
    {
        if (adLayout != null && adLayout.getChildCount() == 0)
        {
            adLayout.addView(new BannerAd(activity, placement.name()));
        }
    }
}
