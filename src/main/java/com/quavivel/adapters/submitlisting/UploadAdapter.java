/*
 * Shows a grid of image paths for a listing plus a trailing "add" tile, which opens the activity's
 * chooser dialog, while the list holds fewer than 15 images. The list passed in is used directly,
 * so removals here also change the caller's list. In selection mode, tapping an image toggles it
 * in a separate selected list, reports the new count to the SelectListener and redraws every item.
 * removeSelectedData deletes the selected paths and resets the selection.
 */
package com.quavivel.adapters.submitlisting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quavivel.R;
import com.quavivel.activities.BaseActivity;

import java.util.ArrayList;

public class UploadAdapter<T extends UploadAdapter.ViewHolder> extends RecyclerView.Adapter<UploadAdapter.ViewHolder> {

    private BaseActivity mActivity;
    /**
     * mData is the shown list shared with the caller; mSelectedData tracks picks by path value
     * rather than position, so equal paths are selected together.
     */
    private ArrayList<String> mData, mSelectedData;
    private SelectListener selectListener;
    private final int TYPE_ADD = 1,
            TYPE_NORMAL = 2;
    private boolean selectionMode;

    public UploadAdapter(BaseActivity mActivity, ArrayList<String> mData, SelectListener selectListener) {
        this.mActivity = mActivity;
        this.mData = mData;
        this.mSelectedData = new ArrayList<>();
        this.selectListener = selectListener;
    }

    @Override
    public UploadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        View view;
        UploadAdapter.ViewHolder viewHolder = null;
        // Each tile gets a minimum height of a quarter of the RecyclerView's measured height;
        // before the parent is measured this is 0 and sets no minimum.
        int space = parent.getMeasuredHeight() / 4;
        switch (viewType) {
            case TYPE_ADD:
                view = inflater.inflate(R.layout.item_upload_image_add, parent, false);
                view.setMinimumHeight(space);
                viewHolder = new AddHolder(view);
                break;
            case TYPE_NORMAL:
                view = inflater.inflate(R.layout.item_upload_image, parent, false);
                view.setMinimumHeight(space);
                viewHolder = new PicHolder(view);
                break;
        }
        return viewHolder;
    }


    public ArrayList<String> getSelectedData() {
        return mSelectedData;
    }

    public ArrayList<String> getData() {
        return mData;
    }

    @Override
    public void onBindViewHolder(UploadAdapter.ViewHolder holder, int position) {
        holder.bind(position);
    }

    public abstract class ViewHolder extends RecyclerView.ViewHolder {
        ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
        }


        public abstract void bind(int position);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions past the last path map to the add tile; with 3 paths, position 3 gives 3 + 1 >
        // 3 and returns TYPE_ADD.
        if (position + 1 > mData.size()) return TYPE_ADD;
        else return TYPE_NORMAL;
    }

    @Override
    public int getItemCount() {
        // The extra add slot exists only below 15 images: 3 paths give 4 items, while 15 paths
        // give 15 items and no add tile.
        if (mData.size() < 15) return mData.size() + 1;
        else return mData.size();
    }

    public class PicHolder extends ViewHolder {
        LinearLayout layout;

        public PicHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.img_item_upload_image);
            layout = itemView.findViewById(R.id.layout_item_upload_image);
        }


        @Override
        public void bind(final int position) {
            Glide.with(mActivity).load(mData.get(position)).into(img);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing outside selection mode; inside it, the path is toggled and
                    // the whole list is redrawn so every tile's highlight matches mSelectedData.
                    if (isSelectionMode()) {
                        if (mSelectedData.contains(mData.get(position)))
                            mSelectedData.remove(mData.get(position));
                        else
                            mSelectedData.add(mData.get(position));
                        selectListener.onSelect(mSelectedData.size());
                        notifyDataSetChanged();
                    }
                }
            });
            // Selected tiles get 10-pixel padding on a primary-colour background to frame the
            // image; the else branch resets both because a recycled view keeps the previous item's
            // padding and colour.
            if (selectionMode && mSelectedData.contains(mData.get(position))) {
                layout.setPadding(10, 10, 10, 10);
                layout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
            } else {
                layout.setPadding(0, 0, 0, 0);
                layout.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.white));
            }
        }
    }

    public class AddHolder extends ViewHolder {

        public AddHolder(View itemView) {

            super(itemView);
            img = itemView.findViewById(R.id.action_add_upload_images);

        }

        @Override
        public void bind(final int position) {
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chooser is told how many images are already present.
                    mActivity.createChooserDialog(mData.size());

                }
            });
        }
    }

    /**
     * Setting the mode does not redraw, so existing tiles keep their look until the adapter is
     * next refreshed.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void removeSelectedData() {
        // Each selected path removes its first equal entry from mData; the selection is then
        // emptied, the view refreshed and the listener told the count is 0.
        for (String path : mSelectedData) {
            mData.remove(path);
        }
        mSelectedData.clear();
        notifyDataSetChanged();
        selectListener.onSelect(mSelectedData.size());
    }

    public interface SelectListener {
        void onSelect(int selectedItems);
    }

}
