/*
 * Drives the real launch path: it asks the package manager for the package's launch intent, builds
 * whichever activity the manifest names, clicks the fifth entry and follows the started intent
 * into the viewer. It checks the flat list's index mapping, the viewer's page, title and up arrow,
 * and that up navigation restarts the launcher and finishes the viewer.
 */
package com.mivorio.dev709062.app904072;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest
{
    /** Starts the manifest's launcher as Android does. */
    static Activity launch() throws ClassNotFoundException
    {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mivorio.dev709062.app904072");
        // Resolved from the intent's component, so the test follows the manifest rather than
        // assuming which class is the launcher.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup().get();
    }

    static ListView entries(Activity launcher)
    {
        // The launcher sets a bare ListView as its content view, so the list is the first child of
        // android.R.id.content.
        return (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void choosingAnEntryOpensItsViewerAtThatPhotoAndUpReturns() throws ClassNotFoundException
    {
        Activity launcher = launch();
        ListView entries = entries(launcher);
        assertEquals(6, entries.getAdapter().getCount());
        assertEquals("Magenta", entries.getAdapter().getItem(4));
        shadowOf(entries).performItemClick(4);

        Intent opened = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Gallery188964_Content.class.getName(), opened.getComponent().getClassName());
        Gallery188964_Content viewer = Robolectric.buildActivity(Gallery188964_Content.class, opened).setup().get();
        // Entry 4 minus the three first-gallery titles gives page 1.
        assertEquals(1, viewer.pager.getCurrentItem());
        assertEquals("Gallery 188964", viewer.getSupportActionBar().getTitle());
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertEquals(launcher.getClass().getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(viewer.isFinishing());
    }
}
