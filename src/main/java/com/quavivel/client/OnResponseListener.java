/*
 * Receives either a request's parsed JSON or an error object with a code.
 */
package com.quavivel.client;

import org.json.JSONObject;

public interface OnResponseListener {
    void onSuccess(JSONObject response);

    void onFailed(JSONObject jsonObject, int code);
}
