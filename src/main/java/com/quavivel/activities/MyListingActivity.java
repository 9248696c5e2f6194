/*
 * Lists the homes recorded locally as the user's own listings. onCreate reads every MyListing row
 * from the default Realm and requests each home from Client by its search id. Each successful
 * reply is parsed with Gson into a Home and appended to homes, the same list the adapter was given
 * in init, and the adapter is then told its data changed.
 */
package com.quavivel.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavivel.R;
import com.quavivel.adapters.search.SearchListFragmentAdapter;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.models.Home;
import com.quavivel.models.MyListing;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyListingActivity extends BaseActivity {
    List<Home> homes;
    private SearchListFragmentAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private View emptyText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_listings);
        // homes must exist before init runs, because the adapter keeps this list instance and
        // later additions show through it.
        homes = new ArrayList<>();
        init();
        Realm realm = Realm.getDefaultInstance();
        RealmResults<MyListing> myListings = realm.where(MyListing.class).findAll();
        for(MyListing listing : myListings){
            Client.getItem(listing.getSearchId(), new OnResponseListener() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        Gson gson = new Gson();
                        Home home = gson.fromJson(jsonObject.toString(), Home.class);
                        // Rows appear in the order replies arrive; a reply that fails to parse, or
                        // a failed request, adds no row.
                        MyListingActivity.this.homes.add(home);
                        mAdapter.notifyDataSetChanged();
                    }
                    catch(Exception ex){

                    }
                }

                @Override
                public void onFailed(JSONObject jsonObject, int i) {

                }
            });
        }
        // Each search id is read inside the loop, before the Realm is closed here.
        realm.close();
    }

    private void init() {
        mRecyclerView = findViewById(R.id.recycler_my_listing);
        emptyText = findViewById(R.id.no_result_my_listing);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mAdapter = new SearchListFragmentAdapter(this, homes, emptyText, mRecyclerView, false);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getFbAnalytics().setCurrentScreen(this, "AddHomePage", "AddHomePage");
    }
}
