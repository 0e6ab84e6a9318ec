// Stand-in for Google Play services' Task: the result of an asynchronous call, which tells its
// OnCompleteListeners once it has completed.
package com.google.android.gms.tasks;

/**
 * Only two of the library Task's methods are declared here.
 */
public abstract class Task<TResult> {
    public abstract boolean isSuccessful();

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);
}
