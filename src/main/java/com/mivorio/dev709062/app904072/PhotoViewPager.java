/*
 * Adds nothing to ViewPager's paging but a shared activeItem slot; the (Context, AttributeSet)
 * constructor is the one layout inflation calls, so the class can be named in XML.
 */
package com.mivorio.dev709062.app904072;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The photo viewers' pager.
 */
public class PhotoViewPager extends ViewPager
{
    /**
     * The page view being worked with, if any; the viewers clear it whenever a page is selected.
     */
    public View activeItem;

    public PhotoViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
