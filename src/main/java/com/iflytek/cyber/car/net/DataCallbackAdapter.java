/*
 * Gives every DataCallback method an empty body, so a subclass overrides only the results it cares
 * about and the rest are ignored. Being abstract, it must be subclassed before it can be
 * registered.
 */
package com.iflytek.cyber.car.net;

import android.support.annotation.Nullable;

import com.iflytek.cyber.car.model.address.Address;
import com.iflytek.cyber.car.model.Token;

import java.util.ArrayList;

import retrofit2.Response;

public abstract class DataCallbackAdapter implements DataCallback {
    @Override
    public void onLogin(Token result) {

    }

    @Override
    public void onRefreshToken(Token result) {

    }

    @Override
    public void onLoadFailed(@Nullable Throwable error, @Nullable Response response) {
    }

    @Override
    public void onLoadAddress(ArrayList<Address> addresses) {

    }

    @Override
    public void onDeletedAddress() {

    }

    @Override
    public void onUpdatedAddress(Address address) {

    }

    @Override
    public void onSaveAddress(Address address) {

    }
}
