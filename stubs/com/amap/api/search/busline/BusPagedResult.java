// Stands in for Amap's BusPagedResult (old search SDK): the lines found, in pages numbered from 1.
package com.amap.api.search.busline;

import java.util.List;

public class BusPagedResult {
    private final List<BusLineItem> lines;
    private final int pageSize;

    BusPagedResult(List<BusLineItem> lines, int pageSize) {
        this.lines = lines;
        this.pageSize = pageSize;
    }

    public int getPageCount() {
        return (lines.size() + pageSize - 1) / pageSize;
    }

    public List<BusLineItem> getPage(int page) {
        int from = (page - 1) * pageSize;
        return lines.subList(from, Math.min(from + pageSize, lines.size()));
    }
}
