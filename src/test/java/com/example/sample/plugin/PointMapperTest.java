/*
 * Converts the nested array that JavaScript sends, an outer array holding one array of {x, y}
 * objects, into a Point list and then back to a flat JSON array of points.
 */
package com.example.sample.plugin;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointMapperTest {

    @Test
    public void pointsGoFromJavaScriptsArrayToAJsonArrayOfPoints() throws Exception {
        List<Point> points = PointMapper.JSONArrayToPointList(
                new JSONArray("[[{\"x\":1,\"y\":\"2.5\"},{\"x\":-3,\"y\":4}]]"));

        JSONArray array = PointMapper.pointListToJSONArray(points);

        assertEquals(2, array.length());
        // The string "2.5" becomes the number 2.5, and whole values are expected to print without
        // a decimal part, as in 1, -3 and 4.
        assertEquals("[{\"x\":1,\"y\":2.5},{\"x\":-3,\"y\":4}]", array.toString());
    }
}
