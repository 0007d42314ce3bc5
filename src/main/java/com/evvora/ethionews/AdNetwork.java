package com.evvora.ethionews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of one ad network: prepares its SDK, builds and loads its ad view, and hears the activity's
 * lifecycle. When it has no ad it asks its listener for the next fallback network.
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

    protected abstract boolean isAvailable();

    protected abstract int getAdViewId();

    protected abstract int getLayoutId();

    public abstract boolean prepare(Activity activity);

    public abstract View createAdView(LayoutInflater layoutInflater);

    public abstract boolean loadAd(Activity activity, ViewGroup viewGroup, AdOptions options);

    /**
     * Shows this network's ad in adView, the view with getAdViewId; false when nothing was shown.
     */
    protected abstract boolean attachToView(View adView);

    public void onPause(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }
}
