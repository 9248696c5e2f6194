/*
 * Hosts the main tabbed screen with five tabs: discover, search, add, favorites and more.
 * Selecting a tab opens the fragment at the same index of mFragments in the shared container. The
 * add tab is the exception: it launches SubmitRecyclerActivity and then moves selection back to
 * discover. The favorites icon carries a badge with the number of SavedHome rows, redrawn by
 * updateBadge from Realm change listeners and tab events. A back-stack listener keeps the selected
 * tab in step with the shown fragment, and a currency or language change sets needToReload so
 * onResume rebuilds the activity.
 */
package com.quavivel.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.quavivel.R;
import com.quavivel.fragments.BaseFragment;
import com.quavivel.fragments.DiscoverFragment;
import com.quavivel.fragments.FavoritesFragment;
import com.quavivel.fragments.SearchFragment;
import com.quavivel.fragments.SeeAllFragment;
import com.quavivel.fragments.more.MoreFragment;
import com.quavivel.models.SavedHome;
import com.quavivel.models.SavedSearch;
import com.quavivel.receivers.NetworkStatusService;
import com.quavivel.utils.PrefManager;
import com.quavivel.widgets.BadgePosition;
import com.quavivel.widgets.DrawableBadge;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class MyRealityMain extends BaseActivity {
    /**
     * Live query of all saved homes; its size is the favorites badge count, and its change
     * listener triggers badge redraws.
     */
    RealmResults<SavedHome> savedHomes;
    RealmResults<SavedSearch> savedSearches;
    // The instance both result sets come from; they are watched until destroy, which closes it.
    private Realm mRealm;
    View container;
    /**
     * Chooses the selected or normal favorites artwork whenever the badge is redrawn.
     */
    private boolean isFavSelected;
    /**
     * While false, a saved-home change also asks DiscoverFragment to refresh its data.
     */
    private boolean isDiscoverSelected = true;
    private TabLayout mTabs;
    private List<BaseFragment> mFragments;
    private int selectedTabColor;
    private int unselectedTabColor;
    /**
     * Set by the currency and language listeners and consumed once by onResume, which restarts the
     * activity.
     */
    private boolean needToReload;

    /**
     * Both arrays are indexed by tab position 0 to 4; slot 2 holds the same add icon in each, so
     * the add tab never changes look.
     */
    int[] normalIcons = {R.drawable.ic_discover, R.drawable.ic_search, R.drawable.ic_add, R.drawable.ic_fav_normal, R.drawable.ic_more};
    int[] selectedIcons = {R.drawable.ic_discovery_selected, R.drawable.ic_search_selected, R.drawable.ic_add, R.drawable.ic_fav_selected, R.drawable.ic_more_selected};

    private TabLayout.OnTabSelectedListener mOnTabListener = new TabLayout.OnTabSelectedListener() {
        // Position of the last unselected tab. TabLayout reports the unselect before the select,
        // so inside onTabSelected this holds the tab being left.
        int lastSelected;

        @Override
        public void onTabSelected(@NonNull TabLayout.Tab tab) {
            int pos = tab.getPosition();
            Drawable drawable;
            // On favorites, shows the selected icon with a badge when there are saved homes; for
            // example, 3 saved homes draw a badge with 3.
            if (pos == 3) {
                isFavSelected = true;
                int savedCount = getSavedCount();
                int iconID = selectedIcons[pos];
                if (savedCount > 0) {
                    drawable = getDrawableWithBadge(iconID, savedCount);
                    mTabs.getTabAt(3).setIcon(drawable);
                } else {
                    mTabs.getTabAt(3).setIcon(iconID);
                }
                updateBadge();
            } else {
                isFavSelected = false;
                if (pos != 2) {
                    tab.setIcon(selectedIcons[pos]);
                }
            }

            isDiscoverSelected = pos == 0;

            if (pos != 2) {
                setCurrentTabFragment(tab.getPosition());
            } else {
                // The add tab opens no fragment. onTabUnselected has just reset every icon to
                // normal, so the previous tab's selected icon and flags are restored here as if it
                // were still active.
                if (lastSelected == 3) {
                    isFavSelected = true;
                    int savedCount = getSavedCount();
                    int iconID = selectedIcons[3];
                    if (savedCount > 0) {
                        drawable = getDrawableWithBadge(iconID, savedCount);
                        mTabs.getTabAt(3).setIcon(drawable);
                    } else {
                        mTabs.getTabAt(3).setIcon(iconID);
                    }
                } else {
                    isFavSelected = false;
                    mTabs.getTabAt(lastSelected).setIcon(selectedIcons[lastSelected]);
                }

                isDiscoverSelected = lastSelected == 0 ? true : false;
                updateBadge();

                // Launches the submit screen, then selects discover on the UI thread so the bar
                // never rests on the add tab. That selection passes through onTabSelected again
                // and opens DiscoverFragment.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(new Intent(MyRealityMain.this, SubmitRecyclerActivity.class));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTabs.getTabAt(0).select();
                            }
                        });
                    }
                }).start();
            }
        }

        @Override
        public void onTabUnselected(@NonNull TabLayout.Tab tab) {
            // Resets all five icons, which also removes any badge drawable from favorites.
            for (int i = 0; i < 5; i++) {
                mTabs.getTabAt(i).setIcon(normalIcons[i]);
            }
            lastSelected = tab.getPosition();

            // Leaving favorites keeps its badge on the normal icon; leaving any other tab clears
            // isFavSelected and redraws the badge.
            if (lastSelected == 3) {

                int savedCount = getSavedCount();
                int iconID = normalIcons[lastSelected];
                Drawable drawable;
                if (savedCount > 0) {
                    drawable = getDrawableWithBadge(iconID, savedCount);
                    mTabs.getTabAt(3).setIcon(drawable);
                } else {
                    mTabs.getTabAt(3).setIcon(iconID);
                }
            } else {
                isFavSelected = false;
                updateBadge();
            }


        }

        @Override
        public void onTabReselected(@NonNull TabLayout.Tab tab) {
            // Reselecting discover reopens its fragment, and through setCurrentTabFragment this
            // also pops a SeeAllFragment shown over it.
            if (tab.getPosition() == 0) {
                tab.setIcon(selectedIcons[0]);
                setCurrentTabFragment(tab.getPosition());
            }
        }
    };

    // Selects the tab whose fragment is now shown in the container.
    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // Matches by simple class name, so the tab follows whichever fragment class is shown;
            // for example, a shown SearchFragment selects tab 1.
            mLastOpenFragment = findShownFragment(R.id.quavivel_container_id);
            if (mLastOpenFragment != null) {
                for (int i = 0; i < mFragments.size(); i++) {
                    if (mLastOpenFragment.getClass().getSimpleName().equals(mFragments.get(i).getClass().getSimpleName())) {
                        mTabs.getTabAt(i).select();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quavivel);
        init();
        // Registered after init, because the listener reads mTabs and mFragments, which init
        // creates.
        mFragmentManager.addOnBackStackChangedListener(backStackListener);
        container = findViewById(R.id.quavivel_container_id);
        startSyncService();
        findViewById(R.id.fab_btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void startSyncService() {
        Intent intent = new Intent(this, NetworkStatusService.class);
        startService(intent);
    }

    private void init() {
        mTabs = findViewById(R.id.tabs_activity_quavivel);
        // initFragmentList registers the tab listener before setupTabs adds the tabs, so adding
        // tab 0 as selected already fires onTabSelected and opens DiscoverFragment.
        initFragmentList();
        setupTabs();
        PrefManager.getInst().setCurrencyListener(new PrefManager.CurrencyListener() {
            @Override
            public void onCurrencyChanged(String CurrencyCode) {
                // Both listeners only raise the flag; the rebuild waits for the next onResume.
                needToReload = true;
            }
        });
        PrefManager.getInst().setLangListener(new PrefManager.LangListener() {
            @Override
            public void onLangChanged(String langCode) {
                needToReload = true;
            }
        });

        checkUpdated();
    }

    private void checkUpdated() {
        // Closing the notice, whether through OK or by any dismissal, calls setVersionUpdated.
        if ( PrefManager.getInst().isUpdateNeeded()) {
            new AlertDialog.Builder(this).setTitle(R.string.app_name)
                    .setMessage("Application updated to newer version")
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            PrefManager.getInst().setVersionUpdated();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PrefManager.getInst().setVersionUpdated();
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onResume() {
        // Removes every fragment, drops the list, and restarts with the same intent so all tabs
        // are rebuilt under the new currency or language; the flag is then cleared for the next
        // change.
        if (needToReload) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            for (Fragment f : mFragmentManager.getFragments()) {
                transaction.remove(f);
            }
            transaction.commit();
            mFragments.clear();
            mFragments = null;
            finish();
            startActivity(getIntent());
            needToReload = false;
        }
        // Whenever sViewedHome is non-null at resume, the apartment view for it is opened on top.
        if (sViewedHome != null) {
            startActivity(ApartmentViewActivity.createIntent(this, sViewedHome));
        }
        super.onResume();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // A change to saved homes refreshes the badge. While discover is not shown, it also tells
        // DiscoverFragment to refresh. It stays while the activity is stopped, so the one added at an earlier start
        // is dropped first.
        savedHomes.removeAllChangeListeners();
        savedHomes.addChangeListener(new RealmChangeListener<RealmResults<SavedHome>>() {
            @Override
            public void onChange(RealmResults<SavedHome> element) {
                updateBadge();
                if (!isDiscoverSelected) {
                    try {
                        ((DiscoverFragment) mFragments.get(0)).notifyDataChanged();
                    } catch (Exception ex) {

                    }
                }
            }
        });


        // Paired with the removal in onPause. A pause followed by a resume without a stop leaves
        // it unregistered until the next onStart.
        savedSearches.addChangeListener(new RealmChangeListener<RealmResults<SavedSearch>>() {
            @Override
            public void onChange(RealmResults<SavedSearch> element) {
                updateBadge();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the saved-search listeners are removed here; the saved-homes listener lives until
        // onDestroy or the next onStart.
        savedSearches.removeAllChangeListeners();
    }

    private void setupTabs() {
        // The queries are created before any tab is added, because badge code run from tab events
        // and from the posted runnable reads savedHomes.
        mRealm = Realm.getDefaultInstance();
        savedHomes = mRealm.where(SavedHome.class).findAll();
        savedSearches = mRealm.where(SavedSearch.class).findAll();
        // Five tabs, the first selected; these positions fix the indices used by the icon arrays
        // and mFragments.
        mTabs.addTab(mTabs.newTab(), true);
        mTabs.addTab(mTabs.newTab(), false);
        mTabs.addTab(mTabs.newTab(), false);
        mTabs.addTab(mTabs.newTab(), false);
        mTabs.addTab(mTabs.newTab(), false);
        selectedTabColor = ContextCompat.getColor(this, R.color.colorPrimary);
        unselectedTabColor = ContextCompat.getColor(this, R.color.tab_unselected_day);
        mTabs.setSelectedTabIndicatorHeight(0); // Hide underline
        mTabs.getTabAt(0).setIcon(R.drawable.ic_discovery_selected);
        mTabs.getTabAt(0).setText(getString(R.string.tab_name_discover));
        mTabs.getTabAt(1).setIcon(R.drawable.ic_search);
        mTabs.getTabAt(1).setText(getString(R.string.tab_name_search));
        mTabs.getTabAt(2).setIcon(R.drawable.ic_add);
        mTabs.getTabAt(3).setIcon(R.drawable.ic_fav_normal);
        // Posted to the current thread's looper, so the badge is drawn after the current creation
        // work finishes; any exception leaves the plain icon set just above.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    int savedCount = getSavedCount();
                    Drawable drawable;
                    if (savedCount > 0) {
                        drawable = getDrawableWithBadge(R.drawable.ic_fav_normal, savedCount);
                        mTabs.getTabAt(3).setIcon(drawable);
                    } else {
                        mTabs.getTabAt(3).setIcon(R.drawable.ic_fav_normal);
                    }
                } catch (Exception e) {
                }
            }
        });

        mTabs.getTabAt(3).setText(getString(R.string.tab_name_favorites));
        mTabs.getTabAt(4).setIcon(R.drawable.ic_more);
        mTabs.getTabAt(4).setText(getString(R.string.tab_name_more));

        // Tints the starting icons: discover and add in the primary colour, the other three in the
        // unselected colour.
        mTabs.getTabAt(0).getIcon().setColorFilter(selectedTabColor, PorterDuff.Mode.SRC_IN);
        mTabs.getTabAt(1).getIcon().setColorFilter(unselectedTabColor, PorterDuff.Mode.SRC_IN);
        mTabs.getTabAt(2).getIcon().setColorFilter(selectedTabColor, PorterDuff.Mode.SRC_IN);
        mTabs.getTabAt(3).getIcon().setColorFilter(unselectedTabColor, PorterDuff.Mode.SRC_IN);
        mTabs.getTabAt(4).getIcon().setColorFilter(unselectedTabColor, PorterDuff.Mode.SRC_IN);

    }

    /**
     * Redraws the favorites icon from isFavSelected and the current count: 0 gives the bare icon,
     * 5 gives the icon with a 5 badge. Any exception leaves the icon as it was.
     */
    private void updateBadge() {
        try {
            Drawable drawable;
            int iconID;
            if (isFavSelected) {
                iconID = selectedIcons[3];
            } else {
                iconID = normalIcons[3];
            }
            int savedCount = getSavedCount();
            if (savedCount > 0) {
                drawable = getDrawableWithBadge(iconID, savedCount);
                mTabs.getTabAt(3).setIcon(drawable);
            } else {
                mTabs.getTabAt(3).setIcon(iconID);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Builds the badged icon with DrawableBadge, capping the counter at 99 through maximumCounter.
     */
    private Drawable getDrawableWithBadge(int iconID, int counter) {
        return new DrawableBadge.Builder(this)
                .drawableResId(iconID)
                .badgeColor(R.color.colorPrimary)
                .badgePosition(BadgePosition.TOP_RIGHT)
                .badgeSize(R.dimen.default_badge_size)
                .textColor(R.color.white)
                .showBorder(false)
                .maximumCounter(99)
                .build()
                .get(counter);
    }

    /**
     * Reads the live result set, so the count follows Realm writes without a new query.
     */
    private int getSavedCount() {
        return savedHomes.size();
    }

    /**
     * List index equals tab position; slot 2 is a plain BaseFragment that onTabSelected never
     * opens, because the add tab launches an activity instead.
     */
    private void initFragmentList() {
        mFragments = new ArrayList<>();
        mFragments.add(new DiscoverFragment());
        mFragments.add(new SearchFragment());
        mFragments.add(new BaseFragment());
        mFragments.add(new FavoritesFragment());
        mFragments.add(new MoreFragment());
        mTabs.addOnTabSelectedListener(mOnTabListener);
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before the Realm is closed, since closing it invalidates
        // savedHomes.
        super.onDestroy();
        savedHomes.removeAllChangeListeners();
        mRealm.close();
    }

    private void setCurrentTabFragment(int position) {
        // A SeeAllFragment on top is popped first so the chosen tab's fragment replaces it;
        // failures to pop or open are ignored.
        if (mLastOpenFragment instanceof SeeAllFragment) {
            try {
                mFragmentManager.popBackStack();
            } catch (Exception ex) {
            }
        }
        try {
            openFragment(mFragments.get(position), R.id.quavivel_container_id);
        } catch (Exception ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back from SeeAllFragment returns to discover; anywhere else it finishes the activity
        // rather than walking the fragment back stack.
        if (mLastOpenFragment instanceof SeeAllFragment) {
            mFragmentManager.popBackStack();
            openFragment(mFragments.get(0), R.id.quavivel_container_id);
            mTabs.getTabAt(0).select();
        } else {
            finish();
        }
    }

    /**
     * Hands the saved search id to SearchFragment, swaps the icons and selects tab 1; that
     * selection opens the search fragment through onTabSelected when tab 1 was not already
     * selected.
     */
    public void openSavedSearch(String searchId) {
        ((SearchFragment) mFragments.get(1)).setSavedSearch(searchId);
        int selectedTab = this.mTabs.getSelectedTabPosition();
        mTabs.getTabAt(selectedTab).setIcon(normalIcons[selectedTab]);
        mTabs.getTabAt(1).setIcon(selectedIcons[1]);
        mTabs.getTabAt(1).select();
        mLastOpenFragment = mFragments.get(1);
    }

    @Override
    public void showMessage() {
        findViewById(R.id.label_internet_error).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMessage(boolean refresh) {
        // With refresh set, the whole activity is recreated, so every tab reloads its data.
        if (refresh) {
            recreate();
        }
        findViewById(R.id.label_internet_error).setVisibility(View.GONE);

    }

    /**
     * Shows a SeeAllFragment in the container with the discover icon set to normal; back or any
     * tab selection later pops it.
     */
    public void openFragment(SeeAllFragment seeAllFragment) {
        mTabs.getTabAt(0).setIcon(normalIcons[0]);
        openFragment(seeAllFragment, R.id.quavivel_container_id);
    }
}
