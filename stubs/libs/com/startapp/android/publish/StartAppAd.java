// Stand-in for the StartApp ad SDK's interstitial: it shows nothing and counts what it is asked to show.
package com.startapp.android.publish;

import android.content.Context;

public class StartAppAd {
    public int shown;

    public StartAppAd(Context context) {
    }

    public void showAd() {
        shown++;
    }
}
