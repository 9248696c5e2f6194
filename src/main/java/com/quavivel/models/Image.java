/*
 * Realm-stored wrapper around one image string; Home.getHomeFromSave reads it through getImage to
 * rebuild a Home's image list.
 */
package com.quavivel.models;

import io.realm.RealmObject;

public class Image extends RealmObject{
    private String image;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Image() {
    }

    public Image(String image) {
        this.image = image;
    }
}
