/*
 * Hosts a list view and a map view of one search, switched by two tabs or by a toggle button. The
 * search id and a commercial flag arrive as arguments through newInstance; the list child reads
 * the id back through getSearchId once it finds this fragment as its parent. init creates both
 * children once and keeps them in mFragmentList, whose positions match the tab positions. Each
 * switch passes the chosen child to replaceFragment for container_see_all.
 */
package com.quavivel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.quavivel.R;

import java.util.ArrayList;
import java.util.List;

public class SeeAllFragment extends BaseFragment {
    public static final String ID = "id";
    public static final String IS_COMMERCIAL = "is_commercial";
    private String mId;
    private TabLayout mTabs;
    private List<BaseFragment> mFragmentList;
    /**
     * True while the list child is showing; the toggle button reads it to decide which child to
     * open next.
     */
    private boolean isSearchOpened;
    private boolean isCommercial = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_see_all, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments are required: without newInstance or a Bundle set by the caller, getArguments
        // returns null here.
        mId =  getArguments().getString(ID);
        isCommercial = getArguments().getBoolean(IS_COMMERCIAL,false);
        init(view);
    }

    private void openSelectedFragment(int position) {
      // Position 0 is the list and 1 is the map, in the order init fills the list.
      replaceFragment(mFragmentList.get(position), R.id.container_see_all, false);
    }

    public  static  SeeAllFragment newInstance(String id, boolean isCommercial){
        SeeAllFragment seeAllFragment = new SeeAllFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ID,id);
        bundle.putBoolean(IS_COMMERCIAL,isCommercial);
        seeAllFragment.setArguments(bundle);
        return seeAllFragment;
    }

    private void init(View view) {
        mTabs = view.findViewById(R.id.tab_see_all);

        // Tabs are added before mTabSelectedListener is attached, so the list is opened explicitly
        // below rather than by a tab event.
        mTabs.addTab(mTabs.newTab(), true);
        mTabs.addTab(mTabs.newTab(), false);

        mTabs.getTabAt(0).setText(getString(R.string.list_view));
        mTabs.getTabAt(1).setText(getString(R.string.map_vew));
        view.findViewById(R.id.action_fragment_search_map_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isSearchOpened true means the list is showing. The label shows where the next
                // click will go. Tab selection updates this flag too.
                if (isSearchOpened) {
                    ((TextView) view).setText(getString(R.string.list_view));
                    openSelectedFragment(1);
                } else {
                    ((TextView) view).setText(getString(R.string.map_vew));
                    openSelectedFragment(0);
                }
                isSearchOpened = !isSearchOpened;
            }
        });
        mTabs.addOnTabSelectedListener(mTabSelectedListener);

        mFragmentList = new ArrayList<>();
        mFragmentList.add(new SearchListFragment());
        mFragmentList.add(new SearchMapFragment());
        ((SearchListFragment)mFragmentList.get(0)).setIsCommercial(isCommercial);
        openSelectedFragment(0);

        isSearchOpened = true;

        view.findViewById(R.id.action_bak_submit_listing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is left to the host activity.
                mActivity.onBackPressed();
            }
        });
    }

    private TabLayout.OnTabSelectedListener mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            openSelectedFragment(position);
            // Keeps the toggle button's flag in step with the tabs; the button's label is not
            // changed here.
            isSearchOpened = position == 0;
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    public String getSearchId() {
        return mId;
    }
}
