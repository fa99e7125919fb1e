/*
 * Maps each content URI straight onto AssetManager.openFd after dropping the path's leading slash,
 * and guesses the MIME type from the file name; query, insert, delete and update change nothing
 * and report no rows.
 */
package com.mivorio.dev709062.app904072.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLConnection;

/**
 * Serves the app's assets to other apps: the path of a
 * content://com.mivorio.dev709062.app904072.provider.FileAssetProvider/ URI is the asset's path
 * under the assets folder. Read only.
 */
public class FileAssetProvider extends ContentProvider
{
    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException
    {
        try
        {
            // For .../FileAssetProvider/Gallery188962/x/green.jpg the URI path is
            // /Gallery188962/x/green.jpg, and openFd receives Gallery188962/x/green.jpg.
            return getContext().getAssets().openFd(uri.getPath().substring(1));
        }
        catch (IOException e)
        {
            // openAssetFile may only throw FileNotFoundException, so the IOException is rewrapped
            // with the original kept as its cause.
            FileNotFoundException notFound = new FileNotFoundException(uri.getPath());
            notFound.initCause(e);
            throw notFound;
        }
    }

    @Override
    public String getType(Uri uri)
    {
        // green.jpg gives image/jpeg; a name with an unknown extension gives null.
        return URLConnection.guessContentTypeFromName(uri.getPath());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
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
