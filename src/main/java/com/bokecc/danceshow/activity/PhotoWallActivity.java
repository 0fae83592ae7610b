/*
 * Lists local JPEG and PNG images from MediaStore, newest modified first, in a grid. Tapping a
 * cell returns that image's file path as the "path" extra with RESULT_OK. The back label finishes
 * without a result. The path list is loaded once in onCreate and shared by the adapter and the
 * click handler.
 */
package com.bokecc.danceshow.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bokecc.danceshow.adapter.PhotoWallAdapter;
import com.bokecc.dance.R;
import com.bokecc.dance.app.BaseActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

/**
 * 加载本地图片列表
 */
public class PhotoWallActivity extends BaseActivity {

    private String logTag = "PhotoWallActivity";
    /**图片grid*/
    private GridView photoGrid;

    /**图片adapter*/
    private PhotoWallAdapter photoAdapter;

    /**图片列表*/
    private ArrayList<String> photoPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_wall);
        // Must run before initItemClick(), because it assigns the photoGrid and photoPaths that
        // initItemClick uses.
        initGrid();
        initItemClick();
    }

    private void initItemClick() {

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                // The position indexes photoPaths directly, so the adapter must show the paths in
                // list order.
                String path = photoPaths.get(position);
                Log.d(logTag, "onItemClick: --  position = " + position + "  path = " + path);
                // Only a non-empty path produces a result; otherwise the tap leaves the screen
                // open.
                if (!TextUtils.isEmpty(path)) {
                    Intent intent = new Intent();
                    intent.putExtra("path",path);
                    setResult(RESULT_OK,intent);
                    finish();
                }
            }
        });
    }

    private void initGrid() {
        TextView backView = (TextView) findViewById(R.id.tv_back);
        photoGrid = (GridView) findViewById(R.id.photo_wall_grid);
        photoPaths = loadPhotos(0);
        photoAdapter = new PhotoWallAdapter(this, photoPaths);
        photoGrid.setAdapter(photoAdapter);

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                finish();
            }
        });
    }

    private ArrayList<String> loadPhotos(int flag) {
        // Only the DATA column is requested, so it is column 0 in getString(0) below.
        String[] projection = { MediaStore.Images.Media.DATA };
        ArrayList<String> paths = null;
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String selection;
        selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=? or "
                + MediaStore.Images.Media.MIME_TYPE + "=?";
        String[] selectionArgs = { "image/jpg", "image/jpeg", "image/png" };
        // With no ASC or DESC, the sort on DATE_MODIFIED is ascending, so the oldest row comes
        // first.
        Cursor cursor = this.getContentResolver().query(uri, projection, selection, selectionArgs, MediaStore.Images.Media.DATE_MODIFIED);
        if (null != cursor) {
            // Walking from the last row backwards gives newest first. For example, rows modified
            // at t1 < t2 < t3 are added as t3, t2, t1.
            if (cursor.moveToLast()) {
                // The list is created only when the cursor has at least one row. A null cursor or
                // no matching images returns null, not an empty list.
                paths = new ArrayList<>();
                do {
                    String path = cursor.getString(0);
                    // Any path containing "CCDownload" anywhere is skipped, along with null or
                    // empty paths.
                    if (!TextUtils.isEmpty(path)&&(!path.contains("CCDownload")))
                        paths.add(path);
                } while (cursor.moveToPrevious());
            }
            // The cursor is closed on both the empty and the non-empty path.
            cursor.close();
        }
        return paths;
    }

}
