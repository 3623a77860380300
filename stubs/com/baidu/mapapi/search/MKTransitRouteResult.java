// Stands in for the Baidu map SDK's MKTransitRouteResult: the transit plans between two nodes.
package com.baidu.mapapi.search;

import java.util.ArrayList;
import java.util.List;

public class MKTransitRouteResult {
    private final List<MKTransitRoutePlan> plans = new ArrayList<MKTransitRoutePlan>();
    private MKPlanNode start;

    MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan) {
        this.start = start;
        plans.add(plan);
    }

    public MKTransitRoutePlan getPlan(int index) {
        return plans.get(index);
    }

    public MKPlanNode getStart() {
        return start;
    }
}
