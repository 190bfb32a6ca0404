/*
 * Holds the hotel search filter. Price, grade, brand and servings each keep a value plus a display
 * label (the ...Value fields) that defaults to a placeholder label. Location can come from an area
 * label, a location, a region, latitude and longitude, or a landmark. A keyword, hotel types and
 * check-in and check-out times complete the filter. The clearExcept methods reset every group
 * except the one being changed, and isHasParam and isHasParamAround test whether anything
 * non-default remains. The parcel methods carry every field except types and isChecked.
 */
package com.quavitia.dalritec.hotel.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalritec.libs.util.SclTools;

import java.util.HashSet;
import java.util.Set;

public class HotelFilter implements Parcelable {
	/**
	 * An empty string means unset, and the isHas methods also treat the literal "0;100000" as
	 * unset.
	 */
	private String price = ""; //价格  
	private String priceValue = "不限";
	private String grade = ""; //星级
	private String gradeValue = "不限";
	private String brandId = "";  //品牌Id
	private String brandIdValue = "不限";
	private String zoom = "";//缩放比例
	private String areaNameValue = "不限";
	private String location ="";//位置
	private String region ="";//区域
	private String servings= "";//便利
	private String servingsValue = "不限";
	private String key = "";
	/**
	 * Not parcelled, so a filter rebuilt from a parcel starts with no types.
	 */
	private Set<String> types = new HashSet<String>();
	private long checkInTime;
	private long checkOutTime;
	/**
	 * These three start as null rather than "". Only the setters and the clear methods give them a
	 * value.
	 */
	private String longitude;
    private String latitude;
    private String landmrak;
    
    /**
     * Not parcelled; a rebuilt filter reads false.
     */
    private boolean isChecked;
    
    
    public HotelFilter(){}

	/**
	 * Reads in the order writeToParcel writes, with latitude before longitude in both. A new field
	 * must go in at the same spot in each method.
	 */
	public HotelFilter(Parcel in) {
		price = in.readString();
		priceValue = in.readString();
		grade = in.readString();
		gradeValue = in.readString();
		brandId = in.readString();
		brandIdValue = in.readString();
		zoom = in.readString();
		areaNameValue = in.readString();
		location = in.readString();
		region = in.readString();
		latitude = in.readString();
		longitude= in.readString();
		checkInTime= in.readLong();
		checkOutTime= in.readLong();
		servings= in.readString();
		servingsValue= in.readString();
		key= in.readString();
		landmrak=in.readString();
	}

	
	/**
	 * Resets everything except the check-in and check-out times and isChecked; this includes zoom
	 * and the hotel types.
	 */
	public void clearExceptTime() {
		price = "";
		priceValue = "不限";
		grade = "";
		gradeValue = "不限";
		brandId = "";
		brandIdValue = "不限";
		zoom = "";
		areaNameValue = "不限";
		location = "";
		region = "";
		latitude="";
		longitude="";
		servings= "";
		servingsValue = "不限";
		key = "";
		types.clear();
		landmrak = "";
		
	}
	/**
	 * Like clearExceptTime, but it also keeps the area label, location, region and coordinates;
	 * the landmark is still cleared.
	 */
	public void clearExceptTimeAndLocation() {
		price = "";
		priceValue = "不限";
		grade = "";
		gradeValue = "不限";
		brandId = "";
		brandIdValue = "不限";
		zoom = "";
		servings= "";
		servingsValue = "不限";
		key = "";
		types.clear();
		landmrak = "";
		
	}
	
