/*
 * Checks in plain JUnit, with no Android runtime, that GeoMapUtil measures distance in metres and
 * orders drivers nearest first around one fixed point.
 */
package com.vellalor.client.rules;

import com.vellalor.client.entity.DriversInfo;
import com.vellalor.client.geomap.GeoMapUtil;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** Distances in metres and the nearest-first driver order the fragments rest on. */
public class GeoRulesTest {
    private static final double LAT = 37.5446, LNG = 121.3835;

    @Test
    public void distanceInMetres() {
        // About 0.009° of latitude is about 1000 m, while 0.01° of longitude is only about 881 m
        // at this latitude, because a degree of longitude shrinks with the cosine of the latitude
        // (cos 37.5° ≈ 0.79); the tolerance is 3 m.
        assertEquals(1000.8, GeoMapUtil.getDaistance(LAT, LNG, LAT + 0.009, LNG), 3);
        assertEquals(881.5, GeoMapUtil.getDaistance(LAT, LNG, LAT, LNG + 0.01), 3);
        assertEquals(0, GeoMapUtil.getDaistance(LAT, LNG, LAT, LNG), 0.001);
    }

    @Test
    public void sortsNearestFirstLeavingTheArgument() {
        List<DriversInfo> drivers = Arrays.asList(driver("far", 0.03), driver("near", 0.001), driver("mid", 0.01));
        List<DriversInfo> before = new ArrayList<>(drivers);
        List<String> ids = new ArrayList<>();
        for (DriversInfo d : GeoMapUtil.sortdriverByValue(drivers, LAT, LNG)) ids.add(d.getId());
        assertEquals(Arrays.asList("near", "mid", "far"), ids);
        // The sort returns its order in a separate result, and the list passed in must keep its
        // original order.
        assertEquals(before, drivers);
    }

    private static DriversInfo driver(String id, double offset) {
        DriversInfo d = new DriversInfo();
        d.setId(id);
        // Coordinates are stored as strings, and the offset moves both latitude and longitude, so
        // a larger offset always means a greater distance.
        d.setLatitude("" + (LAT - offset));
        d.setLongitude("" + (LNG + offset));
        return d;
    }
}
