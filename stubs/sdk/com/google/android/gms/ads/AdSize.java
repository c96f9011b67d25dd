// Stand-in for Google Ad Manager (an ad service that can't be reached here).
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
