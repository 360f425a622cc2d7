// Stand-in for Google Play services (com.google.android.gms.common.ConnectionResult): the outcome
// of a failed connection (the stand-in GoogleApiClient never fails, so none is made).
package com.google.android.gms.common;

public final class ConnectionResult {
}
