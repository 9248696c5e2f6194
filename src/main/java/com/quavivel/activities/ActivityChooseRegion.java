/*
 * Shows a list of Regions, each with a tick, through ChooseAdapter, and finishes with the ticked
 * items as the result. Which list it shows depends on two boolean extras that the three
 * createIntent methods set. In plain mode it shows the list passed in the intent. In additional
 * mode it fetches items with Client.getAdditional and fills mData when the response arrives.
 * Outside submit mode it also re-ticks items whose ids match the passed earlier selection. init
 * must run after setContentView because every view it looks up comes from that layout.
 */
package com.quavivel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.quavivel.R;
import com.quavivel.adapters.filters.ChooseAdapter;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.models.Regions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picker that returns the ticked Regions under the "selected" extra. The flags the createIntent
 * methods put on the intent decide which list it shows.
 */
public class ActivityChooseRegion extends BaseActivity {
    private static final String DATA= "data";
    /**
     * Keys of the two mode flags. ADDITIONAL_FOR_SUBMIT is read only when ADDITIONAL is true, so
     * it has no effect in plain mode.
     */
    private static final String ADDITIONAL = "additional", ADDITIONAL_FOR_SUBMIT = "additional_for_submit";
    private ListView mListView;
    /**
     * The list that backs the adapter. In additional mode it starts empty and grows only inside
     * the response callback, so until then the screen shows no rows.
     */
    private ArrayList<Regions> mData;
    private ChooseAdapter mAdapter;
    private TextView mTitle;
    /**
     * Read from the intent, so an instance the system restores keeps the mode it was opened in.
     */
    private boolean isAdditional = false;
    /**
     * True only for intents from createIntentAdditionalForSubmit. It stops both the reading and
     * the re-ticking of an earlier selection.
     */
    private boolean isAdditionalForSubmit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_region);
        init();
    }

    /**
     * Reads the mode flags first because they choose which branch builds the adapter further down.
     */
    private void init() {
        isAdditional = getIntent().getBooleanExtra(ADDITIONAL, false);
        isAdditionalForSubmit = getIntent().getBooleanExtra(ADDITIONAL_FOR_SUBMIT, false);
        mListView = findViewById(R.id.list_view_choose);
        mTitle = findViewById(R.id.label_choose_title);
        findViewById(R.id.action_back_apartment_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Back returns the selection only if at least one item is ticked. Otherwise it sets
               // RESULT_CANCELED with no data, so this button never returns an empty list.
               if(mAdapter != null && mAdapter.getSelectedData().size() > 0){
                    Intent result = new Intent();
                    Bundle data = new Bundle();
                    data.putParcelableArrayList("selected", mAdapter.getSelectedData());
                    result.putExtras(data);
                    setResult(RESULT_OK,result);
                    finish();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });
        // Unlike back, this button always returns RESULT_OK, so the caller can receive an empty
        // "selected" list.
        findViewById(R.id.action_holder_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.getSelectedData();
                Intent result = new Intent();
                Bundle data = new Bundle();
                data.putParcelableArrayList("selected", mAdapter.getSelectedData());
                result.putExtras(data);
                setResult(RESULT_OK,result);
                finish();
            }
        });
        if(!isAdditional) {
            // The shown rows are the passed objects themselves, so their ticks start from the
            // selection flags the caller set.
            mData = getIntent().getExtras().getParcelableArrayList(DATA);
            mAdapter = new ChooseAdapter(mData, this);
            mListView.setAdapter(mAdapter);
        } else {
            // The submit variant passes no list, so the list is read only outside that mode. Here
            // the passed list is the earlier selection, not the items shown.
            final ArrayList<Regions> chosen = !isAdditionalForSubmit
                    ? getIntent().getExtras().<Regions>getParcelableArrayList(DATA) : null;
            mData = new ArrayList<>();
            mAdapter = new ChooseAdapter(mData, this);
            mListView.setAdapter(mAdapter);
            mTitle.setText(R.string.additional);
            // The callback runs after init has returned, and it is the only place in this branch
            // that adds rows.
            Client.getAdditional(new OnResponseListener() {
                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        JSONArray array = object.getJSONArray("data");
                        Gson gson = new Gson();
                        for (int i = 0; i < array.length(); i++) {
                            // Each element of the "data" array becomes one Regions object through
                            // Gson, which maps JSON keys onto the model's fields.
                            Regions item = gson.fromJson(array.getJSONObject(i).toString(), Regions.class);
                            mData.add(item);
                        }
                        if(!isAdditionalForSubmit) {
                            // Items are matched by id because the fetched items are new objects.
                            // chosen is null only in submit mode, which the check above excludes.
                            for(Regions chosenItem : chosen) {
                                for(Regions current : mData) {
                                    // Every chosen item is compared with every fetched item, and
                                    // getId() must be non-null here. Example: chosen ids 3 and 7
                                    // with fetched ids 3, 5 and 7 tick the rows with ids 3 and 7.
                                    if(current.getId().equals(chosenItem.getId())) {
                                        current.setSelected(true);
                                    }
                                }
                            }
                            // The adapter seeds its ticks from the flags when built, so build it again.
                            mAdapter = new ChooseAdapter(mData, ActivityChooseRegion.this);
                            mListView.setAdapter(mAdapter);
                        }
                        // In submit mode the adapter built before the request is kept and only
                        // told that its list has grown.
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(JSONObject object, int errorCode) {

                }
            });
        }

    }

    /**
     * Plain mode: both flags false, and array is the list shown.
     */
    public static Intent createIntent(BaseActivity activity, ArrayList<Regions> array) {
        Intent intent =  new Intent(activity, ActivityChooseRegion.class);
        Bundle data = new Bundle();
        intent.putExtra(ADDITIONAL, false);
        intent.putExtra(ADDITIONAL_FOR_SUBMIT, false);
        data.putParcelableArrayList(DATA, array);
        intent.putExtras(data);
        return intent;
    }

    /**
     * Additional mode: array is the earlier selection to re-tick, not the rows. It must be
     * non-null, because the response handler iterates it without a check.
     */
    public static Intent createIntentAdditional(BaseActivity activity, ArrayList<Regions> array) {
        Intent intent =  new Intent(activity, ActivityChooseRegion.class);
        Bundle data = new Bundle();
        intent.putExtra(ADDITIONAL, true);
        intent.putExtra(ADDITIONAL_FOR_SUBMIT, false);
        data.putParcelableArrayList(DATA, array);
        intent.putExtras(data);
        return intent;
    }

    /**
     * Submit mode puts no list in the intent, only the two flags.
     */
    public static Intent createIntentAdditionalForSubmit(BaseActivity activity) {
        Intent intent =  new Intent(activity, ActivityChooseRegion.class);
        intent.putExtra(ADDITIONAL, true);
        intent.putExtra(ADDITIONAL_FOR_SUBMIT, true);
        return intent;
    }
}
