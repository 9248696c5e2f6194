/*
 * A list adapter that shows the chosen streets as removable labels, followed by one extra row
 * holding a text input. getCount reports one more than the data size, and getView draws the input
 * row at that last index and label rows everywhere else. Text typed in the input goes to the
 * listener's onTextChange, and touches or clicks on it go to onClicked. A label row's close button
 * removes that street from the caller's list and redraws.
 */
package com.quavivel.adapters.filters;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.activities.BaseActivity;
import com.quavivel.models.SearchItem;

import java.util.List;

public class StreetSelectedAdapter extends BaseAdapter {

    /**
     * This is the caller's list, and close buttons remove entries from it directly.
     */
    private List<SearchItem> mData;
    private LayoutInflater mInflater;
    private OnEditTextClickListener mListener;

    public StreetSelectedAdapter(BaseActivity context, List<SearchItem> data, OnEditTextClickListener listener) {
        mData = data;
        mInflater = LayoutInflater.from(context);
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // The extra row is the trailing input. With 2 streets the count is 3, so indices 0 and 1
        // are labels and index 2 is the input.
        return mData.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    class ViewHolder {
        ImageView close;
        View overlay;
        EditText text;
        TextView label;

        /**
         * Each holder has one watcher instance, so getView can remove and re-add exactly that
         * watcher when the row is rebound.
         */
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (mListener != null) {
                    mListener.onTextChange(charSequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_filter_street, viewGroup, false);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.input_filters_street_item);
            holder.close = convertView.findViewById(R.id.action_filter_street_close);
            holder.overlay = convertView.findViewById(R.id.overlay_filter_street);
            holder.label = convertView.findViewById(R.id.label_filters_street_item);
            // The touch listener runs for every MotionEvent, not once per tap. It returns false so
            // the EditText still handles the touch itself.
            holder.text.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (mListener != null) {
                        mListener.onClicked(view);
                    }
                    return false;
                }
            });
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (StreetSelectedAdapter.this.mListener != null) {
                        StreetSelectedAdapter.this.mListener.onClicked(view);
                    }
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Any index past the data is the input row.
        if (i >= mData.size()) {
            holder.close.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);
            holder.label.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            // Removed first, so a rebound input row keeps the watcher once.
            holder.text.removeTextChangedListener(holder.watcher);
            holder.text.addTextChangedListener(holder.watcher);
        } else {
            // A label row hides its input and removes the watcher, so the hidden field forwards no
            // text.
            holder.text.setOnClickListener(null);
            holder.text.removeTextChangedListener(holder.watcher);
            holder.close.setVisibility(View.VISIBLE);
            holder.overlay.setVisibility(View.VISIBLE);
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(mData.get(i).getName());
            holder.text.setVisibility(View.GONE);
            // The listener captures i as it was at bind time. After the removal,
            // notifyDataSetChanged rebinds every row, so each remaining close button gets its new
            // position. For example, removing index 0 of 3 makes the old index 1 rebind as 0.
            holder.close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mData.remove(i);
                    // This clears this holder's hidden input. Its watcher was removed above, so
                    // onTextChange is not called.
                    holder.text.setText("");
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    /**
     * Callbacks to the host: onClicked for touches and clicks on the input, and onTextChange for
     * each text change.
     */
    public interface OnEditTextClickListener {
        void onClicked(View view);

        void onTextChange(CharSequence charSequence);
    }
}
