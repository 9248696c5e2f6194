package com.quavivel.models;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The agency or agent a listing belongs to, read from the "user" object of the item JSON. Gson
 * fills it through the field names; createFromJson is the fallback when Gson cannot.
 */
public class User implements Parcelable {

    private String name;
    private String[] phone;
    private String image;
    private String address;
    private String mail;
    private String web_site;
    private String skype;

    public User() {
    }

    /**
     * Reads the same keys Gson uses. A "phone" given as one string instead of an array becomes a
     * one-number array; missing keys stay null.
     */
    public static User createFromJson(JSONObject data) {
        User user = new User();
        user.name = optString(data, "name");
        user.image = optString(data, "image");
        user.address = optString(data, "address");
        user.mail = optString(data, "mail");
        user.web_site = optString(data, "web_site");
        user.skype = optString(data, "skype");
        JSONArray phones = data.optJSONArray("phone");
        if (phones != null) {
            user.phone = new String[phones.length()];
            for (int i = 0; i < phones.length(); i++) {
                user.phone[i] = phones.optString(i);
            }
        } else if (optString(data, "phone") != null) {
            user.phone = new String[]{data.optString("phone")};
        }
        return user;
    }

    private static String optString(JSONObject data, String key) {
        return data.isNull(key) ? null : data.optString(key);
    }

    protected User(Parcel in) {
        name = in.readString();
        phone = in.createStringArray();
        image = in.readString();
        address = in.readString();
        mail = in.readString();
        web_site = in.readString();
        skype = in.readString();
    }

    /**
     * The write order must match the read order in User(Parcel).
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(name);
        parcel.writeStringArray(phone);
        parcel.writeString(image);
        parcel.writeString(address);
        parcel.writeString(mail);
        parcel.writeString(web_site);
        parcel.writeString(skype);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    public String getName() {
        return name;
    }

    public String[] getPhone() {
        return phone;
    }

    public String getImage() {
        return image;
    }

    public String getAddress() {
        return address;
    }

    public String getMail() {
        return mail;
    }

    public String getWebSite() {
        return web_site;
    }

    public String getSkype() {
        return skype;
    }
}
