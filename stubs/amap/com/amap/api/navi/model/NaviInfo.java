/* Stand-in for AMap's com.amap.api.navi.model.NaviInfo (not usable here): guidance state during navigation (distances in metres, time in seconds). */
package com.amap.api.navi.model;

public class NaviInfo {
    private final int iconType;
    private final int curStepRetainDistance;
    private final String nextRoadName;
    private final int pathRetainTime;
    private final int pathRetainDistance;

    public NaviInfo(int iconType, int curStepRetainDistance, String nextRoadName, int pathRetainTime,
                    int pathRetainDistance) {
        this.iconType = iconType;
        this.curStepRetainDistance = curStepRetainDistance;
        this.nextRoadName = nextRoadName;
        this.pathRetainTime = pathRetainTime;
        this.pathRetainDistance = pathRetainDistance;
    }

    /** Turn icon of the next manoeuvre (numbers as in the app's next-turn icon table). */
    public int getIconType() {
        return iconType;
    }

    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public String getNextRoadName() {
        return nextRoadName;
    }

    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public int getPathRetainDistance() {
        return pathRetainDistance;
    }

    @Override
    public String toString() {
        return "NaviInfo{icon=" + iconType + ", step=" + curStepRetainDistance + "m, next=" + nextRoadName
                + ", left=" + pathRetainDistance + "m/" + pathRetainTime + "s}";
    }
}
