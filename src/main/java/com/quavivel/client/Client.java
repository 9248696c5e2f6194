/*
 * Builds OkHttp requests for the app's server API and runs each through a RequestAsyncTask, whose
 * OnResponseListener receives parsed JSON or a failure code. The server address comes from the
 * "quavivel.server" system property, falling back to the build-config value, and relative
 * endpoints are appended to it. Most calls add the current language and currency from PrefManager,
 * and several fill form fields from a Filter. The POST and GET helpers check
 * ConnectivityChangeBinder first and, when offline, call onFailed with an empty object and code
 * 601 without sending anything; the PUT and upload helpers start the task straight away.
 */
package com.quavivel.client;

import com.quavivel.models.Filter;
import com.quavivel.utils.ConnectivityChangeBinder;
import com.quavivel.utils.PrefManager;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class Client {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Read once when the class loads; endpoints are concatenated straight onto this value with no
     * separator added.
     */
    public static final String BASE_URL = System.getProperty("quavivel.server", com.quavivel.BuildConfig.SERVER);
    private static final String API = "api/app/";
    private static final String FORM = "form";
    private static final String REQUEST = "sendrequest";
    /**
     * Used after the language code rather than under API, giving for example
     * "en/make_search_link/".
     */
    private static final String MAKE_SEARCH_LINK = "/make_search_link/";
    private static final String ITEM = "item?";
    private static final String SEARCH = "search?";
    /**
     * Both of these already end in "lang=", so callers append only the language value.
     */
    private static final String REGIONS = "form?action=getregion&lang=";
    private static final String FACILITIES = "form?action=getfacilities&lang=";
    private static final String MAP = "&view=map";


    /**
     * Null values are skipped rather than sent, so optional filter fields can sit in the map
     * unchecked; other values are sent as their toString() text, e.g. an Integer 2 becomes "2".
     */
    private static void sendPostRequest(String endpoint, Map<String, Object> query, OnResponseListener listener) {
        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, Object> e : query.entrySet())
            if (e.getValue() != null)
                builder.add(e.getKey(), e.getValue().toString());


        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(BASE_URL + endpoint)
                .post(formBody)
                .addHeader("accept", "application/json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();
        // Offline calls fail synchronously on the caller's thread, before any task is created.
        if (ConnectivityChangeBinder.getInstance().hasConnection())
            new RequestAsyncTask(request, listener).execute();
        else
            listener.onFailed(new JSONObject(), 601);

    }

    private static void sendGetRequest(String endpoint, OnResponseListener listener) {
        Request request = new Request.Builder()
                .url(BASE_URL + endpoint)
                .get()
                .addHeader("content-type", "application/json")
                .build();
        if (ConnectivityChangeBinder.getInstance().hasConnection())
            new RequestAsyncTask(request, listener).execute();
        else
            listener.onFailed(new JSONObject(), 601);


    }

    /**
     * Unlike sendGetRequest, the endpoint is used as the full URL and BASE_URL is not prefixed.
     */
    private static void sendGetRequest360(String endpoint, OnResponseListener listener) {
        Request request = new Request.Builder()
                .url(endpoint)
                .get()
                .addHeader("content-type", "application/json")
                .build();
        if (ConnectivityChangeBinder.getInstance().hasConnection())
            new RequestAsyncTask(request, listener).execute();
        else
            listener.onFailed(new JSONObject(), 601);
    }

    private static void sendPutRequest(String endpoint, Map<String, String> query, OnResponseListener listener) {
        FormBody.Builder builder = new FormBody.Builder();

        for (Map.Entry<String, String> e : query.entrySet())
            builder.add(e.getKey(), e.getValue());
        RequestBody formBody = builder.build();
        Request request = new Request.Builder()
                .url(BASE_URL + endpoint)
                .put(formBody)
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .addHeader("Content-Type", "application/json")
                .build();
        new RequestAsyncTask(request, listener).execute();
    }

    /**
     * Discovery requests a fixed count of 3 results per page.
     */
    public static void getPostsForDiscovery(String id, int page, OnResponseListener listener) {
        searchById(id, page, 3, listener);
    }

    public static void searchById(String id, int page, int count, OnResponseListener listener) {
        // Values are concatenated into the URL without encoding, so id, language and currency are
        // sent exactly as they stand.
        sendGetRequest(API + SEARCH + "lang=" + PrefManager.getInst().getLang() + "&count=" + count + "&page=" + page + "&id=" + id
                + "&currency=" + PrefManager.getInst().getCurrency(), listener);
    }

    public static void searchForMap(String id, int page, double startPointLat, double startPointLng, float zoom, int width, OnResponseListener listener) {
        String idparam = "&id=" + id;
        // Sends id, the map flag, language, page and currency, then the map centre, zoom and width
        // as plain text, e.g. a latitude of 1.5 becomes "&lat=1.5".
        sendGetRequest(API + SEARCH + idparam + MAP + "&lang=" + PrefManager.getInst().getLang() + "&page=" + page + "&currency=" + PrefManager.getInst().getCurrency() + "&lat=" + startPointLat + "&lng=" + startPointLng + "&zoom=" + zoom + "&width=" + width, listener);
    }

    public static void getRegions(OnResponseListener listener) {
        sendGetRequest(API + REGIONS + PrefManager.getInst().getLang(), listener);
    }

    public static void getFacilities(OnResponseListener listener) {
        sendGetRequest(API + FACILITIES + PrefManager.getInst().getLang(), listener);
    }


    /**
     * Regions go out as indexed form fields: ["a", "b"] becomes regions[0]=a and regions[1]=b.
     */
    public static void getDistrictForSelectedRegions(List<String> regions, OnResponseListener listener) {

        Map<String, Object> query = new HashMap<>();
        query.put("action", "getdistrict");
        query.put("lang", PrefManager.getInst().getLang());
        for (int i = 0; i < regions.size(); i++) {
            query.put("regions[" + i + "]", regions.get(i));
        }
        sendPostRequest(Client.API + Client.FORM, query, listener);
    }

    public static void postMakeSearchLink(int type, List<String> addresses, OnResponseListener listener) {
        // Addresses are joined with commas, so ["x", "y"] gives "x,y" and an empty list gives an
        // empty street field.
        String streets = "";
        for (int i = 0; i < addresses.size(); i++)
            streets += (i == 0 ? "" : ",") + addresses.get(i);
        String url = PrefManager.getInst().getLang() + MAKE_SEARCH_LINK;
        // Starts from the shared Filter's fields, then sets search_item_type, street and currency
        // on top of them.
        Map<String, Object> form = Filter.getInst().toMap();
        form.put("search_item_type", type);
        form.put("street", streets);
        form.put("currency", PrefManager.getInst().getCurrency());
        Client.sendPostRequest(url, form, listener);
    }

    //Post make search link custom filter
    public static void postMakeSearchLink(int type, List<String> addresses, OnResponseListener listener, Filter filter) {
        String url = PrefManager.getInst().getLang() + MAKE_SEARCH_LINK;
        Map<String, Object> form = filter.toMap();
        form.put("currency", PrefManager.getInst().getCurrency());
        Client.sendPostRequest(url, form, listener);
    }

    public static void getItem(long id, OnResponseListener listener) {
        String url = API + ITEM + "id=" + id + "&currency=" + PrefManager.getInst().getCurrency() + "&lang=" + PrefManager.getInst().getLang();
        sendGetRequest(url, listener);
    }



    /**
     * Regions and districts are each comma-joined, so ["a", "b"] and [] give regions "a,b" and an
     * empty districts field.
     */
    public static void getStreetsForRegions(List<String> regions, List<String> districts, OnResponseListener listener) {
        String query = "";
        for (int i = 0; i < regions.size(); i++)
            query += (i == 0 ? "" : ",") + regions.get(i);
        String queryDistrict = "";
        for (int i = 0; i < districts.size(); i++)
            queryDistrict += (i == 0 ? "" : ",") + districts.get(i);

        Map<String, Object> params = new HashMap<>();
        params.put("action", "getstreets");
        params.put("lang", PrefManager.getInst().getLang());
        params.put("regions", query);
        params.put("districts", queryDistrict);
        sendPostRequest(API + FORM, params, listener);
    }


    // Search Address with filter
    public static void getSearchTextsWithFilter(String query, Filter filter, OnResponseListener listener) {
        Map<String, Object> params = Filter.getInst().toMap();
        params.put("search_item_type", filter.getSearchItemTyp());
        params.put("action", "getstreets");
        params.put("lang", PrefManager.getInst().getLang());
        params.put("search", query);
        sendPostRequest(API + FORM, params, listener);
    }

    /**
     * The filter's regions and districts are comma-joined as in getStreetsForRegions, and "app" is
     * always sent as 1.
     */
    public static void getSearchTexts(String query, Filter filter, int type, OnResponseListener listener) {
        String queryRegion = "";
        for (int i = 0; i < filter.getRegions().size(); i++)
            queryRegion += (i == 0 ? "" : ",") + filter.getRegions().get(i);
        String queryDistrict = "";
        for (int i = 0; i < filter.getDistricts().size(); i++)
            queryDistrict += (i == 0 ? "" : ",") + filter.getDistricts().get(i);
        Map<String, Object> params = new HashMap<>();
        params.put("app", 1);
        params.put("search_item_type", type);
        params.put("action", "getstreets");
        params.put("lang", PrefManager.getInst().getLang());
        params.put("regions", queryRegion);
        params.put("districts", queryDistrict);
        params.put("search", query);
        sendPostRequest(API + FORM, params, listener);
    }

    /**
     * Same form as getSearchTexts, except regions and districts arrive already joined by the
     * caller.
     */
    public static void getSearchTextsForSubmit(String query, int itemType, String regions, String districts, OnResponseListener listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("app", 1);
        params.put("search_item_type", itemType);
        params.put("action", "getstreets");
        params.put("lang", PrefManager.getInst().getLang());
        params.put("regions", regions);
        params.put("districts", districts);
        params.put("search", query);
        sendPostRequest(API + FORM, params, listener);
    }

    public static void getAdditional(OnResponseListener listener) {
        sendGetRequest(API + FORM + "?action=getadditionals&lang=" + PrefManager.getInst().getLang(), listener);
    }

    /**
     * Targets an external service by absolute URL through sendGetRequest360, so BASE_URL does not
     * apply.
     */
    public static void getNearestPointFor360Stories(double lat, double lng, OnResponseListener listener) {
        sendGetRequest360("https://360stories.com/api/v1/points/nearest?lat=" + lat + "&lng=" + lng, listener);
    }

    public static void sendRequestWithParams(Map<String, Object> params, OnResponseListener listener) {
        sendPostRequest(API + REQUEST, params, listener);
    }

    /**
     * The string is used as a local file path.
     */
    public static void uploadImage(String uri, OnResponseListener listener, ProgressRequestBody.ProgressListener progressListener) {
        uploadFile(API + "upload_image", new File(uri), listener, progressListener);
    }

    public static void uploadPost(Map<String, Object> params, OnResponseListener listener) {
        sendPostRequest(API + "add", params, listener);
    }

    private static void uploadFile(String endPoint, File file, final OnResponseListener listener, ProgressRequestBody.ProgressListener progressListener) {
        // The uploaded name is "IMG_" plus the current millisecond count plus ".jpeg", whatever
        // the source file is called.
        String fileName = "IMG_" + Calendar.getInstance().getTimeInMillis() + ".jpeg";
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("ax_file_input", fileName,
                        RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();

        // progressListener is handed to ProgressRequestBody, which wraps the multipart body that
        // is posted.
        ProgressRequestBody requestBody = new ProgressRequestBody(body, progressListener);
        Request request = new Request.Builder()
                .url(BASE_URL + endPoint)
                .post(requestBody)
                .addHeader("accept", "application/json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded")
                .build();


        new RequestAsyncTask(request, listener).execute();
    }

}
