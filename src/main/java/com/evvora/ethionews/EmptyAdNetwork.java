/*
 * An ad network that never takes part: it reports itself unavailable, returns 0 for its view and
 * layout ids, returns null instead of a view, and returns false from prepare, loadAd and
 * attachToView, so every step fails for any caller.
 */
package com.evvora.ethionews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class EmptyAdNetwork extends AdNetwork {

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    protected final int getAdViewId() {
        return 0;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    public final boolean prepare(Activity activity) {
        return false;
    }

    @Override
    public final View createAdView(LayoutInflater layoutInflater) {
        return null;
    }

    @Override
    public final boolean loadAd(Activity activity, ViewGroup viewGroup, AdOptions options) {
        return false;
    }

    @Override
    protected final boolean attachToView(View adView) {
        return false;
    }
}
