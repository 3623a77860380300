// Stands in for the Baidu map SDK's TransitOverlay: with no route renderer here it draws nothing
// and spans nothing; its items are the start and the plan's ride, titled in words.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

import java.util.ArrayList;

public class TransitOverlay extends Overlay {
    private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

    public TransitOverlay(Activity activity, MapView mapView) {
    }

    public void setData(MKTransitRoutePlan plan) {
        items.clear();
        items.add(new OverlayItem("起点"));
        items.add(new OverlayItem(plan.getContent()));
    }

    public int getLatSpanE6() {
        return 0;
    }

    public int getLonSpanE6() {
        return 0;
    }

    public ArrayList<OverlayItem> getAllItem() {
        return items;
    }

    public OverlayItem getItem(int index) {
        return items.get(index);
    }
}
