/*
 * Shows the results for one search id in two tabs, a list and a map, swapping a fragment into a
 * single container when the tab changes. init adds the tabs and builds the fragment list in the
 * same order, so tab position i opens list element i, then opens the list fragment. Fragments read
 * the id through getSearchId, and setDataChangeListener forwards a listener to the list fragment.
 */
package com.quavivel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import com.google.android.material.tabs.TabLayout;
import com.quavivel.R;
import com.quavivel.fragments.BaseFragment;
import com.quavivel.fragments.SearchListFragment;
import com.quavivel.fragments.SearchMapFragment;
import com.quavivel.intefaces.DataChangeListener;

import java.util.ArrayList;
import java.util.List;

public class SeeAllActivity extends BaseActivity {
  public static final String ID = "id";

  private TabLayout mTabs;

  /**
   * Index 0 is the list fragment and index 1 the map fragment; openSelectedFragment and
   * setDataChangeListener rely on this order.
   */
  private List<BaseFragment> mFragmentList;

  private String mId;

  private TabLayout.OnTabSelectedListener mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
    @Override public void onTabSelected(TabLayout.Tab tab) {
      openSelectedFragment(tab.getPosition());
    }

    @Override public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override public void onTabReselected(TabLayout.Tab tab) {
    }
  };

  private void openSelectedFragment(int position) {
    openFragment(mFragmentList.get(position), R.id.container_see_all, false);
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_see_all);
    mId = getIntent().getStringExtra(ID);

    setTitle("");

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    init();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  private void init() {
    mTabs = findViewById(R.id.tab_see_all);
    // The first tab is selected before the listener is attached, so no callback fires and
    // openSelectedFragment(0) below opens the list itself.
    mTabs.addTab(mTabs.newTab(), true);
    mTabs.addTab(mTabs.newTab(), false);
    mTabs.getTabAt(0).setText(getString(R.string.list_view));
    mTabs.getTabAt(1).setText(getString(R.string.map_vew));

    mTabs.addOnTabSelectedListener(mTabSelectedListener);

    mFragmentList = new ArrayList<>();
    mFragmentList.add(new SearchListFragment());
    mFragmentList.add(new SearchMapFragment());

    openSelectedFragment(0);
  }

  public static Intent createIntent(BaseActivity act, String id) {
    Intent intent = new Intent(act, SeeAllActivity.class);
    intent.putExtra(ID, id);
    return intent;
  }

  @Override public void onBackPressed() {
    finish();
  }

  public String getSearchId() {
    return mId;
  }

  /**
   * Casts element 0, so it works only after init has run and while the list fragment stays first.
   */
  public void setDataChangeListener(DataChangeListener dataChangeListener){
    ((SearchListFragment)mFragmentList.get(0)).setDataChangeListener(dataChangeListener);
  }
}
