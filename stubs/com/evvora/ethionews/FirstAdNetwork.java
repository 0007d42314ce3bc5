package com.evvora.ethionews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

// Stand-in for an ad network's SDK wrapper, which is not rebuilt: it never has an ad.
public final class FirstAdNetwork extends AdNetwork {
    @Override protected boolean isAvailable() { return false; }
    @Override protected int getAdViewId() { return 0; }
    @Override protected int getLayoutId() { return 0; }
    @Override public boolean prepare(Activity activity) { return false; }
    @Override public View createAdView(LayoutInflater inflater) { return null; }
    @Override public boolean loadAd(Activity activity, ViewGroup group, AdOptions options) { return false; }
    @Override protected boolean attachToView(View adView) { return false; }
}
