// Stands in for the Baidu map SDK's OverlayItem: a titled point of an overlay.
package com.baidu.mapapi.map;

public class OverlayItem {
    private String title;

    OverlayItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
