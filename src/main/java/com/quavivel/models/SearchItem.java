package com.quavivel.models;

/**
 * A street or area suggestion, built by Gson from each element of the getstreets "data" array.
 */
public class SearchItem {

    private String id;
    private String name;
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }
}
