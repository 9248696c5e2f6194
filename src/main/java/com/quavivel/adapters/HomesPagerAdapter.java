/*
 * Pages through the images of one Home, drawing each page as a listing card with that page's image
 * plus the home's price, address, rooms, storey and surface. Every page carries the same two
 * actions: opening ApartmentViewActivity for the home, and saving it through Utils.saveHome. For
 * each page it opens a Realm, looks for a SavedHome with the home's id to pick the favorite icon,
 * then closes the Realm. The page count is the image count, and instantiateItem returns the
 * inflated view itself, which is why isViewFromObject compares by identity.
 */
package com.quavivel.adapters;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.quavivel.R;
import com.quavivel.activities.ApartmentViewActivity;
import com.quavivel.activities.BaseActivity;
import com.quavivel.models.Home;
import com.quavivel.models.SavedHome;
import com.quavivel.utils.PicassoHelper;
import com.quavivel.utils.PrefManager;
import com.quavivel.utils.Utils;

import io.realm.Realm;

public class HomesPagerAdapter extends PagerAdapter {

    private LayoutInflater mLayoutInflater;
    private BaseActivity mActivity;
    /**
     * The single listing behind every page; only the image changes with position.
     */
    private Home home;

    public HomesPagerAdapter(BaseActivity activity, Home home) {
        mActivity = activity;
        mLayoutInflater = LayoutInflater.from(this.mActivity);
        this.home = home;
    }


    @Override
    public int getCount() {
        return home.getImages().size();
    }


    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated with attachToRoot false so that the view joins the container only once it has
        // been bound.
        final View itemView = mLayoutInflater.inflate(R.layout.item_search_list_view, container, false);

        if (position > home.getImages().size()) {
            return itemView;
        }

        // Only a position below the image count is bound and added; any other position returns a
        // bare view that is not in the container.
        if (position < home.getImages().size()){

            ImageView imgImage = itemView.findViewById(R.id.img_item_disc_horizontal_list_img);
            final ImageView favImg = itemView.findViewById(R.id.img_item_disc_horizontal_list_fav);
            View favImgClick = itemView.findViewById(R.id.img_item_disc_horizontal_list_fav_click);
            TextView labCost = itemView.findViewById(R.id.label_item_disc_horizontal_list_cost);
            TextView labAddress = itemView.findViewById(R.id.label_item_disc_horizontal_list_address);

            TextView labRooms = itemView.findViewById(R.id.label_item_disc_horizontal_list_bads);
            TextView labStorey = itemView.findViewById(R.id.label_item_disc_horizontal_list_bath);
            TextView labSq = itemView.findViewById(R.id.label_item_disc_horizontal_list_sq);

            // The image URL is also passed to PicassoHelper.getTransformation, so the
            // transformation is chosen per image.
            PicassoHelper.Pwith(mActivity).load(home.getImages().get(position))
                    .placeholder(R.drawable.no_image)
                    .transform(PicassoHelper.getTransformation(home.getImages().get(position)))
                    .into(imgImage);

            String sCost;
            if (home.getPrice() != 0) {
                int hr = home.getPrice()>1000?home.getPrice()/1000:0;
                if (hr > 0) {
                    sCost = hr + ",000";
                } else {
                    sCost = home.getPrice() + "";
                }
                // The text shown is the price formatted by Utils.convertIntToString, followed by
                // the currency sign from PrefManager.
                sCost = Utils.convertIntToString(home.getPrice()) + " " + PrefManager.getInst().getCurrencySign();
            } else {
                // A price of zero shows the no_price string instead.
                sCost = mActivity.getString(R.string.no_price);
            }
            labCost.setText(sCost);

            labAddress.setText(home.getAddress());
            // Zero rooms hides the rooms label; an empty storey hides its label the same way.
            if (home.getRooms() != 0) {
                labRooms.setText(home.getRooms() + " " + mActivity.getString(R.string.bads));
                labRooms.setVisibility(View.VISIBLE);

            } else {
                labRooms.setVisibility(View.GONE);
            }

            if(TextUtils.isEmpty(home.getStorey())){
                labStorey.setVisibility(View.GONE);
            }else {
                labStorey.setVisibility(View.VISIBLE);
                labStorey.setText(home.getStorey() + " " +mActivity.getString(R.string.storey_short));
            }

            // A zero surface leaves the label as inflated, without changing its visibility.
            if (home.getSurface() != 0)
                labSq.setText(home.getSurface() + " " + mActivity.getString(R.string.sqft));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ApartmentViewActivity.createIntent(mActivity, home);
                    mActivity.startActivity(intent);
                }
            });
            favImgClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.saveHome(favImg, home);
                }
            });


            // The Realm is opened and closed within this call, so the icon reflects the saved
            // state at the moment the page is built.
            Realm realm = Realm.getDefaultInstance();
            SavedHome savedHome = realm.where(SavedHome.class).equalTo("id", home.getId()).findFirst();
            if (savedHome == null) {
                favImg.setImageResource(R.drawable.icon_fav);
            } else {
                favImg.setImageResource(R.drawable.icon_fav_selected);
            }
            realm.close();

            container.addView(itemView);

        }
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of item_search_list_view to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
