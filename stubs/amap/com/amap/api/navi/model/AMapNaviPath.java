/* Stand-in for AMap's com.amap.api.navi.model.AMapNaviPath (not usable here): a calculated route as the app reads it (length in metres, time in seconds). */
package com.amap.api.navi.model;

import java.util.Collections;
import java.util.List;

public class AMapNaviPath {
    private final NaviLatLng startPoint;
    private final int allLength;
    private final int allTime;
    private final List<AMapTrafficStatus> trafficStatuses;
    private final String labels;
    private final List<AMapNaviStep> steps;

    public AMapNaviPath(NaviLatLng startPoint, int allLength, int allTime, List<AMapTrafficStatus> trafficStatuses,
                        String labels, List<AMapNaviStep> steps) {
        this.startPoint = startPoint;
        this.allLength = allLength;
        this.allTime = allTime;
        this.trafficStatuses = Collections.unmodifiableList(trafficStatuses);
        this.labels = labels;
        this.steps = Collections.unmodifiableList(steps);
    }

    public NaviLatLng getStartPoint() {
        return startPoint;
    }

    public int getAllLength() {
        return allLength;
    }

    public int getAllTime() {
        return allTime;
    }

    public List<AMapTrafficStatus> getTrafficStatuses() {
        return trafficStatuses;
    }

    public String getLabels() {
        return labels;
    }

    public List<AMapNaviStep> getSteps() {
        return steps;
    }

    @Override
    public String toString() {
        return labels + " " + allLength + "m " + allTime + "s, " + steps.size() + " steps";
    }
}
