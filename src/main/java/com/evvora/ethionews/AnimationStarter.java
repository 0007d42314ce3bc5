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
    private final WeakReference viewRef;

    public AnimationStarter(View view, Animation animation) {
        this.viewRef = new WeakReference(view);
        this.animation = animation;
        return;
    }

    public final void run() {
        View view = ((View) this.viewRef.get());
        Animation anim = this.animation;
        // Skips the start if the view has been collected, the animation is null, or the view is
        // GONE (8).
        if ((view != null) && ((anim != null) && (view.getVisibility() != 8))) {
            view.startAnimation(anim);
        }

        return;
    }
}
