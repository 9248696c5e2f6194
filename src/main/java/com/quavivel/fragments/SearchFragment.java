/*
 * Runs the search screen: a text box that, once focused, swaps a suggestion tab fragment into the
 * shared container, and a results area that shows either a list child or a map child. A picked
 * item, a confirmed selection or a current-location request is sent to Client.postMakeSearchLink,
 * and the returned search id is passed to every results child through Searchable.searchWithId. A
 * filter screen, started for a result, can supply a filter that carries its own id or a street
 * list that is turned into a new id. The save button stores or deletes the current id and filter
 * in Realm. State such as mSearchID, currentFilter, mLast, isSave and lastSearch lives in fields
 * that survive view rebuilds because the instance is retained, so init reapplies it to each new
 * view.
 */
package com.quavivel.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.quavivel.R;
import com.quavivel.activities.FiltersActivity;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.intefaces.Searchable;
import com.quavivel.listeners.SearchSelectListener;
import com.quavivel.models.Filter;
import com.quavivel.models.Home;
import com.quavivel.models.SavedSearch;
import com.quavivel.models.SearchItem;
import com.quavivel.utils.Utils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends BaseFragment {
    /**
     * Results children: index 0 is the list and index 1 is the map, as built in initList. Code
     * here casts by these indices and casts every entry to Searchable, so both children must
     * implement it.
     */
    private List<BaseFragment> mFragmentList;

    private EditText mSearchView;

    private TextView mSave, mCancel, mSearchType, mFilter;

    private View mSearchLayout;

    private LinearLayout mLinearLayout;

    /**
     * mLast is the results child to put back in the container whenever the suggestion tab closes.
     * mSearchTabFragment is the suggestion tab shown while the box has focus.
     */
    private BaseFragment mLast, mSearchTabFragment;

    /**
     * isSave true means the next tap on the save button stores the search, and false means it
     * deletes it. The label of mSave is changed together with this flag.
     */
    private boolean isSearchFocused, isSave = true;

    /**
     * mSearchID is the id the server returned for the current search. lastSearch is the last typed
     * text, which init writes back into the box on a rebuilt view.
     */
    private String mSearchID, lastSearch;

    private List<SearchItem> mSearchItems;

    /**
     * True while the suggestion tab holds a non-empty selection. In that state the filter button
     * runs the search instead of opening the filter screen. A response clears it, except when
     * reading the id fails.
     */
    private boolean actionSearch;

    private Filter currentFilter;

    /**
     * Matched in onActivityResult to pick out the filter screen's answer.
     */
    private int REQUEST_FILTER = 125;

    /**
     * Ids sent with the latest request. Each request path replaces it with a new list.
     */
    List<String> searchIds;

    /**
     * One handler serves the save, view-toggle and filter buttons and tells them apart by view id.
     */
    private View.OnClickListener mOnTabClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_fragment_search_map_view:
                    // Going from map to list copies the map's homes into the list, so the list
                    // shows the same results without a new request. The label then reads "map
                    // view" because it names the view that the next tap opens.
                    if (mLast instanceof SearchMapFragment) {
                        List<Home> data = ((SearchMapFragment) mLast).getData();
                        mLast = mFragmentList.get(0);
                        ((SearchListFragment) mFragmentList.get(0)).setData(data);
                        replaceFragment(mFragmentList.get(0), R.id.container_search_fragment, true);
                        mSearchType.setText(R.string.fragment_search_map_view);
                    } else {
                        // Going from list to map; the label now names the list view that the next
                        // tap returns to.
                        mLast = mFragmentList.get(1);
                        replaceFragment(mFragmentList.get(1), R.id.container_search_fragment, true);
                        mSearchType.setText(mActivity.getString(R.string.title_activity_lists));
                    }
                    break;
                case R.id.action_fragment_search_filter:

                    // With a pending selection, this button confirms it: every selected item's id
                    // goes into the filter and into the link request.
                    if (actionSearch) {
                        searchIds = new ArrayList<>();
                        int selectedType = ((SearchTabFragment) mSearchTabFragment).getSelectedType();
                        // The filter is created on first use and then kept, so the choices made on
                        // the filter screen carry over into this search.
                        if(currentFilter==null){
                            currentFilter = Filter.getInst();
                        }
                        currentFilter.setSearchItemTyp(selectedType);
                        for (SearchItem i : mSearchItems) {
                            searchIds.add(i.getId());
                        }
                        currentFilter.setStreets(searchIds);
                        // The server answers with the search id in "data". On success every child
                        // searches by that id, the box is fully reset and the last results child
                        // comes back. A JSONException only prints, leaving actionSearch true.
                        Client.postMakeSearchLink(selectedType, searchIds, new OnResponseListener() {
                            @Override
                            public void onSuccess(JSONObject object) {
                                try {
                                    mSearchID = object.getString("data");
                                    setUnsaved();
                                    for (BaseFragment fragment : mFragmentList) {
                                        ((Searchable) fragment).searchWithId(mSearchID);
                                    }
                                    clearFocus(true);

                                    replaceFragment(mLast, R.id.container_search_fragment, true);
                                    actionSearch = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(JSONObject object, int error) {
                                // On failure only the flag is reset, and the suggestion tab stays
                                // on screen.
                                actionSearch = false;
                            }
                        });
                    } else {
                        // Started on the activity, so the result reaches onActivityResult here
                        // only if the activity passes it on to this fragment.
                        mActivity.startActivityForResult(new Intent(mActivity, FiltersActivity.class), REQUEST_FILTER);
                    }
                    break;
                case R.id.action_fragment_search_save_search:
                    // Example: a first tap with isSave true stores the search and relabels the
                    // button "remove"; a second tap deletes it and relabels it "save".
                    if (isSave) {
                        mSave.setText(R.string.fragment_search_remove_search);
                        saveSearch();
                    } else {
                        mSave.setText(R.string.fragment_search_save_search);
                        removeSearch();
                    }
                    isSave = !isSave;
                    break;
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen to analytics each time the fragment becomes visible again.
        setCurrentScreen("SearchPage", "SearchPage");
        logScreenEnter("SearchPage", "SearchPage");

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, which lets
        // onViewCreated build the children only once and lets init restore mSearchID and
        // lastSearch.
        setRetainInstance(true);
    }

    /** A new search id is an unsaved search: the button saves it next. */
    private void setUnsaved() {
        // Any new id or filter counts as unsaved, so the next tap saves it.
        mSave.setText(R.string.fragment_search_save_search);
        isSave = true;
    }

    /**
     * Deletes the stored entry whose id equals mSearchID inside a transaction. If no entry
     * matches, nothing changes. The Realm is closed afterwards.
     */
    private void removeSearch() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SavedSearch savedSearch = realm.where(SavedSearch.class).equalTo("mSearchID", mSearchID).findFirst();
                if (savedSearch != null) {
                    savedSearch.deleteFromRealm();
                }
            }
        });
        realm.close();
    }

    /**
     * Stores mSearchID with the current filter. When no filter was ever chosen,
     * Filter.getLastFilter supplies one, and that filter is also kept in currentFilter.
     */
    private void saveSearch() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (currentFilter == null) {
                    currentFilter = Filter.getLastFilter();
                }
                realm.insertOrUpdate(new SavedSearch(mSearchID, currentFilter));
            }
        });
        realm.close();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A null list means a first creation, not a retained rebuild, so the children are built
        // and the list is shown as the start view.
        if (mFragmentList == null) {
            initList();
            mSearchTabFragment = new SearchTabFragment();
            mLast = mFragmentList.get(0);
            replaceFragment(mLast, R.id.container_search_fragment, true);
        }

        // init binds the new views and wires their listeners. The tab listener is then set on the
        // retained tab fragment, so later callbacks update this instance.
        init(view);
        ((SearchTabFragment) mSearchTabFragment).setOnSearchSelectChangedListener(
                new SearchSelectListener() {
                    @Override
                    public void onSelectChanged(List<SearchItem> list) {
                        // A changed selection only hides the keyboard. The search itself waits for
                        // the filter button.
                        clearFocus(false);
                        mSearchItems = list;
                        // An empty selection returns the filter button to opening the filter
                        // screen.
                        if (mSearchItems.isEmpty()) {
                            actionSearch = false;
                            mFilter.setText(R.string.filters);
                        } else {
                            actionSearch = true;
                        }
                    }

                    @Override
                    public void onItemSelected(SearchItem searchItem) {
                        // Picking a single item searches at once: each child's old results are
                        // cleared, and the filter and request hold only that item's id.
                        searchIds = new ArrayList<>();
                        int selectedType = ((SearchTabFragment) mSearchTabFragment).getSelectedType();
                        if (currentFilter == null) {
                            currentFilter = Filter.getInst();
                        }

                        // Clearing happens before the request, so the children stay empty while it
                        // is in flight or if it fails.
                        for (BaseFragment fragment : mFragmentList) {
                            Searchable searchable = ((Searchable) fragment);
                            searchable.cleanSearch();
                        }

                        searchIds.add(searchItem.getId());
                        currentFilter.setSearchItemTyp(selectedType);
                        currentFilter.setStreets(searchIds);
                        Client.postMakeSearchLink(selectedType, searchIds, new OnResponseListener() {
                            @Override
                            public void onSuccess(JSONObject object) {
                                try {
                                    mSearchID = object.getString("data");
                                    setUnsaved();
                                    for (BaseFragment fragment : mFragmentList) {
                                        ((Searchable) fragment).searchWithId(mSearchID);
                                    }
                                    clearFocus(true);

                                    replaceFragment(mLast, R.id.container_search_fragment, true);
                                    actionSearch = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(JSONObject object, int error) {
                                actionSearch = false;
                            }
                        });
                    }

                    @Override
                    public void onSearchCurrentLocation() {
                        // A location search sends an empty id list together with a fresh default
                        // filter. It leaves currentFilter unchanged, so a later save stores the
                        // older filter.
                        searchIds = new ArrayList<>();
                        int selectedType = ((SearchTabFragment) mSearchTabFragment).getSelectedType();
                        Filter defaultFilter = Filter.defaultFilter();
                        defaultFilter.setSearchItemTyp(selectedType);

                        Client.postMakeSearchLink(selectedType, new ArrayList<String>(), new OnResponseListener() {
                            @Override
                            public void onSuccess(JSONObject object) {
                                try {
                                    mSearchID = object.getString("data");
                                    setUnsaved();
                                    for (BaseFragment fragment : mFragmentList) {
                                        ((Searchable) fragment).searchWithId(mSearchID);
                                    }
                                    clearFocus(true);

                                    replaceFragment(mLast, R.id.container_search_fragment, true);
                                    actionSearch = false;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailed(JSONObject object, int error) {
                                actionSearch = false;
                            }
                        },defaultFilter);
                    }
                });
        // The label names the view the toggle switches to, which is the opposite of mLast.
        if (mLast instanceof SearchMapFragment) {
            mSearchType.setText(mActivity.getString(R.string.title_activity_lists));
        } else {
            mSearchType.setText(R.string.fragment_search_map_view);
        }

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // The watcher is detached while the saved text is restored, so restoring does not send the
        // text to the tab fragment; it is attached again afterwards.
        mSearchView.removeTextChangedListener(watcher);
        super.onViewStateRestored(savedInstanceState);
        mSearchView.addTextChangedListener(watcher);
    }

    /**
     * The map reports data changes to the list through setDataChangeListener. The list is at index
     * 0, which makes it the default view.
     */
    private void initList() {
        SearchMapFragment mapFragment = new SearchMapFragment();
        SearchListFragment listFragment = new SearchListFragment();
        mapFragment.setDataChangeListener(listFragment);
        mFragmentList = new ArrayList<>();
        mFragmentList.add(listFragment);
        mFragmentList.add(mapFragment);
    }

    private void init(View view) {
        mLinearLayout = view.findViewById(R.id.layout_action_search);
        mSearchView = view.findViewById(R.id.input_fragment_search_search);
        mSearchLayout = view.findViewById(R.id.layout_search_icons);
        mCancel = view.findViewById(R.id.action_search_cancel);
        // Cancel stays hidden until the box gains focus.
        mCancel.setVisibility(View.GONE);
        mSave = view.findViewById(R.id.action_fragment_search_save_search);
        mSearchType = view.findViewById(R.id.action_fragment_search_map_view);
        mFilter = view.findViewById(R.id.action_fragment_search_filter);

        mSearchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus empties the box, hides the icon row and shows the suggestion tab.
                // Losing focus only hides cancel and leaves the tab in place.
                if (hasFocus) {
                    mSearchLayout.setVisibility(View.GONE);
                    mCancel.setVisibility(View.VISIBLE);
                    mSearchView.setText("");
                    openSearchTabFragment();
                } else {
                    mCancel.setVisibility(View.GONE);
                }
            }
        });


        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isSearchFocused) {
                } else {
                }
            }
        });
        mSearchView.setText("");

        mSearchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // On the Done key the text goes to the tab fragment and the keyboard hides, but
                // the tab stays shown. Returning false lets the default handling of the key run
                // too.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    ((SearchTabFragment) mSearchTabFragment).searchTextChanged(mSearchView.getText().toString());
                    lastSearch = mSearchView.getText().toString();
                    clearFocus(false);
                }
                return false;
            }
        });
        mSearchView.addTextChangedListener(watcher);
        mSearchView.setFocusableInTouchMode(true);
        mSearchView.setFocusable(true);
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel empties the box, resets the full search bar and puts the last results
                // child back in the container.
                mSearchView.setText("");
                clearFocus(true);
                replaceFragment(mLast, R.id.container_search_fragment, true);
            }
        });


        view.findViewById(R.id.action_fragment_search_save_search).setOnClickListener(mOnTabClicked);
        view.findViewById(R.id.action_fragment_search_map_view).setOnClickListener(mOnTabClicked);
        view.findViewById(R.id.action_fragment_search_filter).setOnClickListener(mOnTabClicked);

        // Refills the box on a rebuilt view. The watcher is already attached, so this also sends
        // the text to the tab fragment.
        if (!TextUtils.isEmpty(lastSearch)) {
            mSearchView.setText(lastSearch);
            clearFocus(false);
        }
        if (mFragmentList == null) {
            initList();
        }
        // An id here means a search was already active, or setSavedSearch stored one before the
        // view existed. The button becomes "remove", the list is shown and every child searches
        // that id again.
        if (!TextUtils.isEmpty(mSearchID)) {
            mSearchType.setText(mActivity.getString(R.string.title_activity_lists));
            if (mSave != null) {
                mSave.setText(R.string.fragment_search_remove_search);
                isSave = false;
                if (mLast != mFragmentList.get(0)) {
                    mLast = mFragmentList.get(0);
                    replaceFragment(mFragmentList.get(0), R.id.container_search_fragment, true);
                }
                // A NullPointerException from children that are not ready is caught, and the same
                // loop runs once more after 1500 ms.
                try {
                    for (BaseFragment fragment : mFragmentList) {
                        ((Searchable) fragment).searchWithId(mSearchID);
                    }
                } catch (NullPointerException x) {
                    // Child fragments may not be ready yet; retry after a delay
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (BaseFragment fragment : mFragmentList) {
                                ((Searchable) fragment).searchWithId(mSearchID);
                            }
                        }
                    }, 1500);
                }
                mSearchType.setText(mActivity.getString(R.string.title_activity_lists));
            }
        }
    }

    /**
     * With all false, only the keyboard hides and the icon row follows the text: shown when the
     * box is empty, hidden otherwise. With all true, the action row is also shown again, focus
     * leaves the box, the filter label is reset and cancel hides.
     */
    private void clearFocus(boolean all) {
        Utils.hideKeyboard(mActivity, mSearchView);
        mSearchLayout.setFocusable(false);
        if (TextUtils.isEmpty(mSearchView.getText().toString())) {
            mSearchLayout.setVisibility(View.VISIBLE);
        } else {
            mSearchLayout.setVisibility(View.GONE);
        }
        if (all) {
            mLinearLayout.setVisibility(View.VISIBLE);
            mSearchView.clearFocus();
            mFilter.setText(R.string.filters);
            mCancel.setVisibility(View.GONE);
        }

    }

    /**
     * Every edit sends the whole current text to the tab fragment and records it in lastSearch.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            ((SearchTabFragment) mSearchTabFragment).searchTextChanged(mSearchView.getText().toString());
            lastSearch = mSearchView.getText().toString();
        }
    };

    /**
     * The action row hides while the suggestion tab fills the container.
     */
    private void openSearchTabFragment() {
        mLinearLayout.setVisibility(View.GONE);
        this.replaceFragment(mSearchTabFragment, R.id.container_search_fragment, true);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The filter comes back as JSON in the "filter" extra and is parsed with Gson into a new
        // currentFilter.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_FILTER) {
            // Any new filter counts as unsaved, so the button goes back to save.
            setUnsaved();
            currentFilter = new Gson().fromJson(data.getStringExtra("filter"), Filter.class);
            // Empty lists are created only when no selection existed yet, so an earlier selection
            // is kept.
            if (mSearchItems == null) {
                mSearchItems = new ArrayList<>();
                searchIds = new ArrayList<>();
            }
            // A filter that carries its own search id needs no server call; each child is cleared
            // and searches that id as a home id.
            if (!TextUtils.isEmpty(currentFilter.getSearchId())) {
                mSearchID = currentFilter.getSearchId();
                for (BaseFragment fragment : mFragmentList) {
                    Searchable searchable = (Searchable) fragment;
                    searchable.cleanSearch();
                    searchable.searchByHomeId(mSearchID);
                }
                clearFocus(true);
                actionSearch = false;
            } else {
                // Otherwise a link is requested only when the filter has streets; with null
                // streets nothing is searched. The results child is not put back on the home-id
                // path above, but it is on this path.
                if (currentFilter.getStreets() != null) {
                    Client.postMakeSearchLink(currentFilter.getSearchItemTyp(), currentFilter.getStreets(), new OnResponseListener() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            try {
                                mSearchID = object.getString("data");
                                for (BaseFragment fragment : mFragmentList) {
                                    ((Searchable) fragment).cleanSearch();
                                    ((Searchable) fragment).searchWithId(mSearchID);
                                }
                                clearFocus(true);

                                replaceFragment(mLast, R.id.container_search_fragment, true);
                                actionSearch = false;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(JSONObject object, int error) {

                        }
                    }, currentFilter);
                }

            }

        }
    }

    /**
     * Loads a stored search by id and shows its results in the list. When mSave is null the view
     * does not exist yet. The id and filter are still stored, and init applies them once the view
     * is built. An id with no stored entry (removed since) loads nothing.
     */
    public void setSavedSearch(final String searchID) {
        // The saved entry is looked up by id. A missing entry closes the Realm and returns without
        // changing any state.
        try {
            Realm realm = Realm.getDefaultInstance();
            SavedSearch search = realm.where(SavedSearch.class).equalTo("mSearchID", searchID).findFirst();
            if (search == null) {
                realm.close();
                return;
            }
            currentFilter = search.getFilter();
            mSearchID = search.getSearchID();
            realm.close();
            // The view exists, so the search is applied now: the button becomes "remove", the list
            // becomes mLast and every child searches again from empty.
            if (mSave != null) {
                mSave.setText(R.string.fragment_search_remove_search);
                isSave = false;
                mLast = mFragmentList.get(0);
                for (BaseFragment fragment : mFragmentList) {
                    ((Searchable) fragment).cleanSearch();
                    ((Searchable) fragment).searchWithId(mSearchID);
                }
                replaceFragment(mFragmentList.get(0), R.id.container_search_fragment, true);
                mSearchType.setText(mActivity.getString(R.string.title_activity_maps));
            }
        } catch (NullPointerException e) {
            // Not ready yet; retry after a delay
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The whole lookup is repeated. Each new NullPointerException schedules
                    // another attempt after 1500 ms, so retries go on until a call finishes
                    // without one.
                    setSavedSearch(searchID);
                }
            }, 1500);
        }
    }

}
