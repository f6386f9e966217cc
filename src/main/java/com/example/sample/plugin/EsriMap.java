/*
 * Cordova plugin that opens NewActivity with points taken from the JavaScript arguments. It then
 * reports that activity's result back to JavaScript as a JSON object. execute saves the callback
 * context, and onActivityResult later uses it, so the two calls share that field. Geometries
 * returned by one run are kept and sent into the next launch.
 */
package com.example.sample.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EsriMap extends CordovaPlugin {

    private final String TAG = "Esri Plugin";
    /**
     * Overwritten with the activity's returned points. It is not included in the JSON sent back,
     * and execute uses its own local list instead.
     */
    private List<Point> points = new ArrayList<Point>();
    private byte[] bitmap = null;
    /**
     * Survives between calls: once a run returns geometries, each later launch passes them to
     * NewActivity.
     */
    private String geometries;
    private String location;
    private CallbackContext localCallBack;

    public EsriMap() {
    }


    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }


    @Override
    public boolean execute(String action, JSONArray data,
                           final CallbackContext callbackContext) throws JSONException {
        Log.d(TAG, "Starting esri-map plugin.Called execute method !");
        // Saved because the result only arrives later in onActivityResult, which answers through
        // this context.
        this.localCallBack = callbackContext;

        Context context = cordova.getActivity().getApplicationContext();

        Log.d(TAG, "coming json array ::: " + data);

        // The arguments are converted before the action is checked, so malformed input can throw
        // even for an unknown action.
        List<Point> points = PointMapper.JSONArrayToPointList(data);

        Log.d(TAG, "coming list" + points.toString());

        if (action.equals("new_activity")) {
            this.openNewActivity(context, points);
            return true;
        }


        //The action supplied is invalid
        return false;
    }

    //allow to get result from new activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "called onActivityResult");

        JSONObject obj = new JSONObject();

        // The request code matches the one used in openNewActivity.
        if (requestCode == Utils.REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // The bundle is read only when the request code matches and the result is OK. Each
                // key is checked before use, so a missing extra just leaves that key out of the
                // JSON.
                Bundle bundle = data.getExtras();
                try {
                    if (bundle != null && bundle.containsKey("points")) {
                        this.points = (List<Point>) bundle.get("points");
                        Log.d(TAG, " points :  " +  this.points.toString());
                    }

                    if (bundle != null && bundle.containsKey("geometries")) {
                        this.geometries = bundle.getString("geometries");
                        obj.put("geometries", this.geometries);

                        Log.d(TAG, " geometries :  " + this.geometries);
                    }


                    if (bundle != null && bundle.containsKey("location")) {
                        this.location = bundle.getString("location");
                        obj.put("location", this.location);

                        Log.d(TAG, " location :  " + this.location);
                    }

                    if (bundle != null && bundle.containsKey("mapImage") && bundle.getByteArray("mapImage") != null) {
                        this.bitmap = bundle.getByteArray("mapImage");

                        // NO_WRAP keeps the Base64 output on a single line, with no embedded line
                        // breaks, inside the JSON string value.
                        String imgBase64Encoded = Base64.encodeToString(this.bitmap, Base64.NO_WRAP);
                        obj.put("mapImage",imgBase64Encoded);

                       Log.d(TAG, " base64Encoded :  " + imgBase64Encoded );

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.d(TAG, "RESULT_CANCELED");
            }
        }

       // Runs on every result. A cancelled run, or one with a different request code, still
       // reports success, with an empty object.
       this.localCallBack.success(obj);

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openNewActivity(Context context, List<Point> points) {
        // Registered before launch so the activity's result is routed back to this plugin's
        // onActivityResult.
        cordova.setActivityResultCallback(this);
        Intent intent = new Intent(context, NewActivity.class);
        if (points != null)
            intent.putExtra("incomePoints", (Serializable) points);

        if (this.geometries != null)
            intent.putExtra("geometries", this.geometries);

        cordova.getActivity().startActivityForResult(intent, Utils.REQUEST_CODE);
    }
}
