// Stand-in for the ad SDK's AdListener: no network and no ads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
