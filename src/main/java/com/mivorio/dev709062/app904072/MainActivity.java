/*
 * Builds the launcher list by joining both galleries' title arrays into one adapter and
 * remembering where the first array ends. A click maps the flat position back to a gallery and an
 * index within it, and starts that gallery's viewer with the index in the index_position extra.
 */
package com.mivorio.dev709062.app904072;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The launcher: lists the photos of both galleries by title. Choosing one opens its gallery's
 * viewer at that photo.
 */
public class MainActivity extends MivorioActivity implements AdapterView.OnItemClickListener
{
    /**
     * Entries below this position are Gallery188962's photos; the rest are Gallery188964's.
     */
    private int firstGalleryCount;

    @Override
    protected void setContentView()
    {
        List<String> titles = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.Gallery188962_photo_titles)));
        // Taken before the second array is appended, so it is exactly the first gallery's length
        // and the boundary onItemClick splits on.
        firstGalleryCount = titles.size();
        titles.addAll(Arrays.asList(getResources().getStringArray(R.array.Gallery188964_photo_titles)));

        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        boolean firstGallery = position < firstGalleryCount;
        Intent intent = new Intent(this, firstGallery ? Gallery188962_Content.class : Gallery188964_Content.class);
        // With three titles in the first gallery, position 4 goes to Gallery188964_Content with
        // index 4 - 3 = 1, the case LauncherTest checks.
        intent.putExtra("index_position", firstGallery ? position : position - firstGalleryCount);
        startActivity(intent);
    }
}
