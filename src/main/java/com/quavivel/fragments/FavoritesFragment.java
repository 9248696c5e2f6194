/*
 * Favorites screen with two tabs, homes and saved searches, that share one RecyclerView. A tab tap
 * swaps the adapter on that view and restyles both tabs; spacing decoration is kept only on the
 * homes list. The Edit button switches the current adapter into or out of editing mode and unlocks
 * or locks swiping. Each swiped row shows a Delete button that removes the row from whichever
 * adapter is showing. isHomes tracks which tab is showing, and isEdit holds what the next Edit tap
 * will do. Each start asks both adapters to reload their data.
 */
package com.quavivel.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quavivel.R;
import com.quavivel.adapters.favorites.FavFragmentHomesAdapter;
import com.quavivel.adapters.favorites.FavFragmentSearchesAdapter;
import com.quavivel.helpers.SwipeHelper;
import com.quavivel.intefaces.RemovableItems;
import com.quavivel.utils.Utils;
import com.quavivel.widgets.SpacesItemDecoration;

import java.util.List;

public class FavoritesFragment extends BaseFragment {

    private TextView mHomes, mSearches, mEdit;
    private RecyclerView mRecyclerView;
    private FavFragmentHomesAdapter mHomesAdapter;
    private FavFragmentSearchesAdapter mSearchesAdapter;
    /**
     * True means the next Edit tap enters editing; it is flipped at the end of every tap.
     */
    private boolean isEdit = true;
    /**
     * Decides which adapter the Edit button updates. It must match the adapter set on
     * mRecyclerView.
     */
    private boolean isHomes;
    /**
     * One instance is created and kept so the same decoration can be removed and added again
     * without stacking copies.
     */
    SpacesItemDecoration spacesItemDecoration;
    private SwipeHelper swipeHelper;

    private View.OnClickListener mOnFavTabsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both tabs are reset to unselected with the primary color. Then the tapped one gets
            // white text and the selected state. The cast assumes this listener is only set on
            // TextViews.
            mHomes.setSelected(false);
            mSearches.setSelected(false);
            mHomes.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
            mSearches.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
            ((TextView)(v)).setTextColor(ContextCompat.getColor(mActivity, R.color.white));
            v.setSelected(true);
            switch (v.getId()) {
                case R.id.action_fragment_fav_home:
                    mRecyclerView.setAdapter(mHomesAdapter);
                    // Taken off first, so a tap on the tab already shown does not add it twice.
                    mRecyclerView.removeItemDecoration(spacesItemDecoration);
                    mRecyclerView.addItemDecoration(spacesItemDecoration);
                    mHomesAdapter.notifyDataSetChanged();
                    isHomes = true;
                    break;
                case R.id.action_fragment_fav_searches:
                    mRecyclerView.setAdapter(mSearchesAdapter);
                    // The searches list is shown without the spacing decoration.
                    mRecyclerView.removeItemDecoration(spacesItemDecoration);
                    mSearchesAdapter.notifyDataSetChanged();
                    isHomes = false;
                    break;
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        setCurrentScreen("FavoritesPage", "FavoritesPage");
    }

    private void initViews(View view) {

        spacesItemDecoration = new SpacesItemDecoration(10);

        mHomes = view.findViewById(R.id.action_fragment_fav_home);
        mSearches = view.findViewById(R.id.action_fragment_fav_searches);
        mEdit = view.findViewById(R.id.action_edit_favorites);
        // The starting styles match what a tap on the homes tab produces, since homes is the first
        // adapter shown.
        mHomes.setTextColor(ContextCompat.getColor(mActivity, R.color.white));
        mSearches.setTextColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        mHomes.setOnClickListener(mOnFavTabsClick);
        mSearches.setOnClickListener(mOnFavTabsClick);
        mHomes.setSelected(true);
        mSearches.setSelected(false);
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entering editing: the label becomes Cancel, swiping is unlocked and the current
                // adapter is told it is editing (isEdit is true here).
                if (isEdit) {
                    mEdit.setText(R.string.cancel);
                    swipeHelper.setLocked(false);
                    if (isHomes) {
                        mHomesAdapter.setEditing(isEdit);
                        mHomesAdapter.notifyDataSetChanged();
                    } else {
                        mSearchesAdapter.setEditing(isEdit);
                        mSearchesAdapter.notifyDataSetChanged();
                    }

                }else {
                    // Leaving editing: any row left swiped open is closed before swiping is
                    // locked, then the current adapter gets false.
                    swipeHelper.recoverSwipedItem();
                    swipeHelper.setLocked(true);
                    if (isHomes) {
                        mHomesAdapter.setEditing(isEdit);
                        mHomesAdapter.notifyDataSetChanged();
                    } else {
                        mSearchesAdapter.setEditing(isEdit);
                        mSearchesAdapter.notifyDataSetChanged();
                    }
                    mEdit.setText(R.string.edit);
                }
                // Example: start true, first tap enters editing and sets false, second tap leaves
                // editing and sets true again.
                isEdit = !isEdit;

            }
        });

        mRecyclerView = view.findViewById(R.id.recycler_fragment_favorites);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The decoration is added up front because the homes tab, which uses it, is shown first.
        mRecyclerView.addItemDecoration(spacesItemDecoration);

        mHomesAdapter = new FavFragmentHomesAdapter(mActivity);
        mSearchesAdapter = new FavFragmentSearchesAdapter(mActivity);
        mRecyclerView.setAdapter(mHomesAdapter);
        isHomes = true;

        // Built after both adapters exist so delete taps can reach them. The open and close
        // callbacks do nothing.
        swipeHelper = new SwipeHelper(mActivity, mRecyclerView, new SwipeHelper.SwipeListener() {
            @Override
            public void onSwipedOpened() {
            }

            @Override
            public void onSwipedClose() {
            }
        }) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons) {
                // Each swiped row gets one Delete button whose text size is 16sp converted to
                // pixels for this activity.
                underlayButtons.add(new UnderlayButton(
                        getString(R.string.delete),
                        0,
                        Color.parseColor("#FF3C30"),
                        Utils.convertSpToPixels(16f, mActivity),
                        new UnderlayButtonClickListener() {
                            @Override
                            public void onClick(int pos) {
                                // The adapter is looked up at tap time, so the delete goes to
                                // whichever tab is showing. Both adapters must implement
                                // RemovableItems, or this cast throws.
                                RemovableItems removableItems = (RemovableItems) mRecyclerView.getAdapter();
                                removableItems.removeItem(pos);
                            }
                        }
                ));
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both adapters reload on every start, including returns from other activities, whichever
        // tab is showing.
        if(mSearchesAdapter != null){
            mSearchesAdapter.dataChanged();
        }
        if(mHomesAdapter!= null){
            mHomesAdapter.dataChanged();
        }
    }
}
