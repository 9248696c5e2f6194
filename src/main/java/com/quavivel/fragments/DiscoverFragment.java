/*
 * Shows a vertical list of discovery items and registers some of their ids with the host activity.
 * The list pairs two string-array resources by index. The fragment is retained across
 * configuration changes. Even so, each new view rebuilds the items and the adapter before
 * attaching them. Each resume refreshes the list and logs the "HomePage" screen to analytics.
 */
package com.quavivel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavivel.R;
import com.quavivel.activities.BaseActivity;
import com.quavivel.adapters.discover.DiscFragmentVA;
import com.quavivel.models.DiscoveryItem;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseFragment {

    private RecyclerView mVerticalRecycler;
    private List<DiscoveryItem> mItems;
    private DiscFragmentVA mAdapter;

    private String[] itemNames;
    private String[] ids;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes. onViewCreated still runs again, so init
        // replaces the items and adapter each time.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        // initItems must come first because it creates the adapter that is set on the recycler
        // below.
        initItems();
        mVerticalRecycler = view.findViewById(R.id.recycler_fragment_discover);
        // Uses the activity stored by BaseFragment.onAttach.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        mVerticalRecycler.setLayoutManager(layoutManager);
        mVerticalRecycler.setAdapter(mAdapter);
    }

    /**
     * Throws NullPointerException if called before the first view is created, since mAdapter is
     * only set in initItems.
     */
    public void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so data changed on other screens is redrawn when the user returns.
        mAdapter.notifyDataSetChanged();
        setCurrentScreen("HomePage", "HomePage");
        logScreenEnter("HomePage","HomePage");
    }

    /**
     * Pairs discovery_items[i] with discover_ids[i]. discover_ids needs at least as many entries
     * as discovery_items and at least four. The three entries before the last are registered
     * through addCommercialId: with 10 ids, indexes 8, 7 and 6. They are registered again each time
     * the view is created.
     */
    private void initItems() {
        itemNames = getResources().getStringArray(R.array.discovery_items);
        ids = getResources().getStringArray(R.array.discover_ids);
        mItems = new ArrayList<>();
        DiscoveryItem discoveryItem;
        for (int i = 0; i <itemNames.length; i++) {
            discoveryItem = new DiscoveryItem(itemNames[i],  ids[i]);
            mItems.add(discoveryItem);
        }
        ((BaseActivity)getActivity()).addCommercialId(ids[ids.length - 2]);
        ((BaseActivity)getActivity()).addCommercialId(ids[ids.length - 3]);
        ((BaseActivity)getActivity()).addCommercialId(ids[ids.length - 4]);
        // The adapter takes the list built above; a new pair of list and adapter replaces the old
        // one on each view creation.
        mAdapter = new DiscFragmentVA<>(mActivity, mItems);
    }
}
