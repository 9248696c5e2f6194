/*
 * Drives a listing submission form as a RecyclerView whose rows are section holders, each writing
 * the user's input straight into one shared SubmitModel as it changes. Rows are told apart by view
 * types 1 to 11. Type 8, the property place row, is inserted at or removed from position 7
 * whenever the property type changes to or from 4, and the other sections re-hide their parts at
 * the same time. Photos move from the host activity's results through a review screen, are then
 * uploaded one at a time on resume, and the server names returned are kept in order for the post.
 * The submit row validates the personal and address sections, flattens the model and the adapter's
 * lists into a form map, posts it, and stores the new listing id locally on success.
 */
package com.quavivel.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.apradanas.simplelinkabletext.Link;
import com.apradanas.simplelinkabletext.LinkableTextView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.quavivel.R;
import com.quavivel.activities.ActivityChooseRegion;
import com.quavivel.activities.BaseActivity;
import com.quavivel.activities.TermsActivity;
import com.quavivel.activities.UploadImagesActivity;
import com.quavivel.adapters.filters.ChooseAdapter;
import com.quavivel.adapters.filters.StreetToSelectAdapter;
import com.quavivel.client.Client;
import com.quavivel.client.OnResponseListener;
import com.quavivel.client.ProgressRequestBody;
import com.quavivel.intefaces.LocationChangeSubscribe;
import com.quavivel.intefaces.LocationFromAddressListener;
import com.quavivel.models.MyListing;
import com.quavivel.models.Regions;
import com.quavivel.models.SearchItem;
import com.quavivel.models.SubmitModel;
import com.quavivel.utils.SimpleWatcher;
import com.quavivel.utils.Utils;
import com.quavivel.widgets.InputTextWatcher;
import com.quavivel.widgets.WorkaroundMapFragment;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state that outlives any single row: the row list, the shared SubmitModel, the photo
 * lists, the region data and the latest holder of each section type. Other rows and the activity
 * callbacks reach these directly.
 */
public class SubmitAdapter<T extends SubmitAdapter.ViewHolder> extends RecyclerView.Adapter<SubmitAdapter.ViewHolder> {
    /**
     * Each entry carries one view type, and getItemViewType reads it by position, so inserting or
     * removing an entry shifts the type of every later position.
     */
    public List<SubmitRecyclerModel> submitModelList = new ArrayList<>();

    private RecyclerView recyclerView;
    private BaseActivity activity;
    private SubmitModel model;
    private LayoutInflater inflater;
    /**
     * Request code for the photo review screen. onActivityResult handles its result separately
     * from codes 1 and 2, which that method treats as camera and gallery picks.
     */
    private int REQUEST_UPLOAD_PICS = 84;
    /**
     * Photo sources, as strings, currently in the review grid. The list is passed to the review
     * screen each time it opens and is rewritten from its "upload_urls" result, so it can hold
     * photos that are not uploaded yet.
     */
    private ArrayList<String> uploadUrls = new ArrayList<>();
    /**
     * Sources chosen but not yet uploaded. Rebuilt on every activity result and consumed by
     * onResume, which starts the upload chain at index 0.
     */
    private List<String> imagesToUpload;
    /**
     * True while a listing post is in flight, so a second press of the submit button builds the
     * map but returns before posting.
     */
    private boolean isUploading;
    /**
     * Last location geocoded from a picked street, kept so a map row bound later can still zoom to
     * it.
     */
    private LatLng latLngFromAddress = null;

    /**
     * Shared with the facilities ChooseAdapter, which reads this list itself. addFacilities
     * appends to it rather than replacing it, so the adapter keeps seeing the same list.
     */
    private ArrayList<Regions> mFacilitiesData = new ArrayList<>();

    /**
     * mRegions and mRegionsTitles are filled in parallel by addRegionsAndTitles, so the title at
     * spinner position i names the region at index i.
     */
    private List<Regions> mRegions = new ArrayList<>();
    private List<String> mRegionsTitles = new ArrayList<>();
    /**
     * Set once an address location has been handed to a map row's listener, so later binds of the
     * map row do not replay it.
     */
    private boolean hasBeenZoomedGlobal = false;
    /**
     * Points at the listener of the most recently bound map row. It is null until the map row is
     * bound, and until then setLatLngFromAddress only stores the location.
     */
    private LocationAvailableListener locationAvailableListener;
    /**
     * Entries returned by the additionals chooser. submitListing reads them and posts each as an
     * indexed "additional[i]" field.
     */
    private List<Regions> selectedAdditionals;
    private String selectedAdditionalsLabel;
    /**
     * Request code for the additionals chooser, which is started from the additional row and
     * matched first in onActivityResult.
     */
    private int REQUEST_CHOOSE_ADDITIONAL = 38;

    /**
     * Callback the map row registers through the adapter, so a geocoded street location reaches
     * that row's map.
     */
    interface LocationAvailableListener {
        void onLocationAvailable(LatLng latLng);
    }

    /**
     * The SubmitModel created here is the single store every row writes to and submitListing reads
     * from; it is never replaced for the adapter's life.
     */
    public SubmitAdapter(BaseActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.inflater = LayoutInflater.from(activity);
        model = new SubmitModel();
        // Builds the initial rows with view types 1 to 11 except 8, ten rows in all. Positions 0
        // to 6 hold types 1 to 7 and positions 7 to 9 hold types 9 to 11. setVisibility adds type
        // 8 later, when property type 4 is chosen.
        for (int i = 0; i < 11; i++) {
            if (i != 7)
                submitModelList.add(new SubmitRecyclerModel(i + 1));
        }
    }

    /**
     * titles must match regions one to one and in the same order, because the region spinner shows
     * the titles and resolves a pick by index into mRegions. When regions is null nothing is
     * added, titles included.
     */
    public void addRegionsAndTitles(ArrayList<Regions> regions, ArrayList<String> titles) {
        if (regions != null) {
            mRegions.addAll(regions);
            mRegionsTitles.addAll(titles);
            // Position 2 holds the regions row, type 3, in both row layouts, because rows are only
            // ever inserted at position 7. Rebinding rebuilds the spinner from the longer title
            // list.
            notifyItemChanged(2);
        }
    }

    public void addFacilities(ArrayList<Regions> facilities) {
        if (facilities != null) {
            mFacilitiesData.addAll(facilities);
            // Position 6 holds view type 7. It does not move when type 8 is inserted at 7. The
            // facilities adapter reads mFacilitiesData directly, so appending and notifying is
            // enough to show new entries.
            notifyItemChanged(6);
        }
    }

    /**
     * Called by the host on resume, which follows the return from the review screen. The pending
     * photos are uploaded in sequence, starting from the first.
     */
    public void onResume() {
        if (imagesToUpload != null && !imagesToUpload.isEmpty())
            uploadImage(imagesToUpload, 0);
    }

