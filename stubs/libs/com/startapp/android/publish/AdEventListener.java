// Stand-in for the StartApp ad SDK's listener of loaded ads.
package com.startapp.android.publish;

public interface AdEventListener {
    void onReceiveAd(StartAppNativeAd ad);
}
