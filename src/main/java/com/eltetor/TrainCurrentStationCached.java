/*
 * Keeps up to three recently chosen train stations, newest first, as a Gson-encoded JSON list in
 * private shared preferences. Each add re-reads the whole list, removes any entry with the same
 * station code, drops the last entry when the list is full, inserts the new station at the front
 * and writes the list back.
 */
package com.eltetor;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class TrainCurrentStationCached {
    private static final String PREFERENCE_CURRENT_STATION = "current_station";
    private static final int MAX_RECENT = 3;
    /**
     * Created on the first getInstance call using the context given there; contexts passed in
     * later calls are ignored.
     */
    private static TrainCurrentStationCached cached;
    private final SharedPreferences preferences;

    public static TrainCurrentStationCached getInstance(Context context) {
        if (cached == null) {
            cached = new TrainCurrentStationCached(context);
        }
        return cached;
    }


    public TrainCurrentStationCached(Context context) {
        preferences = context.getSharedPreferences("train_staion", Context.MODE_PRIVATE);
    }


    public List<TrainStation> getRecentStations() {
        String jsonStr = preferences.getString(PREFERENCE_CURRENT_STATION, "");
        // Gson yields null for the empty default string, and that null is replaced with an empty
        // list.
        List<TrainStation> recentStations = new Gson().fromJson(jsonStr, new TypeToken<List<TrainStation>>() {
        }.getType());
        if (recentStations == null) {
            recentStations = new ArrayList<>();
        }
        return recentStations;
    }

    public void addStation(TrainStation station) {
        if (station == null || TextUtils.isEmpty(station.getStationCode())) {
            return;
        }

        List<TrainStation> recentStations = getRecentStations();
        // Only the first matching entry is removed. The break stops iteration right after the
        // removal, so the loop never continues over a list it has changed.
        for (TrainStation recentStation : recentStations) {
            if (station.getStationCode().equals(recentStation.getStationCode())) {
                recentStations.remove(recentStation);
                break;
            }
        }

        // Example: for [A,B,C], adding D drops C and gives [D,A,B]. Adding B instead first removes
        // B, leaving [A,C], then gives [B,A,C].
        if (recentStations.size() >= MAX_RECENT) {
            recentStations.remove(recentStations.size() - 1);
        }
        recentStations.add(0, station);
        preferences.edit().putString(PREFERENCE_CURRENT_STATION, new Gson().toJson(recentStations)).apply();
    }

    public void updateRecentCities(List<TrainStation> cities) {
        // Replaces the stored list wholesale, with no size cap or duplicate removal.
        preferences.edit().putString(PREFERENCE_CURRENT_STATION, new Gson().toJson(cities)).apply();
    }

}
