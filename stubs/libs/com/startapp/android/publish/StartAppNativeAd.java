// Stand-in for the StartApp ad SDK's native ads: three test ads of its own, no ad network.
package com.startapp.android.publish;

import android.content.Context;

import java.util.ArrayList;

public class StartAppNativeAd {
    private final ArrayList<NativeAdDetails> ads = new ArrayList<NativeAdDetails>();

    public StartAppNativeAd(Context context) {
    }

    public void loadAd(AdEventListener listener) {
        for (int i = 1; i <= 3; i++) {
            ads.add(new NativeAdDetails("Test ad " + i, "http://ads.example/test-ad-" + i + ".png"));
        }
        listener.onReceiveAd(this);
    }

    public ArrayList<NativeAdDetails> getNativeAds() {
        return ads;
    }
}
