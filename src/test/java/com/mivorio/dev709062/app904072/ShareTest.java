/*
 * Checks sharing end to end: the viewer's share action, from the options menu or the photo's
 * long-press menu, must start a chooser around ACTION_SEND with an image/jpeg stream whose content
 * URI names FileAssetProvider, and reading that URI through the content resolver must give the
 * asset's exact bytes. A missing asset must fail with FileNotFoundException.
 */
package com.mivorio.dev709062.app904072;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTest
{
    static byte[] read(InputStream in) throws IOException
    {
        // Reads to end of stream in 4 KB chunks and then closes the stream, so callers hand over
        // fresh streams and keep no reference.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; )
        {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** The bytes the share chooser that the activity started last hands on, checked against the asset's. */
    private static byte[] sharedPhoto(MivorioActivity activity, String assetPath) throws IOException
    {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI path is the asset path itself, so this one string pins the provider's mapping.
        assertEquals("content://com.mivorio.dev709062.app904072.provider.FileAssetProvider/" + assetPath, stream.toString());
        // Goes through the provider's getType, which guesses from the .jpg name.
        assertEquals("image/jpeg", activity.getContentResolver().getType(stream));
        byte[] shared = read(activity.getContentResolver().openInputStream(stream));
        assertArrayEquals(read(activity.getAssets().open(assetPath)), shared);
        return shared;
    }

    @Test
    public void shareItemHandsOnTheCurrentPhotoThroughTheProvider() throws IOException
    {
        MivorioActivity first = PhotoViewerTest.open(Gallery188962_Content.class, 1).get();
        shadowOf(first).clickMenuItem(R.id.share);
        // Index 1 of the first gallery is green.jpg and index 2 of the second is cyan.jpg;
        // differing bytes show that each share follows its own current page.
        byte[] green = sharedPhoto(first, "Gallery188962/gallery_904072_709062_188962/green.jpg");

        MivorioActivity second = PhotoViewerTest.open(Gallery188964_Content.class, 2).get();
        shadowOf(second).clickMenuItem(R.id.share);
        byte[] cyan = sharedPhoto(second, "Gallery188964/gallery_904072_709062_188964/cyan.jpg");
        assertFalse(Arrays.equals(green, cyan));
    }

    @Test
    public void longPressOpensTheContextMenuWhoseShareEntryShares() throws IOException
    {
        for (Class<? extends MivorioActivity> viewer : new Class[]{Gallery188962_Content.class, Gallery188964_Content.class})
        {
            MivorioActivity activity = PhotoViewerTest.open(viewer, null).get();
            // The long-press menu appears as an AlertDialog whose list holds the menu entries,
            // which is why the latest dialog is inspected.
            PhotoViewerTest.page(activity, 0).findViewById(R.id.photo).performLongClick();

            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Photo", shadowOf(menu).getTitle().toString());
            ListView entries = menu.getListView();
            assertEquals(2, entries.getAdapter().getCount());
            assertEquals("Set as wallpaper", entries.getAdapter().getItem(0).toString());
            assertEquals("Share", entries.getAdapter().getItem(1).toString());

            // Clicks Share; opened without an index, the viewer is on its first photo, red.jpg or
            // yellow.jpg.
            shadowOf(entries).performItemClick(1);
            String gallery = viewer == Gallery188962_Content.class ? "188962" : "188964";
            String file = viewer == Gallery188962_Content.class ? "red.jpg" : "yellow.jpg";
            sharedPhoto(activity, "Gallery" + gallery + "/gallery_904072_709062_" + gallery + "/" + file);
        }
    }

    @Test(expected = FileNotFoundException.class)
    public void providerFailsForAMissingAsset() throws FileNotFoundException
    {
        // The provider's IOException for Gallery188962/missing.jpg must reach the resolver's
        // caller as FileNotFoundException.
        MivorioActivity activity = PhotoViewerTest.open(Gallery188962_Content.class, null).get();
        activity.getContentResolver().openInputStream(
                Uri.parse("content://com.mivorio.dev709062.app904072.provider.FileAssetProvider/Gallery188962/missing.jpg"));
    }
}
