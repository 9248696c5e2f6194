/*
 * Hosts the form for submitting a new home listing as a vertical RecyclerView driven by
 * SubmitAdapter. init sets up the list, then fetches facilities and regions in two independent
 * requests. Each reply is parsed with Gson into Regions objects and handed to the adapter, in
 * whatever order the replies arrive. Resume events, activity results and picked images are
 * forwarded to the adapter, and the connection-error label is toggled by showMessage and
 * hideMessage.
 */
package com.quavivel.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.quavivel.R;
import com.quavivel.adapters.SubmitAdapter;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.models.Regions;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitRecyclerActivity extends BaseActivity {
  private RecyclerView recyclerView;
  SubmitAdapter adapter;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_submit_recycler);
    init();
    getFbAnalytics().setCurrentScreen(this, "SubmitNewHome", "SubmitNewHome");
  }

  @Override protected void onResume() {
    super.onResume();
    if(adapter   != null)
      adapter.onResume();
  }

  private void init() {
    recyclerView = findViewById(R.id.recyclerSubmit);

    recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

    adapter = new SubmitAdapter(this, recyclerView);

    recyclerView.setAdapter(adapter);
    findViewById(R.id.action_bak_submit_listing).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });

    Client.getFacilities(new OnResponseListener() {
      @Override public void onSuccess(JSONObject response) {
        try {
          JSONArray data = response.getJSONArray("data");
          Gson gson = new Gson();
          // Facilities reuse the Regions model; each array element is turned back into a string so
          // Gson can map it.
          ArrayList<Regions> facilitiesList = new ArrayList<>();

          for (int i = 0; i < data.length(); i++) {
            Regions facility = gson.fromJson(data.getJSONObject(i).toString(), Regions.class);
            facilitiesList.add(facility);
          }
          adapter.addFacilities(facilitiesList);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override public void onFailed(JSONObject response, int code) {

      }
    });

    Client.getRegions(new OnResponseListener() {
      @Override public void onSuccess(JSONObject response) {

        try {
          JSONArray data = response.getJSONArray("data");
          Gson gson = new Gson();
          ArrayList<Regions> regionsList = new ArrayList<>();
          // Filled in step with regionsList, so titles.get(i) is the name of regionsList.get(i).
          ArrayList<String> titles = new ArrayList<>();

          for (int i = 0; i < data.length(); i++) {
            Regions region = gson.fromJson(data.getJSONObject(i).toString(), Regions.class);
            regionsList.add(region);
            titles.add(region.getName());
          }
          adapter.addRegionsAndTitles(regionsList,titles);
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override public void onFailed(JSONObject response, int code) {

      }
    });
  }


  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Every result is forwarded to the adapter regardless of request code.
    adapter.onActivityResult(requestCode,resultCode,data);
  }

  @Override public void showMessage() {
    findViewById(R.id.label_internet_error).setVisibility(View.VISIBLE);
  }

  @Override public void hideMessage(boolean isRefresh) {
    if (isRefresh) {
      // A refresh recreates the whole activity, which runs init again and fetches both lists anew.
      recreate();
    }
    findViewById(R.id.label_internet_error).setVisibility(View.GONE);
  }

  @Override public void onImagesSelected(@NotNull List<? extends Uri> uris) {
    adapter.onImagesSelected(uris);
  }
}
