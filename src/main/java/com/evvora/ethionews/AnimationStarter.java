package com.evvora.ethionews;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Starts an animation on a view later while holding only a weak reference, so the view can still
 * be collected.
 */
final class AnimationStarter implements Runnable {
    private final Animation animation;
    private final WeakReference<View> viewRef;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }

    public final void run() {
        View view = this.viewRef.get();
        // Skips the start if the view has been collected, the animation is null, or the view is
        // GONE.
        if ((view != null) && ((this.animation != null) && (view.getVisibility() != View.GONE))) {
            view.startAnimation(this.animation);
        }
    }
}
