// Stand-in for Google Play services' ConnectionResult: the result codes of Play services checks.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;
}
