package com.iflytek.cyber.car.observer.custom.phone;

/**
 * Gson target for a Dial template: the number to call, the contact name and the token that
 * PhonePost.dialStarted sends back.
 */
public class PhoneData {
    private String number;
    private String name;
    private String token;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }
}
