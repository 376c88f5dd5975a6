package com.android.gallery3d.app;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.android.gallery3d.filtershow.FilterShowActivity;

import jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor.R;

/**
 * Stand-in for the Gallery app's album screen (AOSP Gallery2 is a whole other program): a plain
 * list of the images MediaStore holds, newest first. A tap shows the image in FilterShowActivity,
 * to edit it when started with the extra "edit".
 */
public class GalleryActivity extends Activity implements AdapterView.OnItemClickListener {
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        mCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, mCursor,
                new String[] {MediaStore.Images.Media.DISPLAY_NAME}, new int[] {android.R.id.text1}, 0));
        list.setOnItemClickListener(this);
        TextView empty = new TextView(this);
        empty.setText(R.string.gallery_no_images);
        FrameLayout root = new FrameLayout(this);
        root.addView(list);
        root.addView(empty);
        list.setEmptyView(empty);
        setContentView(root);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean edit = getIntent().getBooleanExtra("edit", false);
        Intent intent = new Intent(edit ? Intent.ACTION_EDIT : Intent.ACTION_VIEW);
        intent.setClass(this, FilterShowActivity.class);
        intent.setDataAndType(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id), "image/*");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }
}
