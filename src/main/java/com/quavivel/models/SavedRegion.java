/*
 * Stores one name and id pair in Realm; SavedSearch keeps lists of these for a filter's regions
 * and districts, pairing ids and names by index.
 */
package com.quavivel.models;

import io.realm.RealmObject;

public class SavedRegion extends RealmObject {

    private String mName;
    private String id;


    public SavedRegion() {
    }

    public SavedRegion(String name, String id) {
        this.mName = name;
        this.id = id;
    }


    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
