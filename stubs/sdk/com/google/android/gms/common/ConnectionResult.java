// Stand-in for Google Play services on the device (a host that isn't here).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
