/*
 * Lists a remote folder's children and lets the user open subfolders, play audio files, request
 * download links or, when local paths were passed in, upload them into the shown folder. Each
 * subfolder opens a new instance of this activity for result with request code 121. After an
 * upload, result code 123 is set, and each instance in the chain finishes as the result is passed
 * back. The list is filled when the folder-contents request calls back, using the folder's child
 * list.
 */
package com.norraria.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.norraria.lib.R;
import com.norraria.lib.model.BaseResourceObject;
import com.norraria.lib.model.ResourceObject;
import com.norraria.lib.model.ViewableFile;
import com.norraria.lib.service.Upload;
import com.norraria.lib.service.proxy.PlaybackService;
import com.norraria.lib.web.WebServiceClient;
import com.norraria.lib.web.WebSession;
import com.norraria.lib.web.flow.ResourceListFlowRequest;
import com.norraria.util.ALog;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;

public class FolderResourceActivity extends JDIFragmentActivity implements AdapterView.OnItemClickListener {
    private ResourceObject folder;
    private ArrayList<String> paths;
    private ListView list;

    /**
     * paths may be null; the upload button is then hidden and the picker only browses.
     */
    public static void startFolderPicker(Activity activity, ResourceObject folder, ArrayList<String> paths) {
        Intent i = new Intent(activity, FolderResourceActivity.class);
        i.putExtra("folder", folder);
        i.putExtra("paths", paths);
        activity.startActivityForResult(i, 121);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_resource);
        folder = (ResourceObject) getIntent().getSerializableExtra("folder");
        paths = (ArrayList<String>) getIntent().getSerializableExtra("paths");
        list = (ListView) findViewById(R.id.resource_list);
        list.setOnItemClickListener(this);
        View upload = findViewById(R.id.upload_here);
        upload.setVisibility(paths == null ? View.GONE : View.VISIBLE);
        upload.setOnClickListener(this);
        try {
            // The callback reads folder.getChildrenNoSort(), so the request must fill this same
            // folder object's children; success is only logged, and the adapter is set either way.
            WebSession.getInstance().getWebServiceClient().getContentsOfResource(folder, false,
                    new ResourceListFlowRequest.FolderListCallback() {
                        @Override
                        public void gotFolderList(boolean success) {
                            ALog.out("" + success);
                            list.setAdapter(new ArrayAdapter<ResourceObject>(FolderResourceActivity.this,
                                    android.R.layout.simple_list_item_1, folder.getChildrenNoSort()));
                        }
                    });
        } catch (WebServiceClient.RequestNotValidException e) {
            ALog.out(e.getMessage());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResourceObject item = (ResourceObject) parent.getItemAtPosition(position);
        if (item.getResourceType() == BaseResourceObject.ResourceType.ResourceTypeFolder) {
            startFolderPicker(this, item, paths);
        } else if (item.fileType() == ViewableFile.ViewableFileType.ViewFileTypeAudio) {
            // Builds the playback queue from the folder's audio children in listed order and
            // starts at the tapped item's place in it; with children [a.mp3, b.jpg, c.ogg],
            // tapping c.ogg plays queue [a.mp3, c.ogg] from index 1.
            ArrayList<ResourceObject> audio = new ArrayList<ResourceObject>();
            for (ResourceObject r : folder.getChildrenNoSort()) {
                if (r.fileType() == ViewableFile.ViewableFileType.ViewFileTypeAudio) audio.add(r);
            }
            startService(PlaybackService.playIntent(this, audio, audio.indexOf(item)));
        } else {
            // Other files only request a download link; its result is not used in this method.
            WebSession.getInstance().getWebServiceClient().getResourceDownloadLink(item, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view fall through to the parent class handler.
        if (v.getId() != R.id.upload_here) {
            super.onClick(v);
            return;
        }
        // this picker is finishing: a dialog the uploads ask for is shown by the next resumed activity
        EventBus.getDefault().unregister(this);
        // One Upload per path, each aimed at the folder shown here.
        for (String path : paths) {
            WebSession.getInstance().getWebServiceClient().createUpload(new Upload(path, folder));
        }
        setResult(123);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the upload result up the chain of nested pickers so each one closes in turn.
        if (requestCode == 121 && resultCode == 123) {
            setResult(123);
            finish();
        }
    }
}
