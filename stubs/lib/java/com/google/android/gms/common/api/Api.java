/*
 * Stand-in for Play services' Api, because Robolectric has no Play services app. An Api added to a
 * GoogleApiClient drops what it holds for that client when the client disconnects.
 */
package com.google.android.gms.common.api;

public abstract class Api {
    protected abstract void disconnect(GoogleApiClient client);
}
