/*
 * Opens NewActivity under Robolectric, with or without points in the incomePoints extra. It checks
 * which offline map the activity picks from external storage and what it shows in map_area. It
 * also checks what it keeps in PreferenceHelper and returns when Done is pressed. Map files are
 * empty files placed in folders of external storage, and preferences carry over between open calls
 * in the same test.
 */
package com.example.sample.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.ixvoza.mobilform.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewActivityTest {

    /**
     * Creates an empty file, since only its name and folder matter to the checks.
     */
    private static File offlineMap(String folder, String name) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File map = new File(dir, name);
        map.createNewFile();
        return map;
    }

    private static NewActivity open(List<Point> points) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewActivity.class);
        // A null list leaves the extra unset, which is a different case from an empty list.
        if (points != null)
            intent.putExtra("incomePoints", (Serializable) points);
        return Robolectric.buildActivity(NewActivity.class, intent).setup().get();
    }

    private static String shown(NewActivity activity) {
        return ((TextView) activity.findViewById(R.id.map_area)).getText().toString();
    }

    @Test
    public void showsTheOfflineMapFoundInAFolderOfExternalStorage() throws Exception {
        File map = offlineMap("Maps", "city.tpk");
        // A .txt file in the same folder must not be taken as a map.
        offlineMap("Maps", "notes.txt");

        NewActivity activity = open(Arrays.asList(new Point(1, 2)));

        // The text shows the map name, then each point on its own line.
        assertEquals("city.tpk\nPoint{x=1.0, y=2.0}", shown(activity));
        PreferenceHelper kept = new PreferenceHelper(activity);
        assertEquals(map.getAbsolutePath(), kept.getSelectedMapPath());
        assertEquals("city.tpk", kept.getSelectedMapName());
    }

    @Test
    public void keepsTheSavedMapWhileItIsStillFound() throws Exception {
        offlineMap("Maps", "city.tpk");
        File saved = offlineMap("Other", "region.tpk");
        // A saved path in another folder wins over the Maps folder as long as its file exists.
        new PreferenceHelper(RuntimeEnvironment.getApplication()).setSelectedMapPath(saved.getAbsolutePath());
        assertTrue(shown(open(null)).startsWith("region.tpk"));

        saved.delete();
        // Once the saved file is gone, the activity falls back to the map it finds under Maps.
        assertTrue(shown(open(null)).startsWith("city.tpk"));
    }

    @Test
    public void withNoMapAndNoPointsItShowsTheKeptPointsAndStillAnswers() {
        PreferenceHelper kept = new PreferenceHelper(RuntimeEnvironment.getApplication());
        kept.setPoints(Arrays.asList(new Point(7, 8)));

        // An empty list is treated like no points, so the points kept in preferences are shown.
        NewActivity activity = open(new ArrayList<Point>());
        assertEquals(activity.getString(R.string.no_map) + "\nPoint{x=7.0, y=8.0}", shown(activity));

        activity.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Done returns the points as JSON with decimal values and stores the same string in
        // preferences.
        assertEquals("[{\"x\":7.0,\"y\":8.0}]", result.getStringExtra("geometries"));
        assertEquals("[{\"x\":7.0,\"y\":8.0}]", kept.getGeo());
        // An image is returned even when no map is shown.
        assertTrue(result.getByteArrayExtra("mapImage").length > 0);
        assertFalse(result.hasExtra("location")); // no location permission
    }
}
