/*
 * Collects an email, phone and message about one home and posts them, with the user's name and the
 * home's id, as an information request. onCreate runs init, which reads the user and home from the
 * launching intent as written by createIntent, binds the inputs and prefills the message. If no
 * home was passed, the screen closes at once. Pressing the request action runs sendInfoRequest,
 * which checks all three fields, logs an analytics event, shows a progress dialog and sends the
 * request, then reports the outcome in an alert.
 */
package com.quavivel.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.quavivel.R;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.models.Home;
import com.quavivel.models.User;
import com.quavivel.utils.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestInfoActivity extends BaseActivity {
  /**
   * Extra keys shared by createIntent and init, so the two must stay in step.
   */
  private static final String HOME = "home";
  private static final String USER = "user";

  /**
   * Bound only when a home is present; sendInfoRequest reads them and is reachable only through
   * the click listener set in that same branch.
   */
  private EditText iEmail, iPhone, iMessage;

  private User mUser;
  private Home mHome;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.request_info_activity);
    init();
  }

  private void init() {
    mUser = getIntent().getParcelableExtra(USER);
    mHome = getIntent().getParcelableExtra(HOME);

    if (mHome != null) {
      this.iEmail = findViewById(R.id.input_req_info_email);
      this.iPhone = findViewById(R.id.input_req_info_phone);
      this.iMessage = findViewById(R.id.input_req_info_message);
      // The message starts as the message_hint format with the home's id filled in (id 42 puts
      // "42" into the string), so it is not empty unless the user clears it.
      iMessage.setText(String.format(getString(R.string.message_hint), mHome.getId() + ""));

      findViewById(R.id.action_back_req_info).setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          finish();
        }
      });

      findViewById(R.id.action_input_req_info_request_info).setOnClickListener(
          new View.OnClickListener() {
            @Override public void onClick(View v) {
              sendInfoRequest();
            }
          });
    } else {
      finish();
    }
  }

  private void sendInfoRequest() {
    // Every field is checked before returning, so each empty one gets its own error mark in one
    // pass; only an empty email also raises an alert.
    boolean valid = true;
    if (TextUtils.isEmpty(iEmail.getText().toString())) {
      iEmail.setError(getString(R.string.input_error));
      valid = false;
      Utils.buildMessageSentAlert(this, getString(R.string.please_enter), null);
    }
    if (TextUtils.isEmpty(iPhone.getText().toString())) {
      iPhone.setError(getString(R.string.input_error));
      valid = false;
    }
    if (TextUtils.isEmpty(iMessage.getText().toString())) {
      iMessage.setError(getString(R.string.input_error));
      valid = false;
    }

    if (!valid) {
      return;
    }

    // Every value is sent as a string; the home id is converted with String.valueOf.
    Map<String, Object> params = new HashMap<>();
    params.put("name", mUser.getName());
    params.put("phone", iPhone.getText().toString());
    params.put("mail", iEmail.getText().toString());
    params.put("message", iMessage.getText().toString());
    params.put("id", String.valueOf(mHome.getId()));

    // The dialog is hidden in both onSuccess and onFailed, so each response path must keep its
    // hideProgressDialog call.
    showProgressDialog();

    Bundle bundle = new Bundle();
    bundle.putString("home_id",""+mHome.getId() );
    
    getFbAnalytics().logEvent("request_info",bundle);

    Client.sendRequestWithParams(params, new OnResponseListener() {
      @Override public void onSuccess(JSONObject response) {
        hideProgressDialog();
        // Only the success path passes finish as the alert's callback; on failure the alert has no
        // callback and the inputs stay for another try.
        Utils.buildMessageSentAlert(RequestInfoActivity.this,
            getString(R.string.your_message_sent), new Runnable() {
              @Override public void run() {
                finish();
              }
            });
      }

      @Override public void onFailed(JSONObject response, int code) {
        hideProgressDialog();
        Utils.buildMessageSentAlert(RequestInfoActivity.this, getString(R.string.message_not_sent), null);
      }
    });
  }

  /**
   * Builds the launch intent; a null home makes the activity finish right after onCreate.
   */
  public static Intent createIntent(BaseActivity act, User user, Home home) {
    Intent intent = new Intent(act, RequestInfoActivity.class);
    intent.putExtra(USER, user);
    intent.putExtra(HOME, home);
    return intent;
  }
}
