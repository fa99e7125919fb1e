/*
 * Shows the bundled photos of one gallery in a swipeable pager, with options and context menus for
 * toggling captions, sharing the current photo and setting it as wallpaper. Photo file names,
 * titles and captions come from parallel string-array resources, and each file name is prefixed
 * with a fixed asset folder to form the asset path. The inner adapter builds one fragment per page
 * and keeps weak references to them, so that caption changes reach every loaded page. Setting a
 * wallpaper checks the storage permission, copies the asset into a public Pictures subfolder,
 * registers it with the MediaStore and offers a chooser, falling back to WallpaperManager when no
 * activity handles it. A receiver registered in onCreate shows a toast on wallpaper changes this
 * activity started.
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
import android.os.Build;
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

/**
 * Media viewer.
 */
public class Gallery188962_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * A single checker shared by every instance of this activity, since the field is static.
     */
    private static ParentChecker parentChecker = new ParentChecker();

    /**
     * View pager for sliding effect.
     */
    PhotoViewPager viewPager;

    /**
     * Adapter supplying the photo pages.
     */
    PhotoPagerAdapter pagerAdapter;

    int pendingIndex = -1;
    /**
     * When true, onCreate reads the "index_position" extra of the launching intent to pick the
     * first page shown.
     */
    private boolean useIntentIndex = true;
    /**
     * Evaluated once per instance; when false, the wallpaper menu item is removed, no wallpaper
     * context entry is added, and setWallpaperForPosition does nothing.
     */
    private boolean wallpaperEnabled = !DeviceFeatures.isWallpaperBlocked();
    /**
     * Gates the share action item, the share context entry and createShareIntent, which returns
     * null while this is false.
     */
    private boolean shareEnabled = true;
    /**
     * Gates the captions menu item and gives the initial caption visibility when there is no saved
     * state.
     */
    private boolean captionsEnabled = true;
    /**
     * Always set to 2 before use. It must equal the case in onRequestPermissionsResult.
     */
    private int storagePermissionRequestCode;

    @Override
    protected boolean isParentReachable() {
        // Passes this activity and the fixed key "material" to the shared checker.
        return parentChecker.isReachable(this, "material");
    }

    /**
     * Kept in a final field so the instance registered in onCreate is the same one unregistered in
     * onDestroy; unregistering a different instance throws IllegalArgumentException.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * A non-static inner class, so it can read and reset the activity's wallpaperPending flag.
     */
    private class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Wallpaper changes made while no set is pending show nothing, and clearing the flag
            // after the toast limits it to one toast per pending set.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Set to true just before each WallpaperManager.setStream call and back to false on
     * IOException or once the change broadcast arrives; the chooser path never sets it, so changes
     * made through another app show no toast.
     */
    private boolean wallpaperPending = false;

    @Override
    protected String getActivityTitleForAnalytics() {
        // Uses the same string resource as the toolbar title set in onCreate.
        return getString(R.string.Gallery188962_activity_title);
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() { return true; }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    /**
     * Converts the two unpinned detail styles into their pinned counterparts, for example
     * UnpinnedNoImage becomes PinnedNoImage; any other style id from the base class is returned
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {

        // Map unpinned detail-theme overrides to their pinned variants.
        int detailOverridesResId = super.getDetailOverridesResId();
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }

        return detailOverridesResId;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        // The layout must contain the views R.id.pager and R.id.contentAdLayout, which onCreate
        // looks up.
        setContentView(R.layout.photo_main);
    }

    // Activity Events

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Required call for base class processing
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery188962_activity_title);

        // A saved bundle wins and uses "CaptionState" with a default of true; on a fresh start
        // captions follow captionsEnabled, so with captionsEnabled false they start hidden.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsVisible = captionsEnabled;
        }

        // Must be created before the adapter is set, because getItem passes it to every new
        // fragment.
        photoSettings = PhotoSettings.from(this);

        // The activity handles the wallpaper change broadcast in order to show a toast.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy; removing either side breaks that
        // pairing.
        this.registerReceiver(wallpaperReceiver, filter);

        // Get the ViewPager and set its PagerAdapter so that it can display items
        pagerAdapter = new PhotoPagerAdapter(
                getSupportFragmentManager());
        // Looked up after the adapter is built and before it is attached below.
        viewPager = findViewById(R.id.pager);

        // Add 16dp of margin between pager elements.
        final int pagerMargin =
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        16, getResources().getDisplayMetrics());
        // 16dp is converted to pixels with the screen density and truncated by the int cast, for
        // example density 2.0 gives 32 px and 1.5 gives 24 px.
        viewPager.setPageMargin(pagerMargin);

        // The adapter must be attached before setCurrentItem below, since the pager positions
        // itself against the adapter's count.
        viewPager.setAdapter(pagerAdapter);
        // The activity itself listens so it can push the current caption state into pages as they
        // scroll into view.
        viewPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            // -1 means no index was supplied, either because there are no extras or the key is
            // missing; only another value moves the pager, without animation.
            int desiredPosition = -1;

            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                desiredPosition = extras.getInt("index_position", -1);
            }

            if (desiredPosition != -1) {
                // ViewPager clamps an index outside 0..count-1 to the nearest valid page.
                viewPager.setCurrentItem(desiredPosition, false);
            }
        }

        final LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        // Loads the CONTENT ad placement into the container; onDelayedAdLoad repeats the same
        // call.
        AdLoader.load(this, adContainer, AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        final LinearLayout adContainer = findViewById(R.id.contentAdLayout);
        AdLoader.load(this, adContainer, AdPlacement.CONTENT);
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag both the page at position and the next one are visible, so both receive
        // the current caption state; updateFragment ignores position + 1 past the last page.
        updateFragment(position, captionsVisible, false /* animate */);
        updateFragment(position + 1, captionsVisible, false /* animate */);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the custom pager's activeItem on each selection before refreshing the newly
        // selected page.
        viewPager.activeItem = null;
        updateFragment(position, captionsVisible, false /* animate */);
    }

    /**
     * Scroll state changes need no handling; the interface method is left empty.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    // ActionBar

    private Intent createShareIntent(int position) {

        // Stays null, and so is returned as null, when sharing is disabled or the position has no
        // photo path.
        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type is fixed as JPEG whatever the file's extension.
            shareIntent.setType("image/jpeg");
            String photoPath = getPhotoPath(position);
            if (photoPath != "") {
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev709062.app904072.provider.FileAssetProvider/" + photoPath));
            } else {
                shareIntent = null;
            }
        }

        if (shareIntent != null) {
            // Wraps the send intent in a system chooser titled with the share_using string.
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }

        return shareIntent;
    }

    private String getPhotoPath(int position) {
        // Re-reads the file array on each call; an out-of-range position or an empty entry yields
        // "", which every caller treats as no photo.
        String[] photoFiles = getResources().getStringArray(R.array.Gallery188962_photo_files);
        return (position >= 0 && position < photoFiles.length && photoFiles[position] != "")
                ? "Gallery188962/gallery_904072_709062_188962/" + photoFiles[position]
                : "";
    }

    /**
     * Current caption state shared by all pages; new fragments receive it in getItem, loaded ones
     * through updateFragment, and it is saved under "CaptionState".
     */
    private boolean captionsVisible = true;

    // Helper shared with the photo fragments.
    private PhotoSettings photoSettings = null;

    /**
     * Displays the caption view on the relevant fragment.
     *
     * @param showCaptions Whether the caption views should be visible.
     * @param animate Whether the views should animate into the visibility state.
     */
    private void updateFragment(int position, boolean showCaptions, boolean animate) {
        // The bounds check lets callers pass position + 1 or any index without checking it
        // themselves.
        if (position < 0 || position >= pagerAdapter.getCount()) {
            return;
        }
        // instantiateItem returns the existing fragment for the page, creating it only when none
        // exists, and refreshes the adapter's weak reference for that position.
        PhotoViewerFragment fragment =
                (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
        if (fragment != null) {
            fragment.setCaptionsVisible(showCaptions, animate);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Inflation comes first; items for disabled features are then removed from the inflated
        // menu.
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // The share item is added in code with id R.id.share, so onOptionsItemSelected handles
            // it like the inflated items, and it always shows as an icon action.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips the state first, so the animated update of the visible page and the loop
                // below both apply the new value.
                captionsVisible = !captionsVisible;
                int currentItem = viewPager.getCurrentItem();
                updateFragment(currentItem, captionsVisible, true /* animate */);

                // Update captions for all the previously loaded pages. Notice that we skip the
                // active page so that we don't double-toggle its captions.
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment cached = null;
                    // Pages with no entry, a cleared reference or a collected fragment are
                    // skipped; when rebuilt, getItem gives them the current captionsVisible.
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    if (ref != null) {
                        cached = ref.get();
                    }
                    PhotoViewerFragment frag = (PhotoViewerFragment) cached;
                    if (i != currentItem && frag != null) {
                        // Off-screen pages change without animation.
                        frag.setCaptionsVisible(captionsVisible, false /* animate */);
                    }
                }
                return true;

            case R.id.set_as_wallpaper:
                setAsWallpaper();
                return true;

            case R.id.share:
                // Shares the photo on the page currently shown.
                startActivity(createShareIntent(this.viewPager.getCurrentItem()));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setAsWallpaper() {
        // With the permission missing, a rationale dialog is shown first when Android asks for
        // one, otherwise the request goes straight out; the answer arrives in
        // onRequestPermissionsResult.
        storagePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String prompt = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK and Cancel share this listener; only OK starts the permission
                        // request, and Cancel leaves things as they are.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            ActivityCompat.requestPermissions(Gallery188962_Content.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    storagePermissionRequestCode);
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(prompt).setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        storagePermissionRequestCode);
            }
        } else {
            // Permission already held, so the wallpaper is set straight away for the current page.
            setWallpaperForPosition(viewPager.getCurrentItem());
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // An empty result array means the request was cancelled; only the first result is
                // checked because just one permission is requested, and a denial does nothing.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaperForPosition(this.viewPager.getCurrentItem());
                }
                break;
            default:
                // Other request codes are left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    // Handle integration with OS context menu.

    @Override
    public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled) {
            // Both entries use item id 0, so onContextItemSelected tells them apart by group id: 1
            // for wallpaper and 3 for share.
            menu.add(1/*group: wallpaper*/, 0/*id*/, Menu.NONE, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3/*group: share*/, 0/*id*/, Menu.NONE, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int groupId = menuItem.getGroupId();
        int currentPosition = viewPager.getCurrentItem();
        // Only when the pager reports a position other than -1 are the groups handled here;
        // otherwise the base class decides.
        if (currentPosition != -1) {
            switch (groupId) {
                case 1:                      // wallpaper
                    if (wallpaperEnabled) {
                        setAsWallpaper();
                    }
                    break;
                // Group 2 has no entry added in onCreateContextMenu, but a selection with it is
                // still consumed and returns true.
                case 2:                      // unassigned
                    break;
                case 3:                      // share
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(currentPosition);
                        // Needed because createShareIntent returns null when there is no photo
                        // path.
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        else {
            return super.onContextItemSelected(menuItem);
        }
    }


    /**
     * Sets the requested photo as wallpaper.
     */
    private void setWallpaperForPosition(int position) {
        // With wallpaper disabled the whole method does nothing.
        if (wallpaperEnabled) {

            // On builds older than Gingerbread, unless the helper opts out, the asset is streamed
            // straight to WallpaperManager and the method returns without exporting a file or
            // showing a chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.skipsLegacyWallpaper()) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Set before setStream so the change broadcast can show the success toast;
                        // an IOException clears it and shows the failure toast instead.
                        wallpaperPending = true;
                        InputStream ims = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(ims);
                        } finally {
                            // Closed in finally so the asset stream is released even when
                            // setStream throws.
                            ims.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

            File sourceFile = null;

            String photoPath = getPhotoPath(position);
            if (photoPath != "") {

                // Copies the asset into the public Pictures subfolder; a null result means the
                // copy failed, so a failure toast is shown and nothing else happens.
                Uri photoUri = exportPhotoToPictures(position, wallpaperEnabled);
                if (photoUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                sourceFile = new File(photoUri.getPath());

                String sourcePath = sourceFile.getAbsolutePath();

                Uri contentUri = null;
                // Looks for an existing MediaStore row whose DATA column equals the absolute path;
                // a match with _ID 42 gives EXTERNAL_CONTENT_URI with "/42" appended.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ",
                        new String[] { sourcePath }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (sourceFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, sourcePath);
                    contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // Closed in a single place after both branches have read what they need.
                if (cursor != null) cursor.close();

                // Without a content URI the method ends with no toast and no wallpaper change.
                if (contentUri != null) {

                    // Prompt for an application to handle setting the wallpaper. If none is found,
                    // fall back to using the WallpaperManager directly. If the WallpaperManager fails,
                    // a failure message is shown.

                    Intent setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);

                    // setDataAndType keeps both the URI and the type, whereas setting data and
                    // type separately would let the second call clear the first.
                    setAsIntent.setDataAndType(contentUri, "image/*");
                    setAsIntent.putExtra("mimeType", "image/*");

                    // This flag enables permission for a received URL to be passed along to the
                    // handling activity.
                    setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                    // The chooser is started as a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    getActivityTitleForAnalytics();
                    try {
                        // ActivityNotFoundException here means no activity can handle the chooser,
                        // which starts the fallbacks below.
                        startActivity(chooserIntent);
                    }
                    catch (ActivityNotFoundException e) {

                        // When the helper reports another handler, control goes there and
                        // WallpaperManager is not used.
                        if (WallpaperHelper.hasAlternativeHandler()) {
                            WallpaperHelper.openAlternativeHandler(this);
                            // bail.
                            return;
                        }

                        // fall back on the WallpaperManager and serve-up the relevant photo.
                        try {
                            // The same direct WallpaperManager path as on older builds, with the
                            // same pending flag and failure toast.
                            if (photoPath != "") {
                                try {
                                    wallpaperPending = true;
                                    InputStream ims = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(ims);
                                    } finally {
                                        ims.close();
                                    }
                                    getActivityTitleForAnalytics();
                                } catch (IOException ioe) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException fe) {
                            // A NullPointerException in this fallback ends the method with no
                            // toast.
                            return;// bail
                        }
                    }
                }
            }
        }
    }

    private Uri exportPhotoToPictures(int position, boolean forWallpaper) {

        Uri resultUri = null;
        File destinationFile = null;
        String photoPath = getPhotoPath(position);
        if (photoPath != "") {
            // The asset path is parsed only to take its last segment, for example
            // ".../photo_3.jpg" gives "photo_3.jpg".
            Uri sourceUri = Uri.parse(photoPath);
            if (sourceUri != null) {

                String destinationFilenamePrefix = null;
                String destinationFilenameExtension = null;

                String sourceFilename = sourceUri.getLastPathSegment();
                // The extension keeps its leading dot, for example ".jpg".
                destinationFilenameExtension = sourceFilename.substring(sourceFilename.lastIndexOf("."));

                if (forWallpaper) {
                    if (sourceFilename == null || "".equals(sourceFilename)) {
                        destinationFilenamePrefix = "wallpaper";
                        destinationFilenameExtension = ".jpg";
                    }
                    else {
                        destinationFilenamePrefix = "wallpaper";
                        destinationFilenameExtension = sourceFilename.substring(sourceFilename.lastIndexOf("."));
                    }
                }
                else {
                    if (sourceFilename == null || "".equals(sourceFilename)) {
                        destinationFilenamePrefix = "image";
                        destinationFilenameExtension = ".jpg";
                    } else {
                        // use the source filename
                        destinationFilenamePrefix = sourceFilename;
                    }
                }

                // copy the source Uri to a public location.

                File particularPicturesDirectory = null;
                // From Froyo onward the public Pictures directory comes from the platform API;
                // older builds build the same location from the external storage root, and both
                // add the same subfolder.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    particularPicturesDirectory = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), File.separator + "Venom Wallpaper");
                } else {
                    particularPicturesDirectory = new File(
                            Environment.getExternalStorageDirectory()
                                    + File.separator + "Pictures"
                                    + File.separator + "Venom Wallpaper");
                }

                if (!particularPicturesDirectory.exists()) {
                    // Creates the subfolder, with any missing parents, on the first export.
                    particularPicturesDirectory.mkdirs();
                }

                String destinationPath = particularPicturesDirectory.getAbsolutePath();
                if (destinationPath != null) {
                    // Picks the first free name so earlier exports are never overwritten.
                    destinationPath = uniqueFileUri(destinationPath,
                            destinationFilenamePrefix, destinationFilenameExtension);
                }

                if (destinationPath != null) {
                    resultUri = Uri.parse(destinationPath);
                }

                if (resultUri != null) {
                    destinationFile = new File(resultUri.getPath());
                }

                if (destinationFile != null) {
                    try {
                        // openFd needs the asset to be stored uncompressed in the package;
                        // otherwise it throws an IOException, which the catch below handles.
                        copyStream(getResources().getAssets().openFd(photoPath), destinationFile);

                        // Notify MediaScanner so that the file is detected.
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
                    } catch (IOException e) {
                        // A failed copy is printed, its partial file removed, and no URI returned.
                        e.printStackTrace();
                        // The partial file is removed and the null result makes callers show the
                        // failure toast.
                        destinationFile.delete();
                        resultUri = null;
                    }
                }
            }
        }
        return resultUri;
    }

    // Returns a file:// URI for a file name in the directory that is not taken yet.
    private static String uniqueFileUri(String directory, String filenamePrefix,
                                 String extension) {

        File f;
        // n counts the numbered attempts; the bare name is tried first, then prefix1, prefix2 and
        // so on, so with wallpaper.jpg and wallpaper1.jpg present the result uses wallpaper2.jpg.
        int n = 0;
        String newFilename = filenamePrefix + extension;

        f = new File(directory, newFilename);
        while (f.exists()) {
            n++;
            newFilename = filenamePrefix + n + extension;
            f = new File(directory, newFilename);
        }

        return "file://"
                + directory + File.separator
                + newFilename;
    }

    /**
     * Copies every byte of the asset to the destination file, creating or overwriting it; the
     * stream from createInputStream reads just this asset's bytes within the package file.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File destinationFile) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {

            // An 8192-byte buffer is reused for each read.
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());

            out = new BufferedOutputStream(new FileOutputStream(
                    destinationFile));

            int len;
            while (true) {
                len = in.read(buf);
                // read returns -1 only at end of stream; any other count, even 0, is written out.
                if (len == -1) break;
                out.write(buf, 0, len);
            }

        }
        catch(IOException ioe) {
            ioe.printStackTrace();
            // Printed and rethrown so the exporter deletes the partial file and returns null.
            throw ioe;
        }
        finally {
            try {
                if (in != null) in.close();
                // Closing the buffered output flushes any remaining bytes to the file.
                if (out != null) out.close();
            }
            catch(IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }

    }

    // State

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        if (savedInstanceState!=null) {
            // Uses the key that onCreate and onRestoreInstanceState read back.
            savedInstanceState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Same key and default of true as in onCreate, read before the base restoration runs.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onStart() {
        // The lifecycle overrides below only forward to the base class.
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported for analytics.
        return "Photo";
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * An inner class that reads resources, captionsVisible and photoSettings from the activity;
     * the state adapter removes off-screen fragments, so fragmentRefs tracks only the ones
     * currently alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by page position; weak references do not keep a fragment alive, and the captions
         * toggle reads this map to reach loaded pages.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Fragment getItem(int i) {
            final Resources res = getResources();
            if (res != null) {
                // The three arrays are parallel, so titles and captions need at least as many
                // entries as files, because index i is read from all three.
                final String[] photos = res.getStringArray(R.array.Gallery188962_photo_files);
                final String[] titles = res.getStringArray(R.array.Gallery188962_photo_titles);
                final String[] captions = res.getStringArray(R.array.Gallery188962_photo_captions);
                if (photos != null && titles != null && captions != null) {
                    // Uses the same asset-folder prefix as getPhotoPath, and the fragment starts
                    // with the caption state current at creation time.
                    return PhotoViewerFragment.newInstance("Gallery188962/gallery_904072_709062_188962/" + photos[i],
                            titles[i], captions[i], captionsVisible, photoSettings);
                }
            }
            // Returned when the resources or any array are unavailable.
            return null;
        }

        @Override
        public final int getCount() {
            // The page count is the length of the file array alone.
            return getResources().getStringArray(R.array.Gallery188962_photo_files).length;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The entry stays in the map with its reference cleared, which the captions loop
            // treats like a missing fragment.
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The base class returns the existing fragment for this position or a new one from
            // getItem.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                Fragment fragment = (PhotoViewerFragment)object;
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                // Fragment must be cast to the generic Fragment type in order to enable automatic
                // conversion into a WeakReference
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }

}
