package com.evvora.ethionews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of one ad network: prepares its SDK, builds and loads its ad view, and hears the activity's
 * lifecycle. When it has no ad it asks its listener for the next fallback network. The base has
 * no ad: a network overrides what its SDK does.
 */
public abstract class AdNetwork {

    /**
     * Where this network asks for the next fallback; set by AdFallbackController.
     */
    FallbackListener listener;
    /**
     * True when this network was chosen as a fallback for another one.
     */
    boolean isFallback;

    protected boolean isAvailable() {
        return false;
    }

    protected int getAdViewId() {
        return 0;
    }

    protected int getLayoutId() {
        return 0;
    }

    public boolean prepare(Activity activity) {
        return false;
    }

    public View createAdView(LayoutInflater layoutInflater) {
        return null;
    }

    public boolean loadAd(Activity activity, ViewGroup viewGroup, AdOptions options) {
        return false;
    }

    /**
     * Shows this network's ad in adView, the view with getAdViewId; false when nothing was shown.
     */
    protected boolean attachToView(View adView) {
        return false;
    }

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
