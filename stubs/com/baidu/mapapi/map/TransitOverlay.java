// Stands in for the Baidu map SDK's TransitOverlay: with no route renderer here it draws no plan,
// holds no items and spans nothing.
package com.baidu.mapapi.map;

import android.app.Activity;

import com.baidu.mapapi.search.MKTransitRoutePlan;

import java.util.ArrayList;

public class TransitOverlay extends Overlay {
    private final ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();

    public TransitOverlay(Activity activity, MapView mapView) {
    }

    public void setData(MKTransitRoutePlan plan) {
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