	/**
	 * Keeps price and its label, zoom and the hotel types; every location field and every other
	 * choice is reset.
	 */
	public void clearExceptPrice() {
		grade = "";
		gradeValue = "不限";
		brandId = "";
		brandIdValue = "不限";
		key = "";
		areaNameValue = "不限";
		location = "";
		region = "";
		latitude="";
		longitude="";
		servings= "";
		servingsValue = "不限";
		landmrak = "";
	}
	/**
	 * Keeps grade and price. Unlike the neighbouring resets, it also leaves the landmark
	 * untouched.
	 */
	public void clearExceptGrade() {
		brandId = "";
		brandIdValue = "不限";
		key = "";
		areaNameValue = "不限";
		location = "";
		region = "";
		latitude="";
		longitude="";
		servings= "";
		servingsValue = "不限";
	}
	/**
	 * Keeps brand and price; clears grade, keyword, servings and every location field.
	 */
	public void clearExceptBrand() {
		grade = "";
		gradeValue = "不限";
		key = "";
		areaNameValue = "不限";
		location = "";
		region = "";
		latitude="";
		longitude="";
		servings= "";
		servingsValue = "不限";
		landmrak = "";
	}
	/**
	 * Keeps servings and price; clears grade, brand, keyword, the landmark and all location
	 * fields.
	 */
	public void clearExceptServings() {
		grade = "";
		gradeValue = "不限";
		brandId = "";
		brandIdValue = "不限";
		key = "";
		areaNameValue = "不限";
		location = "";
		region = "";
		latitude="";
		longitude="";
		landmrak = "";
	}
	/**
	 * Keeps the keyword and price, and resets grade, brand, servings and all location fields.
	 */
	public void clearExceptKey() {
		grade = "";
		gradeValue = "不限";
		brandId = "";
		brandIdValue = "不限";
		areaNameValue = "不限";
		location = "";
		region = "";
		latitude="";
		longitude="";
		servings= "";
		servingsValue = "不限";
		landmrak = "";
	}
	public void clearExceptListKey() {
		// Sets price to the literal that both isHas methods count as no price filter, not the
		// empty string the other resets use. The keyword survives.
		price = "0;100000";
		priceValue = "不限";
		grade = "";
		gradeValue = "不限";
		brandId = "";
		brandIdValue = "不限";
		areaNameValue = "不限";
		location = "";
		region = "";
		latitude="";
		longitude="";
		servings= "";
		servingsValue = "不限";
		landmrak = "";
	}
	/**
	 * Keeps price, keyword, the area label and all location fields, so only grade, brand, servings
	 * and the landmark are reset.
	 */
	public void clearExceptArea() {
		grade = "";
		gradeValue = "不限";
		brandId = "";
		brandIdValue = "不限";
		servings= "";
		servingsValue = "不限";
		landmrak = "";
	}
	/**
	 * Keeps region and the area label, and every non-location choice. It drops location,
	 * coordinates, keyword and landmark.
	 */
	public void clearExceptRegion() {
		location = "";
		latitude="";
		longitude="";
		key = "";
		landmrak = "";
	}
	/**
	 * Same as clearExceptRegion, except that location is kept and region is dropped.
	 */
	public void clearExceptLocation(){
		region = "";
		latitude="";
		longitude="";
		key = "";
		landmrak = "";
	}
	
	/**
	 * Keeps the coordinates and landmark, and drops region, location and keyword.
	 */
	public void clearExceptLaLo(){
		region = "";
		location = "";
		key = "";
	}

	public String getLocaton() {
		return location;
	}
	public void setLocaton(String locaton) {
		this.location = locaton;
	}
	
