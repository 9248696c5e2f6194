/*
 * Shows autocomplete suggestions for typed search text, filtered by one of three listing kinds
 * chosen in tabs labelled sale, rent and daily rent. searchTextChanged stores the text and
 * requests matches from Client.getSearchTexts with the default Filter and the selected tab index.
 * Selecting a tab reruns that request with the stored text. Results replace the SearchItem list
 * behind a SearchAdapter, which also takes item clicks and is handed the SearchSelectListener. The
 * listener must be set before the view is created, because init passes it to the adapter and the
 * current-location button calls it.
 */
package com.quavivel.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.quavivel.R;
import com.quavivel.adapters.search.SearchAdapter;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.listeners.SearchSelectListener;
import com.quavivel.models.Filter;
import com.quavivel.models.SearchItem;
import com.quavivel.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTabFragment extends BaseFragment {
    private ListView mListView;
    private List<SearchItem> mData;
    private SearchAdapter mSearchAdapter;
    /**
     * Index of the selected tab, 0 to 2, sent as the search type; 0 matches the tab selected at
     * creation.
     */
    private int selectedType;
    private SearchSelectListener mOnSearchSelectChangedListener;
    /**
     * Latest text given to searchTextChanged. It is used to rerun the search when the tab changes
     * and to spot outdated responses.
     */
    private String text;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_tab,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        TabLayout tabLayout = view.findViewById(R.id.tabs_search_tab);
        mListView = view.findViewById(R.id.list_view_search_auto_complite);


        view.findViewById(R.id.search_tab_current_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnSearchSelectChangedListener.onSearchCurrentLocation();
            }
        });

        // Tabs are added before the selection listener is attached, so selecting the first one
        // here fires no search.
        tabLayout.addTab(tabLayout.newTab(),true);
        tabLayout.addTab(tabLayout.newTab(),false);
        tabLayout.addTab(tabLayout.newTab(),false);

        mData = new ArrayList<>();
        mSearchAdapter = new SearchAdapter(mActivity,mData, mOnSearchSelectChangedListener);
        mListView.setAdapter(mSearchAdapter);
        mListView.setOnItemClickListener(mSearchAdapter);
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false lets the list still scroll and handle item clicks after the
                // keyboard closes.
                Utils.closeKeyboard(mActivity,view);
                return false;
            }
        });
        tabLayout.getTabAt(0).setText(R.string.activity_filter_sale);
        tabLayout.getTabAt(1).setText(R.string.activity_filter_rent);
        tabLayout.getTabAt(2).setText(R.string.activity_filter_daily_rent);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedType = tab.getPosition();
                // text may still be null here; TextUtils.isEmpty treats that as empty, so the list
                // is just cleared.
                searchTextChanged(text);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    public int getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(int selectedType) {
        // Only the field changes: the tabs keep the selection they show and no search is run.
        this.selectedType = selectedType;
    }

    public void searchTextChanged(final String text) {
        this.text = text;
        // Empty or null text clears the suggestions without a request; before init, mData is null
        // and nothing is cleared.
        if (TextUtils.isEmpty(text)) {
            if (mData != null) {
                mData.clear();
                mSearchAdapter.notifyDataSetChanged();
            }
            return;
        }
        // Copied so the callback can compare the type this request used with the one selected when
        // the answer arrives.
        final int type = selectedType;
        Client.getSearchTexts(text, Filter.defaultFilter(), type, new OnResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                // A response for text or a type changed since is outdated and left out. Any other
                // replaces the list.
                if(mActivity == null || !text.equals(SearchTabFragment.this.text) || type != selectedType) return;
                mData.clear();
                try {
                    JSONArray jsonArray = object.getJSONArray("data");
                    Gson gson = new Gson();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        SearchItem searchItem = gson.fromJson(jsonObject.toString(), SearchItem.class);
                        mData.add(searchItem);
                    }
                    mSearchAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(JSONObject object, int errorCode) {

            }
        });
    }

    public void setOnSearchSelectChangedListener(SearchSelectListener listener) {
        mOnSearchSelectChangedListener = listener;
    }
}
