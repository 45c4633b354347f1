/*
 * Stand-in for Play services' ConnectionResult, because Robolectric has no Play services app.
 * Connecting the stand-in GoogleApiClient cannot fail, so none is ever created.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
