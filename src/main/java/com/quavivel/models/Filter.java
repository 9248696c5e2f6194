/*
 * Holds a property search filter: price, floor, surface and room bounds plus lists of regions,
 * districts, streets and categories, which toMap flattens into a request parameter map. Instances
 * come from defaultFilter, which creates every list and sets the default prices, or from
 * getLastFilter, which restores a Gson copy saved in PrefManager and otherwise falls back to the
 * defaults. The region and district id lists are kept index-aligned with their name lists by the
 * add and clear methods. A Filter made with plain new Filter() has null lists, so toMap, setRooms
 * and the add methods need the lists created first.
 */
package com.quavivel.models;

import com.google.gson.Gson;
import com.quavivel.utils.PrefManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Filter {
    /**
     * Preferred floor range, sent by toMap as one "min-max" string, "0-25" by default.
     */
    private int prefferedFloorMin = 0;
    private int prefferedFloorMax = 25;

    /**
     * Bounds on the building's floor count, sent as preffered_amount_floor, "1-25" by default.
     */
    private int prefAmountFloorMin = 1;
    private int prefAmountFloorMax = 25;

    /**
     * Surface bounds; surface is always sent, while land surface is sent only when propertyType is
     * above 2.
     */
    private int surfaceMin = 20;
    private int landSurfaceMin = 20;
    private int surfaceMax = 140;
    private int landSurfaceMax = 140;

    /**
     * Lowest bed count; setRooms also rebuilds beds from this value.
     */
    private int rooms = 1;

    /**
     * Picks which price pair toMap sends: 0 sale, 1 rent, 2 short; any other value sends no price
     * at all.
     */
    private int searchItemTyp = 0;
    private int propertyType = 1;

    /**
     * Price bounds for each kind of search; only the pair matching searchItemTyp reaches the
     * request, and defaultFilter sets all six.
     */
    private int minSalePrice;
    private int maxSalePrice;
    private int minRentPrice;
    private int maxRentPrice;

    private int minShortPrice;
    private int maxShortPrice;

    private int curreny;

    private int newConstraction = 0;
    private int propertyImage = 1;

    /**
     * Display names, kept at the same index as their ids in regions and districts by the add and
     * clear methods.
     */
    private List<String> regionsNames;
    private List<String> districtsNames;

    /**
     * Ids sent as indexed keys such as regions[0]; toMap calls size() on these lists, so they must
     * be non-null.
     */
    private List<String> regions;
    private List<String> districts;
    private List<String> streets;
    /**
     * Bed counts, one request key each; setRooms replaces the whole list.
     */
    private List<Integer> beds;
    private List<Integer> floor;

    private List<Integer> propose;
    private List<Integer> buildingType;
    private List<Integer> propConditions;
    private List<Integer> propertyPlace;

    /**
     * A non-zero bType makes toMap send the buildingType list, and a non-zero proposeInt makes it
     * send propose[0].
     */
    private int bType;
    private int pContaition;
    private int proposeInt =0;

    private String searchId;

    private ArrayList<Regions> mAdditional;

    // Getters and setters
    public int getLandSurfaceMin() { return landSurfaceMin; }

    public void setLandSurfaceMin(int landSurfaceMin) { this.landSurfaceMin = landSurfaceMin; }

    public int getLandSurfaceMax() { return landSurfaceMax; }

    public void setLandSurfaceMax(int landSurfaceMax) { this.landSurfaceMax = landSurfaceMax; }

    public List<String> getRegions() { return regions; }

    public void setRegions(List<String> regions) { this.regions = regions; }

    public List<String> getDistricts() { return districts; }

    public void setDistricts(List<String> districts) { this.districts = districts; }

    public List<Integer> getBeds() { return beds; }

    public void setBeds(List<Integer> beds) { this.beds = beds; }

    public List<Integer> getFloor() { return floor; }

    public void setFloor(List<Integer> floor) { this.floor = floor; }

    public List<Integer> getPropose() { return propose; }

    public void setPropose(List<Integer> propose) { this.propose = propose; }

    public List<Integer> getPropertyPlace() { return propertyPlace; }

    public void setPropertyPlace(List<Integer> propertyPlace) { this.propertyPlace = propertyPlace; }

    public int getPrefferedFloorMin() {
        return prefferedFloorMin;
    }

    public void setPrefferedFloorMin(int prefferedFloorMin) {
        this.prefferedFloorMin = prefferedFloorMin;
    }

    public int getPrefferedFloorMax() {
        return prefferedFloorMax;
    }

    public void setPrefferedFloorMax(int prefferedFloorMax) {
        this.prefferedFloorMax = prefferedFloorMax;
    }

    public int getPrefAmountFloorMin() {
        return prefAmountFloorMin;
    }

    public void setPrefAmountFloorMin(int prefAmountFloorMin) {
        this.prefAmountFloorMin = prefAmountFloorMin;
    }

    public int getPrefAmountFloorMax() {
        return prefAmountFloorMax;
    }

    public void setPrefAmountFloorMax(int prefAmountFloorMax) {
        this.prefAmountFloorMax = prefAmountFloorMax;
    }

    public int getSurfaceMin() {
        return surfaceMin;
    }

    public void setSurfaceMin(int surfaceMin) {
        this.surfaceMin = surfaceMin;
    }

    public int getSurfaceMax() {
        return surfaceMax;
    }

    public void setSurfaceMax(int surfaceMax) {
        this.surfaceMax = surfaceMax;
    }

    public int getSearchItemTyp() {
        return searchItemTyp;
    }

    public void setSearchItemTyp(int searchItemTyp) {
        this.searchItemTyp = searchItemTyp;
    }

    public int getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(int propertyType) {
        this.propertyType = propertyType;
    }

    public int getMinSalePrice() {
        return minSalePrice;
    }

    public void setMinSalePrice(int minSalePrice) {
        this.minSalePrice = minSalePrice;
    }

    public int getMaxSalePrice() {
        return maxSalePrice;
    }

    public void setMaxSalePrice(int maxSalePrice) {
        this.maxSalePrice = maxSalePrice;
    }

    public int getMinRentPrice() {
        return minRentPrice;
    }

    public void setMinRentPrice(int minRentPrice) {
        this.minRentPrice = minRentPrice;
    }

    public int getMaxRentPrice() {
        return maxRentPrice;
    }

    public void setMaxRentPrice(int maxRentPrice) {
        this.maxRentPrice = maxRentPrice;
    }

    public int getMinShortPrice() {
        return minShortPrice;
    }

    public void setMinShortPrice(int minShortPrice) {
        this.minShortPrice = minShortPrice;
    }

    public int getMaxShortPrice() {
        return maxShortPrice;
    }

    public void setMaxShortPrice(int maxShortPrice) {
        this.maxShortPrice = maxShortPrice;
    }

    public int getCurreny() {
        return curreny;
    }

    public void setCurreny(int curreny) {
        this.curreny = curreny;
    }

    public int getNewConstraction() {
        return newConstraction;
    }

    public void setNewConstraction(int newConstraction) {
        this.newConstraction = newConstraction;
    }

    public int getPropertyImage() {
        return propertyImage;
    }

    public void setPropertyImage(int propertyImage) {
        this.propertyImage = propertyImage;
    }

    public List<Integer> getBuildingType() {
        return buildingType;
    }

    public void setBuildingType(List<Integer> buildingType) {
        this.buildingType = buildingType;
    }

    public List<Integer> getPropConditions() {
        return propConditions;
    }

    public void setPropConditions(List<Integer> propConditions) {
        this.propConditions = propConditions;
    }

    /**
     * Adds the type only if absent, so no duplicates build up; buildingType must already exist, as
     * defaultFilter ensures.
     */
    public void addBuildingType(int type){
        if ( !buildingType.contains(type)){
            buildingType.add(type);
        }
    }

    /**
     * Same duplicate check as addBuildingType, applied to propConditions.
     */
    public void addPropCondition(int type){
        if ( !propConditions.contains(type)){
            propConditions.add(type);
        }
    }

    /**
     * Converts filter to Request
     * @return Map objects witch represents this filter
     */
    public Map<String,Object> toMap(){
        // A new HashMap on each call, so callers can change the returned map without changing the
        // filter.
        Map<String,Object> params = new HashMap<>();

        params.put("app",1);
        params.put("search_item_type",searchItemTyp);
        params.put("property_type",propertyType);

        // Prices go in as strings through +""; for example, searchItemTyp 1 with the defaults
        // gives min_rent_price "200" and max_rent_price "20000".
        switch (searchItemTyp){
            case 0:{ params.put("min_sale_price",minSalePrice+""); params.put("max_sale_price",maxSalePrice+"");break;}
            case 1:{ params.put("min_rent_price",minRentPrice+""); params.put("max_rent_price",maxRentPrice+"");break;}
            case 2:{ params.put("min_short_price",minShortPrice+""); params.put("max_short_price",maxShortPrice+"");break;}
        }

        params.put("new_construction",newConstraction);
        params.put("property_image",propertyImage);

        // Sends the list's toString as a single value, for example "[1, 2, 3, 4]" for the default
        // list.
        if ( bType != 0)
            params.put("building_type",buildingType+"");

        // Each id gets its own indexed key, so the default regions list yields regions[0] = "5".
        for (int i = 0; i < regions.size(); i++) {
            params.put("regions["+i+"]",regions.get(i)+"");
        }

        for (int i = 0; i < districts.size(); i++) {
            params.put("districts["+i+"]",districts.get(i)+"");
        }

        // Streets use the singular key street[i].
        for (int i = 0; i < streets.size(); i++) {
            params.put("street["+i+"]",streets.get(i)+"");
        }
        for (int i = 0; i < beds.size(); i++) {
            // Beds are stored as Integer values, unlike the region, district and street ids, which
            // are turned into strings.
            params.put("beds["+i+"]",beds.get(i));
        }

       if ( proposeInt != 0)
         params.put("propose[0]",proposeInt);

        // Both floor ranges are always sent, whatever the property type.
        params.put("preffered_floor",prefferedFloorMin+"-"+prefferedFloorMax);
        params.put("preffered_amount_floor",prefAmountFloorMin+"-"+prefAmountFloorMax);

        // With propertyType 3 and the default bounds this adds land_surface "20-140"; propertyType
        // 1 or 2 sends only surface.
        if ( propertyType > 2) params.put("land_surface",landSurfaceMin+"-"+landSurfaceMax);
        params.put("surface",surfaceMin+"-"+surfaceMax);
        return params;
    }

    // Regions part
    public void clearRegions() {
        // Clears ids and names together so both lists stay the same length.
        regions.clear();
        regionsNames.clear();
    }

    /**
     * Appends id and name at the same index; there is no duplicate check, so adding a region twice
     * sends it twice.
     */
    public void addRegion(Regions region){
        regions.add(region.getId());
        regionsNames.add(region.getName());
    }

    public void clearDistricts() {
        districts.clear();
        districtsNames.clear();
    }

    public void addDistrict(Regions region){
        districts.add(region.getId());
        districtsNames.add(region.getName());
    }

    /**
     * True when no district ids are selected; the name list is not checked.
     */
    public boolean isEmptyDistricts(){return districts.isEmpty();}

    public int getRooms() {
        return rooms;
    }

    /**
     * Rebuilds beds as r up to 7; for example, setRooms(3) gives [3, 4, 5, 6, 7], and an r of 8 or
     * more leaves beds empty, so toMap then sends no beds keys.
     */
    public void setRooms(int r) {
        rooms = r;
        beds.clear();
        for (int i = r; i < 8; i++) {
            beds.add(i);
        }
    }

    public static Filter defaultFilter(){

        // Fields not set below keep their declared starting values, such as surfaceMin 20 and
        // propertyType 1.
        Filter filter = new Filter();

        // Prices
        filter.minSalePrice = 20_000;
        filter.maxSalePrice = 200_000;

        filter.minRentPrice = 200;
        filter.maxRentPrice = 20_000;

        filter.minShortPrice = 20;
        filter.maxShortPrice = 200;

        // Integer.parseInt throws NumberFormatException if the stored currency is not a whole
        // number.
        filter.curreny = Integer.parseInt(PrefManager.getInst().getCurrency());


        filter.buildingType = new ArrayList<>();
        filter.propConditions = new ArrayList<>();
        filter.propertyPlace = new ArrayList<>();
        // Region id "5" is paired with the name "Any Region" at index 0, while districtsNames
        // holds "Any District" and districts stays empty, so isEmptyDistricts returns true.
        filter.regionsNames = new ArrayList<>();
        filter.regionsNames.add("Any Region");
        filter.districtsNames = new ArrayList<>();
        filter.districtsNames.add("Any District");

        filter.regions = new ArrayList<>();
        filter.regions.add("5");
        filter.districts = new ArrayList<>();
        filter.streets = new ArrayList<>();



        filter.beds = new ArrayList<>();
        filter.floor = new ArrayList<>();
        filter.propose = new ArrayList<>();


        filter.buildingType.add(1);
        filter.buildingType.add(2);
        filter.buildingType.add(3);
        filter.buildingType.add(4);


        filter.propConditions.add(1);
        filter.propConditions.add(2);
        filter.propConditions.add(3);

        filter.propertyPlace.add(1);
        filter.propertyPlace.add(2);

        // beds is filled directly rather than through setRooms, so it holds 1 to 4 while rooms is
        // 1.
        filter.beds.add(1);
        filter.beds.add(2);
        filter.beds.add(3);
        filter.beds.add(4);



        filter.floor.add(1);
        filter.floor.add(2);
        filter.floor.add(3);
        filter.floor.add(4);
        filter.floor.add(5);
        filter.floor.add(6);
        filter.floor.add(7);

        filter.propose.add(1);
        filter.propose.add(2);
        filter.propose.add(3);
        filter.propose.add(4);
        filter.propose.add(5);
        filter.propose.add(6);
        filter.propose.add(7);



        filter.rooms = 1;
        // searchId starts as an empty string, not null.
        filter.searchId="";
        return filter;
    }

    /**
     * Builds a new Filter on every call: restored from the saved JSON when PrefManager reports
     * one, otherwise the defaults.
     */
    public static Filter getLastFilter(){

        Filter filter;
        if (  PrefManager.getInst().containsFilter()){
            Gson gson = new Gson();
            // Gson matches JSON keys to this class's field names, so renaming a field stops its
            // saved value from being restored.
            filter = gson.fromJson(PrefManager.getInst().getFilter(),Filter.class);

            // An empty saved region list is refilled with "5" and its name, as in defaultFilter, so
            // toMap always sends at least one region and the names keep their index.
            if (filter.regions.isEmpty()) {
                filter.regions.add("5");
                filter.regionsNames.add("Any Region");
            }
        } else {
            filter = defaultFilter();
        }

        return filter;
    }

    /**
     * Not a shared instance: each call reloads, so changes made to one returned Filter do not show
     * up in the next one.
     */
    public static Filter getInst(){
        return getLastFilter();
    }

    public List<String> getStreets() {
        return streets;
    }

    public void setStreets(List<String> streets) {
        this.streets = streets;
    }

    public int getbType() {
        return bType;
    }

    public void setbType(int bType) {
        this.bType = bType;
    }

    public List<String> getRegionsNames() {
        return regionsNames;
    }

    /**
     * Puts a space before each name, for example ["A", "B"] gives " A B" and the default list
     * gives " Any District"; an empty list gives "".
     */
    public String getDistrictName() {
        String newDistr = "";
        for (String name:  districtsNames) {
            newDistr += " "+name;
        }
        return newDistr;
    }


    public String getSearchId() {
        return searchId;
    }

    public void setSearchId(String searchId) {
        this.searchId = searchId;
    }

    public void setAdditional(ArrayList<Regions> additional) {
        mAdditional = additional;
    }

    public int getpContaition() {
        return pContaition;
    }

    public void setpContaition(int pContaition) {
        this.pContaition = pContaition;
    }


    public ArrayList<Regions> getAdditional() {
        return mAdditional;
    }

    public List<String> getDistrictNames() {
        return districtsNames;
    }

    public void setProposeInt(int proposeInt) {
        this.proposeInt = proposeInt;
    }

    public int getProposeInt() {
        return proposeInt;
    }

    /**
     * Includes every field, with each list shown through its own toString.
     */
    @Override
    public String toString() {
        return "Filter{" +
                "prefferedFloorMin=" + prefferedFloorMin +
                ", prefferedFloorMax=" + prefferedFloorMax +
                ", prefAmountFloorMin=" + prefAmountFloorMin +
                ", prefAmountFloorMax=" + prefAmountFloorMax +
                ", surfaceMin=" + surfaceMin +
                ", landSurfaceMin=" + landSurfaceMin +
                ", surfaceMax=" + surfaceMax +
                ", landSurfaceMax=" + landSurfaceMax +
                ", rooms=" + rooms +
                ", searchItemTyp=" + searchItemTyp +
                ", propertyType=" + propertyType +
                ", minSalePrice=" + minSalePrice +
                ", maxSalePrice=" + maxSalePrice +
                ", minRentPrice=" + minRentPrice +
                ", maxRentPrice=" + maxRentPrice +
                ", minShortPrice=" + minShortPrice +
                ", maxShortPrice=" + maxShortPrice +
                ", curreny=" + curreny +
                ", newConstraction=" + newConstraction +
                ", propertyImage=" + propertyImage +
                ", regionsNames=" + regionsNames +
                ", districtsNames=" + districtsNames +
                ", regions=" + regions +
                ", districts=" + districts +
                ", streets=" + streets +
                ", beds=" + beds +
                ", floor=" + floor +
                ", propose=" + propose +
                ", buildingType=" + buildingType +
                ", propConditions=" + propConditions +
                ", propertyPlace=" + propertyPlace +
                ", bType=" + bType +
                ", pContaition=" + pContaition +
                ", proposeInt=" + proposeInt +
                ", searchId='" + searchId + '\'' +
                ", mAdditional=" + mAdditional +
                '}';
    }
}
