/*
 * Wraps a list of PoiData. The constructor keeps the caller's list itself, not a copy.
 */
package com.iflytek.cyber.car.model;

import android.support.annotation.NonNull;

import com.iflytek.cyber.car.model.map.PoiData;

import java.util.List;

public class UsualItem {

    public List<PoiData> poiItems;

    public UsualItem(@NonNull List<PoiData> items) {
        this.poiItems = items;
    }
}
