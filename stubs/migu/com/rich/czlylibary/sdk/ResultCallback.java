/*
 * Stand-in for the Migu music SDK's request callback (com.rich.czlylibary, not served): onStart, then
 * onSuccess with the service's result (whatever its resCode) or onFailed when no result came, then
 * onFinish. Called on the SDK's network thread, not the main thread.
 */
package com.rich.czlylibary.sdk;

public abstract class ResultCallback<T> {

    public abstract void onStart();

    public abstract void onSuccess(T result);

    public abstract void onFailed(String code, String message);

    public abstract void onFinish();
}
