/*
 * Gives every screen one onCreate sequence: an optional style over the theme, the subclass's
 * layout, an optional toolbar as action bar, then a main-thread post that calls onDelayedAdLoad
 * two seconds later. Subclasses steer it by overriding hooks that default to off, and by naming
 * parent classes, which up navigation and ParentChecker resolve against the package manager.
 * onDestroy withdraws the pending post.
 */
package com.mivorio.dev709062.app904072;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the app's activities. onCreate applies the detail theme overrides, inflates the layout
 * through setContentView(), makes the layout's toolbar the action bar, and later runs
 * onDelayedAdLoad once.
 */
public abstract class MivorioActivity extends AppCompatActivity
{
    /**
     * How long after onCreate the delayed ad load runs.
     */
    private static final long DELAYED_AD_LOAD_MILLIS = 2000;

    /**
     * Bound to the main looper, so onDelayedAdLoad runs on the UI thread, where views may be
     * changed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one field so onDestroy can remove exactly this callback.
     */
    private final Runnable delayedAdLoad = new Runnable()
    {
        @Override
        public void run()
        {
            onDelayedAdLoad();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Applied before any view inflates, so the layout is built with the overrides.
        if (isDetailActivity())
        {
            // force=true lets the override style replace attributes the activity's theme already
            // sets.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);

        // Must come before findViewById(R.id.toolbar), which can only find the toolbar once the
        // layout is in place.
        setContentView();

        if (isToolbarEnabled())
        {
            setSupportActionBar(findViewById(R.id.toolbar));
            // The up arrow appears only where isParentReachable() is true, the same hook
            // onOptionsItemSelected checks before navigating.
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable());
        }

        // Posted once per onCreate; an activity recreated on rotation schedules its own.
        handler.postDelayed(delayedAdLoad, DELAYED_AD_LOAD_MILLIS);
    }

    @Override
    protected void onDestroy()
    {
        // Without this removal the callback could still fire after destruction and call
        // onDelayedAdLoad on a finished activity.
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The toolbar's up arrow returns to the parent screen.
        if (item.getItemId() == android.R.id.home && isParentReachable())
        {
            Intent parent = new Intent().setClassName(this, getParentClassName());
            // CLEAR_TOP closes the screens above an existing parent instance instead of stacking a
            // new one on top; finish() then drops this screen as well.
            parent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(parent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates the activity's layout; onCreate calls it.
     */
    protected abstract void setContentView();

    protected void setToolbarTitle(int resId)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setTitle(resId);
        }
    }

    /**
     * Runs once, a while after onCreate, to load ads that could wait.
     */
    public void onDelayedAdLoad()
    {
    }

    protected boolean isDetailActivity()
    {
        return false;
    }

    /**
     * The style applied over a detail activity's theme.
     */
    protected int getDetailOverridesResId()
    {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected boolean isToolbarEnabled()
    {
        return false;
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    protected boolean isParentReachable()
    {
        return false;
    }

    /**
     * Class names of the activity's parent screen, the first one this app declares being used.
     */
    public String[] getParentClassNamesArray()
    {
        return new String[0];
    }

    protected String getActivityTitleForAnalytics()
    {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics()
    {
        return getClass().getSimpleName();
    }

    /**
     * The first name in getParentClassNamesArray() that this app declares as an activity, or null.
     */
    String getParentClassName()
    {
        // Order decides: with names {A, B} where only B is declared, the lookup for A throws and B
        // is returned; an empty array returns null.
        for (String name : getParentClassNamesArray())
        {
            try
            {
                getPackageManager().getActivityInfo(new ComponentName(this, name), 0);
                return name;
            }
            catch (PackageManager.NameNotFoundException e)
            {
                // Not declared here: try the next name
            }
        }
        return null;
    }

    /**
     * Tells whether an activity's parent screen is declared in this app. One checker serves every
     * instance of an activity class, so it looks the parent up once per class and style.
     */
    public static class ParentChecker
    {
        /**
         * Boolean objects, so a cached false is told apart from a key that was never looked up,
         * which get returns as null.
         */
        private final Map<String, Boolean> answers = new HashMap<String, Boolean>();

        public boolean isReachable(MivorioActivity activity, String style)
        {
            // Class and style together make the key, so one class checked under two styles gets
            // two entries.
            String key = activity.getClass().getName() + "/" + style;
            Boolean reachable = answers.get(key);
            if (reachable == null)
            {
                // The first instance asking for a key pays for the package-manager lookup; later
                // calls with that key reuse the stored answer.
                reachable = activity.getParentClassName() != null;
                answers.put(key, reachable);
            }
            return reachable;
        }
    }
}
