/*
 * Stand-in for the device-cloud SDK's callback type (com.iflytek.home.sdk, not served): the reply of
 * every IFlyHome call, delivered on the main thread. The body is the service's JSON as a string.
 */
package com.iflytek.home.sdk.callback;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Response;

public interface ResponseCallback {

    /**
     * Any HTTP status: body() on 2xx, errorBody() ({"code", "message"}) otherwise.
     */
    void onResponse(@NotNull Response<String> response);

    /**
     * The request did not get a reply (no server, I/O error).
     */
    void onFailure(@NotNull Call<String> call, @NotNull Throwable t);
}