    /**
     * Handles three kinds of result: the additionals chooser, the photo review screen, and the raw
     * camera or gallery picks that lead to that review screen. Any other result, or one that is
     * not RESULT_OK, only clears the pending upload list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cleared first, so a result that adds nothing leaves nothing for onResume to upload.
        imagesToUpload = new ArrayList<>();
        imagesToUpload.clear();
        // paths collects picks for the review screen; path is set only for a camera result.
        ArrayList<String> paths = new ArrayList<>();
        String path = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CHOOSE_ADDITIONAL) {
                // The chooser returns its picks as Parcelable Regions in the "selected" extra.
                selectedAdditionals = data.getParcelableArrayListExtra("selected");
                selectedAdditionalsLabel = "";
                // Joins the entries' string forms with " , ", so two picks A and B give the label
                // "A , B"; an empty pick gives "".
                for (int i = 0; i < selectedAdditionals.size(); i++) {
                    String separator = "";
                    if (i != 0)
                        separator = " , ";
                    selectedAdditionalsLabel = selectedAdditionalsLabel + separator + selectedAdditionals.get(i);
                }
                // Updates the row at once; bindView shows the same label the next time the row is
                // bound.
                holderAdditional.setAdditionalLabel();
            }
            if (requestCode == REQUEST_UPLOAD_PICS) {
                // The review screen returns the full list of photos it kept. This block makes
                // uploadUrls match that list and drops removed photos from both upload lists.
                ArrayList<String> keptUrls = data.getStringArrayListExtra("upload_urls");
                // Photos deleted in the review grid leave the lists, so they are not posted.
                for (String url : new ArrayList<>(uploadUrls)) {
                    if (keptUrls.contains(url))
                        continue;
                    uploadUrls.remove(url);
                    // alreadyUploadedUrls and mUploadedFilesUrls are parallel, so one index
                    // removes a source and its server name together. Example: uploadUrls [a, b, c]
                    // with b uploaded at index 1 and kept [a, c]: b leaves uploadUrls, and index 1
                    // leaves both lists.
                    int uploaded = alreadyUploadedUrls.indexOf(url);
                    if (uploaded >= 0) {
                        alreadyUploadedUrls.remove(uploaded);
                        mUploadedFilesUrls.remove(uploaded);
                    }
                }
                // Newly kept photos join uploadUrls, and only those never uploaded are queued.
                // Example: uploadUrls [a, c], kept [a, c, d], d not uploaded: uploadUrls becomes
                // [a, c, d] and imagesToUpload becomes [d].
                for (String url : keptUrls) {
                    if (uploadUrls.contains(url))
                        continue;
                    uploadUrls.add(url);
                    if (!alreadyUploadedUrls.contains(url))
                        imagesToUpload.add(url);
                }
            } else {
                // Request code 1 takes the path the activity stored when it launched the camera,
                // and code 2 reads gallery picks. Other codes, such as the additionals chooser's
                // 38, collect nothing here, so the review screen is not opened.
                if (requestCode == 1) {
                    path = activity.capturedImagePath;
                } else if (requestCode == 2) {
                    // Only the DATA column is requested; it holds a file path on providers that
                    // supply one.
                    String[] projection = {MediaStore.Images.Media.DATA};
                    // A multiple pick arrives as ClipData. Each URI is turned into a file path
                    // through the MediaStore DATA column; a URI without one is passed on as it is,
                    // as the review grid's own picks are.
                    if (data.getClipData() != null) {
                        ClipData clipData = data.getClipData();
                        ArrayList<Uri> mArrayUri = new ArrayList<>();
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            Uri uri = clipData.getItemAt(i).getUri();
                            mArrayUri.add(uri);

                            Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
                            // Checks the cursor and the column before reading. A missing cursor or
                            // DATA column gives -1, and the raw URI string is used instead, as it
                            // also is when moveToFirst finds no row.
                            int column = cursor == null ? -1 : cursor.getColumnIndex(projection[0]);
                            paths.add(column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : uri.toString());
                            if (cursor != null)
                                cursor.close();
                        }
                    } else if (data.getData() != null) {
                        Uri selectedImageUri = data.getData();
                        // A single pick is resolved the same way as each ClipData item.
                        Cursor cursor = activity.getContentResolver().query(selectedImageUri, projection, null, null, null);
                        int column = cursor == null ? -1 : cursor.getColumnIndex(projection[0]);
                        String imagePath = column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : selectedImageUri.toString();
                        if (cursor != null)
                            cursor.close();
                        paths.add(imagePath);
                    } else {
                        // With neither ClipData nor a data URI, picks are read from a "result"
                        // string list extra instead.
                        ArrayList<String> uris = data.getStringArrayListExtra("result");
                        if (uris != null) {
                            for (String uri : uris) {
                                paths.add(uri);
                            }
                        }
                        try {
                            String uri = data.getData().toString();
                            if (!paths.contains(uri))
                                paths.add(uri);
                        } catch (Exception e) {
                        }
                    }
                }

                // The review screen gets the new picks plus the current uploadUrls, and returns
                // the merged list that is handled above under REQUEST_UPLOAD_PICS.
                if (!TextUtils.isEmpty(path) || !paths.isEmpty())
                    activity.startActivityForResult(UploadImagesActivity.createIntent(activity, path, paths, uploadUrls), REQUEST_UPLOAD_PICS);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // An unknown view type leaves this null.
        ViewHolder viewHolder = null;
        switch (viewType) {
            // The personal and regions holders are created once and returned for every later
            // request of their type while their view is out of the list, so submitListing
            // validates the same field views; one still in the list is not handed out twice. The
            // other types get a new holder each time, and their field points at the latest one.
            case 1:
                if (holderPersonal == null || holderPersonal.itemView.getParent() != null)
                    holderPersonal = new ViewHolderPersonal(inflater.inflate(R.layout.item_submit_personal, parent, false));
                viewHolder = holderPersonal;
                break;
            case 2:
                viewHolder = new ViewHolderProp(inflater.inflate(R.layout.item_submit_prop, parent, false));
                break;
            case 3:
                if (holderRegions == null || holderRegions.itemView.getParent() != null)
                    holderRegions = new ViewHolderRegions(inflater.inflate(R.layout.item_submit_regions, parent, false));
                viewHolder = holderRegions;
                break;
            case 4:
                // Each map holder's constructor looks up the same map fragment by id and asks it
                // for the map again.
                viewHolder = new ViewHolderMap(inflater.inflate(R.layout.item_submit_map, parent, false));
                break;
            case 5:
                // Holders kept in fields are reached from outside their rows. setVisibility
                // re-hides the pricing, ceiling and facilities holders, submitListing reads the
                // facilities selection, onActivityResult sets the additional label, and
                // uploadImage drives the upload holder's progress.
                viewHolderPricing = new ViewHolderPricing(inflater.inflate(R.layout.item_submit_pricing, parent, false));
                viewHolder = viewHolderPricing;
                break;
            case 6:
                viewHolderCeiling = new ViewHolderCeiling(inflater.inflate(R.layout.item_submit_ceiling, parent, false));
                viewHolder = viewHolderCeiling;
                break;
            case 7:
                viewHolderFacilities = new ViewHolderFacilities(inflater.inflate(R.layout.item_submit_facalities, parent, false));
                viewHolder = viewHolderFacilities;
                break;
            case 8:
                viewHolderPropertyPlace = new ViewHolderPropertyPlace(inflater.inflate(R.layout.item_submit_property_place, parent, false));
                viewHolder = viewHolderPropertyPlace;
                break;
            case 9:
                holderAdditional = new ViewHolderAdditional(inflater.inflate(R.layout.item_submit_additional, parent, false));
                viewHolder = holderAdditional;
                break;
            case 10:
                holderUpload = new ViewHolderUpload(inflater.inflate(R.layout.item_submit_upload_photo, parent, false));
                viewHolder = holderUpload;
                break;
            case 11:
                viewHolder = new ViewHolderSubmit(inflater.inflate(R.layout.item_submit_finish, parent, false));
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull SubmitAdapter.ViewHolder holder, int position) {
        // Each holder does its own binding; most set up their listeners once in the constructor
        // and bind nothing.
        holder.bindView(position);
    }

    @Override
    public int getItemCount() {
        // Ten rows, or eleven while the property place row is present.
        return submitModelList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return submitModelList.get(position).itemViewType;
    }

    /**
     * Base for every row holder. It is non-static, so each holder can reach the adapter's model,
     * activity and lists.
     */
    public abstract class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Subclasses override this; the base version only logs the position.
         */
        void bindView(int position) {
            Log.d("SubmitAdapter", "bindView: position = " + position);
        }
    }

    /**
     * checkValidInformation reads holderPersonal and holderRegions, and a null field there makes
     * validation fail.
     */
    SubmitAdapter<T>.ViewHolderPersonal holderPersonal;
    SubmitAdapter<T>.ViewHolderRegions holderRegions;
    private ViewHolderUpload holderUpload;
    private SubmitAdapter<T>.ViewHolderCeiling viewHolderCeiling;
    private SubmitAdapter<T>.ViewHolderFacilities viewHolderFacilities;
    private SubmitAdapter<T>.ViewHolderPropertyPlace viewHolderPropertyPlace;
    private SubmitAdapter<T>.ViewHolderPricing viewHolderPricing;
    private SubmitAdapter<T>.ViewHolderAdditional holderAdditional;

    /**
     * Entry point for URIs picked outside onActivityResult. Their string forms go to the review
     * screen just as gallery picks do, and the result comes back as REQUEST_UPLOAD_PICS.
     */
    public void onImagesSelected(List<? extends Uri> urls) {
        // Cleared, so nothing is uploaded on resume until the review result queues new photos.
        imagesToUpload = new ArrayList<>();
        imagesToUpload.clear();
        ArrayList<String> paths = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media.DATA};
        new ArrayList<>();
        for (int i = 0; i < urls.size(); i++) {
            paths.add(urls.get(i).toString());
        }

        if (!paths.isEmpty())
            activity.startActivityForResult(UploadImagesActivity.createIntent(activity, null, paths, uploadUrls), REQUEST_UPLOAD_PICS);
    }

    /**
     * Personal details row. Each field writes its text into the model on every change, so the
     * model always holds the current text.
     */
    public class ViewHolderPersonal extends SubmitAdapter<T>.ViewHolder {
        EditText mEmail;
        EditText mPhone1;
        EditText mPhone2;
        EditText mFirstName;
        EditText mLastName;
        ImageView mAddPhone;
        TextInputLayout mNameInput;
        TextInputLayout mLastNameInput;
        TextInputLayout mEmailInput;
        TextInputLayout mPhone1Input;
        private boolean isSecondPhoneVisible;

        public ViewHolderPersonal(View itemView) {
            super(itemView);
            mFirstName = itemView.findViewById(R.id.input_pisl_first_name);
            mLastName = itemView.findViewById(R.id.input_pisl_last_name);
            mEmail = itemView.findViewById(R.id.input_pisl_email);
            mPhone1 = itemView.findViewById(R.id.input_pisl_phone_number);
            mPhone2 = itemView.findViewById(R.id.input_pisl_phone_number2);
            mAddPhone = itemView.findViewById(R.id.action_secondary_phone);

            mNameInput = itemView.findViewById(R.id.input_pisl_first_name_input);
            mLastNameInput = itemView.findViewById(R.id.input_pisl_last_name_input);
            mEmailInput = itemView.findViewById(R.id.input_pisl_email_input);
            mPhone1Input = itemView.findViewById(R.id.input_pisl_phone_number_input);
            // The watchers stay attached for the holder's life, and the reused personal holder
            // keeps writing to the same model.
            mFirstName.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    model.setFirstName(editable.toString());
                }
            });

            mLastName.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    model.setLastName(editable.toString());
                }
            });


            mEmail.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    model.setEmail(editable.toString());
                }
            });


            mPhone1.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    model.setPhone1(editable.toString());
                }
            });

            mPhone2.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    model.setPhone2(editable.toString());
                }
            });
        }

        /**
         * Errors are set on the TextInputLayout wrappers. Only email and the first phone are
         * checked, not the names, and both checks run so both errors can show at once.
         */
        public boolean isValidInfo() {
            boolean valid = true;
            if (isInputEmpty(mEmail)) {
                mEmailInput.setError(getString(R.string.requered_field));
                mEmail.addTextChangedListener(new InputTextWatcher(mEmail));
                valid = false;
            }
            if (isInputEmpty(mPhone1)) {
                mPhone1Input.setError(getString(R.string.requered_field));
                mPhone1.addTextChangedListener(new InputTextWatcher(mPhone1));
                valid = false;
            }
            return valid;
        }

        @Override
        void bindView(int position) {
            // The toggle flips the second phone's visibility and icon. isSecondPhoneVisible starts
            // false, so the first tap shows the field. The listener is replaced on every bind.
            mAddPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isSecondPhoneVisible) {
                        mPhone2.setVisibility(View.GONE);
                        mAddPhone.setImageResource(R.drawable.ic_plus_phone);
                        isSecondPhoneVisible = false;
                    } else {
                        mPhone2.setVisibility(View.VISIBLE);
                        mAddPhone.setImageResource(R.drawable.ic_phone_seconory_minus);
                        isSecondPhoneVisible = true;
                    }
                }
            });
        }
    }

    /**
     * The listing kind and the property kind are stored as positions in their radio groups.
     */
    public class ViewHolderProp extends SubmitAdapter<T>.ViewHolder {
        private RadioGroup mAdsType;
        private RadioGroup mAppartmentType;

        public ViewHolderProp(View itemView) {
            super(itemView);
            mAdsType = itemView.findViewById(R.id.radio_group_ads_type);
            mAppartmentType = itemView.findViewById(R.id.radio_group_appartment_type);
            mAdsType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    View radioButton = mAdsType.findViewById(i);
                    // indexOfChild counts every child of the group, so the stored value follows
                    // the layout order: the first child gives item type 0.
                    int index = mAdsType.indexOfChild(radioButton);
                    model.setItemType(index);
                }
            });

            mAppartmentType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    View radioButton = mAppartmentType.findViewById(i);
                    int index = mAppartmentType.indexOfChild(radioButton);
                    // Property type is one-based, so the fourth child gives 4. That value adds the
                    // property place row, shows the role section, and hides the floor, rooms,
                    // bathroom, building type and ceiling sections.
                    model.setPropertyType(index + 1);
                    // Calls the adapter's setVisibility, which inserts or removes the type 8 row
                    // and re-hides the other sections.
                    setVisibility();
                }
            });
        }

        @Override
        void bindView(int position) {
        }
    }

    /**
     * Address row: region and district spinners filled from server data, a street picked from
     * server search results, and building and apartment numbers typed into the model.
     */
    public class ViewHolderRegions extends SubmitAdapter<T>.ViewHolder {
        private Spinner mRegionsSpinner;
        private Spinner mDistrictSpinner;
        private StreetToSelectAdapter mStreetToSelectAdapter;
        private ListView mStreetsToSelectListView;
        private ListView mStreetsToSelectListView2;
        private EditText mStreet;
        private EditText mBuildingNumber;
        private EditText mAppartment;
        private TextInputLayout mStreetInput;
        private TextInputLayout mBuildingNumberInput;
        /**
         * mDistricts and mDistrictsTitles are filled in parallel from one response, so district
         * spinner position i resolves to mDistricts.get(i).
         */
        List<Regions> mDistricts;
        /**
         * Shared by both street adapters, so the results fetched in the dialog are the ones either
         * list shows and resolves by position.
         */
        private List<SearchItem> mStreetsToSelect;
        /**
         * Set only by picking from a list and cleared on a region change. Typed text alone does
         * not set it, and isValidInfo fails while it is null.
         */
        private SearchItem mSelectedStreet;
        private StreetToSelectAdapter mStreetToSelectAdapter2;
        private List<String> mDistrictsTitles;

        /**
         * Opens a dialog where typing queries streets for the current item type, region and
         * district. It is called from both focus and click on the street field, and acts only when
         * focus is gained.
         */
        public void showDialog(boolean hasFocus) {
            if (!hasFocus)
                return;

            // The dialog layout is inflated fresh each time, so every opening gets a new search
            // field and list, while the results list and adapter are shared.
            View view = LayoutInflater.from(mStreet.getContext()).inflate(R.layout.dialog_select_street, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(mStreet.getContext());
            builder.setView(view);

            builder.setTitle(R.string.choose_street);

            AlertDialog dialog = builder.create();

            EditText inputStreet = view.findViewById(R.id.input_street);
            mStreetsToSelectListView2 = view.findViewById(R.id.list_streets_to_select_submit_listing_2);
            mStreetsToSelectListView2.setAdapter(mStreetToSelectAdapter2);
            mStreetsToSelectListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // getFiltered resolves the tapped position against the adapter's filtered view
                    // of mStreetsToSelect.
                    mSelectedStreet = mStreetToSelectAdapter2.getFiltered(position);
                    mStreet.setText(mSelectedStreet.getName());
                    model.setSelectedStreetId(mSelectedStreet.getId());
                    // Geocodes the street name. When the location arrives, setLatLngFromAddress
                    // zooms the bound map row or stores the location for later.
                    Utils.getLocationFromAddress(view.getContext(), mSelectedStreet.getName(), new LocationFromAddressListener() {
                        @Override
                        public void onLocationReady(LatLng latLng) {
                            setLatLngFromAddress(latLng);
                        }
                    });

                    // A new street clears the building and apartment fields, which also clears
                    // them in the model through their watchers.
                    mBuildingNumber.setText("");
                    mAppartment.setText("");
                    dialog.dismiss();
                }
            });


            inputStreet.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Without text, or without both a region and a district, there is nothing to
                    // query, so the list is hidden and no request is made.
                    if (editable.toString().length() == 0 || model.getSelectedRegions() == null || model.getSelectedDistrict() == null) {
                        mStreetsToSelectListView2.setVisibility(View.INVISIBLE);
                        return;
                    }
                    // The query also carries the item type, so results depend on the listing kind
                    // chosen in the property row.
                    Client.getSearchTextsForSubmit(editable.toString(), model.getItemType(), model.getSelectedRegions().getId(), model.getSelectedDistrict().getId(), new OnResponseListener() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            // Each response replaces the previous results, and the list is made
                            // visible only when the new results are non-empty. Failures are
                            // ignored and keep the old results.
                            mStreetsToSelect.clear();

                            try {
                                JSONArray jsonArray = response.getJSONArray("data");
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    SearchItem street = gson.fromJson(jsonArray.getJSONObject(i).toString(), SearchItem.class);
                                    mStreetsToSelect.add(street);
                                }

                                if (!mStreetsToSelect.isEmpty())
                                    mStreetsToSelectListView2.setVisibility(View.VISIBLE);
                                mStreetToSelectAdapter2.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(JSONObject jsonModel, final int responseCode) {

                        }
                    });
                }
            });

            // The window exists only after show, so the soft input mode is set afterwards, and
            // then focus moves into the search field.
            dialog.show();
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            inputStreet.requestFocus();

        }

        public ViewHolderRegions(View itemView) {
            super(itemView);

            mRegionsSpinner = itemView.findViewById(R.id.spinner_submit_lisitng_region);
            mDistrictSpinner = itemView.findViewById(R.id.spinner_submit_lisitng_district);
            mStreetsToSelectListView = itemView.findViewById(R.id.list_streets_to_select_submit_listing);
            mStreet = itemView.findViewById(R.id.input_submit_listing_address_street);
            mBuildingNumber = itemView.findViewById(R.id.input_submit_listing_address_building);
            mAppartment = itemView.findViewById(R.id.input_submit_listing_address_apartment);


            mStreetInput = itemView.findViewById(R.id.input_submit_listing_address_street_input);
            mBuildingNumberInput = itemView.findViewById(R.id.input_submit_listing_address_building_input);

            // These lists belong to the holder, so a new regions holder starts with none until a
            // region is picked.
            mDistricts = new ArrayList<>();
            mDistrictsTitles = new ArrayList<>();

            mStreetsToSelect = new ArrayList<>();
            mStreetToSelectAdapter = new StreetToSelectAdapter(activity, mStreetsToSelect);
            // Two adapters over one list, one for the inline list and one for the dialog, so each
            // keeps its own filtering.
            mStreetToSelectAdapter2 = new StreetToSelectAdapter(activity, mStreetsToSelect);
            mStreetsToSelectListView.setAdapter(mStreetToSelectAdapter);

            mBuildingNumber.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    model.setBuildingNumber(editable.toString());
                }
            });
            mAppartment.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    model.setAppartmentNumber(editable.toString());
                }
            });

            // The inline list hides itself after a pick; unlike the dialog, it neither geocodes
            // nor clears the building and apartment fields.
            mStreetsToSelectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    mSelectedStreet = mStreetToSelectAdapter.getFiltered(position);
                    mStreet.setText(mSelectedStreet.getName());
                    mStreetsToSelectListView.setVisibility(View.GONE);
                    model.setSelectedStreetId(mSelectedStreet.getId());

                }
            });


            mStreet.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    showDialog(hasFocus);
                }
            });

            mStreet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialog(true);
                }
            });
        }

        /**
         * The street fails when the field is empty or no street was picked from a list, and the
         * building number fails when empty. Apartment and district are not checked.
         */
        public boolean isValidInfo() {
            boolean valid = true;

            if (isInputEmpty(mStreet) || mSelectedStreet == null) {
                mStreetInput.setError(getString(R.string.requered_field));
                mStreet.addTextChangedListener(new InputTextWatcher(mStreet));
                valid = false;
            }
            if (isInputEmpty(mBuildingNumber)) {
                mBuildingNumberInput.setError(getString(R.string.requered_field));
                mBuildingNumber.addTextChangedListener(new InputTextWatcher(mBuildingNumber));
                valid = false;
            }
            return valid;
        }


        @Override
        void bindView(int position) {
            // The spinner is rebuilt from mRegionsTitles on every bind, so regions added by
            // addRegionsAndTitles appear after that method's notify.
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, mRegionsTitles);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
            mRegionsSpinner.setAdapter(spinnerArrayAdapter);
            mRegionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String selectedItemText = adapterView.getItemAtPosition(i).toString();
                    List<String> list = new ArrayList<>();

                    // The same region again, as when the row is bound anew, keeps its districts
                    // and street.
                    if (model.getSelectedRegions() == mRegions.get(i))
                        return;
                    // Another region drops the old district and street, so its districts load.
                    model.setSelectedDistrict(null);
                    mSelectedStreet = null;
                    mStreet.setText("");
                    model.setSelectedRegions(mRegions.get(i));

                    mDistricts.clear();
                    mDistrictsTitles.clear();
                    // The district request takes a list of region ids; only the picked region's id
                    // is sent.
                    list.add(mRegions.get(i).getId());

                    // Districts are requested only while no district has been picked, which a
                    // change of region resets. The district lists above are cleared either way.
                    if (model.getSelectedDistrict() == null)
                        Client.getDistrictForSelectedRegions(list, new OnResponseListener() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    JSONArray jsonArray = response.getJSONArray("data");
                                    Gson gson = new Gson();
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each district is parsed with Gson into Regions. A JSON
                                        // error stops the loop, but the spinner is still installed
                                        // with what was read.
                                        Regions regions = gson.fromJson(jsonArray.getJSONObject(i).toString(), Regions.class);
                                        mDistricts.add(regions);
                                        mDistrictsTitles.add(regions.getName());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The district spinner and its listener are replaced on each
                                // response, after both lists are complete.
                                ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, mDistrictsTitles);
                                spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
                                mDistrictSpinner.setAdapter(spinnerArrayAdapter);
                                mDistrictSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                    @Override
                                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                        try {
                                            // An out-of-range position throws and is ignored,
                                            // leaving the previous district in the model.
                                            model.setSelectedDistrict(mDistricts.get(i));
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onNothingSelected(AdapterView<?> adapterView) {

                                    }
                                });
                            }

                            @Override
                            public void onFailed(JSONObject jsonModel, final int responseCode) {

                            }
                        });
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Forces a selection back to the first region when the spinner reports none.
                    adapterView.setSelection(0);
                }
            });
            // Preselects the region already chosen, else the last region, which also fires
            // onItemSelected and so requests that region's districts.
            int chosen = mRegions.indexOf(model.getSelectedRegions());
            mRegionsSpinner.setSelection(chosen >= 0 ? chosen : spinnerArrayAdapter.getCount() - 1);
        }
    }

    /**
     * Map row. The camera target, wherever the user leaves it, is written to the model as the
     * listing coordinates; device location and geocoded streets only move the camera.
     */
    public class ViewHolderMap extends SubmitAdapter<T>.ViewHolder implements OnMapReadyCallback {

        GoogleMap mMap;
        /**
         * Set once an address zoom happens; after that, device location updates no longer move the
         * camera.
         */
        private boolean hasBeenZoomed = false;

        /**
         * Per holder; bindView hands it to the adapter so setLatLngFromAddress reaches this row.
         */
        LocationAvailableListener listener = new LocationAvailableListener() {
            @Override
            public void onLocationAvailable(LatLng latLng) {
                hasBeenZoomed = true;
                zoomToLocation(latLng);
            }
        };

        /**
         * Receives device locations from the activity once onMapReady hands it over.
         */
        private LocationChangeSubscribe subscribe = new LocationChangeSubscribe() {
            @SuppressLint("MissingPermission")
            @Override
            public void onChange(Location location) {
                // Zooms to the device location only while the activity is not finishing and no
                // address zoom has happened.
                if (!activity.isFinishing() && !hasBeenZoomed) {
                    LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                    zoomToLocation(latLng);
                }
            }
        };

        public ViewHolderMap(View itemView) {
            super(itemView);

            // The map fragment is looked up by id through the activity's fragment manager, not
            // inside itemView.
            WorkaroundMapFragment mapFragment = (WorkaroundMapFragment)
                    activity.getSupportFragmentManager().findFragmentById(R.id.map_submit_listing);
            mapFragment.setListener(new WorkaroundMapFragment.OnTouchListener() {
                @Override
                public void onTouch() {
                    // Stops the RecyclerView from taking touch events while the map is touched, so
                    // dragging pans the map instead of scrolling the list.
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                }
            });
            // onMapReady runs later with the map; until then mMap is null.
            mapFragment.getMapAsync(this);
        }

        @Override
        void bindView(int position) {
            // Registers this holder as the target for geocoded locations, so the newest bound map
            // row wins.
            locationAvailableListener = listener;

            // Replays, once, a location geocoded before this row was bound; setLatLngFromAddress
            // then sets hasBeenZoomedGlobal.
            if (latLngFromAddress != null)
                if (!hasBeenZoomedGlobal)
                    setLatLngFromAddress(latLngFromAddress);
        }

        private void zoomToLocation(final LatLng latLng) {

            // Runs 100 ms later on the Handler of the current thread. Any exception, including one
            // while mMap is still null, is ignored and that zoom is skipped.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        mMap.setMyLocationEnabled(true);
                        mMap.getUiSettings().setMapToolbarEnabled(false);
                        mMap.getUiSettings().setMyLocationButtonEnabled(false);
                        // Centers the camera first, then animates the zoom to level 14 over 225
                        // ms.
                        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                        mMap.animateCamera(CameraUpdateFactory.zoomTo(14f), 225, null);
                    } catch (Exception ignored) {
                    }
                }
            }, 100);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Stored before anything else, so a zoom posted earlier that runs after this line
            // finds the map.
            mMap = googleMap;
            // Each time the camera settles, its center becomes the model's latitude and longitude,
            // which submitListing posts.
            mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    double lat = mMap.getCameraPosition().target.latitude;
                    double lon = mMap.getCameraPosition().target.longitude;


                    model.setLat(lat);
                    model.setLon(lon);
                }
            });

            // Hands subscribe to the activity's permission check and location subscription.
            // Without all permissions, a cached location is delivered at once, or one is requested
            // if none is cached. With all permissions, a location is always requested.
            activity.checkLocationPermission(subscribe);
            activity.subscribeToLocationChange(subscribe);
            if (!activity.checkAllPermissions()) {
                if (activity.getLocation() == null)
                    activity.getLocation(subscribe);
                else
                    subscribe.onChange(activity.getLocation());
            } else {
                activity.getLocation(subscribe);
            }
        }
    }

    /**
     * Always stores the location. Only when a map row has been bound does it zoom and set
     * hasBeenZoomedGlobal; otherwise the map row's bindView replays it later.
     */
    private void setLatLngFromAddress(LatLng latLng) {
        latLngFromAddress = latLng;
        if (locationAvailableListener != null) {
            locationAvailableListener.onLocationAvailable(latLng);
            hasBeenZoomedGlobal = true;
        }
    }

    /**
     * alreadyUploadedUrls holds source strings that were uploaded. mUploadedFilesUrls holds the
     * server names returned for them, added in the same order.
     */
    private List<String> alreadyUploadedUrls = new ArrayList<>();
    private ArrayList<String> mUploadedFilesUrls = new ArrayList<>();
    /**
     * Count of uploaded sources, shown in the upload button's text after each successful upload.
     */
    int uploadedFileCount;

    /**
     * Upload row. Its button opens the activity's photo chooser, and uploadImage drives its
     * progress bar and label.
     */
    public class ViewHolderUpload extends SubmitAdapter<T>.ViewHolder {
        EditText moreInfo;
        Button actionUpload;
        public ProgressBar uploadProgress;

        public ViewHolderUpload(View itemView) {
            super(itemView);
            actionUpload = itemView.findViewById(R.id.action_submit_listing_upload_images);
            uploadProgress = itemView.findViewById(R.id.progress_submit_upload);
            actionUpload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the number of photos already in the review list.
                    activity.createChooserDialog(uploadUrls.size());
                }
            });
            moreInfo = itemView.findViewById(R.id.submit_more_info);
            moreInfo.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    // Posted as "additional_comments" only when non-empty.
                    model.setMoreInfo(editable.toString());
                }
            });
        }

        @Override
        void bindView(int position) {
        }
    }

    /**
     * Property place row, present only while property type is 4. The position of the checked radio
     * child is stored in the model.
     */
    public class ViewHolderPropertyPlace extends SubmitAdapter<T>.ViewHolder {
        RadioGroup radioGroup;


        public ViewHolderPropertyPlace(View itemView) {
            super(itemView);
            radioGroup = itemView.findViewById(R.id.radio_group_proprerty_place);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    View radioButton = ViewHolderPropertyPlace.this.radioGroup.findViewById(i);
                    int index = ViewHolderPropertyPlace.this.radioGroup.indexOfChild(radioButton);
                    model.setPropertyPlace(index);
                }
            });
        }

        @Override
        void bindView(int position) {
            // Hides the whole item view, group included, for any property type other than 4.
            setVisibility();
        }

        public void setVisibility() {
            if (model.getPropertyType() == 4) {
                itemView.setVisibility(View.VISIBLE);
                radioGroup.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
                radioGroup.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Facilities list plus a role choice; the role section is shown only for property type 4.
     */
    public class ViewHolderFacilities extends SubmitAdapter<T>.ViewHolder {
        ChooseAdapter mFAdapter;
        ListView mFacilities;

        public ViewHolderFacilities(View itemView) {
            super(itemView);
            mFacilities = itemView.findViewById(R.id.list_view_facalities_submit);
            // This adapter works on the shared mFacilitiesData, so entries added by addFacilities
            // appear after a notify.
            mFAdapter = new ChooseAdapter(mFacilitiesData, activity);
            mFacilities.setAdapter(mFAdapter);
            // Called in the constructor, so the default role is in the model even before the row
            // is bound.
            setRoleSelectionListener();
        }


        /**
         * Returns the ChooseAdapter's selection; submitListing posts it as indexed "facilities[i]"
         * fields.
         */
        public ArrayList<Regions> getSelectedData() {
            return mFAdapter.getSelectedData();
        }

        /**
         * The role buttons share one listener, which keeps a single choice itself by unchecking
         * the last button when another is checked.
         */
        private void setRoleSelectionListener() {
            RadioButton radioButton = itemView.findViewById(R.id.radio_button_submit_listing_role_shops);
            radioButton.setOnCheckedChangeListener(mRoleCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_role_offices)).setOnCheckedChangeListener(mRoleCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_role_services)).setOnCheckedChangeListener(mRoleCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_role_residetial)).setOnCheckedChangeListener(mRoleCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_role_commercial)).setOnCheckedChangeListener(mRoleCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_role_agricultural)).setOnCheckedChangeListener(mRoleCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_role_other)).setOnCheckedChangeListener(mRoleCheckedListener);
            // performClick checks the shops button and fires mRoleCheckedListener, which sets
            // mLastSelectedRole and stores role 1; the next line stores the same button again.
            itemView.findViewById(R.id.radio_button_submit_listing_role_shops).performClick();
            mLastSelectedRole = itemView.findViewById(R.id.radio_button_submit_listing_role_shops);
        }

        /**
         * Null until the first callback; the performClick in setRoleSelectionListener sets it to
         * the shops button.
         */
        CompoundButton mLastSelectedRole;
        private CompoundButton.OnCheckedChangeListener mRoleCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Example with shops checked and offices tapped: offices fires, and shops is
                // unchecked, which fires again for shops and stores role 1. Then mLastSelectedRole
                // becomes offices, setChecked(true) changes nothing, and role 2 is stored last.
                if (mLastSelectedRole == null) {
                    mLastSelectedRole = compoundButton;
                } else {
                    if (mLastSelectedRole != compoundButton) {
                        mLastSelectedRole.setChecked(false);
                        mLastSelectedRole = compoundButton;
                        mLastSelectedRole.setChecked(true);
                    }
                }

                // Maps the current role button to 1 to 7; any other id keeps 1.
                int index = 1;
                if (mLastSelectedRole.getId() == R.id.radio_button_submit_listing_role_shops)
                    index = 1;
                else if (mLastSelectedRole.getId() == R.id.radio_button_submit_listing_role_offices)
                    index = 2;
                else if (mLastSelectedRole.getId() == R.id.radio_button_submit_listing_role_services)
                    index = 3;
                else if (mLastSelectedRole.getId() == R.id.radio_button_submit_listing_role_residetial)
                    index = 4;
                else if (mLastSelectedRole.getId() == R.id.radio_button_submit_listing_role_commercial)
                    index = 5;
                else if (mLastSelectedRole.getId() == R.id.radio_button_submit_listing_role_agricultural)
                    index = 6;
                else if (mLastSelectedRole.getId() == R.id.radio_button_submit_listing_role_other)
                    index = 7;

                model.setRole(index);
            }
        };

        @Override
        void bindView(int position) {
            // Redraws the list when addFacilities supplied data before or after the holder was
            // created.
            if (!mFacilitiesData.isEmpty())
                mFAdapter.notifyDataSetChanged();
            setVisibility();
        }

        public void setVisibility() {
            // Property type 4 shows the role label and its buttons; any other type hides both.
            if (model.getPropertyType() == 4) {
                itemView.findViewById(R.id.label_role).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.container_role).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.label_role).setVisibility(View.GONE);
                itemView.findViewById(R.id.container_role).setVisibility(View.GONE);
            }
            // Also refreshes the property place row, whose holder is null if that row was never
            // created.
            if (viewHolderPropertyPlace != null)
                viewHolderPropertyPlace.setVisibility();
        }
    }

    /**
     * Final row: the terms link and the button that validates and posts the listing.
     */
    public class ViewHolderSubmit extends SubmitAdapter<T>.ViewHolder {
        public ViewHolderSubmit(View itemView) {
            super(itemView);
            LinkableTextView linkableTextView = itemView.findViewById(R.id.linkable_submit_lisitng_terms);
            List<Link> links = new ArrayList<>();

            links.add(new Link(getString(R.string.term_of_use_clickable))
                    .setUnderlined(false)
                    .setTextColor(ContextCompat.getColor(activity, R.color.lawn_green))
                    .setClickListener(new Link.OnClickListener() {
                        @Override
                        public void onClick(String clickedText) {
                            activity.startActivity(new Intent(activity, TermsActivity.class));
                        }
                    }));

            // The link is built from the clickable string; tapping it opens TermsActivity.
            linkableTextView.setText(getString(R.string.term_of_use)).addLinks(links).build();

            itemView.findViewById(R.id.action_submit_listing_add_post).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitListing();
                }
            });
        }

        /**
         * Builds a form map from the model and the adapter's lists and posts it. If a section is
         * invalid, a centered toast is shown instead.
         */
        private void submitListing() {
            if (checkValidInformation()) {
                // A HashMap holds the fields, so indexed keys such as "images[0]" are flat keys
                // with no fixed order here.
                Map<String, Object> map = new HashMap<>();

                // The first and last names are joined with one space.
                map.put("name", model.getFirstName() + " " + model.getLastName());
                map.put("phone_number[0]", model.getPhone1());
                // A second phone is sent as "phone_number[1]" only when it is not empty, even if
                // its field was hidden.
                if (!TextUtils.isEmpty(model.getPhone2()))
                    map.put("phone_number[1]", model.getPhone2());
                map.put("email", model.getEmail());
                map.put("item_type", model.getItemType());
                map.put("property_type", model.getPropertyType());

                // Region and district are sent by id, and the street by the id stored when it was
                // picked.
                map.put("region", model.getSelectedRegions().getId());
                map.put("district", model.getSelectedDistrict().getId());
                map.put("street_id", model.getSelectedStreetId());

                String price;
                // An empty price is posted as "0".
                if (TextUtils.isEmpty(model.getPrice()))
                    price = "0";
                else
                    price = model.getPrice();

                // For item type 2 the same price is sent both as "price" and as "price2".
                if (model.getItemType() == 2) {
                    map.put("price2", price);
                    map.put("price", price);
                } else
                    map.put("price", price);
                // Currency is the one-based spinner position stored by the pricing row.
                map.put("currency", model.getCurrency());

                String area;
                // An empty area is posted as "0", and the same value is sent as both "home_space"
                // and "total_space".
                if (TextUtils.isEmpty(model.getTotalArea()))
                    area = "0";
                else
                    area = model.getTotalArea();

                map.put("home_space", area);
                map.put("total_space", area);
                map.put("new_consruction", model.getNewConstruction());
                map.put("building_number", model.getBuildingNumber());
                map.put("appartment_number", model.getAppartmentNumber());
                map.put("floor", model.getFloor());
                map.put("storey", model.getStorey());
                map.put("rooms", model.getRooms());
                map.put("bathroom", model.getBathRooms());
                map.put("bulding_type", model.getBuildingType());
                map.put("ceiling_height", model.getCeilingHeight());
                // The coordinates come from the map camera's last idle position, not from the
                // geocoded street.
                map.put("latitude", model.getLat());
                map.put("longitude", model.getLon());
                map.put("property_condition", model.getPropCondition());

                if (!TextUtils.isEmpty(model.getMoreInfo()))
                    map.put("additional_comments", model.getMoreInfo());
                // Role and property place go into every post, whatever the model holds, even when
                // their sections are hidden.
                map.put("role", model.getRole());
                map.put("property_place", model.getPropertyPlace());

                String additionalsId = "";
                List<Integer> additionalIds = new ArrayList<>();
                // Each pick is posted as "additional[i]" with its id parsed to an Integer.
                // Facilities use the same scheme, and images use it with their server names.
                if (selectedAdditionals != null) {
                    for (int i = 0; i < selectedAdditionals.size(); i++) {
                        String separator = "";
                        if (i != 0)
                            separator = ",";

                        additionalsId = additionalsId + separator + selectedAdditionals.get(i).getId();
                        additionalIds.add(Integer.valueOf(selectedAdditionals.get(i).getId()));
                        map.put("additional[" + i + "]", Integer.valueOf(selectedAdditionals.get(i).getId()));
                    }
                }


                // The facilities holder must exist by now; its adapter's selection is read at
                // submit time.
                ArrayList<Regions> selectedData = viewHolderFacilities.getSelectedData();
                String facilitiesId = "";
                List<Integer> facilityIds = new ArrayList<>();
                if (selectedData != null) {
                    for (int i = 0; i < selectedData.size(); i++) {
                        String separator = "";
                        if (i != 0)
                            separator = ",";

                        facilitiesId = facilitiesId + separator + selectedData.get(i).getId();
                        facilityIds.add(Integer.valueOf(selectedData.get(i).getId()));
                        map.put("facilities[" + i + "]", Integer.valueOf(selectedData.get(i).getId()));
                    }
                }
                String imagesUrl = "";

                // Images are posted in upload order, using the server names that uploadImage
                // collected.
                if (mUploadedFilesUrls != null)
                    for (int i = 0; i < mUploadedFilesUrls.size(); i++) {
                        String separator = "";
                        if (i != 0)
                            separator = ",";

                        imagesUrl = imagesUrl + separator + mUploadedFilesUrls.get(i);
                        map.put("images[" + i + "]", mUploadedFilesUrls.get(i));
                    }

                // Returns while a post is pending, after the map is built but before any dialog or
                // request.
                if (isUploading)
                    return;

                // The progress dialog stays until one of the callbacks hides it.
                activity.showProgressDialog();

                Bundle bundle = new Bundle();
                bundle.putString("phoneNumber",model.getPhone1());
                bundle.putString("name",model.getFirstName() + " " +model.getLastName());
                // Logs the submission, with the phone and name, through the activity's analytics
                // before the request is sent.
                activity.getFbAnalytics().logEvent("SubmitNewHome", bundle);

                Client.uploadPost(map, new OnResponseListener() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            // The response's "data" field is read as the new listing's id and
                            // stored as a MyListing in the default Realm inside a transaction, and
                            // the instance is closed afterwards. A JSON error skips the store but
                            // still shows success.
                            long id = response.getLong("data");
                            final MyListing myListing = new MyListing(id, false);
                            Realm realm = Realm.getDefaultInstance();
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.insertOrUpdate(myListing);
                                }
                            });
                            realm.close();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The flag and the progress dialog are cleared before the success message,
                        // whose OK button finishes the activity.
                        isUploading = false;
                        activity.hideProgressDialog();
                        showSuccessMessage();
                    }

                    @Override
                    public void onFailed(JSONObject jsonModel, final int responseCode) {
                        // A failure only clears the flag and the progress dialog; no message is
                        // shown and the form stays as it was.
                        isUploading = false;
                        activity.hideProgressDialog();
                    }
                });
                // Set after the request is issued, and cleared by either callback.
                isUploading = true;
            } else {
                // One general message is shown; the field errors themselves appear in the
                // sections.
                Toast toast = Toast.makeText(activity, getString(R.string.requered_field), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }

        private void showSuccessMessage() {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.upload_succsess);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    activity.finish();
                }
            });

            AlertDialog dialog = builder.create();
            // Any exception from show is ignored, and then no message appears.
            try {
                dialog.show();
            } catch (Exception e) {
            }
        }

        /**
         * Each isValidInfo returns true when its section is valid. Both checks always run, so
         * both sections show their errors in one pass. A section whose holder was never created
         * counts as invalid.
         */
        private boolean checkValidInformation() {
            boolean validPersonal = holderPersonal == null ? false : holderPersonal.isValidInfo();
            boolean validRegion = holderRegions == null ? false : holderRegions.isValidInfo();

            // Example: a valid personal section with an invalid region section returns false; only
            // both valid returns true.
            return !validRegion ? false : validPersonal;
        }

        @Override
        void bindView(int position) {
        }
    }

    /**
     * Price, currency, area, floor, storey, rooms and bathrooms. The floor, rooms and bathroom
     * parts are hidden for property type 4.
     */
    public class ViewHolderPricing extends SubmitAdapter<T>.ViewHolder {
        private EditText mPricing;
        private EditText mTotalArea;
        private Spinner mSpinnerPrice;
        private Spinner mSpinnerFloor;
        private Spinner mSpinnerStorey;

        public ViewHolderPricing(View itemView) {
            super(itemView);
            mPricing = itemView.findViewById(R.id.input_submit_listing_price);
            mSpinnerPrice = itemView.findViewById(R.id.spinner_submit_lisitng_price);
            mSpinnerFloor = itemView.findViewById(R.id.spinner_submit_lisitn_floor);
            mSpinnerStorey = itemView.findViewById(R.id.spinner_submit_lisitn_storey);
            mTotalArea = itemView.findViewById(R.id.input_pisl_total_area);

            // Price and area are kept as the typed strings; submitListing turns empty ones into
            // "0".
            mPricing.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    model.setPrice(editable.toString());
                }
            });

            mTotalArea.addTextChangedListener(new SimpleWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    model.setTotalArea(editable.toString());
                }
            });


            // The order of this list fixes the posted code, because position i is stored as i + 1:
            // the first entry gives 1 and the fourth gives 4.
            List<String> list = new ArrayList<String>();
            list.add(getString(R.string.usd));
            list.add(getString(R.string.amd));
            list.add(getString(R.string.eur));
            list.add(getString(R.string.rub));

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
            mSpinnerPrice.setAdapter(spinnerArrayAdapter);
            mSpinnerPrice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String selectedItemText = adapterView.getItemAtPosition(i).toString();
                    model.setCurrency(i + 1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    adapterView.setSelection(0);
                }
            });

            // Selects the first entry, so currency 1 is stored once the spinner reports the
            // selection.
            mSpinnerPrice.setSelection(0);

            // Floors and storeys are offered from 1 to max, 25 entries in all.
            final List<Integer> otherList = new ArrayList<Integer>();
            final int max = 25;
            for (int i = 0; i < max; i++) {
                otherList.add(i + 1);
            }

            // The two spinners get separate adapters over the same list; only the floor adapter
            // gets the custom drop-down layout.
            ArrayAdapter<Integer> listArrayAdapter = new ArrayAdapter<Integer>(activity, android.R.layout.simple_spinner_item, otherList);
            ArrayAdapter<Integer> listArrayAdapter1 = new ArrayAdapter<Integer>(activity, android.R.layout.simple_spinner_item, otherList);
            listArrayAdapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
            mSpinnerFloor.setAdapter(listArrayAdapter);
            mSpinnerStorey.setAdapter(listArrayAdapter1);
            mSpinnerFloor.setSelection(0);
            // Storey starts on its last entry, 25.
            mSpinnerStorey.setSelection(otherList.size() - 1);
            mSpinnerFloor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Picking a floor narrows the storeys to that floor through 25 and selects 25.
                    // Example: floor 5 gives 21 entries, 5 to 25, with index 20 selected.
                    final int floor = otherList.get(i);
                    model.setFloor(floor);
                    // Storeys offered start at the selected floor
                    final List<Integer> otherList = new ArrayList<Integer>();

                    for (int o = floor; o <= max; o++) {
                        otherList.add(o);
                    }

                    ArrayAdapter<Integer> listArrayAdapter = new ArrayAdapter<Integer>(activity, android.R.layout.simple_spinner_item, otherList);

                    mSpinnerStorey.setAdapter(listArrayAdapter);
                    mSpinnerStorey.setSelection(otherList.size() - 1);
                    // The storey listener is replaced so it indexes the new, shorter list. The
                    // listener set below reads the full list and applies only until a floor is
                    // picked.
                    mSpinnerStorey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            int storey = otherList.get(i);
                            model.setStorey(storey);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            mSpinnerStorey.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Before any floor pick the list is 1 to 25, so position i gives storey i + 1.
                    int storey = otherList.get(i);
                    model.setStorey(storey);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            // The performClick calls in these methods store the default rooms and bathrooms at
            // construction.
            setRoomSelectionListener();
            setBathroomSelectionListener();
            setVisibility();
        }

        /**
         * For property type 4 the floor, rooms and bathroom sections are hidden, but their last
         * values stay in the model and are still posted.
         */
        public void setVisibility() {
            if (model.getPropertyType() == 4) {
                itemView.findViewById(R.id.floorRoot).setVisibility(View.GONE);
                itemView.findViewById(R.id.labelFloorHead).setVisibility(View.GONE);

                itemView.findViewById(R.id.labelRoomsHeader).setVisibility(View.GONE);
                itemView.findViewById(R.id.linear_layout_submit_listing_rooms).setVisibility(View.GONE);

                itemView.findViewById(R.id.lblBathroomHeader).setVisibility(View.GONE);
                itemView.findViewById(R.id.linear_layout_submit_listing_bathroom).setVisibility(View.GONE);
                itemView.findViewById(R.id.divBathroomHeader).setVisibility(View.GONE);

            } else {
                itemView.findViewById(R.id.floorRoot).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.labelFloorHead).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.labelRoomsHeader).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.linear_layout_submit_listing_rooms).setVisibility(View.VISIBLE);

                itemView.findViewById(R.id.lblBathroomHeader).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.linear_layout_submit_listing_bathroom).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.divBathroomHeader).setVisibility(View.VISIBLE);
            }
        }

        CompoundButton mLastSelectionBathroom;

        /**
         * Same single-choice scheme as the role buttons. The first button is clicked so that its
         * value is stored as the default.
         */
        private void setBathroomSelectionListener() {
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_bathroom_1)).setOnCheckedChangeListener(mBathroomCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_bathroom_2)).setOnCheckedChangeListener(mBathroomCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_bathroom_3)).setOnCheckedChangeListener(mBathroomCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_bathroom_4)).setOnCheckedChangeListener(mBathroomCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_bathroom_5)).setOnCheckedChangeListener(mBathroomCheckedListener);
            itemView.findViewById(R.id.radio_button_submit_listing_bathroom_1).performClick();
            mLastSelectionBathroom = itemView.findViewById(R.id.radio_button_submit_listing_bathroom_1);
        }

        private CompoundButton.OnCheckedChangeListener mBathroomCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mLastSelectionBathroom == null) {
                    mLastSelectionBathroom = compoundButton;
                } else {
                    if (mLastSelectionBathroom != compoundButton) {
                        mLastSelectionBathroom.setChecked(false);
                        mLastSelectionBathroom = compoundButton;
                        mLastSelectionBathroom.setChecked(true);
                    }
                }
                // The value is the checked button's text, so each label must read as a number;
                // "5+" is posted as "5".
                String value = mLastSelectionBathroom.getText().toString();

                if (value.equals("5+"))
                    value = "5";

                model.setBathRooms(value);
            }
        };

        CompoundButton mLastSelectedRoom;

        private void setRoomSelectionListener() {
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_rooms_1)).setOnCheckedChangeListener(mRoomCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_rooms_2)).setOnCheckedChangeListener(mRoomCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_rooms_3)).setOnCheckedChangeListener(mRoomCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_rooms_4)).setOnCheckedChangeListener(mRoomCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_rooms_5)).setOnCheckedChangeListener(mRoomCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_rooms_6)).setOnCheckedChangeListener(mRoomCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_rooms_7)).setOnCheckedChangeListener(mRoomCheckedListener);
            itemView.findViewById(R.id.radio_button_submit_listing_rooms_1).performClick();
            mLastSelectedRoom = itemView.findViewById(R.id.radio_button_submit_listing_rooms_1);
        }

        private CompoundButton.OnCheckedChangeListener mRoomCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mLastSelectedRoom == null) {
                    mLastSelectedRoom = compoundButton;
                } else {
                    if (mLastSelectedRoom != compoundButton) {
                        mLastSelectedRoom.setChecked(false);
                        mLastSelectedRoom = compoundButton;
                        mLastSelectedRoom.setChecked(true);
                    }
                }
                // The checked button's text is stored, with "7+" turned into "7".
                String value = mLastSelectedRoom.getText().toString();

                if (value.equals("7+"))
                    value = "7";
                model.setRooms(value);
            }
        };

        @Override
        void bindView(int position) {
        }
    }

    /**
     * Building type, ceiling height, condition and new construction. Each single choice is kept by
     * its own listener, in the same way as the role buttons.
     */
    public class ViewHolderCeiling extends SubmitAdapter<T>.ViewHolder {
        CompoundButton mLastSelectedBuildingType;
        CompoundButton mLastSelectedCeiling;
        CompoundButton mLastSelectedCondition;


        public ViewHolderCeiling(View itemView) {
            super(itemView);
            AppCompatCheckBox radioButton = itemView.findViewById(R.id.radio_button_new_constraction);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The checkbox state is stored as 1 when checked and 0 when not.
                    model.setNewConstruction(isChecked ? 1 : 0);
                }
            });
            // Each of these clicks a first button, so building type 1, ceiling 260 and condition 1
            // are in the model from creation.
            setBuildingTypesListener();
            setCeilingSelectionListener();
            setConditionSelection();
            // Applies the current property type at creation, since the row can be created after
            // the type was chosen.
            setVisibility();
        }

        /**
         * For property type 4 the building type and ceiling sections are hidden.
         */
        public void setVisibility() {
            if (model.getPropertyType() == 4) {
                itemView.findViewById(R.id.divBuildingType).setVisibility(View.GONE);
                itemView.findViewById(R.id.lblBuildingTypeHeader).setVisibility(View.GONE);
                itemView.findViewById(R.id.linear_layout_submit_listing_builing).setVisibility(View.GONE);

                itemView.findViewById(R.id.lblCeiling).setVisibility(View.GONE);
                itemView.findViewById(R.id.divCeiling).setVisibility(View.GONE);
                itemView.findViewById(R.id.ceilingRoot).setVisibility(View.GONE);
            } else {
                itemView.findViewById(R.id.divBuildingType).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.lblBuildingTypeHeader).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.linear_layout_submit_listing_builing).setVisibility(View.VISIBLE);

                itemView.findViewById(R.id.lblCeiling).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.divCeiling).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.ceilingRoot).setVisibility(View.VISIBLE);
            }
        }

        private void setConditionSelection() {
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_condition_1)).setOnCheckedChangeListener(mConditionCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_condition_2)).setOnCheckedChangeListener(mConditionCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_condition_3)).setOnCheckedChangeListener(mConditionCheckedListener);
            itemView.findViewById(R.id.radio_button_submit_listing_condition_1).performClick();
            mLastSelectedCondition = itemView.findViewById(R.id.radio_button_submit_listing_condition_1);
        }

        private CompoundButton.OnCheckedChangeListener mConditionCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mLastSelectedCondition == null) {
                    mLastSelectedCondition = compoundButton;
                } else {
                    if (mLastSelectedCondition != compoundButton) {
                        mLastSelectedCondition.setChecked(false);
                        mLastSelectedCondition = compoundButton;
                        mLastSelectedCondition.setChecked(true);
                    }
                }
                // Maps each condition button to a code: the first gives 1, the second 3 and the
                // third 2. Any other id gives 0.
                int index = 0;
                if (mLastSelectedCondition.getId() == R.id.radio_button_submit_listing_condition_1)
                    index = 1;
                else if (mLastSelectedCondition.getId() == R.id.radio_button_submit_listing_condition_2)
                    index = 3;
                else if (mLastSelectedCondition.getId() == R.id.radio_button_submit_listing_condition_3)
                    index = 2;

                model.setPropCondition(index);
            }
        };

        private void setCeilingSelectionListener() {
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_ceiling_1)).setOnCheckedChangeListener(mCeilingCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_ceiling_2)).setOnCheckedChangeListener(mCeilingCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_ceiling_3)).setOnCheckedChangeListener(mCeilingCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_ceiling_4)).setOnCheckedChangeListener(mCeilingCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_ceiling_5)).setOnCheckedChangeListener(mCeilingCheckedListener);
            itemView.findViewById(R.id.radio_button_submit_listing_ceiling_1).performClick();
            mLastSelectedCeiling = itemView.findViewById(R.id.radio_button_submit_listing_ceiling_1);
        }

        private CompoundButton.OnCheckedChangeListener mCeilingCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mLastSelectedCeiling == null) {
                    mLastSelectedCeiling = compoundButton;
                } else {
                    if (mLastSelectedCeiling != compoundButton) {
                        mLastSelectedCeiling.setChecked(false);
                        mLastSelectedCeiling = compoundButton;
                        mLastSelectedCeiling.setChecked(true);
                    }
                }
                // Each ceiling button maps to a fixed value, in button order 260, 320, 280, 500
                // and 380; an unmatched id gives 0.
                int index = 0;
                if (mLastSelectedCeiling.getId() == R.id.radio_button_submit_listing_ceiling_1)
                    index = 260;
                else if (mLastSelectedCeiling.getId() == R.id.radio_button_submit_listing_ceiling_2)
                    index = 320;
                else if (mLastSelectedCeiling.getId() == R.id.radio_button_submit_listing_ceiling_3)
                    index = 280;
                else if (mLastSelectedCeiling.getId() == R.id.radio_button_submit_listing_ceiling_4)
                    index = 500;
                else if (mLastSelectedCeiling.getId() == R.id.radio_button_submit_listing_ceiling_5)
                    index = 380;

                model.setCeilingHeight(index);
            }
        };

        private void setBuildingTypesListener() {
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_builing_monolit)).setOnCheckedChangeListener(mBuildingTypeCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_builing_panel)).setOnCheckedChangeListener(mBuildingTypeCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_builing_stone)).setOnCheckedChangeListener(mBuildingTypeCheckedListener);
            ((RadioButton) itemView.findViewById(R.id.radio_button_submit_listing_builing_other)).setOnCheckedChangeListener(mBuildingTypeCheckedListener);
            itemView.findViewById(R.id.radio_button_submit_listing_builing_monolit).performClick();
            mLastSelectedBuildingType = itemView.findViewById(R.id.radio_button_submit_listing_builing_monolit);
        }

        private CompoundButton.OnCheckedChangeListener mBuildingTypeCheckedListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (mLastSelectedBuildingType == null) {
                    mLastSelectedBuildingType = compoundButton;
                } else {
                    if (mLastSelectedBuildingType != compoundButton) {
                        mLastSelectedBuildingType.setChecked(false);
                        mLastSelectedBuildingType = compoundButton;
                        mLastSelectedBuildingType.setChecked(true);
                    }
                }
                // Monolit gives 1, stone 2, panel 3 and other 4. The wiring order above differs,
                // but only the button id decides the value.
                int index = 0;
                if (mLastSelectedBuildingType.getId() == R.id.radio_button_submit_listing_builing_monolit)
                    index = 1;
                else if (mLastSelectedBuildingType.getId() == R.id.radio_button_submit_listing_builing_stone)
                    index = 2;
                else if (mLastSelectedBuildingType.getId() == R.id.radio_button_submit_listing_builing_panel)
                    index = 3;
                else if (mLastSelectedBuildingType.getId() == R.id.radio_button_submit_listing_builing_other)
                    index = 4;

                model.setBuildingType(index);
            }
        };

        @Override
        void bindView(int position) {
        }
    }

    /**
     * Row that opens the additionals chooser and shows what was picked.
     */
    public class ViewHolderAdditional extends SubmitAdapter<T>.ViewHolder {
        TextView mAdditionalLabel;

        public ViewHolderAdditional(View itemView) {
            super(itemView);
            // The whole row is the tap target.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The result goes to the host activity, which passes it to onActivityResult
                    // with REQUEST_CHOOSE_ADDITIONAL.
                    activity.startActivityForResult(ActivityChooseRegion.createIntentAdditionalForSubmit(activity), REQUEST_CHOOSE_ADDITIONAL);
                }
            });
            mAdditionalLabel = itemView.findViewById(R.id.action_subit_listing_add_additional2);
        }

        @Override
        void bindView(int position) {
            // Shows the joined label when there is one, else the placeholder text.
            if (!TextUtils.isEmpty(selectedAdditionalsLabel))
                mAdditionalLabel.setText(selectedAdditionalsLabel);
            else
                mAdditionalLabel.setText(R.string.add_additonal_submit_listing);
        }

        public void setAdditionalLabel() {
            // Called from onActivityResult right after the label is rebuilt; unlike bindView, it
            // shows an empty label as it is.
            mAdditionalLabel.setText(selectedAdditionalsLabel);
        }
    }

    /**
     * Whitespace counts as content, so a field holding only spaces passes.
     */
    private boolean isInputEmpty(EditText editText) {
        return TextUtils.isEmpty(editText.getText().toString());
    }

    private void setVisibility() {
        // The property place row (view type 8) only exists for property type 4
        if (model.getPropertyType() == 4) {
            // When the row is absent, position 7 holds type 9. The type check stops repeated calls
            // from inserting or removing the row twice.
            if (submitModelList.get(7).itemViewType != 8) {
                submitModelList.add(7, new SubmitRecyclerModel(8));
                // notifyItemInserted shifts the rows below it, so the additional, upload and
                // submit rows move to positions 8 to 10.
                notifyItemInserted(7);
            }
        } else {
            if (submitModelList.get(7).itemViewType == 8) {
                submitModelList.remove(7);
                // Removing the row moves those three rows back to positions 7 to 9.
                notifyItemRemoved(7);
            }
        }

        // The other sections are re-hidden in place; a holder not yet created applies the type
        // when it is built or bound.
        if (viewHolderFacilities != null)
            viewHolderFacilities.setVisibility();

        if (viewHolderPricing != null)
            viewHolderPricing.setVisibility();

        if (viewHolderCeiling != null)
            viewHolderCeiling.setVisibility();
    }

    /**
     * Resolves strings through the activity, so the holders and listeners use its current
     * resources.
     */
    public String getString(int resourceId) {
        return activity.getString(resourceId);
    }

    /**
     * Uploads imagesToUpload.get(position), then moves on to position + 1 when that upload
     * succeeds or fails. Photos therefore go up one at a time in list order, and the chain ends
     * after the last one.
     */
    private void uploadImage(final List<String> imagesToUpload, final int position) {
        // Progress is reset before each file, and the bar is hidden after each success.
        holderUpload.uploadProgress.setProgress(0);
        holderUpload.uploadProgress.setVisibility(View.VISIBLE);

        // A source may be a file path or a URI string, as collected in onActivityResult, and each
        // one is parsed as a URI first.
        Uri uri = Uri.parse(imagesToUpload.get(position));
        String path = null;
        try {
            // getFilePath returns null or throws when it cannot find a local path, and then the
            // source string itself is used as the path.
            path = getFilePath(activity, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (path == null)
            path = uri.toString();


        File file = new File(path);

        // The file length feeds the progress percentage; a path that is not a real file gives 0.
        final long fileSizeFinal = file.length();

        holderUpload.uploadProgress.setVisibility(View.VISIBLE);
        holderUpload.uploadProgress.setProgress(0);
        // Client.uploadImage reports the result through the response listener and progress through
        // the separate progress listener below.
        Client.uploadImage(path, new OnResponseListener() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A source already in the list is not recorded twice, so a repeated upload
                    // keeps one server name per source.
                    if (!alreadyUploadedUrls.contains(imagesToUpload.get(position))) {
                        alreadyUploadedUrls.add(imagesToUpload.get(position));

                        // The server's "name" field is appended in step with alreadyUploadedUrls,
                        // keeping the two lists parallel.
                        mUploadedFilesUrls.add(response.getString("name"));
                        uploadedFileCount = alreadyUploadedUrls.size();
                        String content = getString(R.string.uploaded_images) + "(" + uploadedFileCount + ")";
                        holderUpload.actionUpload.setText(content);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                holderUpload.uploadProgress.setVisibility(View.GONE);
                // After a success the next upload waits 200 ms; after a failure it starts at once,
                // and the failed photo is not recorded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadNext();
                    }
                }, 200);

            }

            @Override
            public void onFailed(JSONObject jsonModel, final int responseCode) {
                uploadNext();
            }

            public void uploadNext() {
                int index = position + 1;
                int i = imagesToUpload.size();
                // Example with three sources: positions 0, 1 and 2 are uploaded in turn, and at
                // position 2 the check 3 < 3 fails, which ends the chain.
                if (position + 1 < imagesToUpload.size())
                    uploadImage(imagesToUpload, position + 1);
            }
        }, new ProgressRequestBody.ProgressListener() {
            @Override
            public void onProgress(float progress) {
                holderUpload.uploadProgress.setVisibility(View.VISIBLE);
                holderUpload.uploadProgress.setProgress(0);
                holderUpload.uploadProgress.setMax(100);
                // Treats progress as bytes sent: 500 bytes of a 2000-byte file gives (500 × 100) /
                // 2000 = 25 on a 0 to 100 bar.
                holderUpload.uploadProgress.setProgress((int) ((progress * 100) / fileSizeFinal));
            }
        });
    }


    /**
     * Resolves a URI to a local file path. Document URIs are first mapped to the content URI
     * behind them; a content URI is then read through its DATA column, and a file URI gives its
     * own path. Anything else, or a query with no row, returns null.
     */
    public static String getFilePath(Context context, Uri uri) {

        // selection and selectionArgs stay null except for media documents, where they pick one
        // row by id.
        String selection = null;
        String[] selectionArgs = null;
        // Document URIs are resolved to the content URI that backs them
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            // External storage document ids have the form "volume:relative/path", and only the
            // part after the colon is appended. So "primary:DCIM/a.jpg" becomes the external
            // storage directory plus "/DCIM/a.jpg"; the volume part is not used.
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                // A downloads document id is parsed as a number and appended to the public
                // downloads content URI.
                final String id = DocumentsContract.getDocumentId(uri);
                uri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // Media document ids have the form "type:id"; "image:42" queries the images table
                // with "_id=?" and the argument "42". An unknown type keeps the document URI but
                // still sets the selection.
                final String type = split[0];
                if ("image".equals(type)) {
                    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        // Both resolved documents and plain content URIs reach this query; a URI that started as a
        // media document keeps the selection set above.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                // Any exception here, including a missing DATA column or a null cursor, is
                // swallowed and the method falls through to return null. The cursor is closed
                // either way.
                cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(columnIndex);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file URI needs no lookup; its path is returned directly.
            return uri.getPath();
        }

        return null;
    }

    /**
     * Each of these checks compares the URI's authority with the fixed authority of one system
     * documents provider.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }
}
