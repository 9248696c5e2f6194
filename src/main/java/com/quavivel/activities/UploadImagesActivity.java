/*
 * Shows a three-column grid of image paths that the user can add to from the camera or gallery,
 * trim in a selection mode, and return to the caller. createIntent packs one path, a pending list
 * and an uploaded list. init reads them back, builds the grid list in the order path, pending,
 * uploaded, and hands that list to UploadAdapter. The bottom button deletes while selection mode
 * is on and uploads otherwise; upload returns the adapter's data under "upload_urls" with
 * RESULT_OK. onActivityResult and onImagesSelected append new picks to the same list and refresh
 * the adapter.
 */
package com.quavivel.activities;

import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavivel.R;
import com.quavivel.adapters.submitlisting.UploadAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class UploadImagesActivity extends BaseActivity {

    /**
     * Extra keys shared by createIntent and init: KEY_PATH holds one image path, KEY_UPLOADED the
     * uploaded list and KEY_PENDING the pending list.
     */
    private static final String KEY_PATH = "key";
    private static final String KEY_UPLOADED= "key1";
    private static final String KEY_PENDING= "key2";



    /**
     * Owns the grid's data and selection mode; every button handler asks it which mode is on
     * before acting.
     */
    private UploadAdapter mUploadAdapter;

    private RecyclerView mRecyclerView;
    /**
     * Backing list shared with mUploadAdapter; new images reach the grid by being appended here,
     * followed by a call to notifyDataSetChanged.
     */
    private ArrayList<String> mData;
    ArrayList<String> uploaded;
    /**
     * One button with two roles, switched between by setDeleteButtonActive,
     * setDeleteButtonInactive and setUploadButton.
     */
    private Button mUploadButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_images);
        init();

    }


    private void init() {
        uploaded=new ArrayList<>();
        String path = null;
        List<String> pending = new ArrayList<>();
        // Without extras, path stays null and both lists stay empty, so the grid starts with no
        // images.
        if (getIntent().getExtras() != null) {
            path = getIntent().getExtras().getString(KEY_PATH);
            uploaded = getIntent().getExtras().getStringArrayList(KEY_UPLOADED);
            pending = getIntent().getExtras().getStringArrayList(KEY_PENDING);
        }

        mRecyclerView = findViewById(R.id.recycler_upload_images);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Example: path "a", pending [b, c] and uploaded [d] give mData [a, b, c, d].
        mData = new ArrayList<>();
        if (path != null)
            mData.add(path);

        for (String str : pending) {
            mData.add(str);
        }

        for(String str: uploaded){
            mData.add(str);
        }

        mUploadButton=findViewById(R.id.action_upload_pics);

        // The listener receives the current selected count; any count above zero enables the
        // delete button, and zero disables it again.
        mUploadAdapter = new UploadAdapter(this, mData, new UploadAdapter.SelectListener() {
            @Override
            public void onSelect(int count) {
                if (count > 0) {
                    setDeleteButtonActive();

                } else {
                    setDeleteButtonInactive();

                }
            }
        });
        mRecyclerView.setAdapter(mUploadAdapter);


        findViewById(R.id.action_upload_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode, cancel only leaves the mode and restores the upload button;
                // outside it, cancel closes the screen without setting a result.
                if (mUploadAdapter.isSelectionMode()) {
                    mUploadAdapter.setSelectionMode(false);
                    setUploadButton();
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.action_upload_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles selection mode. Entering it relabels this view as cancel, hides the
                // other cancel button with INVISIBLE so the layout keeps its space, and starts the
                // delete button disabled until something is selected.
                if (mUploadAdapter.isSelectionMode()) {
                    mUploadAdapter.setSelectionMode(false);
                    setUploadButton();
                    ((TextView) v).setText(R.string.select);
                    findViewById(R.id.action_upload_cancel).setVisibility(View.VISIBLE);
                    setUploadButton();
                } else {
                    mUploadAdapter.setSelectionMode(true);
                    ((TextView) v).setText(R.string.cancel);
                    findViewById(R.id.action_upload_cancel).setVisibility(View.INVISIBLE);
                    setDeleteButtonInactive();
                }
            }
        });
        findViewById(R.id.action_upload_pics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the button deletes the selected items; otherwise an empty list
                // closes without a result, and a non-empty one is returned to the caller.
                if (mUploadAdapter.isSelectionMode()) {
                    mUploadAdapter.removeSelectedData();
                } else {
                    if (mUploadAdapter.getData().isEmpty()) {
                        finish();
                    } else {
                        Intent intent = new Intent();
                        Bundle extras = new Bundle();
                        extras.putParcelableArrayList("upload_urls", mUploadAdapter.getData());
                        intent.putExtras(extras);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
            }
        });
    }


    /**
     * Delete state while nothing is selected: delete label, disabled, gray background.
     */
    private void setDeleteButtonInactive() {
        mUploadButton.setText(R.string.delete);
        mUploadButton.setEnabled(false);
        mUploadButton.setBackgroundResource(R.color.darker_gray);
    }

    private void setDeleteButtonActive() {
        mUploadButton.setText(R.string.delete);
        mUploadButton.setEnabled(true);
        mUploadButton.setBackgroundResource(R.color.red_pink);
    }

    /**
     * Normal upload state, restored whenever selection mode is left.
     */
    private void setUploadButton() {
        mUploadButton.setEnabled(true);
        mUploadButton.setText(R.string.upload);
        mUploadButton.setBackgroundResource(R.color.colorPrimary);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        List<String> imgPaths = new ArrayList<>();
        // Any result other than RESULT_OK leaves the list unchanged. REQUEST_CAMERA,
        // REQUEST_GALLERY and capturedImageUri come from BaseActivity.
        if (resultCode == RESULT_OK) {
            String path = null;
            if (requestCode == REQUEST_CAMERA) {
                // For a camera result the new image is the Uri held in capturedImageUri, not
                // anything in the returned Intent.
                path = capturedImageUri.toString();
            } else if (requestCode == REQUEST_GALLERY) {

                // A gallery result can carry several paths under "result", a multiple pick as
                // ClipData, and one more in getData(). The contains check stops that one being
                // added twice.
                ArrayList<String> images = data.getStringArrayListExtra("result");
                if (images != null) {
                    for (String imgPath : images) {
                        imgPaths.add(imgPath);
                    }

                }
                ClipData clipData = data.getClipData();
                for (int i = 0; clipData != null && i < clipData.getItemCount(); i++) {
                    imgPaths.add(clipData.getItemAt(i).getUri().toString());
                }
                // getData() can be null for a multiple pick; the exception is swallowed so that
                // the paths already gathered are still added.
                try {
                    String imgpath = data.getData().toString();
                    // Example: result [x], ClipData [u1, u2] and getData u1 give imgPaths [x, u1,
                    // u2].
                    if (!imgPaths.contains(imgpath)) {
                        imgPaths.add(imgpath);
                    }
                } catch (Exception e) {

                }

            }
            // A camera path takes precedence; otherwise all gathered gallery paths are appended in
            // the order found.
            if (path != null) {
                mData.add(path);
            } else {
                for (String imgpath : imgPaths) {
                    mData.add(imgpath);
                }
            }
            mUploadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends each picked Uri as a string to the end of the grid, in the order of the list.
     */
    @Override
    public void onImagesSelected(@NotNull List<? extends Uri> uris) {
        for (int i = 0; i < uris.size(); i++) {
            mData.add(uris.get(i).toString());
        }
        mUploadAdapter.notifyDataSetChanged();
    }


    /**
     * Reads the "_data" column of the first row that the content resolver returns for the Uri;
     * when the query gives no cursor, the Uri's own path is returned.
     */
    private String getRealPathFromURI(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int index = cursor.getColumnIndex("_data");
            String path = cursor.getString(index);
            cursor.close();
            return path;
        }
    }



    /**
     * Takes the pending list before the uploaded one.
     */
    public static Intent createIntent(BaseActivity activity, String imgUrl,ArrayList<String> pending,ArrayList<String> uploaded) {
        // imgUrl may be null, in which case init places no single path ahead of the lists.
        Intent intent = new Intent(activity, UploadImagesActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_PATH,imgUrl);
        bundle.putStringArrayList(KEY_UPLOADED,uploaded);
        bundle.putStringArrayList(KEY_PENDING,pending);
        intent.putExtras(bundle);
        return intent;
    }
}
