/*
 * Shows a vertical list of Home results for one server search id, loaded 20 at a time through
 * Client.searchById into the host BaseActivity's searched-homes list. The id comes from a parent
 * SeeAllFragment, from searchWithId, or from a link that search() requests. startSearch fetches
 * page 1, and loadMore, called from mOnLoadMoreListener, fetches the rest. Both share page, the
 * next page to request, and isDisabled, which blocks requests while one is in flight or after a
 * short page. After each page the activity's homes go to an optional DataChangeListener, and
 * onDataChange feeds another fragment's list in through setData.
 */
package com.quavivel.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavivel.R;
import com.quavivel.activities.BaseActivity;
import com.quavivel.adapters.search.SearchListFragmentAdapter;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.intefaces.DataChangeListener;
import com.quavivel.intefaces.OnLoadMoreListener;
import com.quavivel.intefaces.Searchable;
import com.quavivel.models.Filter;
import com.quavivel.models.Home;
import com.quavivel.widgets.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchListFragment extends BaseFragment implements Searchable, DataChangeListener {
    private RecyclerView mRecyclerView;
    private SearchListFragmentAdapter mAdapter;
    private List<Home> mData;
    /**
     * Passed as the id list to postMakeSearchLink in search(); init creates it empty.
     */
    private List<String> searchIds;
    /**
     * Item type read from the shared Filter in init and sent with the make-search-link request.
     */
    private int mSearchType;
    /**
     * Server search id that every page request uses; while it is null, loadMore sends nothing.
     */
    private String mSearchID;
    /**
     * Set when searchWithId arrives before onCreateView has set mActivity, so init runs
     * startSearch instead of building its own adapter; cleared once page 1 arrives.
     */
    private boolean shouldSearchWithId;
    private SpacesItemDecoration spacesItemDecoration;
    private View noResult;
    private DataChangeListener dataChangeListener;
    /**
     * Next page number to request; startSearch resets it to 1 and each full page of 20 adds one.
     */
    private int page = 1;
    private boolean isCommercial = false;
    /**
     * Request guard shared by startSearch and loadMore: set before a request goes out and left set
     * after a page shorter than 20. Both searchWithId methods clear it.
     */
    private boolean isDisabled = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mActivity is set only here, so it stays null until the view is inflated; searchWithId
        // relies on that to decide whether to search now or defer.
        mActivity = (BaseActivity) getActivity();
        return inflater.inflate(R.layout.fragment_search_list,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
    }

    private void init(View view) {
        int space = 10;
        spacesItemDecoration = new SpacesItemDecoration(space);
        mRecyclerView = view.findViewById(R.id.recycler_fragment_search_list);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL,false);
        mRecyclerView.setLayoutManager(llm);
        searchIds = new ArrayList<>();
        mSearchType = Filter.getInst().getSearchItemTyp();

        noResult = view.findViewById(R.id.no_result_search_list);

        BaseFragment parentFragment = ((BaseFragment) getParentFragment());
        // A deferred searchWithId takes this path: startSearch installs its own load-more adapter,
        // so only the item decoration is added here.
        if(!shouldSearchWithId){
            // Inside SeeAllFragment the parent's id is used and pages load on demand through the
            // load-more listener. Elsewhere a list-backed adapter is used and a fresh search link
            // is requested, with the first discover id set first when no id was given.
            if (parentFragment != null && parentFragment instanceof SeeAllFragment) {
                mSearchID =  ((SeeAllFragment)parentFragment).getSearchId();
                mActivity.clearSearch();
                mAdapter = new SearchListFragmentAdapter((BaseActivity) getActivity(), mOnLoadMoreListener, mRecyclerView,isCommercial);
            } else {
                mData = new ArrayList<>();
                mAdapter = new SearchListFragmentAdapter((BaseActivity) getActivity(), mData, noResult, mRecyclerView,isCommercial);
                if(TextUtils.isEmpty(mSearchID)) {
                    mSearchID = getResources().getStringArray(R.array.discover_ids)[0];
                }
                search();
            }
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.addItemDecoration(spacesItemDecoration);
        }else{
            startSearch();
            mRecyclerView.addItemDecoration(spacesItemDecoration);
        }

    }

    /**
     * Handed to each load-more adapter; isDisabled is checked here and again inside loadMore.
     */
    OnLoadMoreListener mOnLoadMoreListener = new OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if(!isDisabled)
                loadMore();

        }
    };

    /**
     * Requests pages of 20, the size of the first page, so page n follows page n - 1. Nothing is
     * sent without a search id, or while isDisabled is set by a request in flight or by an earlier
     * short page.
     */
    public void loadMore(){
        Log.d("SLFTAG","loadMOre");
        if(mSearchID == null  || isDisabled){
            return;
        }
        mAdapter.setStopLoading(false);
        // Set before sending, so repeated load-more calls while this request is in flight return
        // early.
        isDisabled = true;
        Client.searchById(mSearchID, page ,20, new OnResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONArray jsonArray = object.getJSONArray("data");
                    // A page shorter than 20 ends paging. For example, 12 results leave isDisabled
                    // true, so onLoadMore does nothing until a new search.
                    if(jsonArray.length() < 20)
                    {
                        isDisabled = true;
                    }else{isDisabled = false;}
                    Gson gson = new Gson();

                    // An empty page tells the adapter to stop loading at once.
                    if(jsonArray.length() == 0){
                        mAdapter.setStopLoading(true);
                    }

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        Home home = null;
                        try {
                            home = gson.fromJson(jsonObject.toString(), Home.class);
                        }catch (Exception e){

                        }
                        if(mActivity != null && home != null)
                            mActivity.addHomeToSearch(home);
                    }

                } catch (JSONException e) {
                    // A missing or malformed data array skips the rest of the page, but the
                    // loading state below is still cleared.
                    e.printStackTrace();
                }

                mAdapter.setLoading(false);
                if(mActivity != null) {
                    // A full page asks for the next; a shorter one (isDisabled) ends paging and
                    // takes the loading row away.
                    if (!isDisabled) {
                        page += 1;
                    }else{
                        mAdapter.setStopLoading(true);
                    }
                    mAdapter.notifyDataSetChanged();
                    if(dataChangeListener != null){
                        // The listener gets the activity's whole accumulated list, not just this
                        // page.
                        dataChangeListener.onDataChange(mActivity.getSearchedHomes());
                    }
                }
            }

            @Override
            public void onFailed(JSONObject object, int errorCode) {
                // After a failure isDisabled stays set, so further load-more calls return early
                // until a new search clears it.
                mAdapter.setLoading(false);
            }
        });
    }

    @Override
    public void searchWithId(String searchId) {
        Log.d("SLFTAG","search with id " +searchId);
        // Cleared first because startSearch returns at once while isDisabled is set; a new id
        // therefore also restarts paging that a short page had ended.
        isDisabled = false;
        mSearchID = searchId;
        if(mActivity != null){
            startSearch();
        }else{
            shouldSearchWithId = true;
        }
    }

    /**
     * Starts a fresh search. It clears old results, installs a load-more adapter and requests page
     * 1 with 20 items. If 20 come back, page becomes 2 and loadMore continues with pages of 20.
     */
    void startSearch() {
        // Returns while a request is in flight or paging has ended; callers that want a new search
        // clear isDisabled first, as searchWithId does.
        if(isDisabled){
            return;
        }
        isDisabled = true;
        page = 1;
        Log.d("SLFTAG","startSearch search with id ");
        cleanSearch();
        try{
            // Any exception from the activity's clearSearch is swallowed, so the new adapter is
            // still installed.
            mActivity.clearSearch();
        }catch (Exception e){

        }
        mAdapter = new SearchListFragmentAdapter((BaseActivity) getActivity(), mOnLoadMoreListener, mRecyclerView,isCommercial);
        mAdapter.setNoResults(noResult);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setStopLoading( false);

        Client.searchById(mSearchID, 1, 20, new OnResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    JSONArray jsonArray = object.getJSONArray("data");
                    Log.d("SLFTAG","startSearch search with id ");

                    if(jsonArray.length() < 20)
                    {
                        isDisabled = true;
                    }else{isDisabled = false;}

                    Gson gson = new Gson();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Home home = null;
                        // As in loadMore, a home that fails to parse is skipped.
                        try {
                            home =  gson.fromJson(jsonObject.toString(), Home.class);
                        }catch (Exception e){

                        }
                        if(mActivity != null && home != null)
                            mActivity.addHomeToSearch(home);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Page 2 is allowed only when the activity now holds at least 20 homes. For
                // example, 20 parsed homes set page to 2, while 7 mark the adapter as done. If one
                // of 20 items fails to parse, 19 are held and loading stops, though isDisabled was
                // cleared from the raw length of 20.
                if (!mActivity.getSearchedHomes().isEmpty() && mActivity.getSearchedHomes().size() >= 20) {
                page += 1;
                    }else{
                    mAdapter.setStopLoading(true);
                }
                mAdapter.setLoading(false);
                mAdapter.notifyDataSetChanged();
                // The deferred search is done, so a later init builds its own adapter again.
                shouldSearchWithId = false;
                if(dataChangeListener != null){
                    dataChangeListener.onDataChange(mActivity.getSearchedHomes());
                }
            }

            @Override
            public void onFailed(JSONObject object, int errorCode) {
                // The request is over: the loading state clears and a later request may start.
                isDisabled = false;
                mAdapter.setLoading(false);
            }
        });
    }

    @Override
    public void searchByHomeId(String searchId) {
        // Replaces any paged results with a list adapter that has load-more turned off, after
        // clearing the activity's search list.
        mActivity.clearSearch();
        mData = new ArrayList<>();
        mAdapter = new SearchListFragmentAdapter(mActivity, mData, noResult, mRecyclerView,isCommercial);
        mAdapter.setIsLoadMore(false);
        mAdapter.setNoResults(noResult);
        mRecyclerView.setAdapter(mAdapter);
        cleanSearch();
        // Long.parseLong throws NumberFormatException for a non-numeric id before any request is
        // made.
        Client.getItem(Long.parseLong(searchId), new OnResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    // Any parse or list error is swallowed and leaves the list empty; onFailed
                    // does nothing either.
                    Home home = new Gson().fromJson(object.toString(), Home.class);

                        mData.add(home);

                    mAdapter.notifyDataSetChanged();
                }  catch (Exception e) {
                }
                mRecyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onFailed(JSONObject object, int errorCode) {

            }
        });

    }


    @Override
    public void cleanSearch() {
        // mData stays null until a list-backed adapter or setData sets it, so it is checked first.
        if(mData != null){
            mData.clear();
        }
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }

    private void search() {
        // Asks the server to build a search link from the item type and ids; the returned data
        // string becomes mSearchID.
        Client.postMakeSearchLink(mSearchType, searchIds, new OnResponseListener() {
            @Override
            public void onSuccess(JSONObject object) {
                try {
                    mSearchID = object.getString("data");
                    noResult.setVisibility(View.GONE);
                    // No page is requested here; searchWithId() only resets paging and installs a
                    // load-more adapter that is given mOnLoadMoreListener.
                    searchWithId();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(JSONObject object, int errorCode) {

            }
        });
    }

    private void searchWithId() {

        // Resets paging for the new id: page 1 and the guard cleared, so loadMore may run. The
        // adapter is replaced only when mActivity is set.
        page = 1;
        isDisabled = false;
        if(mActivity != null) {
            mActivity.clearSearch();
            mAdapter = new SearchListFragmentAdapter((BaseActivity) getActivity(), mOnLoadMoreListener, mRecyclerView,isCommercial);
            mAdapter.setNoResults(noResult);
            mRecyclerView.setAdapter(mAdapter);
        }
    }


    public void setData(List<Home> data){
        // Only the field is replaced. With an existing adapter just notifyDataSetChanged is
        // called. Otherwise a list adapter over data is built but not attached to mRecyclerView
        // here. Nothing happens before mActivity is set.
        mData = data;
        if(mActivity != null) {
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter = new SearchListFragmentAdapter(mActivity, mData, noResult, mRecyclerView,isCommercial);
            }
        }
    }

    @Override
    public void onDataChange(List<Home> data) {
        // Lets this fragment serve as another fragment's DataChangeListener, taking its list
        // through setData.
        setData(data);
    }

    public  void setDataChangeListener(DataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    public void setIsCommercial(boolean isCommercial) {
        // Read whenever an adapter is built, so it must be set before init runs to affect the
        // first adapter.
        this.isCommercial = isCommercial;
    }
}
