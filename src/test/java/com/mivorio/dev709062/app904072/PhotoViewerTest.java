/*
 * Opens each gallery viewer with the same intent the launcher sends and checks what its pages
 * show: title and caption text, and the decoded photo's pixel format and centre colour, drawn with
 * native graphics so bitmaps hold real pixels. The static helpers are shared by the other tests;
 * they reach pages through the pager's FragmentStatePagerAdapter and drain the main looper after
 * each step.
 */
package com.mivorio.dev709062.app904072;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import adnetwork.BannerAd;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewerTest
{
    static <T extends MivorioActivity> ActivityController<T> open(Class<T> viewer, Integer index)
    {
        Intent intent = new Intent();
        // A null index leaves the extra out, covering a viewer started without a position, which
        // must open at page 0.
        if (index != null)
        {
            intent.putExtra("index_position", index);
        }
        ActivityController<T> controller = Robolectric.buildActivity(viewer, intent).setup();
        // idle() runs only work that is due now, so MivorioActivity's two-second ad load stays
        // pending until a test advances the clock.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static PhotoViewPager pager(MivorioActivity activity)
    {
        return activity.findViewById(R.id.pager);
    }

    static View page(MivorioActivity activity, int position)
    {
        PhotoViewPager pager = pager(activity);
        // For a page the pager already holds, instantiateItem returns that fragment rather than
        // building one, so this reads the live page; an unbuilt position yields a fragment whose
        // view is still null.
        return ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, position)).getView();
    }

    static Bitmap photo(View page) throws InterruptedException
    {
        ImageView image = page.findViewById(R.id.photo);
        // Polls up to 200 times at 10 ms, about two seconds, because Glide decodes off the main
        // thread and its result reaches the view only when the main looper is idled.
        for (int i = 0; i < 200 && image.getDrawable() == null; i++)
        {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((GlideBitmapDrawable) image.getDrawable()).getBitmap();
    }

    private static void assertShows(MivorioActivity activity, int position, String title, String caption, int colour)
            throws InterruptedException
    {
        assertEquals(position, pager(activity).getCurrentItem());
        View page = page(activity, position);
        assertEquals(title, ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals(caption, ((TextView) page.findViewById(R.id.caption)).getText().toString());
        Bitmap bitmap = photo(page);
        // GlideConfiguration asks for ARGB_8888; Glide's own default decodes these JPEGs as RGB_565.
        assertSame(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        // Samples the centre pixel and allows each channel to differ by less than 8, so JPEG noise
        // does not fail a flat colour.
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        assertTrue(Math.abs(Color.red(pixel) - Color.red(colour)) < 8
                && Math.abs(Color.green(pixel) - Color.green(colour)) < 8
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 8);
    }

    private static <T extends MivorioActivity> void assertBrowses(Class<T> viewer, String[] titles, int[] colours)
            throws InterruptedException
    {
        // First opened without an index to check the default page, then at index 1 to check the
        // extra and a move to page 2.
        MivorioActivity first = open(viewer, null).get();
        assertShows(first, 0, titles[0], "A placeholder photo in " + titles[0].toLowerCase() + ".", colours[0]);

        MivorioActivity activity = open(viewer, 1).get();
        assertShows(activity, 1, titles[1], "A placeholder photo in " + titles[1].toLowerCase() + ".", colours[1]);
        // false switches page at once, so no scroll animation has to play out before the check.
        pager(activity).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertShows(activity, 2, titles[2], "A placeholder photo in " + titles[2].toLowerCase() + ".", colours[2]);
    }

    @Test
    public void gallery188962OpensAtTheIndexAndPagesThroughItsPhotos() throws InterruptedException
    {
        assertBrowses(Gallery188962_Content.class, new String[]{"Red", "Green", "Blue"},
                new int[]{Color.RED, Color.rgb(0, 128, 0), Color.BLUE});
    }

    @Test
    public void gallery188964OpensAtTheIndexAndPagesThroughItsPhotos() throws InterruptedException
    {
        assertBrowses(Gallery188964_Content.class, new String[]{"Yellow", "Magenta", "Cyan"},
                new int[]{Color.YELLOW, Color.MAGENTA, Color.CYAN});
    }

    private static boolean captionsShown(MivorioActivity activity, int position)
    {
        return page(activity, position).findViewById(R.id.caption_bar).getVisibility() == View.VISIBLE;
    }

    @Test
    public void captionsItemTogglesCurrentCachedAndLaterPagesAndSurvivesRecreation()
    {
        ActivityController<Gallery188962_Content> controller = open(Gallery188962_Content.class, null);
        MivorioActivity activity = controller.get();
        // Pages 0 and 1 both exist at once because a ViewPager keeps one neighbour built on each
        // side; page 2 is built only after the move.
        assertTrue(captionsShown(activity, 0) && captionsShown(activity, 1));

        // The captions item hides captions on every page already built, and page 2, built
        // afterwards, must pick up the hidden state too.
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertFalse(captionsShown(activity, 0) || captionsShown(activity, 1));
        pager(activity).setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(captionsShown(activity, 2));

        // recreate() replaces the activity with one built from saved state, so the hidden state
        // must survive and the next toggle must show captions on restored pages.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(captionsShown(activity, 2) || captionsShown(activity, 1));
        shadowOf(activity).clickMenuItem(R.id.captions);
        assertTrue(captionsShown(activity, 2) && captionsShown(activity, 1));
    }

    @Test
    public void viewersPinTheDetailOverlay()
    {
        for (Class<? extends MivorioActivity> viewer : new Class[]{Gallery188962_Content.class, Gallery188964_Content.class})
        {
            MivorioActivity activity = open(viewer, null).get();
            TypedValue overlay = new TypedValue();
            // data 0 means the attribute resolves to false in the viewer's theme.
            activity.getTheme().resolveAttribute(R.attr.windowActionBarOverlay, overlay, true);
            assertEquals(0, overlay.data);
        }
    }

    @Test
    public void contentAdIsLoadedOnCreateAndOnTheDelayedLoad()
    {
        MivorioActivity activity = open(Gallery188964_Content.class, null).get();
        LinearLayout ads = activity.findViewById(R.id.contentAdLayout);
        // One banner right after setup, before the delayed load can run.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof BannerAd);

        // Emptying the layout first shows whether the delayed load, due two seconds after
        // onCreate, adds a banner when the clock is advanced three seconds.
        ads.removeAllViews();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, ads.getChildCount());
        // A further call with a banner already present must not add a second one.
        activity.onDelayedAdLoad();
        assertEquals(1, ads.getChildCount());
    }
}
