// Stand-in for the StartApp ad SDK's native ad: a test ad counting its impressions and clicks.
package com.startapp.android.publish;

import android.content.Context;

public class NativeAdDetails {
    private final String title;
    private final String imageUrl;
    public int impressions;
    public int clicks;

    NativeAdDetails(String title, String imageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void sendImpression(Context context) {
        impressions++;
    }

    public void sendClick(Context context) {
        clicks++;
    }
}
