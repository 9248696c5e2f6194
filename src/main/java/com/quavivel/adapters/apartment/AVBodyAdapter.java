/*
 * Fills a RecyclerView with one property listing: a header row with the price, address and details
 * of a Home, section header and body rows whose texts come from ApartmentDataTool, and a footer
 * row with the listing User's contact data and a request form. The list mViewTypes sets both the
 * item count and each row's type. onCreateViewHolder maps a type to a layout and holder, and
 * onBindViewHolder passes the position to that holder's bindData. The holders are inner classes
 * that read the adapter's shared mUser, mHome and mViewTypes. Header and footer bindData use these
 * without null checks, so setData must run before such rows are bound.
 */
package com.quavivel.adapters.apartment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.quavivel.R;
import com.quavivel.activities.BaseActivity;
import com.quavivel.activities.MapsActivity;
import com.quavivel.activities.Stories360Activity;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.models.Home;
import com.quavivel.models.User;
import com.quavivel.tools.ApartmentDataTool;
import com.quavivel.tools.viewtypes.ApartmentViewTypes;
import com.quavivel.utils.PicassoHelper;
import com.quavivel.utils.PrefManager;
import com.quavivel.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AVBodyAdapter<T extends AVBodyAdapter.ViewHolder> extends RecyclerView.Adapter<AVBodyAdapter.ViewHolder> {

    /**
     * Row types returned by ApartmentViewTypes.getType(). onCreateViewHolder has no default case,
     * so every type in mViewTypes must be one of these four.
     */
    public static final int HEADER = 1;
    public static final int SECTION_HEADER = 2;
    public static final int SECTION_BODY = 3;
    public static final int FOOTER = 4;

    private BaseActivity mActivity;
    private User mUser;
    private Home mHome;
    private PrefManager mPref;
    /**
     * Passed on to ApartmentDataTool.generateData in setData, which turns them into section rows.
     */
    private String[] facilities, additional;
    private String text;
    /**
     * The row model: index i describes adapter position i, giving its view type and, for section
     * rows, its text.
     */
    private List<ApartmentViewTypes> mViewTypes;

    public AVBodyAdapter(BaseActivity activity) {
        mActivity = activity;
        // Builds the first row list from the activity alone, before any listing data is known.
        mViewTypes = ApartmentDataTool.generateData(mActivity);
        mPref = PrefManager.getInst();
    }

    /**
     * Replaces all listing data and rebuilds the row list from facilities and additional. The full
     * notifyDataSetChanged is needed because the row count can change with the new arrays.
     */
    public void setData(String[] facilities, String[] additional, String text, User user, Home home) {
        this.facilities = facilities;
        this.additional = additional;
        this.text = text;
        this.mUser = user;
        this.mHome = home;
        this.mViewTypes = ApartmentDataTool.generateData(mActivity, facilities, additional);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(mActivity);
        ViewHolder holder = null;
        View view = null;
        switch (viewType) {
            case FOOTER:
                view = mLayoutInflater.inflate(R.layout.item_avd_footer, parent, false);
                holder = new FooterHolder(view);
                break;
            case SECTION_HEADER:
                view = mLayoutInflater.inflate(R.layout.item_avd_section_header, parent, false);
                holder = new SectionHeaderHolder(view);
                break;
            case SECTION_BODY:
                view = mLayoutInflater.inflate(R.layout.item_avd_section_body, parent, false);
                holder = new SectionBodyHolder(view);
                break;
            case HEADER:
                view = mLayoutInflater.inflate(R.layout.item_avd_header, parent, false);
                holder = new HeaderViewHolder(view);
                break;
        }


        return holder;
    }

    @Override
    public void onBindViewHolder(AVBodyAdapter.ViewHolder holder, int position) {
        // Each holder reads its content from the adapter fields, so only the position is passed.
        holder.bindData(position);
    }

    @Override
    public int getItemViewType(int position) {
        return mViewTypes.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mViewTypes.size();
    }

    /**
     * Swaps only the home and keeps the current rows. The full refresh rebinds the header and
     * footer, which both read mHome.
     */
    public void setHome(Home home) {
        this.mHome = home;
        notifyDataSetChanged();
    }

    /**
     * Inner (non-static) class, so each subclass can read mActivity, mUser, mHome and mViewTypes
     * directly.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindData(int position);
    }

    /**
     * Footer row: the agency or owner contact block, a call button and a form that sends a message
     * about mHome.
     */
    public class FooterHolder extends ViewHolder {

        CircleImageView img;
        TextView name, address, email, webSite, lWebSite, phone, phone1, phone2, phone3, phone4;
        View view1, view2, view3, view4, view;
        Button call, requestInfo;
        EditText iEmail, iPhone, iMessage;
        List<View> views;
        ArrayList<TextView> phones;

        public FooterHolder(View itemView) {
            super(itemView);

            img = itemView.findViewById(R.id.agency_logo);
            name = itemView.findViewById(R.id.label_agency_name);
            address = itemView.findViewById(R.id.agency_address);
            phone = itemView.findViewById(R.id.label_agency_phone);
            phone1 = itemView.findViewById(R.id.label_agency_phone_1);
            phone2 = itemView.findViewById(R.id.label_agency_phone_2);
            phone3 = itemView.findViewById(R.id.label_agency_phone_3);
            phone4 = itemView.findViewById(R.id.label_agency_phone_4);
            email = itemView.findViewById(R.id.agency_email);
            webSite = itemView.findViewById(R.id.agency_site);
            lWebSite = itemView.findViewById(R.id.label_web_site);
            view = itemView.findViewById(R.id.view_phone);
            view1 = itemView.findViewById(R.id.view_phone_1);
            view2 = itemView.findViewById(R.id.view_phone_2);
            view3 = itemView.findViewById(R.id.view_phone_3);
            view4 = itemView.findViewById(R.id.view_phone_4);
            // views and phones are parallel lists: index i holds the row container and the text
            // view for the i-th phone number.
            views = new ArrayList<View>() {{
                add(view);
                add(view1);
                add(view2);
                add(view3);
                add(view4);
            }};
            phones = new ArrayList<TextView>() {{
                add(phone);
                add(phone1);
                add(phone2);
                add(phone3);
                add(phone4);
            }};

            call = itemView.findViewById(R.id.action_call_adapter);
            requestInfo = itemView.findViewById(R.id.action_request_info);
            iEmail = itemView.findViewById(R.id.input_adapter_email);
            iPhone = itemView.findViewById(R.id.input_adapter_phone);
            iMessage = itemView.findViewById(R.id.input_adapter_message);


        }

        @Override
        public void bindData(int position) {

            // Loads only when an image URL exists, with a transformation chosen from that URL and
            // no_image shown while loading.
            if (mUser.getImage() != null)
                PicassoHelper.Pwith(mActivity)
                        .load(mUser.getImage())
                        .transform(PicassoHelper.getTransformation(mUser.getImage()))
                        .placeholder(R.drawable.no_image)
                        .into(img);

            // getPhone() must not hold more than five numbers, because views and phones have
            // exactly five entries. Rows past the number count are hidden.
            for (int i = 0; i < mUser.getPhone().length; i++) {
                views.get(i).setVisibility(View.VISIBLE);
                phones.get(i).setVisibility(View.VISIBLE);
                phones.get(i).setText(mUser.getPhone()[i]);
            }
            // Example: with two numbers, the first loop shows indexes 0 and 1 and this loop hides
            // 2, 3 and 4. The hiding is needed because a reused holder may still show rows from a
            // user with more numbers.
            for (int i = mUser.getPhone().length; i < phones.size(); i++) {
                views.get(i).setVisibility(View.GONE);
                phones.get(i).setVisibility(View.GONE);
            }
            name.setText(mUser.getName());
            address.setText(mUser.getAddress());
            email.setText(mUser.getMail());
            // With no web site, the label is switched to "Skype" and the Skype value is shown in
            // its place. With one, the label reads "Web site" again.
            if (TextUtils.isEmpty(mUser.getWebSite())) {
                lWebSite.setText("Skype");
                webSite.setText(mUser.getSkype());
            } else {
                lWebSite.setText("Web site");
                webSite.setText(mUser.getWebSite());
            }

            // Dials the first stored number. Without CALL_PHONE permission it asks for it with
            // request code 1278 and returns without calling, and this listener does not retry
            // after the grant.
            call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + mUser.getPhone()[0]));
                    if (ActivityCompat.checkSelfPermission(mActivity, android.Manifest
                            .permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                                mActivity, new String[]{android.Manifest.permission.CALL_PHONE},
                                1278);
                        return;
                    }
                    mActivity.startActivity(intent);
                }
            });


            requestInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // All three checks run before returning, so every empty field gets its error
                    // marker at once, not just the first one.
                    boolean allFieldsOk = true;
                    if (TextUtils.isEmpty(iEmail.getText().toString())) {
                        iEmail.setError(mActivity.getString(R.string.input_error));
                        allFieldsOk = false;
                    }
                    if (TextUtils.isEmpty(iPhone.getText().toString())) {
                        iPhone.setError(mActivity.getString(R.string.input_error));
                        allFieldsOk = false;
                    }
                    if (TextUtils.isEmpty(iMessage.getText().toString())) {
                        iMessage.setError(mActivity.getString(R.string.input_error));
                        allFieldsOk = false;
                    }

                    if (!allFieldsOk) return;

                    // The request carries the listing user's name, the visitor's typed phone, mail
                    // and message, and the home id as a string.
                    Map<String, Object> requestParam = new HashMap<>();
                    requestParam.put("name", mUser.getName());
                    requestParam.put("phone", iPhone.getText().toString());
                    requestParam.put("mail", iEmail.getText().toString());
                    requestParam.put("message", iMessage.getText().toString());
                    requestParam.put("id", String.valueOf(mHome.getId()));

                    // A failure shows a message_not_sent alert. A success leaves the form as it
                    // is.
                    Client.sendRequestWithParams(requestParam, new OnResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {

                        }

                        @Override
                        public void onFailed(JSONObject error, int code) {
                            Utils.buildMessageSentAlert(mActivity, mActivity.getString(R.string.message_not_sent), null);
                        }
                    });

                }
            });

        }
    }

    /**
     * Shows the body text stored in the row model at this position.
     */
    public class SectionBodyHolder extends ViewHolder {
        TextView sectionBody;

        public SectionBodyHolder(View itemView) {
            super(itemView);
            sectionBody = itemView.findViewById(R.id.label_avd_section_body);
        }

        @Override
        public void bindData(int position) {

            sectionBody.setText(mViewTypes.get(position).getText());

        }
    }

    /**
     * Shows the section title stored in the row model at this position.
     */
    public class SectionHeaderHolder extends ViewHolder {
        TextView sectionHeader;

        public SectionHeaderHolder(View itemView) {
            super(itemView);

            sectionHeader = itemView.findViewById(R.id.label_avd_section_header);
        }

        @Override
        public void bindData(int position) {

            sectionHeader.setText(mViewTypes.get(position).getText());

        }
    }

    /**
     * Header row: price, address, counts, room details and buttons that open the map and 360 views
     * for mHome.
     */
    public class HeaderViewHolder extends ViewHolder {

        TextView cost, address, rateCount, viewCount;
        RatingBar rate;
        TextView rooms, height, floor, sqm, bath, construction, id, buildingType, propCondition;
        private final String[] buildingTypeArr;
        private final String[] propConditionArr;
        ImageView map, map360;
        View roomsContainer, bathContainer, floorContainer, heightContainer, propContainer, buildingContainer;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            cost = itemView.findViewById(R.id.label_apartment_view_cost);
            address = itemView.findViewById(R.id.label_apartment_view_address);
            rate = itemView.findViewById(R.id.rating_bar_apartament_view);
            rateCount = itemView.findViewById(R.id.label_apartment_view_review_count);
            viewCount = itemView.findViewById(R.id.label_apartment_view_view_count);
            rooms = itemView.findViewById(R.id.label_room_count_app_view);
            bath = itemView.findViewById(R.id.label_bath_count_app_view);
            height = itemView.findViewById(R.id.label_height_app_view);
            floor = itemView.findViewById(R.id.label_floor_app_view);
            sqm = itemView.findViewById(R.id.label_sq_app_view);
            roomsContainer = itemView.findViewById(R.id.rooms_container);
            bathContainer = itemView.findViewById(R.id.bath_container);
            floorContainer = itemView.findViewById(R.id.floor_container);
            heightContainer = itemView.findViewById(R.id.height_container);
            propContainer = itemView.findViewById(R.id.prop_container);
            buildingContainer = itemView.findViewById(R.id.building_container);
            construction = itemView.findViewById(R.id.label_constraction_type);
            id = itemView.findViewById(R.id.label_app_id);
            buildingType = itemView.findViewById(R.id.label_building_type);
            propCondition = itemView.findViewById(R.id.label_property_condition);
            // Lookup tables read once per holder. getBuilding_type() and getProperty_condition()
            // are used as indexes into them in bindData, so each must be from zero to the array
            // length minus one.
            buildingTypeArr = mActivity.getResources().getStringArray(R.array.building_types);
            propConditionArr = mActivity.getResources().getStringArray(R.array.preperty_condition_array);
            map = itemView.findViewById(R.id.action_apartament_view_map);
            map360 = itemView.findViewById(R.id.action_apartament_view_map360);
        }

        @Override
        public void bindData(int position) {
            String costValue = "";
            // A price of zero shows the no_price text. Any other price is formatted by
            // Utils.convertIntToString and followed by the currency sign from PrefManager.
            if (mHome.getPrice() == 0)
                costValue = mActivity.getString(R.string.no_price);
            else {
                if (mHome.getPrice() > 1000) {
                    costValue = Integer.toString(mHome.getPrice() / 1000);
                }
                costValue = Utils.convertIntToString(mHome.getPrice()) + " " + PrefManager.getInst().getCurrencySign();
            }
            cost.setText(costValue);

            // The region goes on its own line below the address, and only when it is not empty.
            if (TextUtils.isEmpty(mHome.getRegion()))
                address.setText(mHome.getAddress());
            else {
                String addressAndRegion = mHome.getAddress() + " \n" + mHome.getRegion();
                address.setText(addressAndRegion);
            }
            String viewCountString = mHome.getView_count() + "";
            viewCount.setText(viewCountString);
            String roomsCount = mHome.getRooms() + " " + mActivity.getString(R.string.filter_rooms);
            rooms.setText(roomsCount);
            // The bath row is shown only when getStorey() is non-empty. Both branches set its
            // visibility, so a reused holder never keeps the state left by an earlier home.
            if (TextUtils.isEmpty(mHome.getStorey())) {
                bathContainer.setVisibility(View.GONE);
            } else {
                bathContainer.setVisibility(View.VISIBLE);
                String bathroom = mHome.getBathroom() + " " + mActivity.getString(R.string.bathroom);
                bath.setText(bathroom);
            }
            // Ceiling height is divided by 100 as a float. For example, 275 becomes "2.75"
            // followed by the R.string.m text.
            String ceilingHeight = mHome.getCeiling_height() / 100f + " " + mActivity.getString(R.string.m);
            height.setText(ceilingHeight);
            String floorText;
            // Property type 2 shows only the storey count. Other types show floor over storeys,
            // e.g. "3/9" followed by the floor label.
            if (mHome.getProperty_type() == 2)
                floorText = mHome.getStoreys() + " " + mActivity.getString(R.string.floor);
            else
                floorText = mHome.getFloor() + "/" + mHome.getStoreys() + " " + mActivity.getString(R.string.floor);
            floor.setText(floorText);
            String surface = mHome.getSurface() + " " + mActivity.getString(R.string.sqm);
            sqm.setText(surface);
            // Land hides every detail container. Commercial keeps the floor row. Any other type
            // shows them again, as a rebound holder may have hidden them for an earlier home.
            roomsContainer.setVisibility(View.VISIBLE);
            floorContainer.setVisibility(View.VISIBLE);
            heightContainer.setVisibility(View.VISIBLE);
            propContainer.setVisibility(View.VISIBLE);
            buildingContainer.setVisibility(View.VISIBLE);
            // Both checks run. If a home is both land and commercial, the land result stands,
            // because the commercial block hides only a subset. bathContainer is not in the reset
            // above because the storey check already set it.
            if (mHome.isLand()) {
                roomsContainer.setVisibility(View.GONE);
                bathContainer.setVisibility(View.GONE);
                floorContainer.setVisibility(View.GONE);
                heightContainer.setVisibility(View.GONE);
                propContainer.setVisibility(View.GONE);
                buildingContainer.setVisibility(View.GONE);

            }

            if (mHome.isCommercial()) {
                roomsContainer.setVisibility(View.GONE);
                bathContainer.setVisibility(View.GONE);
                heightContainer.setVisibility(View.GONE);
                propContainer.setVisibility(View.GONE);
                buildingContainer.setVisibility(View.GONE);
            }


            // Building type 0 reads as new construction and any value above 0 as not new. The same
            // value then picks the building type label.
            String constructionType = mHome.getBuilding_type() > 0 ? mActivity.getString(R.string.type_not_new_constraction) : mActivity.getString(R.string.type_new_constraction);
            construction.setText(constructionType);
            id.setText(mHome.getId() + "");
            buildingType.setText(buildingTypeArr[mHome.getBuilding_type()]);
            propCondition.setText(propConditionArr[mHome.getProperty_condition()]);


            // mHome is read when the button is clicked, so a later setHome is reflected without
            // rebinding.
            map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = MapsActivity.createIntent(mActivity, mHome);
                    mActivity.startActivity(intent);
                }
            });

            map360.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the 360 view only when a home is set. Otherwise the click does
                    // nothing.
                    if (mHome != null) {
                        Intent intent = Stories360Activity.createIntent(mActivity, mHome);
                        mActivity.startActivity(intent);
                    }
                }
            });


        }
    }

}
