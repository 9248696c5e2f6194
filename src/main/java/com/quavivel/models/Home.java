/*
 * Holds one property listing and moves it between forms: createFromJson fills a subset of fields
 * from a JSON object, getHomeFromSave copies a SavedHome record, and the Parcelable methods write
 * and rebuild every field so an instance can pass between Android components. Most boxed Integer
 * getters go through getInt and return 0 for null. Derived getters such as getSurface, getStorey
 * and getAddress build display values from several fields. Coordinates live in a map keyed "lat"
 * and "lon", and equality and hashing rest only on id and those two values.
 */
package com.quavivel.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Home implements Parcelable {

    private Long id;
    private Integer item_type;
    private String date;
    private String region;
    private String city;
    private String street;
    private String house_number;
    private Integer appartment;
    private Integer floor;
    private Integer storeys;
    private Integer rooms;
    private Integer surface;
    /**
     * Kept as a double, while getPrice and setPrice use int; getPrice casts toward zero, so a
     * stored 1250.75 reads back as 1250, though the parcel carries the full double.
     */
    private double price;
    private String image;
    private Integer status;
    @Expose(deserialize = true)
    @SerializedName("public")
    private Integer public_status;
    private Integer featured;
    private Integer new_construction;
    private Integer role;
    /**
     * Stored as a float but read and set as int, so getDaily_price truncates, e.g. 149.9f returns
     * 149.
     */
    private float daily_price;
    private Integer bathroom;
    private Float ceiling_height;
    private Integer building_type;
    private Integer home_surface;
    private Integer property_condition;
    private Integer property_place;
    private Integer rate;
    private String edit_date;
    private Integer view_count;
    private Integer realtor;
    private Integer active;
    private Integer company_id;
    private String building_number;
    private Integer total_space;
    private String keyword;

    private List<String> images;
    /**
     * Primitive, so it is 0.0 whenever createFromJson stops before reading it or no other path
     * sets it.
     */
    private double distance;
    /**
     * Keyed by the strings "lat" and "lon". It stays null until createFromJson, the parcel
     * constructor, getHomeFromSave or setCoordinates assigns it, and getCoordinates hands out that
     * same map.
     */
    private Map<String, Double> coordinates;
    /**
     * Neither createFromJson nor getHomeFromSave reads this, so on those paths it stays 0; only
     * setProperty_type and the parcel constructor change it. getStorey, isLand and isCommercial
     * branch on it.
     */
    private int property_type;

    public String getBuilding_number() {
        return building_number;
    }

    public void setBuilding_number(String building_number) {
        this.building_number = building_number;
    }

    public Integer getTotal_space() {
        return total_space;
    }

    public void setTotal_space(Integer total_space) {
        this.total_space = total_space;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public Home() {
    }

    /**
     * Reads keys in a fixed order. The first missing or mistyped key throws JSONException, which
     * is printed and swallowed, so fields read earlier keep their values, later ones stay null or
     * 0, and a Home is still returned. Keys such as city, date, status and property_type are never
     * read here.
     */
    public static Home createFromJson (JSONObject data) {
        Home home = new Home();
        try {
            home.id = data.getLong("id");
            home.street = data.getString("street");
            home.region = data.getString("region");
            // The map is created before the array is read. If "coordinates" is missing, the map
            // stays empty and getLat/getLon return 0.0.
            home.coordinates = new HashMap<>();
            // Мапим Координаты
            JSONArray coord_ar = data.getJSONArray("coordinates");
            // The JSON array holds longitude at index 0 and latitude at index 1. With fewer than
            // two entries getDouble throws and parsing stops, so a one-element array leaves only
            // "lon" in the map.
            home.coordinates.put("lon", coord_ar.getDouble(0));
            home.coordinates.put("lat", coord_ar.getDouble(1));

            home.distance = data.getDouble("distance");
            home.building_number = data.getString("building_number");
            home.floor = data.getInt("floor");
            home.storeys = data.getInt("storeys");
            home.rooms  = data.getInt("rooms");
            home.bathroom  = data.getInt("bathroom");
            home.total_space = data.getInt("total_space");
            // JSONObject.getInt converts a fractional number to int before it reaches the double
            // field, so 1250.75 is stored as 1250.0.
            home.price  = data.getInt("price");
            home.daily_price  = data.getInt("daily_price");
            home.new_construction  = data.getInt("new_construction");
            home.building_type  = data.getInt("building_type");
            home.property_condition  = data.getInt("property_condition");
            home.image  =  data.getString("image");
            // Images are read after every scalar field, so any earlier failure leaves this list
            // null, and getImages later substitutes an empty list.
            home.images = new ArrayList<>();
            JSONArray images = data.getJSONArray("images");
            for (int i=0;i<images.length();i++) {
                home.images.add(images.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return home;
    }


    /**
     * Returns 0.0 when the map is null or lacks the key, so the value can always be unboxed.
     */
    public Double getLon() {
        return coordinates == null || coordinates.get("lon") == null ? Double.valueOf(0.0) : coordinates.get("lon");
    }

    public Double getLat() {
        return coordinates == null || coordinates.get("lat") == null ? Double.valueOf(0.0) : coordinates.get("lat");
    }

    /**
     * Returned as the boxed value, unlike most getters here, so it can be null.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getItem_type() {
        return getInt(item_type);
    }

    public void setItem_type(Integer item_type) {
        this.item_type = item_type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouse_number() {
        return house_number;
    }

    public void setHouse_number(String house_number) {
        this.house_number = house_number;
    }

    public Integer getAppartment() {
        return getInt(appartment);
    }

    public void setAppartment(Integer appartment) {
        this.appartment = appartment;
    }

    public Integer getFloor() {
        return getInt(floor);
    }

    public void setFloor(Integer floor) {
        this.floor = floor;
    }

    public Integer getStoreys() {
        return getInt(storeys);
    }

    public void setStoreys(Integer storeys) {
        this.storeys = storeys;
    }

    public Integer getRooms() {
        return getInt(rooms);
    }

    public void setRooms(Integer rooms) {
        this.rooms = rooms;
    }

    public Integer getSurface() {
        // Falls back to total_space when surface is null or 0: surface null and total_space 85
        // give 85, and if both are null the result is 0.
        int surface_ = getInt(surface);
        if (surface_ == 0)
            surface_ = getInt(total_space);
        return surface_;
    }

    public void setSurface(Integer surface) {
        this.surface = surface;
    }

    public int getPrice() {
        // The cast truncates toward zero, and doubles beyond the int range clamp to
        // Integer.MAX_VALUE or Integer.MIN_VALUE.
        return (int) price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returned unwrapped, without getInt, so it can be null.
     */
    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPublic_status() {
        return getInt(public_status);
    }

    public void setPublic_status(Integer public_status) {
        this.public_status = public_status;
    }

    public Integer getFeatured() {
        return getInt(featured);
    }

    public void setFeatured(Integer featured) {
        this.featured = featured;
    }

    public Integer getNew_construction() {
        return getInt(new_construction);
    }

    public void setNew_construction(Integer new_construction) {
        this.new_construction = new_construction;
    }

    public Integer getRole() {
        return getInt(role);
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public int getDaily_price() {
        // Same truncation as getPrice: a stored 149.9f returns 149.
        return (int) daily_price;
    }

    public void setDaily_price(int daily_price) {
        this.daily_price = daily_price;
    }

    public Integer getBathroom() {
        return getInt(bathroom);
    }

    public String getStorey() {
        String storey = "";
        // For property_type 2 only the storey count is shown, e.g. storeys 3 gives "3 ", and a
        // null storeys gives "0 ".
        if (getProperty_type() == 2) {
            storey = getStoreys()+" ";
        } else {
            // Otherwise the floor fraction appears only when 0 < floor < storeys: floor 4 of 9
            // gives "4/9 ", while floor 9 of 9, floor 0 or a null value (read as 0) gives an empty
            // string. Each non-empty result ends with a space.
            if (getFloor() < getStoreys() && getFloor() > 0) {
                storey = getFloor()+"/"+getStoreys()+" ";
            }
        }

        return storey;
    }

    public void setBathroom(Integer bathroom) {
        this.bathroom = bathroom;
    }

    public Float getCeiling_height() {
        // Null becomes 0F so callers can unbox without a check.
        return ceiling_height == null ? 0F : ceiling_height;
    }

    public void setCeiling_height(Float ceiling_height) {
        this.ceiling_height = ceiling_height;
    }

    public Integer getBuilding_type() {
        return getInt(building_type);
    }

    public void setBuilding_type(Integer building_type) {
        this.building_type = building_type;
    }

    public Integer getHome_surface() {
        return getInt(home_surface);
    }

    public void setHome_surface(Integer home_surface) {
        this.home_surface = home_surface;
    }

    public Integer getProperty_condition() {
        return getInt(property_condition);
    }

    public void setProperty_condition(Integer property_condition) {
        this.property_condition = property_condition;
    }

    public Integer getProperty_place() {
        return getInt(property_place);
    }

    public void setProperty_place(Integer property_place) {
        this.property_place = property_place;
    }

    public Integer getRate() {
        return getInt(rate);
    }

    public void setRate(Integer rate) {
        this.rate = rate;
    }

    public String getEdit_date() {
        return edit_date;
    }

    public void setEdit_date(String edit_date) {
        this.edit_date = edit_date;
    }

    public Integer getView_count() {
        return getInt(view_count);
    }

    public void setView_count(Integer view_count) {
        this.view_count = view_count;
    }

    public Integer getRealtor() {
        return getInt(realtor);
    }

    public void setRealtor(Integer realtor) {
        this.realtor = realtor;
    }

    public Integer getActive() {
        return getInt(active);
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public Integer getCompany_id() {
        return getInt(company_id);
    }

    public void setCompany_id(Integer company_id) {
        this.company_id = company_id;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Map<String, Double> getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Map<String, Double> coordinates) {
        this.coordinates = coordinates;
    }

    public List<String> getImages() {
        // Creates and stores an empty list on first access, so the result is never null and
        // changes to it alter this Home's own list.
        if (images == null)
            images = new ArrayList<>();
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getAddress() {
        // TextUtils.isEmpty counts null and "" as empty. Street "Main St" with city "Lakeside"
        // gives "Main St, Lakeside", street alone gives "Main St, " with the separator kept, city
        // alone gives just the city, and neither gives "".
        String address = "";
        if (!TextUtils.isEmpty(street))
            address = street + ", ";
        if (!TextUtils.isEmpty(city))
            address += city;
        return address;
    }

    /**
     * Android calls createFromParcel to rebuild a Home through the protected parcel constructor,
     * and newArray to size arrays of Homes.
     */
    public static final Creator<Home> CREATOR = new Creator<Home>() {
        @Override
        public Home createFromParcel(Parcel in) {
            return new Home(in);
        }

        @Override
        public Home[] newArray(int size) {
            return new Home[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Each nullable boxed field is written as a presence byte, 0 for null and 1 otherwise,
        // followed by the value only when the byte is 1. Strings go through writeString, which
        // handles null itself, and primitives are written directly. The parcel constructor reads
        // the same fields in the same order, so any field added, removed or moved here must change
        // there in step, or every later read is misaligned.
        if (id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(id);
        }

        if (item_type == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(item_type);
        }

        parcel.writeString(date);
        parcel.writeString(region);
        parcel.writeString(city);
        parcel.writeString(street);
        parcel.writeString(house_number);
        if (appartment == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(appartment);
        }
        if (floor == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(floor);
        }
        if (storeys == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(storeys);
        }
        if (rooms == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(rooms);
        }
        if (surface == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(surface);
        }
        parcel.writeDouble(price);
        parcel.writeString(image);
        if (status == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(status);
        }
        if (public_status == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(public_status);
        }
        if (featured == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(featured);
        }
        if (new_construction == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(new_construction);
        }
        if (role == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(role);
        }
        parcel.writeFloat(daily_price);
        if (bathroom == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(bathroom);
        }
        if (ceiling_height == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeFloat(ceiling_height);
        }
        if (building_type == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(building_type);
        }
        if (home_surface == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(home_surface);
        }
        if (property_condition == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(property_condition);
        }
        if (property_place == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(property_place);
        }
        if (rate == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(rate);
        }
        parcel.writeString(edit_date);
        if (view_count == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(view_count);
        }
        if (realtor == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(realtor);
        }
        if (active == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(active);
        }
        if (company_id == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(company_id);
        }
        parcel.writeString(building_number);
        if (total_space == null) {
            parcel.writeByte((byte) 0);
        } else {
            parcel.writeByte((byte) 1);
            parcel.writeInt(total_space);
        }
        parcel.writeString(keyword);
        // writeStringList accepts null, and createStringArrayList then returns null on the reading
        // side, which getImages replaces with an empty list.
        parcel.writeStringList(images);
        parcel.writeDouble(distance);
        // Lat is written before lon, the reverse of the JSON array, and the reader follows this
        // order. A null map or a missing key is written as 0.0, so after a round trip coordinates
        // is never null.
        parcel.writeDouble(getLat());
        parcel.writeDouble(getLon());
        parcel.writeInt(property_type);
    }

    protected Home(Parcel parcel) {
        // Each presence byte is read before its value: 0 restores null and reads nothing more, and
        // any other byte reads the value that follows.
        if (parcel.readByte() == 0) {
            id = null;
        } else {
            id = parcel.readLong();
        }

        if (parcel.readByte() == 0) {
            item_type = null;
        } else {
            item_type = parcel.readInt();
        }

        date = parcel.readString();
        region = parcel.readString();
        city = parcel.readString();
        street = parcel.readString();
        house_number = parcel.readString();
        if (parcel.readByte() == 0) {
            appartment = null;
        } else {
            appartment = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            floor = null;
        } else {
            floor = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            storeys = null;
        } else {
            storeys = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            rooms = null;
        } else {
            rooms = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            surface = null;
        } else {
            surface = parcel.readInt();
        }
        price = parcel.readDouble();
        image = parcel.readString();
        if (parcel.readByte() == 0) {
            status = null;
        } else {
            status = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            public_status = null;
        } else {
            public_status = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            featured = null;
        } else {
            featured = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            new_construction = null;
        } else {
            new_construction = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            role = null;
        } else {
            role = parcel.readInt();
        }
        daily_price = parcel.readFloat();
        if (parcel.readByte() == 0) {
            bathroom = null;
        } else {
            bathroom = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            ceiling_height = null;
        } else {
            ceiling_height = parcel.readFloat();
        }
        if (parcel.readByte() == 0) {
            building_type = null;
        } else {
            building_type = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            home_surface = null;
        } else {
            home_surface = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            property_condition = null;
        } else {
            property_condition = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            property_place = null;
        } else {
            property_place = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            rate = null;
        } else {
            rate = parcel.readInt();
        }
        edit_date = parcel.readString();
        if (parcel.readByte() == 0) {
            view_count = null;
        } else {
            view_count = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            realtor = null;
        } else {
            realtor = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            active = null;
        } else {
            active = parcel.readInt();
        }
        if (parcel.readByte() == 0) {
            company_id = null;
        } else {
            company_id = parcel.readInt();
        }
        building_number  = parcel.readString();
        if (parcel.readByte() == 0) {
            total_space = null;
        } else {
            total_space = parcel.readInt();
        }
        keyword = parcel.readString();
        images = parcel.createStringArrayList();
        distance  = parcel.readDouble();
        // Read in lat, lon order to mirror writeToParcel; reversing these two reads would swap the
        // coordinates without any error.
        double lat = parcel.readDouble();
        double lon = parcel.readDouble();
        coordinates = new HashMap<>();
        coordinates.put("lat", lat);
        coordinates.put("lon", lon);
        property_type = parcel.readInt();
    }

    /**
     * Copies a SavedHome field by field. property_type is not copied and stays 0, so isLand and
     * isCommercial return false and getStorey takes the floor branch. Coordinates and images are
     * rebuilt into new collections rather than shared with the source.
     */
    public static Home getHomeFromSave(SavedHome home) {
        Home homeR = new Home();
        homeR.id =home.getId();
        homeR.item_type =home.getItem_type();
        homeR.date =home.getDate();
        homeR.region =home.getRegion();
        homeR.city =home.getCity();
        homeR.street =home.getStreet();
        homeR.house_number =home.getHouse_number();
        homeR.appartment =home.getAppartment();
        homeR.floor =home.getFloor();
        homeR.storeys =home.getStoreys();
        homeR.rooms =home.getRooms();
        homeR.surface =home.getSurface();
        homeR.price =home.getPrice();
        homeR.image =home.getImage();
        homeR.status =home.getStatus();
        homeR.public_status =home.getPublic_status();
        homeR.featured =home.getFeatured();
        homeR.new_construction =home.getNew_construction();
        homeR.role =home.getRole();
        homeR.daily_price =home.getDaily_price();
        homeR.bathroom =home.getBathroom();
        homeR.ceiling_height =home.getCeiling_height();
        homeR.building_type =home.getBuilding_type();
        homeR.home_surface =home.getHome_surface();
        homeR.property_condition =home.getProperty_condition();
        homeR.property_place =home.getProperty_place();
        homeR.rate =home.getRate();
        homeR.edit_date =home.getEdit_date();
        homeR.view_count =home.getView_count();
        homeR.realtor =home.getRealtor();
        homeR.active =home.getActive();
        homeR.company_id =home.getCompany_id();
        homeR.building_number =home.getBuilding_number();
        homeR.total_space =home.getTotal_space();
        homeR.keyword =home.getKeyword();
        homeR.coordinates = new HashMap<>();
        homeR.coordinates.put("lat",home.getLat());
        homeR.coordinates.put("lon",home.getLon());

        homeR.images = new ArrayList<>();
        // Each stored Image is reduced to its image string, keeping the source order.
        for (Image image : home.getImages()) {
            homeR.images.add(image.getImage());
        }
        homeR.distance =home.getDistance();

        return homeR;
    }

    /**
     * Two Homes are equal when id, lat and lon match; all other fields are ignored. Objects.equals
     * treats two null ids as equal. getLat/getLon turn a null map or missing key into 0.0, so a
     * Home with no coordinates equals its parceled copy, which holds 0.0 for both. hashCode reads
     * the same three values.
     */
    @Override
    public boolean equals (Object object) {
        boolean result = false;
        if (!(object instanceof Home)) {
            result = false;
        } else {
            Home home= (Home) object;
            boolean id_ = Objects.equals(this.id, home.id);
            // Objects.equals on Double uses Double.equals, so 0.0 and -0.0 count as different and
            // NaN equals NaN; hashCode hashes the same boxed values, keeping the two consistent.
            boolean lat = Objects.equals(this.getLat(), home.getLat());
            boolean lon = Objects.equals(this.getLon(), home.getLon());
            result = id_ && lon && lat;
        }
        return result;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, getLat(), getLon());
    }

    /**
     * Backs most boxed getters: null becomes 0, so getFloor or getRooms can be unboxed or compared
     * without a null check, but a stored 0 and a missing value then look the same.
     */
    private int getInt (Integer v) {
        return v == null ? 0 : v;
    }

    public int getProperty_type() {
        return property_type;
    }

    public void setProperty_type(int property_type) {
        this.property_type = property_type;
    }

    public boolean isLand() {
        // True only for property_type 4; isCommercial checks 3, and 2 switches getStorey to the
        // storey count.
        return property_type == 4;
    }

    public boolean isCommercial() {
        return property_type == 3;
    }
}
