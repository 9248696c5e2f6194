/*
 * One page of an image pager, built by one of two factories that store its arguments. With a
 * non-empty url it loads that image through Picasso into one of two layouts. A tap on that page
 * passes the page's image view and position to the shared ClickSingleton listener. Without a url
 * it shows a request-info page whose button starts RequestInfoActivity with the user and home from
 * the arguments. Destroying the view clears the image.
 */
package com.quavivel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quavivel.R;
import com.quavivel.activities.RequestInfoActivity;
import com.quavivel.models.Home;
import com.quavivel.models.User;
import com.quavivel.utils.ClickSingleton;
import com.quavivel.utils.PicassoHelper;

public class ImageFragment extends BaseFragment{

    ImageView imageView;
    String url;
    /**
     * Always overwritten in onCreateView from the arguments, where a missing value reads as 0.
     */
    int position = -1;
    boolean isPics;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Requires arguments from one of the createInstance factories, since args is used without
        // a null check.
        Bundle args = getArguments();
        // The user/home factory stores no url, so this yields "" and the request-info branch below
        // is taken.
        url = args.getString("url", "");
        isPics = args.getBoolean("isPics", false);
        position = args.getInt("position",0);

        View view;
         if(!TextUtils.isEmpty(url)) {
             // isPics picks between two layouts; both must contain img_item_appartment_view.
             int res = isPics ? R.layout.item_view_pics : R.layout.item_apartment_view_header_1;
            view = inflater.inflate(res, container, false);
            imageView = view.findViewById(R.id.img_item_appartment_view);

             // The no_image placeholder shows until the load finishes, and PicassoHelper picks a
             // transformation for this url.
             PicassoHelper.Pwith(mActivity)
                     .load(url)
                     .placeholder(R.drawable.no_image)
                     .transform(PicassoHelper.getTransformation(url))
                     .into(imageView);

             view.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Taps are ignored while no main click listener is registered on the
                     // singleton.
                     if(ClickSingleton.getInstance().getMainClickListener() != null){
                         ClickSingleton.getInstance().onPagerItemClick(v.findViewById(R.id.img_item_appartment_view), position);
                     }
                 }
             });

        } else {
            // No image url: show the "request more info" page
            view = inflater.inflate(R.layout.item_view_pics_get_more, container, false);
            // Read only on this branch. If the url factory was used with an empty url, both are
            // null because those keys were never stored.
            final User user = args.getParcelable("user");
            final Home home = args.getParcelable("home");

            view.findViewById(R.id.action_input_req_info_request_info)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = RequestInfoActivity.createIntent(mActivity, user, home);
                            mActivity.startActivity(intent);
                        }
                    });
        }


        return view;
    }

    public static ImageFragment createInstance(String url, boolean isPics, int position){
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putBoolean("isPics", isPics);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no url, so pages made here always show the request-info layout.
     */
    public static ImageFragment createInstance(User user, Home home){
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putParcelable("user", user);
        args.putParcelable("home", home);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // imageView is only assigned on the image branch, so request-info pages skip this;
        // clearing the bitmap drops the view's reference to the loaded image.
        if(imageView != null){
            imageView.setImageBitmap(null);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
