package com.quavivel.widgets.tedimagepicker.model;

import android.net.Uri;

import java.util.List;

/**
 * An album of the image picker: its name, the image shown for it and the media it holds.
 */
public class Album {

    private final String mName;
    private final Uri mThumbnailUri;
    private final List<Uri> mMediaUris;

    public Album(String name, Uri thumbnailUri, List<Uri> mediaUris) {
        mName = name;
        mThumbnailUri = thumbnailUri;
        mMediaUris = mediaUris;
    }

    public String getName() {
        return mName;
    }

    public Uri getThumbnailUri() {
        return mThumbnailUri;
    }

    public List<Uri> getMediaUris() {
        return mMediaUris;
    }
}
