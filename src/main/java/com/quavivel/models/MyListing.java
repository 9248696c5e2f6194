/*
 * Realm-stored record pairing a search id with an accepted flag. The two-argument constructor sets
 * both, and the no-argument one leaves them at 0 and false for Realm to fill.
 */
package com.quavivel.models;

import io.realm.RealmObject;

public class MyListing extends RealmObject{
    private long mSearchId;
    private boolean isAccepted;

    public MyListing() {
    }

    public MyListing(long mSearchId, boolean isAccepted) {
        this.mSearchId = mSearchId;
        this.isAccepted = isAccepted;
    }

    public long getSearchId() {
        return mSearchId;
    }

    public void setSearchId(long searchId) {
        mSearchId = searchId;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    public void setAccepted(boolean accepted) {
        isAccepted = accepted;
    }
}
