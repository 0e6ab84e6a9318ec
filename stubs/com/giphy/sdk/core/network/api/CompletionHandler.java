/*
 * Stand-in for the Giphy SDK's com.giphy.sdk.core.network.api.CompletionHandler: gets the answer,
 * or null and the failure.
 */
package com.giphy.sdk.core.network.api;

public interface CompletionHandler<T> {
    void onComplete(T result, Throwable e);
}
