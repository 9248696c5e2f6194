/*
 * Shows a 360-degree panorama page for one home inside a WebView. onCreate reads the home from the
 * intent written by createIntent and either builds the view or leaves. init shows a progress
 * dialog, enables JavaScript, keeps links inside the WebView and loads a panorama URL built from
 * the server base address and the home's coordinates. Leaving by the back key or the back button
 * goes through finishThis, which reopens the apartment view for the same home.
 */
package com.quavivel.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.quavivel.R;
import com.quavivel.models.Home;

public class Stories360Activity extends BaseActivity {

  private WebView mWebView;
  private static final String KEY = "home";

  /**
   * Current apartment
   */
  private Home mHome;
  ProgressDialog progressDialog ;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.stroies_360_activity);
    if (getIntent().hasExtra(KEY)) {
      mHome = getIntent().getParcelableExtra(KEY);
    }
    if (mHome != null) {
      init();
    } else {
      finishThis();
    }
  }

  private void init() {
    // A dialog is created only if none exists; onPageFinished dismisses it and clears the field.
    if(progressDialog ==null) {
      progressDialog = new ProgressDialog(this);
      progressDialog.setMessage("");
      progressDialog.show();
    }

    findViewById(R.id.action_back_360_maps).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finishThis();
      }
    });
    mWebView = findViewById(R.id.web_view_360);
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
    mWebView.setWebChromeClient(new WebChromeClient());
    mWebView.setWebViewClient(new WebViewClient() {
      // Both overloads load the requested URL in this same WebView and return true, so links open
      // in the WebView rather than in another app.
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }

      @Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
      }

      @Override public void onLoadResource(WebView view, String url) {
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        if(Build.VERSION.SDK_INT>=21) {
          view.loadUrl(request.getUrl().toString());
          return true;
        }
        return super.shouldOverrideUrlLoading(view, request);
      }

      @Override public void onPageFinished(WebView view, String url) {
        try {
          if (progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
          }
        }catch(Exception e){
         e.printStackTrace();
        }
      }
    });

    // The format fills three slots: the fixed language segment "hy", then latitude and longitude,
    // giving BASE_URL + "hy/panorama/40.1/44.5" for a home at 40.1, 44.5.
    String path = String.format(com.quavivel.client.Client.BASE_URL + "%s/panorama/%s/%s", "hy", mHome.getLat(), mHome.getLon());
    mWebView.loadUrl(path);
  }

  @Override public void onBackPressed() {
    finishThis();
  }

  /**
   * FLAG_ACTIVITY_CLEAR_TOP means an apartment view already in the task is brought back with the
   * activities above it cleared, instead of a second copy being stacked.
   */
  private void finishThis() {
    finish();
    Intent intent = ApartmentViewActivity.createIntent(this, mHome);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
  }

  public static Intent createIntent(BaseActivity act, Home home) {
    Intent intent = new Intent(act, Stories360Activity.class);
    intent.putExtra(KEY, home);
    return intent;
  }
}
