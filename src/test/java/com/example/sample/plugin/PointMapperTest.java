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
        assertEquals("Point{x=1.0, y=2.5}", array.get(0).toString());
        assertEquals("Point{x=-3.0, y=4.0}", array.get(1).toString());
    }
}
