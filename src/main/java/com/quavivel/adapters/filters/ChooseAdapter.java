/*
 * A ListView adapter that shows one checkbox per region and tracks which ones are ticked. The
 * constructor seeds a list of ticked ids from the regions already marked selected. getView sets
 * each box from that id list, and onCheckedChanged writes the tick back to the region and toggles
 * its id. getSelectedData reads the regions' own selected flags, not the id list.
 */
package com.quavivel.adapters.filters;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.quavivel.R;
import com.quavivel.activities.BaseActivity;
import com.quavivel.models.Regions;

import java.util.ArrayList;
import java.util.List;

public class ChooseAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {

    private LayoutInflater mInflater;
    private ArrayList<Regions> mData;
    /**
     * Ids of the ticked regions. getView takes each box's checked state from here rather than from
     * the region's own flag.
     */
    private List<String> selectedIds = new ArrayList<>();

    public ChooseAdapter(ArrayList<Regions> data, BaseActivity context) {
        this.mData = data;
        for (Regions region : mData) {
            if (region.isSelected()) {
                selectedIds.add(region.getId());
            }
        }
        mInflater = LayoutInflater.from(context);
    }

    public ArrayList<Regions> getSelectedData() {
        ArrayList<Regions> selected = new ArrayList<>();
        for (Regions region : mData) {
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
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Regions regions = (Regions) compoundButton.getTag();
        regions.setSelected(isChecked);
        String id = regions.getId();
        // Membership is toggled rather than set from isChecked: a listed id is dropped and an
        // unlisted one is added.
        if (selectedIds.contains(id)) {
            selectedIds.remove(id);
        } else {
            selectedIds.add(id);
        }
    }

    @Override
    public View getView(int i, View convertView, final ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_layout_select, viewGroup, false);
            holder = new ViewHolder();
            holder.checkBox = convertView.findViewById(R.id.choose_check_box);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Log.d("ChooseAdapter", "getView: " + mData.get(i).getName() + " isSelected = " + mData.get(i).isSelected());
        // The listener is detached before setChecked so that rebinding a recycled box to another
        // region does not fire onCheckedChanged and toggle that region's id.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedIds.contains(mData.get(i).getId()));
        holder.checkBox.setText(mData.get(i).getName());
        // The tag carries the bound region, so onCheckedChanged can tell which region a box
        // belongs to.
        holder.checkBox.setTag(mData.get(i));
        holder.checkBox.setOnCheckedChangeListener(this);
        return convertView;
    }

    class ViewHolder {
        AppCompatCheckBox checkBox;
    }
}
