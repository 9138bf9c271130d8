// Stand-in for the AMap SDK's DrivePath (route planning runs on the SDK's remote server): a path's length in metres and its steps.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

public class DrivePath {
    private final float distance;
    private final List<DriveStep> steps;

    DrivePath(float distance, DriveStep step) {
        this.distance = distance;
        steps = Collections.singletonList(step);
    }

    public float getDistance() {
        return distance;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }
}
