/*
 * Shows the SavedHome records from the default Realm as a list of favorite homes. The adapter
 * queries every SavedHome when it is built and again in dataChanged, and each row reads that
 * result by position. A row loads the saved image first, then binds its text from a Home in
 * downloadedHomes. If that Home is not there, the row asks Client.getItem for it and falls back to
 * a Home built from the saved record when the request fails. A home can be removed by position
 * through removeItem or by home id from the favorite icon; both delete inside a Realm transaction
 * and then ask every row to rebind.
 */
package com.quavivel.adapters.favorites;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavivel.R;
import com.quavivel.activities.ApartmentViewActivity;
import com.quavivel.activities.BaseActivity;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.intefaces.RemovableItems;
import com.quavivel.models.Home;
import com.quavivel.models.SavedHome;
import com.quavivel.utils.PicassoHelper;
import com.quavivel.utils.PrefManager;
import com.quavivel.utils.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists the saved homes stored in Realm. Each row shows the saved image at once, then fills its
 * details from a Home downloaded by id and kept in downloadedHomes, so rebinding a row does not
 * request the same home again.
 */
public class FavFragmentHomesAdapter extends RecyclerView.Adapter<FavFragmentHomesAdapter.ViewHolder> implements RemovableItems {

    private BaseActivity mActivity;
    private RealmResults<SavedHome> mSavedHomes;
    private boolean isEditing = false;
    /**
     * Maps a home id to the Home the server returned for it. Only successful responses add
     * entries, and nothing in this class removes them, so a home stays cached after dataChanged
     * re-queries the list.
     */
    private Map<Long, Home> downloadedHomes;

    public FavFragmentHomesAdapter(BaseActivity mActivity) {
        this.mActivity = mActivity;
        mSavedHomes = Realm.getDefaultInstance().where(SavedHome.class).findAll();
        // The starting capacity equals the number of saved homes, one entry per home; the map
        // still grows if more homes are saved later.
        downloadedHomes = new HashMap<>(mSavedHomes.size());
    }

    public void setEditing(boolean editing) {
        isEditing = editing;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_favorites_tab_homes, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bindData(position);

    }

    @Override
    public int getItemCount() {
        return mSavedHomes.size();
    }

