/*
 * Inflates fragment_more and wires two rows. One starts SettingsActivity and the other starts
 * MyListingActivity, both from the host activity held in the base fragment's mActivity.
 */
package com.quavivel.fragments.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavivel.R;
import com.quavivel.activities.MyListingActivity;
import com.quavivel.activities.SettingsActivity;
import com.quavivel.fragments.BaseFragment;

/**
 * The More tab: the way into the settings and the user's own listings.
 */
public class MoreFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false for attach, because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_more, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // If the layout lacks either id, findViewById returns null and setting the listener
        // throws.
        view.findViewById(R.id.action_more_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each start uses a plain explicit Intent with no extras.
                mActivity.startActivity(new Intent(mActivity, SettingsActivity.class));
            }
        });
        view.findViewById(R.id.action_more_my_listings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(mActivity, MyListingActivity.class));
            }
        });
    }
}
