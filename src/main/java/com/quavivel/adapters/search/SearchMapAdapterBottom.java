/*
 * Binds searched homes as cards in a strip shown under the search map. Each card gets image,
 * price, address, rooms, storey and surface, plus a favourite icon whose state comes from a local
 * Realm lookup. The first constructor pages: it uses the activity's searched homes, always appends
 * a loading row, and asks the OnLoadMoreListener for more when the strip nears its end. The
 * loading flag then blocks further requests until setLoading(false). The second constructor shows
 * a given list with no loading row and no scroll listener.
 */
package com.quavivel.adapters.search;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavivel.R;
import com.quavivel.activities.ApartmentViewActivity;
import com.quavivel.activities.BaseActivity;
import com.quavivel.intefaces.OnLoadMoreListener;
import com.quavivel.models.Home;
import com.quavivel.models.SavedHome;
import com.quavivel.utils.PicassoHelper;
import com.quavivel.utils.PrefManager;
import com.quavivel.utils.Utils;

import io.realm.Realm;

import java.util.List;

public class SearchMapAdapterBottom<T extends SearchMapAdapterBottom.ViewHolder>
        extends RecyclerView.Adapter<SearchMapAdapterBottom.ViewHolder> {

    private List<Home> mData;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_LOADING = 0;

    private OnLoadMoreListener onLoadMoreListener;

    private boolean loading;
    private int visibleThreshold = 1;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Fixed per constructor; there is no setter, so the loading row shows for the whole life of a
     * paging adapter.
     */
    private boolean isLoadingOn;
    private BaseActivity mActivity;

    public SearchMapAdapterBottom(BaseActivity activity, OnLoadMoreListener onLoadMoreListener, RecyclerView recyclerView) {
        this.mActivity = activity;
        // The activity is dereferenced here, so this constructor needs a non-null one.
        this.mData = activity.getSearchedHomes();
        this.onLoadMoreListener = onLoadMoreListener;


        this.isLoadingOn = true;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Request the next page once the last visible item gets within the threshold of the end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Example: 10 homes plus the loading row give 11; with threshold 1 the request
                // fires once position 10, the loading row, is the last visible one.
                if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {

                        onLoadMoreListener.onLoadMore();
                    }
                    // Stays true until setLoading(false), so at most one request is outstanding.
                    loading = true;
                }
            }
        });
    }

    /**
     * No scroll listener is attached, so this mode never requests more pages.
     */
    public SearchMapAdapterBottom(BaseActivity activity, List<Home> data) {
        this.mActivity = activity;
        this.mData = activity.getSearchedHomes();


        this.isLoadingOn = false;
        // The given list replaces the searched homes read just above.
        this.mData = data;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        if (i == VIEW_TYPE_ITEM) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_search_map_view, viewGroup, false);
            return new HomeHolder(view);

        } else if (i == VIEW_TYPE_LOADING) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.item_disc_load, viewGroup, false);
            return new LoadingHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull SearchMapAdapterBottom.ViewHolder holder, int i) {
        holder.bindHolder(i);
    }

    @Override
    public int getItemCount() {
        return isLoadingOn ? mData.size() + 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With isLoadingOn false the count equals the data size, so this always yields the item
        // type.
        return position >= mData.size() ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }


    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindHolder(int position);
    }

    public class LoadingHolder extends ViewHolder {
        public LoadingHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindHolder(int position) {
        }
    }

    public class HomeHolder extends ViewHolder {

        ImageView img;
        ImageView fav;
        TextView cost;
        TextView address;
        TextView rooms;
        TextView storey;
        TextView sq;
        View favAction;

        public HomeHolder(View view) {
            super(view);

            img = view.findViewById(R.id.img_item_disc_horizontal_map);
            fav = view.findViewById(R.id.img_item_disc_horizontal_map_fav);
            cost = view.findViewById(R.id.label_item_disc_horizontal_cost_map_map);
            address = view.findViewById(R.id.label_item_disc_horizontal_address_map);
            rooms = view.findViewById(R.id.label_item_disc_horizontal_maps_bads);
            storey = view.findViewById(R.id.label_item_disc_horizontal_maps_bath);
            sq = view.findViewById(R.id.label_item_disc_horizontal_maps_sq);
            favAction = view.findViewById(R.id.img_item_disc_horizontal_map_fav_save);
        }

        @Override
        public void bindHolder(final int position) {

            // The Picasso transformation is chosen from the same image value that is loaded.
            PicassoHelper.Pwith(mActivity).load(mData.get(position).getImage()).transform(PicassoHelper.getTransformation(mData.get(position).getImage())).into(img);

            // A price of 0 shows the no-price text; otherwise the currency sign, a space and
            // Utils.convertIntToString of the price.
            String myPrice = mData.get(position).getPrice() == 0 ? mActivity.getString(R.string.no_price) : PrefManager.getInst().getCurrencySign() + " " + Utils.convertIntToString(mData.get(position).getPrice());

            cost.setText(myPrice);
            address.setText(mData.get(position).getAddress());


            if (mData.get(position).getRooms() != 0) {
                rooms.setVisibility(View.VISIBLE);
            } else {
                rooms.setVisibility(View.GONE);
            }
            // Text is set even when the view is hidden, so a recycled card never keeps another
            // home's count.
            rooms.setText(mData.get(position).getRooms() + " " + mActivity.getString(R.string.bads));

            // TextUtils.isEmpty treats null and "" alike, so either hides the storey.
            if (TextUtils.isEmpty(mData.get(position).getStorey())) {
                storey.setVisibility(View.GONE);
            } else {
                storey.setVisibility(View.VISIBLE);
                storey.setText(mData.get(position).getStorey() + " " + mActivity.getString(R.string.storey_short));
            }


            sq.setText(mData.get(position).getSurface() + " " + mActivity.getString(R.string.sqft));

            if (mData.get(position).getSurface() != 0) {
                sq.setVisibility(View.VISIBLE);
            } else {
                sq.setVisibility(View.GONE);
            }

            // Must follow the room and storey checks above, which would otherwise make those views
            // visible again for land.
            if (mData.get(position).isLand()) {
                rooms.setVisibility(View.GONE);
                storey.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ApartmentViewActivity.createIntent(mActivity, mData.get(position));
                    mActivity.startActivity(intent);
                }
            });


            // Mark the favourite icon when the home is already saved locally
            Realm realm = Realm.getDefaultInstance();
            // findFirst returns null when no saved home has this id, which keeps the plain icon.
            SavedHome savedHome = realm.where(SavedHome.class)
                    .equalTo("id", mData.get(position).getId()).findFirst();
            if (savedHome == null) {
                fav.setImageResource(R.drawable.icon_fav);
            } else {
                fav.setImageResource(R.drawable.icon_fav_selected);
            }
            // Only the null check reads savedHome, and it runs before the close, so the closed
            // instance is not touched afterwards.
            realm.close();

            favAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads mData at tap time using the position captured at bind, together with
                    // the icon view.
                    Utils.saveHome(fav, mData.get(position));
                }
            });
        }
    }

    /**
     * The caller clears this after a page arrives so the scroll listener can request the next one.
     */
    public void setLoading(boolean isLoading) {
        loading = isLoading;
    }
}