    public void dataChanged() {
        // Replaces the result with a fresh query and rebinds every row. Rows whose homes are
        // already cached bind from the map without another request.
        mSavedHomes = Realm.getDefaultInstance().where(SavedHome.class).findAll();
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(final int pos) {
        Realm defaultRealm = Realm.getDefaultInstance();
        defaultRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // pos is an index into the current query result. The record is deleted inside the
                // transaction and the list is then told to rebind.
                mSavedHomes.get(pos).deleteFromRealm();
                notifyDataSetChanged();
            }
        });
        // executeTransaction runs synchronously, so the deletion has finished before the instance
        // opened above is closed.
        defaultRealm.close();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;
        View v;
        TextView cost;
        TextView address;
        TextView rooms;
        TextView storey;
        TextView sq;
        ImageView favIcon;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            img = v.findViewById(R.id.img_item_fav);
            favIcon = v.findViewById(R.id.img_item_fav_fav);
            cost = v.findViewById(R.id.label_item_fav_cost);
            address = v.findViewById(R.id.label_item_fav_address);
            rooms = v.findViewById(R.id.label_fav_bads);
            storey = v.findViewById(R.id.label_fav_bath);
            sq = v.findViewById(R.id.label_fav_sq);
        }

        /**
         * The image comes from the saved record, so it is loaded before any network call. The text
         * fields wait for the full Home, and show the saved record if it cannot be fetched.
         */
        public void bindData(int position) {
            final SavedHome home = mSavedHomes.get(position);
            // Marks the home this row shows, so an answer that comes after the row was reused for
            // another home is not bound here.
            v.setTag(home.getId());
            PicassoHelper.Pwith(mActivity)
                    .load(home.getImage())
                    .transform(PicassoHelper.getTransformation(home.getImage()))
                    .into(img);
            // A cache hit binds the text at once, with no network call.
            if (downloadedHomes.containsKey(home.getId())) {
                bindData(downloadedHomes.get(home.getId()));
            } else {
                Client.getItem(home.getId(), new OnResponseListener() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        Home loadedHome = new Gson().fromJson(object.toString(), Home.class);
                        // If the row's tag no longer matches the returned id, the row has been
                        // rebound to another home, and its text is left as it is.
                        if (v.getTag().equals(loadedHome.getId())) {
                            bindData(loadedHome);
                        }
                        // Cached whether or not bound, under the id the server returned.
                        downloadedHomes.put(loadedHome.getId(), loadedHome);
                    }

                    @Override
                    public void onFailed(JSONObject object, int code) {
                        // Without the full Home the row shows the saved record.
                        if (v.getTag().equals(home.getId())) {
                            bindData(Home.getHomeFromSave(home));
                        }
                    }
                });
            }
        }

        private void bindData(Home home) {

            if (home.getPrice() != 0) {
                int price = 0;
                if (home.getPrice() > 1000) {
                    price = home.getPrice() / 1000;
                }
                String costText;
                if (price > 0) {
                    costText = String.valueOf(price) + ",000";
                } else {
                    costText = "" + home.getPrice();
                }
                // The shown text is the whole price formatted by Utils.convertIntToString,
                // followed by the currency sign from PrefManager.
                costText = "" + Utils.convertIntToString(home.getPrice()) + " " + PrefManager.getInst().getCurrencySign();
                cost.setText(costText);
            } else {
                // A price of zero shows the no_price string instead of a number.
                cost.setText(mActivity.getString(R.string.no_price));
            }

            address.setText(home.getAddress());
            // A room count of zero hides the label. The text is still set, so a hidden label holds
            // the count, for example "0 " plus the bads string.
            if (home.getRooms() != 0) {
                rooms.setVisibility(View.VISIBLE);
            } else {
                rooms.setVisibility(View.GONE);
            }
            rooms.setText(home.getRooms() + " " + mActivity.getString(R.string.bads));
            // TextUtils.isEmpty treats both null and "" as empty, and either one hides the storey
            // label.
            if (TextUtils.isEmpty(home.getStorey())) {
                storey.setVisibility(View.GONE);
            } else {
                storey.setVisibility(View.VISIBLE);
                storey.setText(home.getStorey() + " " + mActivity.getString(R.string.storey_short));
            }
            sq.setText(home.getSurface() + " " + mActivity.getString(R.string.sqft));
            // Like the rooms label, the surface label is hidden for zero but its text is set
            // first.
            if (home.getSurface() != 0) {
                sq.setVisibility(View.VISIBLE);
            } else {
                sq.setVisibility(View.GONE);
            }

            // For land, rooms and storey are hidden after the per-field checks, overriding them;
            // price, address and surface keep the state set above.
            if (home.isLand()) {
                rooms.setVisibility(View.GONE);
                storey.setVisibility(View.GONE);
            }

            // Each bind replaces the listeners, so a click acts on the Home last bound to this
            // row, not on the one first shown there.
            favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Realm defaultRealm = Realm.getDefaultInstance();
                    defaultRealm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // Finds the record by home id rather than by row position, so it
                            // deletes the home this row shows, if it is not deleted already.
                            SavedHome savedHome = realm.where(SavedHome.class).equalTo("id", home.getId()).findFirst();
                            if (savedHome != null) {
                                savedHome.deleteFromRealm();
                            }
                            // Runs inside the transaction after the delete, so every row rebinds
                            // from the query result.
                            notifyDataSetChanged();
                        }
                    });
                    defaultRealm.close();

                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the detail screen with the Home bound to this row. After a failed
                    // request that is the Home built from the saved record.
                    Intent intent = ApartmentViewActivity.createIntent(mActivity, home);
                    mActivity.startActivity(intent);
                }
            });
        }


    }
}
