package com.mivorio.dev709062.app904072;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest
{
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The media store as the device shows it to an app with legacy storage (the manifest targets SDK
     * 28): rows are added by file path. Robolectric's own refuses a file path, as it does for newer apps.
     */
    public static class LegacyMediaStore extends ContentProvider
    {
        /**
         * A row's id is its index in this list, so the first inserted path gets id 0.
         */
        private final List<String> paths = new ArrayList<String>();
        /**
         * Every cursor handed out is kept so assertCursorsClosed can check that the code under
         * test closed them.
         */
        private final List<Cursor> cursors = new ArrayList<Cursor>();

        @Override
        public boolean onCreate()
        {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
        {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // Matches only selectionArgs[0] against stored paths by exact string; the selection
            // text itself is ignored.
            if (paths.contains(selectionArgs[0]))
            {
                cursor.addRow(new Object[]{paths.indexOf(selectionArgs[0])});
            }
            cursors.add(cursor);
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values)
        {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // Appends the new index to the collection URI, so the second insert returns .../1.
            return ContentUris.withAppendedId(uri, paths.size() - 1);
        }

        @Override
        public String getType(Uri uri)
        {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs)
        {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
        {
            return 0;
        }
    }

    private LegacyMediaStore mediaStore;

    @Before
    public void legacyMediaStore()
    {
        // Registered before each test under the media store's authority, so the app's resolver
        // calls reach this class.
        mediaStore = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    private void assertCursorsClosed()
    {
        // Required non-empty first, so the check fails when no query was made instead of passing
        // with nothing to check.
        assertFalse(mediaStore.cursors.isEmpty());
        for (Cursor cursor : mediaStore.cursors)
        {
            assertTrue(cursor.isClosed());
        }
    }

    private static File saved(String name)
    {
        // saved("") gives the folder itself, which one test turns into a plain file.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Venom Wallpaper/" + name);
    }

    @Test
    public void grantedSetsCopyThePhotoWithoutOverwritingAndOfferItToSetAsHandlers() throws IOException
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        MivorioActivity activity = PhotoViewerTest.open(Gallery188962_Content.class, 2).get();
        byte[] blue = ShareTest.read(activity.getAssets().open("Gallery188962/gallery_904072_709062_188962/blue.jpg"));

        // Two sets of the same photo give wallpaper.jpg then wallpaper1.jpg, so an existing copy
        // is never overwritten, and no third file appears.
        for (String name : new String[]{"wallpaper.jpg", "wallpaper1.jpg"})
        {
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
            assertArrayEquals(blue, ShareTest.read(new FileInputStream(saved(name))));

            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
            assertEquals("content", attach.getData().getScheme());
            // The app receiving the content URI can read it only through this grant flag.
            assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
        assertFalse(saved("wallpaper2.jpg").exists());
        assertCursorsClosed();
    }

    @Test
    public void aCopyThatFailsShowsTheFailureAndRegistersNothing() throws IOException
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // A plain file created where the folder belongs makes the copy fail for both galleries.
        saved("").getParentFile().mkdirs();
        assertTrue(saved("").createNewFile());

        for (Class<? extends MivorioActivity> gallery : new Class[]{Gallery188962_Content.class, Gallery188964_Content.class})
        {
            MivorioActivity activity = PhotoViewerTest.open(gallery, 0).get();
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
            assertEquals("Failed to set the wallpaper", ShadowToast.getTextOfLatestToast());
            // Cleared so the next gallery's toast is read on its own.
            ShadowToast.reset();
        }
        assertTrue(mediaStore.paths.isEmpty());
    }

    @Test
    public void withoutAChooserTheWallpaperManagerTakesThePhotoAndTheBroadcastToastsOnce()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
        // chooser cannot start, and the test expects the WallpaperManager route instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MivorioActivity activity = PhotoViewerTest.open(Gallery188964_Content.class, 1).get();

        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // No toast yet: the success message waits for the ACTION_WALLPAPER_CHANGED broadcast.
        assertEquals(0, ShadowToast.shownToastCount());
        assertCursorsClosed();

        // Two broadcasts must still give only one toast.
        for (int i = 0; i < 2; i++)
        {
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notGrantedTheRequestResultDecides()
    {
        Gallery188962_Content activity = PhotoViewerTest.open(Gallery188962_Content.class, 0).get();
        shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        // Without a grant the action requests the permission with code 2 and copies nothing until
        // the result arrives.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);

        // Results are fed in directly: a denial leaves no file, and a later grant with the same
        // code makes the copy.
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(saved("wallpaper.jpg").exists());
        activity.onRequestPermissionsResult(2, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(saved("wallpaper.jpg").exists());
    }

    @Test
    public void contextEntryShowsTheRationaleWhosePositiveButtonRequests()
    {
        // With the rationale due, the long-press entry shows a dialog first and makes no request
        // until its positive button is clicked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        MivorioActivity activity = PhotoViewerTest.open(Gallery188964_Content.class, 0).get();
        PhotoViewerTest.page(activity, 0).findViewById(R.id.photo).performLongClick();
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(entries).performItemClick(0);

        // The rationale is the support library's AlertDialog, unlike the framework dialog that
        // lists the long-press menu.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        assertTrue(shadowOf(activity).getLastRequestedPermission() == null);
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
