/*
 * Executes one OkHttp request off the main thread and delivers the outcome to an
 * OnResponseListener on the main thread through AsyncTask's onPostExecute. doInBackground turns
 * the response into a ResponseObject, substituting code 600 with body "{}" when the call throws.
 * onPostExecute reports every unsuccessful result as onFailed with an empty object and code 601,
 * so listeners never see the real status code; successful bodies are parsed to JSON before
 * onSuccess.
 */
package com.quavivel.client;

import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestAsyncTask extends AsyncTask<Void, Void, ResponseObject> {

    private final String TAG = "RequestResponse";
    private Request mRequest;
    private OnResponseListener mListener;
    /**
     * Each task builds its own client with 60-second connect and read timeouts.
     */
    private OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public RequestAsyncTask(Request request, OnResponseListener listener) {
        this.mRequest = request;
        this.mListener = listener;
    }

    @Override
    protected ResponseObject doInBackground(Void... params) {
        ResponseObject responseObject = null;
        Response response = null;
        try {
            response = mClient.newCall(mRequest).execute();
            // The whole body is read as a string through peekBody with no size limit.
            String body = response.peekBody(Long.MAX_VALUE).string();
            responseObject = new ResponseObject(response.isSuccessful(), response.code(), body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // When execute() threw, response is still null; the resulting exception is caught
                // and ignored here.
                response.body().close();
            } catch (Exception ignored) {
            }
        }
        return responseObject != null ? responseObject : new ResponseObject(false, 600, "{}");
    }

    @Override
    protected void onPostExecute(ResponseObject responseObject) {
        super.onPostExecute(responseObject);
        Log.d(TAG, responseObject.toString());
        if (!responseObject.isSuccess()) {
            mListener.onFailed(new JSONObject(), 601);
            return;
        }
        JSONObject json;
        try {
            try {
                json = new JSONObject(responseObject.getBody());
            } catch (JSONException e) {
                // Non-object bodies (e.g. arrays) are wrapped under "data"
                json = new JSONObject("{data:" + responseObject.getBody() + "}");
            }
            mListener.onSuccess(json);
        } catch (JSONException e) {
            e.printStackTrace();
            mListener.onFailed(new JSONObject(), 601);
        }

    }
}
