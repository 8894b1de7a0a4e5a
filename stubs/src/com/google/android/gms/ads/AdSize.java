// Stand-in for Google Mobile Ads (an ad service): a banner's size.
package com.google.android.gms.ads;

public class AdSize {
    /**
     * Here BANNER has no dimensions, unlike the library's 320x50.
     */
    public static final AdSize BANNER = new AdSize();
}
