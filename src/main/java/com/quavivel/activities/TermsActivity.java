/*
 * Shows the static terms layout; its only behaviour is the back action, which finishes the
 * activity.
 */
package com.quavivel.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.quavivel.R;

public class TermsActivity extends BaseActivity {
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_terms);
    findViewById(R.id.action_bak_terms).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();
      }
    });
  }


}
