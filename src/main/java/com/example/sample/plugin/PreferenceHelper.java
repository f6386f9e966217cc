/*
 * Persists map settings in the private "EsriMap" shared preferences: a point list serialized to
 * JSON with Gson, plus plain strings for geo data and for the selected map's path and name. Each
 * setter writes through the editor and commits synchronously, and each getter returns null when
 * its key was never set.
 */
package com.example.sample.plugin;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PreferenceHelper {
    private final SharedPreferences pref;
    /**
     * Static, so every newly constructed helper replaces the editor that all instances write
     * through.
     */
    private static SharedPreferences.Editor editor;
    private Gson gson = new Gson();

    public PreferenceHelper(Context context) {
        pref = context.getSharedPreferences("EsriMap", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public List<Point> getPoints() {
        String json = pref.getString("Points", null);
        // TypeToken keeps the generic ArrayList<Point> type so Gson builds Point elements; with no
        // saved "Points" value json is null and so is the result.
        Type type = new TypeToken<ArrayList<Point>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public void setPoints(List<Point> model) {
        String json = gson.toJson(model);
        editor.putString("Points", json);
        editor.commit();
    }

    public void setGeo(String geo) {
        editor.putString("Geo", geo);
        editor.commit();
    }

    public String getGeo() {
        return pref.getString("Geo", null);
    }

    /**
     * Stored under "MapName", a key separate from the "SelectedMapName" that setSelectedMapName
     * uses.
     */
    public void setSelectedMapPath(String mapName) {
        editor.putString("MapName", mapName);
        editor.commit();
    }

    public String getSelectedMapPath() {
        return pref.getString("MapName", null);
    }
    public void setSelectedMapName(String mapName) {
        editor.putString("SelectedMapName", mapName);
        editor.commit();
    }

    public String getSelectedMapName() {
        return pref.getString("SelectedMapName", null);
    }
}
