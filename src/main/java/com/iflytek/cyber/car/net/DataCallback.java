/*
 * Listener interface for account and address request results. Failures arrive through onLoadFailed
 * with either the thrown error or the unsuccessful HTTP response, so either argument may be null.
 */
package com.iflytek.cyber.car.net;

import android.support.annotation.Nullable;

import com.iflytek.cyber.car.model.address.Address;
import com.iflytek.cyber.car.model.Token;

import java.util.ArrayList;

import retrofit2.Response;

public interface DataCallback {
    void onLogin(Token result);

    void onRefreshToken(Token result);

    void onLoadFailed(@Nullable Throwable error, @Nullable Response response);

    void onLoadAddress(ArrayList<Address> addresses);

    void onDeletedAddress();

    void onUpdatedAddress(Address address);

    void onSaveAddress(Address address);
}
