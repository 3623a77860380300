// Stands in for the Baidu map SDK's MKTransitRoutePlan: one transit plan of a result (here one
// bus line from the get-on stop to the get-off stop).
package com.baidu.mapapi.search;

public class MKTransitRoutePlan {
    private final String line;
    private final String on;
    private final String off;
    private final int stops;

    MKTransitRoutePlan(String line, String on, String off, int stops) {
        this.line = line;
        this.on = on;
        this.off = off;
        this.stops = stops;
    }

    /** The stops ridden. */
    public int getNumStops() {
        return stops;
    }

    /** The plan in words. */
    public String getContent() {
        return on + "上车，乘坐" + line + "，经过" + stops + "站，到达" + off;
    }
}
