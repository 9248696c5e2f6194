/*
 * Feeds one horizontal row of home cards on a discovery screen, either from a fixed list or from
 * one row of a list of discovery items that the vertical adapter points it at. Homes come first
 * from the activity's cache, keyed by the row's resource id. When that cache is empty, a load
 * listener fetches pages from Client and fills the row's DiscoveryItem; under MyRealityMain it
 * then stores the result back in the cache and stops paging. A scroll listener fires that listener
 * near the row's end, and while paging is on a trailing loading cell is counted and shown. Rows
 * whose fetch comes back with no homes are reported to the empty listener.
 */
package com.quavivel.adapters.discover;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavivel.R;
import com.quavivel.activities.ApartmentViewActivity;
import com.quavivel.activities.BaseActivity;
import com.quavivel.activities.MyRealityMain;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.intefaces.OnLoadMoreListener;
import com.quavivel.models.DiscoveryItem;
import com.quavivel.models.Home;
import com.quavivel.models.SavedHome;
import com.quavivel.utils.ConnectivityChangeBinder;
import com.quavivel.utils.PicassoHelper;
import com.quavivel.utils.PrefManager;
import com.quavivel.utils.Utils;

import io.realm.Realm;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscFragmentHA<T extends DiscFragmentHA.ViewHolder> extends RecyclerView.Adapter<DiscFragmentHA.ViewHolder> {

    private static final String TAG = "DiscFragmentHA";
    /**
     * These are the only two view types: the trailing spinner cell and a home card.
     * getItemViewType returns nothing else.
     */
    private final static int VIEW_TYPE_LOADING = 0;
    private final static int VIEW_TYPE_ITEM = 1;
    private BaseActivity mActivity;
    private List<Home> mHomes;
    private DiscoveryItem item;
    private OnLoadMoreListener onLoadMoreListener;

    //List for pager view
    private List<DiscoveryItem> itemList;

    /**
     * How close to the end of the row, in positions, a scroll must come before the next page is
     * asked for.
     */
    private int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount;
    /**
     * True while a request sent from a scroll or a bind is in flight, and it stops the scroll
     * listener from sending another. Only setLoading from the response callbacks clears it.
     */
    private boolean loading;
    private ViewSizeListener sizeListener;
    /**
     * The page to ask for next, starting at 1. It moves on after each success and stays put after
     * a failure, so the same page is asked for again.
     */
    private int currentLoadingPage = 1;
    /**
     * When true, homes are read through item and one extra loading cell is counted. When false,
     * homes are read from mHomes and there is no loading cell.
     */
    private boolean isLoadMoreOn = true;
    /**
     * Index of the shown row in itemList. It is 0 until setPositionInParent runs, so the list
     * constructor starts on the first row.
     */
    private int positionInParent = 0;
    /**
     * Set from the activity for the current row, and read when an ItemHolder is created and again
     * at each bind.
     */
    public boolean isCommercial = false;

    /**
     * Told when a fetched row has no homes, with the row's resource id and its index.
     */
    DiscFragmentVA.OnEmptyListener emptyListener;

    /**
     * Receives a bound card's width in pixels once its view has been laid out.
     */
    public interface ViewSizeListener {
        void onReady(int size);
    }

    /**
     * Single-row form: binds to one DiscoveryItem and loads it page by page unless the activity
     * already holds homes for its resource id. The recycler must already have a
     * LinearLayoutManager, because the scroll listener casts it.
     */
    public DiscFragmentHA(BaseActivity mActivity, final DiscoveryItem item, RecyclerView recycler,
                          final ViewSizeListener sizeListener, final DiscFragmentVA.OnEmptyListener emptyListener) {
        this.mActivity = mActivity;
        this.item = item;
        this.isLoadMoreOn = true;
        this.sizeListener = sizeListener;
        this.emptyListener = emptyListener;
        this.mHomes = mActivity.getHomeDiscover(item.getResId());
        // Cached homes win: the row is filled from them and paging is turned off, so no load
        // listener is made and scrolling never fetches.
        if (mHomes != null && !mHomes.isEmpty()) {
            item.setHomeList(mHomes);
            isLoadMoreOn = false;
        } else {
            onLoadMoreListener = new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Paging is checked again each time the listener fires, because a success
                    // under MyRealityMain turns it off after the first page.
                    if (isLoadMoreOn && ConnectivityChangeBinder.getInstance().hasConnection()) {
                        Client.getPostsForDiscovery(item.getResId(), currentLoadingPage, new OnResponseListener() {
                            @Override
                            public void onSuccess(JSONObject obj) {
                                try {
                                    JSONArray array = obj.getJSONArray("data");
                                    Gson gson = new Gson();
                                    // The first page starts the row's homes anew and later pages
                                    // are appended to them. If parsing throws midway, the homes
                                    // added so far stay and the page counter still advances.
                                    if (currentLoadingPage == 1) {
                                        item.clearHomes();
                                    }
                                    for (int i=0; i<array.length(); i++) {
                                        Home home = gson.fromJson(array.getJSONObject(i).toString(), Home.class);
                                        item.addHome(home);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // This runs even after a parse failure, so a bad page is skipped
                                // rather than asked for again.
                                currentLoadingPage++;
                                setLoading(false);
                                notifyDataSetChanged();
                                // Under MyRealityMain the first successful page is cached in the
                                // activity and paging stops. getItemCount then switches to mHomes
                                // and the loading cell goes away.
                                if (mActivity instanceof MyRealityMain) {
                                    mHomes = item.getHomeList();
                                    mActivity.setHomeDiscover(item.getResId(), mHomes);
                                    isLoadMoreOn = false;
                                }
                                // An empty row is reported with positionInParent, which this
                                // constructor never changes from 0.
                                if (item.getHomeCount() == 0) {
                                    emptyListener.onEmpty(item.getResId(), positionInParent);
                                }
                            }

                            @Override
                            public void onFailed(JSONObject obj, int error) {
                                // This only clears loading. The page number stays the same, so the
                                // next qualifying scroll asks for the same page.
                                setLoading(false);
                            }
                        });
                    }
                }
            };
        }
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Starts a load once the last visible position plus visibleThreshold reaches the
                // home count. With 3 homes and last visible position 2, 3 <= 2 + 1 fires. Offline
                // no request is sent, so loading stays off and a later scroll tries again;
                // otherwise only the response callbacks clear it.
                if (!loading && item.getHomeCount() <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    loading = ConnectivityChangeBinder.getInstance().hasConnection();
                }
            }
        });
    }

    /**
     * Fixed-list form: shows exactly mHomes, with no paging, scroll listener or load listener.
     * item stays null, which getItemViewType and getItemCount never touch while isLoadMoreOn is
     * false.
     */
    public DiscFragmentHA(BaseActivity mActivity, List<Home> mHomes) {
        this.mActivity = mActivity;
        this.mHomes = mHomes;
        isLoadMoreOn = false;
    }

    /**
     * Shared-row form, used by the vertical adapter: it starts on itemList's first row and is
     * later moved between rows by setPositionInParent. itemList must not be empty, since the first
     * row is read here.
     */
    public DiscFragmentHA(BaseActivity mActivity, List<DiscoveryItem> itemList,
                          RecyclerView recycler, final ViewSizeListener sizeListener,
                          final DiscFragmentVA.OnEmptyListener emptyListener) {
        this.mActivity = mActivity;
        this.itemList = itemList;
        this.item = itemList.get(positionInParent);
        this.isLoadMoreOn = true;
        this.sizeListener = sizeListener;
        this.emptyListener = emptyListener;
        this.mHomes = mActivity.getHomeDiscover(item.getResId());
        if (mHomes != null && !mHomes.isEmpty()) {
            itemList.get(positionInParent).setHomeList(mHomes);
            isLoadMoreOn = false;
        } else {
            onLoadMoreListener = new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (isLoadMoreOn) {
                        // The row asked for. An answer that comes after the adapter was pointed
                        // at another row is dropped, and this row asks again when it is shown.
                        final DiscoveryItem row = item;
                        Client.getPostsForDiscovery(row.getResId(), currentLoadingPage, new OnResponseListener() {
                            @Override
                            public void onSuccess(JSONObject obj) {
                                if (row != item) {
                                    return;
                                }
                                try {
                                    JSONArray array = obj.getJSONArray("data");
                                    Gson gson = new Gson();
                                    // Each page replaces the row's homes instead of adding to
                                    // them, so the row holds only the latest page's entries.
                                    item.clearHomes();
                                    for (int i=0; i<array.length(); i++) {
                                        Home home = gson.fromJson(array.getJSONObject(i).toString(), Home.class);
                                        item.addHome(home);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                currentLoadingPage++;
                                setLoading(false);
                                notifyDataSetChanged();
                                if (mActivity instanceof MyRealityMain) {
                                    mHomes = item.getHomeList();
                                    mActivity.setHomeDiscover(item.getResId(), mHomes);
                                    isLoadMoreOn = false;
                                }
                                if (item.getHomeCount() == 0) {
                                    // The row's current index in itemList is reported, because
                                    // rows above it may have been removed since it was bound.
                                    // indexOf gives -1 if the row is no longer in the list.
                                    emptyListener.onEmpty(item.getResId(), itemList.indexOf(item));
                                }
                            }

                            @Override
                            public void onFailed(JSONObject obj, int error) {
                                setLoading(false);
                            }
                        });
                    }
                }
            };
        }
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recycler.getLayoutManager();
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // item is read at scroll time, so after a retarget the current row's home count
                // decides whether to load.
                if (!loading && item.getHomeCount() <= (lastVisibleItem + visibleThreshold)) {
                    if (onLoadMoreListener != null) {
                        onLoadMoreListener.onLoadMore();
                    }
                    loading = ConnectivityChangeBinder.getInstance().hasConnection();
                }
            }
        });
    }

    /**
     * Called on every vertical bind to point this shared adapter at another row. A row with no
     * homes yet gets a fresh load listener and asks for page 1 at once; otherwise the existing
     * listener and flags stay.
     */
    public void setPositionInParent(int positionInParent) {
        this.positionInParent = positionInParent;
        item = itemList.get(positionInParent);
        // This decides whether cards bound from now on drop the rooms label and move the storey
        // label.
        isCommercial = mActivity.isCommercial(item.getResId());
        if (this.positionInParent == 8 || this.positionInParent == 9) {
            Log.d(TAG, "DiscFragmentHA: position = " + this.positionInParent + " isCommercial " + isCommercial + " " + item.getResId());
        }
        // A row that already has homes keeps the current listener and flags. If paging was off for
        // an earlier row, it stays off, and getItemCount reads this row's list through mHomes.
        mHomes = item.getHomeList();
        if (mHomes == null || mHomes.isEmpty()) {
            isLoadMoreOn = true;
            // Page counting starts again from 1 for the new row.
            currentLoadingPage = 1;
            onLoadMoreListener = new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (isLoadMoreOn && ConnectivityChangeBinder.getInstance().hasConnection()) {
                        // The row asked for. An answer that comes after the adapter was pointed
                        // at another row is dropped, and this row asks again when it is shown.
                        final DiscoveryItem row = item;
                        Client.getPostsForDiscovery(row.getResId(), currentLoadingPage, new OnResponseListener() {
                            @Override
                            public void onSuccess(JSONObject obj) {
                                if (row != item) {
                                    return;
                                }
                                try {
                                    JSONArray array = obj.getJSONArray("data");
                                    Gson gson = new Gson();
                                    item.clearHomes();
                                    for (int i=0; i<array.length(); i++) {
                                        Home home = gson.fromJson(array.getJSONObject(i).toString(), Home.class);
                                        item.addHome(home);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                currentLoadingPage++;
                                setLoading(false);
                                notifyDataSetChanged();
                                if (mActivity instanceof MyRealityMain) {
                                    mHomes = item.getHomeList();
                                    mActivity.setHomeDiscover(item.getResId(), mHomes);
                                    isLoadMoreOn = false;
                                }
                                if (item.getHomeCount() == 0) {
                                    emptyListener.onEmpty(item.getResId(), itemList.indexOf(item));
                                }
                            }

                            @Override
                            public void onFailed(JSONObject obj, int error) {
                                setLoading(false);
                            }
                        });
                    }
                }
            };
            // Asked for at once: a reused holder that showed only the loading cell lays out the
            // same cell again and so reports no scroll that would ask for it.
            onLoadMoreListener.onLoadMore();
            // loading is set the same way as in the scroll listener, so a bind made offline leaves
            // it off for a later scroll to retry.
            loading = ConnectivityChangeBinder.getInstance().hasConnection();
        }
        // Redraws the whole row for its new contents, including the loading cell when paging is
        // on.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each type inflates its own layout. The null return is never reached, because
        // getItemViewType yields only these two types.
        if (viewType == VIEW_TYPE_ITEM) {
            View v = LayoutInflater.from(mActivity).inflate(R.layout.item_discover_horizontal, parent, false);
            return new ItemHolder(v);
        } else if (viewType == VIEW_TYPE_LOADING) {
            View v = LayoutInflater.from(mActivity).inflate(R.layout.item_disc_load, parent, false);
            return new LoadingHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final DiscFragmentHA.ViewHolder holder, int position) {
        // Posted so the width is read after the view is laid out; the vertical adapter sizes its
        // action button from it. This happens on every bind.
        holder.itemView.post(new Runnable() {
            @Override
            public void run() {
                if (sizeListener != null) {
                    sizeListener.onReady(holder.itemView.getWidth());
                }
            }
        });
        holder.bindHolder(position);
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    @Override
    public int getItemViewType(int position) {
        // With paging on, the position just past the last home is the loading cell. For example,
        // with 3 homes, positions 0 to 2 are cards and 3 is the spinner.
        return (isLoadMoreOn && position >= item.getHomeCount()) ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // With paging on, the count is the homes plus one loading cell. Otherwise it is the size
        // of mHomes, which must then not be null.
        return isLoadMoreOn ? item.getHomeCount() + 1 : mHomes.size();
    }

    /**
     * Common base for both holders, so onBindViewHolder can bind either one by position.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public abstract void bindHolder(int position);
    }

    public class ItemHolder extends ViewHolder {
        ImageView img, favIcon;
        TextView cost, address, rooms, storey, sq;

        public ItemHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_item_disc_horizontal);
            cost = itemView.findViewById(R.id.label_item_disc_horizontal_cost);
            address = itemView.findViewById(R.id.label_item_disc_horizontal_address);
            rooms = itemView.findViewById(R.id.label_item_disc_horizontal_bads);
            storey = itemView.findViewById(R.id.label_item_disc_horizontal_bath);
            sq = itemView.findViewById(R.id.label_item_disc_horizontal_sq);
            favIcon = itemView.findViewById(R.id.img_item_disc_horizontal_fav);

            // This is read at creation time only. bindHolder shows the storey label again whenever
            // the home has storey text.
            if (isCommercial) {
                storey.setVisibility(View.GONE);
            }
        }

        @Override
        public void bindHolder(int position) {
            // Reads from the same source that getItemCount counts, so the positions line up. Only
            // card-type positions reach this method.
            final Home home = isLoadMoreOn ? item.getHomeAt(position) : mHomes.get(position);
            // Cleared first so a recycled card does not show the previous home's picture while
            // Picasso loads the new one.
            img.setImageBitmap(null);
            PicassoHelper.Pwith(mActivity).load(home.getImage())
                    .placeholder(R.drawable.no_image)
                    .transform(PicassoHelper.getTransformation(home.getImage()))
                    .into(img);
            // A price of 0 shows the no-price text; any other price shows the formatted number
            // followed by the stored currency sign.
            String costStr = home.getPrice() == 0 ? mActivity.getString(R.string.no_price) : Utils.convertIntToString(home.getPrice()) + " " + PrefManager.getInst().getCurrencySign();
            cost.setText(costStr);
            address.setText(home.getAddress());
            // The rooms and surface labels show only for non-zero values, but their texts are set
            // either way.
            if (home.getRooms() != 0) {
                rooms.setVisibility(View.VISIBLE);
            } else {
                rooms.setVisibility(View.GONE);
            }
            if (home.getSurface() != 0) {
                sq.setVisibility(View.VISIBLE);
            } else {
                sq.setVisibility(View.GONE);
            }
            rooms.setText(home.getRooms() + " " + mActivity.getString(R.string.bads));
            // The storey label, whose id says bath, is hidden when the storey text is null or
            // empty.
            if (TextUtils.isEmpty(home.getStorey())) {
                storey.setVisibility(View.GONE);
            } else {
                storey.setVisibility(View.VISIBLE);
                storey.setText(home.getStorey() + " " + mActivity.getString(R.string.storey_short));
            }
            sq.setText(Utils.convertIntToString(home.getSurface()) + " " + mActivity.getString(R.string.sqft));
            // Land hides rooms and storey after the checks above, overriding them.
            if (home.isLand()) {
                rooms.setVisibility(View.GONE);
                storey.setVisibility(View.GONE);
            }
            // Commercial rows hide rooms and give the storey label a 16 dp left margin.
            if (isCommercial) {
                rooms.setVisibility(View.GONE);
                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) storey.getLayoutParams();
                params.leftMargin = Utils.convertDpToPixel(16);
                storey.setLayoutParams(params);
            }
            // Both click listeners are replaced on every bind, so they act on this position's
            // home.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = ApartmentViewActivity.createIntent(mActivity, home);
                    mActivity.startActivity(intent);
                }
            });
            favIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.saveHome(favIcon, home);
                }
            });
            // Opens and closes the default Realm on each bind to check whether a SavedHome with
            // this id exists. If one is found, the filled favourite icon is shown.
            Realm realm = Realm.getDefaultInstance();
            if (realm.where(SavedHome.class).equalTo("id", home.getId()).findFirst() == null) {
                favIcon.setImageResource(R.drawable.icon_fav);
            } else {
                favIcon.setImageResource(R.drawable.icon_fav_selected);
            }
            realm.close();
        }
    }

    /**
     * Holds the trailing loading cell, so there is nothing to bind.
     */
    public class LoadingHolder extends ViewHolder {
        public LoadingHolder(@NonNull View itemView) {
            super(itemView);
        }

        @Override
        public void bindHolder(int position) { }
    }
}
