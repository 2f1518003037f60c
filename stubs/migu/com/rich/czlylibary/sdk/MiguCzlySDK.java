/*
 * Stand-in for the Migu music SDK's entry point (com.rich.czlylibary, not served): only the init chain
 * the app calls. It keeps the channel code, smart-device id and the optional phone number and user id,
 * which HttpClientManager sends with each request to the stand-in server.
 */
package com.rich.czlylibary.sdk;

import android.app.Application;

public class MiguCzlySDK {
    private static MiguCzlySDK instance;

    private Application application;
    private String key;
    private String smartDeviceId;
    private String phoneNum;
    private String uid;

    private MiguCzlySDK() {
    }

    public static synchronized MiguCzlySDK getInstance() {
        if (instance == null) {
            instance = new MiguCzlySDK();
        }
        return instance;
    }

    public MiguCzlySDK init(Application application) {
        if (application == null) {
            throw new IllegalArgumentException("MiguCzlySDK.init: application is null");
        }
        this.application = application;
        return this;
    }

    /** The channel code (接入渠道码). */
    public MiguCzlySDK setKey(String key) {
        this.key = key;
        return this;
    }

    public MiguCzlySDK setSmartDeviceId(String smartDeviceId) {
        this.smartDeviceId = smartDeviceId;
        return this;
    }

    public MiguCzlySDK setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
        return this;
    }

    public MiguCzlySDK setUid(String uid) {
        this.uid = uid;
        return this;
    }

    boolean isInitialised() {
        return application != null;
    }

    String getKey() {
        return key;
    }

    String getSmartDeviceId() {
        return smartDeviceId;
    }

    String getPhoneNum() {
        return phoneNum;
    }

    String getUid() {
        return uid;
    }
}
