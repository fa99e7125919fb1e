/*
 * Shows a swipeable pager of bundled photos, where each page is a PhotoViewerFragment built from
 * three parallel string-array resources holding file names, titles and captions. A single
 * caption-visibility flag is kept in captionState and saved across restarts. It is pushed into the
 * current page, the next page and any cached pages as the user scrolls or toggles it from the
 * options menu. The options menu and the context menu both offer sharing through a
 * content-provider URI and setting the wallpaper. Setting the wallpaper first asks for storage
 * permission, then copies the asset to public pictures storage, finds or adds its MediaStore
 * record and offers it to "set as" handlers; in some cases it writes the asset stream straight to
 * WallpaperManager instead. A broadcast receiver registered in onCreate shows a success toast when
 * a wallpaper change arrives while such a direct write is pending.
 */
package com.mivorio.dev709062.app904072;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev709062.app904072.ads.AdPlacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery188964_Content extends MivorioActivity
        implements ViewPager.OnPageChangeListener
{
    int lastPosition = -1;
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    private boolean handleIntentIndex = true;
    /**
     * Fixed when the activity is constructed; when false, the wallpaper items are left out of both
     * menus and applyWallpaper does nothing.
     */
    private boolean canSetWallpaper = !DeviceFeatures.isWallpaperBlocked();
    /**
     * When false, no share item is added to either menu and createShareIntent returns null.
     */
    private boolean canShare = true;
    /**
     * Also decides whether the captions item stays in the options menu; captionState starts from
     * this value when there is no saved state.
     */
    private boolean captionsEnabledByDefault = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set to true just before a direct WallpaperManager write and cleared again on IOException or
     * by WallpaperChangeReceiver. The success toast therefore appears only for writes started
     * here, not for wallpaper changes made by other apps.
     */
    private boolean wallpaperPending = false;
    private boolean captionState = captionsEnabledByDefault;
    private PhotoSettings photoSettings = null;
    /**
     * Static, so one checker instance is shared by every instance of this activity.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Detail styles are always shown pinned here: the two unpinned variants are mapped to
        // their pinned counterparts, and any other style id is returned unchanged.
        int baseResId = super.getDetailOverridesResId();

        // Use the 'pinned' variant of the unpinned detail styles
        if (baseResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            baseResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (baseResId == R.style.DetailOverrides_UnpinnedNoImage)
        {
            baseResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return baseResId;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }
    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery188964_activity_title);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery188964_activity_title);

        // On a restart the saved flag wins; if the bundle has no "CaptionState" key, captions
        // default to visible.
        if (savedInstanceState != null)
        {
            // Retrieve state across restarts
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        else
        {
            captionState = captionsEnabledByDefault;
        }

        // Must be set before the adapter is created, because getItem passes photoSettings into
        // every new fragment.
        photoSettings = PhotoSettings.from(this);

        // Register a receiver that listens for broadcasts that a new wallpaper has been set
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver lives for the whole life of
        // the activity.
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);

        final int PAGER_MARGIN_DIP = 16;
        // Converts 16 dp to pixels for the current screen density; for example, a density of 2.0
        // gives 32 px, and the int cast drops any fraction.
        int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PAGER_MARGIN_DIP, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);

        pager.setAdapter(pagerAdapter);

        // Registered after the adapter is set, so the caption callbacks can always reach
        // pagerAdapter.
        pager.setOnPageChangeListener(this);

        // Check for a passed in position index and move to it
        if (handleIntentIndex)
        {
            Bundle data = getIntent().getExtras();
            int position;
            if (data != null)
            {
                // A missing extra and a missing "index_position" key both give -1, which leaves
                // the pager on its first page.
                position = data.getInt("index_position", -1);
            }
            else
            {
                position = -1;
            }

            if (position != -1)
            {
                // Jumps without the smooth-scroll animation, so the activity opens directly on the
                // requested photo.
                pager.setCurrentItem(position, false);
            }
        }

        // Load an ad
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentAdLayout, AdPlacement.CONTENT);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad()
    {
        // Loads an ad into the same layout and placement used in onCreate.
        super.onDelayedAdLoad();

        // Load an ad
        LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, contentAdLayout, AdPlacement.CONTENT);

    }

    /**
     * Returns a chooser wrapping an ACTION_SEND image/jpeg intent for the photo at position. It
     * returns null when sharing is turned off or when getPhotoPath yields no path for that
     * position.
     */
    private Intent createShareIntent(int position)
    {
        Intent intent = null;

        if (canShare)
        {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");

            boolean imageSet = false;

            String photoPath = getPhotoPath(position);
            if (photoPath != "")
            {
                // The relative asset path is appended after the provider authority, so the
                // provider has to resolve that same path in order to serve the image.
                Uri uri = Uri.parse("content://com.mivorio.dev709062.app904072.provider.FileAssetProvider/" + photoPath);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                imageSet = true;
            }

            if (!imageSet)
            {
                intent = null;
            }

            if (intent != null)
            {
                // Wrapping the intent in a chooser makes the system show the list of targets under
                // the share_using title every time.
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return intent;
    }
    /**
     * Builds the relative asset path for a page by prefixing the gallery folder to that entry in
     * the photo file array. It returns the empty string when position is negative or not below the
     * array length.
     */
    private String getPhotoPath(int position)
    {
        String path = "";

        // Work out the image file name
        String[] photoFiles = getResources().getStringArray(R.array.Gallery188964_photo_files);

        // Safety against indices out of range and empty entries
        if (position >=0 && position < photoFiles.length)
        {
            if (photoFiles[position] != "")
            {
                // Uses the same folder prefix as PhotoPagerAdapter.getItem, so a shared or copied
                // file matches the image shown on screen.
                path =  "Gallery188964/gallery_904072_709062_188964/" + photoFiles[position];
            }
        }
        return path;
    }

    /**
     * Positions outside 0..getCount()-1 are ignored. This lets callers pass position + 1 on the
     * last page without any check of their own.
     */
    private void applyCaptionState(int position, boolean captionsVisible, boolean animate)
    {
        if (position >= 0 && position < pagerAdapter.getCount())
        {
            // instantiateItem hands back the fragment already held for this position or builds a
            // new one, and through the override below it also refreshes the weak reference. The
            // cast assumes every page is a PhotoViewerFragment.
            PhotoViewerFragment viewer = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (viewer != null)
            {
                viewer.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Apply the caption state to the current and the next page
        applyCaptionState(position, captionState, false);      // current
        // Also sets the neighbour that is sliding in, so its captions already match while it is
        // dragged into view; on the last page the bounds check skips it.
        applyCaptionState(position + 1, captionState, false); // next
    }

    @Override
    public void onPageSelected(int position)
    {
        // Cleared on every page change before the caption state is applied to the newly selected
        // page.
        pager.activeItem = null;

        applyCaptionState(position, captionState, false);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            // Hide the captions menu if captions are disabled
            if (captionsEnabledByDefault == false)
            {
                // Removing the captions item disables the toggle, so captionState keeps its
                // default value.
                menu.removeItem(R.id.captions);
            }

            // Hide the wallpaper menu if the wallpaper can't be set
            if (canSetWallpaper == false)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (canShare)
        {
            // Append a share item to the menu
            MenuItem item = menu.add(
                    Menu.NONE,
                    R.id.share,
                    Menu.NONE,
                    R.string.options_menu_share);

            if (item != null)
            {
                // Shown as an always-visible toolbar action rather than inside the overflow menu.
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                // Set the share icon
                item.setIcon(R.drawable.ic_share_black_24dp);
            }

        }

        // Called last, so the base class can still add or adjust items after the share action is
        // added.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.captions:

                // Toggle the caption visibility
                captionState = !captionState;

                int currentPage = pager.getCurrentItem();
                // Only the visible page animates the change; off-screen pages switch instantly in
                // the loop below.
                applyCaptionState(currentPage, captionState, true);

                // Apply the caption state to the cached fragments that aren't current
                for (int page = 0; page < pagerAdapter.getCount(); ++page)
                {
                    Fragment cached = null;
                    // Entries whose reference was cleared in destroyItem or collected by the
                    // garbage collector yield null and are skipped. Those pages pick up
                    // captionState again when getItem or onPageScrolled next runs for them.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(page);
                    if (fragmentRef != null)
                    {
                        cached = fragmentRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (page != currentPage && fragment != null)
                    {
                        fragment.setCaptionsVisible(captionState, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:

                setAsWallpaper();

                return true;
            case R.id.share:
                // Shares the photo on the page currently shown in the pager.
                startActivity(createShareIntent(pager.getCurrentItem()));
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Carries the request code from setAsWallpaper into the dialog listener and
     * requestPermissions; onRequestPermissionsResult matches it in its case 2.
     */
    private int permissionRequestCode;

    /**
     * Runs applyWallpaper straight away when write-storage permission is already granted.
     * Otherwise it requests the permission, first showing an explanation dialog if the system asks
     * for one, and the wallpaper is applied later from onRequestPermissionsResult.
     */
    private void setAsWallpaper()
    {
        // Request Mode 2 = wallpaper
        permissionRequestCode = 2;

        // Request permissions first, we need to access external files
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String message = getString(R.string.file_save_permission_request);
                // Used for both dialog buttons; only the positive button goes on to request the
                // permission, and cancel simply closes the dialog.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int button)
                    {
                        if (button == DialogInterface.BUTTON_POSITIVE)
                        {
                            // Yes button clicked
                            // Ask for permissions
                            ActivityCompat.requestPermissions(
                                    Gallery188964_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener);

                builder.create().show();


            }
            else
            {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        }
        else
        {
            // applyWallpaper is called with the page shown at this moment; the permission path
            // instead reads the current page when the result comes back.
            applyWallpaper(pager.getCurrentItem());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults)
    {

        switch (requestCode)
        {
            // Matches the code set in setAsWallpaper. A denied or cancelled request falls through
            // to break, so no wallpaper is set and no message is shown.
            case 2:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    // If the user swiped while the permission prompt was open, this applies the
                    // page showing now rather than the one that was showing when they asked.
                    applyWallpaper(pager.getCurrentItem());

                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // The base class adds its items first; this method then adds the header title and its own
        // two items.
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Context items are told apart by group id (1 for wallpaper, 3 for share); the item id is
        // 0 for both.
        if (canSetWallpaper)
        {
            final int GROUP_ID = 1;
            final int ITEM_ID = 0;
            menu.add(GROUP_ID, ITEM_ID, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }

        if (canShare)
        {
            final int GROUP_ID = 3;
            final int ITEM_ID = 0;
            menu.add(GROUP_ID, ITEM_ID, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int currentPosition = pager.getCurrentItem();

        // Guards against there being no current page; without one, the click goes to the base
        // class.
        if (currentPosition != -1)
        {
            // Otherwise, handle this context click
            switch (item.getGroupId())
            {
                case 1:
                    // canSetWallpaper is checked again here even though the item exists only when
                    // it was true. The click is consumed either way.
                    if (canSetWallpaper)
                    {
                        setAsWallpaper();
                    }
                    return true;
                // Group 2 is never added in onCreateContextMenu; a click in that group is still
                // consumed and does nothing.
                case 2:
                    return true;
                case 3:
                    if (canShare)
                    {
                        Intent shareIntent = createShareIntent(currentPosition);

                        // Unlike the options-menu share path, this one starts an activity only
                        // when a share intent was actually built.
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    return true;

                default:
                    return super.onContextItemSelected(item);
            }
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Sets the photo at position as wallpaper. Before API level 9, and unless WallpaperHelper says
     * to skip it, the asset stream is written straight to WallpaperManager. Otherwise the asset is
     * copied to external storage, mapped to a MediaStore content URI and offered to "set as"
     * handlers, with WallpaperHelper's alternative handler or a direct stream write used as
     * fallbacks.
     */
    private void applyWallpaper(int position)
    {
        if (canSetWallpaper)
        {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.skipsLegacyWallpaper())
            {
                // Legacy method for old versions: set the wallpaper straight from the asset stream

                String photoPath = getPhotoPath(position);
                if (photoPath != "")
                {
                    try
                    {
                        // Set before the write, so a change broadcast that arrives during
                        // setStream still finds the flag and shows the toast.
                        wallpaperPending = true;

                        InputStream stream = getResources().getAssets().open(photoPath);

                        try
                        {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                        finally
                        {
                            // The finally block closes the asset stream whether setStream succeeds
                            // or throws.
                            stream.close();
                        }

                        getActivityTitleForAnalytics();
                    }
                    catch (IOException ex)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                String photoPath = getPhotoPath(position);
                if (photoPath != "")
                {
                    Uri imageUri = getImageUri(position, canSetWallpaper);
                    if (imageUri == null)
                    {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Build the uri pointing to the image file
                    File file = new File(imageUri.getPath());
                    // The absolute path is the value matched against the MediaStore DATA column in
                    // the query that follows.
                    String imagePath = file.getAbsolutePath();

                    Uri contentUri = null;

                    // See if we can find the contents provider record at the uri the file suggests we should have
                    Cursor imageCursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID},
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{imagePath}, null);
                    
                    // Record found
                    if (imageCursor != null && imageCursor.moveToFirst())
                    {
                        // The content URI is the images collection plus the row id; for example,
                        // id 42 gives the collection URI followed by "/42".
                        int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    // Otherwise add the file to the provider
                    else if (file.exists())
                    {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.MediaColumns.DATA, imagePath);

                        // Used only when no row matched but the copied file exists; inserting the
                        // DATA path creates a new MediaStore entry and returns its URI, which may
                        // be null.
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (imageCursor != null)
                    {
                        // The cursor is closed on both paths, including the insert path where it
                        // matched no row.
                        imageCursor.close();
                    }

                    // If it all went ok we have a uri to the content provided image
                    if (contentUri != null)
                    {
                        // Offer the image to the "set as" handlers
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        // ACTION_ATTACH_DATA with an image type is what "set as" handlers such as
                        // wallpaper pickers listen for.
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");

                        // The grant flags let whichever app the user picks open the content URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent choosingIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // Added to the chooser itself so that the picked handler starts in a new
                        // task.
                        choosingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try
                        {
                            startActivity(choosingIntent);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // Reached only when the device has no activity at all for the chooser.
                            if (WallpaperHelper.hasAlternativeHandler())
                            {
                                WallpaperHelper.openAlternativeHandler(this);
                            }
                            else
                            {
                                // If all else failed fall back to the legacy method
                                try
                                {
                                    // Last resort: writes the asset straight to WallpaperManager,
                                    // with the same pending-flag and toast handling as the
                                    // pre-API-9 branch.
                                    if (photoPath != "")
                                    {
                                        try
                                        {
                                            wallpaperPending = true;

                                            InputStream stream = getResources().getAssets().open(photoPath);

                                            try
                                            {
                                                WallpaperManager.getInstance(this).setStream(stream);
                                            }
                                            finally
                                            {
                                                stream.close();
                                            }

                                            getActivityTitleForAnalytics();
                                        }
                                        catch (IOException ex2)
                                        {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }

                                    }
                                }
                                catch (NullPointerException nullPtr)
                                {

                                }

                            }

                            // Returns after the fallback has run; on the normal path the method
                            // simply ends once the chooser has started.
                            return;
                        }
                    }
                }
            }

        }
    }

    /**
     * Inner class, so it reads and clears the activity's wallpaperPending flag. Each change
     * broadcast received while a direct write is pending gives one success toast and then resets
     * the flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private Uri getImageUri(int position, boolean isForWallpaper)
    {
        String photoPath = getPhotoPath(position);
        if (photoPath != "")
        {
            Uri uri = Uri.parse(photoPath);

            if (uri != null)
            {
                String fileExtension = "";
                String fileName = uri.getLastPathSegment();
                // The extension keeps its leading dot, so "beach.jpg" gives ".jpg", which
                // buildUniqueFileUrl appends directly to the base name.
                fileExtension = fileName.substring(fileName.lastIndexOf("."));
                if (isForWallpaper)
                {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                    else
                    {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else
                {
                    // For other uses the asset's own file name and extension are kept as they are.
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File destinationFolder = null;
                // API level 8 and above use the system public Pictures directory; older versions
                // build the same location by hand from the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
                {
                    // API level 8 or newer
                    destinationFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Venom Wallpaper");

                }
                else
                {
                    // Older API levels
                    destinationFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Venom Wallpaper");
                }

                // Ensure the pictures / wallpaper dir exists
                if (!destinationFolder.exists())
                {
                    destinationFolder.mkdirs();
                }

                // Determine an unique filename for the wallpaper dir
                String destinationFolderPath = destinationFolder.getAbsolutePath();
                String destinationUrl = null;
                if (destinationFolderPath != null)
                {
                    destinationUrl = buildUniqueFileUrl(destinationFolderPath, fileName, fileExtension);
                }

                // Parse resulting destination path to a uri
                Uri destinationUri = null;
                if (destinationUrl != null)
                {
                    destinationUri = Uri.parse(destinationUrl);
                }

                // Copy the contents out of the asset manager and into the folder
                File outputFile = destinationUri != null ? new File(destinationUri.getPath()) : null;

                if (outputFile != null)
                {
                    try
                    {
                        // openFd works only for assets stored uncompressed in the package. On
                        // IOException the partial file is removed and no URI is returned.
                        copyAssetToFile(getResources().getAssets().openFd(photoPath), outputFile);


                        // Asks the media scanner to index the new file, so it can appear in
                        // MediaStore and in gallery apps.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destinationUri));
                    }
                    catch (IOException ex)
                    {
                        ex.printStackTrace();
                        // Deleting the partly written file means a failed copy leaves nothing
                        // behind in the folder, and returning null tells applyWallpaper to show
                        // the failure toast.
                        outputFile.delete();
                        destinationUri = null;
                    }
                }

                return destinationUri;

            }
        }

        return null;
    }

    private static String buildUniqueFileUrl(String destinationFolder, String fileName, String fileExtension)
    {
        // Initial test, see if there is already the file name there
        String destinationFileName = fileName + fileExtension;
        File destinationFile = new File(destinationFolder, destinationFileName);

        // Already there? increment and try other names
        int renameIndex = 0;
        while (destinationFile.exists())
        {
            ++renameIndex;

            destinationFileName = fileName + renameIndex + fileExtension;
            destinationFile = new File(destinationFolder, destinationFileName);
        }

        return "file://" + destinationFolder + File.separator + destinationFileName;
    }

    /**
     * Streams the asset into destFile through 8 KB buffers, replacing any existing contents. Any
     * IOException from reading, writing or closing is printed and then rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File destFile) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            byte[] buffer = new byte[8192];

            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            int n = 0;
            // read returns -1 at the end of the asset; only the n bytes actually read are written,
            // so a short final chunk is copied exactly.
            while ((n = in.read(buffer)) != -1)
            {
                out.write(buffer, 0, n);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw (e);
        }
        finally
        {
            try
            {
                if (in != null)
                {
                    in.close();
                }

                if (out != null)
                {
                    // Closing the buffered output stream flushes its last buffered bytes to the
                    // file.
                    out.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                throw (e);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Uses the same key that onCreate and onRestoreInstanceState read back.
            savedInstanceState.putBoolean("CaptionState", captionState);
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null)
        {
            // Retrieve state across restarts
            captionState = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

    }
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    @Override
    protected void onResume()
    {
        super.onResume();
    }
    @Override
    public void onBackPressed()
    {

        super.onBackPressed();
    }


    /**
     * Supplies one fragment per entry in the photo file array. It keeps weak references by
     * position so the caption toggle can reach fragments that are still alive without keeping them
     * in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Filled in instantiateItem and cleared in destroyItem. Cleared entries stay in the map
         * but their referent is null, and readers have to handle that.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public final int getCount()
        {
            // Reads the resource array on every call, so the page count always equals the number
            // of photo file entries.
            return getResources().getStringArray(R.array.Gallery188964_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position)
        {
            Fragment fragment = null;

            // Lookup the item in our datasource and create a new instance of the slide
            // datasource is the various string arrays
            Resources res = getResources();
            if (res != null)
            {
                String[] photoFiles = res.getStringArray(R.array.Gallery188964_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery188964_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery188964_photo_captions);

                if (photoFiles != null && photoTitles != null && photoCaptions != null)
                {
                    // The three arrays are indexed in parallel, so the title and caption arrays
                    // need at least as many entries as the file array. New fragments start with
                    // the current captionState.
                    fragment = PhotoViewerFragment.newInstance(
                            "Gallery188964/gallery_904072_709062_188964/" + photoFiles[position],
                            photoTitles[position],
                            photoCaptions[position],
                            captionState,
                            photoSettings);
                }
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);

            // Clear the cached reference for this position
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null)
            {
                // Drops the referent without removing the map entry, so the caption loop then sees
                // null and skips this page.
                fragmentRef.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            // Keep a weak reference to the fragment at this position
            Object object = super.instantiateItem(container, position);

            if (object != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;

                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null)
                {
                    // Any older reference for the position is cleared before it is replaced with
                    // one to the fragment now attached.
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return object;
        }
    }


}
