package com.quavivel.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An id/name option from the server: a region, a district, a facility or an additional. The
 * selected flag is the user's tick in a choose list and travels with the parcel.
 */
public class Regions implements Parcelable {

    private String id;
    private String name;
    private boolean selected;

    public Regions() {
    }

    protected Regions(Parcel in) {
        id = in.readString();
        name = in.readString();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(name);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Regions> CREATOR = new Creator<Regions>() {
        @Override
        public Regions createFromParcel(Parcel in) {
            return new Regions(in);
        }

        @Override
        public Regions[] newArray(int size) {
            return new Regions[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The display name, so a list of options can be joined into a label.
     */
    @Override
    public String toString() {
        return name;
    }
}
