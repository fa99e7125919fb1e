/*
 * main passes the chosen entry to the test through a system property, runs this class with
 * JUnitCore, prints any failure traces and exits with 0 or 1. The test reuses the LauncherTest and
 * PhotoViewerTest helpers to list the launcher's entries, click the chosen one and print the first
 * rendered page of the viewer that opens.
 */
package com.mivorio.dev709062.app904072;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in Robolectric, its host here; not part of the test run. The manifest's launcher
 * prints its entries, the entry given on the command line (the first by default) is chosen, and
 * the viewer that opens prints its title and photo. README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
    public static void main(String[] args)
    {
        // A property, as Robolectric runs this class again in its own class loader.
        System.setProperty("start.entry", args.length > 0 ? args[0] : "0");
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures())
        {
            System.err.println(failure.getTrace());
        }
        // The exit status lets a calling script tell a successful run from a failed one.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception
    {
        Activity launcher = LauncherTest.launch();
        ListView entries = LauncherTest.entries(launcher);
        System.out.println(launcher.getTitle() + ":");
        for (int i = 0; i < entries.getAdapter().getCount(); i++)
        {
            System.out.println("  " + i + ": " + entries.getAdapter().getItem(i));
        }

        // A non-numeric argument makes parseInt throw, which fails the test and so gives exit
        // status 1.
        int entry = Integer.parseInt(System.getProperty("start.entry"));
        System.out.println("Choosing entry " + entry);
        shadowOf(entries).performItemClick(entry);
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        MivorioActivity viewer = Robolectric.buildActivity(
                Class.forName(opened.getComponent().getClassName()).asSubclass(MivorioActivity.class), opened).setup().get();
        // Drains queued work so the pager has built the current page before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        View page = PhotoViewerTest.page(viewer, PhotoViewerTest.pager(viewer).getCurrentItem());
        Bitmap photo = PhotoViewerTest.photo(page);
        // The page number is printed one-based, so current item 0 prints photo 1; the colour is
        // the centre pixel as ARGB hex, so pure red prints ffff0000.
        System.out.println(viewer.getSupportActionBar().getTitle() + ", photo "
                + (PhotoViewerTest.pager(viewer).getCurrentItem() + 1) + ": "
                + ((TextView) page.findViewById(R.id.title)).getText() + " - "
                + ((TextView) page.findViewById(R.id.caption)).getText() + " ("
                + photo.getWidth() + "x" + photo.getHeight() + ", colour #"
                + Integer.toHexString(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)) + ")");
    }
}
