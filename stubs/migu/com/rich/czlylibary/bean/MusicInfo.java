/*
 * Stand-in for the Migu music SDK's song info (com.rich.czlylibary, not served): only the listen URL,
 * a directly playable address.
 */
package com.rich.czlylibary.bean;

public class MusicInfo {
    private String listenUrl;

    public String getListenUrl() {
        return listenUrl;
    }

    @Override
    public String toString() {
        return "MusicInfo{listenUrl='" + listenUrl + "'}";
    }
}
