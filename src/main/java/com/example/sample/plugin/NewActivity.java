/*
 * Shows the points and the chosen offline map, then returns them to the caller. onCreate settles
 * the points and geometries from the Intent or from stored preferences and saves them back, and
 * selectMap picks and records a map file. The Done button runs done, which puts the points,
 * geometries, last known device position and a PNG of the map view into the result before
 * finishing.
 */
package com.example.sample.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvoza.mobilform.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The map screen that EsriMap opens. The map renderer is not available here: a plain view stands
 * in for the map area and shows the chosen offline map's name and the points.
 */
public class NewActivity extends Activity {

    private final String TAG = "Esri NewActivity";
    private List<Point> points;
    private String geometries;
    private TextView mapArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        PreferenceHelper preferenceHelper = new PreferenceHelper(this);

        // Points from JavaScript, else the ones kept from the last time.
        List<Point> incomePoints = (List<Point>) getIntent().getSerializableExtra("incomePoints");
        // An empty incoming list counts as absent, so opening with no points reuses the stored
        // ones. Saving them afterwards keeps them for the next opening.
        points = incomePoints != null && !incomePoints.isEmpty() ? incomePoints : preferenceHelper.getPoints();
        if (points == null)
            points = new ArrayList<Point>();
        preferenceHelper.setPoints(points);

        // Geometries of the last result, else the kept ones, else the points themselves.
        geometries = getIntent().getStringExtra("geometries");
        if (geometries == null)
            geometries = preferenceHelper.getGeo();
        // The last fallback serializes the points with Gson, e.g. one point (1, 2) gives
        // [{"x":1.0,"y":2.0}] and no points give [].
        if (geometries == null)
            geometries = new Gson().toJson(points);
        preferenceHelper.setGeo(geometries);

        File map = selectMap(preferenceHelper);
        Log.d(TAG, "map: " + map + ", points: " + points);

        mapArea = findViewById(R.id.map_area);
        StringBuilder text = new StringBuilder(map != null ? map.getName() : getString(R.string.no_map));
        for (Point point : points)
            text.append('\n').append(point);
        mapArea.setText(text);

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
    }

    // The saved map while it is still found, else the first one found.
    private File selectMap(PreferenceHelper preferenceHelper) {
        List<File> maps = new Utils().GetMapList();
        String selectedPath = preferenceHelper.getSelectedMapPath();
        File map = null;
        for (File candidate : maps) {
            // There is no break, so if several files share the path the last one wins. A null
            // saved path matches nothing and falls through to the first map.
            if (candidate.getAbsolutePath().equals(selectedPath))
                map = candidate;
        }
        if (map == null && !maps.isEmpty())
            map = maps.get(0);
        if (map != null) {
            preferenceHelper.setSelectedMapPath(map.getAbsolutePath());
            preferenceHelper.setSelectedMapName(map.getName());
        }
        return map;
    }

    private void done() {
        Intent data = new Intent();
        data.putExtra("points", (Serializable) points);
        data.putExtra("geometries", geometries);
        Location location = lastKnownLocation();
        if (location != null)
            data.putExtra("location", new Gson().toJson(new Point(location.getLongitude(), location.getLatitude())));
        data.putExtra("mapImage", mapImage());
        setResult(RESULT_OK, data);
        finish();
    }

    private Location lastKnownLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only enabled providers are asked, in the order LocationManager lists them, and the
            // first non-null fix wins. Without location permission, the exception ends the search
            // with null.
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null)
                    return location;
            }
        } catch (SecurityException e) {
            Log.d(TAG, "no location permission");
        }
        return null;
    }

    // PNG of the map area as it is drawn on screen.
    private byte[] mapImage() {
        // Uses the view's current laid-out size, which it has once the Done button can be clicked.
        Bitmap bitmap = Bitmap.createBitmap(mapArea.getWidth(), mapArea.getHeight(), Bitmap.Config.ARGB_8888);
        mapArea.draw(new Canvas(bitmap));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
