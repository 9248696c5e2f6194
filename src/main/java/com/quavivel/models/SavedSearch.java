/*
 * Persists a search filter in Realm as a JSON string, because the Filter field itself is marked
 * @Ignore and Realm does not keep it. The constructor serializes the filter with Gson and copies
 * its region and district ids, with their names, into SavedRegion lists. getFilter parses the JSON
 * back later and caches the result on the instance.
 */
package com.quavivel.models;

import com.google.gson.Gson;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;

import java.util.List;

public class SavedSearch extends RealmObject {

    /**
     * This field is only the cache for getFilter and is not stored, so on an object read from
     * Realm it starts null and is rebuilt from filterString.
     */
    @Ignore
    private Filter mFilter;

    private String mSearchID;


    private String filterString;
    private RealmList<SavedRegion> mSavedRegions;
    private RealmList<SavedRegion> mSavedDistrics;


    public SavedSearch() {
    }

    public SavedSearch(String searchID, Filter filter) {
        setSearchID(searchID);
        setFilterString(new Gson().toJson(filter));
        setSavedRegions(new RealmList<SavedRegion>());
        List<String> arrayRegions = filter.getRegions();
        List<String> arrayRegionsName = filter.getRegionsNames();
        if (arrayRegions != null && arrayRegions.size() > 0) {
            // Names are looked up by each id's index, so the name list must be non-null and at
            // least as long as a non-empty id list; an empty name list saves no regions.
            if (arrayRegionsName.size() > 0) {
                for (int i = 0; i < arrayRegions.size(); i++) {
                    mSavedRegions.add(new SavedRegion(arrayRegionsName.get(i), arrayRegions.get(i)));
                }
            }
        }
        mSavedDistrics = new RealmList<SavedRegion>();
        List<String> arrayDistricts = filter.getDistricts();
        List<String> arrayDistrictsName = filter.getDistrictNames();
        if (arrayDistricts != null && arrayDistricts.size() > 0) {
            // Districts use the same pairing: the district at index i gets the name at index i.
            if (arrayDistrictsName.size() > 0) {
                for (int i = 0; i < arrayDistricts.size(); i++) {
                    mSavedDistrics.add(new SavedRegion(arrayDistrictsName.get(i), arrayDistricts.get(i)));
                }
            }
        }
    }


    // The filter is parsed lazily from its stored JSON form.
    public Filter getFilter() {
        // Once parsed, the Filter stays in mFilter; setFilterString does not clear it, so a later
        // change to the string is not seen by getFilter on the same instance.
        if (mFilter == null)
            mFilter = (new Gson().fromJson(getFilterString(), Filter.class));
        return mFilter;
    }


    public String getSearchID() {
        return mSearchID;
    }

    public void setSearchID(String searchID) {
        this.mSearchID = searchID;
    }

    public String getFilterString() {
        return filterString;
    }

    public void setFilterString(String filterString) {
        this.filterString = filterString;
    }

    public List<SavedRegion> getSavedRegions() {
        return mSavedRegions;
    }


    public void setSavedRegions(RealmList<SavedRegion> mSavedRegions) {
        this.mSavedRegions = mSavedRegions;
    }

    public List<SavedRegion> getSavedDistricts() {
        return mSavedDistrics;
    }
}
