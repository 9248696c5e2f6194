/*
 * Supplies ViewPager pages that each show one image loaded from a URL in mData. With no click
 * callback the adapter is in pictures mode: it adds one last page whose button opens
 * RequestInfoActivity with the user and home given to setUserAndHome. With a callback, pages use
 * another layout and a tap reports the image view and position to it. user and home are read only
 * when that button is clicked, so setUserAndHome has to run before the click.
 */
package com.quavivel.adapters.apartment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.quavivel.R;
import com.quavivel.activities.BaseActivity;
import com.quavivel.activities.RequestInfoActivity;
import com.quavivel.models.Home;
import com.quavivel.models.User;
import com.quavivel.utils.PicassoHelper;

import java.util.List;

public class AVToolbarPagerAdapter extends PagerAdapter {

    private BaseActivity mActivity;
    private LayoutInflater mLayoutInflater;
    private List<String> mData;
    private PagerItemClick mPagerItemClick;
    private boolean isPics = false;
    private User user;
    private Home home;

    public void setUserAndHome(User user, Home home) {
        this.user = user;
        this.home = home;
    }
    
    public AVToolbarPagerAdapter(BaseActivity activity, List<String> data, PagerItemClick pagerItemClick) {
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(mActivity);
        mData = data;
        mPagerItemClick = pagerItemClick;
        // A missing callback is what selects pictures mode, which uses the pics layout and adds
        // the extra request page.
        isPics = mPagerItemClick == null;

    }

    @Override
    public int getCount() {
      // Example: with four URLs, pictures mode has five pages. Positions 0 to 3 are images and
      // position 4 is the request page.
      if(isPics) return mData.size()+1;
        else  return mData.size();
        
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = null;
        if(position < mData.size()) {
            if(isPics)
                view = mLayoutInflater.inflate(R.layout.item_view_pics, container, false);
            else view = mLayoutInflater.inflate(R.layout.item_apartment_view_header_1, container, false);
            ImageView image = view.findViewById(R.id.img_item_appartment_view);
            PicassoHelper.Pwith(mActivity)
                    .load(mData.get(position))
                    .transform(PicassoHelper.getTransformation(mData.get(position)))
                    .placeholder(R.drawable.no_image)
                    .into(image);

            // The same view is added to the container and returned as the page key, which
            // isViewFromObject then matches by identity.
            container.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In pictures mode the callback is null, so tapping an image page does
                    // nothing.
                    if (mPagerItemClick != null)
                        mPagerItemClick.onPagerItemClick(view.findViewById(R.id.img_item_appartment_view), position);
                }
            });
        }else {
            view = mLayoutInflater.inflate(R.layout.item_view_pics_get_more, container, false);
            view.findViewById(R.id.action_input_req_info_request_info).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = RequestInfoActivity.createIntent(mActivity, user, home);
                    mActivity.startActivity(intent);
                }
            });
            container.addView(view);
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned as this page's key.
        container.removeView((LinearLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public interface PagerItemClick {
        void onPagerItemClick(View view, int position);
    }
}
