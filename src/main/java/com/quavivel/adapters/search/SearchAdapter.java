/*
 * A list adapter that shows search results by name and reports the chosen one to a
 * SearchSelectListener. A selection can arrive through onItemClick, if the adapter is registered
 * as the list's item click listener, or through the click listener that getView puts on each row's
 * label. Both paths pass the item at the clicked position. getSelectedData collects the items
 * whose own selected flag is set.
 */
package com.quavivel.adapters.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.activities.BaseActivity;
import com.quavivel.listeners.SearchSelectListener;
import com.quavivel.models.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;
    private List<SearchItem> mData;
    /**
     * This listener is called without a null check on both click paths, so the constructor needs a
     * non-null listener.
     */
    private SearchSelectListener mSearchSelectListener;

    public SearchAdapter(BaseActivity context, List<SearchItem> data, SearchSelectListener listener) {
        mInflater = LayoutInflater.from(context);
        this.mData = data;
        mSearchSelectListener = listener;
    }

    public ArrayList<SearchItem> getSelectedData() {
        ArrayList<SearchItem> selected = new ArrayList<>();
        for (SearchItem region : mData) {
            if (region.isSelected()) {
                selected.add(region);
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SearchItem getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    class ViewHolder {
        TextView label;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The position indexes mData directly, so it must lie within the current data.
        mSearchSelectListener.onItemSelected(mData.get(i));
    }

    public void clickOnPosition(int position) {

    }

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_layout_select_search, viewGroup, false);
            holder.label = convertView.findViewById(R.id.select_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.label.setText(mData.get(i).getName());
        // A new listener is set on every bind and captures the final i. A recycled row therefore
        // reports the item it currently shows.
        holder.label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSearchSelectListener.onItemSelected(mData.get(i));
            }
        });
        return convertView;
    }
}
