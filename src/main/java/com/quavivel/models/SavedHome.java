/*
 * Keeps a saved copy of a listing in the local Realm database as a RealmObject whose id is the
 * primary key, so Realm holds at most one stored row per listing id. The static saveHome builds a
 * new unmanaged instance from a Home by copying every field and turning each image URL into an
 * Image element. Nothing is written to Realm there, so the caller still has to store the result.
 * Boxed fields may hold null, while the primitive price, daily_price and distance default to zero.
 * getAddress derives a display string from street, city and region.
 */
package com.quavivel.models;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class SavedHome extends RealmObject {


    /**
     * Primary key, which Realm keeps unique among stored SavedHome objects; saveHome copies it
     * from the Home, so saving the same listing again targets the same key.
     */
    @PrimaryKey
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
     * Primitive double, so it is never null and starts at 0; saveHome writes it directly because
     * setPrice accepts only an int.
     */
    private double price;


    private String image;


    private Integer status;

    /**
     * Gson reads this field from the JSON key "public", because public is a Java keyword and can't
     * be used as a field name; Realm stores it under the field name.
     */
    @Expose(deserialize = true)
    @SerializedName("public")
    private Integer public_status;

    private Integer featured;

    private Integer new_construction;

    private Integer role;

    /**
     * Primitive int, unlike the boxed fields around it, so an unset value is stored as 0 rather
     * than null.
     */
    private int daily_price;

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

    /**
     * Boxed like lon, so it can be null when no coordinate was set; check for null before unboxing
     * it for map or distance math.
     */
    private Double lat;

    private Double lon;

    /**
     * Realm list of Image objects that saveHome builds from the Home's URL strings; on an instance
     * made with the no-argument constructor it stays null until setImages is called.
     */
    private RealmList<Image> images;

    /**
     * Primitive double copied from the Home by saveHome; it stays 0 if never set.
     */
    private double distance;


    /**
     * Realm needs a public no-argument constructor to create instances when it reads stored rows,
     * and saveHome also starts from it.
     */
    public SavedHome() {
    }

    /**
     * Copies the Home field by field through the setters into a fresh SavedHome that is not yet
     * managed by Realm; home must not be null, and neither may home.getImages(), which the loop
     * below iterates directly.
     */
    public static SavedHome saveHome(Home home) {

        SavedHome savedHome = new SavedHome();
        savedHome.setId(home.getId());
        savedHome.setItem_type(home.getItem_type());
        savedHome.setDate(home.getDate());
        savedHome.setRegion(home.getRegion());
        savedHome.setCity(home.getCity());
        savedHome.setStreet(home.getStreet());
        savedHome.setHouse_number(home.getHouse_number());
        savedHome.setAppartment(home.getAppartment());
        savedHome.setFloor(home.getFloor());
        savedHome.setStoreys(home.getStoreys());
        savedHome.setRooms(home.getRooms());
        savedHome.setSurface(home.getSurface());
        // Assigned straight to the double field rather than through setPrice, which takes only an
        // int.
        savedHome.price = home.getPrice();
        savedHome.setImage(home.getImage());
        savedHome.setStatus(home.getStatus());
        savedHome.setPublic_status(home.getPublic_status());
        savedHome.setFeatured(home.getFeatured());
        savedHome.setNew_construction(home.getNew_construction());
        savedHome.setRole(home.getRole());
        savedHome.setDaily_price(home.getDaily_price());
        savedHome.setBathroom(home.getBathroom());
        savedHome.setCeiling_height(home.getCeiling_height());
        savedHome.setBuilding_type(home.getBuilding_type());
        savedHome.setHome_surface(home.getHome_surface());
        savedHome.setProperty_condition(home.getProperty_condition());
        savedHome.setProperty_place(home.getProperty_place());
        savedHome.setRate(home.getRate());
        savedHome.setEdit_date(home.getEdit_date());
        savedHome.setView_count(home.getView_count());
        savedHome.setRealtor(home.getRealtor());
        savedHome.setActive(home.getActive());
        savedHome.setCompany_id(home.getCompany_id());
        savedHome.setBuilding_number(home.getBuilding_number());
        savedHome.setTotal_space(home.getTotal_space());
        savedHome.setKeyword(home.getKeyword());
        savedHome.setLat(home.getLat());
        savedHome.setLon(home.getLon());

        // Each URL string becomes its own Image, in the same order: two URLs give a list of two
        // Image objects, and an empty URL list gives an empty RealmList rather than null.
        RealmList<Image> images = new RealmList<>();
        for (String url : home.getImages()) {
            images.add(new Image(url));
        }
        savedHome.setImages(images);
        savedHome.setDistance(home.getDistance());
        return savedHome;
    }


    public Long getId() {
        return id;
    }

    /**
     * Realm does not allow the primary key of an object it already manages to be changed, so set
     * it only on an unmanaged instance such as the one saveHome builds.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Integer getItem_type() {
        return item_type;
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
        return appartment;
    }

    public void setAppartment(Integer appartment) {
        this.appartment = appartment;
    }

    public Integer getFloor() {
        return floor;
    }

    public void setFloor(Integer floor) {
        this.floor = floor;
    }

    public Integer getStoreys() {
        return storeys;
    }

    public void setStoreys(Integer storeys) {
        this.storeys = storeys;
    }

    public Integer getRooms() {
        return rooms;
    }

    public void setRooms(Integer rooms) {
        this.rooms = rooms;
    }

    public Integer getSurface() {
        return surface;
    }

    public void setSurface(Integer surface) {
        this.surface = surface;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Appends the non-empty parts in street, city, region order; TextUtils.isEmpty treats null and
     * "" alike, so either is skipped. Street "Main" with region "North" and no city gives "Main,
     * North". Street "Main" and city "Town" without a region give "Main, Town, " with the trailing
     * separator, and all three empty give "".
     */
    public String getAddress() {
        String str = "";
        if (!TextUtils.isEmpty(getStreet()))
            str += getStreet() + ", ";
        if (!TextUtils.isEmpty(getCity()))
            str += getCity() + ", ";
        if (!TextUtils.isEmpty(getRegion()))
            str += getRegion();
        return str;
    }

    /**
     * The int widens into the double field, so a fractional price can only be stored by assigning
     * the field directly, as saveHome does.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getPublic_status() {
        return public_status;
    }

    public void setPublic_status(Integer public_status) {
        this.public_status = public_status;
    }

    public Integer getFeatured() {
        return featured;
    }

    public void setFeatured(Integer featured) {
        this.featured = featured;
    }


    public Integer getNew_construction() {
        return new_construction;
    }

    public void setNew_construction(Integer new_construction) {
        this.new_construction = new_construction;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public int getDaily_price() {
        return daily_price;
    }

    public void setDaily_price(int daily_price) {
        this.daily_price = daily_price;
    }

    public Integer getBathroom() {
        return bathroom;
    }

    public void setBathroom(Integer bathroom) {
        this.bathroom = bathroom;
    }

    public Float getCeiling_height() {
        return ceiling_height;
    }

    public void setCeiling_height(Float ceiling_height) {
        this.ceiling_height = ceiling_height;
    }

    public Integer getBuilding_type() {
        return building_type;
    }

    public void setBuilding_type(Integer building_type) {
        this.building_type = building_type;
    }

    public Integer getHome_surface() {
        return home_surface;
    }

    public void setHome_surface(Integer home_surface) {
        this.home_surface = home_surface;
    }

    public Integer getProperty_condition() {
        return property_condition;
    }

    public void setProperty_condition(Integer property_condition) {
        this.property_condition = property_condition;
    }

    public Integer getProperty_place() {
        return property_place;
    }

    public void setProperty_place(Integer property_place) {
        this.property_place = property_place;
    }

    public Integer getRate() {
        return rate;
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
        return view_count;
    }

    public void setView_count(Integer view_count) {
        this.view_count = view_count;
    }

    public Integer getRealtor() {
        return realtor;
    }

    public void setRealtor(Integer realtor) {
        this.realtor = realtor;
    }

    public Integer getActive() {
        return active;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public Integer getCompany_id() {
        return company_id;
    }

    public void setCompany_id(Integer company_id) {
        this.company_id = company_id;
    }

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

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    /**
     * Returns the stored list itself, not a copy; on a managed object, changes made through it
     * must happen inside a Realm write transaction.
     */
    public RealmList<Image> getImages() {
        return images;
    }

    /**
     * Replaces the list reference; on an object already managed by Realm, this setter, like every
     * setter here, must run inside a write transaction.
     */
    public void setImages(RealmList<Image> images) {
        this.images = images;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
