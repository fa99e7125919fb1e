/*
 * Keeps path, title, caption and caption visibility in the arguments Bundle and builds the page
 * only from them, so a pager restoring its state gets the same page back. Visibility changes are
 * written into that Bundle before the view is touched, which lets a rebuilt page keep the last
 * choice. The caption bar reference lives only from onCreateView to onDestroyView.
 */
package com.mivorio.dev709062.app904072;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of a photo viewer: the photo, loaded through Glide from the app's assets, with its
 * title and caption, which can be shown or hidden. Everything it shows is in its arguments, so the
 * pager or the activity can recreate it.
 */
public class PhotoViewerFragment extends Fragment
{
    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";

    private PhotoSettings settings;
    private View captionBar;

    /**
     * @param path The photo's path under the assets folder.
     */
    public static PhotoViewerFragment newInstance(String path, String title, String caption,
                                                  boolean captionsVisible, PhotoSettings settings)
    {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);

        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.settings = settings;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Null when the system recreates the fragment through the no-argument constructor, since
        // settings never went into the arguments; the inflater's Context supplies them again.
        if (settings == null)
        {
            settings = PhotoSettings.from(inflater.getContext());
        }
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_page, container, false);

        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionBar = view.findViewById(R.id.caption_bar);
        // INVISIBLE rather than GONE keeps the bar's space, so hiding captions does not shift the
        // rest of the page.
        captionBar.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.INVISIBLE);

        ImageView photo = view.findViewById(R.id.photo);
        Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ARG_PATH))).into(photo);
        // A long press on the photo opens the activity's context menu.
        registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Cleared so a later setCaptionsVisible on a page with no view updates only the Bundle and
        // leaves the detached view alone.
        captionBar = null;
        super.onDestroyView();
    }

    /**
     * Shows or hides the title and caption; before the view exists, only the state is kept.
     */
    public void setCaptionsVisible(boolean captionsVisible, boolean animate)
    {
        // Needs the arguments newInstance sets; written first so the state holds while no view
        // exists and when the view is rebuilt.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        if (captionBar != null)
        {
            if (animate)
            {
                // Fades from transparent to opaque when showing and the reverse when hiding; the
                // animation does not change visibility, so the setVisibility call below sets the
                // final state.
                AlphaAnimation fade = captionsVisible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
                fade.setDuration(settings.captionFadeMillis);
                captionBar.startAnimation(fade);
            }
            captionBar.setVisibility(captionsVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
