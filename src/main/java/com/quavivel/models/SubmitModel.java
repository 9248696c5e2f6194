/*
 * Collects the values of one property listing before it is submitted: contact details, region,
 * district and street ids, price and currency code, building and apartment attributes,
 * coordinates, free text, and three lists of selected facility ids, additional ids and uploaded
 * file URLs. Scalar values move through plain getters and setters, and the lists change only
 * through the add and remove helpers. Two Regions objects are kept beside the string ids, and
 * nothing here keeps the two in step.
 */
package com.quavivel.models;

import java.util.ArrayList;
import java.util.List;

public class SubmitModel {
	private String firstName;
	private String lastName;
	private String phone1;
	private String phone2;
	private String email;
	private String selectedRegionId;
	private String selectedDistrictId;
	private String selectedStreetId;
	/**
	 * Price, area, room and bathroom counts are kept as raw strings; nothing here parses or checks
	 * them, so callers must handle empty or non-numeric text.
	 */
	private String price;
	/**
	 * PrefManager.CURRENCY holds the same numbers 1 to 4 as strings, so moving between the two
	 * needs a conversion.
	 */
	private int currency; //1 "$,"2"Դ",3"€",4"₽"
	private int itemType;
	/**
	 * The only field with a non-zero default: a model whose property type is never set reports 1,
	 * while the other int codes report 0.
	 */
	private int propertyType = 1;
	private int propCondition;
	private String totalArea; //Ընդհանուր մակերես
	private int newConstruction;
	private String buildingNumber;//Տան/շենքի թիվ
	private int floor;		// hark
	private int storey;
	private String appartmentNumber; //բնակարանի թիվ
	private String rooms; //Սենյականը
	private String bathRooms;
	private int buildingType;
	private int ceilingHeight;//Առաստաղի բարձրություն
	/**
	 * lat and lon stay 0.0 until set, so an unset position cannot be told apart from the point at
	 * 0,0.
	 */
	private double lat;
	private double lon;

	private String moreInfo;
	private int propertyPlace;

	/**
	 * The lists are created here and never replaced, so the add and remove helpers need no null
	 * check.
	 */
	private List<Integer> selectedAdditionalIds = new ArrayList<>();
	private List<Integer> selectedFacilityIds = new ArrayList<>();
	private List<String> uploadFileUrls = new ArrayList<>();

	private int role;

	public int getPropertyPlace() {
		return propertyPlace;
	}

	public void setPropertyPlace(int propertyPlace) {
		this.propertyPlace = propertyPlace;
	}

	/**
	 * URLs are appended in call order, and repeats are kept.
	 */
	public void addUploadedUrl(String url){
		uploadFileUrls.add(url);
	}

	/**
	 * There is no duplicate check: adding the same id twice stores it twice, and one
	 * removeFacilityId call then takes out only one copy.
	 */
	public void addFacilityId(int id){
		selectedFacilityIds.add(id);
	}

	public void removeFacilityId(int id){
		// Boxing the id selects List.remove(Object), which removes the first entry equal to id.
		// With [5, 2], removeFacilityId(2) leaves [5]; the int overload remove(2) would instead
		// treat 2 as an index and throw IndexOutOfBoundsException.
		selectedFacilityIds.remove(Integer.valueOf(id));
	}

	public void addAdditionalId(int id){
		selectedAdditionalIds.add(id);
	}

	public void removeAdditionalId(int id){
		// Boxed for the same reason as in removeFacilityId; an id that is absent leaves the list
		// unchanged.
		selectedAdditionalIds.remove(Integer.valueOf(id));
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhone1() {
		return phone1;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSelectedRegionId() {
		return selectedRegionId;
	}

	public void setSelectedRegionId(String selectedRegionId) {
		this.selectedRegionId = selectedRegionId;
	}

	public String getSelectedDistrictId() {
		return selectedDistrictId;
	}

	public void setSelectedDistrictId(String selectedDistrictId) {
		this.selectedDistrictId = selectedDistrictId;
	}

	public String getSelectedStreetId() {
		return selectedStreetId;
	}

	public void setSelectedStreetId(String selectedStreetId) {
		this.selectedStreetId = selectedStreetId;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getCurrency() {
		return currency;
	}

	public void setCurrency(int currency) {
		this.currency = currency;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public int getPropertyType() {
		return propertyType;
	}

	public void setPropertyType(int propertyType) {
		this.propertyType = propertyType;
	}

	public String getTotalArea() {
		return totalArea;
	}

	public void setTotalArea(String totalArea) {
		this.totalArea = totalArea;
	}

	public int getNewConstruction() {
		return newConstruction;
	}

	public void setNewConstruction(int newConstruction) {
		this.newConstruction = newConstruction;
	}

	public String getBuildingNumber() {
		return buildingNumber;
	}

	public void setBuildingNumber(String buildingNumber) {
		this.buildingNumber = buildingNumber;
	}

	public String getAppartmentNumber() {
		return appartmentNumber;
	}

	public void setAppartmentNumber(String appartmentNumber) {
		this.appartmentNumber = appartmentNumber;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public int getStorey() {
		return storey;
	}

	public void setStorey(int storey) {
		this.storey = storey;
	}

	public String getRooms() {
		return rooms;
	}

	public void setRooms(String rooms) {
		this.rooms = rooms;
	}

	public String getBathRooms() {
		return bathRooms;
	}

	public void setBathRooms(String bathRooms) {
		this.bathRooms = bathRooms;
	}

	public int getBuildingType() {
		return buildingType;
	}

	public void setBuildingType(int buildingType) {
		this.buildingType = buildingType;
	}

	public int getCeilingHeight() {
		return ceilingHeight;
	}

	public void setCeilingHeight(int ceilingHeight) {
		this.ceilingHeight = ceilingHeight;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public int getPropCondition() {
		return propCondition;
	}

	public void setPropCondition(int propCondition) {
		this.propCondition = propCondition;
	}

	public String getMoreInfo() {
		return moreInfo;
	}

	public void setMoreInfo(String moreInfo) {
		this.moreInfo = moreInfo;
	}

	public int getRole() {
		return role;
	}

	public void setRole(int role) {
		this.role = role;
	}

	/**
	 * These Region objects are separate from selectedRegionId and selectedDistrictId; setting one
	 * does not update the other.
	 */
	private Regions selectedRegions, selectedDistrict;

	/**
	 * Writes the same field as setSelectedRegions, so whichever setter runs last wins.
	 */
	public void setSelectedRegion(Regions region){
		selectedRegions = region;
	}

	public void setSelectedDistrict(Regions region){
		selectedDistrict = region;
	}

	public Regions getSelectedRegions() {
		return selectedRegions;
	}

	public void setSelectedRegions(Regions selectedRegions) {
		this.selectedRegions = selectedRegions;
	}

	public Regions getSelectedDistrict() {
		return selectedDistrict;
	}
}
