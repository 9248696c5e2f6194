/*
 * Shows one home listing. The home comes from a parcel in the intent, or from a numeric id at the
 * end of a deep-link URI. init wires every view, then asks the server for the full item. Its
 * success callback replaces mHome with the parsed copy, stores the agency user and fills the photo
 * pager, the body list and the similar-homes carousel, then calls initFooter, so the footer,
 * makeCall and the gallery all depend on that response having arrived. Favourites toggle a
 * SavedHome row in Realm. Calls go through a number chooser and the CALL_PHONE permission, and the
 * info form is checked before it is posted.
 */
package com.quavivel.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.quavivel.R;
import com.quavivel.adapters.apartment.AVBodyAdapter;
import com.quavivel.adapters.apartment.ToolBarFragmentAdapter;
import com.quavivel.adapters.discover.DiscFragmentHA;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.intefaces.PagerItemClick;
import com.quavivel.models.Home;
import com.quavivel.models.SavedHome;
import com.quavivel.models.User;
import com.quavivel.utils.ClickSingleton;
import com.quavivel.utils.PrefManager;
import com.quavivel.utils.Utils;
import com.quavivel.widgets.LinearLayoutPagerManager;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApartmentViewActivity extends BaseActivity {

    /**
     * Intent extra name: createIntent writes the Home parcel under it and onCreate reads it back.
     */
    private static final String KEY = "home";
    /**
     * Matched in onRequestPermissionsResult to tell the CALL_PHONE answer apart from other
     * permission results.
     */
    private static final int REQUEST_CALL_PERMISSION = 1278;
    /**
     * The footer adapter holds this same list object, so onSuccess fills it in place and then
     * notifies the adapter; assigning a new list would leave the adapter showing the old one.
     */
    private List<Home> mSimilars;
    private ToolBarFragmentAdapter mPagerAdapter;
    /** This screen's photo tap, handed to ClickSingleton again whenever the screen comes back. */
    private PagerItemClick mPagerItemClick;
    private User user;
    private String[] facilities;
    private String[] additional;
    private String text;
    private RecyclerView mBodyRV;
    private AVBodyAdapter mBodyAdapter;
    private LinearLayout mFooterContainer;
    /**
     * Holds either the intent parcel or a bare Home carrying only an id; onSuccess overwrites it
     * with the server's full copy, which later calls then use.
     */
    private Home mHome;
    /**
     * True only when the screen was opened from a URI; back then starts the main screen rather
     * than just finishing.
     */
    private boolean isDeepLinking = false;
    private AppBarLayout mAppBarLayout;
    private NestedScrollView mNestedScrollView;
    private View mCallRequestHolder;
    private ViewPager mViewPager;
    /**
     * Pager images: the intent's images first, then server images not already present, so no URL
     * appears twice.
     */
    private List<String> mImages;
    /**
     * Every server image in server order, duplicates kept; it stays null until the response
     * arrives, and both gallery openers return early while it is null or empty.
     */
    private ArrayList<String> mAllImages;
    private RecyclerView mFooterRV;
    ImageView favIcon;
    View soldOut;
    NestedScrollView footerNestedScroll;
    CircleImageView img;
    TextView name, address, phone, phone1, phone2, phone3, phone4, email, webSite, lWebSite;
    View phoneDivider, phoneDivider1, phoneDivider2, phoneDivider3, phoneDivider4;
    EditText iEmail, iPhone, iMessage;
    Button call, requestInfo;
    View similarContainer;
    ArrayList<View> phoneDividers;
    ArrayList<TextView> phones;
    /**
     * Keeps the chosen number while the permission dialog is up, so the grant can redial it.
     */
    String lastCallNumber;
    /**
     * Counts idle stops on the last photo page; it reaches 2 to open the gallery and drops back to
     * 0 on any earlier page or in onResume.
     */
    int counter = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apatment_view);
        soldOut = findViewById(R.id.sold_out);
        // An extra named KEY takes precedence, even when the intent also carries a URI.
        if (getIntent().hasExtra(KEY)) {
            mHome = getIntent().getParcelableExtra(KEY);
        } else {
            // ContentUris.parseId reads the last path segment as a long. A missing URI or a
            // non-numeric segment throws, which sends the user to the main screen, finishes this
            // screen and skips init().
            try {
                Uri data = getIntent().getData();
                long homeId = ContentUris.parseId(data);
                // Set only after parseId has succeeded, so a failed parse never marks the screen
                // as deep-linked.
                isDeepLinking = true;
                mHome = new Home();
                mHome.setId(homeId);
            } catch (Exception e) {
                Intent i = new Intent(this, MyRealityMain.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
                return;
            }
        }
        init();
    }

    @Override
    public void showMessage() {
        // Shows the connection error label that sits in this layout.
        findViewById(R.id.label_internet_error).setVisibility(View.VISIBLE);
    }

    @Override
    public void hideMessage(boolean refresh) {
        // recreate rebuilds the activity, which runs onCreate and the item request again; the
        // label is still hidden on this instance.
        if (refresh) recreate();
        findViewById(R.id.label_internet_error).setVisibility(View.GONE);
    }

    private void init() {
        similarContainer = findViewById(R.id.similars_container);
        findViewById(R.id.action_back_apartment_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A deep-linked screen may have nothing beneath it, so it opens the main screen
                // with CLEAR_TOP before finishing.
                if (isDeepLinking) {
                    Intent i = new Intent(ApartmentViewActivity.this, MyRealityMain.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.action_share_app_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With language "en" and home id 42, the shared text is BASE_URL followed by
                // "en/item_redirect/42".
                String url = Client.BASE_URL + String.format("%s/item_redirect/%s", PrefManager.getInst().
                        getLang(), mHome.getId() + "");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Select application"));
            }
        });

        favIcon = findViewById(R.id.action_activity_appartament_view_fav);
        findViewById(R.id.action_activity_appartament_view_fav_layer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveHome();
            }
        });

        // A Realm instance is opened just to choose the starting star icon: selected when a
        // SavedHome with this id exists. It is closed right after.
        Realm realm = Realm.getDefaultInstance();
        SavedHome savedHome = realm.where(SavedHome.class).equalTo("id", mHome.getId()).findFirst();
        if (savedHome == null) {
            favIcon.setImageResource(R.drawable.icon_fav);
        } else {
            favIcon.setImageResource(R.drawable.icon_fav_selected);
        }
        realm.close();

        // FOOTER

        mSimilars = new ArrayList<>();
        mImages = new ArrayList<>();
        // Filling the list with the intent's images here puts them ahead of the server's images in
        // the pager.
        if (mHome.getImages() != null) {
            mImages.addAll(mHome.getImages());
        }

        mFooterRV = findViewById(R.id.recycler_activity_appartment_view_footer);
        // A horizontal list of similar homes; the PagerSnapHelper makes a fling stop on one card
        // at a time.
        mFooterRV.setLayoutManager(new LinearLayoutPagerManager(this, LinearLayoutManager.HORIZONTAL, false, 1.05f));
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mFooterRV);
        final DiscFragmentHA hAdapter = new DiscFragmentHA<>(this, mSimilars);
        mFooterRV.setAdapter(hAdapter);

        // BODY

        mBodyRV = findViewById(R.id.recycler_activity_appartment_view_body);
        // The body list never scrolls by itself; the outer NestedScrollView moves it, which is
        // also why nested scrolling is turned off below.
        mBodyRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        mBodyAdapter = new AVBodyAdapter(this);
        // The body gets the starting home now and the full data later through setData.
        mBodyAdapter.setHome(mHome);
        mBodyRV.setAdapter(mBodyAdapter);
        mBodyRV.setNestedScrollingEnabled(false);

        // TOP

        mViewPager = findViewById(R.id.pager);

        // The failure callback is empty, so on failure the pager, body data and footer stay unset
        // and user stays null, which makes makeCall do nothing.
        Client.getItem(mHome.getId(), new OnResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    mAllImages = new ArrayList<>();
                    JSONArray similar = null;
                    // "similars" and "images" are optional, but a missing "user", "facilities",
                    // "additional" or "text" throws JSONException and sends the user to the main
                    // screen.
                    if (response.has("similars"))
                        similar = response.getJSONArray("similars");
                    JSONArray images = null;
                    try {
                        images = response.getJSONArray("images");
                    } catch (Exception e) {
                    }
                    Gson gson = new Gson();
                    // Gson is tried first. If it fails, User.createFromJson builds the user from
                    // the same object.
                    try {
                        // If Gson fails and the "user" key is absent as well, the fallback's own
                        // JSONException reaches the outer catch.
                        user = gson.fromJson(response.getJSONObject("user").toString(), User.class);
                    } catch (Exception e) {
                        user = User.createFromJson(response.getJSONObject("user"));
                    }
                    facilities = gson.fromJson(response.getJSONArray("facilities").toString(), String[].class);
                    additional = gson.fromJson(response.getJSONArray("additional").toString(), String[].class);
                    text = response.getString("text");
                    // The whole response is parsed as a Home, replacing the intent copy for
                    // sharing, saving, calls and the gallery.
                    mHome = gson.fromJson(response.toString(), Home.class);

                    mBodyAdapter.setData(facilities, additional, text, user, mHome);

                    if (similar != null) {
                        // Each similar home is parsed on its own, so a malformed entry is dropped
                        // without losing the others.
                        for (int i = 0; i < similar.length(); i++) {
                            try {
                                Home home = gson.fromJson(similar.getJSONObject(i).toString(), Home.class);
                                mSimilars.add(home);
                            } catch (Exception e) {

                            }
                        }
                    }

                    // The container is only ever hidden here, never shown again.
                    if (mSimilars.isEmpty()) {
                        similarContainer.setVisibility(View.GONE);
                    }

                    // Images
                    if (images != null) {
                        // With intent images [a, b] and server images [b, c], mImages becomes [a,
                        // b, c] while mAllImages is [b, c].
                        for (int i = 0; i < images.length(); i++) {
                            mAllImages.add(images.getString(i));
                            if (!mImages.contains(images.getString(i))) {
                                mImages.add(images.getString(i));
                            }
                        }
                    }
                    // The click listener is stored as it is created so onResume can hand it to
                    // ClickSingleton again.
                    mPagerAdapter = new ToolBarFragmentAdapter(getSupportFragmentManager(), mImages, mPagerItemClick = new PagerItemClick() {
                        @Override
                        public void onPagerItemClick(View view, int pos) {
                            if (mAllImages == null || mAllImages.isEmpty()) {
                                return;
                            }
                            Bundle bundle = null;
                            // The shared-element transition needs Lollipop or later; on older
                            // versions the bundle stays null and startActivity gets no options.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(ApartmentViewActivity.this, view, "animationName");
                                bundle = optionsCompat.toBundle();
                            }
                            Intent intent = ApartmentPicsActivity.createIntent(ApartmentViewActivity.this, mAllImages, user, mHome);
                            startActivity(intent, bundle);
                        }
                    });
                    mViewPager.setAdapter(mPagerAdapter);
                    // The sold-out overlay is shown only when the server status equals 3.
                    soldOut.setVisibility(mHome.getStatus() == 3 ? View.VISIBLE : View.GONE);
                } catch (JSONException e) {
                    // After this error path, initFooter and the carousel refresh below still run,
                    // because they follow the try block.
                    e.printStackTrace();
                    Intent i = new Intent(ApartmentViewActivity.this, MyRealityMain.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();
                }
                // The footer is built only here because it reads user and the server copy of
                // mHome.
                initFooter();
                hAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailed(JSONObject response, int resultCode) {

            }
        });
        TabLayout tabLayout = findViewById(R.id.tabDots);
        // The dot tabs mirror the pager's pages; the pager has no adapter until the response
        // arrives.
        tabLayout.setupWithViewPager(mViewPager, true);
        mAppBarLayout = findViewById(R.id.app_bar_activity_apartment_view);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Example with 4 images: the last index is 3. Settling on page 3 makes counter 1,
                // and settling there again, such as after a swipe past the end, makes it 2 and
                // opens the gallery. Settling on pages 0 to 2 resets it.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int currentItem = mViewPager.getCurrentItem();
                    // Despite its name this is the last page index, not the page count.
                    int numberOfItems = mViewPager.getAdapter().getCount() - 1;
                    if (currentItem < numberOfItems) {
                        counter = 0;
                    } else if (currentItem == numberOfItems) {
                        counter++;
                    }
                    if (counter == 2) {
                        if (mAllImages == null || mAllImages.isEmpty()) {
                            return;
                        }
                        Bundle bundle = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(ApartmentViewActivity.
                                    this, mViewPager, "animationName");
                            bundle = optionsCompat.toBundle();
                        }
                        Intent intent = ApartmentPicsActivity.createIntent(ApartmentViewActivity.this, mAllImages, user, mHome);
                        startActivity(intent, bundle);
                    }
                }
            }
        });


        // BOTTOM

        mNestedScrollView = findViewById(R.id.nested_scroll_content_scrolling);
        mFooterContainer = findViewById(R.id.container_activity_av_footer_linear);
        mCallRequestHolder = findViewById(R.id.holder_av_call_request);
        findViewById(R.id.action_call_app_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall();
            }
        });
        findViewById(R.id.action_request_info_app_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the app bar and scrolls so the email label comes into view, taking its
                // grandparent's top plus its own top inside its parent as the scroll offset.
                mAppBarLayout.setExpanded(false);
                View target = mNestedScrollView.findViewById(R.id.label_adapter_email);
                int pos = ((View) target.getParent().getParent()).getTop() + target.getTop();
                mNestedScrollView.smoothScrollTo(0, pos);
            }
        });

        // The floating call and request bar is hidden while any part of the footer is on screen,
        // and shown again once the footer is scrolled out of view.
        mNestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int i, int i1, int i2, int i3) {
                if (isViewVisible()) {
                    mCallRequestHolder.setVisibility(View.GONE);
                } else {
                    mCallRequestHolder.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void makeCall() {
        // Nothing happens before the item has loaded, or when the agency has no phone numbers.
        if (user == null)
            return;
        final String[] phoneNumbers = user.getPhone();
        if (phoneNumbers == null || phoneNumbers.length == 0) {
            return;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog lists the numbers as they are; picking one closes it and passes that exact
        // string on.
        builder.setItems(phoneNumbers, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callWithNumber(phoneNumbers[which]);
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting means that, after coming back from the gallery, two more stops on the last
        // page are needed to reopen it.
        counter = 0;
        if (mPagerItemClick != null) {
            ClickSingleton.getInstance().setMainClickListener(mPagerItemClick);
        }
        // The view event is logged on every resume, the first included, with the id sent as a
        // string.
        if (mHome != null) {
            Bundle bundle = new Bundle();
            bundle.putString("home_id", mHome.getId() + "");
            getFbAnalytics().logEvent("apartment_viewed", bundle);
            getFbAnalytics().setCurrentScreen(this, "ApartmentPage", "ApartmentPage");
        }
    }

    private void callWithNumber(String number) {
        // Stored before the permission check so the permission callback can retry the same number.
        lastCallNumber = number;
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + number));
        // ACTION_CALL dials without further confirmation and needs CALL_PHONE. Without the
        // permission this only asks for it and returns; the callback then calls this method again.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("call_number", number);
            getFbAnalytics().logEvent("call", bundle);
            // The shared sViewedHome is set just before the dialer starts; createIntent sets it
            // back to null.
            sViewedHome = mHome;
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked. A denial does nothing, and the user has to tap call
        // again.
        if (requestCode == REQUEST_CALL_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callWithNumber(lastCallNumber);
        }
    }

    /**
     * Toggles the favourite inside one transaction: it inserts a snapshot of mHome when no row has
     * its id, otherwise it deletes that row. The icon is switched inside the transaction as well.
     */
    private void saveHome() {
        Realm defaultRealm = Realm.getDefaultInstance();
        defaultRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                SavedHome savedHome = realm.where(SavedHome.class).equalTo("id", mHome.getId()).findFirst();
                if (savedHome == null) {
                    realm.insertOrUpdate(SavedHome.saveHome(mHome));
                    favIcon.setImageResource(R.drawable.icon_fav_selected);
                } else {
                    savedHome.deleteFromRealm();
                    favIcon.setImageResource(R.drawable.icon_fav);
                }
            }
        });
        defaultRealm.close();
    }

    private void initFooter() {
        // Every footer view is looked up here rather than in init, since this runs only after the
        // item response.
        img = findViewById(R.id.agency_logo);
        name = findViewById(R.id.label_agency_name);
        address = findViewById(R.id.agency_address);
        phone = findViewById(R.id.label_agency_phone);
        phone1 = findViewById(R.id.label_agency_phone_1);
        phone2 = findViewById(R.id.label_agency_phone_2);
        phone3 = findViewById(R.id.label_agency_phone_3);
        phone4 = findViewById(R.id.label_agency_phone_4);
        email = findViewById(R.id.agency_email);
        webSite = findViewById(R.id.agency_site);
        footerNestedScroll = findViewById(R.id.footerNestedScrollView);
        lWebSite = findViewById(R.id.label_web_site);

        phoneDivider = findViewById(R.id.view_phone);
        phoneDivider1 = findViewById(R.id.view_phone_1);
        phoneDivider2 = findViewById(R.id.view_phone_2);
        phoneDivider3 = findViewById(R.id.view_phone_3);
        phoneDivider4 = findViewById(R.id.view_phone_4);

        // phoneDividers and phones are index-aligned: entry i is the divider and label for phone number i.
        phoneDividers = new ArrayList<View>() {{
            add(phoneDivider);
            add(phoneDivider1);
            add(phoneDivider2);
            add(phoneDivider3);
            add(phoneDivider4);
        }};

        phones = new ArrayList<TextView>() {{
            add(phone);
            add(phone1);
            add(phone2);
            add(phone3);
            add(phone4);
        }};

        call = findViewById(R.id.action_call_adapter);
        requestInfo = findViewById(R.id.action_request_info);
        iEmail = findViewById(R.id.input_adapter_email);
        iPhone = findViewById(R.id.input_adapter_phone);
        iMessage = findViewById(R.id.input_adapter_message);
        // When the message field gains focus, the app bar collapses and the page scrolls to the
        // send button 60 ms later, using the same grandparent-plus-top offset as the request
        // button.
        iMessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                    mNestedScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAppBarLayout.setExpanded(false);
                            View target = mNestedScrollView.findViewById(R.id.action_request_info);
                            int pos = ((View) target.getParent().getParent()).getTop() + target.getTop();
                            mNestedScrollView.smoothScrollTo(0, pos);
                        }
                    }, 60);
            }
        });
        // The message is prefilled from a format string that takes the home id.
        iMessage.setText(String.format(getString(R.string.message_hint), mHome.getId() + ""));
        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall();
            }
        });
        requestInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendInfoRequest();
            }
        });

        try {
            RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.no_image).error(R.drawable.no_image);
            // The agency image URL is moved from http to https. Any exception, including a null
            // user or image, skips Glide, and the logo stays as it is in the layout.
            String url = user.getImage().replace("http:", "https:");

            Glide.with(this).setDefaultRequestOptions(requestOptions)
                    .load(url).into(img);
        } catch (Exception e) {

        }

        if (user != null) {
            if (user.getPhone() != null)
                for (int i = 0; i < user.getPhone().length; i++) {
                    phoneDividers.get(i).setVisibility(View.VISIBLE);
                    phones.get(i).setVisibility(View.VISIBLE);
                    phones.get(i).setText(user.getPhone()[i]);
                }


            name.setText(user.getName());
            if (TextUtils.isEmpty(user.getAddress())) {
                // INVISIBLE rather than GONE, so an empty address still takes its space.
                address.setVisibility(View.INVISIBLE);
            } else
                address.setText(user.getAddress());

            email.setText(user.getMail());
            // With no web site the label turns to "Skype:" and shows the Skype id. With neither,
            // the label is hidden and the value field keeps its layout text.
            if (TextUtils.isEmpty(user.getWebSite())) {
                lWebSite.setText("Skype:");
                if (TextUtils.isEmpty(user.getSkype())) {
                    lWebSite.setVisibility(View.GONE);
                } else
                    webSite.setText(user.getSkype());
            } else
                webSite.setText(user.getWebSite());
        } else {
            // Without a user, the name, address, email and site fields are hidden. The phone
            // labels and the logo are left as they are.
            name.setVisibility(View.GONE);
            address.setVisibility(View.GONE);
            email.setVisibility(View.GONE);
            webSite.setVisibility(View.GONE);
        }


    }

    /**
     * Email, phone and message are all required. The alert names missing email and phone, joined
     * by the "and" string. A missing message marks its field, and is named when it alone is missing.
     */
    private void sendInfoRequest() {
        boolean isEnough = true;
        String error = null;

        if (TextUtils.isEmpty(iEmail.getText().toString())) {
            error = getString(R.string.req_email);
            isEnough = false;
            iEmail.setError(getString(R.string.input_error));
        }
        if (TextUtils.isEmpty(iPhone.getText().toString())) {
            isEnough = false;
            if (error != null) {
                error += " " + getString(R.string.and) + " " + getString(R.string.req_name);
            } else {
                error = getString(R.string.req_name);
            }
            iPhone.setError(getString(R.string.input_error));

        }
        if (TextUtils.isEmpty(iMessage.getText().toString())) {
            isEnough = false;
            if (error == null) error = getString(R.string.req_message);
            iMessage.setError(getString(R.string.input_error));
        }

        // Nothing is sent until all three fields are filled; each empty field keeps its error mark
        // until the user edits it.
        if (!isEnough) {
            Utils.buildMessageSentAlert(ApartmentViewActivity.this, getString(R.string.please_enter) + " " + error, null);
            return;
        }
        // Posted as form values, with the home id turned into a string.
        Map<String, Object> params = new HashMap<>();
        params.put("name", (iEmail.getText().toString()));
        params.put("phone", iPhone.getText().toString());
        params.put("mail", iEmail.getText().toString());
        params.put("message", iMessage.getText().toString());
        params.put("id", String.valueOf(mHome.getId()));
        // The progress dialog is hidden on both success and failure. Each shows its own alert.
        showProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString("home_id", mHome.getId() + "");
        getFbAnalytics().logEvent("request_info", bundle);
        Client.sendRequestWithParams(params, new OnResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                hideProgressDialog();
                Utils.buildMessageSentAlert(ApartmentViewActivity.this, getString(R.string.your_message_sent), null);
            }

            @Override
            public void onFailed(JSONObject response, int resultCode) {
                hideProgressDialog();
                Utils.buildMessageSentAlert(ApartmentViewActivity.this, getString(R.string.message_not_sent), null);
            }
        });
    }

    private boolean isViewVisible() {
        // getLocalVisibleRect overwrites the rectangle with the footer's own visible part and
        // returns true if any of it shows; the scroll view's bounds only size the Rect first.
        Rect scrollBounds = new Rect();
        mNestedScrollView.getDrawingRect(scrollBounds);
        return mFooterContainer.getLocalVisibleRect(scrollBounds);
    }

    /**
     * Puts the Home parcel under KEY and clears the shared sViewedHome before returning the
     * intent.
     */
    public static Intent createIntent(Activity activity, Home home) {
        Intent intent = new Intent(activity, ApartmentViewActivity.class);
        intent.putExtra(KEY, home);
        sViewedHome = null;
        return intent;
    }

}
