/*
 * A list adapter that shows candidate street names, one text row each, over a list the caller
 * passes in. getItem and getFiltered both return the element at the given position straight from
 * that list. getElements hands the same list back to the caller.
 */
package com.quavivel.adapters.filters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quavivel.R;
import com.quavivel.activities.BaseActivity;
import com.quavivel.models.SearchItem;

import java.util.List;

public class StreetToSelectAdapter extends BaseAdapter {

    private List<SearchItem> mData;
    private LayoutInflater mInflater;

    public StreetToSelectAdapter(BaseActivity context, List<SearchItem> data) {
        mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    /**
     * This returns the adapter's own list, not a copy. Changes the caller makes to it show up once
     * the list is redrawn.
     */
    public List<SearchItem> getElements() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SearchItem getItem(int i) {
        return mData.get(i);
    }

    public SearchItem getFiltered(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    class ViewHolder {
        TextView txt;
    }

    /**
     * Recycled rows reuse their holder from the view tag, and only the name text is rebound.
     */
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_filter_select_street, viewGroup, false);
            holder.txt = convertView.findViewById(R.id.label_item_filter_select_street);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.txt.setText(mData.get(i).getName());
        return convertView;
    }
}
