/*
 * Converts between JSON arrays of {x, y} objects and lists of Point, logging each step of the
 * parse.
 */
package com.example.sample.plugin;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointMapper {
    private static final String TAG = "Point";

    public static List<Point> JSONArrayToPointList(JSONArray points) throws JSONException {

        Log.d(TAG, "called JSONArrayToPointList method.");
        List<Point> pointList = new ArrayList<Point>();
        // Only the first inner array (index 0) is read, and any later elements of the outer array
        // are ignored; an empty outer array throws JSONException.
        for (int i = 0; i < points.getJSONArray(0).length(); i++) {
            Log.d(TAG, "in the for loop.");
            // x and y pass through toString and then Double.valueOf, so numbers and numeric
            // strings both parse, while other values throw NumberFormatException.
            Point point = new Point(
                    Double.valueOf(points.getJSONArray(0).getJSONObject(i).get("x").toString()),
                    Double.valueOf(points.getJSONArray(0).getJSONObject(i).get("y").toString()));
            pointList.add(point);
            Log.d(TAG, "exit for loop.");
        }
        Log.d(TAG, "exit JSONArrayToPointList method.");
        return pointList;
    }

    /**
     * The result is a flat array of {x, y} objects, one level shallower than the input
     * JSONArrayToPointList reads.
     */
    public static JSONArray pointListToJSONArray(List<Point> points) throws JSONException {
        JSONArray array = new JSONArray();

        for (int i = 0; i < points.size(); i++) {
            array.put(new JSONObject().put("x", points.get(i).getX()).put("y", points.get(i).getY()));
        }

        return array;
    }
}
