/*
 * Loads the last stored filter, shows it in the radio groups, number fields and choice labels, and
 * writes each radio or checkbox change straight into that one Filter object as it happens. Regions
 * and districts come from the server through getRegionsAndDistricts; until that call returns,
 * their buttons do nothing. The region, district and extra choosers run as separate activities,
 * and onActivityResult copies their picks into the filter and refreshes the labels. The price
 * fields serve three listing types, so their text is stored back into the filter before the type
 * changes and again on Apply. The number fields are read only on Apply.
 */
package com.quavivel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.quavivel.R;
import com.quavivel.models.Filter;
import com.quavivel.models.Regions;
import com.quavivel.utils.PrefManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits the stored filter. Apply saves it and returns it as Gson JSON in the "filter" extra;
 * Back returns nothing. The radio groups map their 0-based child index to the filter's value.
 */
public class FiltersActivity extends BaseActivity {
    /**
     * Each chooser gets its own code so that onActivityResult knows which of the filter's lists
     * the returned picks replace.
     */
    private static final int REQUEST_REGIONS = 201;
    private static final int REQUEST_DISTRICTS = 202;
    private static final int REQUEST_ADDITIONAL = 203;

    /**
     * mRegions and mDistricts stay null until the server answers; if the regions request fails
     * there is no callback, so both stay null and their buttons stay inert.
     */
    private Filter mFilter;
    private List<Regions> mRegions, mDistricts;

