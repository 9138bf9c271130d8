// Stand-in for the AMap SDK's DrivePath (route planning runs on the SDK's remote server): a path's length in metres, duration in seconds and steps.
package com.amap.api.services.route;

import java.util.Collections;
import java.util.List;

public class DrivePath {
    private final float distance;
    private final long duration;
    private final List<DriveStep> steps;

    DrivePath(float distance, long duration, DriveStep step) {
        this.distance = distance;
        this.duration = duration;
        steps = Collections.singletonList(step);
    }

    public float getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public List<DriveStep> getSteps() {
        return steps;
    }
}
