/*
 * Gson target for a StartNavigation template: a token, an ordered list of positions and a
 * free-form strategy.
 */
package com.iflytek.cyber.car.observer.custom.navigation;

import com.iflytek.cyber.car.ui.view.navigation.PoiResult;

import java.util.List;

public class StartNavigationData {
    private String token;
    private List<PoiResult> positions;
    /**
     * Typed as Object, so Gson keeps any JSON shape here as maps, lists, strings or numbers.
     */
    private Object strategy;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Object getStrategy() {
        return strategy;
    }

    public void setStrategy(Object strategy) {
        this.strategy = strategy;
    }

    public List<PoiResult> getPositions() {
        return positions;
    }

    public void setPositions(List<PoiResult> positions) {
        this.positions = positions;
    }
}
