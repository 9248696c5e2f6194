package com.quavivel.widgets.tedimagepicker.model;

/**
 * An album of the image picker, by its name.
 */
public class Album {

    private final String mName;

    public Album(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
