/*
 * A horizontal RecyclerView adapter that pages through one home's images. Each image row shows the
 * home's price, address, rooms, storey, surface and a favourite toggle. The item count is the
 * number of images plus one trailing blank row. Each constructor installs a scroll listener that,
 * when that blank row comes into view during a forward swipe, rewinds to the first image and opens
 * the home's detail screen. The list constructor picks the home at positionInParent,
 * setPositionInParent switches to another home and rebinds, and favourite state is looked up in
 * Realm on every bind.
 */
package com.quavivel.adapters.search;

import android.content.Intent;
import android.os.Handler;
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
import com.quavivel.models.Home;
import com.quavivel.models.SavedHome;
import com.quavivel.utils.PicassoHelper;
import com.quavivel.utils.PrefManager;
import com.quavivel.utils.Utils;

import io.realm.Realm;

import java.util.List;

public class SearchHorizontalAdapter<T extends SearchHorizontalAdapter.ViewHolder> extends RecyclerView.Adapter<SearchHorizontalAdapter.ViewHolder> {

    /**
     * The home whose images are shown. The scroll listener reads this field on each event, so
     * after setPositionInParent it opens the newly chosen home.
     */
    private Home home;
    private BaseActivity activity;
    private List<Home> data;
    private int positionInParent = 0;
    private boolean isCommercial = false;

    /**
     * This flag keeps one swipe past the end from opening more than one screen. It is set when the
     * screen opens and cleared 5 seconds later.
     */
    private boolean loading;
    private int visibleThreshold = 0;
    private int lastVisibleItem, totalItemCount;

