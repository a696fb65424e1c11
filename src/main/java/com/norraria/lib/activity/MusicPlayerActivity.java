/*
 * Shows PlaybackService's current static queue as a list and restarts playback at whichever entry
 * is tapped.
 */
package com.norraria.lib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norraria.lib.R;
import com.norraria.lib.model.ResourceObject;
import com.norraria.lib.service.proxy.PlaybackService;

public class MusicPlayerActivity extends JDIFragmentActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music_player);
        ListView list = (ListView) findViewById(R.id.queue_list);
        // Items are shown through ResourceObject.toString, which returns the readable name.
        list.setAdapter(new ArrayAdapter<ResourceObject>(this, android.R.layout.simple_list_item_1,
                PlaybackService.getQueue()));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Sends the current queue back with the tapped position, so the service reloads this list
        // and starts at that entry.
        startService(PlaybackService.playIntent(this, PlaybackService.getQueue(), position));
    }
}