    private RadioGroup mTypeGroup, mPropertyTypeGroup, mRoomsGroup, mBuildingTypeGroup;
    private EditText mPriceMin, mPriceMax, mFloorMin, mFloorMax, mStoreysMin, mStoreysMax, mSurfaceMin, mSurfaceMax;
    private CheckBox mNewConstruction;
    private TextView mRegionsLabel, mDistrictsLabel, mAdditionalLabel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);
        // Every listener set in init writes into this object, so it must be loaded before init
        // runs.
        mFilter = Filter.getLastFilter();
        init();
        // If only the districts request fails, mDistricts becomes an empty list, and the districts
        // button opens a chooser with no options.
        getRegionsAndDistricts(new RegionsListener() {
            @Override
            public void onLoad(List<Regions> regions, List<Regions> districts) {
                mRegions = regions;
                mDistricts = districts;
            }
        });
    }

    private void init() {
        mTypeGroup = findViewById(R.id.radio_group_filters_type);
        mPropertyTypeGroup = findViewById(R.id.radio_group_filters_property_type);
        mRoomsGroup = findViewById(R.id.radio_group_filters_rooms);
        mBuildingTypeGroup = findViewById(R.id.radio_group_filters_building_type);
        mPriceMin = findViewById(R.id.edit_filters_price_min);
        mPriceMax = findViewById(R.id.edit_filters_price_max);
        mFloorMin = findViewById(R.id.edit_filters_floor_min);
        mFloorMax = findViewById(R.id.edit_filters_floor_max);
        mStoreysMin = findViewById(R.id.edit_filters_storeys_min);
        mStoreysMax = findViewById(R.id.edit_filters_storeys_max);
        mSurfaceMin = findViewById(R.id.edit_filters_surface_min);
        mSurfaceMax = findViewById(R.id.edit_filters_surface_max);
        mNewConstruction = findViewById(R.id.check_box_filters_new_construction);
        mRegionsLabel = findViewById(R.id.label_filters_regions);
        mDistrictsLabel = findViewById(R.id.label_filters_districts);
        mAdditionalLabel = findViewById(R.id.label_filters_additional);

        // The groups are checked before their listeners are set, so opening the screen changes
        // nothing in the filter (setRooms would replace the default beds).
        check(mTypeGroup, mFilter.getSearchItemTyp());
        // Property type and rooms are stored 1-based, and the type and building type 0-based, so
        // the first two subtract 1. For example, rooms 3 checks child index 2, while a stored 0
        // gives -1, which check skips and leaves the group unchecked.
        check(mPropertyTypeGroup, mFilter.getPropertyType() - 1);
        check(mRoomsGroup, mFilter.getRooms() - 1);
        check(mBuildingTypeGroup, mFilter.getbType());
        showPrices();
        // Unset values show as their stored number, for example "0", and Apply parses the field
        // back, so an untouched field keeps its value.
        mFloorMin.setText(String.valueOf(mFilter.getPrefferedFloorMin()));
        mFloorMax.setText(String.valueOf(mFilter.getPrefferedFloorMax()));
        mStoreysMin.setText(String.valueOf(mFilter.getPrefAmountFloorMin()));
        mStoreysMax.setText(String.valueOf(mFilter.getPrefAmountFloorMax()));
        mSurfaceMin.setText(String.valueOf(mFilter.getSurfaceMin()));
        mSurfaceMax.setText(String.valueOf(mFilter.getSurfaceMax()));
        // The filter holds this flag as an int, with 1 for checked; any other value shows
        // unchecked.
        mNewConstruction.setChecked(mFilter.getNewConstraction() == 1);
        showChoices();

        mTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The fields hold the prices of the type being left; keep them before showing
                // the new type's pair.
                savePrices();
                // Type indexes 0, 1 and 2 select the sale, rent and daily price pairs in
                // showPrices and savePrices.
                mFilter.setSearchItemTyp(indexOf(group, checkedId));
                showPrices();
            }
        });
        mPropertyTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                mFilter.setPropertyType(indexOf(group, checkedId) + 1);
            }
        });
        mRoomsGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Adding 1 undoes the offset used when the group was checked, so the child at
                // index 0 stores rooms 1.
                mFilter.setRooms(indexOf(group, checkedId) + 1);
            }
        });
        mBuildingTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // "Any" sends no building_type; a type sends the list holding only that type.
                int type = indexOf(group, checkedId);
                mFilter.setbType(type);
                if (type != 0) {
                    mFilter.setBuildingType(new ArrayList<Integer>());
                    mFilter.addBuildingType(type);
                }
            }
        });
        mNewConstruction.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mFilter.setNewConstraction(isChecked ? 1 : 0);
            }
        });

        findViewById(R.id.action_filters_regions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before the regions load is ignored, not queued.
                if (mRegions != null) {
                    startActivityForResult(ActivityChooseRegion.createIntent(FiltersActivity.this,
                            markSelected(mRegions, mFilter.getRegions())), REQUEST_REGIONS);
                }
            }
        });
        findViewById(R.id.action_filters_districts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDistricts != null) {
                    startActivityForResult(ActivityChooseRegion.createIntent(FiltersActivity.this,
                            markSelected(mDistricts, mFilter.getDistricts())), REQUEST_DISTRICTS);
                }
            }
        });
        findViewById(R.id.action_filters_additional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chooser always gets a list, even when the filter has no extras yet.
                ArrayList<Regions> additional = mFilter.getAdditional() != null
                        ? mFilter.getAdditional() : new ArrayList<Regions>();
                startActivityForResult(ActivityChooseRegion.createIntentAdditional(FiltersActivity.this, additional),
                        REQUEST_ADDITIONAL);
            }
        });
        findViewById(R.id.action_apply_filters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });
        findViewById(R.id.action_back_filters).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void apply() {
        // Only the pair of the current type is still in the fields; the pairs of the other types
        // were stored when the type was switched away from them.
        savePrices();
        mFilter.setPrefferedFloorMin(readInt(mFloorMin, mFilter.getPrefferedFloorMin()));
        mFilter.setPrefferedFloorMax(readInt(mFloorMax, mFilter.getPrefferedFloorMax()));
        mFilter.setPrefAmountFloorMin(readInt(mStoreysMin, mFilter.getPrefAmountFloorMin()));
        mFilter.setPrefAmountFloorMax(readInt(mStoreysMax, mFilter.getPrefAmountFloorMax()));
        mFilter.setSurfaceMin(readInt(mSurfaceMin, mFilter.getSurfaceMin()));
        mFilter.setSurfaceMax(readInt(mSurfaceMax, mFilter.getSurfaceMax()));
        // The filter is saved before the result is set, so the stored copy and the returned JSON
        // match.
        PrefManager.getInst().saveFilter(mFilter);
        Intent result = new Intent();
        result.putExtra("filter", new Gson().toJson(mFilter));
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A chooser left with Back, or returning no data, leaves the filter as it was.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The chooser returns the picked options as Regions parcelables in the "selected" extra.
        ArrayList<Regions> selected = data.getParcelableArrayListExtra("selected");
        if (selected == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_REGIONS:
                // Clearing first keeps the names at the same index as their ids.
                mFilter.clearRegions();
                for (Regions region : selected) {
                    mFilter.addRegion(region);
                }
                break;
            case REQUEST_DISTRICTS:
                // Clearing first makes the picks replace the filter's districts rather than add to
                // them.
                mFilter.clearDistricts();
                for (Regions district : selected) {
                    mFilter.addDistrict(district);
                }
                break;
            case REQUEST_ADDITIONAL:
                // Extras are not split into ids and names, so the returned list is stored as a
                // whole.
                mFilter.setAdditional(selected);
                break;
        }
        // All three labels are rebuilt whichever list changed, since showChoices has no per-list
        // form.
        showChoices();
    }

    /**
     * The price pair of the filter's current sale/rent/daily type.
     */
    private void showPrices() {
        // A type other than 0, 1 or 2 leaves the fields holding whatever text they had.
        switch (mFilter.getSearchItemTyp()) {
            case 0:
                mPriceMin.setText(String.valueOf(mFilter.getMinSalePrice()));
                mPriceMax.setText(String.valueOf(mFilter.getMaxSalePrice()));
                break;
            case 1:
                mPriceMin.setText(String.valueOf(mFilter.getMinRentPrice()));
                mPriceMax.setText(String.valueOf(mFilter.getMaxRentPrice()));
                break;
            case 2:
                mPriceMin.setText(String.valueOf(mFilter.getMinShortPrice()));
                mPriceMax.setText(String.valueOf(mFilter.getMaxShortPrice()));
                break;
        }
    }

    private void savePrices() {
        switch (mFilter.getSearchItemTyp()) {
            case 0:
                mFilter.setMinSalePrice(readInt(mPriceMin, mFilter.getMinSalePrice()));
                mFilter.setMaxSalePrice(readInt(mPriceMax, mFilter.getMaxSalePrice()));
                break;
            case 1:
                mFilter.setMinRentPrice(readInt(mPriceMin, mFilter.getMinRentPrice()));
                mFilter.setMaxRentPrice(readInt(mPriceMax, mFilter.getMaxRentPrice()));
                break;
            case 2:
                mFilter.setMinShortPrice(readInt(mPriceMin, mFilter.getMinShortPrice()));
                mFilter.setMaxShortPrice(readInt(mPriceMax, mFilter.getMaxShortPrice()));
                break;
        }
    }

    private void showChoices() {
        // Each label lists the chosen names joined by ", ", and an empty list shows an empty
        // label.
        mRegionsLabel.setText(TextUtils.join(", ", mFilter.getRegionsNames()));
        mDistrictsLabel.setText(TextUtils.join(", ", mFilter.getDistrictNames()));
        mAdditionalLabel.setText(mFilter.getAdditional() != null ? TextUtils.join(", ", mFilter.getAdditional()) : "");
    }

    /**
     * Ticks the options whose id the filter already holds.
     */
    private static ArrayList<Regions> markSelected(List<Regions> options, List<String> ids) {
        for (Regions option : options) {
            // The ticks are set on the shared Regions objects in mRegions or mDistricts, and
            // options not in ids are unticked again. For example, with ids ["5"] only the option
            // with id "5" stays ticked, even if an earlier opening ticked others. Only the list
            // wrapper is a new object.
            option.setSelected(ids.contains(option.getId()));
        }
        return new ArrayList<>(options);
    }

    /**
     * An empty or too long number keeps the current value.
     */
    private static int readInt(EditText edit, int current) {
        try {
            // Surrounding spaces are trimmed, and a leading minus sign parses, so "-5" gives -5.
            // Text such as "", "12a" or "3000000000" throws NumberFormatException and falls back
            // to current.
            return Integer.parseInt(edit.getText().toString().trim());
        } catch (NumberFormatException e) {
            return current;
        }
    }

    private static void check(RadioGroup group, int index) {
        // An index outside the group's children changes nothing, so a stored value with no
        // matching option leaves the group as the layout set it.
        if (index >= 0 && index < group.getChildCount()) {
            group.check(group.getChildAt(index).getId());
        }
    }

    private static int indexOf(RadioGroup group, int checkedId) {
        // The result is the 0-based position among the group's direct children, or -1 when no
        // child has that id, for example the -1 a group reports once it is cleared.
        return group.indexOfChild(group.findViewById(checkedId));
    }
}