    public SearchHorizontalAdapter(final BaseActivity activity, Home home, final RecyclerView recyclerView) {
        this.home = home;
        this.activity = activity;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final Handler handler = new Handler();
        // This removes every scroll listener on the RecyclerView, not just earlier ones from this
        // adapter. Creating a new adapter for the same view therefore leaves only the listener
        // below.
        recyclerView.clearOnScrollListeners();
        // Scrolling past the last image rewinds the list and opens the listing
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // The last visible position equals images.size() only when the trailing blank row
                // is visible. With 4 images at indices 0 to 3, the blank row is index 4, and the
                // branch fires once position 4 shows while dx > 0.
                if (!loading
                        && (home.getImages().size() == lastVisibleItem) && dx > 0) {
                    loading = true;
                    // The rewind is posted 50 ms later instead of running inside onScrolled, so it
                    // happens after the current scroll pass.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    }, 50);
                    Intent intent = ApartmentViewActivity.createIntent(activity, home);
                    activity.startActivity(intent);
                    // Until this runs 5000 ms later, further swipes past the end are ignored.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * positionInParent is still 0 here, so data.get(0) requires a non-empty list. The scroll
     * listener is the same as in the single-home constructor.
     */
    public SearchHorizontalAdapter(final BaseActivity activity, List<Home> data, final RecyclerView recyclerView, boolean isCommercial) {
        this.data = data;
        this.home = data.get(positionInParent);
        this.isCommercial = isCommercial;
        this.activity = activity;
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        final Handler handler = new Handler();
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                if (!loading
                        && (home.getImages().size() == lastVisibleItem) && dx > 0) {
                    loading = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    }, 50);
                    Intent intent = ApartmentViewActivity.createIntent(activity, home);
                    activity.startActivity(intent);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                        }
                    }, 5000);
                }
            }
        });
    }

    /**
     * This needs the list constructor. With the single-home constructor data is null and data.get
     * throws.
     */
    public void setPositionInParent(int positionInParent) {
        this.positionInParent = positionInParent;
        this.home = data.get(positionInParent);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public SearchHorizontalAdapter<T>.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_search_list_view, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchHorizontalAdapter.ViewHolder viewHolder, int i) {
        viewHolder.bindView(i);
    }

    @Override
    public int getItemCount() {
        // With no image list the count is 1, which is only the blank trailing row.
        if (home == null || home.getImages() == null) {
            return 1;
        }
        return home.getImages().size() + 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View favClick;
        ImageView img;
        ImageView favIcon;
        TextView storey;
        TextView cost;
        TextView rooms;
        TextView address;
        TextView sq;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_item_disc_horizontal_list_img);
            favIcon = itemView.findViewById(R.id.img_item_disc_horizontal_list_fav);
            favClick = itemView.findViewById(R.id.img_item_disc_horizontal_list_fav_click);
            cost = itemView.findViewById(R.id.label_item_disc_horizontal_list_cost);
            address = itemView.findViewById(R.id.label_item_disc_horizontal_list_address);
            rooms = itemView.findViewById(R.id.label_item_disc_horizontal_list_bads);
            storey = itemView.findViewById(R.id.label_item_disc_horizontal_list_bath);
            sq = itemView.findViewById(R.id.label_item_disc_horizontal_list_sq);
        }

        public void bindView(int position) {
            // The trailing row at index images.size() is left unbound and hidden, so a reused holder
            // shows nothing of the image row it held before.
            if (position > home.getImages().size() -1) {
                itemView.setVisibility(View.INVISIBLE);
                return;
            }
            // The row is made visible again because a holder hidden as the trailing row may be
            // reused for an image.
            itemView.setVisibility(View.VISIBLE);
            // Clearing the bitmap drops the image from the view's previous use before the new load
            // starts.
            img.setImageBitmap(null);
            PicassoHelper
                    .Pwith(activity)
                    .load(home.getImages().get(position))
                    .placeholder(R.drawable.no_image)
                    .transform(PicassoHelper.getTransformation(home.getImages().get(position)))
                    .into(img);
            String priceText;
            // A price of 0 shows the no_price string instead of an amount.
            if (home.getPrice() != 0) {
                int num = 0;
                if (home.getPrice() > 1000) {
                    num = home.getPrice() / 1000;
                }
                if (num > 0) {
                    priceText = num + ",000";
                } else {
                    priceText = "" + home.getPrice();

                }
                // The displayed text is the converted price, followed by a space and the currency
                // sign from PrefManager.
                priceText = Utils.convertIntToString(home.getPrice()) + " " + PrefManager.getInst().getCurrencySign();
            } else {
                priceText = activity.getString(R.string.no_price);
            }
            cost.setText(priceText);
            address.setText(home.getAddress());
            // A room count of 0 hides the rooms label.
            if (home.getRooms() != 0) {
                rooms.setText(home.getRooms() + " " + activity.getString(R.string.bads));
                rooms.setVisibility(View.VISIBLE);
            } else {
                rooms.setVisibility(View.GONE);
            }
            // The storey label, whose id says bath, is hidden when the storey is empty.
            if (TextUtils.isEmpty(home.getStorey())) {
                storey.setVisibility(View.GONE);
            } else {
                storey.setVisibility(View.VISIBLE);
                storey.setText(home.getStorey() + " " + SearchHorizontalAdapter.this.activity.getString(R.string.storey_short));
            }
            // A surface of 0 hides the label.
            if (home.getSurface() != 0) {
                sq.setText(home.getSurface() + " " + SearchHorizontalAdapter.this.activity.getString(R.string.sqft));
                sq.setVisibility(View.VISIBLE);
            } else {
                sq.setVisibility(View.GONE);
            }
            // These checks run after the visibility set above and override it: land hides rooms
            // and storey, and commercial hides rooms.
            if (home.isLand()) {
                rooms.setVisibility(View.GONE);
                storey.setVisibility(View.GONE);
            }
            if (isCommercial) {
                rooms.setVisibility(View.GONE);
            }
            // Tapping an image row opens the same detail screen as swiping past the last image.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = ApartmentViewActivity.createIntent(activity, home);
                    activity.startActivity(intent);
                }
            });
            // The icon view is passed to Utils.saveHome together with the home.
            favClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.saveHome(favIcon, home);
                }
            });
            // A Realm instance is opened and closed on every bind. The saved entry found by id is
            // only null-checked before close, so it is never touched after the instance closes.
            Realm realm = Realm.getDefaultInstance();
            SavedHome savedHome = realm.where(SavedHome.class).equalTo("id", home.getId()).findFirst();
            if (savedHome == null) {
                favIcon.setImageResource(R.drawable.icon_fav);
            } else {
                favIcon.setImageResource(R.drawable.icon_fav_selected);
            }
            realm.close();
        }
    }
}
