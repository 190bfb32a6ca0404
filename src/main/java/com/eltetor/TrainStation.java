/*
 * A mutable station record with a no-arg constructor for deserialisation and a code-only
 * constructor. Each field has a getter and setter pair; the two flags use getIsCity and getIsHot
 * instead of the usual isX form.
 */
package com.eltetor;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * A station of the /station list (Gson bean); also what the station picker returns as JSON.
 */
@Keep
public class TrainStation implements Serializable {

    private String stationCode;
    private String stationName;
    private String stationPinyin;
    private String stationJianPin;
    private String cityName;
    private int cityId;
    private boolean isCity;
    private boolean isHot;

    public TrainStation() {
    }

    /**
     * Builds a station known only by its code; name, spellings and city stay null, cityId 0 and
     * both flags false until set.
     */
    public TrainStation(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getStationCode() {
        return stationCode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    public String getStationName() {
        return stationName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public String getStationPinyin() {
        return stationPinyin;
    }

    public void setStationPinyin(String stationPinyin) {
        this.stationPinyin = stationPinyin;
    }

    public String getStationJianPin() {
        return stationJianPin;
    }

    public void setStationJianPin(String stationJianPin) {
        this.stationJianPin = stationJianPin;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    /**
     * Gson reads and writes the field itself, so the JSON key stays isCity whatever the getter is
     * called; tools that look for an isCity() accessor will not find this one.
     */
    public boolean getIsCity() {
        return isCity;
    }

    public void setIsCity(boolean isCity) {
        this.isCity = isCity;
    }

    public boolean getIsHot() {
        return isHot;
    }

    public void setIsHot(boolean isHot) {
        this.isHot = isHot;
    }
}
