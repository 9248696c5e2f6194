/*
 * Lists the SavedSearch records from the default Realm, one row per saved search, showing its
 * regions and districts, its deal type and its price range. The region and district name maps
 * start empty and are replaced when the activity answers getRegionsAndDistricts. Until then, and
 * for any id the maps lack, a row uses the names stored with the search. In editing mode each row
 * shows a delete area that removes its search by position through removeItem. Tapping a row passes
 * the search id to the main activity.
 */
package com.quavivel.adapters.favorites;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quavivel.R;
import com.quavivel.activities.BaseActivity;
import com.quavivel.activities.MyRealityMain;
import com.quavivel.intefaces.RemovableItems;
import com.quavivel.models.Filter;
import com.quavivel.models.Regions;
import com.quavivel.models.SavedRegion;
import com.quavivel.models.SavedSearch;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavFragmentSearchesAdapter extends RecyclerView.Adapter<FavFragmentSearchesAdapter.ViewHolder> implements RemovableItems {

    private BaseActivity mActivity;
    private RealmResults<SavedSearch> mData;
    private boolean isEditing = false;
    /**
     * Region id to display name, filled from the activity's region list; districts holds the same
     * kind of map for districts.
     */
    private Map<String, String> allRegionsMap;
    private Map<String, String> districts;

    public FavFragmentSearchesAdapter(BaseActivity mActivity) {
        this.mActivity = mActivity;
        mData = Realm.getDefaultInstance().where(SavedSearch.class).findAll();
        allRegionsMap = new HashMap<>();
        // Both maps start empty so that bind can test allRegionsMap.isEmpty() before the listener
        // answers.
        districts = new HashMap<>();
        mActivity.getRegionsAndDistricts(new BaseActivity.RegionsListener() {
            @Override
            public void onLoad(List<Regions> regionsList, List<Regions> districtsList) {
                // New maps are built and filled, then every visible row rebinds so it shows the
                // loaded names.
                allRegionsMap = new HashMap<>();
                districts = new HashMap<>();
                for (Regions regions : regionsList) {
                    allRegionsMap.put(regions.getId(), regions.getName());
                }
                for (Regions regions : districtsList) {
                    districts.put(regions.getId(), regions.getName());
                }
                notifyDataSetChanged();
            }
        });
    }

    public void setEditing(boolean editing) {
        // Setting this does not rebind, so a row shows the new delete-area state the next time it
        // is bound.
        isEditing = editing;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_favorites_tab_searches, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public void dataChanged() {
        mData = Realm.getDefaultInstance().where(SavedSearch.class).findAll();
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(final int pos) {
        Realm defaultRealm = Realm.getDefaultInstance();
        defaultRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // pos is the position captured when the row was bound, and it indexes the current
                // query result.
                SavedSearch savedSearch = mData.get(pos);
                savedSearch.deleteFromRealm();
                notifyDataSetChanged();
            }
        });
        defaultRealm.close();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView regions;
        TextView price;
        View v;
        FrameLayout layoutDelete;

        public ViewHolder(View v) {
            super(v);
            regions = v.findViewById(R.id.regions_fav);
            price = v.findViewById(R.id.type_and_price_fav);
            this.v = v;
            layoutDelete = v.findViewById(R.id.layout_delete);
        }

        public void bind(final int position) {
            final SavedSearch saved = mData.get(position);
            String regions = "";
            // Only the region map is checked here. If it is empty, both regions and districts use
            // their saved names.
            if (allRegionsMap.isEmpty()) {
                for (SavedRegion region : saved.getSavedRegions()) {
                    // Every region name is followed by " - ", including the last. With regions A,
                    // B and districts X, Y the text becomes "A - B - X ,Y".
                    regions += region.getName() + " - ";
                }
                int i = 0;
                for (SavedRegion region : saved.getSavedDistricts()) {
                    i++;
                    // i runs from 1 to the number of districts. Every district but the last gets "
                    // ," after it, so one district X gives just "X".
                    if (i < saved.getSavedDistricts().size()) {
                        regions += region.getName() + " ,";
                    } else {
                        regions += region.getName();
                    }
                }
            } else {
                // A name missing from the maps is taken from the saved one.
                for (SavedRegion region : saved.getSavedRegions()) {
                    regions += (allRegionsMap.containsKey(region.getId()) ? allRegionsMap.get(region.getId()) : region.getName()) + " - ";
                }
                int i = 0;
                for (SavedRegion region : saved.getSavedDistricts()) {
                    i++;
                    String name = districts.containsKey(region.getId()) ? districts.get(region.getId()) : region.getName();
                    if (i < saved.getSavedDistricts().size()) {
                        regions += name + " ,";
                    } else {
                        regions += name;
                    }
                }
            }


            // With no regions and no districts the text is empty, and the row shows the
            // all_regions string instead.
            if (TextUtils.isEmpty(regions)) {
                regions = mActivity.getString(R.string.all_regions);
            }

            this.regions.setText(regions);


            Filter saveFilter = saved.getFilter();
            String priceTxt = "";
            String type = mActivity.getString(R.string.action_for);
            // Type 0 is sale, 1 is rent and 2 is daily rent. For example, type 1 with min 500 and
            // max 900 gives the action_for string, the rent string and "500 - 900". Any other
            // value leaves only the action_for string and an empty price.
            switch (saveFilter.getSearchItemTyp()) {
                case 0:
                    type = type + " " + mActivity.getString(R.string.activity_filter_sale);
                    priceTxt += saveFilter.getMinSalePrice() + " - " + saveFilter.getMaxSalePrice();
                    break;
                case 1:
                    type = type + " " + mActivity.getString(R.string.activity_filter_rent);
                    priceTxt += saveFilter.getMinRentPrice() + " - " + saveFilter.getMaxRentPrice();
                    break;
                case 2:
                    type = type + " " + mActivity.getString(R.string.activity_filter_daily_rent);
                    priceTxt += saveFilter.getMinShortPrice() + " - " + saveFilter.getMaxShortPrice();
                    break;
            }
            String allPricesTxt = mActivity.getString(R.string.fav_search_all_prices) + " " + priceTxt;
            price.setText(type + " " + priceTxt);

            // The click casts the activity to MyRealityMain, so a row can only open its saved
            // search under that activity; it passes the saved search id.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyRealityMain) mActivity).openSavedSearch(saved.getSearchID());
                }
            });

            // The delete area is shown only while the adapter is in editing mode.
            layoutDelete.setVisibility(isEditing ? View.VISIBLE : View.GONE);
            layoutDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletes by the position captured at bind time, using the same index that
                    // bind read the search from.
                    removeItem(position);
                }
            });

        }
    }
}
