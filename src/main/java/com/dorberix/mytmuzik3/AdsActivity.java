/*
 * THE CONSTRUCTOR KEEPS ONE INTERSTITIAL OBJECT AND STARTS ONE NATIVE-AD LOAD. THE LIST THAT THE
 * LOAD'S CALLBACK STORES IS THE ONLY STATE THE OTHER METHODS SHARE: THEY LOOK AN AD UP IN IT BY
 * INDEX AND REPORT THE IMPRESSION OR CLICK AGAINST THE ACTIVITY GIVEN AT CONSTRUCTION.
 */
package com.dorberix.mytmuzik3;

import android.app.Activity;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.NativeAdDetails;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppNativeAd;

import java.util.ArrayList;

// LOADS THE NATIVE ADS SHOWN AMONG THE SEARCH RESULTS AND PASSES ON THEIR IMPRESSIONS, CLICKS AND THE INTERSTITIALS
public class AdsActivity {
    Activity activity;
    StartAppAd startAppAd;
    ArrayList<NativeAdDetails> StartAppNativeAds;

    public AdsActivity(Activity activity) {
        this.activity = activity;
        startAppAd = new StartAppAd(activity);
        new StartAppNativeAd(activity).loadAd(new AdEventListener() {
            @Override
            public void onReceiveAd(StartAppNativeAd ad) {
                StartAppNativeAds = ad.getNativeAds();
            }
        });
    }

    /**
     * THE LIST IS NULL UNTIL ONRECEIVEAD HAS STORED IT, AND INDEX MUST RUN FROM 0 TO ITS SIZE
     * MINUS ONE; OUTSIDE THAT, ARRAYLIST THROWS.
     */
    NativeAdDetails getNativeAd(int index) {
        return StartAppNativeAds.get(index);
    }

    void StartAppImpression(int index) {
        getNativeAd(index).sendImpression(activity);
    }

    void StartAppClick(int index) {
        getNativeAd(index).sendClick(activity);
    }

    void ShowInterstitial() {
        startAppAd.showAd();
    }
}
