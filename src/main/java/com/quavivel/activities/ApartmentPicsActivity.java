/*
 * Shows a swipeable pager built by ToolBarFragmentAdapter from the passed string list, the User
 * and the Home, with a "n of m" title. It also has buttons to call the user or to open
 * RequestInfoActivity. A call goes through a dialog that picks one of the user's numbers, then a
 * runtime CALL_PHONE check. The number is remembered across the permission prompt so the call can
 * go ahead once it is granted. Leaving the screen, by the back key or the back action, finishes
 * this screen and starts ApartmentViewActivity for the same Home.
 */
package com.quavivel.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.quavivel.R;
import com.quavivel.adapters.apartment.ToolBarFragmentAdapter;
import com.quavivel.models.Home;
import com.quavivel.models.User;

import java.util.ArrayList;

public class ApartmentPicsActivity extends BaseActivity {
    /**
     * Extra keys shared by createIntent, which writes them, and init, which reads them.
     */
    private static final String KEY = "list";
    private static final String USER = "user";
    private static final String HOME = "home";
    private ViewPager mViewPager;
    private ToolBarFragmentAdapter mPagerAdapter;
    private TextView mTitle;
    private ArrayList<String> mList;
    private LinearLayout buttonsContainer;
    private Handler handler;
    /**
     * page mirrors the pager's current index and is shared by the page listener and runnable.
     * delay is in milliseconds.
     */
    private int page = 0, delay = 2500;
    private User mUser;
    private Home mHome;
    /**
     * Matched in onRequestPermissionsResult to tell this permission request from others.
     */
    private final static int REQUEST_CALL_PERMISSION = 1212;
    /**
     * The permission result does not carry the number, so the number is kept here between the
     * request and the grant.
     */
    String lastCallNumber;

    /**
     * Moves the pager on one page, then reposts itself every delay milliseconds, so it keeps
     * running until it is removed from handler.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mPagerAdapter.getCount() == page) {
                page = 0;
            } else {
                page++;
            }
            mViewPager.setCurrentItem(page, true);
            handler.postDelayed(this, delay);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apartment_pics);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void init() {
        handler = new Handler();
        mList = getIntent().getStringArrayListExtra(KEY);
        mHome = getIntent().getParcelableExtra(HOME);
        mUser = getIntent().getParcelableExtra(USER);
        mViewPager = findViewById(R.id.view_pager_activity_pics);
        // setTransitionName exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mViewPager.setTransitionName("animationName");
        }
        buttonsContainer = findViewById(R.id.pics_bottom);
        mPagerAdapter = new ToolBarFragmentAdapter(getSupportFragmentManager(), mList, null);
        mPagerAdapter.setUserAndHome(mUser, mHome);
        mTitle = findViewById(R.id.title_activity_ap);
        // The title counts getCount() - 1 pages and leaves the last page out. For example, with
        // getCount() 6 it starts as "1 of 5".
        mTitle.setText("1 of " + String.valueOf(mPagerAdapter.getCount() - 1));
        mViewPager.setAdapter(mPagerAdapter);

        findViewById(R.id.action_call_app_pics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makeCall();
            }
        });

        findViewById(R.id.action_back_apartment_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishThis();
            }
        });

        findViewById(R.id.action_request_info_app_pics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = RequestInfoActivity.createIntent(ApartmentPicsActivity.this, mUser, mHome);
                startActivity(intent);
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps page in step with swipes so runnable continues from the page the user
                // chose.
                page = position;
                // The last page hides the buttons but leaves the title as it was. Arriving from
                // index 4 with getCount() 6, the title stays "5 of 5".
                if (page == mPagerAdapter.getCount() - 1) {
                    buttonsContainer.setVisibility(View.INVISIBLE);
                } else {
                    buttonsContainer.setVisibility(View.VISIBLE);
                    mTitle.setText(String.valueOf(position + 1) + " of " + String.valueOf(mPagerAdapter.getCount() - 1));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void makeCall() {
        // mUser must be non-null. With no numbers, nothing is shown and no call is made.
        final String[] phoneNumbers = mUser.getPhone();
        if (phoneNumbers == null || phoneNumbers.length == 0) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // which is the index of the tapped row, so it picks the matching number from the same
        // array.
        builder.setItems(phoneNumbers, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callWithNumber(phoneNumbers[which]);
            }
        });
        builder.create().show();
    }

    private void callWithNumber(String number) {
        // Stored before the permission check so the grant callback can retry with this number.
        lastCallNumber = number;
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + number));
        // Without the permission the call is not placed here. It is requested, and the call
        // happens only if onRequestPermissionsResult sees a grant.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL_PERMISSION);
            return;
        }
        startActivity(callIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested, so only the first result is checked. A denial leaves
        // the screen unchanged.
        if (requestCode == REQUEST_CALL_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callWithNumber(lastCallNumber);
        }
    }

    /**
     * The list, User and Home go in as extras. Both models are read back with getParcelableExtra
     * in init.
     */
    public static Intent createIntent(BaseActivity activity, ArrayList<String> array, User user, Home home) {
        Intent intent = new Intent(activity, ApartmentPicsActivity.class);
        intent.putStringArrayListExtra(KEY, array);
        intent.putExtra(USER, user);
        intent.putExtra(HOME, home);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Routes the back key through finishThis so it behaves like the back action.
        finishThis();
    }

    private void finishThis() {
        finish();
        Intent intent = ApartmentViewActivity.createIntent(this, mHome);
        // CLEAR_TOP makes the system reuse an ApartmentViewActivity already in the task and close
        // the activities above it, rather than stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
