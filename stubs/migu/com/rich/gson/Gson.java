/*
 * Stand-in for the Gson copy inside the Migu music SDK (com.rich.gson, not served): only the members the
 * app calls, handing on to Google's Gson.
 */
package com.rich.gson;

public class Gson {
    private final com.google.gson.Gson gson = new com.google.gson.Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }
}
