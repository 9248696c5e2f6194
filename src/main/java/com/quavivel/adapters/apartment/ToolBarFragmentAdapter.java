/*
 * Fragment-based version of the image pager. It creates one ImageFragment per URL and, in pictures
 * mode (null callback), one more fragment built from user and home. The callback is handed to
 * ClickSingleton, null or not, and the adapter keeps no reference to it. user and home are read
 * only when the last fragment is created, so setUserAndHome must run before that page is first
 * created.
 */
package com.quavivel.adapters.apartment;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import com.quavivel.fragments.ImageFragment;
import com.quavivel.intefaces.PagerItemClick;
import com.quavivel.models.Home;
import com.quavivel.models.User;
import com.quavivel.utils.ClickSingleton;

import java.util.List;

public class ToolBarFragmentAdapter extends FragmentStatePagerAdapter {
    private List<String> mData;
    private boolean isPics = false;
    private User user;
    private Home home;
    private FragmentManager fm;

    public ToolBarFragmentAdapter(FragmentManager fm, List<String> data, PagerItemClick pagerItemClick) {
        super(fm);
        this.fm = fm;
        mData = data;
        // The click listener is stored in ClickSingleton, not kept in the adapter.
        ClickSingleton.getInstance().setMainClickListener(pagerItemClick);
        isPics = pagerItemClick == null;
    }

    @Override
    public Fragment getItem(int position) {
        if (position < mData.size()) {
            // Passes the URL, the mode flag and the position, so the fragment can show the image
            // and report which page was tapped.
            return ImageFragment.createInstance(mData.get(position), isPics, position);
        } else
            return ImageFragment.createInstance(user, home);

    }

    public void setUserAndHome(User user, Home home) {
        this.user = user;
        this.home = home;
    }

    @Override
    public int getCount() {
        if (isPics) return mData.size() + 1;
        else return mData.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the base class detaches the page, the fragment is also removed in its own
        // transaction, which is committed at once.
        super.destroyItem(container, position, object);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.remove((Fragment) object);
        transaction.commit();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager treat every page as changed on notifyDataSetChanged,
        // so all fragments are rebuilt from mData.
        return POSITION_NONE;
    }
}
