/*
 * Wraps a list of AMap PoiItem results. The constructor keeps the caller's list itself, not a
 * copy.
 */
package com.iflytek.cyber.car.model;

import android.support.annotation.NonNull;

import com.amap.api.services.core.PoiItem;

import java.util.List;

public class HistoryItem {
    public List<PoiItem> poiItems;

    public HistoryItem(@NonNull List<PoiItem> items) {
        this.poiItems = items;
    }
}