	public String getRegion() {
		return region;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getServings() {
		return servings;
	}
	public void setServings(String servings) {
		this.servings = servings;
	}
	
	public long getCheckInTime() {
		return checkInTime;
	}
	public void setCheckInTime(long checkInTime) {
		this.checkInTime = checkInTime;
	}
	public long getCheckOutTime() {
		return checkOutTime;
	}
	public void setCheckOutTime(long checkOutTime) {
		this.checkOutTime = checkOutTime;
	}

	public String getZoom() {
		return zoom;
	}

	public void setZoom(String zoom) {
		this.zoom = zoom;
	}
    
	public String getBrandId() {
		return brandId;
	}
	public void setBrandId(String brandId) {
		this.brandId = brandId;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public void setPrice(String price) {
		this.price = price;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	/**
	 * Goes into a set, so adding the same type twice stores it once.
	 */
	public void addHotelype(String type){
		types.add(type);
	}
	
	public String getPrice() {
		return price;
	}
	public String getGrade() {
		return grade;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	
	public String getLandmrak() {
		return landmrak;
	}
	
	public void setLandmrak(String landmrak) {
		this.landmrak = landmrak;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	
	public String getAreaNameValue() {
		return areaNameValue;
	}
	public void setAreaNameValue(String areaName) {
		this.areaNameValue = areaName;
	}
	public String getPriceValue() {
		return priceValue;
	}
	public void setPriceValue(String priceValue) {
		this.priceValue = priceValue;
	}
	public String getGradeValue() {
		return gradeValue;
	}
	public void setGradeValue(String gradeValue) {
		this.gradeValue = gradeValue;
	}
	public String getBrandIdValue() {
		return brandIdValue;
	}
	public void setBrandIdValue(String brandIdValue) {
		this.brandIdValue = brandIdValue;
	}
	public String getServingsValue() {
		return servingsValue;
	}
	public void setServingsValue(String servingsValue) {
		this.servingsValue = servingsValue;
	}
	

	public String getHoteltype(){
		// Prefixes each type with a comma, then drops the first character: {"a","b"} builds ",a,b"
		// and returns "a,b", and an empty set returns "". The order follows HashSet iteration and
		// is not fixed.
		StringBuffer sb = new StringBuffer();
		for(String string : types){
			sb.append(",");
			sb.append(string);
		}
		return sb.length()>0?sb.substring(1):"";
	}
	
	/**
	 * True when no filter beyond the defaults is set.
	 */
	public boolean isHasParam(){
		// Every label field counts as unset when empty or equal to the placeholder label; the area
		// label also counts as unset when it is "标记位置". Keyword, landmark, hotel types, times and
		// zoom are not checked.
		if ((SclTools.isEmpty(getBrandIdValue()) || getBrandIdValue().equals("不限"))
				&& (SclTools.isEmpty(getBrandId()))
				&& (SclTools.isEmpty(getServingsValue()) || getServingsValue()
						.equals("不限")) && SclTools.isEmpty(getServings())
				&& (SclTools.isEmpty(getGradeValue()) || getGradeValue()
						.equals("不限")) && SclTools.isEmpty(getGrade())
				&& (SclTools.isEmpty(getPriceValue()) || getPriceValue()
						.equals("不限"))
						&& (SclTools.isEmpty(getPrice()) || (!SclTools.isEmpty(getPrice()) && getPrice().equals("0;100000")))
				        && (SclTools.isEmpty(getAreaNameValue())
				        || getAreaNameValue().equals("不限")||getAreaNameValue().equals("标记位置")) && (SclTools
						.isEmpty(getRegion()))
				&& SclTools.isEmpty(getLocaton())
				&& SclTools.isEmpty(getLatitude())
				&& SclTools.isEmpty(getLongitude())) {
			return true;
		}
		return false;
	}
	
	/**
	 * True when no filter beyond the defaults and no keyword is set.
	 */
	public boolean isHasParamAround(){
		// Unlike isHasParam, this ignores the area label, region, location and coordinates, so a
		// filter that sets only a location still returns true. The keyword is checked instead.
		if ((SclTools.isEmpty(getBrandIdValue()) || getBrandIdValue().equals("不限"))
				&& (SclTools.isEmpty(getBrandId()))
				&& (SclTools.isEmpty(getServingsValue()) || getServingsValue()
						.equals("不限")) && SclTools.isEmpty(getServings())
				&& (SclTools.isEmpty(getGradeValue()) || getGradeValue()
						.equals("不限")) && SclTools.isEmpty(getGrade())
				&& (SclTools.isEmpty(getPriceValue()) || getPriceValue()
						.equals("不限"))
						&& (SclTools.isEmpty(getPrice()) || (!SclTools.isEmpty(getPrice()) && getPrice().equals("0;100000")))
				&& SclTools.isEmpty(getKey())) {
			return true;
		}
		return false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(price);
		dest.writeString(priceValue);
		dest.writeString(grade);
		dest.writeString(gradeValue);
		dest.writeString(brandId);
		dest.writeString(brandIdValue);
		dest.writeString(zoom);
		dest.writeString(areaNameValue);
		dest.writeString(location);
		dest.writeString(region);
		dest.writeString(latitude);
		dest.writeString(longitude);
		dest.writeLong(checkInTime);
		dest.writeLong(checkOutTime);
		dest.writeString(servings);
		dest.writeString(servingsValue);
		dest.writeString(key);
		dest.writeString(landmrak);
	}
	
	
	public static final Parcelable.Creator<HotelFilter> CREATOR = new Parcelable.Creator<HotelFilter>() {
		@Override
		public HotelFilter createFromParcel(Parcel in) {
			return new HotelFilter(in);
		}

		@Override
		public HotelFilter[] newArray(int size) {
			return new HotelFilter[size];
		}
	};

}
