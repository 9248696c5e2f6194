/*
 * Lists discovery rows vertically, each with a header, an action button and its own horizontal
 * carousel of homes. Each holder creates one DiscFragmentHA over the whole items list and, on each
 * bind, points it at that row's position, so the carousel adapter is reused as holders recycle.
 * The carousel reports its card width, which sizes the action button. It also reports rows whose
 * fetch came back empty, and those rows are removed from items and from this list.
 */
package com.quavivel.adapters.discover;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.quavivel.R;
import com.quavivel.activities.BaseActivity;
import com.quavivel.activities.MyRealityMain;
import com.quavivel.fragments.SeeAllFragment;
import com.quavivel.helpers.StartSnapHelper;
import com.quavivel.models.DiscoveryItem;
import com.quavivel.utils.Utils;
import com.quavivel.widgets.LinearLayoutPagerManager;

import java.util.List;

public class DiscFragmentVA<T extends DiscFragmentVA.ViewHolder> extends RecyclerView.Adapter<DiscFragmentVA.ViewHolder> {

    private BaseActivity mActivity;
    /**
     * Shared with every holder's carousel adapter, which reads rows from it by index, so removals
     * made here change what the carousels see.
     */
    private List<DiscoveryItem> items;

    public DiscFragmentVA(BaseActivity mActivity, List<DiscoveryItem> items) {
        this.mActivity = mActivity;
        this.items = items;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View v = LayoutInflater.from(mActivity).inflate(R.layout.item_discover_vertical, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull DiscFragmentVA.ViewHolder holder, int i) {
        holder.bindHolder(i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Called by a carousel when its row has no homes, with the row's resource id and its index in
     * items.
     */
    public interface OnEmptyListener {
        void onEmpty(String resId, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView horizontalRecycler;
        TextView header;
        Button action;
        DiscFragmentHA adapter;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            horizontalRecycler = itemView.findViewById(R.id.recycler_item_disc_horizontal);
            header = itemView.findViewById(R.id.label_item_disc_vertical_type);
            action = itemView.findViewById(R.id.action_item_disc_vertical_type);
            // Snapping, a pager-style horizontal layout manager and a divider are set up once per
            // holder. This comes before the carousel adapter, whose constructor needs the layout
            // manager.
            SnapHelper helper = new StartSnapHelper();
            helper.attachToRecyclerView(horizontalRecycler);
            LinearLayoutPagerManager layoutManager = new LinearLayoutPagerManager(mActivity,RecyclerView.HORIZONTAL,false, 1.05f);
            horizontalRecycler.setLayoutManager(layoutManager);
            DividerItemDecoration decoration = new DividerItemDecoration(mActivity, layoutManager.getOrientation());
            Drawable drawable = ContextCompat.getDrawable(mActivity, R.drawable.div_horizontal_recycler);
            if (drawable != null) {
                decoration.setDrawable(drawable);
            }
            horizontalRecycler.addItemDecoration(decoration);

            adapter = new DiscFragmentHA(mActivity, items, horizontalRecycler, new DiscFragmentHA.ViewSizeListener() {
                @Override
                public void onReady(int size) {
                    // Makes the action button 4 dp narrower than a card, with margins of 10 dp on
                    // the left, 4 dp on top, 0 on the right and 8 dp at the bottom.
                    int bottomMargin = Utils.convertDpToPixel(8);
                    int margin = Utils.convertDpToPixel(4);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size - margin, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.setMargins(Utils.convertDpToPixel(10), Utils.convertDpToPixel(4), Utils.convertDpToPixel(0), bottomMargin);
                    action.setLayoutParams(params);
                }
            }, new OnEmptyListener() {
                @Override
                public void onEmpty(String resId, int position) {
                    try {
                        // position is the row's index in items when it reported. Any exception
                        // from removing or notifying is ignored.
                        items.remove(items.get(position));
                        notifyItemRemoved(position);
                    } catch (Exception e) { }
                }
            });
            horizontalRecycler.setAdapter(adapter);
        }

        public void bindHolder(final int i) {
            // Retargets this holder's carousel first, which may start the row's first page load,
            // and then labels the header and the button with the row's name.
            adapter.setPositionInParent(i);
            header.setText(items.get(i).getName());
            action.setText(items.get(i).getName());
            // Opening See All casts the activity, so this only works when hosted in MyRealityMain.
            // The row is taken at its position at the tap, which a removed row above may have moved.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MyRealityMain)mActivity).openFragment(SeeAllFragment.newInstance(items.get(getAdapterPosition()).getResId(), mActivity.isCommercial(items.get(getAdapterPosition()).getResId())));
                }
            });
        }
    }
}
